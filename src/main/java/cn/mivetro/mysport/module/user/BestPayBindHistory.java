/*
 * Shows the user's list of card binding records fetched from the server. onCreate calls initView,
 * which inflates the layout, binds the injected views and attaches an adapter and an empty-state
 * text to the list. It then calls initData, which runs the request on an AsyncTask, shows a
 * blocking wait dialog, and on completion closes the dialog, parses the JSON and appends the rows
 * to the list the adapter reads. Rows are only appended, never cleared.
 */
package cn.mivetro.mysport.module.user;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.pojo.BestPayBindMsg;
import cn.mivetro.mysport.pojo.BestPayMsgRespone;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.gc.materialdesign.views.LayoutRipple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * BestPay 绑定记录
 */
public class BestPayBindHistory extends BaseActivity{

	/**
	 * These fields are filled by ViewUtils.inject in initView and stay null before that call.
	 */
	@ViewInject(R.id.layout_pub_title_back)
	private View mVBakc;
	@ViewInject(R.id.layout_pub_title_content)
	private TextView mTvTitle;
	@ViewInject(R.id.layout_pub_listview)
	private ListView mListView;
	
	/**
	 * Backing list read by BindMsgAdapter; it is created in initView and filled only by
	 * onPostExecute.
	 */
	private ArrayList<BestPayBindMsg> bestPayBindMsgs;

	private BindMsgAdapter adapter;

	/**
	 * Kept so that initData can cancel an earlier request before starting a new one.
	 */
	private AsyncTask<Void, Void, String> taskGetBindMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_list_view);

		// Injection looks views up in the inflated layout, so it has to come after setContentView.
		ViewUtils.inject(this);
		mTvTitle.setText("绑定记录");
		
		mVBakc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// The list must exist before the adapter is attached, because getCount reads its size.
		bestPayBindMsgs = new ArrayList<>();
		adapter = new BindMsgAdapter();
		mListView.setAdapter(adapter);
		// The empty text is added to the ListView's parent at full size; setEmptyView then shows
		// it instead of the list whenever the adapter count is zero, for example when the request
		// fails or returns no rows.
		TextView mTvEmpty = new TextView(this);
		mTvEmpty.setGravity(Gravity.CENTER);
		mTvEmpty.setText("暂无绑定记录");
		((ViewGroup) mListView.getParent()).addView(mTvEmpty, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mListView.setEmptyView(mTvEmpty);
	}

	private void initData() {
		if (taskGetBindMsg != null) {
			taskGetBindMsg.cancel(true);
		}
		taskGetBindMsg = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				String result = new InterfaceTool(BestPayBindHistory.this).bestPayHistory();
				// A cancelled request yields null, which onPostExecute treats like an empty
				// response.
				if (isCancelled()) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is dismissed before any parsing, so it also closes on empty or
				// unparseable responses.
				dismissDialog();
				Log.e(result);
				// Empty responses, unparseable ones and successful ones without data leave the
				// list unchanged. Only a parsed response that is not successful shows a toast.
				if (!TextUtils.isEmpty(result)) {
					BestPayMsgRespone bestPayMsgRespone = FastJsonUtils.parseObject(result,BestPayMsgRespone.class);
					if (bestPayMsgRespone != null) {
						if (bestPayMsgRespone.isSuccess()) {
							List<BestPayBindMsg> bestPayBindMsgDatas = bestPayMsgRespone.getData();
							if (bestPayBindMsgDatas != null && bestPayBindMsgDatas.size() > 0) {
								bestPayBindMsgs.addAll(bestPayBindMsgDatas);
								adapter.notifyDataSetChanged();
							}
						} else {
							PubTool.showToast(BestPayBindHistory.this, "获取失败");
						}
					}
				}
			}
		};
		// onPostExecute is posted to the main thread, which is busy in onCreate until this method
		// returns, so the dialog is always shown before dismissDialog can run.
		taskGetBindMsg.execute();
		showWaitDialog("获取绑定信息...");
	}

	/**
	 * Set only when a new dialog is built, so that a dialog already showing can have its message
	 * replaced.
	 */
	private TextView tvDialogContent;
	private void showWaitDialog(String content) {
		// When a wait dialog is already visible, only its text changes, so a second dialog is not
		// stacked on top.
		if (dialogWaitting != null && dialogWaitting.isShowing()) {
			tvDialogContent.setText(content);
		} else {
			dialogWaitting = new Dialog(this, R.style.fx_android_tools_transparent_dialog);
			Window win = dialogWaitting.getWindow();
			float density = getResources().getDisplayMetrics().density;
			// Adds 10dp of padding on each side, converted to pixels; at a density of 2.0 that is
			// 20 px.
			win.getDecorView().setPadding((int)(10 * density),0,(int)(10 * density),0);

			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;	
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);

			// Back cannot close the dialog; only dismissDialog closes it.
			dialogWaitting.setCancelable(false);
			View view = getLayoutInflater().inflate(R.layout.fx_android_tools_dialog_wait, null);

			dialogWaitting.setContentView(view);
			tvDialogContent = (TextView) view.findViewById(R.id.dialog_wait_msg);
			tvDialogContent.setText(content);
			dialogWaitting.show();
		}
	}
	
	private void dismissDialog(){
		if(dialogWaitting != null){
			dialogWaitting.dismiss();
		}
	}
	
	private class BindMsgAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return bestPayBindMsgs.size();
		}

		@Override
		public Object getItem(int position) {
			return bestPayBindMsgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ripple settings, so they are set up only on fresh
			// inflation. The cast requires the row layout's root to be a LayoutRipple.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.list_layout_best_pay,null);
				LayoutRipple layoutRipple = (LayoutRipple)convertView;
				layoutRipple.setRippleColor(getResources().getColor(R.color.cListItemPress));
				layoutRipple.setRippleSpeed(DrawUtils.dip2px(BestPayBindHistory.this,20));
			}
			
			TextView mTvTitle = (TextView) getViewHandle(convertView,R.id.layout_best_pay_tv_des);
			TextView mTvDes = (TextView) getViewHandle(convertView,R.id.layout_best_pay_tv_datas);
			
			BestPayBindMsg msg = bestPayBindMsgs.get(position);
			msg.getNuseStatus();
			String num = msg.getNserialNum();
			String bindTime = msg.getDbindTime();
			String unbindTime = msg.getDunbindTime();
			
			String title = "卡号:" + num;
			StringBuilder timeb = new StringBuilder();
			// Each time line is added only when it has text. If only the unbind time is present,
			// the text starts with a newline, leaving a blank first line.
			if (!TextUtils.isEmpty(bindTime)) {
				timeb.append("绑定时间:").append(bindTime);
			}
			if (!TextUtils.isEmpty(unbindTime)) {
				timeb.append("\n").append("解绑时间:").append(unbindTime);
			}
			
			mTvTitle.setText(title);
			mTvDes.setText(timeb);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
			return convertView;
		}
		
	}
}
