/*
 * Runs the screen that binds a Bluetooth LE device by scanning a QR code and then, depending on
 * the launching intent's command extra, either pulls trace and sleep data with a progress ring or
 * reads and edits the device's five alarm slots. Requests go out as broadcasts with
 * "cn.mivetro.ble.*" actions. Replies come back through mUiReceiver, which listens on
 * "cn.mivetro.ble.return_result" and dispatches on the "cn.mivetro.ble.return_action" extra;
 * UICallBack offers matching handlers for direct calls from GlobalBluetoothService. Panels are
 * swapped by the show*Layout helpers, and a progress value of 100 marks a finished sync that
 * several handlers check. Alarm state lives in listClock, indexed by slot number and mirrored into
 * a local database through DbUtils, while alarmClockNum tracks which slot a reply belongs to.
 */
package cn.mivetro.mysport.module.ble;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.ResourceTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.CircleView;
import cn.mivetro.mysport.custom.RoundProgressBar;
import cn.mivetro.mysport.custom.SwitchView;
import cn.mivetro.mysport.pojo.NoticeClockBean;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.qrcode.CaptureActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BindBleActivity extends BaseActivity {
	
	/**
	 * @action 连接设备
	 */
	public static final int 	GETDEVICEFROMQRCODE = 1;
	/**
	 * Default for the BLE_COMMAND extra; it matches neither command, so the dispatch switches then
	 * run nothing once the link is ready.
	 */
	public static final int GETNONE = 0;
	/**
	 * Assigned only in initSensor, where it targets BluetoothLeService for both startService and
	 * bindService.
	 */
	Intent bindIntent;
	
	/**
	 * Upper bound on the day count sent to the device in getBleData; for example, 45 days since
	 * the last upload are sent as 29.
	 */
	private static final int MAX_DATE_RANGE = 29;
	/** 扫描固件地址 */
	public static final String BLE_DEFAULT_ADDRESS = "defaultAdress";
	public static final String BLE_COMMAND = "command";
	/**
	 * Values of the BLE_COMMAND extra that targetCommand is compared against; they start at 256
	 * and count up from there.
	 */
	public static final int COMMAND_GET_TRACE = 256;
	public static final int COMMAND_GET_CLOCK = COMMAND_GET_TRACE + 1;
	public static final int COMMAND_SET_LOSS = COMMAND_GET_TRACE + 2;
	/**
	 * Read from the "reScan" extra on service connect; when true the scanner opens instead of
	 * connecting, and a cancelled scan (result code 0) finishes this activity.
	 */
	boolean reScan;

	/**
	 * MAC address saved under "ble_address" in the "user_info" preferences;
	 * UICallBack.onDeviceDisConnected ignores devices whose address differs from it.
	 */
	String defaultAddress;
	RoundProgressBar pbRoundProgressBar = null;
	ImageView uploaadImageView = null;
	View layoutBleDisable;
	View layoutBleInit;
	Animation operatingAnimUp;
	Animation operatingAnimAlpha;
	View layoutBleDisconnect;
	View layoutScanWaitting;

	View layoutProgress = null;
	TextView tvBleResult = null;
	TextView tvBleInfo = null;
	TextView tvAddInfo = null;
	ImageView img_wait = null;
	View layoutConnectWaitting;
	Button btnBleHis;
	Dialog dialogWaitting = null;
	private boolean isChange = false;
	@Override
	protected void onResume() {
		super.onResume();
		if(isChange){
			tvAddInfo.setTextSize(56);
			tvAddInfo.setText("0%");
			GlobalVar.stepInfo=0;
			GlobalVar.disInfo=0;
			GlobalVar.calInfo=0.0;
			isChange = false;
		}
	}
	// 标识是否注册广播
	private boolean isRegister;
	/**
	 * Set from GlobalBluetoothService.getInstance() in startBle and cleared in
	 * onServiceDisconnected; while null, getReadyforConnect only stores the address.
	 */
	GlobalBluetoothService mService;
	/**
	 * startBle overwrites this with the intent's BLE_COMMAND extra, falling back to GETNONE, so
	 * this initial value holds only until then.
	 */
	private int targetCommand = COMMAND_GET_TRACE;
	
	View layoutClockList;
	Animation data_upload;
	private ClockAdapter mClockAdapter;
	private ListView lv_clock;
	/**
	 * After initClock it always holds five entries, and index i is slot i; the adapter,
	 * onActivityResult and the alarm reply handlers all index into it by slot number.
	 */
	private ArrayList<NoticeClockBean> listClock;
	/**
	 * 4096 doubles as the request code for BleClockActivity, while onActivityResult switches on
	 * the result code, expecting 4096 for confirm and 4097 for cancel.
	 */
	public static final int RESULT_CODE_CONFIRM = 4096;
	public static final int RESULT_CODE_CANCLE = RESULT_CODE_CONFIRM+1;
	/**
	 * Bean whose set-alarm request is in flight; on a successful reply it is written into
	 * listClock and the database.
	 */
	private NoticeClockBean 	lastBean;
	/**
	 * Slot index (0 to 4) of the next expected alarm reply; reset to 0 when a read starts, on
	 * disconnect and in backToMain.
	 */
	private int                   	alarmClockNum = 0;
	private  DbUtils dbUtils;
	/**
	 * Time of backToMain, used only to log how long it took before onDestroy ran.
	 */
	private long lastTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindble);
		// The receiver is registered before checkDefault, because startBle may send a device_state
		// request whose reply must be caught; initComponent must run first since checkDefault
		// touches the layouts.
		registerReciever();
		initComponent();
		checkDefault();
	}

	@Override
	public void onBackPressed() {
		// Back leaves only while the alarm list is showing in clock mode; in every other state the
		// press is swallowed, because super.onBackPressed is never called.
		if(targetCommand==COMMAND_GET_CLOCK && layoutClockList.getVisibility()==View.VISIBLE){
			backToMain();
		}
	}
	
	private void backToMain() {
		lastTime= System.currentTimeMillis();
		// Clears the static callback so the service stops calling into this activity after it
		// finishes.
		BaseBleService.setUiCallBack(null);
		unRegister();
		alarmClockNum = 0;
		sendBroadcast(new Intent("cn.mivetro.ble.clear_data"));
		startActivity(new Intent(this, BukoMainActivity.class));
		finish();
	}

	@SuppressWarnings("deprecation")
	private void initComponent() {
		findViewById(R.id.btn_connect).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(BindBleActivity.this,
								CaptureActivity.class), GETDEVICEFROMQRCODE);
					}
				});
		findViewById(R.id.btn_skip_connect).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						backToMain();
					}
				});
		btnBleHis = (Button) findViewById(R.id.btn_ble_history);
		btnBleHis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history button acts only once the sync has reached 100 percent.
				if (pbRoundProgressBar.getProgress() == 100) {
					backToMain();
				}

			}
		});
		layoutProgress = findViewById(R.id.layout_progress);
		layoutBleDisable = (View) findViewById(R.id.layout_ble_disable);
		findViewById(R.id.btn_ble_start).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						reStartBle();
					}
				});
		findViewById(R.id.btn_ble_skip).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						backToMain();
					}
				});
		layoutBleInit = (View) findViewById(R.id.layout_ble_init);
		pbRoundProgressBar = (RoundProgressBar) findViewById(R.id.pb_round);
		uploaadImageView = (ImageView) findViewById(R.id.uploaadImageView);
		tvBleResult = (TextView) findViewById(R.id.tv_ble_dataresult);
		tvBleInfo = (TextView) findViewById(R.id.tv_ble_datainfo);
		tvAddInfo = (TextView) findViewById(R.id.tv_ble_addinfo);
		layoutBleDisconnect = (View) findViewById(R.id.layout_ble_disconnect);
		findViewById(R.id.btn_connect_skip).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						backToMain();
					}
				});
		findViewById(R.id.btn_ble_reconnect).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showScanWaitingLayout();
						connectDevice();
					}
				});
		layoutScanWaitting = findViewById(R.id.layout_scan_waitting);

		data_upload = AnimationUtils.loadAnimation(this, R.anim.data_upload);
		LinearInterpolator lip = new LinearInterpolator();
		data_upload.setInterpolator(lip);
		data_upload.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		layoutConnectWaitting = findViewById(R.id.layout_ble_wattintgfor_coonect);
		img_wait = (ImageView) findViewById(R.id.img_wait);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// The spinner and upload icon start animating at once, even while their panels are still
		// hidden.
		img_wait.startAnimation(operatingAnim);
		
		uploaadImageView.startAnimation(data_upload);

		operatingAnimUp = AnimationUtils.loadAnimation(this, R.anim.raise_up);
		operatingAnimAlpha = AnimationUtils.loadAnimation(this,
				R.anim.show_alpha_in);
		LinearInterpolator lin2 = new LinearInterpolator();
		operatingAnimUp.setInterpolator(lin2);
	    // tvBleInfo is hidden by showGetDayLayout; this listener makes it visible when the rise
	    // animation starts in onGetResult.
	    operatingAnimUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				tvBleInfo.setVisibility(View.VISIBLE);
			}
		});
		// Reveals the history button, which showGetDayLayout hid, as its fade-in starts.
		operatingAnimAlpha
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
						btnBleHis.setVisibility(View.VISIBLE);
					}
				});
		
		// 初始化闹钟
		initClock();
	}
	
	// 初始化闹钟
	private void initClock() {
		layoutClockList = findViewById(R.id.layout_ble_clock_list);
		lv_clock = (ListView) findViewById(R.id.lv_ble_clock_content);
		listClock = new ArrayList<NoticeClockBean>();
	    mClockAdapter = new ClockAdapter();
	    TextView emptyView = new TextView(this);
	    emptyView.setText("⊙﹏⊙‖ 暂无闹钟");
	    emptyView.setTextSize(30);
	    DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
				DrawerLayout.LayoutParams.MATCH_PARENT,
				DrawerLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
	    emptyView.setGravity(Gravity.CENTER);
	    lv_clock.setEmptyView(emptyView);
	    lv_clock.setAdapter(mClockAdapter); 
	    
	    findViewById(R.id.ble_clock_ll_tittle_back).setOnClickListener(new OnClickListener(){
		   @Override
		   public void onClick(View v){
			   	backToMain();
		   }
	    });
	    
	    // Creates five closed default slots numbered 0 to 4; they must exist before the database
	    // overlay, because set() only accepts an existing index.
	    for(int i=0;i<5;i++){
	    	NoticeClockBean clockBean = new NoticeClockBean();
	    	clockBean.setOpen(false);
	    	clockBean.setNum(i);
	    	listClock.add(clockBean);
	    }
	    mClockAdapter.notifyDataSetChanged();
		// 用数据库中保存的闹钟覆盖默认列表
	    dbUtils = DbUtils.create(context);
	    List<NoticeClockBean> list = null;
	    try {
			list = dbUtils.findAll(NoticeClockBean.class);
			if(list!=null){
				Log.e("保存的列表："+list.size());
				for(NoticeClockBean bean: list){
					// Stored rows are placed by their num, so a saved row with num 3 replaces the
					// fourth default; num must lie in 0 to 4 for set() to accept it.
					listClock.set(bean.getNum(), bean);
				}
				mClockAdapter.notifyDataSetChanged();
			}else{
				Log.e("保存的列表：");	
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void startBle() {
		mService = GlobalBluetoothService.getInstance();
		// Installs a new UICallBack so direct callbacks from the global service reach this
		// activity.
		GlobalBluetoothService.setUiCallBack(new UICallBack());
		Intent data = getIntent();
		if (data != null) {
			targetCommand = data.getIntExtra(BLE_COMMAND,
					GETNONE);
		}
		String address = PreTool.getString(
				"ble_address", null, "user_info", this);
		// With no saved address the init panel is shown; otherwise the service is asked for its
		// state, and the reply arrives as return_action device_state and goes to handleStatus.
		if (TextUtils.isEmpty(address)) {
			layoutBleInit.setVisibility(View.VISIBLE);
		} else {
			 sendBroadcast(new Intent("cn.mivetro.ble.device_state"));
		}
	}

	private void checkDefault() {
		// 获取已经配置好的蓝牙设备
		defaultAddress = PreTool.getString("ble_address",
				null, "user_info", this);

		// Only null is tested here, so an empty saved address hides the init panel, while
		// startBle, using TextUtils.isEmpty, shows it again if Bluetooth is on.
		if (defaultAddress != null) {
			layoutBleInit.setVisibility(View.GONE);
		} else {
			layoutBleInit.setVisibility(View.VISIBLE);
		}
		checkBle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code: 4096 and 4097 come from
		// BleClockActivity, 0 is Activity.RESULT_CANCELED, and 1 is the scanner's result.
		switch (resultCode) {
		case 4096: {
			Bundle bundle = data.getExtras();
			  if(bundle!=null){  
			   final String time =bundle.getString("time");
			   final String days =bundle.getString("days");
			   final int pos = bundle.getInt("position");
			   final NoticeClockBean bean = new NoticeClockBean();
			   // The "position" extra carries the slot num the adapter passed in, so
			   // listClock.get(pos) resolves to that slot.
			   bean.setNum(listClock.get(pos).getNum());
			   bean.setTime(time);
			   bean.setDays(days);
			   
			   //设置成功后就手动设置成打开
			   bean.setOpen(true);
			   // The editor's time is "HH:mm"; for "07:30", times becomes ["07","30"], which gives
			   // hour 7 and minute 30.
			   final String[] times = time.split(":");
			   showWaitDialog("正在设置闹钟...");
			   // The set request is sent 500 ms later on the main thread, while the wait dialog
			   // stays up until onSetAlarmClockReturn dismisses it.
			   new Handler().postDelayed(new Runnable() {
				   @Override
				   public void run() {
					   sendSetAlarmClock(bean.getNum(), 1, Integer.valueOf(times[0]), Integer.valueOf(times[1]), days);
				   }
			   }, 500);
				   // lastBean is assigned right away, before the delayed send, so the reply
				   // handler finds it.
				   lastBean = bean;
			  }
		}
		break;
		// 取消
		case 4097:
			break;
		case 0:
			if (reScan) {
				finish();
			}
			break;
		case GETDEVICEFROMQRCODE:
			// The scanned text is used directly as the device address.
			String code = data.getStringExtra("code");
			getReadyforConnect(code);
			break;
		default:
			Log.e("返回BindBleActivity");
			break;
		}
	}

	/**
	 * Saves the address to preferences and GlobalBluetoothService, then runs the command at once
	 * if the service is already connected to that device. If it is connected to a different
	 * device, it disconnects everything and resets progress. In all other cases it records the
	 * address on the service and starts a scan.
	 */
	private void getReadyforConnect(String code) {
		PreTool.putString("ble_address", code, "user_info", this);
		defaultAddress = code;
		GlobalBluetoothService.defaultAddress = defaultAddress;
		Log.d(defaultAddress);
		if (mService != null) {
			boolean isConnect = false;
			String mAddress = mService.connectDeviceAddress;
			List<BluetoothDevice> listConnectedDevice = mService.getConnectedDevices();
			// The service counts as connected only when its remembered address appears in its list
			// of connected devices; mAddress is therefore non-null inside the isConnect branch.
			if (mAddress != null && listConnectedDevice != null) {
				for (BluetoothDevice bleDevice : listConnectedDevice) {
					if (bleDevice.getAddress().equals(mAddress)) {
						isConnect = true;
						break;
					}
				}
			}
			if (isConnect) {
				if (mAddress.equals(code)) {
					Log.e("设备已经存在，开始获取数据");
					switch (targetCommand) {
					case COMMAND_GET_TRACE:
						getBleData();
						break;
					case COMMAND_GET_CLOCK:
						getAlarmData();
						break;
					default:
						break;
					}
					return;
				} else {
					// 断开
					mService.disconnectAll();
					pbRoundProgressBar.setProgress(0);
				}
			}

			mService.connectDeviceAddress = code;
			layoutScanWaitting.setVisibility(View.VISIBLE);
			layoutBleDisable.setVisibility(View.GONE);
			layoutBleDisconnect.setVisibility(View.GONE);
			layoutBleInit.setVisibility(View.GONE);
			layoutProgress.setVisibility(View.GONE);
			// Found devices are then reported through onDeviceDiscovered on the receiver or
			// callback path.
			mService.scan(true);
		}
	}

	/**
	 * 获取闹钟列表
	 */
	private void getAlarmData(){
		// Restarts from slot 0 and requests only that slot; each reply advances alarmClockNum, and
		// UICallBack.onGetAlarmData requests each following slot itself.
		alarmClockNum = 0;
		showGetAlarmLayout();
		sendGetAlarmClock(0);
	}
	
	private void getBleData() {
		int progress = pbRoundProgressBar.getProgress();
		// At 100 the data has already been read, so no new request is made.
		if (progress != 100) {
			// 设置布局
			showGetDayLayout();
			String maxDate = PreTool.getString(
					Constants.PRE_KEY_GET_LAST_BLE_DATE, null, "user_info", this);
			Log.d("蓝牙数据最后上传时间 ---------------------------->:" + maxDate);
			// Parsing "yyyy-MM-dd" gives local midnight of the last upload day, and the integer
			// division floors, so 3 days and 5 hours after that midnight (77 h) gives dayLong 3.
			SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date currentDate = new Date();
			Intent intent = new Intent("cn.mivetro.ble.get_trace_and_sleep");
			if (maxDate == null) {
				// With no previous upload, 0 is sent as the day count.
				intent.putExtra("traceDay", 0);
				sendBroadcast(intent);
			} else {
				try {
					Date lastDate = spf.parse(maxDate);
					long between = currentDate.getTime() - lastDate.getTime();
					int dayLong = (int) (between / (24 * 60 * 60 * 1000));
					if (dayLong > MAX_DATE_RANGE) {
						dayLong = MAX_DATE_RANGE;
					}
					intent.putExtra("traceDay", dayLong);
					sendBroadcast(intent);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void checkBle() {
		// getDefaultAdapter returns null on hardware without Bluetooth; in that case only a toast
		// is shown and no panel changes.
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			Toast resultToast = Toast.makeText(
					BindBleActivity.this.getApplicationContext(), "你的手机不支持蓝牙设备!",
					Toast.LENGTH_LONG);
			resultToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					0, 300);
			resultToast.show();
		} else {
			if (BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
				layoutBleDisable.setVisibility(View.VISIBLE);
				layoutBleInit.setVisibility(View.GONE);
			} else {
				startBle();
			}
		}
	}

	private void reStartBle() {
		// enable() returns before the adapter is on, so checkBle runs 3 s later; if the adapter is
		// still off, the disabled panel comes back.
		BluetoothAdapter.getDefaultAdapter().enable();
		showWaitDialog("蓝牙开启中...");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				layoutBleDisable.setVisibility(View.GONE);
				layoutBleDisconnect.setVisibility(View.GONE);
				layoutProgress.setVisibility(View.GONE);
				checkBle();
			}
		}, 3000);
	}

	private void initSensor() {
		// Compares the version string lexicographically with String.compareTo; only then is
		// BluetoothLeService started and bound, and the command read from the intent.
		if (Build.VERSION.RELEASE.compareTo("4.3") >= 0) {
			bindIntent = new Intent(BindBleActivity.this,
					BluetoothLeService.class);
			Intent data = getIntent();
			if (data != null) {
				targetCommand = data.getIntExtra(BLE_COMMAND,
						GETNONE);
			}
			getApplication().startService(bindIntent);
			getApplication().bindService(bindIntent, mServiceConnection,
					BIND_AUTO_CREATE);
		}
	}

	/**
	 * On connect it installs UICallBack and reads the reScan flag and the address extra. It then
	 * connects to the known address, shows the init panel if there is none, or in rescan mode
	 * opens the scanner instead.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			Log.e("蓝牙服务开启");
			if (Build.VERSION.RELEASE.compareTo("4.3") >= 0) {
				GlobalBluetoothService.setUiCallBack(new UICallBack());
				reScan = getIntent().getBooleanExtra("reScan", false);
	
				String adress = getIntent().getStringExtra(BLE_DEFAULT_ADDRESS);
				if (!TextUtils.isEmpty(adress)) {
					defaultAddress = adress;
				}
	
				if (reScan == false) {
					if (defaultAddress != null && !defaultAddress.equals("")) {
						getReadyforConnect(defaultAddress);
					} else {
						layoutBleInit.setVisibility(View.VISIBLE);
					}
				} else {
					startActivityForResult(new Intent(BindBleActivity.this,
							CaptureActivity.class), GETDEVICEFROMQRCODE);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			Log.e("蓝牙服务中断" + classname.getClassName());
			mService = null;
		}
	};

	@Override
	protected void onDestroy() {
		// Clears the static callback and the receiver; the isRegister guard keeps a second
		// unRegister after onGetResult harmless.
		BaseBleService.setUiCallBack(null);
		unRegister();
		super.onDestroy();
		Log.d("onDestory" + (System.currentTimeMillis() - lastTime));
	}

	private void showWaitDialog(String content) {
		// Each call builds a new dialog and replaces the field, so dismissDialog closes only the
		// latest one; it is not cancelable, so only dismissDialog closes it.
		dialogWaitting = new Dialog(BindBleActivity.this,
				R.style.fx_android_tools_transparent_dialog);
		dialogWaitting.setCancelable(false);
		View view = getLayoutInflater().inflate(
				R.layout.fx_android_tools_dialog_wait, null);
		dialogWaitting.setContentView(view);
		TextView tvContent = (TextView) view
				.findViewById(R.id.dialog_wait_msg);
		tvContent.setText(content);
		dialogWaitting.show();
	}

	private void dismissDialog() {
		if (dialogWaitting != null) {
			dialogWaitting.dismiss();
		}
	}

	// 设备发现回调
	private void onDeviceDiscovered(final String address) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast resultToast = Toast.makeText(
						BindBleActivity.this.getApplicationContext(), "发现设备"
								+ address, Toast.LENGTH_LONG);
				resultToast
						.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
								300);
				resultToast.show();
				
				showWaittingConnectLayout();
			}
		});
	}

	@SuppressWarnings("deprecation")
	// 设备连接回调
	private void onDeviceConnected(final String mBluetoothDevice) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	// 设备断开回调
	private void onDeviceDisConnected() {
		int progress = pbRoundProgressBar.getProgress();
		if (progress != 100) {
			showReConnectLayout();
			dismissDialog();
			alarmClockNum = 0;
			layoutClockList.setVisibility(View.GONE);
			mClockAdapter.notifyDataSetChanged();
		}

	}

	// 获取服务完成之后进入操作流程
	private void onServiceDiscovered() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				switch (targetCommand) {
				case COMMAND_GET_TRACE:
					getBleData();
					break;
				case COMMAND_GET_CLOCK:
					getAlarmData();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * A valid frame has at least 12 bytes, a slot index in byte 1 within listClock, and hour and
	 * minute bytes whose hex digits read as a decimal number. For example, 0x23 prints "23" and
	 * passes, while 0x1A prints "1a" and fails, and a negative byte prints "ffffffff" and fails
	 * too.
	 */
	private boolean isValidClockData(byte[] valByte) {
		if (valByte.length < 12 || valByte[1] < 0 || valByte[1] >= listClock.size()) {
			return false;
		}
		try {
			Integer.valueOf(Integer.toHexString(valByte[3]));
			Integer.valueOf(Integer.toHexString(valByte[4]));
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Handles one alarm reply from the receiver path. Byte 1 is the slot, byte 2 equal to 1 means
	 * open, bytes 3 and 4 hold the hour and minute as hex digits, and bytes 5 to 11 are day flags.
	 * Byte 5 maps to day 7 and bytes 6 to 11 map to days 1 to 6.
	 */
	private void onGetAlarmData(byte[] valByte) {
		// An invalid frame is handled the same way as a missing one, so the current slot is
		// cleared.
		if (valByte != null && !isValidClockData(valByte)) {
			valByte = null;
		}
		if(valByte!=null){
			int num = valByte[1];
			// The hex text is later parsed as decimal, so byte 0x08 becomes "8" and then hour 8.
			String hour = Integer.toHexString(valByte[3]);
			String minute = Integer.toHexString(valByte[4]);
			StringBuilder daysBuilder = new StringBuilder();
			// For example, nonzero flags at bytes 5 and 7 append "7," then "2,", so the days
			// string becomes "7,2" after the trailing comma is removed.
			for (int i = 5; i <= 11; i++) {
				if(valByte[i]!=0){
					if(i==5){
						daysBuilder.append(7).append(",");
					}else{
						daysBuilder.append(i - 5).append(",");
					}
				}
			}
			// 处理掉最后一个逗号
			if (daysBuilder.length() > 0
					&& daysBuilder.lastIndexOf(",") == daysBuilder.length() - 1) {
				daysBuilder.deleteCharAt(daysBuilder.length() - 1);
			}
			// The list entry is changed in place, so the adapter picks up the new values on its
			// next refresh.
			final NoticeClockBean bean = listClock.get(num);
			Calendar calendar = Calendar.getInstance();
			// Calendar is lenient by default, so an hour of 25 wraps into "01:..."; hour 8 with
			// minute 5 formats as "08:05".
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
			calendar.set(Calendar.MINUTE, Integer.valueOf(minute));
			bean.setDays(daysBuilder.toString());
			bean.setTime(dateFormat.format(calendar.getTime()));
			bean.setNum(num);
			bean.setOpen(valByte[2] == 1 ? true : false);
			
			//更新UI
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mClockAdapter.notifyDataSetChanged();
				}
			}); 
			// 更新到数据库
			try {
				// Upsert by slot: if a row with this num exists, only num, time, days and isOpen
				// are updated; otherwise saveBindingId inserts the bean.
				NoticeClockBean bean2 = dbUtils.findFirst(Selector.from(NoticeClockBean.class).where("num", "=", num));
				if(bean2!=null){
					dbUtils.update(bean, WhereBuilder.b("num", "=", num), "num", "time", "days", "isOpen");
				}else{
					dbUtils.saveBindingId(bean);
				}
				
			} catch (DbException e) {
				Log.e("数据库保存或更新异常");
				e.printStackTrace();
			}
		
		}else{
			//没有数据那么说明，这个num 闹钟并不存在，那么数据库将数据库更新
			//更新到列表
			NoticeClockBean clockBean = listClock.get(alarmClockNum);
			clockBean.setOpen(false);
			clockBean.setDays(null);
			clockBean.setTime(null);
			try {
				NoticeClockBean bean2 = dbUtils.findFirst(Selector.from(NoticeClockBean.class).where("num", "=", alarmClockNum));
				if(bean2!=null){
					dbUtils.update(clockBean, WhereBuilder.b("num", "=", alarmClockNum), "num", "time", "days", "isOpen");
				}else{
					dbUtils.saveBindingId(clockBean);
				}
			} catch (DbException e) {
				Log.e("数据库保存或更新异常");
				e.printStackTrace();
			}
		
			//更新UI
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mClockAdapter.notifyDataSetChanged();
				}
			}); 
		}
		
		// The read ends after slot 4, when the wait dialog opened by showGetAlarmLayout closes;
		// every earlier reply only advances the counter.
		if(alarmClockNum==4){
			dismissDialog();
		}else{
			alarmClockNum++;
		}
	}

	/**
	 * The dialog closes whatever the outcome. On success lastBean replaces its slot in listClock
	 * and is upserted into the database, and on failure only a toast appears.
	 */
	private void onSetAlarmClockReturn(boolean sucess){
		dismissDialog();
		if(sucess){
			listClock.set(lastBean.getNum(),lastBean);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mClockAdapter.notifyDataSetChanged();
				}
			}); 
			//保存到数据库
			try {
				NoticeClockBean bean2 = dbUtils.findFirst(Selector.from(NoticeClockBean.class).where("num", "=", lastBean.getNum()));
				if(bean2!=null){
					dbUtils.update(lastBean, WhereBuilder.b("num", "=", lastBean.getNum()), "num", "time", "days", "isOpen");
				}else{
					dbUtils.saveBindingId(lastBean);
				}
			} catch (DbException e) {
				Log.e("数据库保存或更新异常");
				e.printStackTrace();
			}
		}else{
			PubTool.showToast(context, "设置闹钟失败");
		}
	
	}

	
	// 获取进度
	private void onGetProgress(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pbRoundProgressBar.setProgress(progress);
				tvAddInfo.setText(progress + "%");
				if (progress == 100) {
					pbRoundProgressBar
							.setBackgroundColor(getResources().getColor(
									android.R.color.transparent));
					tvAddInfo.setTextSize(16);
					tvAddInfo.setText("正在提交蓝牙数据");
					tvBleResult.setText("同步蓝牙数据到云端");
				}
			}
		});
	}

	/**
	 * Full reset after a failed scan or read: shows the disconnect panel, hides every other panel,
	 * asks the service to clear its data and sets progress back to 0, so later disconnects are
	 * handled again.
	 */
	private void onScanNone() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutBleDisconnect.setVisibility(View.VISIBLE);
				layoutProgress.setVisibility(View.GONE);
				layoutScanWaitting.setVisibility(View.GONE);
				layoutConnectWaitting.setVisibility(View.GONE);
				layoutClockList.setVisibility(View.GONE);
				Log.e("蓝牙读取失败，关闭Dialog");
				dismissDialog();
				sendBroadcast(new Intent("cn.mivetro.ble.clear_data"));
				pbRoundProgressBar.setProgress(0);
			}
		});
	}

	/**
	 * Shows the read summary and starts the animations whose listeners reveal tvBleInfo and the
	 * history button. It then asks the device to set its time and unregisters mUiReceiver, so no
	 * further broadcast replies reach this screen.
	 */
	private void onGetResult(final String info) {
		tvBleResult.setText("蓝牙数据读取成功");

		pbRoundProgressBar.setBackground(getResources().getDrawable(
				R.drawable.bg_progress_bar));
		tvAddInfo.setVisibility(View.GONE);
		tvAddInfo.setVisibility(View.VISIBLE);
		tvBleInfo.setText(info);
		tvBleInfo.startAnimation(operatingAnimUp);

		tvAddInfo.setTextSize(16);
		tvAddInfo.setText(GlobalVar.bulInfo);
		tvAddInfo.startAnimation(operatingAnimUp);
		btnBleHis.startAnimation(operatingAnimAlpha);
		//发给时间给蓝牙
		sendBroadcast(new Intent("cn.mivetro.ble.set_time"));
		unRegister();
	}

	/**
	 * All replies share the action "cn.mivetro.ble.return_result"; the kind of reply is in
	 * return_action and success is in return_sucess, which defaults to false. A reply with no
	 * action or no return_action is dropped.
	 */
	private final BroadcastReceiver mUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			boolean sucess = intent.getBooleanExtra("cn.mivetro.ble.return_sucess", false);
			String result = intent.getStringExtra("cn.mivetro.ble.return_action");
			if (TextUtils.isEmpty(result)) {
				return;
			}
			Log.e(result);
			if (result.equals("cn.mivetro.ble.device_state")) {
			    if(sucess){
			    	// A missing status extra reads as 0, which handleStatus treats as a request to
			    	// connect.
			    	handleStatus(intent.getIntExtra("status", 0));
			    }
			} else if (result.equals("cn.mivetro.ble.connect_device")) {
				// Only a failed connect is handled here; it takes the disconnect path.
				if (!sucess) {
					onDeviceDisConnected();
				}
			} else if (result.equals("cn.mivetro.ble.disconnect_device")) {
				onDeviceDisConnected();
			} else if (result.equals("cn.mivetro.ble.get_trace_and_sleep")) {
				if (sucess) {
					onGetResult(intent.getStringExtra("msg"));
				} else {
					onDeviceDisConnected();
				}
			}else if (result.equals("cn.mivetro.ble.device_discover")) {
				onDeviceDiscovered(intent.getStringExtra("address"));
			}else if (result.equals("cn.mivetro.ble.get_alarm")) {
				if(sucess){
					onGetAlarmData(intent.getByteArrayExtra("clockData"));
				}else{
					// A failed alarm read is passed as null, so the current slot is stored as
					// empty.
					onGetAlarmData(null);
				}
			}else if (result.equals("cn.mivetro.ble.set_alarm")) {
				onSetAlarmClockReturn(sucess);
			}
		}
	};

	/**
	 * Direct-callback counterparts of the receiver handlers; unlike them, these call mService
	 * methods (getAlarmClock, clearData, setTime) instead of broadcasting, so mService must be set
	 * when they run.
	 */
	public class UICallBack implements BaseBleService.uiCallback {

		@Override
		public void onDeviceDiscovered(final BluetoothDevice mBluetoothDevice) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast resultToast = Toast.makeText(
							BindBleActivity.this.getApplicationContext(), "发现设备"
									+ mBluetoothDevice.getAddress(),
							Toast.LENGTH_LONG);
					resultToast
							.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
									0, 300);
					resultToast.show();
					layoutScanWaitting.setVisibility(View.GONE);
					layoutConnectWaitting.setVisibility(View.VISIBLE);
				}
			});
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onDeviceConnected(final BluetoothDevice mBluetoothDevice) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onDeviceDisConnected(final BluetoothDevice mBluetoothDevice) {
			// Only a drop of the saved device counts, and only before the sync reaches 100; drops
			// of other devices are ignored.
			if (mBluetoothDevice.getAddress().equals(defaultAddress)) {
				int progress = pbRoundProgressBar.getProgress();
				if (progress != 100) {
					if (mService != null) {
						mService.disconnectAll();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							layoutBleDisconnect.setVisibility(View.VISIBLE);
							layoutConnectWaitting.setVisibility(View.GONE);
							layoutBleInit.setVisibility(View.GONE);
							layoutProgress.setVisibility(View.GONE);
							tvBleInfo.setVisibility(View.GONE);
							layoutClockList.setVisibility(View.GONE);
							mClockAdapter.notifyDataSetChanged();
							dismissDialog();
						}
					});
				}
			}
		}

		@Override
		public void onServiceDiscovered() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
					switch (targetCommand) {
					case COMMAND_GET_TRACE:
						getBleData();
						break;
					case COMMAND_GET_CLOCK:
						getAlarmData();
						break;
					default:
						break;
					}
				}
			});

		}
		@Override
		public void onGetAlarmData(byte[] valByte) {
			if (valByte != null && !isValidClockData(valByte)) {
				valByte = null;
			}
			if(valByte!=null){
				int num = valByte[1];
				String hour = Integer.toHexString(valByte[3]);
				String minute = Integer.toHexString(valByte[4]);
				StringBuilder daysBuilder = new StringBuilder();
				for (int i = 5; i <= 11; i++) {
					if(valByte[i]!=0){
						if(i==5){
							daysBuilder.append(7).append(",");
						}else{
							daysBuilder.append(i - 5).append(",");
						}
					}
				}
				// 处理掉最后一个逗号
				if (daysBuilder.length() > 0
						&& daysBuilder.lastIndexOf(",") == daysBuilder.length() - 1) {
					daysBuilder.deleteCharAt(daysBuilder.length() - 1);
				}
				
				final NoticeClockBean bean = listClock.get(num);
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
				calendar.set(Calendar.MINUTE, Integer.valueOf(minute));
				bean.setDays(daysBuilder.toString());
				bean.setTime(dateFormat.format(calendar.getTime()));
				bean.setNum(num);
				bean.setOpen(valByte[2] == 1 ? true : false);
				
				//更新UI
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mClockAdapter.notifyDataSetChanged();
					}
				}); 
				// 更新到数据库
				try {
					NoticeClockBean bean2 = dbUtils.findFirst(Selector.from(NoticeClockBean.class).where("num", "=", num));
					if(bean2!=null){
						dbUtils.update(bean, WhereBuilder.b("num", "=", num), "num", "time", "days", "isOpen");
					}else{
						dbUtils.saveBindingId(bean);
					}
					
				} catch (DbException e) {
					Log.e("数据库保存或更新异常");
					e.printStackTrace();
				}
			
			}else{
				//没有数据那么说明，这个num 闹钟并不存在，那么数据库将数据库更新
				//更新到列表
				NoticeClockBean clockBean = listClock.get(alarmClockNum);
				clockBean.setOpen(false);
				clockBean.setDays(null);
				clockBean.setTime(null);
				// Also rewrites num so the cleared bean stays tied to its slot in the database
				// row.
				clockBean.setNum(alarmClockNum);
				try {
					NoticeClockBean bean2 = dbUtils.findFirst(Selector.from(NoticeClockBean.class).where("num", "=", alarmClockNum));
					if(bean2!=null){
						dbUtils.update(clockBean, WhereBuilder.b("num", "=", alarmClockNum), "num", "time", "days", "isOpen");
					}else{
						dbUtils.saveBindingId(clockBean);
					}
				} catch (DbException e) {
					Log.e("数据库保存或更新异常");
					e.printStackTrace();
				}
			
				//更新UI
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mClockAdapter.notifyDataSetChanged();
					}
				}); 
			}
			
			if(alarmClockNum==4){
				dismissDialog();
			}else{
				alarmClockNum++;
				// Requests the next slot right away, so replies chain from 0 to 4; for example, a
				// reply for slot 2 triggers the request for slot 3.
				mService.getAlarmClock(alarmClockNum);
			}
		}
		
		@Override
		public void onSetAlarmClockReturn(boolean success) {
			dismissDialog();
			if(success){
				listClock.set(lastBean.getNum(),lastBean);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mClockAdapter.notifyDataSetChanged();
					}
				}); 
				//保存到数据库
				try {
					NoticeClockBean bean2 = dbUtils.findFirst(Selector.from(NoticeClockBean.class).where("num", "=", lastBean.getNum()));
					if(bean2!=null){
						dbUtils.update(lastBean, WhereBuilder.b("num", "=", lastBean.getNum()), "num", "time", "days", "isOpen");
					}else{
						dbUtils.saveBindingId(lastBean);
					}
				} catch (DbException e) {
					Log.e("数据库保存或更新异常");
					e.printStackTrace();
				}
			}else{
				PubTool.showToast(context, "设置闹钟失败");
			}
		}
		@Override
		public void onGetProgress(final int progress) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pbRoundProgressBar.setProgress(progress);
					tvAddInfo.setText(progress + "%");
					if (progress == 100) {
						pbRoundProgressBar
								.setBackgroundColor(getResources().getColor(
										android.R.color.transparent));
						tvAddInfo.setTextSize(16);
						tvAddInfo.setText("正在提交蓝牙数据");
						tvBleResult.setText("同步蓝牙数据到云端");
					}
				}
			});
		}

		@Override
		public void onScanNone() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layoutBleDisconnect.setVisibility(View.VISIBLE);
					layoutProgress.setVisibility(View.GONE);
					layoutScanWaitting.setVisibility(View.GONE);
					layoutConnectWaitting.setVisibility(View.GONE);
					layoutClockList.setVisibility(View.GONE);
					Log.e("蓝牙读取失败，关闭Dialog");
					dismissDialog();
					mService.clearData();
					pbRoundProgressBar.setProgress(0);
				}
			});
		}

		@Override
		public void onGetResult(String info) {
			tvBleResult.setText("蓝牙数据读取成功");

			pbRoundProgressBar.setBackground(getResources().getDrawable(
					R.drawable.bg_progress_bar));
			tvAddInfo.setVisibility(View.GONE);
			tvAddInfo.setVisibility(View.VISIBLE);
			tvBleInfo.setText(info);
			tvBleInfo.startAnimation(operatingAnimUp);

			tvAddInfo.setTextSize(16);
			tvAddInfo.setText(GlobalVar.bulInfo);
			tvAddInfo.startAnimation(operatingAnimUp);
			btnBleHis.startAnimation(operatingAnimAlpha);
			//发给时间给蓝牙
			mService.setTime();
		}
		
	}

	/**
	 * Sets the flag first; the single action "cn.mivetro.ble.return_result" carries every reply
	 * type.
	 */
	private void registerReciever() {
		isRegister = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.mivetro.ble.return_result");
		registerReceiver(mUiReceiver, intentFilter);
	}

	/**
	 * Shows only the progress panel and resets it to 0, hiding the result text and history button
	 * until onGetResult animates them in.
	 */
	private void showGetDayLayout() {
		tvBleResult.setText("正在读取蓝牙数据");
		layoutProgress.setVisibility(View.VISIBLE);
		pbRoundProgressBar.setProgress(0);
		layoutBleInit.setVisibility(View.GONE);
		layoutBleDisable.setVisibility(View.GONE);
		layoutBleDisconnect.setVisibility(View.GONE);
		layoutConnectWaitting.setVisibility(View.GONE);
		layoutScanWaitting.setVisibility(View.GONE);
		tvBleInfo.setVisibility(View.GONE);
		btnBleHis.setVisibility(View.GONE);
		layoutClockList.setVisibility(View.GONE);
	}
	//读取闹钟
	private void showGetAlarmLayout() {
		showWaitDialog("读取闹钟信息...");
		layoutProgress.setVisibility(View.GONE);
		pbRoundProgressBar.setProgress(0);
		layoutBleInit.setVisibility(View.GONE);
		layoutBleDisable.setVisibility(View.GONE);
		layoutBleDisconnect.setVisibility(View.GONE);
		layoutConnectWaitting.setVisibility(View.GONE);
		layoutScanWaitting.setVisibility(View.GONE);
		tvBleInfo.setVisibility(View.GONE);
		btnBleHis.setVisibility(View.GONE);
		layoutClockList.setVisibility(View.VISIBLE);
	}
	
	private void showScanWaitingLayout() {
		Log.e("~~~~~~~~~~~~");
		layoutScanWaitting.setVisibility(View.VISIBLE);
		layoutBleDisable.setVisibility(View.GONE);
		layoutBleDisconnect.setVisibility(View.GONE);
		layoutBleInit.setVisibility(View.GONE);
		layoutProgress.setVisibility(View.GONE);
	}

	private void showReConnectLayout() {
		layoutBleDisconnect.setVisibility(View.VISIBLE);
		layoutScanWaitting.setVisibility(View.GONE);
		layoutConnectWaitting.setVisibility(View.GONE);
		layoutBleInit.setVisibility(View.GONE);
		layoutProgress.setVisibility(View.GONE);
		tvBleInfo.setVisibility(View.GONE);
	}

	private void showWaittingConnectLayout() {
		layoutConnectWaitting.setVisibility(View.VISIBLE);
		layoutScanWaitting.setVisibility(View.GONE);
		layoutBleDisable.setVisibility(View.GONE);
		layoutBleDisconnect.setVisibility(View.GONE);
		layoutBleInit.setVisibility(View.GONE);
		layoutProgress.setVisibility(View.GONE);
		tvBleInfo.setVisibility(View.GONE);
	}

	/**
	 * Status 0 sends a connect request. Status 2, STATUS_CONNECTING and STATUS_SERVER_DISCOVER
	 * only show the scanning panel, and STATUS_DESCRIPTOR_WRITE starts the chosen command; any
	 * other value is ignored.
	 */
	private void handleStatus(int status) {
		Log.e("连接状态：" + status);
		switch (status) {
		case 0:
			Log.e("`````````````````````");
			showScanWaitingLayout();
			connectDevice();
			break;
		case 2:
			showScanWaitingLayout();
			break;
		case GlobalBluetoothService.STATUS_CONNECTING:
			showScanWaitingLayout();
			break;
		case GlobalBluetoothService.STATUS_SERVER_DISCOVER:
			showScanWaitingLayout();
			break;
		case GlobalBluetoothService.STATUS_DESCRIPTOR_WRITE:
			getData();
			break;

		default:
			break;
		}

	}

	/**
	 * Same dispatch as onServiceDiscovered, but run directly; GETNONE matches neither branch.
	 */
	private void getData() {
		if(targetCommand==COMMAND_GET_TRACE){
			getBleData();
		}else if(targetCommand==COMMAND_GET_CLOCK){
			getAlarmData();
		}
	}
	
	/**
	 * Reads the address from preferences, so an address given only through the BLE_DEFAULT_ADDRESS
	 * extra is not used here.
	 */
	private void connectDevice() {
		Intent intent = new Intent("cn.mivetro.ble.connect_device");
		String mac = PreTool.getString("ble_address", null, "user_info", this);
		intent.putExtra(GlobalBluetoothService.BLE_TAG_ADDRESS, mac);
		sendBroadcast(intent);
	}

	private void unRegister() {
		if (isRegister) {
			isRegister = false;
			unregisterReceiver(mUiReceiver);
		}
	}
	
	/**
	 * One row per alarm slot, backed directly by listClock; rows reuse convertView, so every
	 * per-row state is set again on each bind.
	 */
	private class ClockAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listClock.size();
		}

		@Override
		public Object getItem(int position) {
			return listClock.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_adapter_ble_clock, null);
			}
			final SwitchView switchView = (SwitchView) getViewHandle(convertView,
					R.id.sv_ble_clock_switch);
			TextView tvTime = (TextView) getViewHandle(convertView,
					R.id.tv_ble_clock_time);
			final NoticeClockBean bean = listClock.get(position);
			final String time = bean.getTime();
			final String dayTotal = bean.getDays();
			final int num = bean.getNum();
			// 设置时间
			if (!TextUtils.isEmpty(time)) {
				tvTime.setText(time);
			} else {
				tvTime.setText("00:00");
			}
			// 设置重复
			for(int i =1 ;i<=7;i++){
				int id = ResourceTool.getId(BindBleActivity.this, "cv_ble_clock_cv" + (i));
				((CircleView)getViewHandle(convertView,id)).setVisibility(View.INVISIBLE);
			}
			// 例如 2,3
			if (!TextUtils.isEmpty(dayTotal)) {
				String[] days = dayTotal.split(",");
				for (String day : days) {
					int id = ResourceTool.getId(BindBleActivity.this, "cv_ble_clock_cv" + (day));
					((CircleView)getViewHandle(convertView,id)).setVisibility(View.VISIBLE);
				}
			}
			// 设置开关
			if (bean.isOpen()) {
				switchView.openFinish();
			} else {
				switchView.closeFinish();
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					long currentTime = System.currentTimeMillis();
					// Debounce: a click within 500 ms of the last click on any row is ignored but
					// still moves the timestamp forward.
					if (currentTime - lastClickTime < 500) {
						lastClickTime = currentTime;
						return;
					} else {
						lastClickTime = currentTime;
						Intent intent = new Intent(BindBleActivity.this,BleClockActivity.class);
						// An empty time is passed as "00:00", and "position" carries the slot num
						// that onActivityResult reads back.
						intent.putExtra("time", TextUtils.isEmpty(time)?"00:00":time);
						intent.putExtra("days", dayTotal);
						intent.putExtra("position",num);
						startActivityForResult(intent, RESULT_CODE_CONFIRM);
					}
				}
			});
			
			// The switch gets a listener only for slots that have repeat days.
			if(!TextUtils.isEmpty(dayTotal)){
				switchView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						long currentTime = System.currentTimeMillis();
						if (currentTime - lastClickTime < 500) {
							lastClickTime = currentTime;
							return;
						} else {
							lastClickTime = currentTime;
							// Taps while the switch is still animating are ignored.
							if(!switchView.isAnimate()){
								if (switchView.isOpen()) {
									switchView.Close();
									showWaitDialog("正在关闭闹钟...");
									// The switch flips at once; 500 ms later the bean is marked
									// closed, becomes lastBean and a set request is sent with
									// enable 0, using the row's "HH:mm" time.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											bean.setOpen(false);
											lastBean = bean;
											String[] times = time.split(":");
											// 小时
											int hour = Integer.valueOf(times[0]);
											int minute = Integer.valueOf(times[1]);
											sendSetAlarmClock(num, 0, hour, minute, dayTotal);
										}
									}, 500);
								} else {
									switchView.Open();
									showWaitDialog("正在开启闹钟...");
									// Opening mirrors the close path, with enable 1; the reply
									// goes to onSetAlarmClockReturn, which closes the dialog.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											String[] times = time.split(":");
											// 小时
											int hour = Integer.valueOf(times[0]);
											int minute = Integer.valueOf(times[1]);
											bean.setOpen(true);
											lastBean = bean;
											sendSetAlarmClock(num, 1, hour, minute, dayTotal);
										}
									}, 500);
								}
							}
						}
					}
				});
			}
			return convertView;
		}
		/**
		 * Shared by every row of this adapter, so the 500 ms debounce spans all rows and both the
		 * row and switch clicks.
		 */
		private long lastClickTime;
	}
		
	private void sendGetAlarmClock(int i){
		// The reply returns as return_action get_alarm, carrying the frame in the "clockData"
		// extra.
		Intent intent = new Intent("cn.mivetro.ble.get_alarm");
		intent.putExtra("num", i);
		sendBroadcast(intent);
	}
	
	private void sendSetAlarmClock(int num,int enable,int hour,int miniute,String days){
		// The days string is passed through unchanged, for example "7,2"; the reply returns as
		// return_action set_alarm.
		Intent intent = new Intent("cn.mivetro.ble.set_alarm");
		intent.putExtra("num", num);
		intent.putExtra("clockEnable", enable);
		intent.putExtra("clockHour",hour);
		intent.putExtra("clockMinute",miniute);
		intent.putExtra("clockDays",days);
		sendBroadcast(intent);
	}
	
}
