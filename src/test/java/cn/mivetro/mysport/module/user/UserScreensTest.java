/*
 * Exercises the left-menu screens end to end against an in-process server, plus the data centre,
 * which is started directly. account() writes accounts straight into the server and, for the
 * signed-in one, the login preferences. menu() starts the main screen once per test and waits for
 * its own start-up, then opens the left menu and taps an entry; the intent it returns starts the
 * screen under test. The update agent and the share and messaging factories expose static fields
 * and call logs that tests set and read, and resetStandIns puts the flags back after each test.
 */
package cn.mivetro.mysport.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.custom.FloatLabel;
import cn.mivetro.mysport.AppTestBase;
import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.barcode.MipcaActivityCapture;
import cn.mivetro.mysport.pojo.DaySleep;
import cn.mivetro.mysport.pojo.DayTrace;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.stub.server.SportApi;
import cn.mivetro.stub.server.StubServer;

/** The user screens (jobs P1..P7), each opened from the main screen's left menu (the data centre, which nothing starts, directly). */
public class UserScreensTest extends AppTestBase {

	/**
	 * Static flags set by a test are cleared, so the next test starts with no newer version and no
	 * messaging app installed.
	 */
	@After
	public void resetStandIns() {
		UmengUpdateAgent.latestVersionCode = null;
		WXAPIFactory.installed = false;
	}

	/** A registered account with today's steps, signed in on this phone earlier (its session has lapsed). */
	private StubServer.Account account(String id, String phone, int steps, boolean me) {
		// Written straight into the server's account map, with a fixed password that the login
		// preferences store encrypted.
		StubServer.Account a = new StubServer.Account();
		a.id = id;
		a.phone = phone;
		a.password = "secret1";
		a.nick = "用户" + id;
		server.accounts.put(phone, a);
		// Zero steps store no day at all; otherwise calories are 40 per step, e.g. 5500 steps give
		// 220000.
		if (steps > 0)
			dayTrace(a, LocalDate.now(), steps, steps * 40);
		// Only the account marked me gets the login preferences, so the main screen signs in as
		// it.
		if (me) {
			String f = "user_info";
			PreTool.putString("user_name", phone, f, app());
			PreTool.putString("pwd", new FxSecurity().encrypt2(a.password), f, app());
			PreTool.putString("id", id, f, app());
			PreTool.putString("user_nick", a.nick, f, app());
		}
		return a;
	}

