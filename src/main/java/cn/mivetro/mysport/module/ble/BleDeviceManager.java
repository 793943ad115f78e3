/*
 * An Android screen that lists eight wristband settings and actions, built from three parallel
 * arrays, and sends each command to a Bluetooth service as a broadcast. On every resume it
 * registers statusReceiver and asks for the device state. The reply enables or disables the rows
 * and calls noticeUpdate, which wakes the background threads started in onActivityResult. Those
 * threads wait on stateReplied, under this object's monitor, before they broadcast a new target,
 * step length or sleep period. commandReceiver is registered only while a command or reconnect is
 * pending. It handles the command results: it stores confirmed values in preferences and the
 * database, uploads them to the server, and for a sleep period chains set_sleeptime, set_time,
 * restart and then a reconnect.
 */
package cn.mivetro.mysport.module.ble;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.WhiteBatteryView;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pojo.response.ResponseBase;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.tools.ColorUtils;
import cn.mivetro.mysport.tools.DbTools;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.gc.materialdesign.views.LayoutRipple;
import com.gc.materialdesign.views.Switch;
import com.github.mikephil.charting.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 设备管理
 * 
 */
public class BleDeviceManager extends BaseActivity implements View.OnClickListener {
	/**
	 * Shown by enableListView(false) when the device reports status 0, and hidden again once the
	 * descriptor-write status arrives.
	 */
	private TextView tvDisconnet;
	
	/**
	 * These three header views are recoloured together by initData according to the stored battery
	 * level.
	 */
	private View vBatteryBack,vTitle,vStatusBar;
	private ImageView mIvRefresh;
	/**
	 * Started when the refresh icon is tapped; cleared only when commandReceiver gets a
	 * connect_device result.
	 */
	private Animation mAnimRotate;

	/**
	 * Receives a percentage from initData, or 0 when the device is disconnected.
	 */
	private WhiteBatteryView batteryView;

	/**
	 * REQUEST_TARGET is also sent to BleSetTarget as the "data" extra, which is how that screen
	 * tells a target edit from a step-length edit.
	 */
	public static final int REQUEST_TARGET = 4097;

	public static final int REQUEST_SLEEP = 4098;

	public static final int REQUEST_BIND = 4099;
	public static final int REQUEST_STEP_LENGTH = 4100;

	/**
	 * draws, des and data are read by the same index i, so all three must keep eight entries in
	 * the same order. Row positions are fixed: 1 target, 3 sleep, 4 auto sync, 6 version and 7
	 * binding are addressed by index elsewhere.
	 */
	private int[] draws = { R.drawable.ic_search_device, R.drawable.ic_target,
			R.drawable.ic_step_length, R.drawable.ic_sleep_mode,
			R.drawable.ic_auto_syn, R.drawable.ic_gray_screen_control,
			R.drawable.ic_device_info_gray, R.drawable.ic_device_bind };

	private String[] des = { "查找腕带", "目标", "步长设置", "睡眠模式", "定时同步", "主机主页设置",
			"设备版本", "设备绑定" };

	/**
	 * Starting subtitle for each row. The empty entries are filled in later by initData (rows 1
	 * and 3) or by refreshDeviceInfo (row 6).
	 */
	private String[] data = { "让手环震动，方便查找", "", "设置个人单步的步长", "",
			"每间隔2小时自动同步数据", "腕带主机主页设置", "", "未绑定" };

	private CommandAdapter adapter;
	private ListView lvCommand;

	/**
	 * Backing list of the ListView, filled once in initListView. Later code changes its entries in
	 * place and then calls notifyDataSetChanged.
	 */
	private ArrayList<CommandBean> commandBeans = new ArrayList<CommandBean>();

	/**
	 * Model for one row. enable starts as true, so every row can be clicked until the first
	 * device-state reply says otherwise.
	 */
	private class CommandBean {
		private String des;
		private int img;
		private String other;
		private boolean enable = true;

		public int getImg() {
			return img;
		}

		public void setImg(int img) {
			this.img = img;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		public String getOther() {
			return other;
		}

		public void setOther(String other) {
			this.other = other;
		}

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

	}

	
	private class CommandAdapter extends BaseAdapter {
		private ArrayList<CommandBean> beans;

