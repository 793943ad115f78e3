/*
 * Shows a paired wristband's stored details and drives a firmware update over Bluetooth. On
 * creation, the current user's device record is read from the local database into a five-row list,
 * and the last two rows send restart and restore broadcasts. The version-check control asks the
 * server for an update URL based on the shown version. If the user confirms, the file is
 * downloaded into internal storage unless it is already there, and then OTAService is bound.
 * Service callbacks only post messages to handlerMsg, which switches on arg1 to run the wait and
 * progress dialogs, while isBindService and isRegist make unbinding and unregistering happen at
 * most once.
 */
package cn.mivetro.mysport.module.ble;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mivetro.android.tools.DialogTool;
import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.WebTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pojo.response.CheckDeviceResponse;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.gc.materialdesign.views.LayoutRipple;
import com.github.mikephil.charting.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

/**
 * 设备信息
 * 
 */
public class BleDeviceInfo extends BaseActivity implements View.OnClickListener {

	private ListInfoAdapter adapter;
	private ListView mListView;
	/**
	 * Only one version check lives at a time; checkVersion cancels a running or queued one before
	 * starting the next.
	 */
	private AsyncTask<String, Void, String> taskCheckVersion;
	/**
	 * Last path segment of the update URL, set when the user confirms the update and used for both
	 * the saved preference and the download target.
	 */
	private String fileName;
	private String fileDir;
	private AsyncTask<String, Void, Boolean> taskDownFile;
	/**
	 * Null until onServiceConnected sets it, and cleared again in onServiceDisconnected.
	 */
	private OTAService mService;
	/**
	 * True once bindService accepts the request; unbindService() clears it so the connection is
	 * released only once.
	 */
	private boolean isBindService;
	private Dialog waittingDialog;
	private Dialog mDialogUpdate;
	private ProgressBar mProgressBar;
	private TextView mTvProgress;
	/**
	 * Runs the runnable that hides the wait dialog six seconds after the user is asked to tap the
	 * device; the first progress report removes it.
	 */
	private Handler mHandlerShut;
	/**
	 * Set when the update ends, so the Bluetooth receiver stops reconnecting the device.
	 */
	private boolean isOtaOver = false;

	/**
	 * Tracks whether broadcastReceiver is registered, so unRegister never unregisters it twice.
	 */
	private boolean isRegist = false;
	private TextView tvDialogContent;

	private String[] titles = { "固件版本", "物理地址", "序列号", "重启设备", "设备恢复出厂" };// 展示用数据
	/**
	 * Index-aligned with titles. Entries 0 to 2 start as "-" and initInfo overwrites them;
	 * checkVersion treats "-" at index 0 as no known version.
	 */
	private String[] secondary = { "-", "-", "-", "将设备重启", "恢复出厂后将清空腕带主机所有数据" };// 对印信息，和标题相对应

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The layout must be set before any findViewById, and initData creates the adapter that
	 * initInfo then refreshes.
	 */
	private void init() {
		setContentView(R.layout.activity_device_info);
		initTitle();
		initDialog();
		initData();
	}

