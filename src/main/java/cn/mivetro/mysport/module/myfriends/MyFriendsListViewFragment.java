/*
 * Shows the signed-in user's step ranking among friends: a header with the user's rank, step count
 * and goal progress, and a paged, swipeable list of friends in rank order with the user's own row
 * inserted at its rank. Loading is chained: getMineRank fetches the user's rank first, and only on
 * a usable reply starts getMyFriendsList for page 1, whose rank numbering depends on myRank.
 * Pulling from the list end loads further pages of ROW rows, while the parent activity starts full
 * reloads through onRefresh and hears back through OnChildRefresh.onRefreshOver. Swipe items edit
 * a friend's remark or delete the friend, each through a background request that then updates the
 * shared myfriendslist and its adapter.
 */
package cn.mivetro.mysport.module.myfriends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mivetro.android.tools.DialogTool;
import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.custom.WaittingMessageDialog;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pojo.FocusMemberBean;
import cn.mivetro.mysport.pojo.FriendBean;
import cn.mivetro.mysport.pojo.response.GetFriendsResponese;
import cn.mivetro.mysport.pojo.response.RankResponse;
import cn.mivetro.mysport.tools.DbTools;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.ImageLoaderUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipListView;
import com.handmark.pulltorefresh.library.baoyz.swipemenulistview.SwipeMenu;
import com.handmark.pulltorefresh.library.baoyz.swipemenulistview.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.baoyz.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnChildRefresh, because onAttach casts to it and throws
 * ClassCastException otherwise.
 */
public class MyFriendsListViewFragment extends Fragment implements MyFriendsActivity.OnRefreshMessage{

	/**
	 * Page size sent with every friends request; the paging and rank checks in getMyFriendsList
	 * also use the literal 5, so the two values must stay equal.
	 */
	private static final int ROW = 5;
	private TextView mTvNickName;
	private TextView mTvRank;
	private ProgressBar mPbTarget;
	private TextView mTvStep;
	private ImageView mIvPhoto;
	private TextView mTvRankAll;
	
	protected Dialog dialogWaitting = null;
	/**
	 * Shared by reference with the adapter, so each change here must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private ArrayList<FocusMemberBean> myfriendslist;
	/**
	 * True while the last page came back full, meaning more pages may exist; it decides whether
	 * pull-from-end is enabled.
	 */
	private boolean hasMoreFocus = true;
	/**
	 * 1-based number of the page most recently requested; rank numbering in getMyFriendsList is
	 * computed from it.
	 */
	private int currentPage = 1;
	private int selectedPosition = -1;
	private PullToRefreshSwipListView pullToRefreshListView;
	private MyFriendsListAdapter myFriendsListAdapter;
	/**
	 * Set by refreshFriends so the next successful page replaces the list rather than being
	 * appended to it.
	 */
	private boolean isRefresh = false;
	
