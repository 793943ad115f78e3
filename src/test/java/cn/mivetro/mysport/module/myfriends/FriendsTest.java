/*
 * Runs the friends screens against accounts held by the test server. Each test registers accounts
 * with a day of steps and creates friendships, either through the add dialog or by putting agreed
 * focuses straight into the server. It then signs in as one account and reads the lists as text.
 * open() signs in through the main screen with the server's sessions cleared, so each switch of
 * user loads fresh lists. rows() turns each laid-out row into its visible texts joined by "|", the
 * strings the assertions compare; the tall screen keeps every row laid out.
 */
package cn.mivetro.mysport.module.myfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.baoyz.swipemenulistview.SwipeMenuListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.mysport.AppTestBase;
import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pojo.DayTrace;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.stub.server.FriendsApi.Focus;
import cn.mivetro.stub.server.SportApi;
import cn.mivetro.stub.server.StubServer.Account;

/** Friend ranking and requests between accounts of the server stand-in (a tall screen shows every row); the chat screen. */
@Config(qualifiers = "w360dp-h1600dp")
public class FriendsTest extends AppTestBase {

	/** A asks B, B agrees (and refuses C); both rankings then hold both, by today's steps. */
	@Test
	public void requestAgreedShowsInBothLists() {
		// Steps set the ranking order, B's 5000 ahead of A's 3000; C only sends B a request.
		Account a = account("13800000001", "Alice", 3000), b = account("13800000002", "Bob", 5000);
		Account c = account("13800000003", "Carol", 100);
		// A pending request from C to B, so B later sees two requests.
		server.friends.focuses.add(new Focus(c, b, "我是C"));
		MyFriendsActivity screen = open(a);
		screen.findViewById(R.id.iv_myfriends_addfriend).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.dialog_addFocus_et_add_friends)).setText(b.phone);
		((EditText) add.findViewById(R.id.dialog_addFocus_et_mark)).setText("我是A");
		add.findViewById(R.id.dialog_addFocus_btn_confirm).performClick();
		ListView sent = list(screen, R.id.mymessage_pull_to_refreshListView);
		waitFor(() -> rows(sent).size() == 1);
		// The row reads B's phone, any text, A's note and the waiting status, each followed by |.
		assertTrue(rows(sent).get(0).matches(b.phone + "\\|.*\\|我是A\\|等待验证\\|"));

		// Signed in as B: both requests (A's and C's) and a ranking holding B alone.
		screen = open(b);
		ListView requests = list(screen, R.id.mymessage_pull_to_refreshListView);
		ListView ranking = list(screen, R.id.myfriends_pull_to_refresh_swip_ListView);
		waitFor(() -> rows(requests).size() == 2 && rows(ranking).size() == 1);
		// A's request is first and shows agree and refuse buttons.
		assertTrue(rows(requests).get(0).matches(a.phone + "\\|.*\\|我是A\\|同意\\|拒绝\\|"));
		row(requests, 0).findViewById(R.id.tv_mymessage_agree).performClick();
		waitFor(() -> rows(ranking).size() == 2);
		// Each ranking row is place, name (A shows under the note it sent), an empty field, steps
		// and unit; B leads with 5000.
		assertEquals(List.of("1|Bob||5000|步|", "2|我是A||3000|步|"), rows(ranking));
		// Once A's request is agreed it leaves the list, so row 0 is C's; refusing it removes it
		// on the server and leaves only the agreed focus.
		row(requests, 0).findViewById(R.id.tv_mymessage_refuse).performClick();
		waitFor(() -> server.friends.focuses.size() == 1);
		assertEquals(0, rows(requests).size());

		// Back as A, the ranking holds both, A under its own nick, and no requests remain.
		screen = open(a);
		ListView mine = list(screen, R.id.myfriends_pull_to_refresh_swip_ListView);
		waitFor(() -> rows(mine).size() == 2);
		assertEquals(List.of("1|Bob||5000|步|", "2|Alice||3000|步|"), rows(mine));
		assertEquals(0, rows(list(screen, R.id.mymessage_pull_to_refreshListView)).size());
	}

	/** A note set through the row's swipe menu is kept by the server; deleting ends the friendship on both sides. */
	@Test
	public void noteAndDelete() {
		Account a = account("13800000001", "Alice", 3000), b = account("13800000002", "Bob", 5000);
		// Friends from the start: the agreed focus goes straight into the server.
		befriend(a, b);
		ListView ranking = list(open(a), R.id.myfriends_pull_to_refresh_swip_ListView);
		waitFor(() -> rows(ranking).size() == 2);
		// Swipe-menu item 0 of row 0, which is B at the top by steps, opens the note dialog.
		menuItem(ranking, 0, 0).performClick();
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.dialog_to_change_mark_et_mark)).setText("老同学");
		note.findViewById(R.id.dialog_to_change_mark_btn_confirm).performClick();
		// The new note replaces B's name in the first row.
		waitFor(() -> rows(ranking).get(0).startsWith("1|老同学|"));

		// Reopening the screen still shows the note, so it was read back from the server.
		ListView again = list(open(a), R.id.myfriends_pull_to_refresh_swip_ListView);
		waitFor(() -> rows(again).size() == 2);
		assertTrue(rows(again).get(0).startsWith("1|老同学|"));
		// Menu item 1 deletes after the OK dialog; A is left alone and the server holds no focus.
		menuItem(again, 0, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_ok).performClick();
		waitFor(() -> rows(again).size() == 1);
		assertTrue(rows(again).get(0).contains("|Alice|"));
		assertTrue(server.friends.focuses.isEmpty());

		// B's ranking has lost A too.
		ListView theirs = list(open(b), R.id.myfriends_pull_to_refresh_swip_ListView);
		waitFor(() -> rows(theirs).size() == 1);
		assertEquals("1|Bob||5000|步|", rows(theirs).get(0));
	}

	/** Pages of 5 load on pulling up; the user, last with a full last page, shows after the empty page. */
	@Test
	public void pagingPastTheFirstPage() {
		// Alice's 0 steps put her last; F1..F10 have 11000 − i × 1000 steps, 10000 down to 1000,
		// so F10 is tenth.
		Account a = account("13800000000", "Alice", 0);
		for (int i = 1; i <= 10; i++)
			befriend(a, account("1390000000" + (i - 1), "F" + i, 11000 - i * 1000));
		MyFriendsActivity screen = open(a);
		// The pull wrapper and the inner list share the id: gestures go to the wrapper and rows
		// are read from the inner list.
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) screen.findViewById(R.id.myfriends_pull_to_refresh_swip_ListView);
		ListView ranking = list(screen, R.id.myfriends_pull_to_refresh_swip_ListView);
		waitFor(() -> rows(ranking).size() == 5);
		pullUp(pull);
		waitFor(() -> rows(ranking).size() == 10);
		assertEquals("10|F10||1000|步|", rows(ranking).get(9));
		// The third load adds only Alice at place 11, and paging ends with the pull mode DISABLED.
		pullUp(pull);
		waitFor(() -> rows(ranking).size() == 11);
		assertEquals("11|Alice||0|步|", rows(ranking).get(10));
		assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
	}

	/** The chat screen (nothing in the app opens it) shows the first stored day: kcal and km from cal and m. */
	@Test
	public void chatShowsTheStoredDay() throws Exception {
		// Stored in cal and m: 12345 cal shows as 12.3 and 6789 m as 6.79; the steps show
		// unchanged.
		DayTrace day = new DayTrace();
		day.setNtotalKcal(12345);
		day.setNtotalDistance(6789);
		day.setNtotalSteps(8000);
		// The table is emptied so the one saved day is the first stored.
		GlobalVar.getDbUtils().deleteAll(DayTrace.class);
		GlobalVar.getDbUtils().save(day);
		ChartActivity chat = start(ChartActivity.class, new Intent());
		assertEquals("12.3 6.79 8000", ((TextView) chat.findViewById(R.id.chat_tv_cal)).getText() + " "
				+ ((TextView) chat.findViewById(R.id.chat_tv_dis)).getText() + " "
				+ ((TextView) chat.findViewById(R.id.chat_tv_step)).getText());
		chat.findViewById(R.id.chat_title_back).performClick();
		assertTrue(chat.isFinishing());
	}

	/**
	 * Registers through the server's user API, sets the nick and stores today's step total under
	 * today's ISO date.
	 */
	private Account account(String phone, String nick, int steps) {
		Account a = server.user.register(phone, null, null, "pw" + phone);
		a.nick = nick;
		JSONObject today = new JSONObject();
		today.put("ntotalSteps", steps);
		SportApi.day(server.sport.dayTraces, a).put(LocalDate.now().toString(), today);
		return a;
	}

	private void befriend(Account from, Account to) {
		// Marked agreed, so the pair are friends without the request flow.
		Focus f = new Focus(from, to, "");
		f.agreed = true;
		server.friends.focuses.add(f);
	}

	/**
	 * Signs in as a (the prefs a login leaves; sessions dropped, so the app logs in again) and opens the friends
	 * screen from the main screen's friends button.
	 */
	private MyFriendsActivity open(Account a) {
		Context c = RuntimeEnvironment.getApplication();
		PreTool.putString("id", a.id, "user_info", c);
		PreTool.putString("user_name", a.phone, "user_info", c);
		// The password is kept encrypted, as a login leaves it.
		PreTool.putString("pwd", new FxSecurity().encrypt2(a.password), "user_info", c);
		PreTool.putString("user_nick", a.nick, "user_info", c);
		server.sessions.clear();
		// Bluetooth is reported enabled before the main screen starts.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BukoMainActivity main = start(BukoMainActivity.class, new Intent().putExtra("from", "Splash"));
		idle(500);
		// Drains every activity the main screen started on its own, so startNext returns the
		// friends screen opened by the button.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		main.findViewById(R.id.main_btn_to_myfriends).performClick();
		return (MyFriendsActivity) startNext();
	}

	private static ListView list(MyFriendsActivity screen, int id) {
		// The pull-to-refresh wrapper holds the real list; rows are read from that list.
		return (ListView) ((PullToRefreshBase<?>) screen.findViewById(id)).getRefreshableView();
	}

	private static View row(ListView list, int i) {
		// Maps row i to its laid-out child by skipping header views and subtracting the first
		// visible position. With 1 header and first visible 0, row 2 is child 3; the result is
		// null when that row is not laid out.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** The shown rows, each as the visible texts of its content (not its swipe menu) joined by "|". */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// The count leaves out headers, and rows that are not laid out are skipped, so the result
		// holds shown rows only.
		for (int i = 0; i < list.getCount() - list.getHeaderViewsCount(); i++)
			if (row(list, i) != null)
				out.add(texts(list instanceof SwipeMenuListView ? ((ViewGroup) row(list, i)).getChildAt(0) : row(list, i)));
		return out;
	}

	private static String texts(View v) {
		// Hidden views add nothing, so gone buttons leave no field, while a visible empty TextView
		// still adds "|" (the empty field in "Bob||5000").
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Item index of the swipe menu laid out right of row i. */
	private static View menuItem(ListView list, int i, int index) {
		// Child 1 of a swipe row is the menu layout; index picks an item in it.
		return ((ViewGroup) ((ViewGroup) row(list, i)).getChildAt(1)).getChildAt(index);
	}

	private void pullUp(View v) {
		// A drag upward from 10 px above the bottom: down, five moves of 100 px each, then up 500
		// px higher, all within 60 ms, then an idle so the next page load can start.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 500, 0));
		idle(200);
	}
}
