/*
 * A chat-style feedback screen that loads the user's earlier feedback in pages and sends new
 * messages. History is requested ten rows at a time on an AsyncTask; each page is inserted at the
 * front of feedBackBeans, and pulling down from the top asks for the next page while the last one
 * was full. Sending appends the message to the end of the same list at once, then posts it in the
 * background without using the reply. The adapter draws each entry on the left or right depending
 * on its message type, and onDestroy cancels both tasks.
 */
package cn.mivetro.mysport.module.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.pojo.FeedBack;
import cn.mivetro.mysport.pojo.response.FeedBackRespone;
import cn.mivetro.mysport.pojo.response.ResponseBase;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipListView;
import com.handmark.pulltorefresh.library.baoyz.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @des 用户意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{


	private PullToRefreshSwipListView mPullToRefreshListView;
	private FeedBackListViewAdapter mFeedBackListViewAdapter;
	
	private EditText mEtMsg;
	private Button mBtnSend;

	/**
	 * True when the last history page was full, meaning an older page may exist; only then does a
	 * pull move to the next page number.
	 */
	private boolean isMoreFocus;

	/**
	 * Progress view, hidden when the first history response arrives.
	 */
	private View mLoading;

	private ArrayList<FeedBack> feedBackBeans = new ArrayList<FeedBack>();

	private AsyncTask<Integer, Void, String> taskGetHistory;
	private AsyncTask<String, Void, String> taskSendCallBack;
	/**
	 * Page size sent to the server; it is also the threshold that decides whether more pages may
	 * exist.
	 */
	private final int FEED_BACK_ROWS = 10;
	
	/**
	 * Page number requested from the server. It starts at 1 and is increased only in onRefresh.
	 */
	private int dfeedBack_page =1;

	/**
	 * Makes the list jump to its last row only after the first non-empty page.
	 */
	private boolean isFirst = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		setContentView(R.layout.activity_feed_back);
		initView();
		initData();
	}
	
	private void initView() {
		initTitle();
		initListView();
		
		mLoading = findViewById(R.id.feed_back_progress_bar);
		mEtMsg = (EditText) findViewById(R.id.feedBack_title_msg_et);
		mEtMsg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed here, so whitespace-only input keeps the send button
				// disabled.
				String msg = s.toString().trim();
				if (msg.length() > 0) {
					mBtnSend.setEnabled(true);
				} else {
					mBtnSend.setEnabled(false);
				}
			}
		});
		// The button is assigned after the watcher is registered, but the watcher only fires on
		// later text changes, after this method has returned.
		mBtnSend = (Button) findViewById(R.id.feed_back_btn_send);
		mBtnSend.setOnClickListener(this);
	}
	
	private void initTitle() {
		View mVBakc = findViewById(R.id.layout_pub_title_back);
		mVBakc.setOnClickListener(this);
		
		TextView mVTvContent = (TextView) findViewById(R.id.layout_pub_title_content);
		mVTvContent.setText("意见反馈");
	}

	private void initListView() {
		mPullToRefreshListView = (PullToRefreshSwipListView) findViewById(R.id.feed_back_listView);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Example: page 1 returns 10 rows, so the next pull requests page 2. If a response
				// fails, the flag is false and the next pull requests the same page again.
				if (isMoreFocus) { 
					dfeedBack_page ++;
				}
				getFeedBackHistory(dfeedBack_page);
			}
		});
		
		ListView listView = mPullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(DrawUtils.dip2px(this, 30));
		
		mFeedBackListViewAdapter = new FeedBackListViewAdapter();
		mPullToRefreshListView.setAdapter(mFeedBackListViewAdapter);
	}
	
	private void initData() {
		getFeedBackHistory(dfeedBack_page);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.layout_pub_title_back:
			onBack();
			break;
		case R.id.feed_back_btn_send :
			sendMsg();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送反馈消息
	 */
	private void sendMsg() {
		// The untrimmed text is sent, even though the button state is based on the trimmed text.
		String msg = mEtMsg.getText().toString();
		FeedBack feedBackBean = new FeedBack();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		feedBackBean.setDcreateDate(dateFormat.format(new Date()));
		feedBackBean.setScontent(msg);
		// 2: 用户自己发送的消息（右侧显示）
		feedBackBean.setNmsgType(2);
		// The message is appended at the bottom and shown before the server answers. It stays in
		// the list whatever the send result is.
		feedBackBeans.add(feedBackBean);
		mFeedBackListViewAdapter.notifyDataSetChanged();
		
		ListView listView = mPullToRefreshListView.getRefreshableView();
		listView.setSelection(feedBackBeans.size() - 1);
		// Clearing the field triggers afterTextChanged, which disables the send button again.
		mEtMsg.setText("");
		
		sendFeedBack(msg);
	}
	
	private void sendFeedBack(String content) {
		
		// Only a send that is still running is cancelled, and without interrupting it, so a
		// request already in flight can still reach the server.
		if (taskSendCallBack != null && taskSendCallBack.getStatus() == AsyncTask.Status.RUNNING) {
			taskSendCallBack.cancel(false);
		}
		
		taskSendCallBack = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = new InterfaceTool(FeedBackActivity.this).addFeedBack(params[0]);
				if (isCancelled()) {
					result = null;
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				final ResponseBase responseBase = FastJsonUtils.parseObject(result, ResponseBase.class);
				if (responseBase != null) {
					responseBase.isSuccess();
				}
			}
		}.execute(content);
	}

	private void getFeedBackHistory(final int page) {
		// A running history request is interrupted and replaced by the request for this page.
		if (taskGetHistory != null && taskGetHistory.getStatus() == AsyncTask.Status.RUNNING) {
			taskGetHistory.cancel(true);
		}
		
		taskGetHistory = new AsyncTask<Integer, Void, String>() {
			
			@Override
			protected String doInBackground(Integer... params) {
				String result = new InterfaceTool(FeedBackActivity.this).getFeedBackHistory(params[0], FEED_BACK_ROWS);
				
				if (isCancelled()) {
					result = null;
				}
				
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The progress view is hidden on the first response, whatever its outcome.
				if (mLoading.getVisibility() == View.VISIBLE) {
					mLoading.setVisibility(View.GONE);
				}
				
				final FeedBackRespone feedBackRespone = FastJsonUtils.parseObject(result, FeedBackRespone.class);
				// Every branch calls onRefreshComplete, so the pull header always resets.
				if (feedBackRespone == null) {
					mPullToRefreshListView.onRefreshComplete();
					return;
				}
				if (!feedBackRespone.isSuccess()) {
					mPullToRefreshListView.onRefreshComplete();
					isMoreFocus = false;
					return;
				} else {
					List<FeedBack> feedBacks = feedBackRespone.getRows();
					if (feedBacks != null && feedBacks.size() > 0) {
						// Inserting each row at index 0 reverses the page: rows A, B, C become C,
						// B, A, placed above all existing entries, including locally sent
						// messages.
						for (FeedBack feedBack : feedBacks) {
							feedBackBeans.add(0, feedBack);
						}
						mPullToRefreshListView.onRefreshComplete();
						mFeedBackListViewAdapter.notifyDataSetChanged();
						// A full page (10 rows or more) keeps pull-from-start enabled; a shorter
						// page disables pulling, which ends paging.
						isMoreFocus = feedBacks.size() >= FEED_BACK_ROWS;
						
						mPullToRefreshListView.setMode(isMoreFocus ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
						
						// Only the first non-empty load scrolls to the bottom; later pages of
						// older rows do not move the selection.
						if (isFirst) {
							isFirst = false;
							final ListView listView = mPullToRefreshListView.getRefreshableView();
							listView.setSelection(feedBackBeans.size() - 1);
						}
					} else {
						mPullToRefreshListView.onRefreshComplete();
					}
				}
			}
		};
		
		taskGetHistory.execute(page);
	}
	
	@Override
	public void onBack() {
		super.onBack();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts both background requests so they do not go on after the screen
		// is gone.
		if (taskGetHistory != null) {
			taskGetHistory.cancel(true);
		}
		if (taskSendCallBack != null) {
			taskSendCallBack.cancel(true);
		}
	}
	
	private class FeedBackListViewAdapter extends BaseAdapter  {

		@Override
		public int getCount() {
			return feedBackBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return feedBackBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FeedBack feedBackBean = feedBackBeans.get(position);
			final int type = feedBackBean.getNmsgType();
			Log.e("type:" + type);
			// Both message kinds share one layout, so recycled rows work because each call sets
			// visibility and text for the side it shows.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout_feed_back_right, null);
			}
			
			final TextView mTvReply = (TextView) getViewHandle(convertView, R.id.feed_back_tv_other);
			final TextView mTvMsg = (TextView) getViewHandle(convertView, R.id.feed_back_tv_mine);
			final TextView mTvRightTime = (TextView) getViewHandle(convertView, R.id.feed_back_tv_right_time);
			final TextView mTvLeftTime = (TextView) getViewHandle(convertView, R.id.feed_back_tv_left_time);
			
			View vLeft = getViewHandle(convertView, R.id.feed_back_rl_left);
			View vRight = getViewHandle(convertView, R.id.feed_back_rl_right);
			
			final String msg = feedBackBean.getScontent();
			String time = feedBackBean.getDcreateDate();
			// 1: 回复消息（左侧显示），其余为用户消息（右侧显示）
			if (type == 1) {
				vLeft.setVisibility(View.VISIBLE);
				vRight.setVisibility(View.GONE);
				
				mTvReply.setText(msg);
				// An empty time is written as an empty string so a recycled row does not keep the
				// previous row's time.
				if (!TextUtils.isEmpty(time)) {
					mTvLeftTime.setText(time);
				} else {
					mTvLeftTime.setText("");
				}
			} else {
				vLeft.setVisibility(View.GONE);
				vRight.setVisibility(View.VISIBLE);
				
				mTvMsg.setText(msg);
				if (!TextUtils.isEmpty(time)) {
					mTvRightTime.setText(time);
				} else {
					mTvRightTime.setText("");
				}
			}
			
			return convertView;
		}
	}
}
