/*
 * Activity that lists recommended apps page by page, caches them in a local database, and opens a
 * detail dialog or a download link for an entry. Fetches run on plain threads and post a Response
 * to MyHandler on the main thread. Each message is tagged HANDLER_FLAG_INIT for the first page or
 * HANDLER_FLAG_MORE for later ones; without a network, the first message carries the cached rows
 * instead. The handler appends results to mList, which MyAdpter renders, and the scroll listener
 * asks for the next page when the footer row comes into view. The destroyed flag makes the handler
 * ignore messages that arrive after onDestroy has closed the database.
 */
package cn.mivetro.luop.common.ads.recommend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivetro.android.pub.Response;
import cn.mivetro.android.thread.AsyncImgLoadThread;
import cn.mivetro.android.tools.DialogTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.ResourceTool;
import cn.mivetro.android.tools.db.DBTool;
import cn.mivetro.android.tools.listeners.ViewTouchListener;
import cn.mivetro.luop.common.ads.pojo.db.AppRecommend;
import cn.mivetro.luop.common.ads.pub.BaseActivity;
import cn.mivetro.luop.common.ads.pub.InterfaceTool;
import cn.mivetro.luop.common.ads.pub.SimpleDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐
 * 
 */
public class AppRecommendActivity extends BaseActivity {

	/**
	 * Intent extra read in onCreate to set pageSize; APP_RECOMEND_PAGE_SIZE is used when the extra
	 * is absent.
	 */
	public static final String EXTRA_KEY_APP_RECOMEND_PAGE_SIZE = "pageSize";
	public static final int APP_RECOMEND_PAGE_SIZE = 10;
	
	private static final int HANDLER_FLAG_INIT = 1;
	private static final int HANDLER_FLAG_MORE = 2;
	/**
	 * Holds every entry loaded so far, in display order; its size drives the next page number and
	 * equals the footer's adapter position.
	 */
	private List<AppRecommend> mList = new ArrayList<AppRecommend>(); // 数据list

	private ListView listView = null; // listview

	private MyAdpter adapter; // adapter

	/**
	 * 列表尾部
	 */
	private View viewFooter;

	/**
	 * Created on the main thread together with the activity, so fetch threads deliver their
	 * results to handleMessage on the main thread.
	 */
	private Handler handler = new MyHandler();

	private ViewTouchListener viewTouchListener;

	private Dialog dialog;

	private AsyncImgLoadThread imgLoadThread;

	private DBTool dbTool;

	/**
	 * Adapter position of the last visible row, counting the footer, updated on every scroll.
	 */
	private int lastitem;
	
	private int pageSize = 10;