	private AsyncTask<String, String, String> taskFriends;
	private AsyncTask<Void, Void, String> taskMineRank;
	/**
	 * False while a rank or friends request is pending; refreshFriends ignores calls until it is
	 * true again.
	 */
	private boolean isRefreshOver = true;
	private OnChildRefresh childRefresh;
	/**
	 * 表示更新的操作是否来自外部
	 */
	private boolean isFromFather = true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("onAttach");
		childRefresh = (OnChildRefresh) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("onCreateView");
		View v = inflater.inflate(R.layout.fragment_myfriendslist, container, false);
		initMineView(v);
		initListView(v);
		return v;
	}
	
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the header views that initData fills are already bound.
		initData();
	}
	
	
	private void initData(){
		
		String nickName = PreTool.getString("user_nick", "", "user_info", getActivity());
		mTvNickName.setText(nickName);
		String photoPath = PreTool.getString("user_photo_uri", "", "user_info", getActivity());
		mTvRankAll.setText("");
		if(!TextUtils.isEmpty(photoPath)){
			ImageLoaderUtils.getInstance(getActivity()).displayImage(photoPath, mIvPhoto);
		}
		
		getData();
	}
	
	/**
	 * 初始化我的信息控件
	 */
	private void initMineView(View rootView){
		mTvNickName = (TextView) rootView.findViewById(R.id.myFriends_mine_info_tv_nickName);
		mTvRank = (TextView) rootView.findViewById(R.id.myFriends_mine_info_tv_rank);
		mTvRankAll = (TextView) rootView.findViewById(R.id.myFriends_mine_info_tv_rank_all);
		mTvStep = (TextView) rootView.findViewById(R.id.myFriends_mine_info_tv_steps);
		mPbTarget = (ProgressBar) rootView.findViewById(R.id.myFriends_mine_info_pb);
		// Progress is kept as a percentage of the daily step target.
		mPbTarget.setMax(100);
		mIvPhoto = (ImageView) rootView.findViewById(R.id.myFriends_mine_info_iv_photo);
	}
	
	
	
	/**
	 * 初始化ListView
	 */
	private void initListView(View v){
		myfriendslist = new ArrayList<FocusMemberBean>();
		pullToRefreshListView = (PullToRefreshSwipListView) v
				.findViewById(R.id.myfriends_pull_to_refresh_swip_ListView);
		// Pull-from-end stays off until a loaded page shows that more rows may follow.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				// When no more pages are expected the page number stays put and the same page is
				// requested again.
				if (hasMoreFocus) {
					currentPage++;
				}
				getMyFriendsList(currentPage + "", false);
			}
		});

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(DrawUtils.dip2px(getActivity(), 10));
		initSwipMenuList(pullToRefreshListView.getRefreshableView());

		myFriendsListAdapter = new MyFriendsListAdapter(getActivity(), myfriendslist, currentPage);
		pullToRefreshListView.setAdapter(myFriendsListAdapter);

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * User's rank from the server, 0 until getMineRank succeeds; rows whose position equals it are
	 * treated as the user's own row.
	 */
	private int myRank;
	private void getData() {
		getMineRank();
	}

	/**
	 * 设置左划(备注，删除)
	 */
	private void initSwipMenuList(SwipeMenuListView menuListView) {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// Only view type 0 (friend rows) gets the remark and delete items; the user's own
				// row gets an empty menu.
				if (menu.getViewType() == 0) {
					SwipeMenuItem detaiItem = new SwipeMenuItem(getActivity());
					detaiItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
					detaiItem.setWidth(DrawUtils.dip2px(getActivity(), 90));
					detaiItem.setTitle("备注");
					detaiItem.setTitleSize(18);
					detaiItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(detaiItem);

					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					deleteItem.setWidth(DrawUtils.dip2px(getActivity(), 90));
					deleteItem.setIcon(R.drawable.img_delete);
					deleteItem.setTitle("删除");
					deleteItem.setTitleSize(14);
					deleteItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(deleteItem);
				}
			}
		};

		// set creator
		menuListView.setMenuCreator(creator);

		// 点击菜单(备注，删除)事件
		menuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Expects the stored id to be numeric; Integer.valueOf throws
				// NumberFormatException on the empty default.
				final int nid=Integer.valueOf(PreTool.getString("id", "", "user_info", getActivity()));
				final FocusMemberBean bean = myfriendslist.get(position);
				// Taps on the user's own row are consumed without any action.
				if(bean.getPosition()==myRank){
					return true;
				}
				switch (index) {
				case 0: //备注
					final Dialog dialog=new Dialog(getActivity(), R.style.fx_android_tools_transparent_dialog);
					View view=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_to_change_mark, null);
					final EditText editText= (EditText) view.findViewById(R.id.dialog_to_change_mark_et_mark);
					View confirm=view.findViewById(R.id.dialog_to_change_mark_btn_confirm);
					editText.setText(bean.getMark());
					confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String mark=editText.getText().toString();
							// Remarks longer than 30 characters are refused with a toast and the
							// dialog stays open.
							if(mark.length()>30){
								PubTool.showToast(getActivity(), "备注太长啦~");
							}else{
								updateMark(bean, mark);
								dialog.dismiss();
							}
						}
					});
					view.findViewById(R.id.dialog_to_change_mark_btn_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setContentView(view);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
				case 1: //删除
					// Deletion is offered only when the row is not the user's own member id.
					if(bean.getMemberId()!=nid){
						DialogTool.showOkCancelDialog(getActivity(), "提示",
								"是否删除好友："+bean.getMark(),
								new DialogTool.OnDialogClickListener() {
						
							@Override
							public void onClick(Dialog dialog) {
								// The member id travels as the first argument and the row index as
								// a string so the row can be removed once the server confirms.
								deleteFriend(bean.getMemberId()+"", true, position+"");
							}
						});
					}
					break;
				}
				return false;
			}
		});

	}

	
	/**
	 * 获取某json对象中的键值，若取不到则返回""
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	private String getJsonIfNull(JSONObject json, String key) {
		// Returns "" when the key is missing or JSON null, and also when getString throws.
		String re = "";

		if (json.isNull(key)) {
			re = "";
		} else {
			try {
				re = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return re;
	}

	public void showWaittingDialog() {
		// Any earlier waiting dialog is dismissed first so only one is shown at a time.
		if (dialogWaitting != null)
			dialogWaitting.dismiss();
		dialogWaitting = new WaittingMessageDialog(getActivity(), "", "请稍后,加载中...");
		View view = getActivity().getLayoutInflater().inflate(R.layout.fx_android_tools_dialog_wait, null);
		dialogWaitting.setContentView(view);
		dialogWaitting.setCancelable(false);
		dialogWaitting.show();
	}

	public void removeDialog() {
		if (dialogWaitting != null)
			dialogWaitting.dismiss();
	}
	//删除好友
	private void deleteFriend(String page, boolean showDialog, final String position) {
		if (showDialog) {
			showWaittingDialog();
		} 
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				InterfaceTool interfaceTool = new InterfaceTool(
						getActivity());
				 // Only params[0], the member id, is sent; the position is read from the enclosing
				 // parameter instead.
				 result = interfaceTool.cancleFocus(params[0]);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				removeDialog();
				try {
							JSONObject rootObj = new JSONObject(result);
						
							boolean success = rootObj.getBoolean("success");
							
							if(!success){
								pullToRefreshListView.onRefreshComplete();
							}else{
								PubTool.showToast(getActivity(), "删除成功");
								// Removes by index, so rows below the deleted one shift up while
								// keeping their stored positions.
								myfriendslist.remove(Integer.parseInt(position));
								myFriendsListAdapter.notifyDataSetChanged();
								pullToRefreshListView.onRefreshComplete();
								pullToRefreshListView.setMode(hasMoreFocus ? PullToRefreshBase.Mode.PULL_FROM_END
										: PullToRefreshBase.Mode.DISABLED);
							}
					} catch (JSONException e) {
						e.printStackTrace();
						pullToRefreshListView.onRefreshComplete();
					}
             
			}
		}.execute(page ,position);
	}

	/**
	 * 获取好友列表
	 * @param page 第几页
	 * @param showDialog
	 */
	private void getMyFriendsList(String page, boolean showDialog) {
		if (showDialog) {
			showWaittingDialog();
		}
		// A cancelled AsyncTask delivers to onCancelled instead of onPostExecute, so an
		// overlapping earlier page is dropped and never appended.
		if(taskFriends!=null&&taskFriends.getStatus()==AsyncTask.Status.RUNNING){
			taskFriends.cancel(true);
		}
		isRefreshOver=false;
		taskFriends=new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				InterfaceTool interfaceTool = new InterfaceTool(getActivity());
				String result = interfaceTool.getFriendsList(params[0], ROW);
				if(isCancelled()){
					result=null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				removeDialog();
				pullToRefreshListView.onRefreshComplete();
				GetFriendsResponese response=FastJsonUtils.parseObject(result, GetFriendsResponese.class);
				// The parent is notified only once per reload it started, because isFromFather is
				// cleared here.
				if(childRefresh!=null&&isFromFather){
					isFromFather=false;
					childRefresh.onRefreshOver(0);
				}
				// A null parse, from a failed request or unreadable reply, stops further paging.
				if(response==null){
					pullToRefreshListView.onRefreshComplete();
					isRefreshOver=true;
					hasMoreFocus = false;
					return;
				}
				if (response.isSuccess()) {
					List<FriendBean> friendBeans = response.getRows();
					if (friendBeans != null) {
						if (friendBeans.size() < 5)
							hasMoreFocus = false;
						int nid=Integer.valueOf(PreTool.getString("id", "", "user_info", getActivity()));
						// On a refresh the old rows are cleared only after the new page arrives.
						if (isRefresh) { //若是刷新，则清空
							myfriendslist.clear();
							isRefresh=false;
						} 

						for (int i = 0; i <  friendBeans.size(); i++) {
							FriendBean friendBean=friendBeans.get(i);
							FocusMemberBean bean=new FocusMemberBean();
							// When the row's focus member is the user, the relation points the
							// other way, so the remark and id come from the requesting side.
							int focusId=friendBean.getNfocusMemberid();
							
							String mark;
							if(nid==focusId){ //若为对方关注自己
								mark=friendBean.getSrequestMark();
								focusId=friendBean.getNmemberId();
							}else{
								mark=friendBean.getSbeMark();
							}
							// Display name falls back from remark to nickname to phone number.
							if(TextUtils.isEmpty(mark)){
								mark=friendBean.getSnickname();
								if(TextUtils.isEmpty(mark)){
									mark=friendBean.getSidphone();
								}
							}
							bean.setMemberId(focusId);
							bean.setMark(mark);
							
							// Rank before the user is counted, for example page 2, index 1:
							// (2-1)*5+1+1 = 7.
							int rank=(currentPage-1)*ROW+i+1;
							
							// With myRank=3 on page 1, index 2 has rank 3, so the user's row is
							// added first and that friend becomes 4, then later friends become 5
							// and 6.
							if(rank==myRank){ //加入我自己
								addMine();
								
							}
							
							// myRank 0 (not yet known) never shifts any rank.
							if(myRank>0&&myRank<=rank){//排在我后面的名次顺延
								rank=rank+1;
							}
							bean.setPosition(rank);
							bean.setPhotoUrl(FxUserCenterInterfaceTool.getBaseUrlPrefix(getActivity())+"/"+friendBean.getSphotoPath());
							bean.setStep(friendBean.getNtotalSteps()+"");
							bean.setSinalture(friendBean.getSsignature());
							myfriendslist.add(bean);
						}
						
						// If no friend reached myRank, the user ranks right after the last loaded
						// friend. A page count that is not a multiple of 5 means the final page
						// was partial, so the user's row is appended. A full page may still be
						// followed by lower ranks, so the row waits for a page of fewer than 5
						// rows (an empty one included). Example: myRank=8 with 7 friends loaded
						// over two pages gives 7%5=2, so the row is appended.
						if(myRank==myfriendslist.size()+1){//我排在最后一名
							if(myfriendslist.size()%5==0){
								if(friendBeans.size()<5){
									addMine();
								}
							}else{ //否则加在最后
								addMine();
							}
						}
						// This decides paging, overriding the earlier size check: fewer than 5
						// rows means the last page was reached.
						hasMoreFocus = (friendBeans.size() >= 5);
						pullToRefreshListView.onRefreshComplete();
						pullToRefreshListView.setMode(hasMoreFocus ? PullToRefreshBase.Mode.PULL_FROM_END
								: PullToRefreshBase.Mode.DISABLED);
						myFriendsListAdapter.notifyDataSetChanged();
					}
				}else{
					// An unsuccessful reply keeps the current rows and disables further paging.
					pullToRefreshListView.onRefreshComplete();
					myFriendsListAdapter.notifyDataSetChanged();
					hasMoreFocus = false;
				}
				// A successful reply without rows also ends here, unlocking refreshFriends.
				isRefreshOver=true;
			}
		};
		
		taskFriends.execute(page);
		
	}

	/**
	 * 修改好友备注
	 * @param bean
	 * @param newMark
	 */
	private void updateMark(final FocusMemberBean bean, final String newMark) {
		// A non-cancelable dialog blocks further input until the server answers.
		final Dialog dialog=new WaittingMessageDialog(getActivity(), "", "修改中...");
		dialog.setContentView(R.layout.fx_android_tools_dialog_wait);
		dialog.setCancelable(false);
		dialog.show();
		String id=bean.getMemberId()+"";
		new AsyncTask<String, String, String>(){
			@Override
			protected String doInBackground(String... params) {
				return new InterfaceTool(getActivity())
				.updateMark(params[0],params[1]);
			}
			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				try {
					JSONObject jsonObject=new JSONObject(result);
					// On success the bean already in the list is edited in place, so only a redraw
					// is needed.
					if(jsonObject.getBoolean("success")){
						PubTool.showToast(getActivity(), "修改成功！");
						bean.setMark(newMark);
						myFriendsListAdapter.notifyDataSetChanged();
					}else{
						// The error text is read from the reply under the key stored in the string
						// resource.
						PubTool.showToast(getActivity(),
								jsonObject.getString(getString(R.string.fx_usercenter_pub_errorCode)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}.execute(id,newMark);
		
	}

	/**
	 * 获取我的排名
	 */
	private void getMineRank(){
		// A newer rank request supersedes one still running.
		if(taskMineRank!=null&&taskMineRank.getStatus()==AsyncTask.Status.RUNNING){
			taskMineRank.cancel(true);
		}
		taskMineRank=new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				String result=null;
				result=new InterfaceTool(getActivity()).getMineRank();
				if(isCancelled()){
					result=null;
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				// An empty or unparseable rank reply ends the chain without loading friends, since
				// rank numbering needs myRank.
				if(TextUtils.isEmpty(result)){
					isRefreshOver=true;
					if(childRefresh!=null&&isFromFather){
						isFromFather=false;
						childRefresh.onRefreshOver(0);
					}
				}else{
					RankResponse response=FastJsonUtils.parseObject(result, RankResponse.class);
					if(response==null){
						isRefreshOver=true;
						if(childRefresh!=null&&isFromFather){
							isFromFather=false;
							childRefresh.onRefreshOver(0);
						}
					}else {
						myRank=response.getNrank();
						mTvRank.setText("排名:"+myRank);
						mTvStep.setText(response.getNtotalSteps()+"");
						
						BleDeviceBean bindDevice=DbTools.getBindDevice(getActivity());
						// Defaults to a 10000-step target unless a bound device has a nonzero
						// target.
						int target=10000;
						if(null!=bindDevice&&bindDevice.getTarget()!=0){
							target=bindDevice.getTarget();
						}
						// For example 7500 steps against 10000 gives 0.75, shown as 75;
						// ProgressBar clamps values above its max of 100.
						float percent=Float.valueOf(response.getNtotalSteps())/target;
						mPbTarget.setProgress((int) (100*percent));
						
						// Friends load only after myRank is known, because their positions are
						// shifted around it.
						getMyFriendsList("1", false);
					}
				}
				
			}};
			taskMineRank.execute();
	}
	
	private void refreshFriends(){
		// Ignored while a reload is still in flight, so overlapping reloads cannot each append a
		// page.
		if(isRefreshOver){
			isRefreshOver=false;
			currentPage=1;
			// The list is cleared only when the new first page arrives, so old rows stay visible
			// until then.
			isRefresh=true;
			getMineRank();
		}
	}
	
	/**
	 * 将我自己加入数据中
	 */
	private void addMine(){
		// No member id is set, so the adapter recognises this row by its position matching myRank.
		FocusMemberBean bean1 = new FocusMemberBean();
		bean1.setPosition(myRank);
		bean1.setPhotoUrl(PreTool.getString(
				"user_photo_uri", "",
				"user_info", getActivity()));
		bean1.setSinalture(PreTool
				.getString("user_signature", "",
						"user_info", getActivity()));
		bean1.setMark(PreTool.getString(
				"user_nick", "",
				"user_info", getActivity()));
		// Steps are copied from the header, which getMineRank fills before any friends page loads.
		bean1.setStep(mTvStep.getText().toString());
		myfriendslist.add(bean1);
	}
	
	class MyFriendsListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<FocusMemberBean> dataToFocus;
		private int currentPage;
		private ImageLoader imageLoader;
		private int nid;

		public MyFriendsListAdapter(Context context,
				ArrayList<FocusMemberBean> dataToFocus, int currentPage) {
			this.context = context;
			this.dataToFocus = dataToFocus;
			this.currentPage = currentPage;
			// Configures the process-wide ImageLoader singleton each time an adapter is built,
			// with avatars rounded at a 30dp radius.
			imageLoader = ImageLoader.getInstance();

			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.cacheInMemory(true)
					.showImageOnLoading(R.drawable.ic_default_head)
					.showImageOnFail(R.drawable.ic_default_head)
					.displayer(
							new RoundedBitmapDisplayer(DrawUtils.dip2px(getActivity(), 30)))
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();

			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					getActivity()).denyCacheImageMultipleSizesInMemory()
					.memoryCacheSize(2 * 1024 * 1024)
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.defaultDisplayImageOptions(displayImageOptions).build();
			imageLoader.init(configuration);
			
			// Read once at construction, so the user id must already be stored and numeric.
			nid=Integer.valueOf(PreTool.getString(
					"id", "",
					"user_info", context));
			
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
		public int getViewTypeCount() {
			return 2;
		}
		
		/**
		 * Rows whose member id equals the user's id, or whose position equals the user's rank,
		 * use view type 1. The menu creator adds swipe
		 * items only for type 0, so those rows get no swipe menu.
		 */
		@Override
		public int getItemViewType(int position){
			FocusMemberBean bean=dataToFocus.get(position);
			if(bean.getMemberId()==nid||bean.getPosition()==myRank)
				return 1;
			else
				return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// 这里是根据xml文件解析得到convertView，
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_adapter_friends_item, null);

			}
			ImageView imageView = (ImageView) getViewHandle(convertView,
					R.id.iv_myfriends_userphoto);
			TextView nickName = (TextView) getViewHandle(convertView,
					R.id.tv_myfriends_name);
			TextView step = (TextView) getViewHandle(convertView,
					R.id.tv_myfriends_step);
			TextView rank = (TextView) getViewHandle(convertView,
					R.id.tv_myfriends_rank);
			TextView tvPhone = (TextView) getViewHandle(convertView,
					R.id.tv_myfriends_phone);

			FocusMemberBean bean = dataToFocus.get(position);

			// A remark is shown only for other members; the user's own row falls back to nickname
			// or phone.
			if (!TextUtils.isEmpty(bean.getMark())&&bean.getMemberId()!=nid) {
					nickName.setText(bean.getMark());
			} else if (!TextUtils.isEmpty(bean.getNickname())) {
				nickName.setText(bean.getNickname());
			} else {
				nickName.setText(bean.getPhone());
			}
			String signature=bean.getSinalture();
			if(!TextUtils.isEmpty(signature)){
				tvPhone.setText(signature);
			}else{
				tvPhone.setText("");
			}
			// Missing step counts show as 0 rather than an empty field.
			if (bean.getStep() == null || bean.getStep().equals("")) {
				step.setText("0");
			} else {
				step.setText(bean.getStep());
			}
			// Shows the stored, already shifted position rather than the list index.
			rank.setText(bean.getPosition() + "");

			imageLoader.displayImage(bean.getPhotoUrl(), imageView);

			return convertView;
		}

		/**
		 * 从view中获取view的控件 tag与id相同
		 * 
		 * @param parentView
		 * @param childViewId
		 * @return
		 */
		public View getViewHandle(View parentView, int childViewId) {
			View viewHandle;
			if (parentView == null)
				viewHandle = null;
			else {
				// Child views are cached as tags keyed by their own ids; View.setTag(int, Object)
				// accepts only application resource ids, which R.id values are.
				Object tobj = parentView.getTag(childViewId);
				if (tobj != null)
					viewHandle = (View) tobj;
				else {
					viewHandle = parentView.findViewById(childViewId);
					parentView.setTag(childViewId, viewHandle);
				}
			}
			return viewHandle;
		}
	}

	
	

	@Override
	public void onRefresh() {
		// Marks the reload as parent-driven so the parent gets onRefreshOver when it ends.
		isFromFather=true;
		refreshFriends();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled tasks skip onPostExecute, so no result reaches views after the fragment is
		// destroyed.
		if(taskFriends!=null)
			taskFriends.cancel(true);
		if(taskMineRank!=null)
			taskMineRank.cancel(true);
	}
}