		/**
		 * Keeps a reference to the list it is given rather than a copy, so changes to commandBeans
		 * show after notifyDataSetChanged.
		 */
		public CommandAdapter(Context context,
				ArrayList<CommandBean> commandBeans) {
			this.beans = commandBeans;
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates and styles a row only when no recycled view is offered. The cast assumes
			// the layout's root is a LayoutRipple.
			if (convertView == null) {
				convertView = LayoutInflater.from(BleDeviceManager.this)
						.inflate(R.layout.layout_lv_device_maneger, null);
				LayoutRipple layoutRipple = (LayoutRipple) convertView;
				layoutRipple.setRippleColor(getResources().getColor(
						R.color.cListItemPress));
				layoutRipple.setRippleSpeed(DrawUtils.dip2px(
						BleDeviceManager.this, 20));
			}
			ImageView tvLeft = (ImageView) getViewHandle(convertView,
					R.id.layout_lv_device_manager_iv);
			TextView tvDes = (TextView) getViewHandle(convertView,
					R.id.layout_lv_device_manager_tv_des);
			TextView tvGoal = (TextView) getViewHandle(convertView,
					R.id.layout_lv_device_managet_tv_data);
			final Switch switch1 = (Switch) getViewHandle(convertView,
					R.id.layout_lv_device_managet_switch);

			CommandBean bean = beans.get(position);
			tvLeft.setImageResource(bean.getImg());
			tvDes.setText(bean.getDes());
			String other = bean.getOther();
			// An empty subtitle is set explicitly so a recycled view does not keep the text of the
			// row it showed before.
			if (!TextUtils.isEmpty(other)) {
				tvGoal.setText(other);
			} else {
				tvGoal.setText("");
			}

			// Only the auto-sync row shows the switch. Its state comes from preferences and
			// defaults to on when nothing has been saved.
			if (position == 4) {
				switch1.setVisibility(View.VISIBLE);
				boolean autoSyn = PreTool.getBoolean(
						Constants.PRE_KEY_AUTO_SYN, true,
						"user_info", BleDeviceManager.this);
				switch1.setChecked(autoSyn);
				switch1.setBackgroundColor(getResources().getColor(
						R.color.cColorTheme));
			} else {
				switch1.setVisibility(View.GONE);
			}
			// A new listener is attached on each bind, capturing this row's position and switch,
			// so a recycled view never acts for its old row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (position) {
					case 0:
						vibrate();
						break;
					case 1:
						goSetTarget();
						break;
					case 2:
						goSetStepLength();
						break;
					case 3:
						goSetSleepTime();
						break;
					case 4:
						// Flips the switch and passes the new state on. For example, a checked
						// switch becomes unchecked and autoSynData(false) cancels the alarm.
						boolean isCheck = switch1.isCheck();
						switch1.setChecked(!isCheck);
						autoSynData(!isCheck ? true : false);
						break;
					case 5:
						startActivity(new Intent(BleDeviceManager.this,
								BleSetScreenActivity.class));
						overridePendingTransition(
								R.anim.activity_left_in,
								R.anim.activity_left_out);
						break;
					case 6:
						startActivity(new Intent(BleDeviceManager.this,
								BleDeviceInfo.class));
						overridePendingTransition(
								R.anim.activity_left_in,
								R.anim.activity_left_out);
						break;
					case 7:
						startActivityForResult(new Intent(
								BleDeviceManager.this, BleDeviceActivity.class),
								REQUEST_BIND);
						overridePendingTransition(
								R.anim.activity_left_in,
								R.anim.activity_left_out);
						break;
					default:
						break;
					}
				}
			});
			// A disabled row ignores taps. enableListView sets these flags from the device state.
			convertView.setEnabled(bean.isEnable());
			return convertView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// cNormalEnergy is read here, before any device-state reply can reach initData, which uses
		// it for the header colour.
		setContentViewNoStatuBar(R.layout.activity_device_manger);
		TextView tvBmiIncluded = (TextView) findViewById(R.id.layout_pub_title_content);
		tvBmiIncluded.setText("设备管理");
		tvDisconnet = (TextView) findViewById(R.id.device_manager_connect_status);
		findViewById(R.id.layout_pub_title_back).setOnClickListener(this);
		findViewById(R.id.device_manager_iv_refresh).setOnClickListener(this);
		vBatteryBack = findViewById(R.id.device_manager_battery);
		vTitle = findViewById(R.id.device_manager_title);
		vStatusBar =findViewById(R.id.device_manager_status_bar);
		mIvRefresh = (ImageView) findViewById(R.id.device_manager_iv_refresh);
		mIvRefresh.setOnClickListener(this);
		mAnimRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
		cNormalEnergy = getResources().getColor(R.color.cColorTheme);
		initListView();
	}

	/**
	 * Creates the adapter, so it must run in onCreate, before onResume can trigger code that calls
	 * adapter.notifyDataSetChanged.
	 */
	private void initListView() {
		for (int i = 0; i < draws.length; i++) {
			CommandBean bean = new CommandBean();
			bean.setDes(des[i]);
			bean.setImg(draws[i]);
			bean.setOther(data[i]);
			commandBeans.add(bean);
		}
		adapter = new CommandAdapter(this, commandBeans);
		batteryView = (WhiteBatteryView) findViewById(R.id.device_manager_battery_view);
		lvCommand = (ListView) findViewById(R.id.device_manager_lv);
		lvCommand.setAdapter(adapter);
		// Utils.init gives the chart library the resources it needs; it runs just before
		// convertDpToPixel here.
		Utils.init(getResources());
		lvCommand.setDividerHeight((int) Utils.convertDpToPixel(0.5f));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers the receiver before sending the state request so the reply cannot arrive
		// unheard. The reply drives enableListView and noticeUpdate.
		registerReceiver(statusReceiver, getIntentFilter());
		sendBroadcast(new Intent("cn.mivetro.ble.device_state"));
		// Updates the version and binding rows from the database on each resume, which also covers
		// a return from the bind screen.
		refreshDeviceInfo();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the guarded helper because commandReceiver may already have been unregistered after
		// its last result.
		unregisterCommandReceiver();
		unregisterReceiver(statusReceiver);
	}

	private int cNormalEnergy;
	/**
	 * Header colour used while the battery level is 3 or lower.
	 */
	private int cLowEnergy = Color.parseColor("#9C27B0");

	/**
	 * Runs only through enableListView(true), that is, once the device is connected.
	 */
	private void initData() {
		int energy = PreTool.getInt(Constants.PRE_KEY_DEVICE_ENERGY, 0,
				Constants.PRE_FILE_NAME_DEVICE_INFO, this);
		int target = PreTool.getInt(Constants.PRE_KEY_DEVICE_TARGET, 0,
				Constants.PRE_FILE_NAME_DEVICE_INFO, this);
		String sleepTime = PreTool.getString(Constants.PRE_KEY_DEVICE_SLEEP_TIME, "",
				Constants.PRE_FILE_NAME_DEVICE_INFO, this);
		// The stored level is treated as a value out of 8. For example, 6 gives 0.75 and a 75
		// percent bar, and 3 gives 37.5 percent and the low-battery fade.
		float per = energy / 8f;
		Log.e("电量：" + per);
		batteryView.setValueAnimate(per * 100);
		if (energy <= 3) {
			animateBack(vBatteryBack);
			animateBack(vTitle);
			animateBack(vStatusBar);
		}else {
			vBatteryBack.setBackgroundColor(cNormalEnergy);
			vTitle.setBackgroundColor(cNormalEnergy);
			vStatusBar.setBackgroundColor(cNormalEnergy);
		}
		// A missing stored target shows as "0". The sleep row falls back to a fixed default range
		// when nothing has been saved.
		commandBeans.get(1).setOther(Integer.toString(target));
		if (!TextUtils.isEmpty(sleepTime)) {
			commandBeans.get(3).setOther(sleepTime);
		} else {
			commandBeans.get(3).setOther("22:00~07:00");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Both receivers use this one filter, so every result reaches both while commandReceiver is
	 * registered. Each tells replies apart by the return_action extra.
	 */
	private IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mivetro.ble.return_result");
		return filter;
	}

	/**
	 * 状态广播
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("设备I管理:"+action);
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("cn.mivetro.ble.return_result")) {
					String resutl = intent
							.getStringExtra("cn.mivetro.ble.return_action");
					boolean sucess = intent.getBooleanExtra(
							"cn.mivetro.ble.return_sucess", false);
					// Only replies to the device-state request matter here; results of other
					// commands are left to commandReceiver.
					if (resutl.equals("cn.mivetro.ble.device_state")) {
						if (sucess) {
							// Status 0 disables the command rows and STATUS_DESCRIPTOR_WRITE enables them. Any other
							// status leaves them as they were, but the waiting senders are still
							// woken. An unsuccessful reply wakes them too.
							int status = intent.getIntExtra("status", 0);
							switch (status) {
							case 0:
								enableListView(false);
								break;
							case GlobalBluetoothService.STATUS_DESCRIPTOR_WRITE:
								enableListView(true);
								break;
							default:
								break;
							}
						}
						// Called whether or not the reply succeeded, so a thread waiting in a
						// sendSet method is not left blocked.
						noticeUpdate();
					}
				}
			}
		}
	};

	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("cn.mivetro.ble.return_result")) {
					String resutl = intent
							.getStringExtra("cn.mivetro.ble.return_action");
					boolean sucess = intent
							.getBooleanExtra("cn.mivetro.ble.return_sucess", false);
					// The receiver is unregistered first, whether or not the command succeeded. On
					// success the value the thread sent is saved to preferences and to the target
					// column of the bound device's record, shown in row 1, and uploaded.
					if (resutl.equals("cn.mivetro.ble.set_target")) {
						unregisterCommandReceiver();
						if (sucess) {
							PreTool.putInt(Constants.PRE_KEY_DEVICE_TARGET,
									lastTarget, Constants.PRE_FILE_NAME_DEVICE_INFO,
									BleDeviceManager.this);
							BleDeviceBean bleDeviceBean = DbTools.getBindDevice(BleDeviceManager.this);
							if (bleDeviceBean != null) {
								bleDeviceBean.setTarget(lastTarget);
								DbUtils dbUtils = GlobalVar.getDbUtils();
								try {
									dbUtils.update(bleDeviceBean, WhereBuilder.b("id", "=", bleDeviceBean.getId()), "target");
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							CommandBean commandBean = commandBeans.get(1);
							commandBean.setOther(Integer.toString(lastTarget));
							uploadTargetServer(lastTarget);
							adapter.notifyDataSetChanged();
						}
					} else if (resutl.equals("cn.mivetro.ble.set_sleeptime")) {
						// Setting a sleep period takes two steps: only a successful set_sleeptime
						// leads to the set_time broadcast, and the result of that is handled
						// below.
						if (sucess) {
							sendBroadcast(new Intent("cn.mivetro.ble.set_time"));
						}
					} else if (resutl.equals("cn.mivetro.ble.set_time")) {
						if (sucess) {
							PreTool.putString(Constants.PRE_KEY_DEVICE_SLEEP_TIME,
									lastSleep, Constants.PRE_FILE_NAME_DEVICE_INFO,
									BleDeviceManager.this);
							CommandBean commandBean = commandBeans.get(3);
							commandBean.setOther(lastSleep);
							adapter.notifyDataSetChanged();
							if (!TextUtils.isEmpty(lastSleep)) {
								// lastSleep comes from getTime as "HH:mm~HH:mm", so splitting on
								// "~" gives the start and end times.
								String[] times = lastSleep.split("~");
								uploadSleepTime(times[0], times[1]);
							}
							// After the sleep period is stored, the device is restarted. The
							// restart result below then reconnects.
							sendBroadcast(new Intent("cn.mivetro.ble.restart"));
						}
					} else if (resutl.equals("cn.mivetro.ble.vibrate")) {
						// the vibrate result needs no handling here
					} else if (resutl.equals("cn.mivetro.ble.targetVibrJate")) {
						if (sucess) {
							Log.e("目标达成震动成功");
						}
					} else if (resutl.equals("cn.mivetro.ble.connect_device")) {
						// Stops the refresh spin for both outcomes; only the toast differs.
						mIvRefresh.clearAnimation();
						if (!sucess) {
							PubTool.showToast(BleDeviceManager.this, "设备不在周围");
						}else {
							PubTool.showToast(BleDeviceManager.this, "连接成功");
						}
					}else if (resutl.equals("cn.mivetro.ble.restart")) {
						// The Handler is created on the thread that delivers the broadcast, which
						// is the main thread. The reconnect therefore runs there 2000 ms later,
						// after the receiver is unregistered.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								unregisterCommandReceiver();
								reConnect();
							}
						}, 2000);
					}
				}
			}
		}
	};

	/**
	 * lastSleep and lastTarget hold the value the worker thread sent, so the result handler saves
	 * exactly that value.
	 */
	private String lastSleep;
	private int lastTarget;
    /**
     * Makes registering and unregistering commandReceiver safe to call twice.
     */
    private boolean isRegister;
    /**
     * Read and written only while holding this object's monitor. It is cleared in onActivityResult
     * and set by noticeUpdate.
     */
    private boolean stateReplied;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the flag before the worker starts, so the worker waits for a new state reply.
		// Android calls onActivityResult just before onResume, and onResume sends the state
		// request that produces that reply.
		synchronized (this) {
			stateReplied = false;
		}
		// Each sender runs on its own thread because it may block in wait(). Waiting on the main
		// thread would also stop the receiver that calls noticeUpdate.
		switch (requestCode) {
		case REQUEST_SLEEP:
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						sendSetSleep(data);
					}
				}).start();
			break;
		case REQUEST_TARGET:
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						sendSetTarget(data);
					}
				}).start();
			break;
		case REQUEST_STEP_LENGTH:
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					sendSetStepLength(data);
				}
			}).start();
		default:
			break;
		}
	}

	/**
	 * Passes the current row-1 text as an int, parsed with Integer.valueOf. The text is numeric
	 * once initData has filled it and empty before that.
	 */
	private void goSetTarget() {
		Intent intent = new Intent(this, BleSetTarget.class);
		String target = commandBeans.get(1).getOther();
		if (!TextUtils.isEmpty(target)) {
			intent.putExtra("target", Integer.valueOf(target));
		}
		intent.putExtra("data", REQUEST_TARGET);
		startActivityForResult(intent, REQUEST_TARGET);
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_left_out);
	}
	
	/**
	 * No current value is passed, so BleSetTarget opens without a preset step length.
	 */
	private void goSetStepLength(){
		Intent intent = new Intent(this, BleSetTarget.class);
		intent.putExtra("data", REQUEST_STEP_LENGTH);
		startActivityForResult(intent,REQUEST_STEP_LENGTH);
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_left_out);
	}

	/**
	 * Passes the displayed range, or the default range set by initData, as the starting value for
	 * the editor.
	 */
	private void goSetSleepTime() {
		Intent intent = new Intent(this, SleepTimeSetActivity.class);
		String sleepTime = commandBeans.get(3).getOther();
		if (!TextUtils.isEmpty(sleepTime)) {
			intent.putExtra("time", sleepTime);
		}
		startActivityForResult(intent, REQUEST_SLEEP);
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_left_out);
	}

	/**
	 * Callers register before a command is broadcast so its result is heard. The flag makes
	 * repeated calls harmless.
	 */
	private void registerCommandReceiver() {
		if (!isRegister) {
			isRegister = true;
			registerReceiver(commandReceiver, getIntentFilter());
		}
	}

	/**
	 * Called from several places (a target result, the restart delay, onDestroy), so the flag
	 * stops a second unregister of the same receiver.
	 */
	private void unregisterCommandReceiver() {
		if (isRegister) {
			isRegister = false;
			unregisterReceiver(commandReceiver);
		}
	}

	/**
	 * The loop stops one short of the end, so the last row, binding, stays clickable while
	 * disconnected. Connected reloads the stored values; disconnected empties the battery bar and
	 * shows the notice.
	 */
	private void enableListView(boolean sucess) {
		for (int i = 0; i < commandBeans.size() - 1; i++) {
			CommandBean commandBean = commandBeans.get(i);
			commandBean.setEnable(sucess);
		}
		if (sucess) {
			initData();
			tvDisconnet.setVisibility(View.GONE);
		} else {
			batteryView.setValueAnimate(0);
			tvDisconnet.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the monitor until noticeUpdate calls notifyAll after a device state reply. After a
	 * successful reply enableListView has updated the row flags, so the check below sees the current connection. A
	 * missing target extra falls back to 6000.
	 */
	private synchronized void sendSetTarget(Intent data) {
		try {
			if (data == null) {
				return;
			}
			while (!stateReplied) {
				wait();
			}
			if (commandBeans.get(1).isEnable()) {
				registerCommandReceiver();
				int target = data.getIntExtra("target", 6000);
				// Saved before the broadcast so the set_target success handler stores and uploads
				// the same number.
				lastTarget = target;
				Intent intent = new Intent();
				intent.setAction("cn.mivetro.ble.set_target");
				intent.putExtra("target", target);
				sendBroadcast(intent);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Waits for the state reply like sendSetTarget and sends only if row 2 is enabled, defaulting
	 * to 70. commandReceiver has no branch for this result, so nothing is stored locally.
	 */
	private synchronized void sendSetStepLength(Intent data) {
		try {
			if (data == null) {
				return;
			}
			while (!stateReplied) {
				wait();
			}
			if (commandBeans.get(2).isEnable()) {
				registerCommandReceiver();
				int target = data.getIntExtra("stepLength", 70);
				Intent intent = new Intent();
				intent.setAction("cn.mivetro.ble.ser_user_info");
				intent.putExtra("stepLength", target);
				sendBroadcast(intent);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits for the state reply before the null check, then checks the enabled flag of row 1,
	 * which enableListView always sets to the same value as the sleep row.
	 */
	private synchronized void sendSetSleep(Intent data) {
		try {
			while (!stateReplied) {
				wait();
			}
			if (commandBeans.get(1).isEnable()) {
				if (data == null) {
					return;
				}
				registerCommandReceiver();
				String time = getTime(data);
				lastSleep = time;
				Intent intent = new Intent();
				intent.setAction("cn.mivetro.ble.set_sleeptime");
				intent.putExtra("time", time);
				sendBroadcast(intent);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the text shown in the sleep row. For example, extras "7", "5", "22" and "30" give
	 * "07:05~22:30".
	 */
	private String getTime(Intent t) {
		String sHour = t.getStringExtra("sHour");
		String sMinute = t.getStringExtra("sMinute");
		String eHour = t.getStringExtra("eHour");
		String eMinute = t.getStringExtra("eMinute");
		sHour = addZero(sHour);
		sMinute = addZero(sMinute);
		eHour = addZero(eHour);
		eMinute = addZero(eMinute);
		StringBuilder time = new StringBuilder();
		time.append(sHour).append(":").append(sMinute).append("~").append(eHour)
				.append(":").append(eMinute);
		return time.toString();
	}

	/**
	 * Pads only one-character strings, so "9" becomes "09" and "10" stays as it is.
	 */
	private String addZero(String s) {
		return s.length() == 1 ? "0" + s : s;
	}
	
	/**
	 * notifyAll must hold the monitor, hence synchronized. The flag stays true, so a thread that
	 * checks it later does not wait, until the next onActivityResult clears it.
	 */
	private synchronized void noticeUpdate() {
		stateReplied = true;
		notifyAll();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Registers commandReceiver before reconnecting so the connect_device result can stop the
		// spin and show a toast.
		case R.id.device_manager_iv_refresh:
			mIvRefresh.startAnimation(mAnimRotate);
			registerCommandReceiver();
			reConnect();
			break;
		case R.id.layout_pub_title_back:
			onBack();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs the network call in doInBackground, then parses the reply in onPostExecute on the main
	 * thread. The outcome is only logged; the local value is already saved.
	 */
	private void uploadTargetServer(int target){
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				InterfaceTool interfaceTool = new InterfaceTool(BleDeviceManager.this);
				return interfaceTool.saveTarget(params[0], "0");
			}
			protected void onPostExecute(String result) {
				ResponseBase responseBase = FastJsonUtils.parseObject(result, ResponseBase.class);
				if (responseBase != null) {
					if (responseBase.isSuccess()) {
						Log.e("保存运动目标成功");
					}else {
						Log.e(Integer.valueOf(responseBase.getErrorCode()));
					}
				}
			}
		}.execute(target+"");
	}
	
	/**
	 * Same pattern as uploadTargetServer, with the start and end times passed as the two
	 * parameters.
	 */
	private void uploadSleepTime(String startTime,String endTime){
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				InterfaceTool interfaceTool = new InterfaceTool(BleDeviceManager.this);
				return interfaceTool.saveSleepTime(params[0], params[1],2);
			}
			protected void onPostExecute(String result) {
				ResponseBase responseBase = FastJsonUtils.parseObject(result, ResponseBase.class);
				if (responseBase != null) {
					if (responseBase.isSuccess()) {
						Log.e("保存睡眠时段成功");
					}else {
						Log.e(Integer.valueOf(responseBase.getErrorCode()));
					}
				}
			}
		}.execute(startTime,endTime);
	}
	
	/**
	 * A one-way command. commandReceiver is not registered here, and its vibrate branch does
	 * nothing anyway.
	 */
	private void vibrate(){
		Intent intentVibrate = new Intent("cn.mivetro.ble.vibrate");
		intentVibrate.putExtra("vibrateType", 3);
		intentVibrate.putExtra("vibrateMode", 3);
		intentVibrate.putExtra("vibrateTime", 9);
		sendBroadcast(intentVibrate);
	}
	
	/**
	 * Looks up the first device record for the stored user name. The version goes into the
	 * second-to-last row, and the last row shows the bound or unbound label according to whether a
	 * MAC is stored.
	 */
	private void refreshDeviceInfo() {
		DbUtils dbUtils = GlobalVar.getDbUtils();
		String userName = PreTool.getString("user_name", "",
				"user_info", this);
		try {
			BleDeviceBean beans = (BleDeviceBean) dbUtils.findFirst(Selector.from(
					BleDeviceBean.class).where("deviceUserName", "=", userName));
			if (beans != null) {
				String version = beans.getDeviceVersion();
				if (!TextUtils.isEmpty(version)) {
					commandBeans.get(commandBeans.size() - 2).setOther(version);
					adapter.notifyDataSetChanged();
				}
				String mac = beans.getDeviceMac();
				commandBeans.get(commandBeans.size() - 1).setOther(TextUtils.isEmpty(mac) ? "未绑定" : "已绑定");
				adapter.notifyDataSetChanged();
			} else {
				// With no record for this user, the binding row goes back to its initial unbound
				// label.
				commandBeans.get(commandBeans.size() - 1).setOther("未绑定");
				adapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the normal and low colours to ColorUtils for this one view; initData calls it for each
	 * header view when the battery is low.
	 */
	private void animateBack(View view) {
		ColorUtils.colorChange(cNormalEnergy, cLowEnergy, new View[] { view });
	}

	@Override
	public void onBack() {
		super.onBack();
	}

	/**
	 * With a bound device that has a MAC, asks the service to connect to that address. Otherwise
	 * it opens the device screen to bind one, and no connect result is broadcast.
	 */
	private void reConnect() {
		Intent intent = new Intent("cn.mivetro.ble.connect_device");
		BleDeviceBean bleDeviceBean = DbTools.getBindDevice(this);
		if (bleDeviceBean != null && !TextUtils.isEmpty(bleDeviceBean.getDeviceMac())) {
			intent.putExtra("address", bleDeviceBean.getDeviceMac());
			sendBroadcast(intent);
		}else {
			startActivityForResult(new Intent(this, BleDeviceActivity.class),
					REQUEST_BIND);
		}
	}


	/**
	 * The alarm PendingIntent is built the same way each time (request code 0, same action), so
	 * the one made for cancel matches the one that was scheduled. The choice is saved to
	 * preferences first, so the switch shows it on the next bind.
	 */
	private void autoSynData(boolean isOpen) {
		Intent intent = new Intent("cn.mivetro.ble.syn_all_data");
		intent.putExtra("data", "fromAuto");
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(ALARM_SERVICE);
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);
		PreTool.putBoolean(Constants.PRE_KEY_AUTO_SYN, isOpen,
				"user_info", this);
		if (!isOpen) {
			alarmManager.cancel(mPendingIntent);
		} else {
			long ct = SystemClock.elapsedRealtime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			String hmd = dateFormat.format(new Date());
			int aHourSecond = 60 * 60;
			int twoHourSecond = 2 * aHourSecond;
			String[] hmds = hmd.split(":");
			// seconds until the next even two-hour boundary
			int trigger = twoHourSecond
					- (Integer.valueOf(hmds[0]) * aHourSecond
							+ Integer.valueOf(hmds[1]) * 60 + Integer
								.valueOf(hmds[2])) % twoHourSecond;

			// For example, at 13:30:00 the seconds of the day are 48600, and 48600 % 7200 = 5400,
			// so trigger = 1800 and the first alarm fires at 14:00. Exactly at 14:00:00 the
			// remainder is 0, which gives 7200 and a 16:00 alarm. The offset is added to the
			// elapsed clock, and the alarm then repeats every two hours.
			long triggerTime = ct + trigger * 1000;
			Log.i("trigger:" + triggerTime);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					triggerTime, 2 * AlarmManager.INTERVAL_HOUR, mPendingIntent);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

}