	/**
	 * Set in onDestroy so that results arriving later from still-running fetch threads are
	 * ignored.
	 */
	private boolean destroyed = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceTool.getLayoutId(this, "fx_common_ads_app_recomend"));
		dbTool = DBTool.getInstance(new SimpleDbHelper(this), this, 2);
		dbTool.openDB();
		// The page size is set before intComponent, which may start the first fetch that uses it.
		pageSize = getIntent().getIntExtra(EXTRA_KEY_APP_RECOMEND_PAGE_SIZE, APP_RECOMEND_PAGE_SIZE);

		ActionBar actionBar = getSupportActionBar();
		// 去掉icon
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		// 隐藏title
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(ResourceTool.getStringId(this, "fx_common_ads_title"));
		// 显示自定义view
		actionBar.setDisplayShowCustomEnabled(true);
		// 自定义view
		actionBar.setCustomView(ResourceTool.getLayoutId(this, "fx_common_ads_custom_title"));
		View customView = actionBar.getCustomView();
		// 返回button
		View viewBack = customView.findViewById(ResourceTool.getId(this, "fx_common_ads_custom_title_btn_back"));
		viewTouchListener = new ViewTouchListener(this); // view touch事件
		viewBack.setOnTouchListener(viewTouchListener);
		viewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// 设置标题文字
		TextView txtTitle = (TextView) customView.findViewById(ResourceTool.getId(this, "fx_common_ads_custom_title_text"));
		txtTitle.setText(ResourceTool.getStringId(this, "fx_common_ads_title"));

		// A single loader thread serves all list thumbnails; onDestroy interrupts it.
		imgLoadThread = new AsyncImgLoadThread(this) {
		};
		imgLoadThread.start();

		// 初始化组件
		intComponent();

		registerListener();// 注册监听事件
	}

	@Override
	protected void onDestroy() {

		if (imgLoadThread != null && imgLoadThread.isAlive()) {
			imgLoadThread.interrupt();
		}
		imgLoadThread = null;
		// The flag is set before the database closes; handleMessage then returns early instead of
		// reaching updateCache or addToCache.
		destroyed = true;
		dbTool.closeDB();
		super.onDestroy();
	}

	/**
	 * 初始化组件
	 */
	private void intComponent() {

		listView = (ListView) findViewById(ResourceTool.getId(this, "fx_common_ads_app_recomend_listview"));
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewFooter = layoutInflater.inflate(ResourceTool.getLayoutId(this, "fx_common_ads_list_footer"), null);
		viewFooter.setVisibility(View.GONE);
		// The footer is added hidden before setAdapter and is shown only while another page loads.
		listView.addFooterView(viewFooter);

		adapter = new MyAdpter();
		listView.setAdapter(adapter);

		if (PubTool.checkNetWork(this)) {
			// With a network, the first page is fetched in the background while a waiting dialog
			// is shown; the handler dismisses that dialog.
			Thread thread = getAppList(HANDLER_FLAG_INIT);
			dialog = DialogTool.showWattingDialog(this, null, null, true, new Thread[] { thread }, null);
		} else {
			// Offline, the cached rows are posted as an INIT message and go through the same
			// handler path; their intValue equals the list size, so the footer is removed and no
			// further page is requested.
			Message msg = new Message();
			msg.what = HANDLER_FLAG_INIT;
			msg.obj = getCacheList();
			handler.sendMessage(msg);
		}
	}

	/**
	 * 注册组件事件监听器
	 */
	private void registerListener() {

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastitem equals mList.size() only when the footer is the last visible row, e.g.
				// position 10 with 10 entries; requiring the footer to be GONE blocks a second
				// request while one is pending, because the handler hides it again on every reply.
				if (lastitem == mList.size() && scrollState == SCROLL_STATE_IDLE) {
					if (viewFooter.getVisibility() == View.GONE) {
						viewFooter.setVisibility(View.VISIBLE);
						// 获取更多数据
						getAppList(HANDLER_FLAG_MORE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// After removeFooterView the last position is mList.size() - 1, so this trigger
				// can no longer fire once everything is loaded.
				lastitem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		// 列表项点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				// 点击列表尾部时不处理
				if (position >= mList.size()) {
					return;
				}
				final AppRecommend bean = mList.get(position);
				final Dialog detailDialog = new Dialog(AppRecommendActivity.this,
						ResourceTool.getStyleId(AppRecommendActivity.this, "fx_android_tools_transparent_dialog"));

				View view = getLayoutInflater().inflate(
						ResourceTool.getLayoutId(AppRecommendActivity.this, "fx_common_ads_app_recomend_dialog"), null);
				ImageView ivPic = (ImageView) view.findViewById(ResourceTool.getId(AppRecommendActivity.this,
						"fx_common_ads_app_recomend_dialog_app_img"));
				ImageView ivCancel = (ImageView) view.findViewById(ResourceTool.getId(AppRecommendActivity.this,
						"fx_common_ads_app_recomend_dialog_btn_cancel"));
				TextView tvName = (TextView) view.findViewById(ResourceTool.getId(AppRecommendActivity.this,
						"fx_common_ads_app_recomend_dialog_app_name"));
				TextView tvSize = (TextView) view.findViewById(ResourceTool.getId(AppRecommendActivity.this,
						"fx_common_ads_app_recomend_dialog_app_size"));
				WebView webViewDes = (WebView) view.findViewById(ResourceTool.getId(AppRecommendActivity.this,
						"fx_common_ads_app_recomend_dialog_des"));
				Button btnLoad = (Button) view.findViewById(ResourceTool.getId(AppRecommendActivity.this,
						"fx_common_ads_app_recomend_dialog_btn_download"));

				tvName.setText(bean.getS_name());
				tvSize.setText(bean.getS_size());
				webViewDes.loadDataWithBaseURL(null, bean.getS_des(), "text/html", "UTF-8", null);
				// Each detail dialog loads its large picture on its own new loader thread rather
				// than on the shared list loader.
				new AsyncImgLoadThread(AppRecommendActivity.this).setStopInsteadOfWait(true).pushTask(
						new AsyncImgLoadThread.Task(bean.getS_pictures(), ivPic, ResourceTool.getDrawableId(AppRecommendActivity.this,
								"fx_common_ads_img_loading"), ResourceTool.getDrawableId(AppRecommendActivity.this,
								"fx_common_ads_img_loading_failed"))).start();

				ivCancel.setOnTouchListener(viewTouchListener);
				ivCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (detailDialog != null && detailDialog.isShowing()) {
							detailDialog.dismiss();
						}

					}
				});
				btnLoad.setOnTouchListener(viewTouchListener);
				btnLoad.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downLoadApp(bean.getS_url());
						if (detailDialog != null && detailDialog.isShowing()) {
							detailDialog.dismiss();
						}

					}
				});

				detailDialog.setCanceledOnTouchOutside(true);
				detailDialog.show();
				// The content view is set after show(); the cancel and download buttons each
				// dismiss the dialog only if it is still showing.
				detailDialog.setContentView(view);

			}
		});
	}

	/**
	 * 下载应用
	 * 
	 * @param url
	 */
	private void downLoadApp(String url) {
		// Blank or null URLs are ignored; otherwise ACTION_VIEW lets the system choose an app to
		// open the link.
		if (url == null || url.trim().length() == 0) {
			return;
		}
		Intent intent = new Intent();

		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		// 获取下载地址的URI
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * 获取App推荐列表数据
	 * 
	 * @return thread
	 */
	private Thread getAppList(final int handlerFlag) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				InterfaceTool it = new InterfaceTool(AppRecommendActivity.this);
				// Page numbers start at 1 and follow from how many entries are loaded; e.g. 20
				// entries with pageSize 10 requests page 3.
				Response result = it.getAppRecommend(mList.size() / pageSize + 1, pageSize);
				Message msg = new Message();
				msg.what = handlerFlag;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		thread.start();
		return thread;
	}

	/**
	 * 同步缓存
	 * 
	 * @param list
	 */
	private void updateCache(List<AppRecommend> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		// The first page replaces the whole cache: every AppRecommend row is deleted before the
		// new list is inserted, while an empty list leaves the cache unchanged.
		dbTool.delete(new AppRecommend());
		dbTool.batchInsert(list);
	}

	/**
	 * 更新缓存
	 * 
	 * @param list
	 */
	public void addToCache(List<AppRecommend> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		// Later pages are appended without deleting anything, so the cache collects every page
		// fetched since the last first-page load.
		dbTool.batchInsert(list);
	}

	private Response getCacheList() {
		// Cached rows come back ordered by n_sort, wrapped with flag 1 like a successful fetch.
		List<AppRecommend> list = dbTool.query(AppRecommend.class, null, null, "n_sort");
		Response response = new Response(1, list);
		response.setIntValue(list.size());
		return response;
	}

	// 自定义适配
	private class MyAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; click handling and getView read mList directly by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(ResourceTool.getLayoutId(AppRecommendActivity.this,
						"fx_common_ads_app_recomend_list_item"), null);
			}

			TextView tvName = (TextView) getViewHandle(convertView,
					ResourceTool.getId(AppRecommendActivity.this, "fx_common_ads_app_recomend_list_item_name"));
			TextView tvSize = (TextView) getViewHandle(convertView,
					ResourceTool.getId(AppRecommendActivity.this, "fx_common_ads_app_recomend_list_item_size"));
			ImageView ivPic = (ImageView) getViewHandle(convertView,
					ResourceTool.getId(AppRecommendActivity.this, "fx_common_ads_app_recomend_list_item_img"));
			ImageView ivLoad = (ImageView) getViewHandle(convertView,
					ResourceTool.getId(AppRecommendActivity.this, "fx_common_ads_app_recomend_list_item_download"));

			final AppRecommend bean = mList.get(position);

			tvName.setText(bean.getS_name());
			tvSize.setText(bean.getS_size());
			// Thumbnails are queued on the shared loader with loading and failure placeholders; a
			// recycled row gets a new task for the entry it now shows.
			imgLoadThread.pushTask(new AsyncImgLoadThread.Task(bean.getS_pictures(), ivPic, ResourceTool.getDrawableId(
					AppRecommendActivity.this, "fx_common_ads_img_loading"), ResourceTool.getDrawableId(
					AppRecommendActivity.this, "fx_common_ads_img_loading_failed")));
			ivLoad.setOnTouchListener(viewTouchListener);
			ivLoad.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downLoadApp(bean.getS_url());
				}
			});
			return convertView;
		}

	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Returns before touching views or the closed database once the activity is gone.
			if (destroyed) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The waiting dialog and the footer are cleared on every reply, success or failure,
			// which also re-arms the scroll trigger.
			viewFooter.setVisibility(View.GONE);
			Response response = (Response) msg.obj;
			switch (msg.what) {
			case HANDLER_FLAG_INIT:
				// 获取数据成功
				if (response.getFlag() == 1) {
					int total = response.getIntValue();
					// A total of 0 in the first reply shows the empty state and leaves the list
					// untouched.
					if (total == 0) {
						showNodata();
						return;
					}
					List<AppRecommend> list = (List<AppRecommend>) response.getObj();
					if (list.size() == 0) {
						PubTool.showDefaultToast(AppRecommendActivity.this,
								getString(ResourceTool.getStringId(AppRecommendActivity.this, "fx_common_ads_pub_no_data")), true);
					} else { // 更新缓存
						updateCache(list);
					}
					mList.addAll(list);
					// When the reported total matches what is loaded, the footer is removed so no
					// further page can be requested; e.g. total 25 after pages of 10, 10 and 5.
					if (total == mList.size()) {
						listView.removeFooterView(viewFooter);
					}
					adapter.notifyDataSetChanged();
				} else { // 获取数据失败
					PubTool.showDefaultToast(AppRecommendActivity.this, response.getMsg(), true);
				}
				break;
			case HANDLER_FLAG_MORE:
				// 获取更多数据
				if (response.getFlag() == 1) {
					int total = response.getIntValue();
					List<AppRecommend> list = (List<AppRecommend>) response.getObj();
					// An empty later page changes nothing, and the footer stays in the list, so
					// scrolling to the end again retries the request.
					if (list.size() > 0) {
						addToCache(list);
						mList.addAll(list);
						if (total == mList.size()) {
							listView.removeFooterView(viewFooter);
						}
						adapter.notifyDataSetChanged();
					}
				} else { // 获取数据失败
					PubTool.showDefaultToast(AppRecommendActivity.this, response.getMsg(), true);
					return;
				}
				break;
			}
		}
	}

}
