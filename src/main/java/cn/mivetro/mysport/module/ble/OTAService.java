/*
 * Connects to a bound BLE device, switches it into an over-the-air update mode and streams a
 * decrypted firmware image to it in numbered 16-byte blocks. A connect leads through
 * discoverServices, onServicesDiscovered (which picks the FFF0 or the f000ffc0 UUID set) and
 * enableNotification to onDescriptorWrite, which tells the BLECallBack whether the update service
 * is present. Callers then either send the mode command with openTheOTA or, when that service is
 * present, call startOTA, which loads the file, writes the image header and starts a 30 ms timer
 * sending one block per tick. Block writes share the isBusy flag: a write sets it and any incoming
 * notification clears it. initialize must run first, since it creates the handler and adapter the
 * connect paths use.
 */
package cn.mivetro.mysport.module.ble;

import android.app.Service;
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
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.tools.DbTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 手环的固件更新服务
 */
public class OTAService extends Service{

	/**
	 * Current GATT client; replaced on every connect and set to null by close. startOTA and the
	 * block writer use it without a null check.
	 */
	public BluetoothGatt mBluetoothGatt;
	/**
	 * These three UUIDs are reassigned by refreshFFF0UUID or refreshOadUUID after service
	 * discovery, so their values depend on which service the connected device exposes.
	 */
	public UUID YH_SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
	public UUID YH_SEND_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
	public UUID YH_RECEIVE_UUID = UUID.fromString("0000FFF7-0000-1000-8000-00805F9B34FB");
	/**
	 * Alias of YH_SERVICE that both refresh methods keep in step; getCharacter, enableNotification
	 * and startOTA look the service up through it.
	 */
	public UUID HRP_SERVICE = YH_SERVICE;

	// AES key and IV used to decrypt the firmware file
	public static final byte[] arrayOne = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static final byte[] arrayTwo = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private long st;
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * Byte count of the last firmware read; keeps its previous value (0 at first) when no file
	 * name is stored and is -1 after a read error. startOTA aborts on any value of 0 or less.
	 */
	private int filelength;
	/**
	 * Starts at 0, so the first onBlock call reports progress at once; after that progress is
	 * reported at most every 4000 ms.
	 */
	private long lastTime;

	/**
	 * Static MAC of the bound device, reset to null on each connectBindDevice call before being
	 * reloaded.
	 */
	public static String defaultAddress;
	public final static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	private static final byte BLE_CMD_HEAR_HEAD = 0x47;
	/**
	 * Each block write carries this many image bytes after a 2-byte block number, which gives the
	 * 18-byte mOadBuffer.
	 */
	private static final int OAD_BLOCK_SIZE = 16;
	/**
	 * Capacity of the decrypted image buffer; prepareFile also reads at most this many file bytes.
	 */
	private static final int FILE_BUFFER_SIZE = 256 * 1024;

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGattCharacteristic mCharaBlock;
	private BluetoothGattCharacteristic mNotifyCharacteristic;

	private final IBinder mBinder = new LocalBinder();
	private ConnectBleHandler handler;

	private int currentStatus=0;

	/**
	 * Volatile because the timer thread sets it in writeCharacteristicForBlock while the GATT
	 * callback clears it in onCharacteristicChanged.
	 */
	private volatile boolean isBusy;
	/**
	 * Counts block writes refused since the last notification; reaching 80 ends the update, which
	 * at one tick per 30 ms is about 2.4 s without a reply.
	 */
	private int busyCount;



	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:{
					Log.i("Global蓝牙连接成功");
					if(mBluetoothGatt==null)
						mBluetoothGatt=gatt;
					// Service discovery is the next step; its result arrives in
					// onServicesDiscovered.
					mBluetoothGatt.discoverServices();
				} break;
				case BluetoothProfile.STATE_DISCONNECTED: {
					Log.i("Global蓝牙断开连接:");
					if (bleCallBack != null) {
						bleCallBack.onDisconnect();
					}
				}
				break;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// A device exposing the FFF0 service gets the FFF6/FFF7 pair, any other gets the
				// f000ffc1/f000ffc2 pair; notifications are then enabled on the chosen receive
				// characteristic.
				BluetoothGattService bluetoothGattService = mBluetoothGatt
						.getService(UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"));
				if (bluetoothGattService != null) {
					refreshFFF0UUID();
				} else {
					refreshOadUUID();
				}
				enableNotification(gatt);
			} else {
				Log.d("-----------BlueTooth ServicesDiscovered ：Failed--------------");
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

			Log.i("onDescriptorWrite:"+status);
			// Reached when the client configuration descriptor written by
			// setCharacteristicNotification completes, so a successful connection is only reported
			// once notifications are enabled.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (bleCallBack != null) {
					bleCallBack.onConnect(true);
				}

