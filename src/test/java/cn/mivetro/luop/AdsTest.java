package cn.mivetro.luop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.mivetro.luop.common.ads.push.PushDetailActivity;
import cn.mivetro.luop.common.ads.push.original.PushServiceOriginal;
import cn.mivetro.luop.common.ads.pub.SimpleDbHelper;
import cn.mivetro.luop.common.ads.recommend.AppRecommendActivity;
import cn.mivetro.mysport.AppTestBase;
import cn.mivetro.mysport.BaseFragmentActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.stub.server.AdsApi;

/** Recommended apps, the push service and the push detail screen, against the ads server stand-in. */
public class AdsTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Recommended apps as the drawer home opens it: pages of 10 while scrolling to the end, a row's detail, the cache offline. */
	@Test
	public void recommendedAppsPageThroughAndShowTheCacheOffline() {
		BaseFragmentActivity home = start(BaseFragmentActivity.class, new Intent(app, BaseFragmentActivity.class));
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		drawer.getAdapter().getView(BaseFragmentActivity.POSITION_RECOMMEND, null, drawer).performClick();
		Activity act = startNext();
		ListView list = (ListView) act.findViewById(R.id.fx_common_ads_app_recomend_listview);
		waitFor(() -> rows(list) == 10);
		assertEquals("推荐应用 1", text(list, 0, R.id.fx_common_ads_app_recomend_list_item_name));
		scrollToEnd(act, list);
		waitFor(() -> rows(list) == 20);
		scrollToEnd(act, list);
		waitFor(() -> rows(list) == 23);
		assertEquals("推荐应用 23", text(list, 22, R.id.fx_common_ads_app_recomend_list_item_name));
		assertEquals(0, list.getFooterViewsCount()); // all the server's 23 are in: no further page

		// a row opens its detail; Download hands the app's address to the system
		list.performItemClick(null, 2, 2);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("推荐应用 3", ((TextView) detail.findViewById(R.id.fx_common_ads_app_recomend_dialog_app_name)).getText().toString());
		detail.findViewById(R.id.fx_common_ads_app_recomend_dialog_btn_download).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.baseUrl() + "/ads/file?name=app3.apk", view.getDataString());
		assertTrue(!detail.isShowing());

		// offline the cached rows show, in their order, though the server holds none now
		server.ads.apps.clear();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		Activity offline = start(AppRecommendActivity.class, new Intent(app, AppRecommendActivity.class));
		ListView cached = (ListView) offline.findViewById(R.id.fx_common_ads_app_recomend_listview);
		idle(200);
		assertEquals(23, rows(cached));
		assertEquals("推荐应用 12", text(cached, 11, R.id.fx_common_ads_app_recomend_list_item_name));
		assertEquals(0, cached.getFooterViewsCount());
	}

	/** A server with no apps for this app key gives the "no data" screen. */
	@Test
	public void noAppsShowsNoData() {
		server.ads.apps.clear();
		Activity act = start(AppRecommendActivity.class, new Intent(app, AppRecommendActivity.class));
		waitFor(() -> act.findViewById(R.id.fx_common_ads_app_recomend_listview) == null);
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		TextView msg = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("暂无数据", msg.getText().toString());
	}

	/** Started with the app; a message is posted until its count is reached, and again once its cycle (a day) is over. */
	@Test
	public void pushServicePostsAMessageUntilItsCountIsReached() {
		server.ads.pushes.clear();
		server.ads.pushes.add(push(7, 2, 3, 2, "每日提醒"));
		PushServiceOriginal service = startedPushService();
		for (int run = 1; run <= 2; run++) {
			List<Notification> posted = run(service, run);
			assertEquals(1, posted.size());
			assertEquals("每日提醒", shadowOf(posted.get(0)).getContentTitle().toString());
			assertEquals("点击查看详情", shadowOf(posted.get(0)).getContentText().toString());
		}
		assertEquals(0, run(service, 3).size());
		// two days on, the daily message counts again from zero
		SQLiteDatabase db = new SimpleDbHelper(app).getWritableDatabase();
		db.execSQL("UPDATE TB_PushMsg SET lastShowDate=? WHERE id=7", new Object[] { daysAgo(2) });
		db.close();
		assertEquals(1, run(service, 4).size());
	}

	/** Tapping each message's notification opens its detail: a full-screen image, an HTML page, a download. */
	@Test
	public void notificationsOpenTheDetailOfEachType() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.ads.pushes.clear();
		AdsApi.Push image = push(1, 1, 1, 1, "新品上市"), html = push(2, 2, 2, 1, "运动小贴士"), apk = push(3, 3, 3, 1, "新版本");
		image.adImageUrl = "ad.png";
		html.detail = "<p>多喝水</p>";
		apk.downloadUrl = "sport.apk";
		server.ads.pushes.add(image);
		server.ads.pushes.add(html);
		server.ads.pushes.add(apk);
		List<Notification> posted = run(startedPushService(), 1);
		assertEquals(3, posted.size());
		assertEquals("点击下载", shadowOf(notification(2)).getContentText().toString());

		// the image ad fills the screen (no action bar) and closes itself 5 s after the server's picture is set
		PushDetailActivity ad = open(0);
		assertNull(ad.getSupportActionBar());
		assertTrue(((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
		assertEquals(2, posted().size()); // its notification is gone
		waitFor(ad::isFinishing);

		PushDetailActivity page = open(1);
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("<p>多喝水</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		TextView title = (TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.fx_common_ads_custom_title_text);
		assertEquals("运动小贴士", title.getText().toString());
		page.getSupportActionBar().getCustomView().findViewById(R.id.fx_common_ads_custom_title_btn_back).performClick();
		assertTrue(page.isFinishing());

		PushDetailActivity download = open(2);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(server.baseUrl() + "/ads/file?name=sport.apk", view.getDataString());
		assertTrue(download.isFinishing());
		assertEquals(0, posted().size());
	}

	private static AdsApi.Push push(int id, int type, int cycleType, int count, String title) {
		AdsApi.Push p = new AdsApi.Push();
		p.id = id;
		p.type = type;
		p.cycleType = cycleType;
		p.count = count;
		p.title = title;
		return p;
	}

	/** The push service, built with the intent the app started it with at its start (GlobalVar). */
	private PushServiceOriginal startedPushService() {
		Intent started;
		do
			started = shadowOf(app).getNextStartedService();
		while (!PushServiceOriginal.class.getName().equals(started.getComponent().getClassName()));
		return Robolectric.buildService(PushServiceOriginal.class, started).create().get();
	}

	/** One start of the service, the notifications cleared first; waits for the run to end. */
	private List<Notification> run(PushServiceOriginal service, int startId) {
		notifications().cancelAll();
		service.onStartCommand(new Intent(app, PushServiceOriginal.class), 0, startId);
		waitFor(() -> shadowOf(service).getStopSelfId() == startId);
		return posted();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<Notification> posted() {
		return shadowOf(notifications()).getAllNotifications();
	}

	private Notification notification(int id) {
		return shadowOf(notifications()).getNotification(id);
	}

	/** Taps the notification: opens the screen it names. */
	private PushDetailActivity open(int id) {
		try {
			notification(id).contentIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return (PushDetailActivity) startNext();
	}

	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -days);
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(c.getTime());
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String text(ListView list, int row, int id) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Shows the list's last row and lets the scrolling stop there, as a fling to the end would. */
	private static void scrollToEnd(Activity act, ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		View root = act.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
