/*
 * Lists nearby Bluetooth LE devices whose names carry the band prefix and lets the user bind,
 * unbind or vibrate each one. Rows come from three sources: the bound device stored in the
 * database, a ten-second LE scan, and the connected-device list the Bluetooth service reports. All
 * talk with the band goes through broadcasts: the activity sends an action intent, and two
 * receivers both listening for the result action move a step chain forward. Binding runs server
 * check, connect, read version, set password, sleep time, then server bind. The flags isForBinding
 * and isForVibrate decide which receiver acts, and shared fields carry the chosen device between
 * steps. A twelve-second timeout on handleBind reports failure if a step gets no answer.
 */
package cn.mivetro.mysport.module.ble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.SignalView;
import cn.mivetro.mysport.module.user.BindGuideActivity;
import cn.mivetro.mysport.module.user.UserGuideActivity;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.tools.DbTools;
import cn.mivetro.mysport.tools.ErrorUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.gc.materialdesign.views.LayoutRipple;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BleDeviceActivity extends BaseActivity{
	/**
	 * Only devices whose name starts with this prefix are listed by the scan callback;
	 * handleConnectDevice also accepts devices with an empty name.
	 */
	private static final String DEVICE_COMPILE = "BK";// 设备名称前缀
	/**
	 * Request code for the system enable-Bluetooth screen; onActivityResult starts the scan when
	 * it returns with RESULT_OK.
	 */
	private static final int REQUEST_BLE = 1;
	/**
	 * Password reply that handleGetPwd treats as a band with no owner, so the current user name is
	 * sent to it as the new password.
	 */
	public static final String UNBIND_CODE = "00000000000";
	/**
	 * Intent extra key; a non-empty value shows the skip button, sends back presses to
	 * BindGuideActivity and opens UserGuideActivity after a successful bind.
	 */
	public static final String FROM_ACTIVITY="from_activity";
	private BluetoothAdapter bluetoothAdapter;// 蓝牙适配器;
	private BleDeviceAdapter adapter;
	private ListView listView;
	/**
	 * Parallel to deviceMac: entry i of each list describes the same device, which the scan
	 * callback relies on when it updates deviceList.get(i).
	 */
	private ArrayList<BleDeviceBean> deviceList;
	private ArrayList<String> deviceMac;
	/**
	 * True while binding and false while unbinding; it picks the set_pwd branch, the toast
	 * wording, and whether bindSucess saves or deletes the database row.
	 */
	private boolean isBind;
	private boolean isForVibrate;// 是否为振动操作
	/**
	 * Whether the device being vibrated is the bound one; an unbound device is disconnected again
	 * after the vibration.
	 */
	private boolean isBindDeivce;
	/**
	 * Index in deviceList of the last tapped bind button; handleGetPwd and bindSucess update that
	 * row.
	 */
	private int lastPosition;
	private Dialog dialogWaitting;
	/**
	 * Main-thread handler that holds both the bind timeout and the scan stop, so each is removed
	 * before it is posted again.
	 */
	private Handler handleBind;
	private ProgressBar barLoad;
	/**
	 * Must be true for receiverBind to run the bind steps; it is cleared on success, failure or
	 * cancel so that late replies are ignored.
	 */
	private boolean isForBinding;
	private boolean isRegisterBind;
	private boolean isRegisterVibrate;
	private String fromGuide;// 标识从哪个界面过来
	private LayoutRipple mLayoutScan;
	private TextView mTvScan;

	/**
	 * bindAddress, bindDeviceName and deviceVersion carry the chosen device across the async
	 * steps; bindDeviceServer sends them to the server and bindSucess writes them to the database.
	 */
	private String bindAddress;
	private String deviceVersion;
	private String bindDeviceName;
	
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			// The lists and the adapter are only changed on the main thread, so each scan result
			// is handed over there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String newDeviceMac = device.getAddress();
					String newDeviceName = device.getName();
					boolean isContact = false;// 默认设备未保存
					// A device is kept only if its name has the prefix and its signal is at least
					// -90 dBm; a reading of -95 is ignored.
					if (!TextUtils.isEmpty(newDeviceName)
							&& newDeviceName.startsWith(DEVICE_COMPILE)
							&&rssi>=-90) {
						// A linear search by MAC; a match only refreshes the signal of the
						// existing row, so a device seen twice is listed once.
						if (!deviceMac.isEmpty()) {
							for (int i = 0; i < deviceMac.size(); i++) {
								String oldname = deviceMac.get(i);
								if (!TextUtils.isEmpty(oldname)
										&& !TextUtils.isEmpty(newDeviceMac)) {
									if (oldname.equals(newDeviceMac)) {// 设备已经保存到集合中了
										BleDeviceBean bean = deviceList.get(i); // 更新数据
										bean.setRssi(rssi);
										isContact = true;
										break;
									}
								}
							}
						}
						// A new device goes to the end of both lists, which keeps their indexes
						// aligned.
						if (!isContact) { // 如果数据中没有需要添加到集合中
							deviceMac.add(newDeviceMac);
							BleDeviceBean bean = new BleDeviceBean();
							bean.setDeviceName(newDeviceName);
							bean.setDeviceMac(newDeviceMac);
							bean.setRssi(rssi);
							deviceList.add(bean);
						}
						// Called for updates as well as additions, so the signal bars of known
						// rows refresh too.
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	/**
	 * Replies to the connected-device query are handled at any time; every other reply is handled
	 * only while isForBinding is set.
	 */
	private BroadcastReceiver receiverBind = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				boolean sucess = intent.getBooleanExtra("cn.mivetro.ble.return_sucess",
						false);
				String result = intent.getStringExtra("cn.mivetro.ble.return_action");
				Log.e(result);
				if (result.equals("cn.mivetro.ble.get_device") && sucess) { // 与设备连接成功通知
					handleConnectDevice(intent);
				}
				// 如果是绑定或者取消绑定操作
				if (isForBinding) {
					if (action.equals("cn.mivetro.ble.return_result")) {
						if (result.equals("cn.mivetro.ble.connect_device")) { // 通知结果
							// A successful connect leads to a version request; a failed connect
							// ends the bind.
							if (sucess) {
								sendBroadcast(new Intent(
										"cn.mivetro.ble.get_version"));
							} else { // 绑定失败
								bindFailed();
							}
						} else if (result.equals("cn.mivetro.ble.get_version")) { // 获取到设备版本
								// Builds the version from the five bytes at indexes 1 to 5, each
								// cast to a char, so the extra must hold at least six bytes.
								byte[] versions = intent
										.getByteArrayExtra("version");
								StringBuilder version = new StringBuilder();
								for (int i = 1; i < 6; i++) {
									char c = (char) versions[i];
									version.append(c);
								}
								Log.e(version);
								deviceVersion = version.toString();
								String userName = PreTool.getString(
										"user_name", "",
										"user_info",
										BleDeviceActivity.this);
								// Sends the user name as the band password, which also shows the
								// tap-the-screen dialog and restarts the twelve-second timeout.
								sendSetPwd(userName);
						} else if (result.equals("cn.mivetro.ble.get_pwd")) { // 回传给蓝牙设备密码，查看是否已经被绑定
							if (sucess) {
								handleGetPwd(intent);
							}
						} else if (result.equals("cn.mivetro.ble.set_pwd")) { // 设置密码结果
							if (sucess) {
								// After the password is set while binding, the sleep time is read
								// next, and handleSleepTime chooses the following step.
								if (isBind) { // 绑定成功->获取睡眠时间
									sendBroadcast(new Intent(
											"cn.mivetro.ble.get_sleeptime"));
								} else { // 解除绑定成功->更新本地数据->并且断开连接
									dialogDismiss();
									bindSucess();
									sendBroadcast(new Intent(
											"cn.mivetro.ble.disconnect_device"));
								}
							} else {
								// A failed password step ends the flow, and the receiver is
								// unregistered so later replies are not processed.
								isForBinding = false;
								if (isRegisterBind) {
									unRegisterBind();
								}
								dialogDismiss();

								PubTool.showToast(
										BleDeviceActivity.this,
										(isBind == true ? "绑定" : "解除绑定")
												+ "失败，请重试");
							}
						} else if (result.equals("cn.mivetro.ble.ser_user_info")) { // SET_USER
							sendBroadcast(new Intent(
									"cn.mivetro.ble.set_time"));
						}
						else if (result.equals("cn.mivetro.ble.disconnect_device")) {// 断开连接结果
							// Only a disconnect of the device being bound counts as a failed bind;
							// the pending timeout is removed so that failure is not reported
							// twice.
							String address = intent.getStringExtra("address");
							if (bindAddress.equals(address)) {
								dialogDismiss();
								isForBinding = false;
								if (isRegisterBind) {
									unRegisterBind();
								}
								handleBind.removeCallbacks(runForBind);
								PubTool.showToast(BleDeviceActivity.this,
										(isBind == true ? "绑定" : "解绑") + "失败");
							}
						} else if (result.equals("cn.mivetro.ble.get_sleeptime")) {
							if (sucess) {
								// handleSleepTime writes a default sleep time if none is set, or
								// otherwise moves on to user info.
								handleSleepTime(intent);
							}
						} else if (result.equals("cn.mivetro.ble.set_sleeptime")) {
							if (sucess) {
								// Last step of the default-sleep route: the flow is closed before
								// the server bind starts, and the band is told to restart.
								if (isRegisterBind) {
									unRegisterBind();
								}
								isForBinding = false;
								bindDeviceServer();
								sendBroadcast(new Intent(
										"cn.mivetro.ble.restart"));
							}
						} else if (result.equals("cn.mivetro.ble.set_time")) {
							if (sucess) {

								bindDeviceServer();
							}
						}
						else if(result.equals("cn.mivetro.ble.send_comand")){//发送指令
							dialogDismiss();
							isForBinding = false;
							if (isRegisterBind) {
								unRegisterBind();
							}
							handleBind.removeCallbacks(runForBind);
							PubTool.showToast(BleDeviceActivity.this,
									(isBind == true ? "绑定" : "解绑") + "失败");
						}
							

					}
				}
			}
		}
	};

	/**
	 * Runs only while isForVibrate is set: it connects first, then sends the vibrate command, and
	 * unregisters itself when the vibration ends or fails.
	 */
	private BroadcastReceiver receiverVibrate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (isForVibrate) {
					boolean sucess = intent.getBooleanExtra(
							"cn.mivetro.ble.return_sucess", false);
					String result = intent.getStringExtra("cn.mivetro.ble.return_action");
					if (action.equals("cn.mivetro.ble.return_result")) {
						if (result.equals("cn.mivetro.ble.connect_device")) {
							/**
							 * 属于振动设备
							 * */
							if (sucess) {
								// The vibrate command carries fixed type, mode and time extras.
								Intent intentVibrate = new Intent(
										"cn.mivetro.ble.vibrate");
								intentVibrate.putExtra("vibrateType", 3);
								intentVibrate.putExtra("vibrateMode", 1);
								intentVibrate.putExtra("vibrateTime", 12);
								sendBroadcast(intentVibrate);
							}
							else{//连接失败
								PubTool.showToast(BleDeviceActivity.this, "设备不在周围");
								isForVibrate=false;
								unRegisterVibrate();
							}
						} else if (result.equals("cn.mivetro.ble.vibrate")) {
							Log.e(result);
							dialogDismiss();
							isForVibrate = false;
							unRegisterVibrate();
							// A device that is not bound is disconnected 2100 ms after the
							// vibration, so the connection opened only to vibrate is closed; a
							// bound device stays connected.
							if (!isBindDeivce) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {

										sendBroadcast(new Intent(
												"cn.mivetro.ble.disconnect_device"));
									}
								}, 2100);
							}
						}
						else if(result.equals("cn.mivetro.ble.send_comand")){//发送指令
							dialogDismiss();
							isForVibrate = false;
							unRegisterVibrate();
						}
						
					}
				}

			}

		}
	};
	
	/**
	 * Fires twelve seconds after the last updateHandleBind unless a step removes it; it only
	 * closes the dialog and shows a failure toast.
	 */
	private Runnable runForBind=new Runnable () {
		
		@Override
		public void run() {
			dialogDismiss();
			PubTool.showToast(BleDeviceActivity.this, "绑定失败");
		}
	};

	/**
	 * Posted by startScan to end the scan after ten seconds and reset the scan button.
	 */
	private Runnable runStopScan = new Runnable() {
		@Override
		public void run() {
			mTvScan.setText("设备扫描");
			barLoad.setVisibility(View.INVISIBLE);
			bluetoothAdapter.stopLeScan(scanCallback);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_device_activity);
		init();
	}

	/**
	 * Adds every stored device row to both lists with its bound flag cleared; a database error is
	 * only printed, and the lists keep what was added before it.
	 */
	private void getDefaultData() {
		DbUtils dbUtils = DbUtils.create(this);// 查看是否有数据
		try {
			List<BleDeviceBean> list = dbUtils.findAll(BleDeviceBean.class);// 查询数据
			if (!(list == null || list.isEmpty())) {
				for (BleDeviceBean bean : list) {
					bean.setScan(false);
					deviceList.add(bean);
					deviceMac.add(bean.getDeviceMac());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The lists and adapter are created before the receiver is registered and the bound device is
	 * shown, because both write into them; the receiver is registered before showBindDevice
	 * broadcasts get_device, so its reply is caught.
	 */
	private void init() {
		initTitle();
		handleBind = new Handler();
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		listView = (ListView) findViewById(R.id.list_ble_device);

		deviceMac = new ArrayList<String>();
		deviceList = new ArrayList<BleDeviceBean>();
		adapter = new BleDeviceAdapter();
		listView.setAdapter(adapter);
		registerBindReceiver();
		showBindDevice();
		checkBle();
	}
	
	private void initTitle(){
		mLayoutScan=(LayoutRipple)findViewById(R.id.device_search_lr_scan);
		mLayoutScan.setRippleSpeed(50);
		mTvScan = (TextView)findViewById(R.id.device_search_tv_scan);
		mLayoutScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress bar is visible only while a scan runs, so its visibility decides
				// whether a tap starts or stops scanning.
				if (barLoad.getVisibility() == View.INVISIBLE) {
					checkBle();
				} else {
					stopScan();
				}
			}
		});
		findViewById(R.id.device_search_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		barLoad = (ProgressBar) findViewById(R.id.ble_device_pb_load);
		fromGuide = getIntent().getStringExtra(BleDeviceActivity.FROM_ACTIVITY);
		if(!TextUtils.isEmpty(fromGuide)){
			View mSkip = findViewById(R.id.device_search_title_skip);
			mSkip.setVisibility(View.VISIBLE);
			mSkip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(BleDeviceActivity.this, BukoMainActivity.class));
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Both unregister helpers check their flags, so they do nothing for a receiver that is
		// already unregistered.
		super.onDestroy();
		unRegisterBind();
		unRegisterVibrate();
	}

	/**
	 * Both receivers listen for the same result action; isForBinding and isForVibrate decide which
	 * one acts on a reply.
	 */
	private void registerBindReceiver() {
		isRegisterBind = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.mivetro.ble.return_result");
		registerReceiver(receiverBind, intentFilter);
	}

	private void registerVibrateReceiver() {
		isRegisterVibrate = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.mivetro.ble.return_result");
		registerReceiver(receiverVibrate, intentFilter);
	}

	/**
	 * Puts the stored bound device at index 0, marked bound, with -100 dBm (zero bars) until a
	 * scan or the connected-device reply updates it; handleConnectDevice relies on it being at
	 * index 0.
	 */
	private void showBindDevice() {
		BleDeviceBean oldDeviceBean = DbTools.getBindDevice(BleDeviceActivity.this);
		if (!(oldDeviceBean == null || TextUtils.isEmpty(oldDeviceBean
				.getDeviceMac()))) {
			oldDeviceBean.setScan(true);
			oldDeviceBean.setRssi(-100);
			deviceMac.add(oldDeviceBean.getDeviceMac());

			deviceList.add(0, oldDeviceBean);
			adapter.notifyDataSetChanged();
		}
		// The reply arrives at receiverBind and is passed to handleConnectDevice.
		sendBroadcast(new Intent("cn.mivetro.ble.get_device")); // 判断该设备是否已经连接
	}

	@Override
	public void onBackPressed() { // 后退
		onBack();
	}

	private void checkBle() {
		// There are three outcomes: no adapter shows a toast, a disabled adapter asks the user to
		// enable it (onActivityResult then scans), and an enabled adapter scans at once.
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			final Toast resultToast = Toast.makeText(getApplicationContext(),
					"你的手机不支持蓝牙设备!", Toast.LENGTH_LONG);
			resultToast.setGravity(Gravity.TOP
					| Gravity.CENTER_HORIZONTAL, 0, 300);
			resultToast.show();// 手机不支持蓝牙

		} else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent,REQUEST_BLE);
		} else { // 则为支持蓝牙4.0设备
			startScan();
		}
	}

	private void startScan() {
		bluetoothAdapter.startLeScan(scanCallback);
		mTvScan.setText("停止扫描");
		barLoad.setVisibility(View.VISIBLE);
		// Removing the pending stop first means a repeated start restarts the ten-second window
		// and does not leave an earlier stop queued.
		handleBind.removeCallbacks(runStopScan);
		handleBind.postDelayed(runStopScan, 10000); // 扫描十秒钟
	}

	private void stopScan() {
		handleBind.removeCallbacks(runStopScan);
		bluetoothAdapter.stopLeScan(scanCallback);
		mTvScan.setText("设备扫描");
		barLoad.setVisibility(View.INVISIBLE);
	}

	/**
	 * 对蓝牙设备连接请求的处理
	 * */
	private void handleConnectDevice(Intent intent) {
		String[] macs = intent.getStringArrayExtra("connected_addresses");
		String[] names = intent.getStringArrayExtra("connected_name");
		BleDeviceBean bindDeivce = DbTools.getBindDevice(BleDeviceActivity.this);
		for (int i = 0, length = names.length; i < length; i++) {
			String adslength = macs[i];
			String name = names[i];
			if (TextUtils.isEmpty(name) || name.startsWith(DEVICE_COMPILE)) {
				if (bindDeivce != null) {
					String bindMac = bindDeivce.getDeviceMac();
					if (!TextUtils.isEmpty(bindMac)
							&& bindMac.equals(adslength) && deviceList.size()>0) {
						BleDeviceBean bean = deviceList.get(0);
						bean.setRssi(-1);
					}
				}

				if (!isExist(adslength)) {
					deviceMac.add(adslength);
					BleDeviceBean bean = new BleDeviceBean();
					bean.setDeviceName(name);
					bean.setDeviceMac(adslength);
					bean.setRssi(-1);
					deviceList.add(bean);
				}
			}

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 对回传的密码进行处理，此操作只有绑定的时候需要：
	 * 1.密码与当前用户相同，则保存设备信息并询问是否解除绑定
	 * 2.设备未绑定，则将手机密码发送给蓝牙设备
	 * 3.否则提示“该设备已被绑定”
	 * */
	private void handleGetPwd(Intent intent) {
		String pwd = intent.getStringExtra("pwd");
		String userName = PreTool.getString("user_name", "",
				"user_info", this);
		if (pwd.equals(userName)) {
			isBind = true;
			dialogDismiss();
			BleDeviceBean deviceBean = deviceList.get(lastPosition);
			String address = deviceBean.getDeviceMac();
			PreTool.putString("ble_address", address,
			"user_info", BleDeviceActivity.this);
			PreTool.putString(Constants.PRE_KEY_DEVICE_NAME, 
					deviceBean.getDeviceName(), Constants.PRE_FILE_NAME_DEVICE_INFO,
					this);
			deviceBean.setScan(true);
			adapter.notifyDataSetChanged();
			unBind(address);

		} else if (pwd.equals(UNBIND_CODE)) { // 如果设备没有绑定手机则向设备发送密码
			isBind = true;
			sendSetPwd(userName);
		} else {						// 已被其他用户绑定
			dialogDismiss();
			PubTool.showToast(BleDeviceActivity.this, "该设备已被绑定！");
		}
	}

	/**
	 * Each password send shows the tap-the-screen dialog and restarts the twelve-second timeout.
	 */
	private void sendSetPwd(String pwd) {
		Intent intent = new Intent("cn.mivetro.ble.set_pwd");
		intent.putExtra("pwd", pwd);
		sendBroadcast(intent);
		showWaitDialog("请点击手环屏幕");
		updateHandleBind();
	}

	private void showWaitDialog(String content) {
		// Any earlier wait dialog is closed so only one is ever shown; it cannot be cancelled, so
		// only dialogDismiss closes it.
		if (dialogWaitting != null) {
			dialogWaitting.dismiss();
		}
		dialogWaitting = new Dialog(BleDeviceActivity.this,
				R.style.fx_android_tools_transparent_dialog);
		dialogWaitting.setCancelable(false);
		View view = getLayoutInflater().inflate(
				R.layout.fx_android_tools_dialog_wait, null);
		dialogWaitting.setContentView(view);
		TextView tvContent = (TextView) view.findViewById(R.id.dialog_wait_msg);
		tvContent.setText(content);
		dialogWaitting.show();
	}

	private void dialogDismiss() {
		if (dialogWaitting != null) {
			dialogWaitting.dismiss();
		}
	}

	@Override
	public void onBack() {
		// The adapter is null-checked because init may not have reached it; the scan is stopped
		// before leaving, and the result is RESULT_OK on both routes.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
        setResult(RESULT_OK);
        if(!TextUtils.isEmpty(fromGuide)){
            startActivity(new Intent(this, BindGuideActivity.class));
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
            finish();
        }
        else{
            finish();
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        }
	}

	/**
	 * Confirming registers the bind receiver if needed, sets unbind mode and starts the server
	 * unbind, which leads to bindSucess and a disconnect. Cancel and dismiss both close the flow
	 * and unregister the receiver.
	 */
	public void unBind(final String mac) {// 绑定解绑
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View dialogView = LayoutInflater.from(BleDeviceActivity.this).inflate(
				R.layout.fx_android_tools_dialog_ok_cancel, null);
		TextView txtTitle = (TextView) dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_title);
		TextView txtContent = (TextView) dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_msg);
		View vOK = dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_ok);
		View vCancel = dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_cancel);

		txtTitle.setText("提示");
		txtContent.setText("是否解除绑定");
		vOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRegisterBind) {
					registerBindReceiver();
				}
				isBind = false;
				isForBinding = true;
				showWaitDialog("解绑中...");
				dialog.dismiss();
				unBindServer(mac);
			}
		});
		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isForBinding = false;
				if (isRegisterBind) {
					unRegisterBind();
				}
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isForBinding = false;
				if (isRegisterBind) {
					unRegisterBind();
				}
			}
		});
		dialog.show();
		// The custom layout is set after show(), so it replaces the dialog window's content.
		dialog.setContentView(dialogView);

	}

	private void initSleep() {
		Intent intent = new Intent("cn.mivetro.ble.set_sleeptime");
		// Writes the fixed default sleep window and restarts the timeout; its set_sleeptime reply
		// leads to the server bind.
		intent.putExtra("time", "21:00~7:00");
		sendBroadcast(intent);
		updateHandleBind();
	}

	private void unRegisterBind() {
		// The flag is cleared before the call, and the check stops a second unregister of the same
		// receiver.
		if (receiverBind != null && isRegisterBind) {
			isRegisterBind = false;
			unregisterReceiver(receiverBind);
		}
	}

	private void unRegisterVibrate() {
		if (receiverVibrate != null && isRegisterVibrate) {
			isRegisterVibrate = false;
			unregisterReceiver(receiverVibrate);
		}
	}

	private void updateHandleBind() {
		handleBind.removeCallbacks(runForBind);
		// Each bind step restarts the same twelve-second timeout, so it counts from the latest
		// step, not from the start of the bind.
		handleBind.postDelayed(runForBind, 12000);
	}

	/**
	 * For a bind it updates the user's first stored row, or inserts a row if there is none; for an
	 * unbind it clears the chosen address and name and deletes every row of the user. In both
	 * cases row lastPosition gets the new bound state.
	 */
	private void bindSucess() {// 绑定成功后更新界面UI

		bindAddress = isBind ? bindAddress : "";
		bindDeviceName = isBind ? bindDeviceName : "";
		
		DbUtils dbUtils = GlobalVar.getDbUtils();
		String userName = PreTool.getString("user_name", "",
				"user_info", BleDeviceActivity.this);
		if (isBind) {
			try {
				// Only rows of the current user are looked up, and if there are several, only the
				// first is updated with the four listed columns.
				List<BleDeviceBean> beans = dbUtils.findAll(Selector.from(
						BleDeviceBean.class).where("deviceUserName", "=",
						userName));
				BleDeviceBean beanNew = new BleDeviceBean();
				beanNew.setDeviceMac(bindAddress);
				beanNew.setDeviceName(bindDeviceName);
				beanNew.setDeviceVersion(deviceVersion);
				beanNew.setDeviceUserName(userName);
				if (beans != null && beans.size() >0) {
					Log.e("用户：" + userName + ",个数：" + beans.size());
					dbUtils.update(beanNew, WhereBuilder.b("id", "=",
							beans.get(0).getId()), "deviceName", "deviceMac",
							"deviceVersion", "deviceUserName");
				} else {
					// With no row for this user, a new one is inserted.
					dbUtils.saveBindingId(beanNew);
				}

			} catch (DbException e) {
				e.printStackTrace();
			}

		} else {
			try {
				dbUtils.delete(BleDeviceBean.class, WhereBuilder.b(
						"deviceUserName", "=", userName));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		deviceList.get(lastPosition).setScan(isBind);
		adapter.notifyDataSetChanged();
		handleBind.removeCallbacks(runForBind);
		dialogDismiss();
		PubTool.showToast(BleDeviceActivity.this, (isBind == true ? "绑定" : "解绑")
				+ "成功");
		if (isRegisterBind) {
			unRegisterBind();
		}
		// Only a finished bind in the guide flow leaves for UserGuideActivity; after an unbind the
		// screen stays open.
		if(isBind && !TextUtils.isEmpty(fromGuide)){//如果是绑定操作--就启动，如果是解绑操作，--继续等待
			startActivity(new Intent(BleDeviceActivity.this, UserGuideActivity.class));
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
		}
	}

	private void handleSleepTime(Intent intent) {
		String sHour = intent.getStringExtra("sHour");
		String sMinute = intent.getStringExtra("sMinute");
		String eHour = intent.getStringExtra("eHour");
		String eMinute = intent.getStringExtra("eMinute");
		// All four parts equal to "0" mean no sleep time is set, so the default is written;
		// otherwise the chain goes on with user info.
		if (sHour.equals("0") && sMinute.equals("0") && eHour.equals("0")
				&& eMinute.equals("0")) { // 初始化睡眠时间
			// 初始化睡眠时间21:00~7:00
			initSleep();
		} else {
			sendBroadcast(new Intent("cn.mivetro.ble.ser_user_info"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_BLE:
			// Scanning starts only if the user turned Bluetooth on; a refusal leaves the screen
			// without a scan.
			if (resultCode == RESULT_OK) {
				startScan();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 异步解除绑定
	 * */
	private void unBindServer(final String deviceMac) {
		new AsyncTask<String, String, String>() {// 解除服务器上的绑定
			@Override
			protected String doInBackground(String... params) {
				// Code 2 is sent with only the MAC, while the bind call sends code 1 with address,
				// version and name.
				return new InterfaceTool(BleDeviceActivity.this).bindDevice(
						2, deviceMac, null, null);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean s = jsonObject.getBoolean("success");
					if (s) {
						bindSucess(); // 本地数据操作
						sendBroadcast(new Intent(
								"cn.mivetro.ble.disconnect_device"));
					} else {
						PubTool.showToast(BleDeviceActivity.this, "解除绑定失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PubTool.showToast(BleDeviceActivity.this, "解除绑定失败");
					isForBinding = false;
					unRegisterBind();
				} finally {
					dialogDismiss();
				}
			}
		}.execute("");

	}

	/**
	 * 异步绑定设备至服务器
	 * */
	private void bindDeviceServer() {
		handleBind.removeCallbacks(runForBind);
		new AsyncTask<String, String, String>() {// 将设备绑定到服务器
					@Override
					protected String doInBackground(String... params) {
						return new InterfaceTool(BleDeviceActivity.this)
								.bindDevice(1,
										bindAddress, deviceVersion, bindDeviceName);
					}

					@Override
					protected void onPostExecute(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							boolean s = jsonObject.getBoolean("success");
							if (s) {
								bindSucess(); // 本地数据操作
							} else {
								bindFailed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							bindFailed();
						} finally {
							dialogDismiss();
						}
					}
				}.execute("");
	}

	/**
	 * 绑定蓝牙设备操作需要先查看该设备是否已经被绑定
	 * */
	private void isDeviceBinded(final String macAdress) {
		new AsyncTask<String, String, String>() {// 查看设备是否已经被绑定
					@Override
					protected String doInBackground(String... params) {
						return new InterfaceTool(BleDeviceActivity.this)
								.isDeviceBind(macAdress);
					}

					@Override
					protected void onPostExecute(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getBoolean("success")) {
								if (jsonObject.getBoolean("isBinded")) {
									PubTool.showToast(BleDeviceActivity.this,
											"该设备已被绑定！");
									dialogDismiss();
								} else {
									if (!isRegisterBind) {
										registerBindReceiver();
									}
									Intent intent = new Intent(
											"cn.mivetro.ble.connect_device");
									intent.putExtra("address", macAdress);
									sendBroadcast(intent);
								}

							} else {
								PubTool.showToast(
										BleDeviceActivity.this,
										FxUserCenterErrorCode.show(jsonObject
												.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
								dialogDismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialogDismiss();
						}
					}
				}.execute("");

	}

	/**
	 * Clearing isForBinding makes receiverBind ignore later replies, while the receiver itself
	 * stays registered.
	 */
	private void bindFailed() {
		dialogDismiss();
		PubTool.showToast(BleDeviceActivity.this, "绑定失败，请重试");
		isForBinding = false;
	}

	/**
	 * A linear search over deviceMac; empty entries never match.
	 */
	private boolean isExist(String address) {
		boolean isHave = false;
		if (deviceMac != null && deviceMac.size() > 0) {
			for (String ads : deviceMac) {
				if (!TextUtils.isEmpty(ads)) {
					if (ads.equals(address)) {
						isHave = true;
						break;
					}
				}
			}
		}

		return isHave;
	}

	class BleDeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, since rows have no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.ble_device_list_view, null);
			}

			TextView tvDeviceName = (TextView) getViewHandle(convertView,
					R.id.tv_ble_deviceothername);
			TextView tvDeviceMac = (TextView) getViewHandle(convertView,
					R.id.tv_ble_device_name);
			TextView btnToConnect = (TextView) getViewHandle(convertView,
					R.id.btn_ble_device_connect);
			TextView btnToVibrate = (TextView) getViewHandle(convertView,
					R.id.btn_ble_device_vibrate);
			SignalView signalView = (SignalView) getViewHandle(convertView,
					R.id.sv_ble_signalstrength);
			getViewHandle(convertView, R.id.ll_to_connect);
			BleDeviceBean bean = deviceList.get(position);

			String name = bean.getDeviceName();
			if (TextUtils.isEmpty(name)) {
				name = "蓝牙设备";
			}
			tvDeviceName.setText(name);
			tvDeviceMac.setText(bean.getDeviceMac());
			int rssi = bean.getRssi();
			// Maps dBm to zero to five bars in 10 dB steps: -55 gives 3, -1 (connected) gives 5,
			// and -85 or -100 gives 0.
			if (rssi > -40) {
				rssi = 5;
			} else if (rssi > -50) {
				rssi = 4;
			} else if (rssi > -60) {
				rssi = 3;
			} else if (rssi > -70) {
				rssi = 2;
			} else if (rssi > -80) {
				rssi = 1;
			} else {
				rssi = 0;
			}
			signalView.setSignalStrength(rssi);
			// isScan is used as the bound flag, set by showBindDevice, handleGetPwd and
			// bindSucess.
			if (!bean.isScan()) {// 设备没有被绑定
				btnToConnect.setText("点击绑定");
				btnToConnect.setTextColor(getResources().getColor(R.color.cColor_normal_red));
				btnToConnect.setSelected(false);
			} else {
				btnToConnect.setText("已绑定");
				btnToConnect.setSelected(true);
				btnToConnect.setTextColor(getResources().getColor(android.R.color.white));
			}
			// 设备点击绑定
			btnToConnect.setTag(position);
			btnToConnect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The scan is stopped so the list does not change while a bind or unbind runs.
					stopScan();
					int po = (Integer) v.getTag();
					lastPosition = po;
					BleDeviceBean bean = deviceList.get(po);
					String mac = bean.getDeviceMac();
					bindAddress = mac;
					bindDeviceName = bean.getDeviceName();
					// The version is reset so that a version read from an earlier device is never
					// sent for this one.
					deviceVersion = null;
					if (!bean.isScan()) {
						boolean isHasBind = false;
						// Only one device may be bound, so a bind is refused while any row is
						// marked bound.
						for (BleDeviceBean b : deviceList) { // 检测本地是否已经绑定设备
							if (b.isScan()) {
								isHasBind = true;
								break;
							}
						}
						if (isHasBind) {
							PubTool.showToast(BleDeviceActivity.this,"您已经绑定了一个设备，请先解除绑定！");
							
						} else {
							isForBinding = true;
							isBind = true;
							showWaitDialog("绑定中...");
							isDeviceBinded(mac);
						}
					} else {
						// Tapping a bound row offers the unbind prompt.
						unBind(mac);
					}
				}
			});

			// 设备能够点击震动
			btnToVibrate.setTag(position);
			btnToVibrate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.e(ErrorUtils.getErrorMsg("1111111111111111111111111111哈哈"));
					
					BleDeviceBean bean = deviceList.get((Integer) arg0.getTag());
					if (bean != null && !TextUtils.isEmpty(bean.getDeviceMac())) {
						Intent intent = new Intent("cn.mivetro.ble.connect_device");
						intent.putExtra("address", bean.getDeviceMac());
						// The flags are set and the receiver registered before the connect is
						// broadcast, so its reply is acted on.
						isForVibrate = true;
						isBindDeivce = bean.isScan();
						registerVibrateReceiver();
						sendBroadcast(intent);
						Log.e("d:" + bean.getDeviceMac());
					}
				}
			});
			return convertView;
		}
	}
}
