/*
 * Shows the user's pending friend requests in a pull-to-refresh list, loaded page by page through
 * InterfaceTool.getMessageList and answered through MyMessageAdapter. The host activity must
 * implement onRefreshListenser and OnChildRefresh. The first page is fetched once the activity is
 * created. After that, the activity's onRefresh call reloads from page one, and a pull at the list
 * end fetches the next page. Each fetch runs on an AsyncTask whose onPostExecute parses the JSON
 * rows into FocusMemberBean objects in mymessagelist, the same list the adapter displays, and then
 * sets hasMoreFocus and the pull mode from the row count.
 */
package cn.mivetro.mysport.module.myfriends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.custom.WaittingMessageDialog;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.pojo.FocusMemberBean;
import cn.mivetro.mysport.tools.ImageLoaderUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageFragment extends Fragment implements MyFriendsActivity.OnRefreshMessage{
	private OnChildRefresh childRefresh;
	protected Dialog dialogWaitting = null;
	private MyMessageAdapter myMessageAdapter;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * True while the last page came back full; it decides whether the list allows pull-from-end
	 * and whether a pull advances currentPage.
	 */
	private boolean hasMoreFocus = true ;
	/**
	 * Rows in a full page; a page with fewer rows is treated as the last one.
	 */
	private static final int ROW = 10 ;

	public void setonRefreshListenser(onRefreshListenser onRefresh) {
		this.onRefresh = onRefresh;
	}
	private onRefreshListenser onRefresh ;
	private int currentPage = 1 ;
	/**
	 * Set by refreshMessageList so the next successful result replaces mymessagelist instead of
	 * appending to it.
	 */
	private boolean isRefresh  ;
	/**
	 * False while a getMessageList task is outstanding; refreshMessageList ignores calls until the
	 * result's finally block sets it back.
	 */
	private boolean isRefreshOver = true ;
	private AsyncTask<String, String, String> taskGetMessage;
	private ArrayList<FocusMemberBean> mymessagelist;
	/**
	 * Starts true, so the initial load also reports once through childRefresh.onRefreshOver, just
	 * as each refresh started by the activity does.
	 */
	private boolean isFromFather = true;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts require the activity to implement the interface; a missing onRefreshListenser
		// is rethrown with a message naming it, while a missing OnChildRefresh throws a plain
		// ClassCastException.
		try {  
			onRefresh =(onRefreshListenser) activity;  
            } catch (ClassCastException e) {    
             throw new ClassCastException(activity.toString()  
            		 +"must implement onRefreshListenser");   
            } 
		this.childRefresh = (OnChildRefresh) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View v = inflater.inflate(R.layout.fragment_mymessage, container,false);
		initListView(v);
		return v;
		
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	private void initData() {
		// Loads page one without a dialog; isRefresh is still false, so the rows are appended to
		// the empty list.
		getMessageList("1",false);
	}

	private void initListView(View v) {
		mymessagelist = new ArrayList<FocusMemberBean>();
		pullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.mymessage_pull_to_refreshListView);
		// Paging stays off until a result shows a full page; onPostExecute then switches the mode
		// to PULL_FROM_END.
		pullToRefreshListView.setMode(Mode.DISABLED);
		//设置空列表显示
		TextView tvTextView = new TextView(getActivity());
		tvTextView.setText("暂无消息~");
		tvTextView.setGravity(Gravity.CENTER);
		pullToRefreshListView.setEmptyView(tvTextView);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// When the last page was short, the page number is kept, so the same page is
				// requested again.
				if(hasMoreFocus){
					currentPage++;
				}
				getMessageList(currentPage+"",false);
			}
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(DrawUtils.dip2px(getActivity(), 10));
		// The adapter holds mymessagelist itself, so a reload only needs to change that list and
		// call notifyDataSetChanged.
		myMessageAdapter = new MyMessageAdapter(getActivity(), mymessagelist,currentPage);
		pullToRefreshListView.setAdapter(myMessageAdapter);
	}

	/**
	 * 		删除好友
	 * @param page
	 * @param isShowProgressDialog
	 */
	private void deleteFriend(final String page,boolean isShowProgressDialog,final String position){
		if (isShowProgressDialog) {
			showWaittingDialog();
		}
		
		
		// cancleFocus receives params[0], which is the page argument; position goes in as
		// params[1] but is read from the captured parameter instead.
		AsyncTask<String, String, String> taskDelete = new AsyncTask<String, String, String>(){

			@Override
			protected String doInBackground(String... params) {
				InterfaceTool mainTool = new InterfaceTool(getActivity());
				String result = mainTool.cancleFocus(params[0]);
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				removeDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					//删除成功
					 if(jsonObject.getBoolean("success")){
						 PubTool.showToast(getActivity(), "删除成功");
						 // position is one-based, so "3" removes index 2; a value that is not a
						 // number, or is out of range, throws an exception that the JSONException
						 // handler does not catch.
						 mymessagelist.remove(Integer.parseInt(position)-1);
						 myMessageAdapter.notifyDataSetChanged();
						 //结束刷新
						 pullToRefreshListView.onRefreshComplete();
						 pullToRefreshListView.setMode(hasMoreFocus?Mode.PULL_FROM_END:Mode.DISABLED);
						 
					 }else{
						 //结束刷新
						 pullToRefreshListView.onRefreshComplete();
					 }
					
				} catch (JSONException e) {
					e.printStackTrace();
					//结束刷新
					pullToRefreshListView.onRefreshComplete();
				}
				
			}
			
		};
		taskDelete.execute(page,position);
		
	}

	/**
	 * 获取Json中属性，防止有属性还是空的，下面转数据的时候错误
	 * @param jsonObject
	 * @param jsonName
	 * @return
	 */
	private String getJsonIfNull(JSONObject jsonObject,String jsonName){
		String result = "";
		
		// isNull is true both for an absent key and for JSON null, so either gives an empty
		// string; a failing getString also leaves the empty string.
		if(jsonObject.isNull(jsonName)){
			 result = "";
		 }
		else{
			try {
				result = jsonObject.getString(jsonName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	return result;
		
	}
	
	
	/**
	 * 显示等待弹出框
	 */
	public void showWaittingDialog() {
		
		// The previous dialog is dismissed first because the field is overwritten below and would
		// otherwise lose its only reference.
		if (null != dialogWaitting) {
			dialogWaitting.dismiss();
		}
		
		dialogWaitting = new WaittingMessageDialog(
				getActivity(), "",
				"请稍后,加载中...");
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.fx_android_tools_dialog_wait,
				null);
		dialogWaitting.setContentView(view);
		// Not cancelable, so only removeDialog closes it.
		dialogWaitting.setCancelable(false);
		dialogWaitting.show();
	}

	/**
	 * 删除弹出框
	 */
	public void removeDialog() {
		
		if (null != dialogWaitting) {
			dialogWaitting.dismiss();
		}
	}
	
	private void getMessageList(String page,boolean isShowProgressDialog){
		if (isShowProgressDialog) {
			showWaittingDialog();
		}
		isRefreshOver = false ;
		// A newer request cancels a running one; a cancelled AsyncTask skips onPostExecute, so
		// only the latest response reaches the list.
		if(taskGetMessage != null && taskGetMessage.getStatus() == Status.RUNNING){
			taskGetMessage.cancel(true);
		}
			
		taskGetMessage = new AsyncTask<String, String, String>(){

			@Override
			protected String doInBackground(String... params) {
				InterfaceTool interfaceTool = new InterfaceTool(getActivity()); 
				String result = interfaceTool.getMessageList(params[0]);
				if(isCancelled() == true){
					result = null ;
				}
				return result;
				
			}
			@Override
			protected void onPostExecute(String result) {
				removeDialog();
				// Reports the end of a refresh to the activity only once per activity-started
				// load, with fragment number 1.
				if(childRefresh!=null&&isFromFather){
					isFromFather = false;
					childRefresh.onRefreshOver(1);
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					//查询成功
					 if(jsonObject.getBoolean("success")){
						 //判断是否有rows这个属性
						 boolean isNull = jsonObject.isNull("rows");
						 // A success with no rows ends paging; on a refresh the old entries are
						 // also cleared so the empty view shows.
						 if(isNull){
							 //没有loding view
							 hasMoreFocus = false ;
							 if(isRefresh){
								 isRefresh = false ;
								 mymessagelist.clear();
								 myMessageAdapter.notifyDataSetChanged();
							 }
							 pullToRefreshListView.onRefreshComplete();
							 pullToRefreshListView.setMode(Mode.DISABLED);
							  return ;
						 }
						 //获取json数组
						 JSONArray msgArray = jsonObject.getJSONArray("rows");
						 //实际数据不到一页  不用加载更多
						 if(msgArray.length()<ROW){
							 hasMoreFocus = false ;
						 }
						 // Clearing happens only after a successful parse of the rows array, so a
						 // failed refresh keeps the old entries visible.
						 if(isRefresh){
							 isRefresh = false ;
							 mymessagelist.clear();
						 }
						 for (int i = 0; i <msgArray.length(); i++) {
							 //解析每一个mymessage
							 JSONObject jsonObjectChild = msgArray.getJSONObject(i);
							 
							 FocusMemberBean memberBean = new FocusMemberBean();
							 
							 // Both ids come from strings; a missing id becomes an empty string,
							 // which Integer.parseInt rejects with NumberFormatException.
							 int temp_nfocus_memberid = Integer.parseInt(getJsonIfNull(jsonObjectChild, "nfocus_memberid"));
							 int temp_nmemberid =  Integer.parseInt(getJsonIfNull(jsonObjectChild, "nmember_id"));
							 // nid is the logged-in user's id from the user_info preferences. If
							 // it equals nfocus_memberid, the other person sent the request, so
							 // the bean gets the sender's nmember_id and type 2, which shows agree
							 // and refuse. Otherwise it gets type 1.
							 int nid = Integer.valueOf(PreTool.getString("id", "", "user_info", getActivity()));
							 if(nid == temp_nfocus_memberid){
								 memberBean.setFocusType(2);
								 memberBean.setMemberId(temp_nmemberid);
								 
							 }
							 else{
								 memberBean.setMemberId(temp_nfocus_memberid);
								 memberBean.setFocusType(1);
							 }
							 memberBean.setMark(jsonObjectChild.optString("srequest_mark",""));
							 //生日
							 String birthDay = getJsonIfNull(jsonObjectChild, "dbirthday");
							 if(birthDay.equals("")){
								 memberBean.setBirthday("");
								 
							 }else{
								 //只取日期部分
								 String[] day = jsonObjectChild.getString("dbirthday").split("T|\\s");
								 memberBean.setBirthday(day[0]);
							 }
							 memberBean.setEmail(getJsonIfNull(jsonObjectChild, "semail"));
							 //身高
							 if(!jsonObjectChild.isNull("nheight")){
								 memberBean.setHeight(Double.toString(jsonObjectChild.getDouble("nheight")));
							 }
							 memberBean.setNickname(getJsonIfNull(jsonObjectChild, "snickname"));
							 memberBean.setPhone(getJsonIfNull(jsonObjectChild, "sidphone"));
							 memberBean.setModiferTime(jsonObjectChild.optString("dmodifydate",""));
							 String photoUrl =getJsonIfNull(jsonObjectChild, "sphoto_path");    
							 // Paths containing "data" are joined to the user-center base URL with
							 // a slash; other values, including full URLs, pass through unchanged.
							 if(!TextUtils.isEmpty(photoUrl)&&photoUrl.indexOf("data")!=-1){
								 photoUrl = FxUserCenterInterfaceTool.getBaseUrlPrefix(getActivity())+"/"+photoUrl;
							 }
							 memberBean.setPhotoUrl(photoUrl);
							 memberBean.setQq(getJsonIfNull(jsonObjectChild, "sqq"));
							 
							 if (!jsonObjectChild.isNull("nsex")) {
								 memberBean.setSex(String.valueOf(jsonObjectChild.getInt("nsex")));
								 
							 }
							  
							 memberBean.setSinalture(getJsonIfNull(jsonObjectChild, "ssignature"));
							 if (!jsonObjectChild.isNull("nweight")) {
								 // nweight keeps the JSON value's own text form, while nheight is
								 // forced through getDouble.
								 memberBean.setWeight(""+jsonObjectChild.get("nweight"));
							}
							memberBean.setStep(getJsonIfNull(jsonObjectChild, "traces1"));
							//将每一个mymessage放进myMessagelist列表中
							mymessagelist.add(memberBean);
						}
						 //adapter数据源发生变化  通知adapter
						 myMessageAdapter.notifyDataSetChanged();
						 // Only a full page (ROW rows, the count the request asks for) keeps
						 // pull-from-end enabled.
						 hasMoreFocus = msgArray.length() >= ROW;
						 //结束刷新
						 pullToRefreshListView.onRefreshComplete();
						 pullToRefreshListView.setMode(hasMoreFocus?Mode.PULL_FROM_END:Mode.DISABLED);
						 
					 }else{
						 //结束刷新
						 pullToRefreshListView.onRefreshComplete();
						 // A failed query keeps the current entries but stops further paging.
						 hasMoreFocus = false ;
					 }
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure steps currentPage back, so the next pull asks for the same
					// page again.
					if(hasMoreFocus && currentPage > 1){
						currentPage--;
					}
					//结束刷新
					pullToRefreshListView.onRefreshComplete();
				}finally{
					// Runs even after the early return for missing rows, so every delivered result
					// lets refreshMessageList run again.
					isRefreshOver = true ;
				}
				
			}
		};
		taskGetMessage.execute(page);
	}
	
	private void refreshMessageList() {
		// Refreshes from the activity are dropped while a fetch is outstanding, so a page-one load
		// is not restarted midway.
		if(isRefreshOver){
			//刷新时为true，加载下一页false
			isRefresh = true ;
			//页数置为1 
			currentPage = 1 ;
			getMessageList("1", false);
		}
	}
	public class MyMessageAdapter extends BaseAdapter {
		private Context context;
		/**
		 * The fragment's mymessagelist by reference; removals here change the fragment's data too.
		 */
		private ArrayList<FocusMemberBean> dataToFocus;
		private ImageLoader imageLoader;
		/**
		 * Separate from the fragment's dialog field, so the adapter's dialog and the fragment's
		 * are shown and dismissed independently.
		 */
		protected Dialog dialogWaitting = null;
		public MyMessageAdapter(Context context, ArrayList<FocusMemberBean> data,int currentPage){
			this.context = context ;
			this.dataToFocus = data ;
			imageLoader = ImageLoaderUtils.getInstance(getActivity());
		}
		@Override
		public int getCount() {
			return dataToFocus.size();
		}

		@Override
		public Object getItem(int position) {
			return dataToFocus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_adapter_mymessage_item, null);
			}
			// getViewHandle caches these lookups on the row, so recycled rows skip findViewById.
			ImageView imageView = (ImageView) getViewHandle(convertView, R.id.iv_mymessage_userphoto);
			TextView nickName = (TextView) getViewHandle(convertView, R.id.tv_mymessage_name);
			final TextView agree = (TextView) getViewHandle(convertView, R.id.tv_mymessage_agree);
			final TextView refuse = (TextView) getViewHandle(convertView, R.id.tv_mymessage_refuse);
			TextView tobeagreed = (TextView) getViewHandle(convertView, R.id.tv_mymessage_waiting_to_be_agreed);
			TextView mTvMark = (TextView) getViewHandle(convertView, R.id.tv_mymessage_des);
			TextView mTvTime = (TextView) getViewHandle(convertView, R.id.tv_mymessage_time);
			final FocusMemberBean bean = dataToFocus.get(position);
			String mark = bean.getMark();
			
			mTvMark.setText(mark);
			String time = bean.getModiferTime();
			if(TextUtils.isEmpty(time)){
				
				// Rows without a modify time show today's date.
				time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			}else{
				// The time must have a date and a time separated by T or whitespace;
				// yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss for parseDate. A value with no
				// time part has no times[1].
				String[] times = time.split("T|\\s");
				time = parseDate(times[0]+" "+times[1]);
			}
			mTvTime.setText(time);
			// Requests the user sent cannot be answered here, so only the waiting label is shown.
			refuse.setVisibility(bean.getFocusType() == 1 ? View.INVISIBLE : View.VISIBLE);
			agree.setVisibility(bean.getFocusType() == 1 ? View.INVISIBLE : View.VISIBLE);
			tobeagreed.setVisibility(bean.getFocusType() == 1 ? View.VISIBLE : View.INVISIBLE);
			
			nickName.setText(bean.getPhone());
			refuse.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row is removed at once, before the server answers; a failed update only
					// shows a toast and does not restore the row.
					updateFocusState("2", Integer.toString(bean.getMemberId()));
					dataToFocus.remove(position);
					notifyDataSetChanged();
				}
			});
			agree.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateFocusState("1", Integer.toString(bean.getMemberId()));
					dataToFocus.remove(position);
					notifyDataSetChanged();
					// After accepting, the host activity is asked to refresh, which lets it update
					// views that depend on the new friend.
					if(onRefresh!=null)
						onRefresh.myRefresh();
				}
			});
			imageLoader.displayImage(bean.getPhotoUrl(), imageView);
			return convertView;
			
		}
		
		/**
		 * Stores each child view as a tag on the row, keyed by its id; the first bind pays for
		 * findViewById and later binds read the tag. A null row returns null.
		 */
		public View getViewHandle(View view,int id){
			 
			 Object tag = null;
			 if (view==null)
			  return null;
			 tag = view.getTag(id);
			 if(tag != null){
			  return (View)tag;
			 }else{
			  tag = view.findViewById(id);
			  view.setTag(id, tag);
			 }
			 
			 return (View)tag;		
		}
		
		/**
		 * 更新关注状态
		 * @param handlerType
		 */
		private void updateFocusState(final String handlerType,final String nmember){

			showWaittingDialog();

			AsyncTask<String, String, String> task = new AsyncTask<String, String, String>(){

				@Override
				protected String doInBackground(String... params) {

					InterfaceTool interfaceTool = new InterfaceTool(context); 
					String result = interfaceTool.updateFocusState(params[0],params[1]);

					return result;

				}

				@Override
				protected void onPostExecute(String result) {

					removeDialog();

					try {
						JSONObject jsonObject = new JSONObject(result);

						if(!jsonObject.getBoolean("success")){

							// The error code is read under the key held in a string resource and
							// mapped to a message by FxUserCenterErrorCode.
							PubTool.showToast(context, FxUserCenterErrorCode.show(jsonObject.getInt(context.getString(R.string.fx_usercenter_pub_errorCode))));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			// updateFocusState receives handlerType then the member id, "1" to accept and "2" to
			// refuse.
			task.execute(handlerType,nmember);

		}

		/**
		 * 显示等待弹出框
		 */
		public void showWaittingDialog() {

			if (null != dialogWaitting) {
				dialogWaitting.dismiss();
			}

			dialogWaitting = new WaittingMessageDialog(
					context, "",
					"请稍后,加载中...");
			View view = LayoutInflater.from(
					context).inflate(
							R.layout.fx_android_tools_dialog_wait, null);
			dialogWaitting.setContentView(view);
			dialogWaitting.setCancelable(false);
			dialogWaitting.show();
		}

		/**
		 * 删除弹出框
		 */
		public void removeDialog() {

			if (null != dialogWaitting) {
				dialogWaitting.dismiss();
			}
		}
	}
	/**
	 * Turns a yyyy-MM-dd HH:mm:ss time into a label relative to now; a parse failure returns null.
	 */
	private String parseDate(String createTime) {
		String result = null;
		try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat chooseTime = new SimpleDateFormat("HH:mm");
            Date date = null;
            date = (Date) sdf.parse(createTime);
            long create = date.getTime();
            Calendar c = Calendar.getInstance();
            // Milliseconds elapsed since local midnight; at 10:00:00 this is 36,000,000.
            long ms = (c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND)) * 1000;
            long ms_now = c.getTimeInMillis();
            // At 10:00 a time at 08:30 today is 1.5 h old, under 10 h, so it shows 08:30.
            // Yesterday at 23:00 is 11 h old, under 34 h, so it shows 昨天. Under 58 h shows 前天, and
            // anything older shows the date.
            if (ms_now - create < ms) {
                result = chooseTime.format(date);
            } else if (ms_now - create < ms + 24 * 3600 * 1000) {
                result = "昨天";
            } else if (ms_now - create < ms + 2 * 24 * 3600 * 1000) {
                result = "前天";
            } else {
                result = day.format(date);
            }
        } catch (Exception e) {
        	
        	e.printStackTrace();
        }
		
		return result;
	}

	@Override
	public void onRefresh() {
		// Marks this refresh as started by the activity, so its result calls onRefreshOver.
		isFromFather = true ;
		refreshMessageList();
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from touching the list views after the fragment is
		// destroyed.
		if(taskGetMessage!=null)
			taskGetMessage.cancel(true);
	}
}
