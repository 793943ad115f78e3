/*
 * Exercises BukoMainActivity, the screen the app opens after the splash, with day totals, nights
 * and sleep samples seeded on the test server for one account. The @Before signs that account in
 * through prefs with a lapsed session, so each screen's requests first log in again. Answers from
 * the band service are simulated by bandAnswers broadcasts. Results are read from views, from the
 * xUtils database, and from the Robolectric shadows for broadcasts, started activities,
 * notifications and alarms. The @Config fixes a 360×820 dp screen for every test, which the
 * list-row and drawer lookups depend on.
 */
package cn.mivetro.mysport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.views.Switch;
import com.lidroid.xutils.db.sqlite.Selector;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.mysport.custom.LineAnimateView;
import cn.mivetro.mysport.custom.RoundTextProgressBar;
import cn.mivetro.mysport.custom.chart.IntervalChart;
import cn.mivetro.mysport.custom.chart.data.IntervalData;
import cn.mivetro.mysport.custom.chart.data.IntervalEntry;
import cn.mivetro.mysport.module.ble.BleDeviceManager;
import cn.mivetro.mysport.module.user.AboutActivity;
import cn.mivetro.mysport.module.user.BestPayActivity;
import cn.mivetro.mysport.module.user.FeedBackActivity;
import cn.mivetro.mysport.module.user.ProUserInfoActivity;
import cn.mivetro.mysport.module.user.ShareActivity;
import cn.mivetro.mysport.module.user.SportAnalysisActivity;
import cn.mivetro.mysport.module.user.UserDeviceGuideActivity;
import cn.mivetro.mysport.module.user.WordRankActivity;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pojo.DrinkNoticeBean;
import cn.mivetro.mysport.pojo.NoticeClockBean;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.stub.server.SportApi;
import cn.mivetro.stub.server.StubServer;

/** The main screen as the app opens it after login, with the server stand-in holding the band's data. */
@Config(qualifiers = "w360dp-h820dp")
public class MainScreenTest extends AppTestBase {
	private StubServer.Account me;
	/**
	 * Dates follow the real clock, so the week and month sums below are computed at run time, not
	 * fixed.
	 */
	private final LocalDate today = LocalDate.now();

