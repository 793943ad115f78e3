/*
 * Drives the band's setting screens against a connected band model and checks where each value
 * lands: the frame the band received, local preferences or SQLite, and the server's account info.
 * Before each test, connected() binds a band, starts the service and waits for the link. Child
 * screens are started by hand from the intent the parent asked for. The parent is paused while a
 * child runs, and returnResult hands the child's result back before the parent resumes, so the
 * parent sees the usual activity order.
 */
package cn.mivetro.mysport.module.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.Switch;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pojo.DrinkNoticeBean;
import cn.mivetro.mysport.pojo.NoticeClockBean;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.tools.DbTools;

/** The device manager's rows and the setting screens: each sends its frame to the band and keeps the value. */
public class SettingsTest extends BandTestBase {
	/**
	 * The service started before each test; the sleep-window test reads its state to see the band
	 * drop the link and connect again.
	 */
	private GlobalBluetoothService service;

	/**
	 * Runs before each test: the band is bound first so the service has a device to connect to,
	 * and the wait means every test starts with a live link.
	 */
	@Before
	public void connected() throws Exception {
		bindEarlier();
		service = startBandService();
		waitConnected(service);
	}

	/**
	 * Asks the adapter for a new view of position i instead of reading a laid-out child, so it
	 * works whether or not the list has been laid out; each call returns a fresh view.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The first stored alarm with num 0 and type 1, or null until the alarm screen has saved one,
	 * which lets waitFor poll it.
	 */
	private static NoticeClockBean savedAlarm() {
		try {
			return GlobalVar.getDbUtils().findFirst(Selector.from(NoticeClockBean.class).where("num", "=", 0)
					.and("type", "=", 1));
		} catch (DbException e) {
			// The database's checked exception becomes an assertion error, so the helper can be
			// called inside waitFor lambdas.
			throw new AssertionError(e);
		}
	}