	/**
	 * Stores one day's totals under its ISO date and returns the stored object, so fields a caller
	 * adds later, as the share test does, are in the server's map too.
	 */
	private JSONObject dayTrace(StubServer.Account a, LocalDate day, int steps, int kcal) {
		JSONObject d = new JSONObject();
		d.put("drecordDate", day.toString());
		d.put("ntotalSteps", steps);
		d.put("ntotalKcal", kcal);
		SportApi.day(server.sport.dayTraces, a).put(day.toString(), d);
		return d;
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger drawn down (from the start) or up (from the end) across the pull-to-refresh view. */
	private void pull(PullToRefreshBase<?> v, boolean fromEnd) {
		// Starts 20 px in from the edge it pulls from and moves 40 px per step for ten steps, 400
		// px in all, upward when fromEnd.
		float x = v.getWidth() / 2f, y0 = fromEnd ? v.getHeight() - 20 : 20;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
					y0 + (fromEnd ? -1 : 1) * i * 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y0 + (fromEnd ? -400 : 400), 0));
	}

	/**
	 * Created by the first menu() call of a test and reused for later entries.
	 */
	private BukoMainActivity main;

	/** Lets the main screen's views draw, so its menu animations run. */
	private void frames() {
		// A 10×10 bitmap is enough: the draw only has to run so the animations advance; the image
		// is not used.
		Canvas c = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			idle(100);
			main.getWindow().getDecorView().draw(c);
		}
	}

	/** Opens the left menu of the main screen (started as after login, once) and taps an entry: the intent it sends. */
	private Intent menu(int entry, Class<?> screen) {
		// Started once per test; the wait lets its start-up finish before the menu is touched.
		if (main == null) {
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			main = start(BukoMainActivity.class, new Intent().putExtra("from", "Splash"));
			// its start logs in again and ends by opening the band list, as no band is bound
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		}
		// Opening the menu animates, so frames() runs before an entry is tapped.
		main.findViewById(R.id.main_btn_slide_menu).performClick();
		frames();
		// Drops whatever the main screen started so far, the band list among them, so the next
		// started activity belongs to the tapped entry.
		while (shadowOf(app()).getNextStartedActivity() != null)
			;
		main.findViewById(entry).performClick();
		frames();
		Intent next = shadowOf(app()).getNextStartedActivity();
		// Null skips the class check for entries that open a dialog instead of a screen.
		if (screen != null)
			assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The share entry: the menu closes, the chooser offers today's sport (first) or last night's sleep. */
	private Intent shareMenu(int choice) {
		// The share entry opens a chooser dialog rather than a screen, hence null.
		menu(R.id.layout_left_menu_ll5, null);
		// The choice is a button id in the chooser; the share screen's intent is read after a
		// short idle.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle(100);
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void aboutShowsVersionAndChecksForUpdates() {
		account("7", "13800000007", 0, true);
		AboutActivity about = start(AboutActivity.class, menu(R.id.layout_left_menu_ll8, AboutActivity.class));
		assertEquals("V1.0", text(about, R.id.about_tv_app_version));

		// With no newer version set, the check ends in the up-to-date toast.
		about.findViewById(R.id.about_layoutRipple_bottom).performClick();
		waitFor(() -> "已是最新版本".equals(toast()));

		// A higher version code makes the check show an update dialog, and the agent records
		// showUpdateDialog with that code.
		UmengUpdateAgent.latestVersionCode = 2;
		about.findViewById(R.id.about_layoutRipple_bottom).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(UmengUpdateAgent.CALLS.contains("showUpdateDialog:2"));
	}

	@Test
	public void deviceGuideLoadsTheServersPage() {
		account("7", "13800000007", 0, true);
		UserDeviceGuideActivity guide = start(UserDeviceGuideActivity.class,
				menu(R.id.layout_left_menu_ll9, UserDeviceGuideActivity.class));
		// Only the loaded URL is checked: the guide is the server's page, not a local file.
		String url = shadowOf((WebView) guide.findViewById(R.id.user_device_guid_wv)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/sport/device_guide", url);
	}

	@Test
	public void feedbackPagesHistoryAndSends() {
		StubServer.Account me = account("7", "13800000007", 0, true);
		List<JSONObject> history = new ArrayList<>();
		// Twelve messages: even ones are type 1 and odd ones type 2. As messages 3 and 12 show,
		// type 2 fills the mine text and type 1 the other text.
		for (int i = 1; i <= 12; i++) {
			JSONObject m = new JSONObject();
			m.put("scontent", "消息" + i);
			m.put("dcreateDate", "2026-12-01 10:" + (10 + i));
			m.put("nmsgType", i % 2 == 0 ? 1 : 2);
			history.add(m);
		}
		// Kept under the account's name(), the key the server's feedback map uses.
		server.screens.feedback.put(me.name(), history);
		FeedBackActivity fb = start(FeedBackActivity.class, menu(R.id.layout_left_menu_ll7, FeedBackActivity.class));
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) fb.findViewById(R.id.feed_back_listView);
		ListView list = (ListView) ptr.getRefreshableView();
		// the newest page, oldest at the top
		waitFor(() -> rows(list).getCount() == 10);
		// A page of 10 from the newest, oldest at the top: messages 3..12, so 3 is row 0 and 12 is
		// row 9.
		assertEquals("消息3", text(row(list, 0), R.id.feed_back_tv_mine));
		assertEquals("消息12", text(row(list, 9), R.id.feed_back_tv_other));

		// Scrolls back to the top first, so the pull from the start reaches the refresh.
		for (int i = 0; i < 30; i++) // the user scrolls back to the top
			list.scrollListBy(-300);
		idle(300);
		pull(ptr, false);
		// The older page brings 1 and 2 to the top for 12 rows; it held fewer than 10, so pulling
		// is disabled.
		waitFor(() -> rows(list).getCount() == 12);
		assertEquals("消息1", text(row(list, 0), R.id.feed_back_tv_mine));
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());

		View send = fb.findViewById(R.id.feed_back_btn_send);
		// Blank text keeps send disabled; whitespace counts as empty.
		type(fb, R.id.feedBack_title_msg_et, "   ");
		assertFalse(send.isEnabled());
		type(fb, R.id.feedBack_title_msg_et, "计步很准");
		send.performClick();
		// The message joins the list at once and the field clears; the server gets it afterwards,
		// which the wait below checks.
		assertEquals(13, rows(list).getCount());
		assertEquals("", text(fb, R.id.feedBack_title_msg_et));
		assertFalse(send.isEnabled());
		waitFor(() -> history.size() == 13);
		assertEquals("计步很准", history.get(12).getString("scontent"));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void shareSendsTheSportCardAndShowsTheSleepCard() {
		// today's sport and last night's sleep on the server: the main screen keeps them in the local DB
		StubServer.Account me = account("7", "13800000007", 0, true);
		// 350000 cal shows as 350.0, 5230 m as 5.23, and 90 minutes as the 1.5 hours in the text.
		JSONObject day = dayTrace(me, LocalDate.now(), 7500, 350000);
		day.put("ntotalDistance", 5230);
		day.put("ntraceDuration", 90);
		JSONObject night = new JSONObject();
		night.put("drecordDate", LocalDate.now().minusDays(1).toString());
		night.put("nduration", 510);
		// 180 deep minutes show as 3.0 hours and 23:15:00 as 23:15.
		night.put("ndeepSleepDuration", 180);
		night.put("nlightSleepDuration", 330);
		night.put("dsleepTime", "23:15:00");
		SportApi.day(server.sport.daySleeps, me).put(night.getString("drecordDate"), night);
		Intent sport = shareMenu(R.id.share_dialog_btn1);
		// The share screen reads the local database, so the test waits until the main screen has
		// stored both days.
		waitFor(() -> stored(DayTrace.class) && stored(DaySleep.class));
		ShareActivity share = start(ShareActivity.class, sport);
		idle(300);
		assertEquals("350.0", text(share, R.id.layout_share_tv_kcal));
		assertEquals("5.23", text(share, R.id.layout_share_tv_distance));
		assertTrue(text(share, R.id.layout_share_tv_content).startsWith("今天共活动了1.5小时,相当于消耗了"));

		UMSocialService umeng = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Cleared so indexes 0 and 1 are this test's posts.
		umeng.posts.clear();
		share.findViewById(R.id.layout_share_rl_qq).performClick();
		share.findViewById(R.id.layout_share_rl_sina).performClick();
		assertEquals(SHARE_MEDIA.QQ, umeng.posts.get(0).platform);
		assertEquals(SHARE_MEDIA.SINA, umeng.posts.get(1).platform);
		// The image post carries a bitmap of the card.
		assertNotNull(umeng.posts.get(1).shareImage.bitmap);

		// With the messaging app not installed nothing is sent and a toast says so; once
		// installed, the circle entry sends a request for the timeline scene.
		WXAPIFactory.SENT.clear();
		share.findViewById(R.id.layout_share_rl_wx).performClick();
		assertTrue(WXAPIFactory.SENT.isEmpty());
		assertEquals("您还未安装微信客户端", toast());
		WXAPIFactory.installed = true;
		share.findViewById(R.id.layout_share_rl_wx_circle).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.SENT.get(0)).scene);

		ShareActivity sleep = start(ShareActivity.class, shareMenu(R.id.share_dialog_btn2));
		// The sleep choice shows the sleep block of the same share screen.
		assertEquals(View.VISIBLE, sleep.findViewById(R.id.layout_share_ll_sleep).getVisibility());
		assertEquals("3.0", text(sleep, R.id.layout_share_tv_sleep_deep));
		assertEquals("23:15", text(sleep, R.id.layout_share_tv_sleep_start));
		assertEquals("睡眠充足,请继续保持", text(sleep, R.id.layout_share_tv_content));
	}

	/**
	 * Any exception counts as not stored, so waitFor keeps polling instead of failing.
	 */
	private static boolean stored(Class<?> c) {
		try {
			return GlobalVar.getDbUtils().findFirst(c) != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void worldRankShowsMineAndPagesToTheEnd() {
		account("100", "13900000000", 5500, true);
		for (int i = 1; i <= 14; i++)
			account(Integer.toString(i), "1390000" + String.format("%04d", i), i * 1000, false);
		WordRankActivity rank = start(WordRankActivity.class, menu(R.id.layout_left_menu_ll4, WordRankActivity.class));
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) rank.findViewById(R.id.world_rank_pull_to_refresh_swip_ListView);
		ListView list = (ListView) ptr.getRefreshableView();
		// The first page holds ten others, 14000 down to 5000, with my row put in after the ninth:
		// 11 rows.
		waitFor(() -> rows(list).getCount() == 11);
		assertEquals("排名:10", text(rank, R.id.world_rank_mine_info_tv_rank));
		// 5500 steps give a progress of 55.
		assertEquals(55, ((ProgressBar) rank.findViewById(R.id.world_rank_mine_info_pb)).getProgress());
		// nine ahead of me, my own row at 10, then the rest from 11
		View mine = row(list, 9);
		assertEquals("10", text(mine, R.id.tv_myfriends_rank));
		assertEquals("5500", text(mine, R.id.tv_myfriends_step));
		assertEquals("11", text(row(list, 10), R.id.tv_myfriends_rank));
		// A full first page leaves pulling from the end on.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());

		// Moves to the last row so the pull from the end is taken as loading more.
		list.setSelection(10);
		idle(300);
		pull(ptr, true);
		// The second page brings the last four others, 4000..1000, fewer than a full page, so
		// pulling is switched off.
		waitFor(() -> rows(list).getCount() == 15);
		assertEquals("15", text(row(list, 14), R.id.tv_myfriends_rank));
		assertEquals("1000", text(row(list, 14), R.id.tv_myfriends_step));
		// a short page: no more pages to pull
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());
	}

	@Test
	public void worldRankEmptyNextPageEndsThePull() {
		// Exactly ten others fill the first page, so the second page comes back empty.
		account("100", "13900000000", 5500, true);
		for (int i = 1; i <= 10; i++)
			account(Integer.toString(i), "1390000" + String.format("%04d", i), i * 1000, false);
		WordRankActivity rank = start(WordRankActivity.class, menu(R.id.layout_left_menu_ll4, WordRankActivity.class));
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) rank.findViewById(R.id.world_rank_pull_to_refresh_swip_ListView);
		ListView list = (ListView) ptr.getRefreshableView();
		waitFor(() -> rows(list).getCount() == 11);
		list.setSelection(10);
		idle(300);
		pull(ptr, true);
		// The pull has started a refresh, and it has to end although no rows arrive.
		assertTrue(ptr.isRefreshing());
		// a full first page, then an empty second one: the pull ends and the rows stay
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(11, rows(list).getCount());
	}

	/** The list's own rows (a pull-to-refresh list has a header row of its own). */
	private static ListAdapter rows(ListView list) {
		// A pull-to-refresh list wraps its adapter with header views; the wrapped adapter gives
		// positions without the header.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int i) {
		// Builds a new view from the adapter, so it works for rows not laid out.
		return rows(list).getView(i, null, list);
	}

	/** Row i of the member centre, as shown (the rows are clickable views). */
	private static View shownRow(BestPayActivity pay, int i) {
		// Reads the laid-out child instead of a new adapter view, because the click has to reach
		// the view the screen shows.
		return ((ListView) pay.findViewById(R.id.best_pay_listView)).getChildAt(i);
	}

	private static String rowState(BestPayActivity pay) {
		View row = shownRow(pay, 0);
		// Null until the list has laid out its first row, so waitFor can poll it.
		return row == null ? null : text(row, R.id.layout_best_pay_tv_datas);
	}

	private BestPayBindActivity openBind(BestPayActivity pay, int row) {
		shownRow(pay, row).performClick();
		return (BestPayBindActivity) startNext();
	}

	private String smsCode(String phone) {
		String text = server.screens.sms.get(phone);
		// The code is the last six characters of the text message.
		return text.substring(text.length() - 6);
	}

	private static EditText field(Activity a, int floatLabel) {
		return ((FloatLabel) a.findViewById(floatLabel)).getEditText();
	}

	@Test
	public void memberCentreBindsAScannedBandAndUnbinds() {
		account("7", "13800000007", 0, true);
		// sn is typed into the scan screen's manual field and comes back into the confirm field.
		String phone = "18912345678", sn = "201601020304";
		ActivityController<BestPayActivity> ctl = Robolectric.buildActivity(BestPayActivity.class,
				menu(R.id.layout_left_menu_ll6, BestPayActivity.class)).setup();
		BestPayActivity pay = ctl.get();
		waitFor(() -> "未绑定".equals(rowState(pay)));

		BestPayBindActivity bind = openBind(pay, 0);
		// The member centre is paused while the bind screen runs; resuming later makes it read the
		// binding state again.
		ctl.pause();
		field(bind, R.id.bestPayBind_fl_account).setText(phone);
		field(bind, R.id.bestPayBind_fl_passwd).setText("12345X");
		bind.findViewById(R.id.bestPayBind_ll_tv_scan).performClick();
		// Peeking keeps the scan request for receiveResult; startNext then takes it and starts the
		// scanner.
		Intent scan = shadowOf(app()).peekNextStartedActivity();
		MipcaActivityCapture capture = (MipcaActivityCapture) startNext();
		type(capture, R.id.qr_capture_et_code, sn);
		capture.findViewById(R.id.qr_capture_btn_ok).performClick();
		assertTrue(capture.isFinishing());
		// The scanner's result is passed back to the bind screen by hand.
		shadowOf(bind).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals(sn, field(bind, R.id.bestPayBind_fl_passwd_confirm).getText().toString());

		bind.findViewById(R.id.bestPayBind_btn_getnum).performClick();
		waitFor(() -> !bind.findViewById(R.id.bestPayBind_btn_getnum).isEnabled());
		String code = smsCode(phone);
		// A code that differs from the real one: 111111 if the real one is 000000, otherwise
		// 000000.
		type(bind, R.id.bestPayBind_edt_getnum, code.equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.bestPayBind_btn_register).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(bind.isFinishing());
		type(bind, R.id.bestPayBind_edt_getnum, code);
		bind.findViewById(R.id.bestPayBind_btn_register).performClick();
		waitFor(() -> "绑定成功!".equals(toast()));
		assertTrue(bind.isFinishing());

		ctl.resume();
		waitFor(() -> "已绑定".equals(rowState(pay)));
		// Account and number are shown with four middle digits masked: 18912345678 → 189****5678,
		// 201601020304 → 2016****0304.
		assertEquals("189****5678", text(pay, R.id.best_pay_tv_acc));
		assertEquals("2016****0304", text(pay, R.id.best_pay_tv_device_sn));

		// Row 1 opens the binding history, which lists the bound number.
		shownRow(pay, 1).performClick();
		BestPayBindHistory history = (BestPayBindHistory) startNext();
		ListView rows = (ListView) history.findViewById(R.id.layout_pub_listview);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("卡号:" + sn, text(row(rows, 0), R.id.layout_best_pay_tv_des));

		// Row 2 unbinds; the device-name row is hidden on that screen.
		BestPayBindActivity unbind = openBind(pay, 2);
		assertEquals(View.GONE, unbind.findViewById(R.id.bestPayBind_ll_devicename_rl).getVisibility());
		field(unbind, R.id.bestPayBind_fl_account).setText(phone);
		unbind.findViewById(R.id.bestPayBind_btn_getnum).performClick();
		waitFor(() -> !unbind.findViewById(R.id.bestPayBind_btn_getnum).isEnabled());
		type(unbind, R.id.bestPayBind_edt_getnum, smsCode(phone));
		unbind.findViewById(R.id.bestPayBind_btn_register).performClick();
		waitFor(() -> "解除绑定成功!".equals(toast()));
		// Pause and resume, so the member centre reads the state again.
		ctl.pause().resume();
		waitFor(() -> "未绑定".equals(rowState(pay)));
	}

	@Test
	public void dataCentreShowsBmiAndMonthTiles() {
		StubServer.Account me = account("7", "13800000007", 0, true);
		dayTrace(me, LocalDate.now().minusDays(1), 8000, 300000);
		dayTrace(me, LocalDate.now().minusDays(2), 12000, 500000);
		// 170 cm and 65 kg give a BMI of 65 / 1.7² ≈ 22.49, expected to show tips[1], as 23.94
		// does below.
		PreTool.putString("height", "170", "user_info", app());
		PreTool.putString("weight", "65", "user_info", app());
		me.info.put("sbirthday", "1990-05-01 00:00:00");
		// Sex 2 shows as the female label checked below.
		me.info.put("nsex", 2);
		UserInfoDataCenterActivity dc = start(UserInfoDataCenterActivity.class, new Intent(app(), UserInfoDataCenterActivity.class));
		assertEquals(UserInfoDataCenterActivity.tips[1], text(dc, R.id.tv_userinfo_datacenter_tips));
		// Steps and calories start on the top day: 12000 steps, and 500000 cal shown as 500.0.
		waitFor(() -> "12000".equals(text(dc, R.id.tv_userinfo_data_steps)));
		assertEquals("500.0", text(dc, R.id.tv_userinfo_data_calorie));
		waitFor(() -> "女".equals(text(dc, R.id.tv_userinfo_data_sexs)));
		assertEquals("1990-05-01", text(dc, R.id.tv_userdata_birthday));
		// Tapping the tiles switches to the daily average: (8000 + 12000) / 2 = 10000 steps and
		// (300000 + 500000) / 2 = 400000 cal, shown as 400.0.
		dc.findViewById(R.id.rv_top_steps).performClick();
		dc.findViewById(R.id.rv_top_calorie).performClick();
		assertEquals("10000", text(dc, R.id.tv_userinfo_data_steps));
		assertEquals("400.0", text(dc, R.id.tv_userinfo_data_calorie));
		assertEquals("每日平均：", text(dc, R.id.tv_userinfo_daily_top));

		dc.findViewById(R.id.rl_userinfo_data_sleep_analysis).performClick();
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(SportAnalysisActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(8194, next.getIntExtra(SportAnalysisActivity.TYPE_NAME, 0));

		// 171 cm and 70 kg give a BMI of 23.94, still in the normal band
		PreTool.putString("height", "171", "user_info", app());
		PreTool.putString("weight", "70", "user_info", app());
		UserInfoDataCenterActivity normal = start(UserInfoDataCenterActivity.class, new Intent(app(), UserInfoDataCenterActivity.class));
		assertEquals(UserInfoDataCenterActivity.tips[1], text(normal, R.id.tv_userinfo_datacenter_tips));

		// height and weight never stored: the screen still opens, without a BMI tip
		PreTool.putString("height", "", "user_info", app());
		// An empty height leaves the tip empty, and the screen still opens.
		UserInfoDataCenterActivity empty = start(UserInfoDataCenterActivity.class, new Intent(app(), UserInfoDataCenterActivity.class));
		assertEquals("", text(empty, R.id.tv_userinfo_datacenter_tips));
	}
}
