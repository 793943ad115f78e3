/*
 * Runs a bound Android service that scans for a BLE peripheral, connects to it and exchanges
 * fixed-size commands through one GATT service that has a send characteristic and a receive
 * characteristic. Scanning looks for the address held in connectDeviceAddress. A match stops the
 * scan and calls connectDevice, which posts the address to ConnectBleHandler so that connectGatt
 * runs on the handler's thread. Once connected, mGattCallback discovers services, enables
 * notifications on the receive characteristic and reports to mUiCallBack. Each command method
 * first calls enableNotification, which throws until a GATT with the service exists, then writes
 * its command; replies arrive in onCharacteristicChanged and are routed by their first byte, while
 * a 10 second shutDownConnect timer and DataCheckThread watch transfers that stop delivering
 * packets.
 */
package cn.mivetro.mysport.module.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.log.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressLint("NewApi")
/**
 * @ClassName: BluetoothLeService
 * @Description: 低功耗蓝牙初始化
 */
public class BluetoothLeService extends BaseBleService {

	/**
	 * 蓝牙连接服务，连接YH蓝牙
	 */
	private BluetoothManager mBluetoothManager;
	/**
	 * Adapter taken from the system BluetoothManager. It stays null until initialize succeeds, and
	 * connect and disconnect check it before acting.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Address last passed to connect or connectDevice. The next request is compared with it to
	 * decide whether the current GATT belongs to the same device.
	 */
	private String mBluetoothDeviceAddress;
	/**
	 * Current GATT client, null until a connection is started and again after close. Command
	 * methods dereference it without checking, so they rely on enableNotification throwing first
	 * when it is null.
	 */
	public BluetoothGatt mBluetoothGatt;
	/**
	 * Characteristic whose notifications are currently enabled, kept so enableNotification can
	 * turn them off before falling back to a read.
	 */
	private BluetoothGattCharacteristic mNotifyCharacteristic;

	/**
	 * 服务和UUID
	 */
	public final static UUID YH_SERVICE = UUID.fromString("0000F010-0000-1000-8000-00805F9B34FB");
	/**
	 * 发送
	 */
	public final static UUID YH_SEND_UUID = UUID.fromString("0000F016-0000-1000-8000-00805F9B34FB");
	/**
	 * 接收
	 */
	public final static UUID YH_RECEIVE_UUID = UUID.fromString("0000F017-0000-1000-8000-00805F9B34FB");
	/**
	 * Created in initialize, so it is bound to the Looper of the thread that runs onCreate.
	 * connectDevice uses it to move connectGatt onto that thread.
	 */
	private ConnectBleHandler handler;