	/**
	 * Confirms the latest dialog with its OK button; the sleep and home-screen settings ask for
	 * confirmation when leaving with back.
	 */
	private static void okInDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_ok).performClick();
	}

	/**
	 * Rows are clicked only after row 1 reports enabled. Row 0 finds the band, row 1 sets the step
	 * target and row 3 sets the sleep window.
	 */
	@Test
	public void findTargetAndSleepWindow() throws Exception {
		ActivityController<BleDeviceManager> c = Robolectric.buildActivity(BleDeviceManager.class,
				new Intent(app, BleDeviceManager.class)).setup();
		BleDeviceManager m = c.get();
		ListView list = m.findViewById(R.id.device_manager_lv);
		waitFor(() -> row(list, 1).isEnabled());
		row(list, 0).performClick();
		waitFor(() -> band.vibrations.size() == 1);
		// The find command makes the band vibrate once, with the pattern 3, 3, 9.
		assertArrayEquals(new int[] { 3, 3, 9 }, band.vibrations.get(0));
		// step target: picker in thousands
		row(list, 1).performClick();
		// The manager started the target screen for a result; its intent is taken so the test can
		// start that screen itself and pass its result back.
		Intent req = shadowOf(m).getNextStartedActivityForResult().intent;
		c.pause();
		BleSetTarget target = start(BleSetTarget.class, req);
		((NumberPicker) target.findViewById(R.id.activity_np_setTarget)).setValue(12);
		target.findViewById(R.id.layout_pub_title_back).performClick();
		returnResult(req, target, m);
		c.resume();
		// Picker value 12 means 12 thousand steps: 12 × 1000 = 12000 reaches the band, the
		// server's ngoalSteps as text, the preference and the bound device row.
		waitFor(() -> band.target == 12000);
		waitFor(() -> "12000".equals(server.accounts.get(PHONE).info.get("ngoalSteps")));
		assertEquals(12000, PreTool.getInt("device_target", 0, "device_info", app));
		assertEquals(12000, DbTools.getBindDevice(app).getTarget());
		// sleep window: saved on the band, then the band restarts and the screen connects again
		row(list, 3).performClick();
		req = shadowOf(m).getNextStartedActivityForResult().intent;
		c.pause();
		SleepTimeSetActivity sleep = start(SleepTimeSetActivity.class, req);
		int[] ids = { R.id.np_sleep_clock_st_hour, R.id.np_sleep_clock_st_minute, R.id.np_sleep_clock_et_hour,
				R.id.np_sleep_clock_et_minute };
		// Start 22:30 and end 06:45, set in the same order as the picker ids.
		int[] values = { 22, 30, 6, 45 };
		for (int i = 0; i < 4; i++)
			((NumberPicker) sleep.findViewById(ids[i])).setValue(values[i]);
		sleep.findViewById(R.id.layout_pub_title_back).performClick();
		// Going back asks for confirmation before the window is sent.
		okInDialog();
		returnResult(req, sleep, m);
		c.resume();
		waitFor(() -> band.sleepTime[1] == 22);
		// The band's sleep frame holds a leading 1, then start hour, start minute, end hour and
		// end minute.
		assertArrayEquals(new int[] { 1, 22, 30, 6, 45 }, band.sleepTime);
		// Kept locally as start~end with two-digit fields, so hour 6 and minute 45 become 06:45.
		waitFor(() -> "22:30~06:45".equals(PreTool.getString("device_sleep_time", "", "device_info", app)));
		waitFor(() -> "06:45".equals(server.accounts.get(PHONE).info.get("dendTime")));
		assertEquals("22:30~06:45",
				((TextView) row(list, 3).findViewById(R.id.layout_lv_device_managet_tv_data)).getText().toString());
		// Saving the window makes the band restart: exactly one 0x2e frame is sent and the service
		// state drops to 0 before the link comes back.
		waitFor(() -> band.count(0x2e) == 1 && service.getState() == 0);
		waitConnected(service);
	}

	@Test
	public void alarmAndHomeScreenItems() throws Exception {
		// Notice type 1 opens the alarm list, the same type that savedAlarm queries.
		AlarmClockActivity alarms = start(AlarmClockActivity.class,
				new Intent(app, AlarmClockActivity.class).putExtra(AlarmClockActivity.NOTICE_TYPE, 1));
		ListView list = alarms.findViewById(R.id.main_lv_alarm_clock);
		row(list, 0).performClick();
		Intent req = shadowOf(alarms).getNextStartedActivityForResult().intent;
		BleClockActivity clock = start(BleClockActivity.class, req);
		((NumberPicker) clock.findViewById(R.id.np_ble_clock_hour)).setValue(7);
		((NumberPicker) clock.findViewById(R.id.np_ble_clock_minutes)).setValue(30);
		// Ticks the first and third day boxes, which the checks below read as Monday and
		// Wednesday.
		clock.findViewById(R.id.cv_ble_clock_detail_cv1).performClick();
		clock.findViewById(R.id.cv_ble_clock_detail_cv3).performClick();
		clock.findViewById(R.id.btn_ble_clock_confirm).performClick();
		returnResult(req, clock, alarms);
		// alarm 0 rings 07:30 on Monday and Wednesday
		waitFor(() -> band.alarms[0][0][0] == 1);
		// Slot 0 holds on/off, hour and minute, then seven day flags; the set flags at indexes 4
		// and 6 match the stored days 1,3.
		assertArrayEquals(new int[] { 1, 7, 30, 0, 1, 0, 1, 0, 0, 0 }, band.alarms[0][0]);
		waitFor(() -> savedAlarm() != null);
		NoticeClockBean saved = savedAlarm();
		assertEquals("07:30", saved.getTime());
		assertEquals("1,3", saved.getDays());
		assertTrue(saved.isOpen());
		// the band's home screen without the kcal item: bit i+1 per item, bit 6 set
		BleSetScreenActivity screen = start(BleSetScreenActivity.class, new Intent(app, BleSetScreenActivity.class));
		ListView items = screen.findViewById(R.id.ble_screen_control_lv);
		// Switches off row 1, the kcal item.
		row(items, 1).findViewById(R.id.layout_list_screen_switchs).performClick();
		screen.findViewById(R.id.layout_pub_title_back).performClick();
		okInDialog();
		// 0x7a = 64+32+16+8+2: bits 1, 3, 4 and 5 for the items still on, bit 2 cleared for kcal,
		// and bit 6. The preference keeps the five items in the same order as 10111.
		waitFor(() -> band.screen == 0x7a);
		assertEquals("10111", PreTool.getString("device_screen_control", "", "device_info", app));
		// Changing the home screen also sends one 0x2e frame.
		waitFor(() -> band.count(0x2e) == 1);
	}
	/** Opens a reminder row of the notices page, sets it there (start, end hour, interval in 30 min) and goes back. */
	private BleSetDrinkActivity setReminder(ActivityController<BukoMainActivity> c, ListView list, int row, int... values)
			throws Exception {
		row(list, row + 1).performClick(); // the list's first row is its spacer
		// The notices page lives in the main activity, which started the reminder screen for a
		// result.
		Intent req = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		c.pause();
		BleSetDrinkActivity set = start(BleSetDrinkActivity.class, req);
		int[] ids = { R.id.setDrink_np_startTime, R.id.setDrink_np_endTime, R.id.setDrinkTitle_np_interval };
		// Only as many pickers are set as values are given, so a call with no values just opens
		// and closes the screen; the last check uses that to read what was saved.
		for (int i = 0; i < values.length; i++)
			((NumberPicker) set.findViewById(ids[i])).setValue(values[i]);
		set.findViewById(R.id.layout_pub_title_back).performClick();
		returnResult(req, set, c.get());
		c.resume();
		return set;
	}

	@Test
	public void drinkAndLongSitFromTheNoticesPage() throws Exception {
		ActivityController<BukoMainActivity> c = Robolectric.buildActivity(BukoMainActivity.class,
				new Intent(app, BukoMainActivity.class)).setup();
		c.get().findViewById(R.id.main_iv_go_alarm_clock).performClick();
		ListView list = c.get().findViewById(R.id.main_lv_notice);
		// drink 9-20 h every 90 min, long sit 10-17 h every 60 min, both on weekdays (bits 1..5)
		setReminder(c, list, 3, 9, 20, 3);
		waitFor(() -> band.reminders.containsKey(0x67));
		// Hours go out as hex digits of the decimal hour (9 → 0x09, 20 → 0x20), each followed by 1
		// for drinking or 2 for long sit. Then comes 62 = 2+4+8+16+32 for weekday bits 1..5, and
		// the interval in minutes.
		assertArrayEquals(new int[] { 0x09, 1, 0x20, 1, 62, 90 }, band.reminders.get(0x67));
		setReminder(c, list, 4, 10, 17, 2);
		waitFor(() -> band.reminders.containsKey(0x25));
		assertArrayEquals(new int[] { 0x10, 2, 0x17, 2, 62, 60 }, band.reminders.get(0x25));
		// The long-sit reminder is stored for the signed-in phone as type 2, with its interval in
		// minutes.
		DrinkNoticeBean longSit = GlobalVar.getDbUtils().findFirst(Selector.from(DrinkNoticeBean.class)
				.where("userName", "=", PHONE).and("type", "=", 2));
		assertEquals(60, longSit.getdInterval());
		// List rows 4 and 5 are reminders 3 and 4 after the spacer; both switches are on after
		// saving.
		for (int row = 4; row <= 5; row++)
			assertTrue(((Switch) row(list, row).findViewById(R.id.layout_list_notice_switchs)).isCheck());
		// opened again, the screen shows what was set
		BleSetDrinkActivity again = setReminder(c, list, 3);
		// Reopened with no values, the pickers show what was saved: 9, 20 and interval step 3.
		assertEquals(9, ((NumberPicker) again.findViewById(R.id.setDrink_np_startTime)).getValue());
		assertEquals(20, ((NumberPicker) again.findViewById(R.id.setDrink_np_endTime)).getValue());
		assertEquals(3, ((NumberPicker) again.findViewById(R.id.setDrinkTitle_np_interval)).getValue());
	}
}