	/** An account signed in on this phone earlier (login left these prefs; the session has lapsed). */
	@Before
	public void signedIn() {
		me = server.user.register("13800000001", null, null, "secret1");
		PreTool.putString("user_name", me.phone, "user_info", app());
		PreTool.putString("pwd", new FxSecurity().encrypt2("secret1"), "user_info", app());
		PreTool.putString("id", me.id, "user_info", app());
		PreTool.putString("user_nick", "小明", "user_info", app());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A day total as the band sync uploads it: kcal and distance in the app's units (cal, m). */
	private void day(LocalDate d, int steps, int meters, int cal, int minutes) {
		JSONObject o = new JSONObject();
		o.put("drecordDate", d.toString());
		o.put("ntotalSteps", steps);
		o.put("ntotalDistance", meters);
		o.put("ntotalKcal", cal);
		o.put("ntraceDuration", minutes);
		o.put("ngoal", 10000);
		SportApi.day(server.sport.dayTraces, me).put(d.toString(), o);
	}

	/**
	 * Light sleep is always stored as the total minus deep, so the two always add up to the
	 * night's duration.
	 */
	private void night(LocalDate d, int minutes, int deep, String sleepTime) {
		JSONObject o = new JSONObject();
		o.put("drecordDate", d.toString());
		o.put("nduration", minutes);
		o.put("ndeepSleepDuration", deep);
		o.put("nlightSleepDuration", minutes - deep);
		o.put("dsleepTime", sleepTime);
		SportApi.day(server.sport.daySleeps, me).put(d.toString(), o);
	}

	private BukoMainActivity main() {
		return start(BukoMainActivity.class, new Intent().putExtra("from", "Splash"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The band service's answer to a command, as GlobalBluetoothService broadcasts it. */
	private void bandAnswers(String action, boolean ok, String extra, int value) {
		// The action says which command is being answered and the boolean whether it succeeded;
		// the extra name and value vary per command. The idle lets the receivers run before the
		// caller checks.
		app().sendBroadcast(new Intent("cn.mivetro.ble.return_result").putExtra("cn.mivetro.ble.return_action", action)
				.putExtra("cn.mivetro.ble.return_sucess", ok).putExtra(extra, value));
		idle(200);
	}

	/**
	 * Counts every broadcast sent since the test began with this action, including the app's own
	 * requests to the band service.
	 */
	private int broadcasts(String action) {
		int n = 0;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			n += action.equals(i.getAction()) ? 1 : 0;
		return n;
	}

	private Intent nextStarted() {
		idle(100);
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void todaysSportAndLastNightsSleep() {
		// Worked figures: 312000 cal / 1000 = "312.0", 5230 m / 1000 = "5.23", 90 min / 60 = "1.5"
		// h, 7500 / 10000 = 75%.
		day(today, 7500, 5230, 312000, 90);
		night(today.minusDays(1), 450, 130, today.minusDays(1) + " 23:10:00");
		BukoMainActivity a = main();
		waitFor(() -> text(a, R.id.layout_main_tv_sleep_start).contains("23:10"));
		waitFor(() -> text(a, R.id.layout_main_tv_step_ratio).equals("75%"));
		assertEquals("312.0", text(a, R.id.layout_main_tv_kcal));
		assertEquals("5.23", text(a, R.id.layout_main_tv_distance));
		assertEquals("1.5", text(a, R.id.layout_main_tv_sport_time));
		idle(2000);
		// The ring pads the step count to five digits: 7500 becomes "07500".
		assertEquals("07500", ((RoundTextProgressBar) a.findViewById(R.id.layout_main_rtpb_sport)).getContent());
		// sleep: 450 min = 7.5 h, deep 130 min = 2.2 h, light = total - deep
		assertEquals("2.2", text(a, R.id.layout_main_tv_sleep_deep));
		// 450 − 130 = 320 min, and 320 / 60 ≈ 5.33 is shown as "5.3".
		assertEquals("5.3", text(a, R.id.layout_main_tv_sleep_shallow));
		assertEquals(today.minusDays(1) + " 23:10", text(a, R.id.layout_main_tv_sleep_start));
		// no band bound yet: the app asks for one
		assertEquals("cn.mivetro.mysport.module.ble.BleDeviceActivity", nextStarted().getComponent().getClassName());
		// Id 4 is the notification checked in the next test; at 75% it must not be posted.
		assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4));
	}

	/** Over the goal: the ratio stops at 100 %, and "goal reached" is posted once a day. */
	@Test
	public void goalReachedNoticeOncePerDay() {
		// 15000 / 10000 is 150%, which the ratio caps at "100%".
		day(today, 15000, 9000, 500000, 120);
		BukoMainActivity a = main();
		waitFor(() -> text(a, R.id.layout_main_tv_step_ratio).equals("100%"));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(4));
		// The posted day is kept in this pref, and the next post is decided against it.
		assertEquals(today.toString(), PreTool.getString("device_target_date", "", "device_info", app()));
		nm.cancelAll();
		RoundTextProgressBar ring = (RoundTextProgressBar) a.findViewById(R.id.layout_main_rtpb_sport);
		// a sync ends, the figures are read again: same day, no second notice
		day(today, 16000, 9600, 530000, 130);
		bandAnswers("cn.mivetro.ble.syn_all_data", true, "syn_status", 2);
		waitFor(() -> "16000".equals(ring.getContent()));
		assertNull(shadowOf(nm).getNotification(4));
		// the stored day is an earlier one: the notice comes again
		PreTool.putString("device_target_date", today.minusDays(1).toString(), "device_info", app());
		bandAnswers("cn.mivetro.ble.syn_all_data", true, "syn_status", 2);
		waitFor(() -> shadowOf(nm).getNotification(4) != null);
	}

	@Test
	public void syncWithBoundBandAndAutoSync() throws Exception {
		JSONObject band = new JSONObject();
		band.put("sdeviceMac", "C4:BE:84:00:11:22");
		band.put("sdeviceSn", "BK0001");
		band.put("sdeviceVersion", "1.0.3");
		server.sport.devices.put(me.name(), band);
		BukoMainActivity a = main();
		// the bound band from the server is kept for this account, then a sync is asked of the band service
		waitFor(() -> broadcasts("cn.mivetro.ble.syn_all_data") == 1);
		BleDeviceBean bean = GlobalVar.getDbUtils().findFirst(Selector.from(BleDeviceBean.class)
				.where("deviceUserName", "=", me.phone));
		assertEquals("C4:BE:84:00:11:22", bean.getDeviceMac());
		assertEquals("BK0001", bean.getDeviceName());
		assertEquals("1.0.3", bean.getDeviceVersion());
		// Before the server has any total for today the ratio shows 0%.
		assertEquals("0%", text(a, R.id.layout_main_tv_step_ratio));
		// the band uploaded the day and the service says the sync is over: the figures come from the server
		day(today, 8000, 5600, 320000, 70);
		bandAnswers("cn.mivetro.ble.syn_all_data", true, "syn_status", 2);
		waitFor(() -> text(a, R.id.layout_main_tv_step_ratio).equals("80%"));
		a.findViewById(R.id.main_btn_syn_data).performClick();
		assertEquals(2, broadcasts("cn.mivetro.ble.syn_all_data"));
		// every two hours, on the even hour, the same request from the alarm
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// Two hours in milliseconds: 2 × 3600 × 1000 = 7200000.
		assertEquals(2 * 3600 * 1000L, alarm.interval);
		// The alarm's PendingIntent carries an intent with the same action, marked by the
		// "fromAuto" data extra.
		Intent auto = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("cn.mivetro.ble.syn_all_data", auto.getAction());
		assertEquals("fromAuto", auto.getStringExtra("data"));
	}

	private View noticeRow(ListView list, int row) {
		// Turns an adapter position into a child index: with one header and the list scrolled to
		// the top, row 3 is child 4.
		return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	@Test
	public void noticeCountsAndSwitches() throws Exception {
		int[][] clocks = { { 1, 0, 1 }, { 1, 1, 1 }, { 1, 2, 0 }, { 2, 0, 1 } }; // type, num, open
		for (int[] c : clocks) {
			NoticeClockBean b = new NoticeClockBean();
			b.setType(c[0]);
			b.setNum(c[1]);
			b.setOpen(c[2] == 1);
			b.setTime("07:30");
			GlobalVar.getDbUtils().saveBindingId(b);
		}
		BukoMainActivity a = main();
		a.findViewById(R.id.main_iv_go_alarm_clock).performClick();
		idle(500);
		assertEquals("智能提醒", text(a, R.id.main_tv_title));
		ListView list = (ListView) a.findViewById(R.id.main_lv_notice);
		bandAnswers("cn.mivetro.ble.set_alarm", true, "x", 0); // the band took the alarms: the counts are read again
		assertEquals("2/5", ((TextView) noticeRow(list, 0).findViewById(R.id.layout_list_notice_tv_nums)).getText());
		assertEquals("1/5", ((TextView) noticeRow(list, 1).findViewById(R.id.layout_list_notice_tv_nums)).getText());
		// drink reminder on: sent to the band and stored for this account
		noticeRow(list, 3).findViewById(R.id.layout_list_notice_switchs).performClick();
		// Keeps the last drink_notice broadcast, the one this click sent.
		Intent drink = null;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if (i.getAction().equals("cn.mivetro.ble.drink_notice"))
				drink = i;
		DrinkNoticeBean sent = (DrinkNoticeBean) drink.getSerializableExtra("drinkAndSportNotice");
		assertEquals(127, sent.getdEnableWeek());
		assertEquals(60, sent.getdInterval());
		DrinkNoticeBean stored = GlobalVar.getDbUtils().findFirst(Selector.from(DrinkNoticeBean.class)
				.where("userName", "=", me.phone).and("type", "=", 1));
		assertEquals(127, stored.getdEnableWeek());
		// call vibration off: a preference the band service reads
		noticeRow(list, 6).findViewById(R.id.layout_list_notice_switchs).performClick();
		assertFalse(PreTool.getBoolean("device_call_vibrate", true, "device_info", app()));
		// goal-reached vibration: sent as 3 (on) / 0 (off), stored once the band took it
		Switch target = (Switch) noticeRow(list, 5).findViewById(R.id.layout_list_notice_switchs);
		// The first click turns the vibration on and sends 3; the successful answer that follows
		// stores true.
		target.performClick();
		bandAnswers("cn.mivetro.ble.targetVibrJate", true, "x", 0);
		assertTrue(PreTool.getBoolean("device_target_vibrate", false, "device_info", app()));
		// The second click sends 0, but the band reports failure, so the pref keeps true.
		target.performClick();
		bandAnswers("cn.mivetro.ble.targetVibrJate", false, "x", 0);
		assertTrue(PreTool.getBoolean("device_target_vibrate", false, "device_info", app()));
		// Only a later successful answer stores the off value sent last.
		bandAnswers("cn.mivetro.ble.targetVibrJate", true, "x", 0);
		assertFalse(PreTool.getBoolean("device_target_vibrate", true, "device_info", app()));
		List<Integer> types = new ArrayList<Integer>();
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if (i.getAction().equals("cn.mivetro.ble.targetVibrJate"))
				types.add(i.getIntExtra("targetVibrateType", -1));
		assertEquals(List.of(3, 0), types);
	}

	/** Lets the screen draw frames for a second (the drawer slides as it is drawn). */
	private void frames(Activity a) {
		// The 10×10 bitmap only gives draw a target; its size does not matter. Thirty rounds of
		// 100 ms make the second.
		Canvas c = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			idle(100);
			a.getWindow().getDecorView().draw(c);
		}
	}

	@Test
	public void leftMenuEntriesOpenTheirScreens() {
		BukoMainActivity a = main();
		a.findViewById(R.id.main_btn_slide_menu).performClick();
		frames(a);
		assertEquals("小明", text(a, R.id.layout_left_menu_tv_nickName));
		Object[][] entries = { { R.id.layout_left_menu_ll0, ProUserInfoActivity.class },
				{ R.id.layout_left_menu_ll1, BleDeviceManager.class }, { R.id.layout_left_menu_ll2, SportAnalysisActivity.class },
				{ R.id.layout_left_menu_ll3, SportAnalysisActivity.class }, { R.id.layout_left_menu_ll4, WordRankActivity.class },
				{ R.id.layout_left_menu_ll6, BestPayActivity.class }, { R.id.layout_left_menu_ll7, FeedBackActivity.class },
				{ R.id.layout_left_menu_ll8, AboutActivity.class }, { R.id.layout_left_menu_ll9, UserDeviceGuideActivity.class } };
		// Drains intents queued on opening, such as the band screen started when no band is bound,
		// so each click below is matched with its own intent.
		while (nextStarted() != null)
			;
		// Entry ll5, share, is not in the table; it opens a dialog and is checked after the loop.
		for (Object[] e : entries) {
			a.findViewById((Integer) e[0]).performClick();
			Intent i = nextStarted();
			assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			// ll2 and ll3 start the same activity and differ only in the type extra, 8193 and
			// 8194.
			if (e[1] == SportAnalysisActivity.class)
				assertEquals(e[0].equals(R.id.layout_left_menu_ll2) ? 8193 : 8194, i.getIntExtra("type", 0));
		}
		// share: the menu closes, then the chooser; the first choice shares today's sport
		a.findViewById(R.id.layout_left_menu_ll5).performClick();
		frames(a);

		// The share chooser is the latest dialog, and its first button is picked.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_btn1).performClick();
		Intent share = nextStarted();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(0, share.getIntExtra("type", -1));
	}

	/** The analysis figures as the LineAnimateView shows them: first, second, third, fourth value and score. */
	private static String figures(LineAnimateView v) {
		// The five values are joined in fixed order, so one string comparison checks them all.
		return v.getStep() + "|" + v.getDistance() + "|" + v.getKcal() + "|" + v.getTotalTime() + "|" + v.getScore();
	}

	/** The bars the day chart draws. */
	private static List<Float> bars(View chart) {
		List<Float> out = new ArrayList<Float>();
		try {
			// intervalData is private to IntervalChart and is read by reflection.
			Field f = IntervalChart.class.getDeclaredField("intervalData");
			f.setAccessible(true);
			for (IntervalEntry e : ((IntervalData) f.get(chart)).getIntervalEntries())
				out.add(e.value);
		} catch (Exception e) { // no data yet
		}
		return out;
	}

	@Test
	public void sportAnalysisDayWeekMonth() {
		// Arrays let the lambdas below read sums the loop builds up.
		int[] total = new int[2]; // week, month: steps
		// On a Sunday the reference moves back a week: on Sunday the 15th the week summed runs
		// from Monday the 2nd to Sunday the 8th. On other days it runs from this week's Monday to
		// today.
		LocalDate ref = today.getDayOfWeek() == DayOfWeek.SUNDAY ? today.minusWeeks(1) : today;
		LocalDate monday = ref.with(DayOfWeek.MONDAY);
		for (LocalDate d = today.minusDays(40); !d.isAfter(today); d = d.plusDays(1)) {
			// For example, the 10th gets 2000 + 10 × 100 = 3000 steps.
			int steps = 2000 + d.getDayOfMonth() * 100;
			day(d, steps, steps * 7 / 10, steps * 40, 60);
			if (!d.isBefore(monday) && !d.isAfter(monday.plusDays(6)))
				total[0] += steps;
			// Forty days back always covers the whole current month up to today.
			if (d.getMonth() == today.getMonth())
				total[1] += steps;
		}
		// today's 15-minute slots: 1000 steps 07:00-07:15, 500 at 07:30-07:45, 2000 at 18:00-18:15
		List<JSONObject> slots = new ArrayList<JSONObject>();
		String[][] rows = { { "07:15:00", "1000" }, { "07:45:00", "500" }, { "18:15:00", "2000" } };
		for (String[] r : rows) {
			JSONObject o = new JSONObject();
			o.put("drecordTime", r[0]);
			// Steps and distance go in as strings and kcal as a double.
			o.put("nstep", r[1]);
			o.put("ndistance", "700");
			o.put("nkcal", 40000.0);
			slots.add(o);
		}
		SportApi.day(server.sport.traces, me).put(today.toString(), slots);
		BukoMainActivity m = main();
		idle(1000);
		server.sessions.clear(); // the session lapses: the analysis logs in again and repeats its requests
		m.findViewById(R.id.layout_main_v_sport).performClick();
		SportAnalysisActivity a = (SportAnalysisActivity) startNext();
		LineAnimateView v = (LineAnimateView) a.findViewById(R.id.layout_analyse_lineAnimateView);
		int steps = 2000 + today.getDayOfMonth() * 100;
		DecimalFormat f = new DecimalFormat("#.#");
		// Worked example for the 10th: 3000 steps, 2100 m → "2.1", 120000 cal → "120", 60 min →
		// "1", score 3000 / 10000 × 100 = 30, giving "3000|2.1|120|1|30".
		String dayFigures = steps + "|" + f.format(steps * 7 / 10 / 1000f) + "|" + f.format(steps * 40 / 1000f) + "|1|"
				+ (int) (steps / 10000f * 100);
		waitFor(() -> figures(v).equals(dayFigures));
		// two-hour bars from 06:00 (the first bar 00:00-06:00)
		View chart = a.findViewById(R.id.layout_analyse_intervalChart);
		// Ten bars: 00:00-06:00, then two-hour bars to midnight. The 07:15 and 07:45 slots fall in
		// 06:00-08:00 (1000 + 500 = 1500), and the 18:15 slot in 18:00-20:00, bar 7.
		waitFor(() -> bars(chart).equals(List.of(0f, 1500f, 0f, 0f, 0f, 0f, 0f, 2000f, 0f, 0f)));
		assertEquals(View.VISIBLE, chart.getVisibility());
		a.findViewById(R.id.layout_analyse_tv_date_week).performClick();
		waitFor(() -> v.getStep().equals(String.valueOf(total[0])));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_analyse_stackBarchart).getVisibility());
		a.findViewById(R.id.layout_analyse_tv_date_month).performClick();
		waitFor(() -> v.getStep().equals(String.valueOf(total[1])));
		assertTrue(text(a, R.id.tv_sport_analy_date).startsWith(today.getYear() + "年"));
	}

