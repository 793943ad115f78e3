/*
 * Drives BaseFragmentActivity against sport records seeded on the test server. upload adds one
 * timed record per call, with distance steps × 0.7 and kcal steps × 40, merged into the account's
 * day in server.sport.traces. The first test signs in through prefs with no session and checks the
 * chart's day totals. It then opens the month drawer, picks a day and follows each left-drawer row
 * to the activity it starts. The second test opens the guide from the title popup and recreates
 * GuidActivity before the guide's first dialog shows, then counts showing dialogs while the screen
 * lives and after it is destroyed.
 */
package cn.mivetro.mysport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.mysport.custom.MultiDirectionSlidingDrawer;
import cn.mivetro.mysport.custom.customcalendar.roomorama.caldroid.SquareTextView;
import cn.mivetro.fxusercenter.module.FxUserCenterChangePswActivity;
import cn.mivetro.luop.common.ads.recommend.AppRecommendActivity;
import cn.mivetro.mysport.module.GuidActivity;
import cn.mivetro.mysport.module.user.AboutActivity;
import cn.mivetro.mysport.module.user.ProUserInfoActivity;
import cn.mivetro.stub.server.SportApi;
import cn.mivetro.stub.server.StubServer;

/** The drawer home (BaseFragmentActivity) with its chart, month calendar drawer and drawer rows. */
public class DrawerHomeTest extends AppTestBase {

	private void upload(StubServer.Account a, String date, String time, int steps) {
		JSONObject slot = new JSONObject();
		slot.put("drecordTime", time);
		slot.put("nstep", steps);
		slot.put("ndistance", steps * 0.7);
		slot.put("nkcal", steps * 40.0);
		JSONArray rows = new JSONArray();
		rows.add(slot);
		SportApi.merge(SportApi.day(server.sport.traces, a), date, rows);
	}

	@Test
	public void chartShowsTheDayCalendarPicksAnotherRowsOpenScreens() throws Exception {
		// a signed-up user whose band last synced on 2015-03-05; no session yet: the chart logs in again by itself
		StubServer.Account a = server.user.register("13800000001", null, null, "secret1");
		upload(a, "2015-03-05", "08:15:00", 1200);
		upload(a, "2015-03-05", "18:30:00", 800);
		upload(a, "2015-03-09", "10:00:00", 4321);
		android.content.Context app = RuntimeEnvironment.getApplication();
		PreTool.putString("user_name", a.phone, "user_info", app);
		PreTool.putString("pwd", new FxSecurity().encrypt2("secret1"), "user_info", app);
		// This pref picks the day the chart opens on: 2015-03-05 rather than the later 2015-03-09.
		PreTool.putString("get_last_ble_date", "2015-03-05", "user_info", app);

		BaseFragmentActivity home = start(BaseFragmentActivity.class, new Intent(app, BaseFragmentActivity.class));
		TextView steps = (TextView) home.findViewById(R.id.tv_chart_total_step);
		waitFor(() -> "2000".equals(steps.getText().toString()));
		assertEquals("2015-03-05", ((TextView) home.findViewById(R.id.tv_date)).getText().toString());
		// The maximum is the larger of the two 03-05 records, 1200, not their sum.
		assertEquals("最大步数: 1200", ((TextView) home.findViewById(R.id.tv_step_max)).getText().toString());

		// open the month drawer on the handle, then pick the 9th
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) home.findViewById(R.id.drawer_toBottom);
		// The test treats the drawer's last child as its handle and clicks it to open the drawer.
		drawer.getChildAt(drawer.getChildCount() - 1).performClick();
		// Lets the drawer's opening run before the sleep and the checks.
		idle(1500);
		Thread.sleep(600); // the calendar takes no pick in its first 500 ms
		// While the month is shown, the date label carries year and month without a leading zero,
		// "2015-3".
		assertEquals("2015-3", ((TextView) home.findViewById(R.id.tv_date)).getText().toString());
		dayCell((ViewGroup) home.findViewById(R.id.layout_calendar), "9").performClick();
		waitFor(() -> "4321".equals(steps.getText().toString()));
		assertEquals("2015-03-09", ((TextView) home.findViewById(R.id.tv_date)).getText().toString());
		// Picking a day both reloads the chart with that day's 4321 steps and closes the drawer.
		assertFalse(drawer.isOpened());

		// the drawer rows open the screens they name; the last one, about, is opened
		ListView rows = (ListView) home.findViewById(R.id.left_drawer);
		// positions and screens pair by index, so the two arrays must keep the same order and
		// length.
		int[] positions = { BaseFragmentActivity.POSITION_USERCENTER, BaseFragmentActivity.POSITION_CHANGEPASSWORD,
				BaseFragmentActivity.POSITION_RECOMMEND, BaseFragmentActivity.POSITION_ABOUT };
		Class<?>[] screens = { ProUserInfoActivity.class, FxUserCenterChangePswActivity.class, AppRecommendActivity.class,
				AboutActivity.class };
		for (int i = 0; i < positions.length; i++) {
			rows.getAdapter().getView(positions[i], null, rows).performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i < positions.length - 1)
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(AboutActivity.class, startNext().getClass());
	}

	@Test
	public void guideFromTheMenuEndsWithItsScreen() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		PreTool.putString("user_name", server.user.register("13800000001", null, null, "secret1").phone, "user_info", app);
		PreTool.putString("pwd", new FxSecurity().encrypt2("secret1"), "user_info", app);
		BaseFragmentActivity home = start(BaseFragmentActivity.class, new Intent(app, BaseFragmentActivity.class));
		idle(500);
		// The title button opens a popup; the item tagged 4 is the one whose started intent is
		// checked below as GuidActivity.
		home.findViewById(R.id.custom_title_btn_silder).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(4).performClick();
		Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GuidActivity.class.getName(), guide.getComponent().getClassName());
		// turned before its first step opens: only the new screen shows the step's dialog
		ActivityController<GuidActivity> screen = Robolectric.buildActivity(GuidActivity.class, guide).setup();
		idle(300);
		// At 300 ms the guide's first dialog has not shown yet; the 3000 ms idle that follows lets
		// it appear.
		screen.recreate();
		idle(3000);
		// Exactly one showing dialog means only the recreated instance showed its step, not the
		// destroyed one as well.
		assertEquals(1, showingDialogs());
		// closed while the dialog shows: the dialog goes with it
		screen.pause().stop().destroy();
		// Destroying the screen while its dialog shows must also take the dialog off screen.
		assertEquals(0, showingDialogs());
	}

	private static long showingDialogs() {
		// getShownDialogs also keeps dialogs already dismissed, so only those still showing are
		// counted.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count();
	}

	/** The first calendar cell showing the day (the leading days of the previous month are all above 20). */
	private View dayCell(ViewGroup group, String day) {
		// Searches depth-first in child order, so the first match in layout order wins.
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof SquareTextView && day.equals(((TextView) v).getText().toString()))
				return v;
			// Nested groups are searched in turn; a null from a branch moves on to the next
			// sibling.
			View found = v instanceof ViewGroup ? dayCell((ViewGroup) v, day) : null;
			if (found != null)
				return found;
		}
		// With no matching cell it returns null, and the caller's performClick then throws a
		// NullPointerException.
		return null;
	}
}
