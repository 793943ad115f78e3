/*
 * Shows five alarm slots for one notice type (1 clock, 2 meeting or meal, 3 to-do), read from the
 * launching intent. Slots start empty, then rows of that type saved in the local database overlay
 * them by their num. Tapping a row opens BleClockActivity for a result, and toggling a switch
 * changes the slot's enable flag. Either way the change is broadcast as "cn.mivetro.ble.set_alarm"
 * after 500 ms and remembered in lastBean. The activity saves it and shows it in the list only
 * when a "cn.mivetro.ble.return_result" broadcast reports success for that action.
 */
package cn.mivetro.mysport.module.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.ResourceTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pojo.NoticeClockBean;
import cn.mivetro.mysport.pub.BaseActivity;

import com.gc.materialdesign.views.Switch;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class AlarmClockActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult checks to recognise results coming back from
	 * BleClockActivity.
	 */
	public static final int REQUST_ALARM_CLOCK = 0x1000;
	public static final String NOTICE_TYPE = "notice_type";
	private DbUtils dbUtils;
	private ListView lv_clock;
	private ArrayList<NoticeClockBean> listClock;
	private ClockAdapter mClockAdapter;
	/**
	 * The bean from the most recent set request. refreshListItem reads it when the device reply
	 * arrives, so each new request replaces the pending one.
	 */
	private NoticeClockBean lastBean;
	private int notice_type = 1;
	/**
	 * Kept only when notice_type is not 1–3; initData then leaves this title and an iconId of 0.
	 */
	private String title = "闹钟设置";
	private String noticeName = "闹钟";
	private int iconId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_clock);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// initData must run first because the title, list and adapter all read notice_type, title
		// and iconId.
		initData();
		initTitle();
		initListView();
		registBroadCast();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		notice_type = getIntent().getIntExtra(NOTICE_TYPE, 1);
		switch (notice_type) {
		case 1:
			title = "闹钟";
			iconId = R.drawable.ic_notice_blue_clock;
			break;
		case 2:
			title = "例会/吃饭闹钟";
			iconId = R.drawable.ic_notice_blue_meeting;
			break;
		case 3:
			title = "待办事项提醒";
			iconId = R.drawable.ic_notice_blue_todo;
			break;

		default:
			break;
		}
	}

	private void initTitle() {
		findViewById(R.id.layout_pub_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBack();
					}
				});
		((TextView) findViewById(R.id.layout_pub_title_content)).setText(title);
	}

	private void initListView() {
		lv_clock = (ListView) findViewById(R.id.main_lv_alarm_clock);
		listClock = new ArrayList<NoticeClockBean>();
		mClockAdapter = new ClockAdapter();
		lv_clock.setAdapter(mClockAdapter);
		// Each slot's num equals its list index (0–4); setList and the "position" extra depend on
		// this match.
		for (int i = 0; i < 5; i++) {
			NoticeClockBean clockBean = new NoticeClockBean();
			clockBean.setOpen(false);
			clockBean.setNum(i);
			clockBean.setType(notice_type);
			listClock.add(clockBean);
		}
		mClockAdapter.notifyDataSetChanged();
		// Created before refreshListView, which reads the saved rows through it.
		dbUtils = DbUtils.create(this);
		refreshListView();

	}

	private void registBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mivetro.ble.return_result");
		// Stays registered until onDestroy, so replies that arrive while another activity is on
		// top are still handled.
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Only results for "cn.mivetro.ble.set_alarm" are handled. A missing success extra counts as
	 * failure.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.mivetro.ble.return_result")) {
				boolean sucess = intent.getBooleanExtra(
						"cn.mivetro.ble.return_sucess", false);
				String resultAction = intent
						.getStringExtra("cn.mivetro.ble.return_action");
				if (resultAction
						.equals("cn.mivetro.ble.set_alarm")) {
					refreshListItem(sucess);
					// On failure refreshListItem has already shown its own toast, so the user sees
					// two failure messages.
					if (!sucess) {
						PubTool.showToast(AlarmClockActivity.this, "同步失败");
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public View getViewHandle(View view, int id) {
		if (view == null) {
			return null;
		}
		// Child views are cached in the row's tags, keyed by resource id, so a recycled row does
		// findViewById only once per id.
		View tempview = (View) view.getTag(id);
		if (tempview != null) {
			return tempview;
		}
		tempview = view.findViewById(id);
		view.setTag(id, tempview);
		return tempview;
	}

	/**
	 * 发送广播，设置闹钟
	 * 
	 * @param num
	 * @param enable
	 * @param hour
	 * @param miniute
	 * @param days
	 */
	private void sendSetAlarmClock(int num, int enable, int hour, int miniute,
			String days) {
		// enable is 1 to turn the alarm on and 0 to turn it off. days holds comma-separated
		// weekday numbers such as "1,3,5", and clockType tells the receiver which notice kind the
		// slot belongs to.
		Intent intent = new Intent("cn.mivetro.ble.set_alarm");
		intent.putExtra("num", num);
		intent.putExtra("clockEnable", enable);
		intent.putExtra("clockHour", hour);
		intent.putExtra("clockMinute", miniute);
		intent.putExtra("clockDays", days);
		intent.putExtra("clockType", notice_type);
		sendBroadcast(intent);
	}

	public void refreshListView() {
		try {
			List<NoticeClockBean> list = dbUtils
					.findAll(NoticeClockBean.class);
			if (list != null) {
				// Rows of other notice types are skipped. A row whose num is 5 or more is ignored
				// by setList.
				for (NoticeClockBean i : list) {
					Log.e("i:" + i);
					int type = i.getType();
					if (type == notice_type) {
						setList(i);
					}
				}
				mClockAdapter.notifyDataSetChanged();
			} else {
				Log.e("保存的列表：");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void enable(boolean isSaveTitle) {
		if (isSaveTitle) {
			// Both branches forward the flag. When it is false, getView draws every row disabled
			// with its switch off and attaches no click handlers.
			mClockAdapter.setEnable(isSaveTitle);
		} else {
			mClockAdapter.setEnable(isSaveTitle);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("requestCode:" + requestCode + ",resultCode:" + resultCode);
		if (requestCode == REQUST_ALARM_CLOCK) {
			if (data != null) {
				final Bundle bundle = data.getExtras();
				if (bundle != null) {
					String time = bundle.getString("time");
					final String days = bundle.getString("days");
					// position is the slot num the row put in the extras when it was tapped, not a
					// lookup by value.
					int position = bundle.getInt("position");
					final NoticeClockBean bean = new NoticeClockBean();
					bean.setNum(listClock.get(position).getNum());
					bean.setTime(time);
					bean.setDays(days);
					bean.setOpen(true);
					bean.setType(notice_type);
					// Time is "HH:mm", so "07:30" splits into hour 7 and minute 30.
					final String times[] = time.split(":");
					new Handler().postDelayed(new Runnable() {
						public void run() {
							sendSetAlarmClock(bean.getNum(), 1,
									Integer.valueOf(times[0]),
									Integer.valueOf(times[1]), days);
						}
					}, 500);
					// The list is not changed here. The new bean goes into the list and database
					// only after the device confirms, through refreshListItem.
					lastBean = bean;

					Log.e(bean);
				}
			}
		}
	}

	public void refreshListItem(boolean sucess) {
		if (sucess) {
			setList(lastBean);
			mClockAdapter.notifyDataSetChanged();
			try {
				// A slot is identified by num together with type, so each notice kind keeps its
				// own five alarms.
				NoticeClockBean first = dbUtils.findFirst(Selector.from(
						NoticeClockBean.class)
						.where("num", "=", lastBean.getNum()).and("type", "=", lastBean.getType()));
				if (first != null) {
					Log.e("db update:" + first.getNum());
					// Only num, time, days and isOpen are written; the row's other columns keep
					// their stored values.
					dbUtils.update(
							lastBean,
							WhereBuilder.b("num", "=", lastBean.getNum()).and("type", "=", lastBean.getType()),
							new String[] { "num", "time", "days", "isOpen" });
				} else {
					Log.e("db save:" + lastBean.getNum());
					dbUtils.saveBindingId(lastBean);
				}
			} catch (DbException e) {
				Log.e("数据库保存或更新异常");
				e.printStackTrace();
			}
		} else {
			PubTool.showToast(AlarmClockActivity.this, "设置闹钟失败");
		}
	}

	/**
	 * Unlike onActivityResult, this edits the list's own bean in place, so the list shows the new
	 * time and days before the device confirms.
	 */
	public void refreshClockItem(Intent data) {
		if (data == null) {
			Log.e("");
			return;
		}
		final Bundle bundle = data.getExtras();
		if (bundle == null) {
			Log.e("");
			return;
		}
		String time = bundle.getString("time");
		final String days = bundle.getString("days");
		int position = bundle.getInt("position");
		final NoticeClockBean bean = listClock.get(position);
		bean.setTime(time);
		bean.setDays(days);
		bean.setOpen(true);
		bean.setType(notice_type);
		final String times[] = time.split(":");
		new Handler().postDelayed(new Runnable() {
			public void run() {
				sendSetAlarmClock(bean.getNum(), 1, Integer.valueOf(times[0]),
						Integer.valueOf(times[1]), days);
			}
		}, 500);
		lastBean = bean;
	}

	public void setList(NoticeClockBean bean) {
		// Uses num as the list index; a bean whose num lies outside the list is dropped without
		// notice.
		int position = bean.getNum();
		if (position < listClock.size()) {
			listClock.set(position, bean);
		}
	}

	/**
	 * Chinese numerals 0–9. Row labels use position + 1, so the five rows read title plus one
	 * through five.
	 */
	private static String[] weeks = { "零", "一", "二", "三", "四", "五", "六", "七",
			"八", "九" };

	@Override
	public void onBack() {
		super.onBack();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}

	private class ClockAdapter extends BaseAdapter {
		/**
		 * One timestamp shared by every row, so a tap on any row blocks taps on all rows for the
		 * next 500 ms.
		 */
		private long lastClickTime;
		private boolean isEnable = true;

		@Override
		public int getCount() {
			return listClock.size();
		}

		@Override
		public Object getItem(int paramInt) {
			return listClock.get(paramInt);
		}

		@Override
		public long getItemId(int paramInt) {
			return paramInt;
		}

		public void setEnable(boolean isEnable) {
			this.isEnable = isEnable;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_adapter_clock, null);
			}
			final Switch switchView = (Switch) getViewHandle(convertView,
					R.id.sv_ble_clock_switch);
			final TextView tvTime = (TextView) getViewHandle(convertView,
					R.id.tv_ble_clock_time);
			TextView tvNum = (TextView) getViewHandle(convertView,
					R.id.tv_ble_clock_num);
			ImageView ivIcon = (ImageView) getViewHandle(convertView,
					R.id.iv_ble_clock_blue_clock);
			ivIcon.setImageResource(iconId);
			tvNum.setText(title + weeks[position + 1]);
			if (isEnable) {
				convertView.setEnabled(true);
				final NoticeClockBean bean = listClock.get(position);
				final String time = bean.getTime();
				final String dayTotal = bean.getDays();
				final int num = bean.getNum();
				if (!TextUtils.isEmpty(time)) {
					tvTime.setText(time);
				} else {
					tvTime.setText("00:00");
				}
				// Every weekday label 1–7 is first reset to grey so a recycled row keeps no
				// highlight from its previous item; then each day in days turns theme-coloured.
				// For "1,3" these are tv_ble_clock_day1 and tv_ble_clock_day3.
				for (int i = 1; i <= 7; i++) {
					int id = ResourceTool.getId(AlarmClockActivity.this,
							"tv_ble_clock_day" + i);
					((TextView) getViewHandle(convertView, id))
							.setTextColor(getResources().getColor(
									R.color.cSecondaryGray));
				}
				if (!TextUtils.isEmpty(dayTotal)) {
					String days[] = dayTotal.split(",");
					for (String day : days) {
						int id = ResourceTool.getId(AlarmClockActivity.this,
								"tv_ble_clock_day" + day);
						((TextView) getViewHandle(convertView, id))
								.setTextColor(getResources().getColor(
										R.color.cColorTheme));
					}
				}
				final String dayTotalF = dayTotal;
				switchView.setChecked(bean.isOpen());
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 500ms 内的重复点击忽略
						final long currentTime = System.currentTimeMillis();
						if (currentTime - lastClickTime < 500) {
							// The timestamp moves forward even on ignored taps, so taps spaced
							// under 500 ms apart keep being ignored.
							lastClickTime = currentTime;
							return;
						} else {
							lastClickTime = currentTime;
							Intent intent = new Intent(AlarmClockActivity.this,
									BleClockActivity.class);
							intent.putExtra("time", TextUtils.isEmpty(time) ? "00:00"
									: time);
							intent.putExtra("days", dayTotal);
							intent.putExtra("position", num);
							startActivityForResult(intent, REQUST_ALARM_CLOCK);
						}
					}
				});
				if (!TextUtils.isEmpty(dayTotalF)) {
					// The switch gets a handler only when the slot has days set; a slot never
					// configured can't be toggled from here.
					switchView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// isCheck reads the switch state at the time of the tap: on means the
							// user is turning it off, so enable 0 is sent.
							if (switchView.isCheck()) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										// The bean is changed in place before the reply arrives,
										// so the list shows the new open state even if the device
										// later reports failure.
										bean.setOpen(false);
										lastBean = bean;
										String times[] = time.split(":");
										int hour = Integer.valueOf(times[0]);
										int minute = Integer
												.valueOf(times[1]);
										sendSetAlarmClock(num, 0, hour, minute,
												dayTotalF);
									}
								}, 500);
							} else {
								new Handler().postDelayed(new Runnable() {

									public void run() {
										lastBean = bean;
										String times[] = time.split(":");
										int hour = Integer.valueOf(times[0]);
										int minute = Integer
												.valueOf(times[1]);
										bean.setOpen(true);
										sendSetAlarmClock(num, 1, hour, minute,
												dayTotalF);
									}
								}, 500);
							}
						}
					});
				}
				return convertView;
			} else {
				convertView.setEnabled(false);
				switchView.setChecked(false);
				return convertView;
			}
		}
	}
}