	/** Yesterday's night, 2-minute samples (quality: awake high, deep below 8). */
	private void sleepSamples() {
		int[][] spans = { { 22 * 60, 23 * 60, 60 }, { 23 * 60, 23 * 60 + 10, 4 }, { 23 * 60 + 10, 25 * 60, 10 },
				{ 25 * 60, 27 * 60, 2 }, { 27 * 60, 29 * 60, 12 }, { 29 * 60, 30 * 60, 3 }, { 30 * 60, 31 * 60, 12 },
				{ 31 * 60, 32 * 60, 60 } }; // from, to (minutes from yesterday 00:00), quality
		for (int[] s : spans)
			for (int t = s[0]; t < s[1]; t += 2) {
				// Minutes past 24 × 60 belong to today; the hour in the time string wraps with %
				// 24, so minute 1500 becomes "01:00:00".
				LocalDate d = t < 24 * 60 ? today.minusDays(1) : today;
				JSONObject o = new JSONObject();
				o.put("drecordTime", String.format("%02d:%02d:00", t / 60 % 24, t % 60));
				o.put("nsleepRquality", s[2]);
				SportApi.day(server.sport.sleeps, me).computeIfAbsent(d.toString(), k -> new ArrayList<JSONObject>()).add(o);
			}
	}