	/**
	 * Alias of YH_SERVICE; every lookup of the command service goes through this name.
	 */
	public final static UUID HRP_SERVICE = YH_SERVICE;
	/**
	 * client characteristic configuration
	 */
	public final static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	/**
	 * Set while connectDevice retries itself for the same address. onConnectionStateChange clears
	 * it on CONNECTED or DISCONNECTED, which allows the next retry.
	 */
	boolean isReconnecting = false;
	/**
	 * True between onUnbind and the next onBind or onRebind. The getFreshBlestep retry threads
	 * check it before each retry, and it is volatile because those threads read it.
	 */
	private volatile boolean unbound = false;
	/**
	 * Counts scan(true) calls, so a timeout posted by an earlier scan can see that a newer scan
	 * has started and do nothing.
	 */
	private volatile int scanGeneration = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// The result of initialize is ignored here. On failure mBluetoothAdapter stays null, and
		// connect and disconnect then log and return.
		initialize();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clearing the flag lets a getFreshBlestep retry chain continue once a client binds again.
		unbound = false;
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		unbound = false;
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// A running scan is stopped before the GATT is closed below, so the scan callback stops
		// firing for this service.
		if (isScanning) {
			scan(false);
		}
		// Set before close so that any pending getFreshBlestep retry sees it and stops.
		unbound = true;
		close();
		return super.onUnbind(intent);
	}

	/**
	 * 初始化蓝牙
	 */
	@Override
	public boolean initialize() {
		// A new handler is made on each call, bound to the calling thread's Looper. The
		// no-argument Handler constructor requires that thread to have a Looper.
		handler = new ConnectBleHandler();
		if (mBluetoothManager == null) {
			// The manager is fetched once and kept, while the adapter below is read again on every
			// call.
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e("Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e("Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * 连接蓝牙设备
	 */
	public boolean connect(final String address) {
		// Connects directly on the calling thread, unlike connectDevice. A repeat call for the
		// same address with a live GATT reuses that GATT through BluetoothGatt.connect. A return
		// of true means the attempt started, not that the link is up; the outcome arrives in
		// onConnectionStateChange.
		if (mBluetoothAdapter == null || address == null) {
			Log.w("BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			Log.d("Trying to use an existing mBluetoothGatt for connection.");
			if (mBluetoothGatt.connect()) {
				return true;
			} else {
				return false;
			}
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w("Device not found.  Unable to connect.");
			return false;
		}
		// autoConnect false makes this a direct connection attempt, and its results come back
		// through mGattCallback.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Log.d("Trying to create a new connection.");
		mBluetoothDeviceAddress = address;

		return true;

	}

	/**
	 * 断开当前连接设备
	 */
	public void disconnect() {
		// Only asks the stack to disconnect; the GATT object stays open and can be reused until
		// close. The DISCONNECTED result arrives later in onConnectionStateChange.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	/**
	 * 断开并关闭连接
	 */
	@Override
	public void disconnectAll() {
		// Disconnect is requested before close releases the GATT. Both calls return at once when
		// no GATT exists.
		disconnect();
		close();
	}

	/**
	 * 关闭GATT连接
	 */
	@Override
	public void close() {
		if (mBluetoothGatt != null) {
			// 关闭该应用与目标设备的连接
			mBluetoothGatt.close();
			// With both fields cleared, later command methods fail in enableNotification, and the
			// scan callback matches no address until connectDeviceAddress is set again.
			mBluetoothGatt = null;
			connectDeviceAddress = null;
		}
	}

	/**
	 * 读取特征值
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// The value read arrives in onCharacteristicRead, which only logs it.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * 设置特征值通知，并写入通知描述符
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w("BluetoothAdapter not initialized");
			return;
		}
		// Enabling notifications locally only routes them to mGattCallback. The peripheral sends
		// them only after the client characteristic configuration descriptor below is written, so
		// both steps are needed.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		// A characteristic without that descriptor gives null here, and the setValue call then
		// throws. The try blocks around enableNotification catch that exception.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
		descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		// The descriptor write is asynchronous, and its result only reaches onDescriptorWrite,
		// which logs it. Callers pause a second or more before their next write so that it can
		// complete.
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * 获取所有支持的服务蓝牙
	 */
	public List<BluetoothGattService> getSupportedGattServices() {

		// Returns null, not an empty list, when no GATT exists.
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	/**
	 * Retries every second on a new thread, until the service is unbound, while enableNotification throws (for
	 * example when there is no GATT or services are not yet discovered) or the service is absent.
	 */
	@Override
	public void getFreshBlestep(BluetoothDevice... device) {
		try {
			enableNotification();
		} catch (Exception e1) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						if (!unbound) {
							getFreshBlestep();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
			return;
		}
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		if (mHRP == null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						if (!unbound) {
							getFreshBlestep();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		} else {
			// Command 0x09 goes out without the pause that most other command methods take after
			// enableNotification.
			BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
			byte[] code = getcommbytes((byte) 0x09);
			mHRMcharac.setValue(code);
			mBluetoothGatt.writeCharacteristic(mHRMcharac);
		}
	}

	@Override
	public void getDay(int day) {
		// dataIndex records which day is being fetched; the progress formula in
		// onCharacteristicChanged reads it.
		dataIndex = day;
		// Arms the 10 second shutDownConnect timer before sending. Each 0x43 packet that arrives
		// re-arms it, so the timer fires only when the device stops answering. It is armed even
		// when no GATT exists.
		handlerToShutDown.postDelayed(shutDownConnect, 10000);
		if (mBluetoothGatt != null) {
			BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
			// No enableNotification call precedes this, so it relies on notifications already
			// being on, as onServicesDiscovered sets them up.
			BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
			// Byte 0 is command 0x43 and byte 1 is the day number cast to a byte; the remaining
			// fourteen arguments are zero.
			byte[] code = getcommbytes((byte) 0x43, (byte) day, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00);
			mHRMcharac.setValue(code);
			mBluetoothGatt.writeCharacteristic(mHRMcharac);
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			for (byte items : code) {
				builder.append(items).append(",");
			}
			builder.append("]");
			builder = builder.append(builder).append("day").append(day);
			Log.i("向设备发送命令：" + builder.toString());
		}
	}

	@Override
	public void getDayTrace(int day) {

	}

	/**
	 * Dereferences mBluetoothGatt and the service without checks, so it throws while either is
	 * missing. Every caller wraps it in try and treats an exception as not ready.
	 */
	private void enableNotification() {
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);

		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_RECEIVE_UUID);
		if (mHRMcharac != null) {
			final int charaProp = mHRMcharac.getProperties();
			// The characteristic is readable but not notifiable, so notifications on the
			// previously recorded characteristic are dropped and a one-off read is used instead.
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0
					&& (charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
				if (mNotifyCharacteristic != null) {
					setCharacteristicNotification(mNotifyCharacteristic, false);
					mNotifyCharacteristic = null;
				}
				readCharacteristic(mHRMcharac);
			}
			// The characteristic is notifiable, so it is remembered and subscribed. Because the
			// command methods call this before each command, the descriptor is written again every
			// time.
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				mNotifyCharacteristic = mHRMcharac;
				setCharacteristicNotification(mHRMcharac, true);
			}
		}
	}

	/**
	 * 接口实现类
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * 搜索蓝牙设备 每10秒结束搜索
	 */
	@Override
	public void scan(boolean enable) {
		if (enable) {
			isScanning = true;
			Log.i("开始扫描");
			// The 10 second timeout is posted on a Handler bound to the calling thread, so
			// scan(true) must run on a thread with a Looper. When the timeout of the latest scan
			// fires, onScanNone is reported unless the target address is among the connected GATT
			// devices.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			// Example: two scan(true) calls five seconds apart get generations 1 and 2. When the
			// first timeout fires it sees that 1 differs from 2 and returns, so only the second
			// timeout can report onScanNone.
			final int generation = ++scanGeneration;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (generation != scanGeneration) {
						return;
					}
					// getConnectedDevices returns null when no GATT exists. That leaves isCnnect
					// false, so onScanNone is reported.
					List<BluetoothDevice> conDevice = getConnectedDevices();
					boolean isCnnect = false;
					if (!(connectDeviceAddress == null) && conDevice != null) {
						for (BluetoothDevice iterable_element : conDevice) {
							if (iterable_element.getAddress().equals(connectDeviceAddress)) {
								isCnnect = true;
							}
						}
					}
					if (!isCnnect) {
						mUiCallBack.onScanNone();
						// The scan is stopped here only if nothing else, such as onLeScan after a
						// match, has already stopped it.
						if (isScanning) {
							scan(false);
						}
					}
				}
			}, 10000);
		} else {
			isScanning = false;
			// Stopping does not cancel the posted timeout. That runnable still runs and reports
			// onScanNone unless the target is connected or a newer scan has changed the
			// generation.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	public void stopFreshBlestep(BluetoothDevice... device) {
		// Sends command 0x0a. Unlike getFreshBlestep, it gives up silently when notifications
		// cannot be set up.
		try {
			enableNotification();
		} catch (Exception e1) {
			return;
		}
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
		byte[] code = getcommbytes((byte) 0x0a);
		mHRMcharac.setValue(code);
		mBluetoothGatt.writeCharacteristic(mHRMcharac);
	}

	/**
	 * 连接蓝牙设备
	 */
	@Override
	public void connectDevice(String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w("BluetoothAdapter not initialized or unspecified address.");
			return;
		}

		// When the same address already has a GATT, it is closed and this method calls itself
		// once. Because close() nulled mBluetoothGatt, the second pass takes the new-connection
		// path. isReconnecting blocks further recursion until onConnectionStateChange reports
		// CONNECTED or DISCONNECTED.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			Log.d("Trying to use an existing mBluetoothGatt for connection.");
			close();

			if (!isReconnecting) {
				System.out.println("尝试重连...");
				isReconnecting = true;
				connectDevice(address);
			}
			return;
		}
		Log.i("建立新连接");
		// The address differs from the previous one and a GATT is still open, so that GATT is
		// disconnected and closed before the new one is requested, keeping only one client.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		// The address is recorded before connecting, so a repeat request for it takes the
		// reconnect path above.
		mBluetoothDeviceAddress = address;
		// connectGatt runs later in ConnectBleHandler on the handler's thread, so this method
		// returns before mBluetoothGatt is set.
		Message msg = new Message();
		msg.obj = address;
		handler.sendMessage(msg);
	}

	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		// Returns null both when no GATT exists and when the system call throws, so callers must
		// handle null.
		List<BluetoothDevice> devices = null;
		if (mBluetoothGatt == null) {
			return devices;
		}
		try {
			devices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
		} catch (Exception e) {

		}
		return devices;
	}

	@Override
	public void setTime() {
		try {
			enableNotification();
		} catch (Exception e1) {
			return;
		}
		// The pause blocks the calling thread for a second so the descriptor write from
		// enableNotification can finish before the command write, since a GATT client runs one
		// request at a time.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
		byte code0 = 0x01;
		byte code1, code2, code3, code4, code5, code6;
		// The local time is formatted so that fixed offsets pick each two-digit field: 2 to 4 is
		// the last two year digits, 5 to 7 the month, 8 to 10 the day, 11 to 13 the hour, 14 to 16
		// the minute and 17 to 19 the second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String sDate = sdf.format(new Date());
		String sYear = sDate.substring(2, 4);
		String sMonth = sDate.substring(5, 7);
		String sDay = sDate.substring(8, 10);
		String sHour = sDate.substring(11, 13);
		String sMin = sDate.substring(14, 16);
		String sSec = sDate.substring(17, 19);
		// Parsing the decimal digits in base 16 gives packed BCD: minute "59" becomes 0x59, which
		// is 89. The byte cast keeps the low eight bits, so the bit pattern is unchanged.
		code1 = (byte) (int) Integer.valueOf(sYear, 16);
		code2 = (byte) (int) Integer.valueOf(sMonth, 16);
		code3 = (byte) (int) Integer.valueOf(sDay, 16);
		code4 = (byte) (int) Integer.valueOf(sHour, 16);
		code5 = (byte) (int) Integer.valueOf(sMin, 16);
		code6 = (byte) (int) Integer.valueOf(sSec, 16);
		Log.e(code1 + "," + code2 + "," + code3 + "," + code4 + "," + code5 + "," + code6);
		byte code7 = 0x00;
		byte code8 = 0x00;
		byte code9 = 0x00;
		byte code10 = 0x00;
		byte code11 = 0x00;
		byte code12 = 0x00;
		byte code13 = 0x00;
		byte code14 = 0x00;
		// Byte 0 is command 0x01, bytes 1 to 6 hold the BCD date and time, and the rest are zero.
		// The reply, 0x01 or 0x81, is logged in onCharacteristicChanged.
		byte[] code = getcommbytes(code0, code1, code2, code3, code4, code5, code6, code7, code8, code9, code10,
				code11, code12, code13, code14);
		mHRMcharac.setValue(code);
		mBluetoothGatt.writeCharacteristic(mHRMcharac);
	}

	@Override
	public void getTime() {
		try {
			enableNotification();
		} catch (Exception e) {
			return;
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
		// Command 0x41 with all arguments zero; the reply arrives as 0x41 or 0xc1.
		byte code0 = 0x41;
		byte code1 = 0x00;
		byte code2 = 0x00;
		byte code3 = 0x00;
		byte code4 = 0x00;
		byte code5 = 0x00;
		byte code6 = 0x00;
		byte code7 = 0x00;
		byte code8 = 0x00;
		byte code9 = 0x00;
		byte code10 = 0x00;
		byte code11 = 0x00;
		byte code12 = 0x00;
		byte code13 = 0x00;
		byte code14 = 0x00;
		byte[] code = getcommbytes(code0, code1, code2, code3, code4, code5, code6, code7, code8, code9, code10,
				code11, code12, code13, code14);
		mHRMcharac.setValue(code);
		mBluetoothGatt.writeCharacteristic(mHRMcharac);
		StringBuilder builder = new StringBuilder();
		for (byte item : code) {
			builder.append(item).append(",");
		}
		Log.e("发送获取时间命令：" + builder.toString());
	}

	@Override
	public void getEnergy() {
		try {
			enableNotification();
		} catch (Exception e1) {
			return;
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
		// Command 0x10 with all arguments zero. onCharacteristicChanged has no case for 0x10, so a
		// reply starting with it falls to the default branch.
		byte code0 = 0x10;
		byte code1 = 0x00;
		byte code2 = 0x00;
		byte code3 = 0x00;
		byte code4 = 0x00;
		byte code5 = 0x00;
		byte code6 = 0x00;
		byte code7 = 0x00;
		byte code8 = 0x00;
		byte code9 = 0x00;
		byte code10 = 0x00;
		byte code11 = 0x00;
		byte code12 = 0x00;
		byte code13 = 0x00;
		byte code14 = 0x00;
		byte[] code = getcommbytes(code0, code1, code2, code3, code4, code5, code6, code7, code8, code9, code10,
				code11, code12, code13, code14);
		mHRMcharac.setValue(code);
		mBluetoothGatt.writeCharacteristic(mHRMcharac);
	}

	@Override
	public void getUserInfo() {
		try {
			enableNotification();
		} catch (Exception e1) {
			return;
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
		byte code0 = 0x02;
		byte code1;
		byte code2;
		byte code3;
		byte code4;
		byte code5;
		byte code6 = 0x00;
		byte code7 = 0x00;
		byte code8 = 0x00;
		byte code9 = 0x00;
		byte code10 = 0x00;
		byte code11 = 0x00;
		byte code12 = 0x00;
		byte code13 = 0x00;
		byte code14 = 0x00;

		// Values come from the user_info preferences as strings. An empty height or weight ends
		// the method without writing, and the sex read here is overwritten below.
		String sex = PreTool.getString("sex", "", "user_info", this);
		String height = PreTool.getString("height", "", "user_info", this);
		String weight = PreTool.getString("weight", "", "user_info", this);

		if (height.equals("") || weight.equals("")) {
			return;
		}
		// 性别、年龄、步长使用固定值
		sex = "1";
		String age = "29";
		String h = height;
		String w = weight;
		String step = "60";

		// Each string is parsed as decimal and cast to a byte, so height 175 becomes the bit
		// pattern 0xAF, shown as -81 in the log below. A stored value that is not a whole number
		// makes Integer.valueOf throw NumberFormatException.
		code1 = (byte) (int) Integer.valueOf(sex);
		code2 = (byte) (int) Integer.valueOf(age);
		code3 = (byte) (int) Integer.valueOf(h);
		code4 = (byte) (int) Integer.valueOf(w);
		code5 = (byte) (int) Integer.valueOf(step);
		byte[] code = getcommbytes(code0, code1, code2, code3, code4, code5, code6, code7, code8, code9, code10,
				code11, code12, code13, code14);
		Log.e("命令：" + "性别" + code[1] + "年龄" + code[2] + "身高" + code[3] + "体重" + code[4] + "步长" + code[5]);
		mHRMcharac.setValue(code);
		mBluetoothGatt.writeCharacteristic(mHRMcharac);

	}

	@Override
	public void setUserInfo() {
		try {
			enableNotification();
		} catch (Exception e1) {
			return;
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
		// Command 0x42 with all arguments zero; a reply starting with 0x42 or 0xc2 is only logged.
		byte code0 = 0x42;
		byte code1 = 0x00;
		byte code2 = 0x00;
		byte code3 = 0x00;
		byte code4 = 0x00;
		byte code5 = 0x00;
		byte code6 = 0x00;
		byte code7 = 0x00;
		byte code8 = 0x00;
		byte code9 = 0x00;
		byte code10 = 0x00;
		byte code11 = 0x00;
		byte code12 = 0x00;
		byte code13 = 0x00;
		byte code14 = 0x00;
		byte[] code = getcommbytes(code0, code1, code2, code3, code4, code5, code6, code7, code8, code9, code10,
				code11, code12, code13, code14);
		mHRMcharac.setValue(code);
		mBluetoothGatt.writeCharacteristic(mHRMcharac);
	}

	@Override
	public void setAlarmClock(int alarmnum, int onOrOff, int hours, int miniues, String week) {
		try {
			enableNotification();
		} catch (Exception e1) {
			return;
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Hours and minutes are packed as BCD by hand: 23 gives (2*16)+3 = 35, which is 0x23, and
		// 7 gives 0x07. The two-second wait above is longer than the wait in the other command
		// methods.
		int h = ((hours / 10) * 16) + (hours % 10);// 时
		int m = ((miniues / 10) * 16) + (miniues % 10); // 分
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
		// The command is built directly as 16 bytes instead of through getcommbytes, so the
		// checksum in byte 15 is computed here.
		byte[] code = new byte[16];
		Arrays.fill(code, (byte) 0x00);
		code[0] = 0x23;// 命令
		code[1] = (byte) alarmnum; // 闹钟编号
		code[2] = (byte) onOrOff; // 开关
		code[3] = (byte) h; // 时
		code[4] = (byte) m; // 分

		// week is a comma-separated list of day numbers: 7 sets byte 5, and 1 to 6 set bytes 6 to
		// 11, so "1,7" sets bytes 6 and 5. An entry that is not a number throws
		// NumberFormatException.
		if (week != null) {
			String repate[] = week.split(",");
			for (String w : repate) {
				int day = Integer.valueOf(w);
				if (day == 7) {
					code[5] = 1;
				} else {
					code[day + 5] = 1;
				}
			}
		}
		// The checksum is the byte sum of bytes 0 to 14 (byte 15 is still zero), wrapping modulo
		// 256. Example: 0x23, alarm 1, switch 1, 0x07, 0x30 and byte 5 set give 35+1+1+7+48+1 =
		// 93.
		byte sum = 0;
		for (byte b : code) {
			sum += b;
			Log.e("命令：" + b);
		}
		sum = (byte) (sum & 0xff);
		code[15] = sum;
		mHRMcharac.setValue(code);
		mBluetoothGatt.writeCharacteristic(mHRMcharac);
		StringBuilder builder = new StringBuilder();
		for (byte item : code) {
			builder.append(item).append(",");
		}
		Log.i("向" + alarmnum + "设备发送闹钟命令" + builder.toString());
	}

	/**
	 * 读取闹钟信息
	 */
	@Override
	public void getAlarmClock(int num) {
		// Only the request for alarm 0 sets up notifications; requests for later numbers assume
		// they are already on.
		if (num == 0) {
			try {
				enableNotification();
			} catch (Exception e1) {
				return;
			}
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Re-arms the 10 second shutDownConnect timer; a 0x24 or 0xa4 reply cancels it.
		handlerToShutDown.removeCallbacks(shutDownConnect);
		handlerToShutDown.postDelayed(shutDownConnect, 10000);
		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);
		byte[] code = getcommbytes((byte) 0x24, (byte) num, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00);
		mHRMcharac.setValue(code);
		mBluetoothGatt.writeCharacteristic(mHRMcharac);
		StringBuilder builder = new StringBuilder();
		for (byte item : code) {
			builder.append(item).append(",");
		}
		Log.i("发送获取闹钟" + num + "信息 命令：" + builder.toString());
	}

	@SuppressLint("NewApi")
	/**
	 * 实现蓝牙扫描结果集方法
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.i("设备地址" + device.getAddress());
			// Only the address in connectDeviceAddress counts, and other devices are just logged.
			// The scan is stopped before connecting.
			if (!(connectDeviceAddress == null) && connectDeviceAddress.equals(device.getAddress())) {
				mUiCallBack.onDeviceDiscovered(device);
				if (isScanning) {
					scan(false);
				}
				Log.i("开始连接设备");
				connectDevice(device.getAddress());
			}
		}
	};

	/**
	 * Runs connectGatt on the Looper thread the handler was created on, using the address carried
	 * in msg.obj. The resulting GATT replaces mBluetoothGatt.
	 */
	class ConnectBleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 消息中携带的是设备地址
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice((String) msg.obj);
			mBluetoothGatt = device.connectGatt(BluetoothLeService.this, false, mGattCallback);
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Discovery starts on the stored GATT, and its success leads onServicesDiscovered to
			// enable notifications. The UI hears of the connection before that finishes.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				isReconnecting = false;
				Log.i("设备连接状态：成功");
				mBluetoothGatt.discoverServices();
				mUiCallBack.onDeviceConnected(gatt.getDevice());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i("设备连接状态：失败");
				isReconnecting = false;
				// On status 257, a separate thread turns the adapter off and turns it back on
				// three seconds later. The disconnect is still reported below.
				if (status == 257) {
					new Thread() {
						@Override
						public void run() {
							BluetoothAdapter.getDefaultAdapter().disable();
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							BluetoothAdapter.getDefaultAdapter().enable();
						}
					}.start();
				}
				connectDeviceAddress = null;
				mUiCallBack.onDeviceDisConnected(gatt.getDevice());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery, or an exception in enableNotification, returns without calling
			// onServiceDiscovered, so the UI is not told that the services are ready.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				try {
					// 启用通知，接收蓝牙返回数据
					enableNotification();
				} catch (Exception e) {
					return;
				}
				// The one-second pause runs inside the GATT callback and delays that callback
				// thread before the UI is notified.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mUiCallBack.onServiceDiscovered();
				Log.i("蓝牙连接服务发现");

			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.d("读取设备特征值");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.d("写入设备特征值");
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.d("描述符读取");
			super.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.d("描述符写入");
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.d("读取远程Rssi");
			super.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			Log.d("可靠写入完成");
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			Log.i("蓝牙设备返回数据");
			byte[] valByte = characteristic.getValue();
			if (valByte != null) {
				// The first byte, read unsigned, selects the reply type. Going by the log texts,
				// 0x01/0x81, 0x23/0xa3, 0x24/0xa4 and 0x41/0xc1 pair success and failure of the
				// same command.
				int code = valByte[0] & 0xFF;
				StringBuilder resultCode = new StringBuilder();
				for (byte items : valByte) {
					resultCode.append(items).append(",");
				}

				Log.i(resultCode);
				switch (code) {
				case 0x41:
					Log.e("获取时间成功：" + resultCode);
					break;
				case 0x42:
					Log.e("获取时间成功：" + resultCode.toString());
					break;
				case 0x01:
					Log.e("设置时间成功");
					break;
				case 0x81:
					Log.e("设置时间失败");
					break;
				case 0xc1:
					Log.e("获取时间失败");
					break;
				case 0xc2:
					Log.e("获取时间失败");
					break;
				case 0x02:
					Log.e("设置用户信息成功");
					break;
				case 0x82:
					Log.e("设置用户信息失效");
					break;
				case 0x0a:
					break;
				case 0x8a:
					break;
				case 0xc3:
					// A 0xc3 reply ends the upload at once through FinishUpload.
					FinishUpload();
					Log.e("抓取当日运动详情错误！");
					break;
				case 0x87:
					Log.e("0x87 获取运动数据失败");
					break;
				case 0xa3:
					Log.e("设置闹钟失败");
					mUiCallBack.onSetAlarmClockReturn(false);
					break;
				case 0x23:
					Log.e("设置闹钟成功！");
					mUiCallBack.onSetAlarmClockReturn(true);
					break;
				// Byte 1 echoes the alarm number. The whole packet goes to onGetAlarmData, and the
				// timer armed in getAlarmClock is cancelled.
				case 0x24:
					Log.e("读取闹钟" + valByte[1] + "信息成功");
					handlerToShutDown.removeCallbacks(shutDownConnect);
					mUiCallBack.onGetAlarmData(valByte);
					break;
				case 0xa4:
					Log.e("读取闹钟失败");
					handlerToShutDown.removeCallbacks(shutDownConnect);
					mUiCallBack.onGetAlarmData(null);
					break;
				// default sits before case 0x43, but Java matches cases by value, so 0x43 packets
				// still reach their branch.
				default:
					Log.e("蓝牙返回未知错误:" + valByte[0]);
					break;
				case 0x43:
					// 接收分包数据
					int packetindex = valByte[1] & 0xff;
					if (packetindex == 0xff) {
						prepareUpload(valByte);
						break;
					}
					// Each day is taken as 96 packets, and byte 5 is the packet number within the
					// day.
					int packetTotal = 96;
					int packetNum = valByte[5];
					// Both flags tell DataCheckThread that a transfer is running and that a packet
					// arrived in the current window.
					liveFlag = true;
					dataFlag = true;// 成功读取分包数据
					// Gives progress over all days, with dataIndex counting down to 0. Example:
					// dataTotal 6, dataIndex 6, packet 0 gives (0+0+1)*100/672 = 0; dataIndex 0,
					// packet 95 gives (576+96)*100/672 = 100, which cancels the timer instead of
					// re-arming it.
					int progress = (((packetTotal * (dataTotal - dataIndex)) + packetNum + 1) * 100)
							/ (packetTotal * (dataTotal + 1));
					if (progress != 100) {
						mUiCallBack.onGetProgress(progress);
						// 传输时间超时，10秒未完成断开蓝牙
						handlerToShutDown.removeCallbacks(shutDownConnect);
						handlerToShutDown.postDelayed(shutDownConnect, 10000);
					} else {
						handlerToShutDown.removeCallbacks(shutDownConnect);
					}
					buildDayStep(valByte);
					break;
				}
			}
		}
	};
	/**
	 * Cleared by DataCheckThread at the start of each window and set by every 0x43 data packet.
	 */
	boolean dataFlag = false;// 检测周期内是否收到数据标志

	/**
	 * Watchdog for transfers: in an endless loop it clears dataFlag, sleeps three seconds, then,
	 * if liveFlag is set but no data packet set dataFlag meanwhile, calls FinishUpload and clears
	 * liveFlag so that it fires once per stalled transfer.
	 */
	public class DataCheckThread extends Thread {
		@Override
		public void run() {
			while (true) {
				dataFlag = false;
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (liveFlag) {
					if (!dataFlag) {
						FinishUpload();
						liveFlag = false;
					}

				}
			}
		}
	}

}
