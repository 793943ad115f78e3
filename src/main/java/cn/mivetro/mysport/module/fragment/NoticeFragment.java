/*
 * Shows a fixed list of eight reminder rows and keeps each row's state in step with preferences,
 * the local database and broadcasts whose actions use the cn.mivetro.ble prefix. init builds the
 * rows from parallel arrays and reads the phone and SMS vibrate preferences. After that, the host
 * activity drives refreshes through the OnNoticeFragmentRefresh callbacks. Row clicks open the
 * clock or drink/long-sit editors, and results from the drink/long-sit editor come back through
 * onActivityResult and are saved by saveDrinkBean. Switch taps write a preference, send a
 * broadcast, or build a default schedule that is broadcast and saved, and every row's visible
 * state is carried in its AdapterBean "other" string.
 */
package cn.mivetro.mysport.module.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.ble.AlarmClockActivity;
import cn.mivetro.mysport.module.ble.BleSetDrinkActivity;
import cn.mivetro.mysport.pojo.DrinkNoticeBean;
import cn.mivetro.mysport.pojo.NoticeClockBean;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.GlobalVar;

import com.gc.materialdesign.views.Switch;
import com.github.mikephil.charting.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends Fragment implements BukoMainActivity.OnNoticeFragmentRefresh{
	/**
	 * One entry per row, in array order; other methods address rows by fixed index: 0-2 clocks, 3
	 * drink, 4 long sit, 5 target vibration, 6 call vibration, 7 SMS vibration.
	 */
	private ArrayList<AdapterBean> adapterBeans = new ArrayList<AdapterBean>();
	private ListView mListView;
	private NoticeAdapter mListViewAdapter;
	/**
	 * The four arrays are parallel and are read with the same index in init, so each must hold at
	 * least icons.length entries; all hold eight.
	 */
	private final int[]	icons = {R.drawable.ic_notice_blue_clock,
			R.drawable.ic_notice_blue_meeting,R.drawable.ic_notice_blue_todo,
			R.drawable.ic_notice_blue_drink,R.drawable.ic_notice_blue_sit,
			R.drawable.ic_notice_target_blue,
			R.drawable.ic_notice_call,
			R.drawable.ic_notice_sms};

	private final String [] titles = new String[]{"闹钟","例会/吃饭提醒","待办事项提醒","定时喝水提醒","久坐提醒","目标完成提醒","来电提醒","短信提醒"};
	private final String [] secondary = new String[]{"设置每天定时起床闹钟","设置每周例会提醒时间",
													"设置待办事项提醒","每天定时喝水提醒","每隔一段时间进行一次活动提醒",
													"目标完成后震动提醒","来电时震动提醒","接收短信震动提醒"};
	
	/**
	 * Initial "other" values: "0/5" makes rows 0-2 show a count text instead of a switch, and an
	 * empty string shows an unchecked switch until a refresh fills it.
	 */
	private final String [] type = new String[]{"0/5","0/5","0/5","","","","",""};
	/**
	 * Request codes for the drink and long-sit editors, 0x4001 and 0x4002; onActivityResult
	 * handles only these two.
	 */
	private final int GO_SET_DRINK = 0x4001;
	private final int GO_SET_LONG_SIT = GO_SET_DRINK + 1;
	/**
	 * Schedule most recently built or returned by the editor; saveDrinkBean reads it, so it must
	 * be set before that call.
	 */
	private DrinkNoticeBean lastDrinkNoticeBean;
	/**
	 * Intent extra key under which the editor returns a serialized DrinkNoticeBean.
	 */
	public static final String EXTRA_DATA ="data";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragement_notice, null);
		// init must run here so adapterBeans is filled before onActivityCreated indexes row 5.
		init(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so row 5 already exists; target vibration defaults to off when
		// never stored.
		boolean isTargetVibrate = PreTool.getBoolean(Constants.PRE_KEY_DEVICE_TARGET_VIBRATE, false, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
		adapterBeans.get(5).setOther(isTargetVibrate ? "1" : "");
	}
	private void init(View rootView) {
		mListView = (ListView) rootView.findViewById(R.id.main_lv_notice);
		// Builds one bean per icon; a non-empty type entry decides whether the row starts as a
		// count or as a switch.
		for(int i = 0 ; i < icons.length ; i++){
			AdapterBean adapterBean = new AdapterBean();
			adapterBean.setIcon(icons[i]);
			adapterBean.setTitle(titles[i]);
			adapterBean.setSecondary(secondary[i]);
			adapterBean.setOther(type[i]);
			adapterBeans.add(adapterBean);
		}
		// Utils needs the resources before convertDpToPixel can scale the 12 dp spacer height.
		Utils.init(getResources());
		mListViewAdapter = new NoticeAdapter();
		
		// An empty, non-selectable header and footer of the same 12 dp height pad the list top and
		// bottom; they are added before setAdapter.
		View headView = new View(getActivity());
		AbsListView.LayoutParams  params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
				AbsListView.LayoutParams.WRAP_CONTENT);
		params.height = (int) Utils.convertDpToPixel(12);
		headView.setLayoutParams(params);
		
		View footerView = new View(getActivity());
		footerView.setLayoutParams(params);
		mListView.addHeaderView(headView, null, false);
		mListView.addFooterView(footerView,null,false);
		mListView.setAdapter(mListViewAdapter);
		
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// Phone and SMS vibration default to on when never stored, unlike target vibration, which
		// defaults to off.
		boolean isPhoneVibrate = PreTool.getBoolean(Constants.PRE_KEY_DEVICE_PHONE_VIBRATE, true, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
		boolean isSmsVibrate = PreTool.getBoolean(Constants.PRE_KEY_DEVICE_SMS_VIBRATE, true, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
		PreTool.getBoolean(Constants.PRE_KEY_DEVICE_DISCONNECT_VIBRATE, false, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());

		
		// Only rows 6 and 7 are set here; row 5 is filled in onActivityCreated, and rows 0-4 wait
		// for onRefreshStatus.
		adapterBeans.get(6).setOther(isPhoneVibrate ? "1" :"");
		adapterBeans.get(7).setOther(isSmsVibrate ? "1" :"");
		
		mListViewAdapter.notifyDataSetChanged();
	}

	// Looks up a child view, caching it in the parent's tags.
	public View getViewHandle(View parentView, int childViewId) {
		if(parentView == null) return null;
		// The view id doubles as the tag key, so each lookup after the first returns the cached
		// child without searching the tree; a null find result is stored and searched for again
		// next time.
		Object obj = parentView.getTag(childViewId);
		if(obj != null)
			return (View) obj;
		else {
			View v = parentView.findViewById(childViewId);
			parentView.setTag(childViewId, v);
			return v;
		}
	}
	
	/**
	 * Forwards the flag to the adapter, which redraws every row; does nothing if called before
	 * init has created the adapter.
	 */
	private void enable(boolean isEnable){
		if(mListViewAdapter != null){
			if(isEnable){
				mListViewAdapter.setEnable(isEnable);
			}else{
				mListViewAdapter.setEnable(isEnable);
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("requestCode:"+requestCode+",resultCode:"+resultCode);
			// Needs one of the two editor request codes, a non-cancelled result and data; the
			// returned bean replaces lastDrinkNoticeBean before it is written to the database and
			// its row is updated.
			if((requestCode == GO_SET_DRINK || requestCode == GO_SET_LONG_SIT)
					&& resultCode != Activity.RESULT_CANCELED && data != null){
				lastDrinkNoticeBean = (DrinkNoticeBean) data.getSerializableExtra(EXTRA_DATA);
				saveDrinkBean();
			}
	}
	
	/**
	 * Rebuilds row state from storage: target vibration from preferences, clock counts from
	 * NoticeClockBean rows, and the drink/long-sit switches from the current user's
	 * DrinkNoticeBean rows.
	 */
	private void refreshNoticeStatus(){
		boolean isTargetVibrate = PreTool.getBoolean(Constants.PRE_KEY_DEVICE_TARGET_VIBRATE, false, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
		adapterBeans.get(5).setOther(isTargetVibrate ? "1" : "");
		
		String userName = PreTool.getString("user_name", "", "user_info", getActivity());
		DbUtils dbUtils = GlobalVar.getDbUtils();
		try {
			// All clocks are read without a user filter; if the table is empty, rows 0-2 keep
			// their previous text.
			List<NoticeClockBean> oldNoticeClockBeans = dbUtils.findAll(Selector.from(NoticeClockBean.class));
			if(oldNoticeClockBeans != null && oldNoticeClockBeans.size() > 0){
				// count open clocks per type, shown as "n/5"
				int wakeup = 0,meeting= 0,todoing = 0;
				for(NoticeClockBean noticeClockBean:oldNoticeClockBeans){
					int type = noticeClockBean.getType();
					boolean isOpen = noticeClockBean.isOpen();
					int num = noticeClockBean.getNum();
					// A clock counts only when open with num below 5. For example, open clocks of
					// types 1, 1 and 2 with num 0 give "2/5", "1/5" and "0/5"; types outside 1-3
					// are ignored.
					if(!isOpen || num >= 5) continue;
					switch (type) {
					case 1:
						wakeup ++;
						break;
					case 2:
						if(isOpen)
							meeting ++;
						break;
					case 3:
						if(isOpen)
							todoing ++;
						break;
					default:
						break;
					}
				}
				adapterBeans.get(0).setOther(wakeup+"/5");
				adapterBeans.get(1).setOther(meeting+"/5");
				adapterBeans.get(2).setOther(todoing+"/5");
				mListViewAdapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		try {
			// Only the current user's schedules are read; type 1 maps to row 3 and type 2 to row
			// 4. A non-zero weekday mask sets the row to "1", while a zero mask leaves the row's
			// value as it was.
			List<DrinkNoticeBean> oldDrinkNoticeBean = dbUtils.findAll(Selector.from(DrinkNoticeBean.class).where("userName","=",userName));
			if(oldDrinkNoticeBean != null && oldDrinkNoticeBean.size() > 0){
				for(DrinkNoticeBean drinkNoticeBean:oldDrinkNoticeBean){
					int type = drinkNoticeBean.getType();
					switch (type) {
					case 1:
						if(drinkNoticeBean.getdEnableWeek() != 0){
							adapterBeans.get(3).setOther("1");
						}
						break;
					case 2:
						if(drinkNoticeBean.getdEnableWeek() != 0){
							adapterBeans.get(4).setOther("1");
						}
						break;
					default:
						break;
					}
				}
				mListViewAdapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Upserts lastDrinkNoticeBean keyed by user name and type, then marks its row on or off.
	 * lastDrinkNoticeBean must be non-null; a DbException is only printed, and the row is then
	 * left unchanged.
	 */
	private void saveDrinkBean(){
		String userName = PreTool.getString("user_name", "", "user_info", getActivity());
		DbUtils dbUtils = GlobalVar.getDbUtils();
		try {
			DrinkNoticeBean oldDrinkNoticeBean = dbUtils.
					findFirst(Selector.from(DrinkNoticeBean.class).
							where("userName","=",userName).and("type","=",lastDrinkNoticeBean.getType()));
			if(oldDrinkNoticeBean != null){
				// For an existing record only the six schedule columns are overwritten, leaving
				// its other stored fields as they were; otherwise the whole bean is inserted.
				dbUtils.update(lastDrinkNoticeBean, WhereBuilder.b("userName","=",userName).and("type","=",lastDrinkNoticeBean.getType()),
						"dStartHour","dStartMinute","dEndHour","dEndMinute","dEnableWeek","dInterval");
			}else {
				dbUtils.saveBindingId(lastDrinkNoticeBean);
			}
			// Type 1 selects row 3 and type 2 selects row 4; the row turns on whenever the weekday
			// mask is non-zero.
			int i = 0;
			int type = lastDrinkNoticeBean.getType();
			if(type == 1){
				i = 3;
			}else if(type == 2){
				i = 4;
			}
			AdapterBean adapterBean = adapterBeans.get(i);
			adapterBean.setOther(lastDrinkNoticeBean.getdEnableWeek() == 0 ? "" : "1");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Display model for one row; "other" holds the row state that getView reads.
	 */
	private class AdapterBean {
		private int icon;
		private String title;
		private String secondary;
		private String other;
		public int getIcon() {
			return icon;
		}
		public void setIcon(int icon) {
			this.icon = icon;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getSecondary() {
			return secondary;
		}
		public void setSecondary(String secondary) {
			this.secondary = secondary;
		}
		public String getOther() {
			return other;
		}
		public void setOther(String other) {
			this.other = other;
		}
	}
	
	/**
	 * Draws the rows and routes clicks; when isEnable is false, every row is greyed out and both
	 * click handlers ignore taps.
	 */
	private class NoticeAdapter extends BaseAdapter{
		private boolean isEnable = true;
		@Override
		public int getCount() {
			return adapterBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setEnable(boolean isEnable){
			Log.e("~~~~~~~~~~~~enable");
			this.isEnable = isEnable;
			notifyDataSetChanged();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled row views keep their cached children in tags through getViewHandle.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_notice, null);
			}
			ImageView tvIcon = (ImageView) getViewHandle(convertView, R.id.layout_list_notice_iv);
			TextView tvTitle = (TextView) getViewHandle(convertView, R.id.layout_list_notice_tv_title);
			TextView tvSecondary = (TextView) getViewHandle(convertView, R.id.layout_list_notice_tv_secondary);
			TextView tvDes = (TextView) getViewHandle(convertView, R.id.layout_list_notice_tv_nums);
			View vDisable = getViewHandle(convertView, R.id.layout_list_notice_main);
			final Switch switch1 = (Switch) getViewHandle(convertView, R.id.layout_list_notice_switchs);
			switch1.setBackgroundColor(getResources().getColor(R.color.cColorTheme));
			// Disabled rows get a grey overlay; enabled rows get a transparent one, so a recycled
			// view drops any earlier grey.
			if(!isEnable ){
				vDisable.setBackgroundColor(getResources().getColor(R.color.cColor_gray_line));
				convertView.setEnabled(false);
				switch1.setCheckedNoAnimate(false);
				
			}else {
				vDisable.setBackgroundColor(Color.parseColor("#00000000"));
				convertView.setEnabled(true);
			}
			// The list wraps this adapter for its header, and the position passed here excludes
			// the header, so it indexes adapterBeans directly.
			AdapterBean adapterBean = adapterBeans.get(position);
			tvIcon.setImageResource(adapterBean.getIcon());
			tvTitle.setText(adapterBean.getTitle());
			tvSecondary.setText(adapterBean.getSecondary());
			// "" = switch off, "1" = switch on, anything else = count text instead of a switch
			String des = adapterBean.getOther();
			if(TextUtils.isEmpty(des)){
				tvDes.setText("");
				tvDes.setVisibility(View.INVISIBLE);
				switch1.setVisibility(View.VISIBLE);
				switch1.setCheckedNoAnimate(false);
			}else if(des.equals("1")){
				tvDes.setText("");
				tvDes.setVisibility(View.INVISIBLE);
				switch1.setVisibility(View.VISIBLE);
				switch1.setCheckedNoAnimate(true);
			}else {
				tvDes.setText(des);
				tvDes.setVisibility(View.VISIBLE);
				switch1.setVisibility(View.GONE);
				switch1.setCheckedNoAnimate(false);
			}
			// A new listener is set on every bind and captures this position, so a recycled view
			// always acts for the row it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isEnable){
						Intent intent = new Intent();
						// Rows 0-2 open the clock editor with notice_type 1, 2 or 3, the same
						// types counted in refreshNoticeStatus. Rows 3 and 4 open the drink editor
						// for a result, so onActivityResult can save it; other rows do nothing on
						// click.
						switch (position) {
						case 0:
							intent.setClass(getActivity(), AlarmClockActivity.class);
							intent.putExtra("notice_type", 1);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
							break;
						case 1:
							intent.setClass(getActivity(), AlarmClockActivity.class);
							intent.putExtra("notice_type", 2);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
							break;
							
						case 2:
							intent.setClass(getActivity(), AlarmClockActivity.class);
							intent.putExtra("notice_type", 3);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
							break;
						case 3:
						case 4:
							intent.setClass(getActivity(), BleSetDrinkActivity.class);
							intent.putExtra(BleSetDrinkActivity.DATA_TYPE, position == 3 ? BleSetDrinkActivity.TYPE_DRINK : BleSetDrinkActivity.TYPE_LONG_SIT);
							startActivityForResult(intent, position == 3 ? GO_SET_DRINK : GO_SET_LONG_SIT);
							getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
							break;
						default:
							break;
						}	
					}
				}
			});
			switch1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					// The two branches differ only for row 5, which sends 0 when isCheck() is true
					// and 3 otherwise. Preference rows store the inverse of isCheck(), and rows 3
					// and 4 build a schedule with all days on when isCheck() is false and none
					// when it is true.
					boolean isCheck=switch1.isCheck();
					if(isEnable){
						if(isCheck){
							switch (position) {
							case 3:
								refreshDrinkNotice(!isCheck, 1);
								break;
							case 4:
								refreshDrinkNotice(!isCheck, 2);break;
							case 5:
								setTargetVibrate(0);break;
							case 6:
								PreTool.putBoolean(Constants.PRE_KEY_DEVICE_PHONE_VIBRATE, !isCheck, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
								adapterBeans.get(6).setOther(isCheck ? "" : "1");
								break;
							case 7:
								PreTool.putBoolean(Constants.PRE_KEY_DEVICE_SMS_VIBRATE, !isCheck, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
								adapterBeans.get(7).setOther(isCheck ? "" : "1");
								break;
							case 8:
								PreTool.putBoolean(Constants.PRE_KEY_DEVICE_DISCONNECT_VIBRATE, !isCheck, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
								setDisConnectVibrate(!isCheck);
								adapterBeans.get(8).setOther(isCheck ? "" : "1");
								break;
							default:
								break;
							}	
						}else{
							switch (position) {
							case 3:
								refreshDrinkNotice(!isCheck, 1);
								break;
							case 4:
								refreshDrinkNotice(!isCheck, 2);break;
							case 5:
								setTargetVibrate(3);break;
							case 6:
								PreTool.putBoolean(Constants.PRE_KEY_DEVICE_PHONE_VIBRATE, !isCheck, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
								adapterBeans.get(6).setOther(isCheck ? "" : "1");
								break;
							case 7:
								PreTool.putBoolean(Constants.PRE_KEY_DEVICE_SMS_VIBRATE, !isCheck, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
								adapterBeans.get(7).setOther(isCheck ? "" : "1");
								break;
							case 8:
								PreTool.putBoolean(Constants.PRE_KEY_DEVICE_DISCONNECT_VIBRATE, !isCheck, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
								setDisConnectVibrate(!isCheck);
								adapterBeans.get(8).setOther(isCheck ? "" : "1");
								break;
							default:
								break;
							}	
						}
					}
				}
			});
			return convertView;
		}
	}
	/** the goal-reached vibration last sent to the band (0 = off) */
	private boolean targetVibrateSent;
	/**
	 * Records whether a non-zero type was sent, then broadcasts the type; the preference is
	 * written only later, when the host confirms through onRefreshTargetVibrate.
	 */
	private void setTargetVibrate(int type){
		targetVibrateSent = type != 0;
		Intent intent = new Intent("cn.mivetro.ble.targetVibrJate");
		intent.putExtra("targetVibrateType", type);
		getActivity().sendBroadcast(intent);
	}
	
	private void setDisConnectVibrate(boolean iscon){
		// Broadcasts the disconnect-vibration flag under the isvibrate extra.
		Intent intent = new Intent("cn.mivetro.ble.disconnect_vibrate");
		intent.putExtra("isvibrate", iscon);
		getActivity().sendBroadcast(intent);
	}
	
	/**
	 * Builds a fixed default schedule for the given type (1 drink, otherwise long sit), broadcasts
	 * it and saves it. The end hour parses "18" as hexadecimal, giving 24, and the start and end
	 * minutes are 0 for type 1 and 1 otherwise.
	 */
	private void refreshDrinkNotice(boolean isCheck,int type){
		String userName = PreTool.getString("user_name", "", "user_info", getActivity());
		DrinkNoticeBean oldDrinkNoticeBean = new DrinkNoticeBean();
		oldDrinkNoticeBean.setdStartHour(8);
		oldDrinkNoticeBean.setdEndHour(Integer.valueOf("18", 16));
		oldDrinkNoticeBean.setdStartMinute(type == 1 ? 0 : 1);
		oldDrinkNoticeBean.setdEndMinute(type == 1 ? 0 : 1);
		oldDrinkNoticeBean.setType(type);
		oldDrinkNoticeBean.setUserName(userName);
		// weekday bitmask: all seven days on, or none
		String enableWeek = isCheck ? "1111111" : "0"; 
		// Parsed in base 2, "1111111" gives 127 and "0" gives 0, so saveDrinkBean sets the row to
		// "1" or "" accordingly.
		oldDrinkNoticeBean.setdEnableWeek(Integer.valueOf(enableWeek,2));
		Intent intent = new Intent();
		// Type 1 uses the drink action with an interval of 60; any other type uses the long-sit
		// action with 120.
		if(type == 1){
			intent.setAction("cn.mivetro.ble.drink_notice");
			oldDrinkNoticeBean.setdInterval(60);
		}else{
			intent.setAction("cn.mivetro.ble.long_sit_notice");
			oldDrinkNoticeBean.setdInterval(120);
		}
		// saveDrinkBean works on this field rather than a parameter, so the assignment must come
		// before that call.
		lastDrinkNoticeBean = oldDrinkNoticeBean;
		intent.putExtra("drinkAndSportNotice", oldDrinkNoticeBean);
		getActivity().sendBroadcast(intent);
		saveDrinkBean();
	}
	/**
	 * Called by the host activity to rebuild every row from preferences and the database.
	 */
	@Override
	public void onRefreshStatus() {
		refreshNoticeStatus();
	}
	/**
	 * Greys out or restores all rows through the adapter.
	 */
	@Override
	public void onRefreshEnable(boolean enable) {
		enable(enable);
	}
	/**
	 * Does nothing; saving happens only through onActivityResult and refreshDrinkNotice.
	 */
	@Override
	public void onSaveDrinkBean() {
	}
	@Override
	public void onRefreshTargetVibrate(boolean vibrate) {
		refreshTargetVibrate(vibrate);
	}
	// vibrate: whether the band took the setting; then it is stored
	private void refreshTargetVibrate(boolean vibrate){
		// When vibrate is false nothing is stored, so the preference keeps its previous value and
		// targetVibrateSent is not persisted.
		if (vibrate)
			PreTool.putBoolean(Constants.PRE_KEY_DEVICE_TARGET_VIBRATE, targetVibrateSent, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
	}
}