	/**
	 * Sleep phases: asleep at the first 5 samples <= 5 (23:00), awake at the first 5 samples summing >= 300 after
	 * 05:00 (07:00), deep = runs of >= 10 samples < 8 (01:00-02:58 and 05:00-05:58: 90 samples, 3 h).
	 */
	@Test
	public void sleepAnalysisPhasesWeekMonth() {
		sleepSamples();
		for (int i = 1; i <= 40; i++)
			night(today.minusDays(i), 400 + i % 3 * 30, 100, "");
		BukoMainActivity m = main();
		m.findViewById(R.id.layout_main_v_sleep).performClick();
		SportAnalysisActivity a = (SportAnalysisActivity) startNext();
		LineAnimateView v = (LineAnimateView) a.findViewById(R.id.layout_analyse_lineAnimateView);
		// 8 h asleep, 3 h deep, 5 h light; score = min(50, 3/2*50) + 8/8*50
		waitFor(() -> figures(v).equals("8|3|23:00~07:00|5|100"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_analyse_des).getVisibility());
		a.findViewById(R.id.layout_analyse_tv_date_month).performClick();
		int[] sum = new int[2];
		for (int i = 1; i <= 40; i++)
			if (today.minusDays(i).getMonth() == today.getMonth()) {
				sum[0] += 400 + i % 3 * 30;
				sum[1]++;
			}
		if (sum[1] > 0) {
			// The month average in hours: minutes summed, divided by 60 and by the number of
			// nights.
			String hours = new DecimalFormat("#.#").format(sum[0] / 60f / sum[1]);
			waitFor(() -> v.getStep().equals(hours));
			// Each night's 100 deep minutes are 1.67 h, shown as "1.7".
			assertEquals("1.7", v.getDistance());
		}
	}
}