				// Without the f000ffc0 service onInOTA is raised, unless a programming run is
				// under way; with it, the status moves to STATUS_START_OTA and onStartProgram
				// invites the caller to call startOTA.
				BluetoothGattService mOtaService = mBluetoothGatt.getService(UUID
						.fromString("f000ffc0-0451-4000-b000-000000000000"));
				if (mOtaService == null) {
					Log.e("onInOTA");
					if (bleCallBack != null&&!isPrograming) {
						bleCallBack.onInOTA();
					}
				}else{
					ota_status = OTA_STATUS.STATUS_START_OTA;
					if(bleCallBack!=null){
						bleCallBack.onStartProgram();
					}
				}
			} else {
				Log.e("--------------Bluetooth DescriptorWrite Failed-------------------");
				if (bleCallBack != null) {
					bleCallBack.onConnect(false);
				}
			}

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			// Only logs the written bytes as concatenated signed decimals; block pacing does not
			// rely on this callback.
			StringBuilder s = new StringBuilder();
			byte[] values = characteristic.getValue();
			for (byte value : values) {
				s.append(value);
			}
			Log.e(s);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Any notification from the device releases the single in-flight block slot and resets
			// the refusal counter, letting the next timer tick write a block.
			isBusy = false;
			busyCount = 0;
		}};

	/**
	 * Must run before any connect call: it creates the handler that connectDevice posts to, bound
	 * to the calling thread's Looper, and fills mBluetoothAdapter, which the connect paths need to
	 * be non-null.
	 */
	public boolean initialize() {

		handler = new ConnectBleHandler();
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {

				Log.e("不能初始化 BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {

			Log.e("不能获得 a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * UUID set used when the FFF0 service is absent after discovery.
	 */
	private void refreshOadUUID() {
		YH_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
		YH_SEND_UUID = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
		YH_RECEIVE_UUID = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
		HRP_SERVICE = YH_SERVICE;

	}

	private void refreshFFF0UUID() {
		YH_SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
		HRP_SERVICE = YH_SERVICE;
		YH_SEND_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
		YH_RECEIVE_UUID = UUID.fromString("0000FFF7-0000-1000-8000-00805F9B34FB");

	}

	/**
	 * Reuses a GATT connection to the bound device that the system already lists, connecting to it
	 * directly; otherwise it goes through connectDevice, calling initialize first if the adapter
	 * is missing. Nothing happens when no device is bound.
	 */
	public void connectBindDevice() {
		BleDeviceBean bean = DbTools.getBindDevice(this);
		defaultAddress = null;
		if (bean != null)
			defaultAddress = bean.getDeviceMac();
		List<BluetoothDevice> connectedDeviceList = getConnectedDevices();
		if (connectedDeviceList != null && connectedDeviceList.size() > 0) {
			for (BluetoothDevice connectedDevice : connectedDeviceList) {
				String deviceAddress = connectedDevice.getAddress();
				// Both addresses must be non-empty and equal; the first match wins and the method
				// returns.
				if (!TextUtils.isEmpty(deviceAddress)&&!TextUtils.isEmpty(defaultAddress)&&deviceAddress.equals(defaultAddress)) {
					close();
					mBluetoothGatt = connectedDevice.connectGatt(this, false, mGattCallback);
					return;
				}
			}
		}
		Log.e("--------------````````````");
		if (!TextUtils.isEmpty(defaultAddress))
			if (mBluetoothAdapter == null) {
				Log.e("--------------````````````");
				if (initialize())
					connectDevice(defaultAddress);
			} else {
				Log.e("--------------````````````" + defaultAddress);
				connectDevice(defaultAddress);
			}

	}

	/**
	 * Returns null when there is no current client or the query throws, so callers must treat null
	 * as an empty list.
	 */
	public List<BluetoothDevice> getConnectedDevices() {
		List<BluetoothDevice> connectedDevices = null;
		if (mBluetoothGatt != null) {
			try {
				connectedDevices = mBluetoothManager
						.getConnectedDevices(7);// 7 is BluetoothProfile.GATT
			} catch (Exception localException) {

			}
		}
		return connectedDevices;
	}

	/**
	 * Closes any previous client before connecting, so one GATT client is kept; returns false
	 * without connecting when the adapter is missing, the address is null or no device object
	 * comes back.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w("BluetoothAdapter not initialized or unspecified address. 未初始化或者是未指定的地址");
			return false;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w("Device not found.  Unable to connect.设备未发现不能连接");
			return false;
		}

		close();
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return true;
	}

	/**
	 * Keeps the client object; close is what releases it. The disconnection is reported through
	 * onConnectionStateChange.
	 */
	public void disconnect() {

		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w("BluetoothAdapter not initialized 未初始化");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	private BLECallBack bleCallBack;

	public BLECallBack getBleCallBack() {
		return bleCallBack;
	}

	public void setBleCallBack(BLECallBack bleCallBack) {

		this.bleCallBack = bleCallBack;
	}

	/**
	 * Posts the address so connectGatt runs on the handler's thread; the handler silently ignores
	 * addresses that fail checkBluetoothAddress.
	 */
	public void connectDevice(String address) {

		if (mBluetoothAdapter == null || address == null) {
			Log.w("BluetoothAdapter not initialized or unspecified address.未初始化");
			return;
		}
		close();
		Message message = new Message();
		message.obj = address;
		handler.sendMessage(message);
		Log.e("--------------````````````");
		Log.e("Global蓝牙发送连接命令");
	}

	/**
	 * Adopts the callback's client if the field was cleared, then subscribes to YH_RECEIVE_UUID on
	 * HRP_SERVICE; if that characteristic is missing, no descriptor is written and
	 * onDescriptorWrite never fires.
	 */
	private void enableNotification(BluetoothGatt mBluetoothGatt) {

		if(this.mBluetoothGatt==null){
			this.mBluetoothGatt=mBluetoothGatt;
		}
		BluetoothGattService mHRP = this.mBluetoothGatt.getService(HRP_SERVICE);
		BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(YH_RECEIVE_UUID);
		if (mHRMcharac != null) {
			mNotifyCharacteristic = mHRMcharac;
			setCharacteristicNotification(mHRMcharac, true);
		}
	}

	/**
	 * Enabling locally does not make the device send, so the 0x2902 client configuration
	 * descriptor is also written; its completion drives onDescriptorWrite.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
			boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		UUID descUUID = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descUUID);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	private enum OTA_STATUS {
		STATUS_INIT, STATUS_START_OTA, STATUS_START_PROGRAM, STATUS_OVER;
	}

	/**
	 * Header fields are parsed by prepareFile and sent by startPrograming; progress counters are
	 * reset by startPrograming.
	 */
	private ImgHdr mFileImgHdr = new ImgHdr();
	private ProgInfo mProgInfo = new ProgInfo();
	/**
	 * Shared 18-byte frame that onBlock overwrites on each tick.
	 */
	private byte[] mOadBuffer = new byte[OAD_BLOCK_SIZE + 2];
	private byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];

	/**
	 * Set by startPrograming and cleared by onBlock at the end; BlockTask cancels the timer as
	 * soon as it sees it false.
	 */
	private boolean isPrograming = false;
	private boolean isInOTA = false;
	private boolean isStartOTA = false;
	private OTA_STATUS ota_status = OTA_STATUS.STATUS_INIT;

	/**
	 * 更新固件
	 */
	public void startOTA() {
		// prepareFile must fill the header before startPrograming, because the header length sets
		// the block count in mProgInfo.reset.
		Log.e("startProgram");
		st = System.currentTimeMillis();
		timer = new Timer();
		timerTask = new BlockTask();
		ota_status = OTA_STATUS.STATUS_START_PROGRAM;
		prepareFile();
		// An empty or unreadable file ends the run at once with onOver.
		if (filelength <= 0) {
			timer.cancel();
			if (bleCallBack != null) {
				bleCallBack.onOver();
			}
			return;
		}

		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
		List<BluetoothGattCharacteristic> gattCharacteristics = mHRP.getCharacteristics();
		// Relies on the service listing the identify characteristic first and the block
		// characteristic second.
		BluetoothGattCharacteristic characIdentify = gattCharacteristics.get(0);
		mCharaBlock = gattCharacteristics.get(1);
		startPrograming(characIdentify);
		// Fires immediately and then every 30 ms, each tick sending at most one block.
		timer.scheduleAtFixedRate(timerTask, 0, 30);
	}

	public void startPrograming(BluetoothGattCharacteristic characteristic){
		isPrograming = true;
		Log.e("~~~~~~~~~~~~~~"+isPrograming);
		// 12-byte identify frame: version in bytes 0-1, length in 2-3, uid in 4-7; bytes 8-11 stay
		// zero.
		byte[] buf = new byte[2 + 2 + 4 + 4];
		// Fill and write the characteristic
		// Writing LSO-MSO for Word type
		buf[0] = Conversion.loUint16(mFileImgHdr.ver);
		buf[1] = Conversion.hiUint16(mFileImgHdr.ver);
		buf[2] = Conversion.loUint16(mFileImgHdr.len);
		buf[3] = Conversion.hiUint16(mFileImgHdr.len);
		System.arraycopy(mFileImgHdr.uid, 0, buf, 4, 4);

		mProgInfo.reset();

		characteristic.setValue(buf);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	private void prepareFile() {

		InputStream in = null;
		ByteArrayOutputStream out = null;

		try {

			String fileName = PreTool.getString(Constants.PRE_KEY_DEVICE_UPDATE_NAME, "",Constants.PRE_FILE_NAME_DEVICE_INFO,this);

			if (TextUtils.isEmpty(fileName)) {

				return;
			}
			in = new BufferedInputStream(new FileInputStream(new File(fileName)));
			byte[] buffer = new byte[256 * 1024];

			// One read of up to 256 KB; file bytes past that are not read.
			filelength = in.read(buffer, 0, buffer.length);
			if (filelength <= 0) {
				return;
			}

			byte[] bufferRet = new byte[filelength];

			System.arraycopy(buffer, 0, bufferRet, 0, bufferRet.length);

			// The first 16 decrypted bytes are dropped and the rest is copied to the start of
			// mFileBuffer.
			byte[] bufferTrue = AES.decrypt(bufferRet, arrayOne, arrayTwo);
			System.arraycopy(bufferTrue, 16, mFileBuffer, 0, bufferTrue.length - 16);

			// Version comes from image bytes 4 and 5 and length from bytes 6 and 7; an odd version
			// marks image B, an even one image A.
			mFileImgHdr.ver = Conversion.buildUint16(mFileBuffer[5], mFileBuffer[4]);
			mFileImgHdr.len = Conversion.buildUint16(mFileBuffer[7], mFileBuffer[6]);
			mFileImgHdr.imgType = ((mFileImgHdr.ver & 1) == 1) ? 'B' : 'A';

		} catch (IOException e) {
			filelength = -1;
			e.printStackTrace();
		} finally {

			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a standalone 18-byte frame for any block; block 3, for example, takes image bytes 48
	 * to 63.
	 */
	private byte[] getFileByte(byte[] fileBuffer, short blockNum) {

		byte[] mOadBuffer = new byte[OAD_BLOCK_SIZE + 2];

		// Prepare block first two byte as per OAD specification 2 bytes for OAD
		// block number 16 bytes of Image B file data
		mOadBuffer[0] = Conversion.loUint16(blockNum);
		mOadBuffer[1] = Conversion.hiUint16(blockNum);

		// Copy block of OAD_BLOCK_SIZE from the memory buffer in one go (faster
		// than byte by byte)
		System.arraycopy(fileBuffer, (blockNum * OAD_BLOCK_SIZE), mOadBuffer, 2, OAD_BLOCK_SIZE);
		return mOadBuffer;
	}

	private void onBlock() {
		// Show OAD progress
		long ct = System.currentTimeMillis();
		if (ct - lastTime > 4000) {

			if (bleCallBack != null) {

				// For example, 256 of 1024 blocks sent reports 25.
				float v = (float) mProgInfo.iBlocks / mProgInfo.nBlocks;
				bleCallBack.onOtaProgress((int) (v * 100));
			}
			lastTime = ct;
		}
		// iBytes advances by 16 together with iBlocks, so both track the same position, and
		// neither moves unless the write was accepted.
		if (mProgInfo.iBlocks < mProgInfo.nBlocks) {

			isPrograming = true;

			// Prepare block
			mOadBuffer[0] = Conversion.loUint16(mProgInfo.iBlocks);
			mOadBuffer[1] = Conversion.hiUint16(mProgInfo.iBlocks);

			// Copy OAD_BLOCK_SIZE of data from the OAD image
			System.arraycopy(mFileBuffer, mProgInfo.iBytes, mOadBuffer, 2, OAD_BLOCK_SIZE);

			mCharaBlock.setValue(mOadBuffer);
			boolean success = writeCharacteristicForBlock(mCharaBlock);
			if (success) {

				mProgInfo.iBlocks++;
				mProgInfo.iBytes += OAD_BLOCK_SIZE;
			} else {

				// A refused write leaves the counters unchanged, so the same block is retried on
				// the next tick; 80 refusals with no notification in between raise onOver and stop
				// the timer.
				busyCount++;
				if (busyCount >= 80) {
					if (bleCallBack != null) {

						bleCallBack.onOver();
					}
					timer.cancel();
				}
				Log.w("~~~~~~~~~~~~isBusy~~~~~~~~~~~~~~~~~~~~~~");
			}
		} else {

			// Clearing isPrograming makes the next BlockTask tick cancel the timer.
			isPrograming = false;
			isStartOTA = false;
			ota_status = OTA_STATUS.STATUS_OVER;
			// 完成升级
			if (bleCallBack != null)
				bleCallBack.onOtaProgress(100);

		}
	}

	/**
	 * Allows one block in flight: a call made before onCharacteristicChanged clears isBusy is
	 * refused without touching the GATT client.
	 */
	private boolean writeCharacteristicForBlock(BluetoothGattCharacteristic characteristic) {
		if (isBusy)
			return false;
		else
			{
			isBusy = true;
			return mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 通知手环进入内部Ota升级
	 */
	public void openTheOTA() {

		ota_status = OTA_STATUS.STATUS_START_OTA;
		// Sent on YH_SEND_UUID; getcommbytes pads the five bytes to 16 and stores a checksum in
		// the last one.
		byte[] b = getcommbytes(BLE_CMD_HEAR_HEAD, (byte) 0x55, (byte) 0xaa, (byte) 0x5a, (byte) 0xa5);
		sendCommand(b);
	}

	// 关闭系统蓝牙
	public void closeBle() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.disable();
		}
	}

	// 打开系统蓝牙
	public void openBle() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.enable();
		}
	}

	/**
	 * Drops the command with only a log line when the client, service or send characteristic is
	 * missing.
	 */
	private void sendCommand(byte[] b) {

		BluetoothGattCharacteristic mHRMcharac = getCharacter();
		if (mHRMcharac == null) {
			Log.e("mHRMcharac 不存在");
		} else {
			mHRMcharac.setValue(b);
			mBluetoothGatt.writeCharacteristic(mHRMcharac);
		}
	}

	private BluetoothGattCharacteristic getCharacter() {
		BluetoothGattCharacteristic mHRMcharac;

		if (mBluetoothGatt == null) {
			Log.e("mBluetoothGatt 不存在");
			return null;
		}

		BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);

		if (mHRP == null) {
			Log.e("HRP_SERVICE 服务不存在");
			return null;
		}

		mHRMcharac = mHRP.getCharacteristic(YH_SEND_UUID);

		if (mHRMcharac == null) {
			Log.e("YH_SEND_UUID 特征值不存在");
			return null;
		}

		return mHRMcharac;

	}

	/**
	 * Copies the inputs to the start of a 16-byte frame, zero-fills the rest and stores the
	 * wrapping byte sum in byte 15. For 47 55 aa 5a a5 the sum is 581, which wraps to 0x45. More
	 * than 16 inputs throw, and a 16th input is overwritten by the checksum.
	 */
	protected byte[] getcommbytes(byte... arrayIn) {
		byte[] mRetArray = new byte[16];

		byte crc = 0;
		final int cMax = 16;
		int i = 0;
		/* copy to data to buffer for transmit */
		for (byte bi : arrayIn) {
			mRetArray[i++] = bi;
		}
		for (int j = i; j < cMax; j++) {
			mRetArray[j] = 0;
		}
		/* calculate the check sum byte */
		for (byte bi : mRetArray) {
			crc += bi;
		}

		crc = (byte) (0xff & crc);
		/* add to the buffer. */
		mRetArray[cMax - 1] = crc;
		return mRetArray;
	}

	private class ImgHdr {

		int ver;
		int len;
		byte[] uid = new byte[4];
		Character imgType;
	}

	/**
	 * Progress counters for one programming run, reset by startPrograming.
	 */
	private class ProgInfo {

		int iBytes = 0;
		short iBlocks = 0;
		short nBlocks = 0;
		int iTimeElapsed = 0;
		int mTick = 0;

		void reset() {

			iBytes = 0;
			iBlocks = 0;
			iTimeElapsed = 0;
			mTick = 0;
			// The header length is scaled by 4 to bytes and split into 16-byte blocks: a len of
			// 4096 gives 16384 bytes and 1024 blocks.
			nBlocks = (short) (mFileImgHdr.len * 4 / OAD_BLOCK_SIZE);
		}
	}

	/**
	 * Runs on the Timer thread, so onBlock and the progress callbacks it raises are off the main
	 * thread.
	 */
	private class BlockTask extends TimerTask {

		@Override
		public void run() {
			if (isPrograming) {
				onBlock();
			} else {
				timer.cancel();
			}
		}
	}

	/**
	 * Stops block sending; the timer exists only once startOTA has run.
	 */
	public void shutDownMission() {
		timer.cancel();
	}

	/**
	 * Runs connectGatt for a posted address on the Looper of the thread that called initialize.
	 */
	class ConnectBleHandler extends Handler {

		public void handleMessage(Message msg) {
			BluetoothDevice device;
			String address = (String) msg.obj;
			Log.i("开始连接设备：" + address);
			if (BluetoothAdapter.checkBluetoothAddress(address)) {
				device = mBluetoothAdapter.getRemoteDevice(address);
				mBluetoothGatt = device.connectGatt(OTAService.this, false, mGattCallback);
			}
		}
	}

	/**
	 * Lets same-process components bound through onBind reach the service object directly.
	 */
	public class LocalBinder extends Binder {

		OTAService getService() {

			return OTAService.this;
		}
	}

	/**
	 * onConnect reports the descriptor-write outcome, onOtaProgress a percentage from 0 to 100,
	 * and onOver an aborted run (empty file or 80 refused writes).
	 */
	public static interface BLECallBack {
		void onConnect(boolean isSuccess);

		void onInOTA();

		void onDisconnect();

		void onOtaProgress(int progress);

		void onStartProgram();

		void onOver();
	}

}
