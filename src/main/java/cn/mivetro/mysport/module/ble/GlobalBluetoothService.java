/*
 * Runs a background Android service that keeps one GATT connection to a bound wristband. It turns
 * app broadcasts into fixed-format byte packets written to a send characteristic, and turns
 * notification packets from a receive characteristic back into result broadcasts and database or
 * preference records. A connection passes through initialize, connectBindDevice, connectDevice,
 * ConnectBleHandler and then the GATT callback's connect, service-discovery and descriptor-write
 * steps, under a restartable ten-second watchdog. A full sync is a chain of requests, each started
 * by the previous step's result broadcast. Incoming calls and SMS make the band vibrate,
 * reconnecting first when needed.
 */
package cn.mivetro.mysport.module.ble;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pojo.DrinkNoticeBean;
import cn.mivetro.mysport.pojo.NoticeClockBean;
import cn.mivetro.mysport.pojo.UserInfo;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.tools.DbTools;
import cn.mivetro.mysport.tools.InterfaceTool;
import cn.mivetro.mysport.tools.TimeUtil;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalBluetoothService extends BaseBleService {

	/**
	 * The DEVICE_TYPE values pick the UUID set and the packet parser. The STATUS values are stored
	 * in currentStatus next to the BluetoothProfile states, and their 0x1000 range keeps them
	 * apart from those small profile constants.
	 */
	public static final int DEVICE_TYPE_OLD = 0X1001;// 老设备
	public static final int DEVICE_TYPE_NEW = 0X1002;// 新设备
	public static final int STATUS_CONNECTING = 0X1003;// 连接中
	public static final int STATUS_SERVER_DISCOVER = 0X1004;// 服务发现
	public static final int STATUS_DESCRIPTOR_WRITE = 0X1005;// 写描述符

	public static final int BLE_SYN_STATUS_DEVICE_INFO = 1;
	public static final int BLE_SYN_STATUS_DEVICE_TRACE = 2;
	public static final int BLE_SYN_STATUS_DEVICE_DOING = 3;

	/**
	 * BLE_RETURN_RESULT is the action that the sync receiver and the phone receiver filter on.
	 * They read the originating request from the BLE_RETURN_ACTION extra and its outcome from
	 * BLE_RETURN_SUCESS. Most of the action strings below serve twice: as requests handled by
	 * CommandReceiver, and as the action named in result broadcasts.
	 */
	public static final String BLE_RETURN_RESULT = "cn.mivetro.ble.return_result";
	public static final String BLE_RETURN_ACTION = "cn.mivetro.ble.return_action";
	public static final String BLE_RETURN_SUCESS = "cn.mivetro.ble.return_sucess";
	public static final String BLE_COMMAND_TITLE = "command_title";
	public static final String BLE_CONNECT_DEVICE = "cn.mivetro.ble.connect_device";
	public static final String BLE_DISCONNECT_DEVICE = "cn.mivetro.ble.disconnect_device";
	public static final String BLE_GET_CONNECT_DEVICE = "cn.mivetro.ble.get_device";
	public static final String BLE_DEVICE_STATE = "cn.mivetro.ble.device_state";
	public static final String BLE_GET_ENERGY = "cn.mivetro.ble.get_energy";
	public static final String BLE_GET_TARGET = "cn.mivetro.ble.get_target";
	public static final String BLE_SET_TARGET = "cn.mivetro.ble.set_target";
	public static final String BLE_GET_TARGET_NOTICE = "cn.mivetro.ble.get_target_notice";
	public static final String BLE_SET_TIME = "cn.mivetro.ble.set_time";
	public static final String BLE_SET_SLEEP_TIME = "cn.mivetro.ble.set_sleeptime";
	public static final String BLE_GET_SLEEP_TIME = "cn.mivetro.ble.get_sleeptime";
	public static final String BLE_GET_LONG_SIT_NOTICE = "cn.mivetro.ble.get_long_sit_notice";
	public static final String BLE_SET_LONG_SIT_NOTICE = "cn.mivetro.ble.long_sit_notice";
	public static final String BLE_GET_DRINK_NOTICE = "cn.mivetro.ble.get_drink_notice";
	public static final String BLE_SET_DRINK_NOTICE = "cn.mivetro.ble.drink_notice";
	public static final String BLE_SCREEN_CONTROl = "cn.mivetro.ble.screen_control";
	public static final String BLE_SECOND_TIME = "cn.mivetro.ble.set_second_time";
	public static final String BLE_OTA_STATUS = "cn.mivetro.ble.ota_status";
	public static final String BLE_START_OTA = "cn.mivetro.ble.start_ota";
	public static final String BLE_RESTART = "cn.mivetro.ble.restart";
	public static final String BLE_RESTORE = "cn.mivetro.ble.restore";
	public static final String BLE_DISCONNECT_VIBRATE = "cn.mivetro.ble.disconnect_vibrate";
	public static final String BLE_DISCOVER_SERVICE = "cn.mivetro.ble.discover_service";
	public static final String BLE_DESCRIPTOR_WRITE = "cn.mivetro.ble.descriptor_write";
	public static final String BLE_SET_PWD = "cn.mivetro.ble.set_pwd";
	public static final String BLE_GET_PWD = "cn.mivetro.ble.get_pwd";
	public static final String BLE_GET_TRACE_AND_SLEEP = "cn.mivetro.ble.get_trace_and_sleep";
	public static final String BLE_GET_ALARM = "cn.mivetro.ble.get_alarm";
	public static final String BLE_SET_ALARM = "cn.mivetro.ble.set_alarm";
	public static final String BLE_GET_USER_INFO = "cn.mivetro.ble.get_user_info";
	public static final String BLE_SET_USER_INFO = "cn.mivetro.ble.ser_user_info";
	public static final String BLE_SYN_ALL_DATA = "cn.mivetro.ble.syn_all_data";
	public static final String BLE_GET_VERSION = "cn.mivetro.ble.get_version";
	public static final String BLE_VIBRATE = "cn.mivetro.ble.vibrate";
	public static final String BLE_VIBRATE_CANCEL = "cn.mivetro.ble.vibrate_cancel";
	public static final String BLE_TARGET_VIBRATE = "cn.mivetro.ble.targetVibrJate";
	public static final String BLE_SEND_OTA_PROGRESS = "cn.mivetro.ble.progress";
	public static final String BLE_GET_LAST_SYN_DATETIME = "cn.mivetro.ble.getLastSynDateTime";
	public static final String BLE_SET_ALARMCLOCK_RETURN = "cn.mivetro.ble.setalarmclock";
	public static final String BLE_GET_TODO_ALARM = "cn.mivetro.ble.get_todo_alarm";
	public static final String BLE_GET_MEETING_ALARM = "cn.mivetro.ble.get_meeting_alarm";
	public static final String BLE_SERVICE_DISCOVERED = "cn.mivetro.ble.service_discovered";
	public static final String BLE_SET_LAST_SYN_DATETIME = "cn.mivetro.ble_setLastSynDateTime";
	public static final String BLE_SEND_COMAND_ = "cn.mivetro.ble.send_comand";
	public static final String BLE_ON_SCANNONE = "cn.mivetro.ble.on_scannone";
	public static final String BLE_DEVICE_DISCOVER = "cn.mivetro.ble.device_discover";
	public static final String BLE_DEVICE_CONNECTED = "cn.mivetro.ble.device_connected";
	public static final String BLE_GET_TRACE_RETURN_MSG = "msg";
	public static final String BLE_GET_TRACE_DAY = "traceDay";
	public static final String BLE_GET_MEETING_FINISH = "cn.mivetro.ble.get_meeting_alarm_finish";
	public static final String BLE_GET_TODO_FINISH = "cn.mivetro.ble.get_todo_alarm_finish";
	public static final String BLE_DEVICE_DISCONNECTED = "cn.mivetro.ble.device_disconnected";
	public static final String BLE_CLEAR_DATA = "cn.mivetro.ble.clear_data";
	public static final String BLE_GET_RESULT = "cn.mivetro.ble.get_result";
	public static final String BLE_GET_ALARM_FINISH = "cn.mivetro.ble.alarm_finish";
	public static final String BLE_ON_GETPROGRESS = "cn.mivetro.ble.get_progress";
	public static final String BLE_GET_ALARM_DATA = "cn.mivetro.ble.getalarmdata";

	/**
	 * Extra keys put into result broadcasts and read back from request intents; a sender and a
	 * reader must use the same key.
	 */
	public static final String BLE_TAG_STATUS = "status";
	public static final String BLE_TAG_ENERGY = "energy";
	public static final String BLE_TAG_DATE = "date";
	public static final String BLE_TAG_SLEEP_SHOUR = "sHour";
	public static final String BLE_TAG_SLEEP_SMINUTE = "sMinute";
	public static final String BLE_TAG_SLEEP_EHOUR = "eHour";
	public static final String BLE_TAG_SLEEP_EMINUTE = "eMinute";
	public static final String BLE_TAG_ADDRESS = "address";
	public static final String BLE_TAG_CONNECT_ADDRESSES = "connected_addresses";
	public static final String BLE_TAG_CONNECT_NAME = "connected_name";
	public static final String BLE_TAG_SCREEN_CONTROl = "screenControl";
	public static final String BLE_TAG_SECOND_TIME = "secondTime";
	public static final String BLE_TAG_PWD = "pwd";
	public static final String BLE_TAG_VERSION = "version";
	public static final String BLE_TAG_VIBRATE_TYPE = "vibrateType";
	public static final String BLE_TAG_VIBRATE_MODE = "vibrateMode";
	public static final String BLE_TAG_VIBRATE_TIME = "vibrateTime";
	public static final String BLE_TAG_TARGET_VIBRATE_TYPE = "targetVibrateType";
	public static final String BLE_TAG_CLOCK_DATA = "clockData";
	public static final String BLE_TAG_DRINK_SPORT_NOTICE = "drinkAndSportNotice";
	public static final String BLE_TAG_DISCONNETD_VIBRATE = "isvibrate";
	public static final String BLE_TAG_SYN_DATA_STATUS = "syn_status";
	public static final String BLE_TAG_VALUES = "values";

	/**
	 * Extras read by handleSetClock to build one alarm packet.
	 */
	public static final String BLE_TAG_CLOCK_NUM = "num";
	public static final String BLE_TAG_CLOCK_ENABLE = "clockEnable";
	public static final String BLE_TAG_CLOCK_HOUR = "clockHour";
	public static final String BLE_TAG_CLOCK_MINUTE = "clockMinute";
	public static final String BLE_TAG_CLOCK_TYPE = "clockType";
	public static final String BLE_TAG_CLOCK_DAYS = "clockDays";

	/**
	 * Standard Client Characteristic Configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE
	 * to it makes the band push packets, which arrive in onCharacteristicChanged.
	 */
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Set in onCreate so getInstance can hand out the running service; it is null until onCreate
	 * has run.
	 */
	private static GlobalBluetoothService globalBluetoothService;
	/**
	 * MAC address of the band to connect to. connectBindDevice and the scan callback both read it,
	 * and while it is empty no automatic connection starts.
	 */
	public static String defaultAddress;
	public static CommandCallBack commandCallBack;
	/**
	 * These UUIDs are mutable statics. refreshUUID and refreshOadUUID swap them after service
	 * discovery, and getCharacter and enableNotification read the current values, so later
	 * commands follow the last discovered device. HRP_SERVICE must stay equal to YH_SERVICE, and
	 * both refresh methods reassign it for that reason.
	 */
	public static UUID YH_SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
	public static UUID YH_SEND_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
	public static UUID YH_RECEIVE_UUID = UUID.fromString("0000FFF7-0000-1000-8000-00805F9B34FB");
	public static UUID HRP_SERVICE = YH_SERVICE;

	boolean isReconnecting = false;
	/**
	 * Runs the runForConnect watchdog. It is created in onStartCommand, so updateConnectHandler
	 * needs onStartCommand to have run first.
	 */
	private Handler handlerConnect;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * The current GATT client. close and sendCommand both hold gattLock, so a close cannot run in
	 * the middle of a write.
	 */
	public BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	/**
	 * Holds either a BluetoothProfile state or one of the STATUS constants. Only
	 * STATUS_DESCRIPTOR_WRITE means the link is ready for commands, which is why the sync, call
	 * and SMS paths switch on it.
	 */
	private int currentStatus = 0;

	/**
	 * Opcodes placed in byte 0 of each packet. In commandTypeOne a success reply echoes the
	 * opcode, and most failures come back with the high bit added: set target 0x0b fails as 0x8b,
	 * get target 0x4b fails as 0xcb. The fields are not final so that refreshUUID can reset them
	 * for old devices.
	 */
	private byte cSetTime = 0x1;
	private byte cGetTime = 0x41;
	private byte cSetUserInfo = 0x2;
	private byte cGetUserInfo = 0x42;
	private byte cGetData = 0x43;
	private byte cSetTarget = 0xb;
	private byte cGetTarget = 0x4b;
	private byte cGetEnergy = 0x13;
	private byte cSetAlarmClock = 0x23;
	private byte cGetAlarmClock = 0x24;
	private byte cStartVibrate = 0x55;
	private byte cStopVibrate = 0x56;
	private byte cDisconnecVibrate = 0x57;
	private byte cTargetVibrateType = 0x58;
	private byte cSetLongSitNotice = 0x25;
	private byte cGetLongSitNotice = 0x26;
	private byte cSetDrinkNotice = 0x67;
	private byte cGetDrinkNotice = 0x68;
	private byte cShowCustomData = 0x51;
	private byte cScreenLight = 0x52;
	private byte cSetMeetingClock = 0x63;
	private byte cGetMeetingClock = 0x64;
	private byte cSetTodoClock = 0x65;
	private byte cGetTodoClock = 0x66;
	private byte cSetPwd = 0x20;
	private byte cGetPwd = 0x5e;
	private byte cSetLastTime = 0x59;
	private byte cGetLastTime = 0x5a;
	private byte cSetSleepTime = 0x5b;
	private byte cGetSleepTime = 0x5c;
	private byte cGetVersion = 0x27;
	private byte cGetMac = 0x22;
	private byte cReStart = 0x2e;
	private byte cGetDayTotal = 0x07;
	private byte cRestore = 0x12;

	/**
	 * Scan limit in milliseconds used by shutDownTheScan: 10 × 1000 = 10 000 ms.
	 */
	private final int SHUT_DOWN_TIME = 10 * 1000;

	/**
	 * Counts 0x43 data packets since getDay last reset it; it is only logged.
	 */
	private int num;

	/**
	 * True while the sync receiver is registered. While it is true, a dropped link is retried up
	 * to three times instead of being reported at once.
	 */
	private boolean isSynData;

	/**
	 * Reconnect attempts in the current sync. registerSynDataReceiver resets it, and
	 * onConnectionStateChange compares it with 3.
	 */
	private int connectCount;

	private BluetoothManager mBluetoothManager;

	/**
	 * Worker that vibrates for an incoming call. onDestroy interrupts it.
	 */
	private Thread mThreadCall;

	/**
	 * Worker that vibrates once for an SMS after a pending connection succeeds.
	 */
	private Thread mThreadSms;

	/**
	 * Stops the call-vibration loops. Hang-up, answer and onDestroy set it; it is cleared just
	 * before each new call thread starts.
	 */
	private boolean isCancelCall;

	/**
	 * Slot number for the five-slot clock read-back (0 to 4) that saveAlarmClock walks. It is also
	 * stored as the num of each saved clock.
	 */
	private int alarmClockNum = 0;

	private int alarmType = 1;

	/**
	 * Opcode of the latest clock query; reset logging is its only reader.
	 */
	private int clockType = 0x0;

	/**
	 * Time of the last meeting-clock query, used only to log how long the reply took.
	 */
	long lastRequestTime;

	/**
	 * Last packet written. reSendCommand replays it, and onCharacteristicWrite replaces it after
	 * each write other than a password write, outside OTA.
	 */
	private byte[] lastCommand = new byte[15];

	/**
	 * Monitor shared by close and sendCommand.
	 */
	private final Object gattLock = new Object();

	/**
	 * 获取电量
	 */
	@Override
	public void getEnergy() {
		// Queries the battery level. The 0x13 reply stores the level and raises a low-battery
		// notice at 3 or below. In the sync chain this is the first request after a successful
		// connect.
		byte code0 = cGetEnergy;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * Publishes the singleton and registers the command receiver and the phone/SMS receiver for
	 * the whole service lifetime. onDestroy unregisters the same receivers, so the two must stay
	 * paired.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		globalBluetoothService = this;
		Log.i("Global蓝牙初始化");
		registerCommandRevicer();
		registerPhoneAndSmsReceiver();
	}

	@Override
	public void onDestroy() {
		// unregisterSynDataReceiver only unregisters while a sync is active, which avoids the
		// exception Android raises for a receiver that was never registered. Setting isCancelCall
		// and then interrupting ends worker threads that are still sleeping or waiting.
		super.onDestroy();
		Log.e("Global蓝牙服务中断");
		unregisterReceiver(CommandReceiver);
		unregisterSynDataReceiver();
		unregisterReceiver(phoneStatusReceiver);
		disconnectAll();
		isCancelCall = true;
		if (mThreadCall != null) {
			mThreadCall.interrupt();
		}
		if (mThreadSms != null) {
			mThreadSms.interrupt();
		}
	}

	/**
	 * Created on the first onStartCommand; connectDevice posts through it, so connecting needs
	 * onStartCommand to have run.
	 */
	private ConnectBleHandler handler;

	public static GlobalBluetoothService getInstance() {
		return globalBluetoothService;
	}

	/**
	 * Each start rereads the bound device from the database, so a newly bound band becomes the
	 * default address. A connection starts only from the disconnected state, and the field's
	 * initial 0 equals STATE_DISCONNECTED. Connecting and other intermediate states are left alone
	 * so that repeated starts do not open parallel connections.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Global服务开启");
		if (handler == null) {
			handler = new ConnectBleHandler();
		}
		if (handlerConnect == null) {
			handlerConnect = new Handler();
		}
		String address = null;
		BleDeviceBean deviceBean = DbTools.getBindDevice(this);
		if (deviceBean != null) {
			address = deviceBean.getDeviceMac();
		}
		if (!TextUtils.isEmpty(address)) {
			setDefaultAddress(address);
			Log.i("默认设备地址" + getDefaultAddress());
		} else {
			Log.e("默认蓝牙地址不存在");
		}
		if (TextUtils.isEmpty(getDefaultAddress())) {
			currentStatus = BluetoothProfile.STATE_DISCONNECTED;
		} else {
			if (currentStatus == BluetoothProfile.STATE_CONNECTED) {
				Log.i("蓝牙已经连接");
			} else if (currentStatus == BluetoothProfile.STATE_DISCONNECTED) {
				// The status is set before initialize so that a second start arriving during
				// connection sees a state other than disconnected.
				currentStatus = STATUS_CONNECTING;
				initialize();
			}
		}
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}

	public interface CommandCallBack {
		void onDisconnectedResult(boolean isDisconnected);
	}

	/**
	 * Fetches BluetoothManager once and the adapter on every call, returning false if either is
	 * missing. On success checkBle leads to initSensor and then connectBindDevice, so initialize
	 * also starts connecting when the radio is on and an address is known.
	 */
	@Override
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e("无法初始化BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e("无法获取BluetoothAdapter");
			return false;
		}
		checkBle();
		return true;
	}

	/**
	 * When the radio is off nothing happens here. CommandReceiver connects later, when
	 * ACTION_STATE_CHANGED reports STATE_ON.
	 */
	private void checkBle() {
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			Log.e("你的手机不支持蓝牙设备!");
			PubTool.showToast(this, "你的手机不支持蓝牙设备!");
		} else if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			initSensor();
		}
	}

	private void initSensor() {
		// BLE GATT calls need API 18 (JELLY_BEAN_MR2), so older systems never connect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			connectBindDevice();
		}
	}

	@Override
	public void scan(final boolean enable) {
		if (enable) {
			Log.i("开始扫描");
			isScanning = true;
			if (mBluetoothAdapter == null) {
				initialize();
			} else {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				shutDownTheScan();
				updateConnectHandler(true);
			}
		} else {
			Log.i("关闭扫描");
			isScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	public void connectDevice(final String deviceAddress) {
		if (mBluetoothAdapter == null || deviceAddress == null) {
			Log.w("BluetoothAdapter not initialized or unspecified address.未初始化");
			return;
		}
		close();
		sendConnectStatus(STATUS_CONNECTING);
		updateConnectHandler(true);
		Message msg = new Message();
		msg.obj = deviceAddress;
		handler.sendMessage(msg);
		Log.i("Global蓝牙发送连接命令");
	}

	@Override
	public void disconnectAll() {
		Log.i("关闭所有设备");
		currentStatus = BluetoothProfile.STATE_DISCONNECTED;
		disconnect();
		close();
	}

	/**
	 * Asks the remote link to drop but keeps the client object; close releases it.
	 */
	public void disconnect() {
		Log.i("关闭设备");
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w("BluetoothAdapter not initialized 未初始化");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	@Override
	public void close() {
		Log.i("关闭Gatt");
		synchronized (gattLock) {
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
		}
	}

	@Override
	public void getFreshBlestep(final BluetoothDevice... device) {
	}

	@Override
	public void stopFreshBlestep(final BluetoothDevice... device) {
	}

	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		List<BluetoothDevice> listConnetced = null;
		if (mBluetoothGatt != null) {
			try {
				listConnetced = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
			} catch (final Exception ex) {
			}
		}
		return listConnetced;
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to read from.
	 */
	public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	@Override
	public void getDay(int day) {
		Log.i("获取数据日期:" + day);
		num = 0;
		dataIndex = day;
		if (mBluetoothGatt != null) {
			byte code0 = cGetData;
			byte[] code = getcommbytes(code0, (byte) day);
			sendCommand(code);
		}
	}

	@Override
	public void getDayTrace(int day) {
		Log.i("获取数据日期:" + day);
		byte code0 = cGetDayTotal;
		byte[] code = getcommbytes(code0, (byte) day);
		sendCommand(code);
	}

	/**
	 * 同步手环时间
	 */
	@Override
	public void setTime() {
		byte code0 = cSetTime;
		// The pattern always gives 19 characters, so fixed substrings pick each two-digit field.
		// Parsing decimal digits as hex turns them into BCD: at 13:45:07 the bytes are 0x13, 0x45,
		// 0x07. Only the last two digits of the year are sent.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String sDate = sdf.format(new Date()); // 19
		String sYear = sDate.substring(2, 4); // 2
		String sMonth = sDate.substring(5, 7); // 2
		String sDay = sDate.substring(8, 10); // 2
		String sHour = sDate.substring(11, 13); // 2
		String sMin = sDate.substring(14, 16); // 2
		String sSec = sDate.substring(17, 19);// 2
		byte code1 = (byte) (int) Integer.valueOf(sYear, 16);
		byte code2 = (byte) (int) Integer.valueOf(sMonth, 16);
		byte code3 = (byte) (int) Integer.valueOf(sDay, 16);
		byte code4 = (byte) (int) Integer.valueOf(sHour, 16);
		byte code5 = (byte) (int) Integer.valueOf(sMin, 16);
		byte code6 = (byte) (int) Integer.valueOf(sSec, 16);
		byte[] code = getcommbytes(code0, code1, code2, code3, code4, code5, code6);
		sendCommand(code);

	}

	/**
	 * 读取手环时间
	 */
	@Override
	public void getTime() {
		byte code0 = cGetTime;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 读取用户信息
	 */
	@Override
	public void getUserInfo() {
		byte code0 = cGetUserInfo;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 同步用户信息
	 */
	@Override
	public void setUserInfo() {
		// Sends fixed profile bytes rather than stored ones; initUserInfo builds the same packet
		// from the saved user profile.
		byte code0 = cSetUserInfo;
		// 年龄 身高 体重
		byte code1 = 0x01, code2 = 0x18, code3 = (byte) 0xA5, code4 = 0x3C, code5 = 0x50;
		byte[] code = getcommbytes(code0, code1, code2, code3, code4, code5);
		sendCommand(code);
	}

	/**
	 * 设置闹钟,提醒
	 */
	@Override
	public void setAlarmClock(final int num, final int enable, final int hour, final int minute,
			String days) {
		// BCD encoding: hour 23 becomes 2 × 16 + 3 = 35 = 0x23, and minute 5 stays 0x05.
		int hourBcd = (hour / 10 * 16) + hour % 10;
		int minuteBcd = (minute / 10 * 16) + minute % 10;
		// 16-byte frame: opcode, slot, enable, hour, minute, seven day flags in bytes 5 to 11,
		// zero padding, and a checksum in byte 15.
		byte[] code = new byte[16];
		Arrays.fill(code, (byte) 0x0);
		switch (alarmType) {
		case 1:
			code[0] = cSetAlarmClock;
			break;
		case 2:
			code[0] = cSetMeetingClock;
			break;
		case 3:
			code[0] = cSetTodoClock;
			break;
		default:
			break;
		}
		code[1] = (byte) num;
		code[2] = (byte) enable;
		code[3] = (byte) hourBcd;
		code[4] = (byte) minuteBcd;
		// Days come as a comma list of 1 to 7. Day 7 sets byte 5 and days 1 to 6 set bytes 6 to
		// 11, so "1,7" sets bytes 6 and 5. A null or empty list leaves every day flag at zero.
		if (!TextUtils.isEmpty(days)) {
			String[] ds = days.split(",");
			for (String day : ds) {
				int d = Integer.valueOf(day);
				if (d == 7) {// 周日
					code[0 + 5] = 1;
				} else {
					code[d + 5] = 1;
				}
			}
		}
		// The checksum is a byte sum that wraps around, taken while byte 15 is still 0. For bytes
		// 0x23, 0x01, 0x01, 0x07, 0x30 and one day flag, the sum is 35 + 1 + 1 + 7 + 48 + 1 = 93 =
		// 0x5D.
		byte total = 0;
		for (byte b : code) {
			total += b;
		}
		code[15] = (byte) (total & 0xFF);
		sendCommand(code);
	}

	/**
	 * 查询闹钟
	 */
	@Override
	public void getAlarmClock(int num) {
		// The 0x24 or 0xa4 reply goes to saveAlarmClock, which asks for the next slot itself. That
		// method counts slots with alarmClockNum, not with this argument, so a walk is expected to
		// start at the slot alarmClockNum holds.
		clockType = cGetAlarmClock;
		byte code0 = cGetAlarmClock;
		byte[] code = getcommbytes(code0, (byte) num);
		sendCommand(code);
	}
	
	public void getMeetingClock(int num) {
		clockType = cGetMeetingClock;
		// Logs the milliseconds since the previous meeting query; the reply handlers for 0x64 and
		// 0xe4 log the same difference again.
		long ct = System.currentTimeMillis();
		Log.i(ct - lastRequestTime);
		lastRequestTime = ct;
		byte code0 = cGetMeetingClock;
		byte[] code = getcommbytes(code0, (byte) num);
		sendCommand(code);
	}
	public void getTodoClock(int num) {
		clockType = cGetTodoClock;
		byte code0 = cGetTodoClock;
		byte[] code = getcommbytes(code0, (byte) num);
		sendCommand(code);
	}

	private void enableNotification(BluetoothGatt bluetoothGatt) {
		// Called from onServicesDiscovered with the callback's client, which it adopts when the
		// field is empty. If the current service or receive characteristic is missing, no
		// descriptor is written, onDescriptorWrite never fires, and the running watchdog later
		// reports a failed connection.
		if (mBluetoothGatt == null) {
			mBluetoothGatt = bluetoothGatt;
		}
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP == null ? null : mHRP.getCharacteristic(YH_RECEIVE_UUID);
		if (mHRMcharac != null) {
			mNotifyCharacteristic = mHRMcharac;
			setCharacteristicNotification(mHRMcharac, true);
		}
	}

	private void enableNotification() {
		// Variant that reads the receive characteristic and then subscribes to it. It needs
		// mBluetoothGatt and the current service to exist.
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_RECEIVE_UUID);
		if (mHRMcharac != null) {
			final int charaProp = mHRMcharac.getProperties();
			if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
				// If there is an active notification on a characteristic, clear
				// it first so it doesn't update the data field on the user
				// interface.
				if (mNotifyCharacteristic != null) {
					setCharacteristicNotification(mNotifyCharacteristic, false);
					mNotifyCharacteristic = null;
				}
				readCharacteristic(mHRMcharac);
			}
			if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				mNotifyCharacteristic = mHRMcharac;
				setCharacteristicNotification(mHRMcharac, true);
			}
		}
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic,
			final boolean enabled) {
		// Both steps are needed. The local registration routes notifications to mGattCallback, and
		// the descriptor write tells the band to send them. The write's result arrives in
		// onDescriptorWrite, which completes the connection. The CCC descriptor is assumed to
		// exist on the characteristic.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	public BluetoothGatt getBluetoothGatt() {
		return mBluetoothGatt;
	}

	/**
	 * 获得设备连接状态
	 * 
	 * @return
	 */
	public int getState() {
		// STATUS_DESCRIPTOR_WRITE means the link is ready; the other values are BluetoothProfile
		// states or the STATUS constants.
		return currentStatus;
	}

	public void openVibrate(int type, int vibrateType, int vibrateMill) {
		// Each of the three arguments is cut to one byte. The call path sends (0, 1, 12) and the
		// SMS path sends (1, 3, 9).
		byte code0 = cStartVibrate;
		byte[] code = getcommbytes(code0, (byte) type, (byte) vibrateType, (byte) vibrateMill);
		sendCommand(code);
	}

	public void closeVibrate() {
		byte code0 = cStopVibrate;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 获取设备目标
	 */
	public void getTarget() {
		byte code0 = cGetTarget;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 设置设备目标
	 */
	public void setTarget(int target) {
		// Splits the target into three big-endian bytes: 10000 gives 0, 39, 16, since 39 × 256 +
		// 16 = 10000. The 0x4b reply rebuilds the value the same way. Values of 16 777 216 or more
		// lose their high bits in the first byte cast.
		byte code0 = cSetTarget;
		byte code1 = (byte) (target / (256 * 256));
		target = target % (256 * 256);
		byte code2 = (byte) (target / 256);
		byte code3 = (byte) (target % 256);
		byte[] code = getcommbytes(code0, code1, code2, code3);
		sendCommand(code);
	}


	public static void isNewDevice(boolean defaultAddress) {
		isNewDevice = defaultAddress;
	}

	/**
	 * @return the defaultAddress
	 */
	public static String getDefaultAddress() {
		return defaultAddress;
	}

	/**
	 * @param defaultAddress
	 *            the defaultAddress to set
	 */
	public static void setDefaultAddress(String defaultAddress) {
		GlobalBluetoothService.defaultAddress = defaultAddress;
	}

	private void refreshOadUUID() {
		// Switches to the alternate UUID set and sets isOta. While isOta is set,
		// onCharacteristicChanged does not parse packets and onCharacteristicWrite schedules no
		// resends. onServicesDiscovered takes this path when the 0000FFF0 service is absent.
		isOta = true;
		YH_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
		YH_SEND_UUID = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
		YH_RECEIVE_UUID = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
		HRP_SERVICE = YH_SERVICE;
	}

	public void refreshUUID(int type) {
		// Clears isOta. For DEVICE_TYPE_NEW only the UUIDs change and the opcodes keep their
		// current values. For DEVICE_TYPE_OLD the UUIDs and the first ten opcodes return to their
		// defaults. Any other type changes no UUID but is still stored in DEVICE_TYPE.
		// DEVICE_TYPE_OLD selects commandTypeOne in onCharacteristicChanged; every other value
		// selects commandTypeTwo.
		isOta = false;
		if (type == DEVICE_TYPE_NEW) {
			YH_SERVICE = UUID.fromString("0000F010-0000-1000-8000-00805F9B34FB");
			YH_SEND_UUID = UUID.fromString("0000F016-0000-1000-8000-00805F9B34FB");
			YH_RECEIVE_UUID = UUID.fromString("0000F017-0000-1000-8000-00805F9B34FB");
		} else if (type == DEVICE_TYPE_OLD) {
			YH_SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
			YH_SEND_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
			YH_RECEIVE_UUID = UUID.fromString("0000FFF7-0000-1000-8000-00805F9B34FB");
			cSetTime = 0x1;
			cGetTime = 0x41;
			cSetUserInfo = 0x2;
			cGetUserInfo = 0x42;
			cGetData = 0x43;
			cSetTarget = 0xb;
			cGetTarget = 0x4b;
			cGetEnergy = 0x13;
			cSetAlarmClock = 0x23;
			cGetAlarmClock = 0x24;
		}
		DEVICE_TYPE = type;
		HRP_SERVICE = YH_SERVICE;
	}

	/**
	 * 设置如果蓝牙断开手环要不要震动
	 * 
	 * @param isDisconnectedVibrate
	 */
	public void setEnnableDisconnectedVibrate(boolean isDisconnectedVibrate) {
		// One flag byte: 1 when enabled, 0 when disabled.
		byte code0 = cDisconnecVibrate;
		byte[] code = getcommbytes(code0, (byte) (isDisconnectedVibrate ? 0x1 : 0x0));
		sendCommand(code);
	}

	/**
	 * Set whenever a 0x43 data packet is parsed.
	 */
	boolean dataFlag = false;

	private void commandTypeOne(byte[] valByte) {
		// Parser for DEVICE_TYPE_OLD packets. The opcode is read unsigned so that failure codes of
		// 0x80 and above match their hex cases. Most cases broadcast a return intent naming the
		// original request with a success flag; queries also save what they read.
		int code = valByte[0] & 0xFF;
		bleLog(valByte);
		Intent intent;
		switch (code) {
		case 0x1:// 设置时间成功
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_TIME, true);
			sendBroadcast(intent);
			break;
		case 0x2:// 设置用户信息
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_USER_INFO, true);
			sendBroadcast(intent);
			break;
		case 0x07:// 获得总步数
			disposeTotal(valByte);
			break;
		case 0x0b:// 设置目标成功
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_TARGET, true);
			sendBroadcast(intent);
			break;
		case 0x13: {// 获得蓝牙设备电量成功
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_ENERGY, true);
			// Battery level read unsigned from byte 1, broadcast, and saved to device preferences.
			int energy = valByte[1] & 0xFF;
			intent.putExtra("energy", energy);
			sendBroadcast(intent);
			PreTool.putInt(Constants.PRE_KEY_DEVICE_ENERGY, energy,
					Constants.PRE_FILE_NAME_DEVICE_INFO, this);
			Log.e("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"+energy);
			// Notification id 3 is fixed, so repeated low readings replace one notice instead of
			// stacking. FLAG_ONE_SHOT lets the PendingIntent open the device screen once, and
			// FLAG_AUTO_CANCEL dismisses the notice when tapped.
			if(energy<=3){
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BleDeviceManager.class),
						PendingIntent.FLAG_ONE_SHOT);
				Notification notice = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_small_logo)
				.setTicker("电量不足，请及时充电")
				.setContentTitle("电量不足，请及时充电")
				.setContentIntent(contentIntent)
				.setContentText("手环电量过低可能导致无法计步")
				.build();
		        notice.flags = Notification.FLAG_AUTO_CANCEL;
		        notice.defaults = Notification.DEFAULT_ALL;
		        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        mNM.notify(3, notice);
			}
			break;
		}
		case 0x20:
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_PWD, true);
			sendBroadcast(intent);
			break;
		// Bytes 1 to 5 become two decimal digits each, padded when under 10, and byte 6 is added
		// unpadded. Bytes 12, 34, 5, 6, 7, 8 give "12340506078".
		case 0x21: {
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_PWD, true);
			StringBuilder pwd = new StringBuilder();
			for (int i = 1; i < 6; i++) {
				byte b = valByte[i];
				String p = Byte.toString(b);
				if (b < 10) {
					p = "0" + p;
				}
				pwd.append(p);
			}
			pwd.append(valByte[6]);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_PWD, pwd.toString());
			sendBroadcast(intent);
			break;
		}
		case 0x23:
		case 0x63:
		case 0x65:// 设置闹钟返回
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_ALARM, true);
			sendBroadcast(intent);
			break;
		// Broadcasts the raw packet first. saveAlarmClock then stores the slot and sends the next
		// slot query.
		case 0x24: {// 取得闹钟数据成功
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_ALARM, true);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_CLOCK_DATA, valByte);
			sendBroadcast(intent);
			saveAlarmClock(valByte);
			break;
		}
		case 0x25:
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_LONG_SIT_NOTICE, true);
			sendBroadcast(intent);
			break;
		case 0x26:
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_LONG_SIT_NOTICE, true);
			sendBroadcast(intent);
			// Saves the long-sit settings in the packet; saveNotice stores opcode 0x26 as type 2.
			saveNotice(valByte);
			break;
		case 0x27: {
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_VERSION, true);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_VERSION, valByte);
			sendBroadcast(intent);
			break;
		}
		// A restart reply is broadcast with its success flag set to false.
		case 0x2e:
			intent = getReturnIntent(GlobalBluetoothService.BLE_RESTART, false);
			sendBroadcast(intent);
			break;
		// A packet with code 0x39 makes the service send the cReStart command.
		case 0x39:
			reStart();
			break;
		// These codes are accepted with no broadcast and no state change.
		case 0x41:// 取得时间成功
		case 0x51:
		case 0x52:
		case 0x56:
		case 0xc1:
		case 0xc2:
		case 0xd1:
		case 0xd2:
		case 0xd6:
			break;
		case 0x42: {// 获取用户信息成功
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_USER_INFO, true);
			intent.putExtra("data", valByte);
			sendBroadcast(intent);
			break;
		}
		case 0x43: {// 获取运动信息成功
			// Byte 1 equal to 255 marks the end of the day's data and hands the packet to
			// prepareUpload. Otherwise byte 5 is the quarter-hour slot (0 to 95).
			// onCharacteristicChanged cancelled the shutdown timer before dispatch, and it is
			// posted again here unless progress reached 100.
			num++;
			int iNumFlag = valByte[1] & 0xFF;
			if (iNumFlag == 255) {
				prepareUpload(valByte);
				return;
			}
			int index = valByte[5];
			liveFlag = true;
			dataFlag = true;
			// Progress counts 96 slots per day over dataTotal + 1 days. With dataTotal 2,
			// dataIndex 1 and slot 47: (96 + 48) × 100 / 288 = 50.
			int iProgress = ((dataTotal - dataIndex) * 96 + index + 1) * 100
					/ ((dataTotal + 1) * 96);
			if (iProgress != 100) {
				if (mUiCallBack != null) {
					mUiCallBack.onGetProgress(iProgress);
				}
				byte command = valByte[0];
				int token = command & 0xFF;
				handlerToShutDown.postAtTime(shutDownConnect, token, getDoTime());
			}
			buildDayStep(valByte);
			break;
		}
		case 0x4b: {// 获得目标成功
			// Reverses setTarget's split: bytes 0, 39, 16 give 0 × 65536 + 39 × 256 + 16 = 10000.
			// The value is also kept in preferences.
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_TARGET, true);
			int b1 = valByte[1] & 0xFF;
			int b2 = valByte[2] & 0xFF;
			int b3 = valByte[3] & 0xFF;
			int target = b1 * 256 * 256 + b2 * 256 + b3;
			intent.putExtra("target", target);
			sendBroadcast(intent);
			PreTool.putInt(Constants.PRE_KEY_DEVICE_TARGET, target,
					Constants.PRE_FILE_NAME_DEVICE_INFO, this);
			break;
		}
		case 0x55:
			intent = getReturnIntent(GlobalBluetoothService.BLE_VIBRATE, true);
			sendBroadcast(intent);
			break;
		case 0x58:
			intent = getReturnIntent(GlobalBluetoothService.BLE_TARGET_VIBRATE, true);
			sendBroadcast(intent);
			break;
		case 0x59:
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_LAST_SYN_DATETIME, true);
			sendBroadcast(intent);
			break;
		case 0x5a: {// 读取上次获取最后数据的时间
			// Passes the raw BCD bytes on; during a sync, synDataReceivcer hands them to
			// matchTime.
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_LAST_SYN_DATETIME, true);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_VALUES, valByte);
			sendBroadcast(intent);
			break;
		}
		case 0x5b:
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_SLEEP_TIME, true);
			sendBroadcast(intent);
			break;
		case 0x5c: {
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_SLEEP_TIME, true);
			// Bytes 2 to 5 are BCD, so their hex text reads as decimal: 0x22 gives "22" and 0x07
			// gives "7", which addZero pads to "07". The saved text "22:00~07:30" has the same
			// "HH:mm~HH:mm" shape that setSleep parses.
			String sHour = Integer.toHexString(valByte[2] & 0xff);
			String sMinute = Integer.toHexString(valByte[3] & 0xff);
			String eHour = Integer.toHexString(valByte[4] & 0xff);
			String eMinute = Integer.toHexString(valByte[5] & 0xff);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_SLEEP_SHOUR, sHour);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_SLEEP_SMINUTE, sMinute);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_SLEEP_EHOUR, eHour);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_SLEEP_EMINUTE, eMinute);
			sendBroadcast(intent);
			String sleepTime = addZero(sHour) + ":" + addZero(sMinute) + "~" + addZero(eHour) + ":"
					+ addZero(eMinute);
			PreTool.putString(Constants.PRE_KEY_DEVICE_SLEEP_TIME, sleepTime,
					Constants.PRE_FILE_NAME_DEVICE_INFO, GlobalBluetoothService.this);
			break;
		}
		case 0x64: {
			// Logs how long the meeting-clock reply took, measured from getMeetingClock's
			// timestamp.
			long ct = System.currentTimeMillis();
			Log.i(ct - lastRequestTime);
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_MEETING_ALARM, true);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_CLOCK_DATA, valByte);
			sendBroadcast(intent);
			saveAlarmClock(valByte);
			break;
		}
		case 0x66: {
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_TODO_ALARM, true);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_CLOCK_DATA, valByte);
			sendBroadcast(intent);
			saveAlarmClock(valByte);
			break;
		}
		case 0x67:
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_DRINK_NOTICE, true);
			sendBroadcast(intent);
			break;
		// Drink settings are saved through saveNotice as type 1, the type used for any opcode
		// other than 0x26.
		case 0x68:
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_DRINK_NOTICE, true);
			sendBroadcast(intent);
			saveNotice(valByte);
			break;
		case 0x81:// 设置时间失败
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_TIME, false);
			sendBroadcast(intent);
			break;
		case 0x82:// 设置用户信息失败
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_USER_INFO, false);
			sendBroadcast(intent);
			break;
		case 0x8b:// 设置目标失败
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_TARGET, false);
			sendBroadcast(intent);
			break;
		case 0x93:// 获得设备电量失败
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_ENERGY, false);
			sendBroadcast(intent);
			break;
		case 0xa0:
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_PWD, false);
			sendBroadcast(intent);
			break;
		case 0xa1:
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_PWD, false);
			sendBroadcast(intent);
			break;
		case 0xa3:
		case 0xe3:
		case 0xe5: // 设置闹钟失败
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_ALARM, false);
			sendBroadcast(intent);
			break;
		// A failed alarm read still goes to saveAlarmClock, which marks the slot closed and
		// continues the walk.
		case 0xa4:
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_ALARM, false);
			sendBroadcast(intent);
			saveAlarmClock(valByte);
			break;
		case 0xa5:
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_LONG_SIT_NOTICE, false);
			sendBroadcast(intent);
			break;
		case 0xa6:
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_LONG_SIT_NOTICE, false);
			sendBroadcast(intent);
			break;
		case 0xa7:
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_VERSION, false);
			sendBroadcast(intent);
			break;
		// Both codes end the upload; 0x87 pairs with the day-total query (0x07 plus the high bit)
		// and 0xc3 with the data query.
		case 0x87:
		case 0xc3:
			FinishUpload();
			break;
		case 0xcb:// 获取目标失败
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_TARGET, false);
			sendBroadcast(intent);
			break;
		case 0xd5:
			intent = getReturnIntent(GlobalBluetoothService.BLE_VIBRATE, false);
			sendBroadcast(intent);
			break;
		case 0xd8:
			intent = getReturnIntent(GlobalBluetoothService.BLE_TARGET_VIBRATE, false);
			sendBroadcast(intent);
			break;
		case 0xd9:
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_LAST_SYN_DATETIME, false);
			sendBroadcast(intent);
			break;
		case 0xda:
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_LAST_SYN_DATETIME, false);
			sendBroadcast(intent);
			break;
		case 0xdb:
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_SLEEP_TIME, false);
			sendBroadcast(intent);
			break;
		case 0xdc:
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_SLEEP_TIME, false);
			sendBroadcast(intent);
			break;
		case 0xe4: {
			long ct = System.currentTimeMillis();
			Log.i(ct - lastRequestTime);
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_MEETING_ALARM, false);
			sendBroadcast(intent);
			saveAlarmClock(valByte);
			break;
		}
		case 0xe6:
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_TODO_ALARM, false);
			sendBroadcast(intent);
			saveAlarmClock(valByte);
			break;
		case 0xe7:
			intent = getReturnIntent(GlobalBluetoothService.BLE_SET_DRINK_NOTICE, false);
			sendBroadcast(intent);
			break;
		case 0xe8:
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_DRINK_NOTICE, false);
			sendBroadcast(intent);
			break;
		default:
			// Logs the signed byte, so codes of 0x80 and above appear as negative numbers.
			Log.w("蓝牙返回未知错误:" + valByte[0]);
			break;
		}
	}

	private void commandTypeTwo(byte[] valByte) {
		// Parser for any device type other than DEVICE_TYPE_OLD. Most replies are only logged.
		// Alarm set and get replies broadcast their own actions: BLE_SET_ALARMCLOCK_RETURN with a
		// "sucess" extra, and BLE_GET_ALARM_DATA with the raw packet as "value".
		int code = valByte[0] & 0xFF;
		Intent intent;
		switch (code) {
		case 0x1:
			Log.i("设置时间成功");
			break;
		case 0x2:
			Log.i("设置个人信息成功");
			break;
		case 0x0b:
			Log.i("设置目标成功");
			break;
		case 0x23:
			Log.i("设置闹钟成功！");
			intent = getActionIntent(GlobalBluetoothService.BLE_SET_ALARMCLOCK_RETURN).putExtra("sucess", true);
			sendBroadcast(intent);
			break;
		case 0x24: {// 取得闹钟数据成功
			Log.i("读取闹钟" + valByte[1] + "信息成功");
			intent = getActionIntent(GlobalBluetoothService.BLE_GET_ALARM_DATA).putExtra("value",
					valByte);
			sendBroadcast(intent);
			break;
		}
		case 0x25:
			Log.i("开始震动成功");
			break;
		case 0x26:
			Log.i("停止震动成功");
			break;
		case 0x27:
			Log.i("蓝牙断开震动设置成功");
			break;
		case 0x28:
			Log.i("目标达成震动模式设置成功");
			break;
		case 0x30:
			Log.i("屏幕常亮设置成功");
			break;
		case 0x31:
			Log.i("自定义数据显示成功");
			break;
		case 0x81:
			Log.e("设置时间失败");
			break;
		case 0x41:
			Log.i("获取时间成功");
			break;
		case 0x42:
			Log.i("获取个人信息成功");
			break;
		case 0x43: {
			// Same end marker, progress and shutdown-timer logic as the 0x43 case in
			// commandTypeOne; a change to one should be made to both.
			num++;
			Log.i("一天的总个数:" + num);
			int iNumFlag = valByte[1] & 0xFF;
			if (iNumFlag == 255) {
				prepareUpload(valByte);
				return;
			}
			int index = valByte[5];
			liveFlag = true;
			dataFlag = true;
			int iProgress = ((dataTotal - dataIndex) * 96 + index + 1) * 100
					/ ((dataTotal + 1) * 96);
			if (iProgress != 100) {
				if (mUiCallBack != null) {
					mUiCallBack.onGetProgress(iProgress);
				}
				byte command = valByte[0];
				int token = command & 0xFF;
				handlerToShutDown.postAtTime(shutDownConnect, token, getDoTime());
			}
			buildDayStep(valByte);
			break;
		}
		case 0x4b:
			Log.i("取得目标成功");
			break;
		case 0x82:
			Log.e("设置个人信息失败");
			break;
		case 0x8b:
			Log.e("设置目标失败");
			break;
		case 0xa3:
			Log.e("设置闹钟失败");
			intent = getActionIntent(GlobalBluetoothService.BLE_SET_ALARMCLOCK_RETURN).putExtra("sucess", false);
			sendBroadcast(intent);
			break;
		case 0xa4: {// 读取闹钟失败
			Log.e("读取闹钟失败");
			// A failed read broadcasts BLE_GET_ALARM_DATA without a "value" extra, which is how
			// readers can tell failure from success.
			intent = getActionIntent(GlobalBluetoothService.BLE_GET_ALARM_DATA);
			sendBroadcast(intent);
			break;
		}
		case 0xa5:
			Log.e("开始震动失败");
			break;
		case 0xa6:
			Log.e("停止震动失败");
			break;
		case 0xa7:
			Log.e("蓝牙断开震动设置失败");
			break;
		case 0xa8:
			Log.e("目标达成震动模式设置失败");
			break;
		case 0xb0:
			Log.e("屏幕常亮设置失败");
			break;
		case 0xb1:
			Log.e("自定义数据显示失败");
			break;
		case 0xc1:
			Log.e("获取时间失败");
			break;
		case 0xc2:
			Log.e("获取个人信息失败");
			break;
		// Ends the upload just as in commandTypeOne.
		case 0xc3:
			FinishUpload();
			Log.e("抓取当日运动详情错误！");
			break;
		case 0xcb:
			Log.e("取得目标失败");
			break;
		default:
			Log.e("蓝牙返回未知错误:" + valByte[0]);
			break;
		}
	}

	/**
	 * Returns true for an empty string. matchTime uses it to reject BCD bytes whose hex text holds
	 * a to f, such as 0x1a giving "1a".
	 */
	private boolean isDigit(String num) {
		for (int i = 0; i < num.length(); i++) {
			if (!Character.isDigit(num.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 发送单一命令
	 * 
	 * @param command
	 */
	public void commandByByte(byte command) {
		// Sends a frame that holds only the given opcode.
		byte code0 = command;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 开启无误操作关闭扫描
	 */
	public void shutDownTheScan() {
		// A separate thread sleeps ten seconds and then stops the scan only if one is still
		// running. The stop sits in finally, so an interrupt also ends the scan.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(SHUT_DOWN_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (isScanning) {
						scan(false);
					}
				}
			}
		}).start();
	}

	/**
	 * Connects on the handler's thread. msg.obj carries the address; an invalid address is skipped
	 * without any report, and the running watchdog later reports failure. autoConnect is false, so
	 * this is a direct, one-time connection attempt.
	 */
	class ConnectBleHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			String deviceAddress = (String) msg.obj;
			Log.i("开始连接设备：" + deviceAddress);
			if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
				mBluetoothGatt = device.connectGatt(GlobalBluetoothService.this, false,
						mGattCallback);
			}
		}
	}

	private BluetoothGattCharacteristic getCharacter() {
		// Returns the send characteristic, or null. Each missing layer (client, service or
		// characteristic) broadcasts a failed BLE_CONNECT_DEVICE result, so a command sent on a
		// dead link also tells listeners that the connection failed.
		BluetoothGattCharacteristic mHRMcharac = null;
		if (mBluetoothGatt == null) {
			Log.e("mBluetoothGatt 不存在");
			sendConnectSucess(false);
		} else {
			BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
			if (mHRP == null) {
				Log.e("HRP_SERVICE 服务不存在");
				sendConnectSucess(false);
			} else {
				mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
				if (mHRMcharac == null) {
					Log.e("YH_SEND_UUID 特征值不存在");
					sendConnectSucess(false);
				}
			}
		}
		return mHRMcharac;
	}

	private Intent getActionIntent(String action) {
		Intent intent = new Intent(action);
		return intent;
	}

	/**
	 * Only the default address matters. On a match it broadcasts the discovery, stops scanning
	 * before connecting, and then connects.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.i("Global蓝牙扫描回调:" + device.getAddress());
			if (device.getAddress().equals(getDefaultAddress())) {
				Intent intent = getReturnIntent(GlobalBluetoothService.BLE_DEVICE_DISCOVER, true);
				intent.putExtra("address", device.getAddress());
				sendBroadcast(intent);
				if (isScanning) {
					scan(false);
				}
				connectDevice(device.getAddress());
			}
		}
	};

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.i("-------------------------st:" + status + ",new:" + newState + ",Gatt:" + gatt);
			switch (newState) {
			case BluetoothProfile.STATE_CONNECTED:
				Log.i("Global蓝牙连接成功");
				Log.i("--------------````````````");
				updateConnectHandler(true);
				if (mBluetoothGatt == null) {
					mBluetoothGatt = gatt;
				}
				mBluetoothGatt.discoverServices();
				sendConnectStatus(newState);
				break;
			case BluetoothProfile.STATE_DISCONNECTED:
				sendConnectStatus(newState);
				Log.i("Global蓝牙断开连接:" + connectCount);
				if (!isSynData) {
					Intent intent = getReturnIntent(GlobalBluetoothService.BLE_DISCONNECT_DEVICE,
							true);
					intent.putExtra("address", gatt.getDevice().getAddress());
					sendBroadcast(intent);
				} else if (connectCount >= 3) {
					Intent intent = getReturnIntent(GlobalBluetoothService.BLE_DISCONNECT_DEVICE,
							true);
					intent.putExtra("address", gatt.getDevice().getAddress());
					sendBroadcast(intent);
				} else {
					connectBindDevice();
					connectCount++;
				}
				break;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattService mHRP = mBluetoothGatt
						.getService(UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"));
				if (mHRP != null) {
					refreshUUID(GlobalBluetoothService.DEVICE_TYPE_OLD);
				} else {
					refreshOadUUID();
				}
				sendConnectStatus(GlobalBluetoothService.STATUS_SERVER_DISCOVER);
				connectDeviceAddress = gatt.getDevice().getAddress();
				Log.d("Global蓝牙设备服务发现:" + status + " 设备地址：" + connectDeviceAddress);
				updateConnectHandler(true);
				enableNotification(gatt);
			} else {
				Log.d("-----------BlueTooth ServicesDiscovered ：Failed--------------");
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				int status) {
			Log.i("onDescriptorWrite:" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				clearData();
				sendConnectStatus(GlobalBluetoothService.STATUS_DESCRIPTOR_WRITE);
				updateConnectHandler(false);
				sendBroadcast(getActionIntent(GlobalBluetoothService.BLE_SERVICE_DISCOVERED));
				sendConnectSucess(true);
			} else {
				Log.e("--------------Bluetooth DescriptorWrite Failed-------------------");
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			byte[] valByte = characteristic.getValue();
			if (valByte != null) {
				handlToReSendCommand.removeCallbacks(reSendCommand);
				handlerToShutDown.removeCallbacks(shutDownConnect);
				if (!isOta) {// 非升级状态
					if (DEVICE_TYPE == DEVICE_TYPE_OLD) {
						commandTypeOne(valByte);
					} else {
						commandTypeTwo(valByte);
					}
				}
			}

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			byte command = characteristic.getValue()[0];
			int token = command & 0xFF;
			handlerToShutDown.postAtTime(shutDownConnect, token, getDoTime());
			byte[] values = characteristic.getValue();
			if (token != 0x20) {// 修改密码不用重发
				if (!isOta) {// 非升级状态
					handlToReSendCommand.postDelayed(reSendCommand, 200);
					lastCommand = values;
				}
			}
			StringBuilder b = new StringBuilder();
			b.append("[");
			for(byte c:values){
				b.append(Integer.toHexString(c)).append(",");
			}
			b.deleteCharAt(b.length()-1);
			b.append("]");
			Log.i("发送命令："+ b.toString());
		}

	};

	/**
	 * 注册命令接受
	 */
	private void registerCommandRevicer() {
		// The filter includes the system adapter-state action so that the band reconnects once
		// Bluetooth is switched back on.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BLE_CONNECT_DEVICE);
		filter.addAction(BLE_DISCONNECT_DEVICE);
		filter.addAction(BLE_GET_CONNECT_DEVICE);
		filter.addAction(BLE_DEVICE_STATE);
		filter.addAction(BLE_RESTART);
		filter.addAction(BLE_GET_ENERGY);
		filter.addAction(BLE_GET_TARGET);
		filter.addAction(BLE_SET_TARGET);
		filter.addAction(BLE_GET_SLEEP_TIME);
		filter.addAction(BLE_SET_SLEEP_TIME);
		filter.addAction(BLE_SET_TIME);
		filter.addAction(BLE_SET_PWD);
		filter.addAction(BLE_GET_PWD);
		filter.addAction(BLE_GET_TRACE_AND_SLEEP);
		filter.addAction(BLE_GET_ALARM);
		filter.addAction(BLE_SET_ALARM);
		filter.addAction(BLE_CLEAR_DATA);
		filter.addAction(BLE_SYN_ALL_DATA);
		filter.addAction(BLE_GET_VERSION);
		filter.addAction(BLE_GET_LAST_SYN_DATETIME);
		filter.addAction(BLE_SET_LAST_SYN_DATETIME);
		filter.addAction(BLE_VIBRATE);
		filter.addAction(BLE_TARGET_VIBRATE);
		filter.addAction(BLE_SET_LONG_SIT_NOTICE);
		filter.addAction(BLE_SET_DRINK_NOTICE);
		filter.addAction(BLE_SET_USER_INFO);
		filter.addAction(BLE_GET_USER_INFO);
		filter.addAction(BLE_SCREEN_CONTROl);
		filter.addAction(BLE_SECOND_TIME);
		filter.addAction(BLE_START_OTA);
		filter.addAction(BLE_RESTORE);
		filter.addAction(BLE_DISCONNECT_VIBRATE);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(CommandReceiver, filter);
	}

	/**
	 * 注册同步数据接受者
	 */
	private void registerSynDataReceiver() {
		// The isSynData guard keeps a second sync request from registering the receiver twice and
		// from resetting the retry count in the middle of a sync.
		if (!isSynData) {
			connectCount = 0;
			isSynData = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(BLE_RETURN_RESULT);
			registerReceiver(synDataReceivcer, filter);
		}
	}

	/**
	 * 取消注册同步数据接受者
	 */
	private void unregisterSynDataReceiver() {
		// Guarded so it is safe on paths where no sync started, such as onDestroy.
		if (isSynData) {
			isSynData = false;
			unregisterReceiver(synDataReceivcer);
		}
	}

	/**
	 * Also filters BLE_RETURN_RESULT so that a connection started for a call or SMS can wake the
	 * thread waiting for it.
	 */
	private void registerPhoneAndSmsReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.addAction(BLE_RETURN_RESULT);
		registerReceiver(phoneStatusReceiver, intentFilter);
	}

	private void sendConnectDevice() {

		// Builds parallel address and name arrays of every GATT device the system reports as
		// connected. It sends a failure result when there are none or the manager is missing.
		List<BluetoothDevice> addressList = getConnectDevices();
		Intent intent;
		if (addressList != null && addressList.size() > 0) {
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_CONNECT_DEVICE, true);
			String[] deviceAddress = new String[addressList.size()];
			String[] deviceNames = new String[addressList.size()];
			for (int i = 0; i < addressList.size(); i++) {
				BluetoothDevice bluetoothDevice = addressList.get(i);
				deviceAddress[i] = bluetoothDevice.getAddress();
				deviceNames[i] = bluetoothDevice.getName();
			}
			intent.putExtra(GlobalBluetoothService.BLE_TAG_CONNECT_ADDRESSES, deviceAddress);
			intent.putExtra(GlobalBluetoothService.BLE_TAG_CONNECT_NAME, deviceNames);
		} else {
			intent = getReturnIntent(GlobalBluetoothService.BLE_GET_CONNECT_DEVICE, false);
		}
		sendBroadcast(intent);
	}

	public void setPassWord(String pwd) {
		// Packs the password as decimal pairs: "123456" gives 12, 34, 56 in bytes 1 to 3. An odd
		// length such as "12345" rounds 2.5 up to 3 pairs, the last being "5". Byte 15 is the
		// wrapping sum of bytes 0 to 14.
		byte code0 = cSetPwd;
		byte[] code = new byte[16];
		code[0] = code0;
		int olength = pwd.length();
		int length = Math.round(olength / 2.0f);
		for (int i = 0; i < length; i++) {
			int rangeEnd = (i * 2) + 2 > olength ? olength : (i * 2) + 2;
			String s = pwd.substring(i * 2, rangeEnd);
			code[i + 1] = Byte.valueOf(s);
		}
		byte total = 0;
		for (byte b : code) {
			total += b;
		}
		code[15] = total;
		sendCommand(code);
	}

	public void getPassWord() {
		byte code0 = cGetPwd;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 设置设备最后一次同步时间
	 */
	public void setLastGetDataTime(String sDate) {
		// Needs "yyyy-MM-dd HH:mm" positions, as setTime uses; seconds are ignored. Each field is
		// BCD-encoded by hex parsing, so "13" gives 0x13.
		String sYear = sDate.substring(2, 4); // 2
		String sMonth = sDate.substring(5, 7); // 2
		String sDay = sDate.substring(8, 10); // 2
		String sHour = sDate.substring(11, 13); // 2
		String sMin = sDate.substring(14, 16); // 2

		byte code0 = cSetLastTime;
		byte code1 = (byte) (int) Integer.valueOf(sYear, 16);
		byte code2 = (byte) (int) Integer.valueOf(sMonth, 16);
		byte code3 = (byte) (int) Integer.valueOf(sDay, 16);
		byte code4 = (byte) (int) Integer.valueOf(sHour, 16);
		byte code5 = (byte) (int) Integer.valueOf(sMin, 16);
		byte[] code = getcommbytes(code0, code1, code2, code3, code4, code5);
		sendCommand(code);
	}

	public void getLastGetDataTime() {
		byte code0 = cGetLastTime;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 设置睡眠时间
	 */
	public void setSleepTime(Date startDate, Date endDate) {
		byte code0 = cSetSleepTime;
		// Start and end times become BCD hour and minute bytes, such as 22:00 giving 0x22 0x00,
		// sent after a constant 0x1 byte that follows the opcode.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String sDate = sdf.format(startDate);
		String[] sD = sDate.split(":");
		String sHour = sD[0];
		String sMinute = sD[1];

		String eDate = sdf.format(endDate);
		sD = eDate.split(":");
		String eHour = sD[0];
		String eMinute = sD[1];

		byte code1 = (byte) (int) Integer.valueOf(sHour, 16);
		byte code2 = (byte) (int) Integer.valueOf(sMinute, 16);
		byte code4 = (byte) (int) Integer.valueOf(eHour, 16);
		byte code5 = (byte) (int) Integer.valueOf(eMinute, 16);
		byte[] code = getcommbytes(code0, (byte) 0x1, code1, code2, code4, code5);
		sendCommand(code);
	}

	public void getSleepTime() {
		byte code0 = cGetSleepTime;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	public void getMacAddress() {
		byte code0 = cGetMac;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	public void getDeviceVersion() {
		byte code0 = cGetVersion;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 屏幕显示控制
	 */
	public void setScreenShow(int data) {
		byte code0 = (byte) 0x39;
		byte[] code = getcommbytes(code0, (byte) data);
		sendCommand(code);
	}

	/**
	 * 设置当前时间进制，0x00表示增量，0xFF表示减量。
	 */
	public void setSecondTime(boolean isPlus, int hour, int minute) {
		// One direction byte (0x00 or 0xFF), then the hour and minute as raw binary bytes, not
		// BCD.
		byte code0 = (byte) 0x60;
		byte[] code = getcommbytes(code0, (byte) (isPlus ? 0x00 : 0xFF), (byte) hour, (byte) minute);
		sendCommand(code);
	}

	/**
	 * 取得连接的设备
	 */
	private List<BluetoothDevice> getConnectDevices() {
		// Unlike getConnectedDevices, this does not need a GATT client; it returns null only when
		// the manager is missing.
		List<BluetoothDevice> bluetoothDevices = null;
		if (mBluetoothManager == null) {
			Log.e("mBluetoothManager is null");
		} else {
			bluetoothDevices = this.mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
		}
		return bluetoothDevices;
	}

	private void bleLog(byte[] valByte) {
		// Logs each packet twice: as signed decimals and as unsigned hex.
		StringBuilder b1Builder = new StringBuilder();
		StringBuilder b2Builder = new StringBuilder();
		b1Builder.append("[");
		b2Builder.append("&0xff Hex:");
		b2Builder.append("[");
		for (byte b : valByte) {
			b1Builder.append(b).append(",");
			b2Builder.append(Integer.toHexString(b&0xFF)).append(",");
		}
		b1Builder.append("]");
		b2Builder.append("]");
		Log.i(b1Builder);
		Log.i(b2Builder);
	}

	private void setSleep(Intent intent) {
		// Expects a "time" extra shaped "HH:mm~HH:mm"; a parse failure is logged and nothing is
		// sent.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String time = bundle.getString("time");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");// 日期格式
			String[] times = time.split("~");
			Date startDate;
			try {
				startDate = simpleDateFormat.parse(times[0]);
				Date endDate = simpleDateFormat.parse(times[1]);
				setSleepTime(startDate, endDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private void connectNewDevice(Intent intent) {
		// Takes the address from the intent. If the system already has that device connected, a
		// new client is opened on it directly. Otherwise, with other devices connected,
		// isNewDevice is set; then everything is torn down and the bound device is connected. An
		// empty address that the database cannot fill reports failure.
		String address = intent.getStringExtra(BLE_TAG_ADDRESS);
		defaultAddress = address;
		if (!checkAddress(defaultAddress)) {
			sendConnectSucess(false);
			return;
		}
		List<BluetoothDevice> bluetoothDevices = getConnectDevices();
		if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
			for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
				String ad = bluetoothDevice.getAddress();
				if (!TextUtils.isEmpty(ad) && defaultAddress.equals(ad)) {
					close();
					mBluetoothGatt = bluetoothDevice.connectGatt(this, false, mGattCallback);
					return;
				}
			}
			isNewDevice = true;
		}
		disconnectAll();
		connectBindDevice();
	}

	private void disconnectDevice() {
		// With the address cleared, connectBindDevice does nothing until a new address is set or
		// onStartCommand reloads the bound device.
		isNewDevice = true;
		defaultAddress = null;
		disconnectAll();
	}

	private void sendConnectSucess(boolean isSucess) {
		// The BLE_CONNECT_DEVICE result drives both the sync chain in synDataReceivcer and the
		// call/SMS wake-up in phoneStatusReceiver.
		Intent intent = getReturnIntent(GlobalBluetoothService.BLE_CONNECT_DEVICE, isSucess);
		sendBroadcast(intent);
	}

	/**
	 * 重启手环
	 */
	public void reStart() {
		byte code0 = cReStart;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 恢复出厂设置
	 */
	public void reStore() {
		byte code0 = cRestore;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 更新蓝牙连接时间
	 */
	private void updateConnectHandler(boolean isRun) {
		// Removing before posting makes this a restartable ten-second timer; passing false only
		// cancels it.
		handlerConnect.removeCallbacks(runForConnect);
		if (isRun) {
			handlerConnect.postDelayed(runForConnect, 10 * 1000);
		}
	}

	/**
	 * 连接计时线程
	 */
	private Runnable runForConnect = new Runnable() {

		@Override
		public void run() {
			// Fires ten seconds after the last restart. Unless the link reached the ready status,
			// it reports disconnected and a failed connection.
			if (currentStatus != GlobalBluetoothService.STATUS_DESCRIPTOR_WRITE) {
				sendConnectStatus(BluetoothProfile.STATE_DISCONNECTED);
				sendConnectSucess(false);
			}
		}
	};

	private void sendConnectStatus(int status) {
		// Every status change goes through here so that currentStatus and the broadcast always
		// agree.
		currentStatus = status;
		Intent intent = getReturnIntent(BLE_DEVICE_STATE, true);
		intent.putExtra(BLE_TAG_STATUS, status);
		sendBroadcast(intent);
	}

	/**
	 * 命令接受者
	 */
	private BroadcastReceiver CommandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.i(action);
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(GlobalBluetoothService.BLE_CONNECT_DEVICE)) {
					connectNewDevice(intent);
				} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					Log.i("蓝牙开关改变："
							+ intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0));
					if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
						connectBindDevice();
					}
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (action.equals(BLE_GET_ENERGY)) {
								getEnergy();
							} else if (action.equals(BLE_GET_TARGET)) {
								getTarget();
							} else if (action.equals(BLE_SET_TARGET)) {
								setTarget(intent.getIntExtra("target", 0));
							} else if (action.equals(BLE_GET_CONNECT_DEVICE)) {
								sendConnectDevice();
							} else if (action.equals(BLE_GET_SLEEP_TIME)) {
								getSleepTime();
							} else if (action.equals(BLE_SET_SLEEP_TIME)) {
								setSleep(intent);
							} else if (action.equals(BLE_SET_TIME)) {
								setTime();
							} else if (action.equals(BLE_SET_PWD)) {
								setPassWord(intent.getStringExtra("pwd"));
							} else if (action.equals(BLE_GET_PWD)) {
								getPassWord();
							} else if (action.equals(BLE_DISCONNECT_DEVICE)) {
								disconnectDevice();
							} else if (action.equals(BLE_RESTART)) {
								reStart();
							} else if (action.equals(BLE_DEVICE_STATE)) {
								sendConnectStatus(currentStatus);
							} else if (action.equals(BLE_GET_TRACE_AND_SLEEP)) {
								// The "traceDay" extra sets how many days back to start: 3 starts
								// at 00:00 three days ago, and getTrace then computes dayLong 3.
								int dayLong = intent.getIntExtra(BLE_GET_TRACE_DAY, 0);
								lastUploadCalendar = Calendar.getInstance();
								lastUploadCalendar.add(Calendar.DATE, -dayLong);
								lastUploadCalendar.set(Calendar.HOUR_OF_DAY, 0);
								lastUploadCalendar.set(Calendar.MINUTE, 0);
								getTrace();
							} else if (action.equals(BLE_GET_ALARM)) {
								getAlarmClock(intent.getIntExtra(BLE_TAG_CLOCK_NUM, 0));
							} else if (action.equals(BLE_SET_ALARM)) {
								handleSetClock(intent);
							} else if (action.equals(BLE_CLEAR_DATA)) {
								clearData();
							} else if (action.equals(BLE_SYN_ALL_DATA)) {
								synData(intent);
							} else if (action.equals(BLE_GET_VERSION)) {
								getDeviceVersion();
							} else if (action.equals(BLE_GET_LAST_SYN_DATETIME)) {
								getLastGetDataTime();
							} else if (action.equals(BLE_VIBRATE)) {
								setVibrate(intent);
							} else if (action.equals(BLE_TARGET_VIBRATE)) {
								setTargetVibrateType(intent.getIntExtra(
										BLE_TAG_TARGET_VIBRATE_TYPE, 0));
							} else if (action.equals(BLE_SET_LONG_SIT_NOTICE)) {
								handleLongSitNotice(intent);
							} else if (action.equals(BLE_SET_DRINK_NOTICE)) {
								handleDrinkNotice(intent);
							} else if (action.equals(BLE_GET_LONG_SIT_NOTICE)) {
								getLongSitNotice();
							} else if (action.equals(BLE_GET_DRINK_NOTICE)) {
								getDrinkTime();
							} else if (action.equals(BLE_SET_USER_INFO)) {
								// Step length defaults to 70 when the intent carries none.
								initUserInfo(intent.getIntExtra("stepLength", 70));
							} else if (action.equals(BLE_GET_USER_INFO)) {
								getUserInfo();
							} else if (action.equals(BLE_SCREEN_CONTROl)) {
								setScreenShow(intent
										.getIntExtra(BLE_TAG_SCREEN_CONTROl, 0));
							} else if (action.equals(BLE_SECOND_TIME)) {
								// 暂不处理
							} else if (action.equals(BLE_RESTORE)) {
								reStore();
							} else if (action.equals(BLE_DISCONNECT_VIBRATE)) {
								setEnnableDisconnectedVibrate(intent.getBooleanExtra(
										BLE_TAG_DISCONNETD_VIBRATE, false));
							}
						}

					}).start();
				}
			}
		}
	};

	/**
	 * Runs the sync chain. Each success triggers the next request: connect, energy, time, target,
	 * last sync time, then matchTime. The BLE_GET_TRACE_AND_SLEEP result writes the new sync time
	 * to the band. Whatever its flag, the last-time result ends the sync with synStatus(2). A
	 * failed BLE_SYN_ALL_DATA result stops the timers and unregisters.
	 */
	private BroadcastReceiver synDataReceivcer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(GlobalBluetoothService.BLE_RETURN_RESULT)) {
				String result = intent.getStringExtra(BLE_RETURN_ACTION);
				boolean sucess = intent.getBooleanExtra(BLE_RETURN_SUCESS, false);
				if (result.equals(GlobalBluetoothService.BLE_CONNECT_DEVICE)) {
					if (sucess) {
						getEnergy();
					} else {
						sendBroadcast(getReturnIntent(GlobalBluetoothService.BLE_SYN_ALL_DATA,
								false));
					}
				} else if (result.equals(GlobalBluetoothService.BLE_GET_ENERGY)) {
					if (sucess) {
						setTime();
					}
				} else if (result.equals(GlobalBluetoothService.BLE_SET_TIME)) {
					if (sucess) {
						getTarget();
					}
				} else if (result.equals(GlobalBluetoothService.BLE_GET_TARGET)) {
					if (sucess) {
						getLastGetDataTime();
					}
				} else if (result.equals(GlobalBluetoothService.BLE_GET_LAST_SYN_DATETIME)) {
					if (sucess) {
						GlobalBluetoothService.this.matchTime(intent);
					}
				} else if (result.equals(GlobalBluetoothService.BLE_GET_TRACE_AND_SLEEP)) {
					if (sucess) {
						synLastTimeIntoDevice();
					} else {
						sendBroadcast(getReturnIntent(GlobalBluetoothService.BLE_SYN_ALL_DATA,
								false));
					}
				} else if (result.equals(GlobalBluetoothService.BLE_SET_LAST_SYN_DATETIME)) {
					unregisterSynDataReceiver();
					synStatus(2);
					handlerToShutDown.removeCallbacks(shutDownConnect);
				} else if (result.equals(GlobalBluetoothService.BLE_SYN_ALL_DATA)) {
					if (!sucess) {
						unregisterSynDataReceiver();
						handlerToShutDown.removeCallbacks(shutDownConnect);
						handlToReSendCommand.removeCallbacks(reSendCommand);
					}
				}
			}

		}
	};

	/**
	 * Pads one-character text: "7" becomes "07".
	 */
	private String addZero(String s) {
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	private void connectBindDevice() {
		// With no adapter yet, initialize runs, and through checkBle it calls back into this
		// method. With an adapter, the status and watchdog are set and the connection is
		// requested. An empty address does nothing.
		if (!TextUtils.isEmpty(getDefaultAddress())) {
			if (mBluetoothAdapter == null) {
				initialize();
			} else {
				sendConnectStatus(STATUS_CONNECTING);
				updateConnectHandler(true);
				connectDevice(getDefaultAddress());
			}
		}
	}

	/**
	 * Set by refreshOadUUID and cleared by refreshUUID; while set, packets are not parsed and
	 * writes are not resent.
	 */
	private boolean isOta;
	/**
	 * Number of call vibrations so far; callers reset it before each new call thread.
	 */
	private int vibrateCount = 0;

	/**
	 * Waits on the service monitor until noticefyAll runs after a successful connection. It then
	 * vibrates up to five times, four seconds apart, checking isCancelCall before each. An
	 * interrupt while waiting ends it with no vibration.
	 */
	private synchronized void sendCall() {
		try {
			wait();
			while (!isCancelCall && vibrateCount < 5) {
				openVibrate(0, 1, 12);
				vibrateCount++;
				try {
					Thread.sleep(4 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits for the same wake-up as sendCall, then sends one SMS vibration.
	 */
	private synchronized void sendSms() {
		try {
			wait();
			openVibrate(1, 3, 9);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wakes every thread waiting in sendCall or sendSms; it needs the service's monitor, which
	 * synchronized provides.
	 */
	private synchronized void noticefyAll() {
		notifyAll();
	}

	/**
	 * Both vibration switches default to on when no preference is stored. The first branch only
	 * logs outgoing calls; the result branch wakes waiting workers once a connection succeeds.
	 */
	private BroadcastReceiver phoneStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(intent.getAction());
			String action = intent.getAction();
			boolean isPhoneVibrate = PreTool.getBoolean(Constants.PRE_KEY_DEVICE_PHONE_VIBRATE,
					true, Constants.PRE_FILE_NAME_DEVICE_INFO, GlobalBluetoothService.this);
			boolean isSmsVibrate = PreTool.getBoolean(Constants.PRE_KEY_DEVICE_SMS_VIBRATE, true,
					Constants.PRE_FILE_NAME_DEVICE_INFO, GlobalBluetoothService.this);
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				Log.i("拨出");
			} else if (action.equals(BLE_RETURN_RESULT)) {
				String result = intent.getStringExtra(BLE_RETURN_ACTION);
				boolean sucess = intent.getBooleanExtra(BLE_RETURN_SUCESS, false);
				if (result.equals(GlobalBluetoothService.BLE_CONNECT_DEVICE)) {
					if (sucess) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								noticefyAll();
							}
						}).start();
					} else {
						Log.e("~~~`连接失败");
					}
				}
			} else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")
					&& isSmsVibrate) {
				Log.i("短信");
				// If the link is down, the bound address is reloaded. When the system already
				// holds a link to that device, a client is opened and the band vibrates at once.
				// Otherwise a connection starts and a worker waits to vibrate after success. In
				// the ready state the band vibrates directly, and other states are ignored.
				switch (currentStatus) {
				case BluetoothProfile.STATE_DISCONNECTED: {
					BleDeviceBean bleDeviceBean = DbTools.getBindDevice(GlobalBluetoothService.this);
					defaultAddress = bleDeviceBean == null ? null : bleDeviceBean.getDeviceMac();
					List<BluetoothDevice> bluetoothDevice = getConnectedDevices();
					if (bluetoothDevice != null && bluetoothDevice.size() > 0) {
						for (BluetoothDevice bluetoothDevice2 : bluetoothDevice) {
							String address = bluetoothDevice2.getAddress();
							if (!TextUtils.isEmpty(address) && !TextUtils
									.isEmpty(defaultAddress) && address.equals(defaultAddress)) {
								bluetoothDevice2.connectGatt(GlobalBluetoothService.this, false,
										mGattCallback);
								openVibrate(1, 3, 9);
								return;
							}
						}
					}
					connectBindDevice();
					mThreadSms = new Thread(new Runnable() {

						@Override
						public void run() {
							sendSms();
						}
					});
					mThreadSms.start();
					break;
				}
				case STATUS_DESCRIPTOR_WRITE:
					openVibrate(1, 3, 9);
					break;

				default:
					break;
				}
			} else if (isPhoneVibrate && !action.equals("android.provider.Telephony.SMS_RECEIVED")) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:
					Log.i("挂断1");
					closeVibrate();
					isCancelCall = true;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i("接听1");
					closeVibrate();
					isCancelCall = true;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Log.i("响铃:来电号码1");
					// Ringing follows the SMS pattern. When a system link already exists, the
					// vibration loop starts at once with no waiting; otherwise sendCall waits for
					// the connection. In the ready state the loop starts directly.
					switch (currentStatus) {
					case BluetoothProfile.STATE_DISCONNECTED: {
						BleDeviceBean bleDeviceBean = DbTools
								.getBindDevice(GlobalBluetoothService.this);
						defaultAddress = bleDeviceBean == null ? null
								: bleDeviceBean.getDeviceMac();
						List<BluetoothDevice> bluetoothDevice = getConnectedDevices();
						if (bluetoothDevice != null && bluetoothDevice.size() > 0) {
							for (BluetoothDevice bluetoothDevice2 : bluetoothDevice) {
								String address = bluetoothDevice2.getAddress();
								if (!TextUtils.isEmpty(address) && !TextUtils
										.isEmpty(defaultAddress) && address.equals(defaultAddress)) {
									bluetoothDevice2.connectGatt(GlobalBluetoothService.this, false,
											mGattCallback);
									mThreadCall = new Thread(new Runnable() {

										@Override
										public void run() {
											while (!isCancelCall && vibrateCount < 5) {
												openVibrate(0, 1, 12);
												vibrateCount++;
												try {
													Thread.sleep(4 * 1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
										}
									});
									isCancelCall = false;
									vibrateCount = 0;
									mThreadCall.start();
									return;
								}
							}
						}
						connectBindDevice();
						mThreadCall = new Thread(new Runnable() {

							@Override
							public void run() {
								sendCall();
							}
						});
						isCancelCall = false;
						vibrateCount = 0;
						mThreadCall.start();
						break;
					}

					case STATUS_DESCRIPTOR_WRITE:
						mThreadCall = new Thread(new Runnable() {

							@Override
							public void run() {
								while (!isCancelCall && vibrateCount < 5) {
									openVibrate(0, 1, 12);
									vibrateCount++;
									try {
										Thread.sleep(4 * 1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						});
						isCancelCall = false;
						vibrateCount = 0;
						mThreadCall.start();
						break;

					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		}
	};

	private void synData(Intent intent) {
		// Automatic syncs run only from 08:00 to 20:59, because the hour (first field) must be 8
		// to 20; at 21:10 the method returns. The method then resets the clock slot counter, stops
		// the shutdown timer, registers the sync receiver, starts the watchdog and clears data.
		boolean fromAuto = "fromAuto".equals(intent.getStringExtra("data"));
		if (fromAuto) {
			String[] split = TimeUtil.getPatternTime(new Date(), "HH:mm:dd").split(":");
			int hour = Integer.valueOf(split[0]);
			if (hour < 8 || hour > 20) {
				return;
			}
		}
		this.alarmClockNum = 0;
		this.handlerToShutDown.removeCallbacks(shutDownConnect);
		registerSynDataReceiver();
		updateConnectHandler(true);
		clearData();
		// When disconnected, it connects, reusing a link the system already holds when possible;
		// the connect result then continues the chain. When ready, it begins at once with
		// getEnergy. Other states wait for the connection already in progress.
		switch (currentStatus) {
		case BluetoothProfile.STATE_DISCONNECTED:
			BleDeviceBean bleDeviceBean = DbTools.getBindDevice(GlobalBluetoothService.this);
			defaultAddress = bleDeviceBean == null ? null : bleDeviceBean.getDeviceMac();
			List<BluetoothDevice> bluetoothDevice = getConnectedDevices();
			if (bluetoothDevice != null && bluetoothDevice.size() > 0) {
				for (BluetoothDevice bluetoothDevice2 : bluetoothDevice) {
					String address = bluetoothDevice2.getAddress();
					if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(defaultAddress)
							&& address.equals(defaultAddress)) {
						bluetoothDevice2.connectGatt(GlobalBluetoothService.this, false,
								mGattCallback);
						return;
					}
				}
			}
			connectBindDevice();
			break;
		case STATUS_DESCRIPTOR_WRITE:
			getEnergy();
			break;

		default:
			break;
		}
	}

	private void getTrace() {
		// startIndex is the quarter-hour slot of the start time: 13:40 gives 13 × 4 + 2 = 54.
		// endIndex is the current slot plus one: 09:05 gives 37. startDataIndex is taken from the
		// last server record time when one is known.
		SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Log.d("蓝牙数据最后上传时间 ---------------------------->:" + spf.format(lastUploadCalendar.getTime()));
		int hour = lastUploadCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = lastUploadCalendar.get(Calendar.MINUTE);
		startIndex = hour * 4 + minute / 15;
		Calendar now = Calendar.getInstance();
		int eHour = now.get(Calendar.HOUR_OF_DAY);
		int eMinute = now.get(Calendar.MINUTE);
		endIndex = +eHour * 4 + eMinute / 15 + 1;
		Log.i("startIndex:" + startIndex + ",endIndex:" + endIndex);
		if (!TextUtils.isEmpty(mLastUploadDataTime)) {
			mLastUploadCalendar = Calendar.getInstance();
			try {
				mLastUploadCalendar.setTime(spf.parse(mLastUploadDataTime));
				startDataIndex = mLastUploadCalendar.get(Calendar.HOUR_OF_DAY) * 4
						+ mLastUploadCalendar.get(Calendar.MINUTE) / 15;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Both calendars are cut to midnight, so dayLong counts whole calendar days. It is clamped
		// to 0 to MAX_DATE_RANGE, and getDay starts with that offset.
		Calendar current = Calendar.getInstance();
		current.set(Calendar.HOUR_OF_DAY, 0);
		current.set(Calendar.MINUTE, 0);
		current.set(Calendar.SECOND, 0);
		current.set(Calendar.MILLISECOND, 0);
		Calendar lastDate = (Calendar) lastUploadCalendar.clone();
		lastDate.set(Calendar.HOUR_OF_DAY, 0);
		lastDate.set(Calendar.MINUTE, 0);
		lastDate.set(Calendar.SECOND, 0);
		lastDate.set(Calendar.MILLISECOND, 0);
		int dayLong = (int) ((current.getTimeInMillis() - lastDate.getTimeInMillis()) / (24 * 3600 * 1000));
		Log.i("dayLong:" + dayLong + "c:" + spf.format(current.getTime()) + ",l:"
				+ spf.format(lastDate.getTime()));
		if (dayLong < 0) {
			dayLong = 0;
		}
		if (dayLong > MAX_DATE_RANGE) {
			dayLong = MAX_DATE_RANGE;
		}
		dataTotal = dayLong;
		getDay(dataTotal);
	}

	private void matchTime(final Intent intent) {
		// Fetches the server's last record in the background; onPostExecute runs on the main
		// thread. The band's bytes 1 to 5 are BCD: a month byte of 0x09 gives "9", which becomes
		// Calendar month 8. If any field has a hex letter, cDevice keeps the current time.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				InterfaceTool tool = new InterfaceTool(GlobalBluetoothService.this);
				return tool.getLastMaxDate();
			}

			protected void onPostExecute(String result) {
				// 手环内部最后连接时间
				byte[] deviceLastTime = intent.getByteArrayExtra(BLE_TAG_VALUES);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String year = "20" + Integer.toHexString(deviceLastTime[1] & 0xff);
				String month = Integer.toHexString(deviceLastTime[2] & 0xff);
				String day = Integer.toHexString(deviceLastTime[3] & 0xff);
				String hour = Integer.toHexString(deviceLastTime[4] & 0xff);
				String minute = Integer.toHexString(deviceLastTime[5] & 0xff);
				Calendar cDevice = Calendar.getInstance();
				Calendar cUpload = Calendar.getInstance();
				if (isDigit(year) && isDigit(month) && isDigit(day) && isDigit(hour)
						&& isDigit(minute)) {
					cDevice.set(Calendar.YEAR, Integer.valueOf(year));
					cDevice.set(Calendar.MONTH, Integer.valueOf(month) - 1);
					cDevice.set(Calendar.DATE, Integer.valueOf(day));
					cDevice.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
					cDevice.set(Calendar.MINUTE, Integer.valueOf(minute));

				}
				Log.i("手环最后上传时间:" + dateFormat.format(cDevice.getTime()));
				Date maxDate = null;
				Date currentDate = new Date();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						boolean islt0 = false;
						String ct = dateFormat.format(currentDate);
						Log.i("当前时间：" + ct);
						// A missing "dmatchTime" falls back to the current time. Only an empty
						// value is moved to midnight today. The later of the server time and the
						// band time becomes the start of the download.
						String lt = jsonObject.optString("dmatchTime", ct);
						mLastStep = jsonObject.optInt("nstep", 0);
						mLastHeat = jsonObject.optInt("nkcal", 0);
						mLastDis = jsonObject.optInt("ndistance", 0);
						mLastUploadDataTime = jsonObject.optString("drecordTime","");
						Log.i("服务器最后上传时间:" + lt+",ls:"+mLastStep);
						if (TextUtils.isEmpty(lt)) {
							lt = ct;
							islt0 = true;
						}
						try {
							cUpload.setTime(dateFormat.parse(lt));
							if (islt0) {
								cUpload.set(Calendar.HOUR_OF_DAY, 0);
								cUpload.set(Calendar.MINUTE, 0);
							}
							if (cUpload.after(cDevice)) {
								maxDate = cUpload.getTime();
							} else {
								maxDate = cDevice.getTime();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (RuntimeException e) {
					// 服务器返回异常时按同步失败处理
				}
				if (maxDate == null) {
					sendBroadcast(getReturnIntent(GlobalBluetoothService.BLE_SYN_ALL_DATA,
							false));
				} else {
					lastUploadCalendar = Calendar.getInstance();
					Log.i(dateFormat.format(maxDate));
					lastUploadCalendar.setTime(maxDate);
					getTrace();
				}
			}

		}.execute("");

	}

	/**
	 * Stores the current time on the band as the last sync time; the reply ends the sync chain.
	 */
	protected void synLastTimeIntoDevice() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setLastGetDataTime(dateFormat.format(new Date()));
	}

	private void sendCommand(byte[] data) {
		// Holds gattLock so the write cannot overlap close. When the characteristic is missing,
		// getCharacter has already broadcast the failure, so here it is only logged.
		synchronized (gattLock) {
			BluetoothGattCharacteristic mHRMcharac = getCharacter();
			if (mHRMcharac == null) {
				Log.e("mHRMcharac 不存在");
			} else {
				mHRMcharac.setValue(data);
				mBluetoothGatt.writeCharacteristic(mHRMcharac);
			}
		}
	}

	private void setVibrate(Intent intent) {
		// Intent defaults are 3, 3 and 5 when the extras are missing.
		int type = intent.getIntExtra(BLE_TAG_VIBRATE_TYPE, 3);
		int vibrateType = intent.getIntExtra(BLE_TAG_VIBRATE_MODE, 3);
		int vibrateMill = intent.getIntExtra(BLE_TAG_VIBRATE_TIME, 5);
		openVibrate(type, vibrateType, vibrateMill);
	}

	/**
	 * 设置目标达成震动方式
	 * 
	 * @param type
	 */
	public void setTargetVibrateType(int type) {
		byte code0 = cTargetVibrateType;
		byte[] code = getcommbytes(code0, (byte) type);
		sendCommand(code);
	}

	/**
	 * 设置久坐提醒
	 */
	public void setLongSitNotice(int sth, int stm, int eth, int etm, int enable, int noticeTime) {
		// Start and end hour and minute, enable, and interval, one byte each, in that order.
		byte code0 = cSetLongSitNotice;
		byte[] code = getcommbytes(code0, (byte) sth, (byte) stm, (byte) eth, (byte) etm,
				(byte) enable, (byte) noticeTime);
		sendCommand(code);
	}

	/**
	 * 查询久坐提醒
	 */
	public void getLongSitNotice() {
		byte code0 = cGetLongSitNotice;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	/**
	 * 设置喝水提醒
	 */
	public void setDrinkTime(int sth, int stm, int eth, int etm, int enable, int noticeTime) {
		// Same byte layout as setLongSitNotice, under the drink opcode.
		byte code0 = cSetDrinkNotice;
		byte[] code = getcommbytes(code0, (byte) sth, (byte) stm, (byte) eth, (byte) etm,
				(byte) enable, (byte) noticeTime);
		sendCommand(code);
	}

	/**
	 * 设置个人信息
	 * 
	 * @param stepLength
	 */
	public void initUserInfo(int stepLength) {
		// Builds the profile packet from the stored user. Age is whole 365-day years: (now −
		// birth) in ms divided by 31 536 000 000. A height or weight of zero keeps the default
		// byte. A database error keeps all defaults, and the packet is still sent.
		byte code0 = cSetUserInfo;
		DbUtils dbUtils = GlobalVar.getDbUtils();
		String userName = PreTool.getString("user_name", "", "user_info", getApplicationContext());
		byte code3, code4, code5;
		byte code1 = 0x01, code2 = 0x14;
		code3 = (byte) 0xAA;
		code4 = 0x3C;
		code5 = (byte) stepLength;
		try {
			UserInfo userInfo = dbUtils
					.findFirst(Selector.from(UserInfo.class).where("userName", "=", userName));
			if (userInfo != null) {
				String birthDay = userInfo.getBirthday();
				if (!TextUtils.isEmpty(birthDay)) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date birth = dateFormat.parse(birthDay);
						Date date = new Date();
						long old = (date.getTime() - birth.getTime()) / (1000 * 31536000L);
						code2 = (byte) old;

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int height = userInfo.getHeight();
				if (height != 0) {
					code3 = (byte) height;
				}
				int weight = userInfo.getWeight();
				if (weight != 0) {
					code4 = (byte) weight;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		byte[] code = getcommbytes(code0, code1, code2, code3, code4, code5);
		sendCommand(code);
	}

	/**
	 * 读取喝水提醒
	 */
	public void getDrinkTime() {
		byte code0 = cGetDrinkNotice;
		byte[] code = getcommbytes(code0);
		sendCommand(code);
	}

	private void handleDrinkNotice(Intent intent) {
		// Sends the bean's hours, enable and interval, with constant minute bytes of 1 instead of
		// the bean's minutes.
		DrinkNoticeBean bean = (DrinkNoticeBean) intent.getSerializableExtra(BLE_TAG_DRINK_SPORT_NOTICE);
		Log.i(bean);
		setDrinkTime(bean.getdStartHour(), 1, bean.getdEndHour(), 1, bean.getdEnableWeek(),
				bean.getdInterval());
	}

	private void handleLongSitNotice(
			Intent intent){
		// Same as handleDrinkNotice but under the long-sit opcode, with constant minute bytes of
		// 2.
		DrinkNoticeBean bean = (DrinkNoticeBean) intent.getSerializableExtra(BLE_TAG_DRINK_SPORT_NOTICE);
		Log.i(bean);
		setLongSitNotice(bean.getdStartHour(), 2, bean.getdEndHour(), 2, bean.getdEnableWeek(),
				bean.getdInterval());
	}

	private void saveNotice(byte[] val) {
		// Opcode 0x26 is stored as type 2 and any other opcode as type 1. Bytes 1 to 6 are read
		// unsigned. The row is updated in place when one exists for the same user and type, and
		// only the listed columns change.
		DrinkNoticeBean newBean = new DrinkNoticeBean();
		int type;
		try {
			// 0x26 为久坐提醒，其余为喝水提醒
			if ((val[0] & 0xFF) == 0x26) {
				type = 2;
			} else {
				type = 1;
			}
			newBean.setType(type);
			String userName = PreTool.getString("user_name", "", "user_info", this);
			newBean.setUserName(userName);
			int startHour = val[1]&0xFF;
			newBean.setdStartHour(startHour);
			newBean.setdStartMinute(val[2] & 0xFF);
			newBean.setdEndHour(val[3] & 0xFF);
			newBean.setdEndMinute(val[4] & 0xFF);
			newBean.setdEnableWeek(val[5] & 0xFF);
			newBean.setdInterval(val[6] & 0xFF);
			DbUtils dbUtils = GlobalVar.getDbUtils();
			DrinkNoticeBean oldBean = dbUtils.findFirst(Selector.from(DrinkNoticeBean.class)
					.where("userName", "=", userName).and("type", "=", type));
			if (oldBean != null) {
				dbUtils.update(newBean,
						WhereBuilder.b("userName", "=", userName).and("type", "=", type),
						"dStartHour", "dStartMinute", "dEndHour", "dEndMinute", "dEnableWeek",
						"dInterval");
			} else {
				dbUtils.saveBindingId(newBean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private int toHexInt(byte b) {
		// Reads a BCD byte as decimal: 0x23 gives 23. A byte with a hex letter, such as 0x1a,
		// throws NumberFormatException.
		return Integer.valueOf(Integer.toHexString(b & 0xFF));
	}

	public static boolean isNewDevice = false;
	/**
	 * Upper limit, in days back, on the history range that getTrace downloads.
	 */
	private static final int MAX_DATE_RANGE = 29;
	/**
	 * Stays DEVICE_TYPE_NEW, which makes onCharacteristicChanged use commandTypeTwo, until
	 * refreshUUID stores another type.
	 */
	public static int DEVICE_TYPE = DEVICE_TYPE_NEW;

	private boolean checkAddress(String bleAddress) {
		// Depends on the defaultAddress field rather than its argument. When the field is empty it
		// is filled from the bound device record, and the result is true only if that leaves a
		// non-empty address.
		if (TextUtils.isEmpty(defaultAddress)) {
			BleDeviceBean deviceBean = DbTools.getBindDevice(this);
			if (deviceBean != null) {
				defaultAddress = deviceBean.getDeviceMac();
				if (!TextUtils.isEmpty(defaultAddress)) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Replays lastCommand through sendCommand. The replay's own write callback schedules the next
	 * resend until a reply cancels it.
	 */
	protected Runnable reSendCommand = new Runnable() {

		@Override
		public void run() {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < lastCommand.length; i++) {
				builder.append(lastCommand[i]);
			}
			Log.w("----------------------------重新发送：" + clockType + "," + alarmClockNum
					+ ",lastCommand:" + builder.toString());
			sendCommand(lastCommand);
		}
	};

	private void handleSetClock(Intent intent) {
		// Stores the clock kind in alarmType before setAlarmClock reads it; the kind defaults to
		// 1, and a missing days extra means no day flags.
		int num = intent.getIntExtra(BLE_TAG_CLOCK_NUM, 0);
		int enable = intent.getIntExtra(BLE_TAG_CLOCK_ENABLE, 0);
		int hour = intent.getIntExtra(BLE_TAG_CLOCK_HOUR, 0);
		int minute = intent.getIntExtra(BLE_TAG_CLOCK_MINUTE, 0);
		alarmType = intent.getIntExtra(BLE_TAG_CLOCK_TYPE, 1);
		String days = intent.getStringExtra(BLE_TAG_CLOCK_DAYS);
		setAlarmClock(num, enable, hour, minute, days);

	}

	private void saveAlarmClock(byte[] valByte) {
		// Failure codes set isSuccess to false and then fall through to their success case, so the
		// kind is found once for both outcomes.
		DbUtils dbUtils = GlobalVar.getDbUtils();
		int code = valByte[0] & 0xFF;
		boolean isSuccess = true;
		int type = 1;
		Log.i(code + "," + type + ",num" + alarmClockNum);
		// 失败码标记后落入对应的成功分支以确定类型
		switch (code) {
		case 0xa4:
			isSuccess = false;
		case 0x24:
			type = 1;
			break;
		case 0xe4:
			isSuccess = false;
		case 0x64:
			type = 2;
			break;
		case 0xe6:
			isSuccess = false;
		case 0x66:
			type = 3;
			break;
		default:
			break;
		}

		if (isSuccess) {
			// The hour and minute are BCD, so the hex text reads as decimal: 0x07 gives 7 and 0x23
			// gives 23. Day flags in bytes 5 to 11 become a list in which byte 5 maps to 7 and the
			// rest to 1 to 6, so flags in bytes 5 and 6 give "7,1".
			String hour = Integer.toHexString(valByte[3]);
			String minute = Integer.toHexString(valByte[4]);
			StringBuilder daysBuilder = new StringBuilder();
			for (int i = 5; i <= 11; i++) {
				if (valByte[i] != 0) {
					if (i == 5) {
						daysBuilder.append(7).append(",");
					} else {
						daysBuilder.append(i - 5).append(",");
					}
				}
			}
			if (daysBuilder.length() > 0) {
				if (daysBuilder.lastIndexOf(",") == daysBuilder.length() - 1) {
					daysBuilder.deleteCharAt(daysBuilder.length() - 1);
				}
			}

			NoticeClockBean bean = new NoticeClockBean();
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
			calendar.set(Calendar.MINUTE, Integer.valueOf(minute));
			bean.setDays(daysBuilder.toString());
			bean.setTime(dateFormat.format(calendar.getTime()));
			bean.setNum(alarmClockNum);
			bean.setOpen(valByte[2] == 1);
			bean.setType(type);
			try {
				// Upsert keyed on slot and kind, changing only the listed columns.
				NoticeClockBean bean2 = dbUtils.findFirst(Selector.from(NoticeClockBean.class)
						.where("num", "=", alarmClockNum).and("type", "=", type));
				if (bean2 != null) {
					dbUtils.update(bean,
							WhereBuilder.b("num", "=", bean.getNum()).and("type", "=", type),
							"num", "time", "days", "isOpen");
				} else {
					dbUtils.saveBindingId(bean);
				}
			} catch (DbException e) {
				Log.e("数据库保存或更新异常");
				e.printStackTrace();
			}
		} else {
			// A failed read stores the slot as closed so the saved list still has five entries for
			// that kind.
			NoticeClockBean noticeClockBean = new NoticeClockBean();
			noticeClockBean.setOpen(false);
			noticeClockBean.setNum(alarmClockNum);
			noticeClockBean.setType(type);
			try {
				NoticeClockBean bean2 = dbUtils.findFirst(Selector.from(NoticeClockBean.class)
						.where("num", "=", alarmClockNum).and("type", "=", type));
				if (bean2 != null) {
					dbUtils.update(noticeClockBean,
							WhereBuilder.b("num", "=", bean2.getNum()).and("type", "=", type),
							"num", "isOpen");
				} else {
					dbUtils.saveBindingId(noticeClockBean);
				}
			} catch (DbException e) {
				Log.e("数据库保存或更新异常");
				e.printStackTrace();
			}
		}
		// Slot 4 ends the walk with a finish broadcast for the kind and resets the counter. Any
		// lower slot asks for the next one, so a walk from slot 0 sends five queries.
		if (alarmClockNum == 4) {
			alarmClockNum = 0;
			switch (type) {
			case 1:
				sendBroadcast(getReturnIntent(GlobalBluetoothService.BLE_GET_ALARM_FINISH, true));
				break;
			case 2:
				sendBroadcast(
						getReturnIntent(GlobalBluetoothService.BLE_GET_MEETING_FINISH, true));
				break;

			case 3:
				sendBroadcast(getReturnIntent(GlobalBluetoothService.BLE_GET_TODO_FINISH, true));
				break;
			default:
				break;
			}

		} else {
			alarmClockNum++;
			switch (type) {
			case 1:
				getAlarmClock(alarmClockNum);
				break;
			case 2:
				getMeetingClock(alarmClockNum);
				break;
			case 3:
				getTodoClock(alarmClockNum);
				break;
			default:
				break;
			}
		}
	}
}