	private void initTitle() {
		findViewById(R.id.layout_pub_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.layout_pub_title_content)).setText("版本信息");
	}

	private void initData() {
		// Utils needs the resources before convertDpToPixel can turn 0.5dp into the divider
		// height.
		Utils.init(getResources());
		mListView = (ListView) findViewById(R.id.device_info_listView);
		adapter = new ListInfoAdapter();
		mListView.setAdapter(adapter);
		mListView.setDividerHeight((int) Utils.convertDpToPixel(0.5f));

		LayoutRipple layoutRipple = (LayoutRipple) findViewById(R.id.device_info_check_version);
		layoutRipple.setRippleSpeed(50);
		layoutRipple.setOnClickListener(this);

		// The trailing separator lets callers append a bare file name to get a full path.
		fileDir = getFilesDir().getAbsolutePath() + File.separator;
		mHandlerShut = new Handler();
		initInfo();
	}

	private void initDialog() {
		// Built once and reused. Back press and outside touches cannot close it, so only the
		// confirm button (after a second prompt) or handlerMsg dismisses it.
		mDialogUpdate = new Dialog(this, R.style.fx_android_tools_transparent_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_deivce, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.dialog_update_device_progressBar);
		mTvProgress = (TextView) view.findViewById(R.id.dialog_update_device_tv);
		view.findViewById(R.id.dialog_update_device_btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogTool.showOkCancelDialog(BleDeviceInfo.this, "提示", "设备升级未完成，退出后将无法使用设备，是否取消升级?",
						new DialogTool.OnDialogClickListener() {

							@Override
							public void onClick(Dialog dialog) {
								mDialogUpdate.dismiss();
							}
						});

			}
		});
		mDialogUpdate.setContentView(view);
		mDialogUpdate.setCancelable(false);
		mDialogUpdate.setCanceledOnTouchOutside(false);
	}

	/**
	 * 数据初始化活动
	 */
	private void initInfo() {
		DbUtils dbUtils = GlobalVar.getDbUtils();
		String userName = PreTool.getString("user_name", "", "user_info", this);
		
		try {
			// 找到和用户有关的 bean
			BleDeviceBean beans = dbUtils.findFirst(Selector.from(BleDeviceBean.class).where(
					"deviceUserName", "=", userName));
			if (beans != null) {									//如果有设备信息
				String mac = beans.getDeviceMac();
				if (!TextUtils.isEmpty(mac))
					secondary[1] = mac;
				String version = beans.getDeviceVersion();
				if (!TextUtils.isEmpty(version))
					secondary[0] = "V" + version;
				String serail = beans.getDeviceName();
				if (!TextUtils.isEmpty(serail)) {
					// The serial is the trimmed text between the first and second "BK": "XBK 1234"
					// gives "1234". A name with no "BK" gives an empty string, which still
					// replaces "-".
					String[] results = serail.split("BK");
					String endInfo = "";
					if (results != null && results.length > 1)
						endInfo = results[1].trim();
					secondary[2] = endInfo;
				}
			}
			// Refreshes the rows even when no record was found; a database error skips this and
			// leaves the placeholders.
			adapter.notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.device_info_check_version:
			checkVersion();
			break;
		case R.id.layout_pub_title_back:
			onBack();
			break;
		}
	}

	@Override
	public void onBack() {
		super.onBack();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}

	/**
	 * list 数据 以及 处理
	 *
	 */
	private class ListInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows titles, so secondary must have at least as many entries.
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_info, null);
			}
			TextView mTvTitle = (TextView) getViewHandle(convertView, R.id.list_info_tv_title);
			TextView mTvSec = (TextView) getViewHandle(convertView, R.id.list_info_tv_secondary);
			LayoutRipple layoutRipple = (LayoutRipple) getViewHandle(convertView, R.id.list_info_layoutRipple);

			mTvSec.setText(secondary[position]);
			mTvTitle.setText(titles[position]);

			// A new listener is set on every bind so a recycled row acts for its current position.
			layoutRipple.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only rows 3 and 4 respond; taps on the three info rows do nothing.
					switch (position) {
					case 3:// 重启
						// Restart is requested by a broadcast with no extras, and whatever
						// receives it performs the restart.
						Intent intent = new Intent("cn.mivetro.ble.restart");
						sendBroadcast(intent);
						break;
					case 4:
						reStore();

						break;
					}
				}
			});

			return convertView;
		}

		/**
		 * 恢复出厂
		 */
		private void reStore() {
			// The restore broadcast goes out only after the user confirms the prompt.
			DialogTool.showOkCancelDialog(BleDeviceInfo.this, "提示", "是否恢复出厂设置？", new DialogTool.OnDialogClickListener() {

				@Override
				public void onClick(Dialog dialog) {
					Intent intent = new Intent("cn.mivetro.ble.restore");
					sendBroadcast(intent);// 重置
				}
			});
		}

	}

	/**
	 * 检查固件版本
	 */
	private void checkVersion() {
		if (taskCheckVersion != null
				&& (taskCheckVersion.getStatus() == AsyncTask.Status.RUNNING || taskCheckVersion.getStatus() == AsyncTask.Status.PENDING)) {
			Log.e("cancel:" + taskCheckVersion.getStatus());
			taskCheckVersion.cancel(true);
		}
		taskCheckVersion = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = new InterfaceTool(BleDeviceInfo.this).checkDeviceVersion(params[0]);
				// A request cancelled while in flight reports null instead of its reply.
				if (isCancelled())
					result = null;
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// A null or unparsable reply shows the busy-network toast; a reply that parses but
				// is not successful shows nothing.
				CheckDeviceResponse response = FastJsonUtils.parseObject(result, CheckDeviceResponse.class);
				if (response != null) {
					if (response.isSuccess()) {
						final String url = response.getUpdateUrl();// 下载的地址

						// An empty update URL means the device already has the latest firmware.
						if (TextUtils.isEmpty(url)) {
							PubTool.showToast(BleDeviceInfo.this, "已是最新版本");
						} else {
							DialogTool.showOkCancelDialog(BleDeviceInfo.this, "提示", "是否更新最新硬件",
									new DialogTool.OnDialogClickListener() {

										@Override
										public void onClick(Dialog dialog) {

											// The file name is the text after the last separator:
											// "fw/abc.bin" gives "abc.bin".
											String[] datas = url.split(File.separator);// 将最新版本的
																						// 的名字和路径相分离
											fileName = datas[datas.length - 1];

											// The full local path is saved to preferences before
											// either branch starts, so it is set whether the file
											// is reused or downloaded.
											PreTool.putString(Constants.PRE_KEY_DEVICE_UPDATE_NAME, fileDir
													+ fileName, Constants.PRE_FILE_NAME_DEVICE_INFO, BleDeviceInfo.this);

											File realFile = new File(fileDir + fileName);
											// A file of the same name already in fileDir is reused
											// and the download is skipped.
											if (realFile.exists()) {
												startOTA();
											} else {
												showWaitDialog("正在下载文件");
												// The URL from the reply is treated as relative and
												// joined to the base prefix with a separator.
												downloadFile(InterfaceTool.getBaseUrlPrefix(BleDeviceInfo.this) + File.separator + url);
											}
										}
									});
						}
					}
				} else {
					PubTool.showToast(BleDeviceInfo.this, "服务器繁忙或网络异常");
				}
			}

		};
		// A shown version "V1.2.3" is sent as "firmware_1.2.3", while an empty or "-" value sends
		// "firmware_0.0.0".
		String version = secondary[0];
		if (TextUtils.isEmpty(version) || "-".equals(version))
			taskCheckVersion.execute("firmware_0.0.0");
		else
			taskCheckVersion.execute("firmware_" + version.substring(1));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding tasks and releases the receiver and service; both release methods
		// check their flags, so a second call does nothing.
		if (taskCheckVersion != null && taskCheckVersion.getStatus() == AsyncTask.Status.RUNNING)
			taskCheckVersion.cancel(true);
		if (taskDownFile != null)
			taskDownFile.cancel(true);
		unRegister();
		unbindService();
	}

	/**
	 * 下载文件
	 */
	private void downloadFile(final String url) {
		Log.e(url);
		final String filePath = fileDir + fileName;
		Log.e(filePath + new File(fileDir).isAbsolute());
		// Only a running download is cancelled; the field is then replaced by the new task.
		if (taskDownFile != null && taskDownFile.getStatus() == AsyncTask.Status.RUNNING) {
			taskDownFile.cancel(true);
		}
		taskDownFile = new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				// The download is written to filePath, and its boolean result decides whether OTA
				// starts.
				return new WebTool(BleDeviceInfo.this).downLoadFile(url, new File(filePath));
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// Both outcomes close the wait dialog; only success starts OTA, and a failure
				// shows no message.
				if (result) {
					disMissDialog();
					startOTA();// 开启 ota
				} else {
					disMissDialog();
				}
			}

		};
		taskDownFile.execute();
	}

	/**
	 * 开启OTA功能
	 */
	private void startOTA() {
		Log.e("start OTA ");
		// When already bound, the device is reconnected directly. Otherwise, binding leads to
		// onServiceConnected, which sets the callbacks and connects.
		if (isBindService && mService != null) {
			showWaitDialog("正在进入升级模式 ...");
			mService.connectBindDevice();
		} else {
			Intent gattServiceIntent = new Intent(BleDeviceInfo.this, OTAService.class);
			// mService stays null until onServiceConnected runs, even when bindService returns
			// true.
			isBindService = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
			IntentFilter filter = new IntentFilter();
			// Bluetooth on/off changes are watched so the adapter can be cycled and the device
			// reconnected during the update.
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			isRegist = true;
			registerReceiver(broadcastReceiver, filter);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				Log.e("蓝牙开关改变："+intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0));
				int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				// When Bluetooth comes back on before the update ends, the device is reconnected;
				// when it turns off, it is switched on again. Together with onDisconnect closing
				// Bluetooth, this restarts the adapter after a dropped link.
				if (status == BluetoothAdapter.STATE_ON && !isOtaOver)// 蓝牙打开且 OTA 未结束
					mService.connectBindDevice();// 重新连接设备
				else if (status == BluetoothAdapter.STATE_OFF) {
					Log.e("开");
					mService.openBle();
				}
			}
		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			Log.e("onServiceConnected");
			isBindService = true;
			mService = ((OTAService.LocalBinder) service).getService();
			// If the service cannot initialise Bluetooth, the activity finishes.
			if (!mService.initialize()) {
				Log.e("Unable to initialize Bluetooth不能初始化蓝牙");
				finish();
			}
			// 判断蓝牙开关状态
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Switches Bluetooth on when an adapter exists but is off.
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {

				mService.openBle();
			}

			showWaitDialog("正在进入升级模式 ...");
			//设置OTA的回调
			mService.setBleCallBack(new OTAService.BLECallBack() {

				@Override
				public void onStartProgram() {

					// The progress dialog is requested before the service starts sending the
					// image.
					Message message = handlerMsg.obtainMessage();
					message.arg1 = 1;// 可以显示dialog
					handlerMsg.sendMessage(message);
					mService.startOTA();
				}

				@Override
				public void onOver() {
					isOtaOver = true;
					Message message = handlerMsg.obtainMessage();
					message.arg1 = 3;// ota结束了
					handlerMsg.sendMessage(message);
				}

				@Override
				public void onInOTA() {
					Message message = handlerMsg.obtainMessage();
					message.arg1 = 0;// 准备升级
					message.what = 1;
					handlerMsg.sendMessage(message);
				}

				@Override
				public void onConnect(boolean isConnect) {

				}

				@Override
				public void onOtaProgress(int progress) {
					Message msg = handlerMsg.obtainMessage();
					msg.arg1 = 2;// 传送进度
					// The progress value is carried in what rather than in arg2.
					msg.what = progress;

					handlerMsg.sendMessage(msg);
					// The first progress report cancels the six-second timeout that would
					// otherwise hide the wait dialog.
					mHandlerShut.removeCallbacks(runnable);
				}

				@Override
				public void onDisconnect() {

					Message message = handlerMsg.obtainMessage();
					message.arg1 = 4;// 正在重启蓝牙
					handlerMsg.sendMessage(message);
				
					// Closing Bluetooth produces STATE_OFF, which the receiver answers by opening
					// it again, and the STATE_ON that follows reconnects the device.
					mService.closeBle();//关闭下蓝牙
				}
			});

			mService.connectBindDevice();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mService = null;
			Log.e("onServiceDisconnected");
		}
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			disMissDialog();
		}
	};
	private Handler handlerMsg = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int s = msg.arg1;
			Log.e(s + "," + msg.what);

			switch (s) {
			case 0:// 0 准备升级了
				if (mDialogUpdate.isShowing())
					mDialogUpdate.dismiss();

				// Progress at 99 or more means a finished transfer, so readiness after that counts
				// as success. Otherwise the user is asked to tap the device, and the prompt is
				// hidden after 6000 ms unless progress arrives first.
				if (mProgressBar.getProgress() >= 99)
					PubTool.showToast(BleDeviceInfo.this, "升级成功");
				else {
					showWaitDialog("请点击屏幕进入升级模式");
					mService.openTheOTA();
					mHandlerShut.postDelayed(runnable, 6000);
				}

				break;
			case 1:// 1 显示dialog
				if (!mDialogUpdate.isShowing())
					mDialogUpdate.show();
				break;
			case 2:// 实时进度
				disMissDialog();
				if (!mDialogUpdate.isShowing())
					mDialogUpdate.show();
				int progress = msg.what;
				mProgressBar.setProgress(progress);
				mTvProgress.setText(progress + "/100");
				break;
			case 3:// 升级结束
				// The outcome is judged two seconds later using the same 99 threshold, and only
				// success releases the service and the receiver.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						mDialogUpdate.dismiss();
						disMissDialog();
						isOtaOver = true;

						if (mProgressBar.getProgress() >= 99) {
							PubTool.showToast(BleDeviceInfo.this, "升级成功!");
							unbindService();
							unRegister();
						} else {
							PubTool.showToast(BleDeviceInfo.this, "升级失败");
						}
					}
				}, 2000);

				break;

			case 4:
				showWaitDialog("正在重启蓝牙...");
				break;
			}
		}

	};

	private void showWaitDialog(String content) {
		// An open wait dialog is reused by changing its text; otherwise a new one is built with
		// 10dp side padding (20px at density 2), full width and back press disabled.
		if (waittingDialog != null && waittingDialog.isShowing()) {
			tvDialogContent.setText(content);
		} else {
			waittingDialog = new Dialog(this, R.style.fx_android_tools_transparent_dialog);
			Window win = waittingDialog.getWindow();
			float density = getResources().getDisplayMetrics().density;
			win.getDecorView().setPadding((int) (10 * density), 0, (int) (10 * density), 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);
			waittingDialog.setCancelable(false);
			View view = getLayoutInflater().inflate(R.layout.fx_android_tools_dialog_wait, null);
			waittingDialog.setContentView(view);
			tvDialogContent = (TextView) view.findViewById(R.id.dialog_wait_msg);
			tvDialogContent.setText(content);
			waittingDialog.show();
		}
	}

	/**
	 * 去除蓝牙等待对话框
	 */
	private void disMissDialog() {
		// Does nothing before the first wait dialog has been created.
		if (waittingDialog != null)
			waittingDialog.dismiss();
	}

	private void unbindService() {
		if (isBindService) {
			// The flag is cleared before unbinding, so a second call does not unbind again.
			isBindService = false;
			unbindService(mServiceConnection);
		}

	}

	private void unRegister() {
		if (isRegist) {
			isRegist = false;
			unregisterReceiver(broadcastReceiver);
		}
	}
}
