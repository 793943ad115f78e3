/*
 * Lets the user link a payment account to a wristband device, or unlink it, with the mode picked
 * by an int extra when the screen opens. Each action first checks the typed fields, then runs its
 * server call on an AsyncTask while a blocking wait dialog is shown, and parses the reply as a
 * ResponseBase. After the server confirms the code request, a 60-second countdown locks the
 * request button, and an SMS receiver pulls a six-digit code from incoming texts into the code
 * field through a Handler. A scan screen can fill the device code, and onResume can take over a
 * countdown left running in a global timer.
 */
package cn.mivetro.mysport.module.user;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mivetro.android.tools.PubTool;
import cn.mivetro.fxusercenter.custom.FloatLabel;
import cn.mivetro.fxusercenter.pub.FxUserCenterGlobalVar;
import cn.mivetro.fxusercenter.tools.FxUserCenterCodeTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.barcode.MipcaActivityCapture;
import cn.mivetro.mysport.pojo.response.ResponseBase;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.gc.materialdesign.views.ButtonRectangle;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 翼支付绑定
 * 
 */
public class BestPayBindActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * 绑定操作
	 */
	public static final int BIND = 1;

	/**
	 * 取消绑定操作
	 */
	public static final int UNBIND = 2;

	/**
	 * Intent extra key read in initView; its value selects BIND or UNBIND, and when the extra is
	 * absent the screen stays in BIND mode.
	 */
	public static final String BIND_TYPE = "bind_type";
	/**
	 * Request code sent with the scan activity and matched again in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	@ViewInject(R.id.layout_pub_title_back)
	private View mBack;
	@ViewInject(R.id.layout_pub_title_content)
	private TextView mTvTitle;
	@ViewInject(R.id.bestPayBind_fl_account)
	private FloatLabel mFloatLabelAcc;
	@ViewInject(R.id.bestPayBind_fl_passwd)
	private FloatLabel mFloatLabelId;
	@ViewInject(R.id.bestPayBind_fl_passwd_confirm)
	private FloatLabel mFloatLabelDeviceCode;
	/**
	 * These three edit texts come from the float labels in initView rather than from injection, so
	 * they are null until initView has run.
	 */
	private EditText mEditTextAcc;
	private EditText mEditTextId;
	private EditText mEditTextDeviceCode;
	@ViewInject(R.id.bestPayBind_btn_register)
	private ButtonRectangle mButtonBind;
	@ViewInject(R.id.bestPayBind_tv_notice)
	private TextView mTvNotice;
	@ViewInject(R.id.bestPayBind_btn_getnum)
	private Button btnGetCode;
	@ViewInject(R.id.bestPayBind_edt_getnum)
	private EditText mEditTextCode;
	/**
	 * Registered by SMSCode and unregistered in onDestroy, only when it was created.
	 */
	private BroadcastReceiver smsReceiver;
	/**
	 * Created together with smsReceiver, so countDown treats a null handler as meaning no receiver
	 * is registered yet; this keeps the receiver to one registration however many times a code is
	 * requested.
	 */
	private Handler handler;
	/**
	 * Written by the receiver and read by the handler, which sets it in the code field.
	 */
	private String strContent;
	private AsyncTask<String, Void, String> taskGetCode;
	private AsyncTask<String, Void, String> taskBind;
	private AsyncTask<String, Void, String> taskUnBind;
	private TextView tvDialogContent;
	@ViewInject(R.id.bestPayBind_ll_devicename_rl)
	private View mViewDevice;
	@ViewInject(R.id.bestPayBind_ll_username_rl)
	private View mViewId;
	/**
	 * 60 000 ms; with the 1000 ms tick used in countDown the button shows about 60 updates.
	 */
	private static final int TIMEDOWNLENGTH = 60 * 1000;// 时间默认计时长度
	protected CustomCountDownTimer mCountDownTimer = null;// 倒计时对象

	/**
	 * 当前操作
	 */
	private int operation = BIND;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_bestpay_bind);
		// Must follow setContentView, because injection looks the annotated views up in the layout
		// just set; before it every injected field is null.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		if (intent != null) {
			operation = intent.getIntExtra(BIND_TYPE, BIND);
		}
		mEditTextAcc = mFloatLabelAcc.getEditText();
		mEditTextAcc.setHint("翼支付账号");
		mEditTextAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditTextId = mFloatLabelId.getEditText();
		mEditTextId.setHint("身份证后六位");
		mEditTextDeviceCode = mFloatLabelDeviceCode.getEditText();
		mEditTextDeviceCode.setHint("输入腕带的SN码");
		mEditTextDeviceCode.setInputType(InputType.TYPE_CLASS_NUMBER);

		mBack.setOnClickListener(this);
		mButtonBind.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		// Unbind hides the ID and device rows, and unBind reads only the account and code fields,
		// so the hidden fields never matter.
		switch (operation) {
		case BIND:
			mTvTitle.setText("翼支付绑定");
			mTvNotice.setText("注:更换卡后原有的卡将作废，不能再进行绑定！");
			break;
		case UNBIND:
			mTvTitle.setText("翼支付解绑");
			mTvNotice.setText("注：解绑后该卡将作废，不能再进行绑定！");
			mButtonBind.setText("解绑");
			mViewId.setVisibility(View.GONE);
			mViewDevice.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// 打开二维码扫描
		findViewById(R.id.bestPayBind_ll_tv_scan).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(BestPayBindActivity.this,
								MipcaActivityCapture.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Results come back through onActivityResult, tagged with
						// SCANNIN_GREQUEST_CODE.
						startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
					}
				});
	}

	private void initData() {
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.layout_pub_title_back:
			onBack();
			break;
		case R.id.bestPayBind_btn_getnum:
			getCode();
			break;
		case R.id.bestPayBind_btn_register:
			// The same button runs bind or unbind, depending on the mode fixed when the screen
			// opened.
			switch (operation) {
			case BIND:
				bind();
				break;
			case UNBIND:
				unBind();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// 校验
		final String phoneNum = mEditTextAcc.getText().toString();
		// bind and unBind repeat this account check, so all three actions accept the same account
		// format.
		if (TextUtils.isEmpty(phoneNum) || !FxUserCenterCodeTool.checkPhone(phoneNum)) {
			PubTool.showToast(this, "请输入正确的账号");
			return;
		}
		// Cancelling the earlier task means only the newest request reaches onPostExecute, since a
		// cancelled AsyncTask does not deliver its result there.
		if (taskGetCode != null) {
			taskGetCode.cancel(true);
		}
		taskGetCode = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = new InterfaceTool(BestPayBindActivity.this)
						.getBestPayCode(params[0], operation);
				// A cancel that lands while the request is running turns the reply into null.
				if (isCancelled()) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is closed before the result is checked, so it goes away on every
				// outcome.
				dismissDialog();
				// Both null and empty replies are shown as a network error.
				if (TextUtils.isEmpty(result)) {
					// 无网络
					PubTool.showToast(
							BestPayBindActivity.this,
							getString(R.string.fx_usercenter_wrong_neterror));
				} else {
					ResponseBase response = FastJsonUtils.parseObject(result,
							ResponseBase.class);
					if (!response.isSuccess()) {
						// 请求错误
						int code = response.getErrorCode();
						// Failure shows only the numeric error code; bind and unbind show the
						// server's message instead.
						PubTool.showToast(BestPayBindActivity.this, "错误码:" + code);
					} else {
						// 请求成功
						countDown(R.id.bestPayBind_btn_getnum,mEditTextCode);
					}
				}

			}
		};
		// The dialog is shown after execute, but onPostExecute also runs on the main thread, so it
		// cannot dismiss the dialog before this show.
		taskGetCode.execute(phoneNum);
		showWaitDialog("获取验证码...");
	}

	private void bind() {
		final String phoneNum = mEditTextAcc.getText().toString();
		final String id = mEditTextId.getText().toString();
		final String deviceCode = mEditTextDeviceCode.getText().toString();
		final String phoneCode = mEditTextCode.getText().toString();

		if (TextUtils.isEmpty(phoneNum)
				|| !FxUserCenterCodeTool.checkPhone(phoneNum)) {
			PubTool.showToast(this, "请输入正确的账号");
			return;
		}
		if (TextUtils.isEmpty(phoneCode)) {
			PubTool.showToast(this, "请输入验证码");
			return;
		}
		if (TextUtils.isEmpty(id)) {
			PubTool.showToast(this, "请输入身份证后六位");
			return;
		}
		if (TextUtils.isEmpty(deviceCode)) {
			PubTool.showToast(this, "请输入设备码");
			return;
		}

		// Reached only after all four fields are non-empty and the account passed checkPhone.
		inBind(phoneNum, id, deviceCode, phoneCode);
	}

	private void inBind(final String phoneNum, final String id,
			final String deviceCode, final String phoneCode) {
		if (taskBind != null) {
			taskBind.cancel(true);
		}
		taskBind = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = new InterfaceTool(BestPayBindActivity.this)
						.bestPayBind(params[0], params[1], params[2], params[3]);
				if (isCancelled()) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dismissDialog();
				if (TextUtils.isEmpty(result)) {
					// 无网络
					PubTool.showToast(
							BestPayBindActivity.this,
							getString(R.string.fx_usercenter_wrong_neterror));
				} else {
					ResponseBase response = FastJsonUtils.parseObject(result,
							ResponseBase.class);
					if (!response.isSuccess()) {
						// 请求错误
						PubTool.showToast(BestPayBindActivity.this,
								response.getMessage());
					} else {
						// 请求成功
						PubTool.showToast(BestPayBindActivity.this, "绑定成功!");
						// Only a successful bind closes the screen; any failure leaves the fields
						// for another try.
						finish();
					}
				}

			}
		};
		taskBind.execute(phoneNum, id, deviceCode, phoneCode);
		showWaitDialog("正在绑定...");
	}

	private void unBind() {
		final String phoneNum = mEditTextAcc.getText().toString();
		final String phoneCode = mEditTextCode.getText().toString();

		if (TextUtils.isEmpty(phoneNum)
				|| !FxUserCenterCodeTool.checkPhone(phoneNum)) {
			PubTool.showToast(this, "请输入正确的账号");
			return;
		}
		if (TextUtils.isEmpty(phoneCode)) {
			PubTool.showToast(this, "请输入验证码");
			return;
		}

		if (taskUnBind != null) {
			taskUnBind.cancel(true);
		}
		taskUnBind = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = new InterfaceTool(BestPayBindActivity.this)
						.bestPayUnBind(params[0], params[1]);
				if (isCancelled()) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dismissDialog();
				if (TextUtils.isEmpty(result)) {
					// 无网络
					PubTool.showToast(
							BestPayBindActivity.this,
							getString(R.string.fx_usercenter_wrong_neterror));
				} else {
					ResponseBase response = FastJsonUtils.parseObject(result,
							ResponseBase.class);
					// Unlike bind, success here only shows a toast and the screen stays open.
					if (!response.isSuccess()) {
						// 请求错误
						PubTool.showToast(BestPayBindActivity.this,
								response.getMessage());
					} else {
						// 请求成功
						PubTool.showToast(BestPayBindActivity.this, "解除绑定成功!");
					}
				}

			}
		};
		taskUnBind.execute(phoneNum, phoneCode);
		showWaitDialog("正在挂失...");
	}

	/**
	 * 计时器
	 */
	protected void countDown(int btnid,EditText codeEdit) {
		// Looks the button up again by id; getCode passes the id of the same button, so the field
		// keeps pointing at it.
		btnGetCode = (Button) findViewById(btnid);
		if (btnGetCode != null) {
			// The receiver is registered on the first call only.
			if (handler == null) {
				// 短信获取
				// 注册接收消息监听器
				SMSCode(codeEdit);
			}
			// Stays disabled until the timer's onFinish enables it again.
			btnGetCode.setEnabled(false);
			// 计时
			mCountDownTimer = new CustomCountDownTimer(TIMEDOWNLENGTH, 1000);
			mCountDownTimer.start();
		}
	}

	/**
	 * 继续计时器
	 */
	protected void continueCount(long time) {
		// Restarts from the time left, for example 23 000 ms gives about 23 more ticks before the
		// button is enabled again.
		if (btnGetCode != null) {
			btnGetCode.setEnabled(false);
			// 计时
			mCountDownTimer = new CustomCountDownTimer(time, 1000);
			mCountDownTimer.start();
		}
	}

	/**
	 * 提取验证码，自动填充
	 */
	public void SMSCode(final EditText codeEditText) {
		// 当系统收到短信时会自动调用BroadcastReceiver
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs on the thread that created the handler, so the field is changed from the UI
				// thread.
				codeEditText.setText(strContent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Uses the largest int priority for this filter.
		filter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The "pdus" extra holds one raw byte array per message part, and each part is
				// parsed and searched on its own.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 短息的发件人
					String from = sms.getOriginatingAddress();
					// 短信过滤，可以通过发件人和短信内容过滤短信。
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							// If several codes arrive quickly, the handler shows whichever value
							// the field holds when it runs.
							strContent = code;
							// 发送一个空消息到handler
							handler.sendEmptyMessage(1);
						}

					}
				}
			}
		};
		registerReceiver(smsReceiver, filter);

	}

	/**
	 * 提取短信验证码
	 */
	public String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		// Exactly six digits with no digit on either side: "code 123456, valid 5 min" yields
		// "123456", while "1234567" yields nothing.
		String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
		Pattern pattern = Pattern.compile(patternCoder);
		Matcher matcher = pattern.matcher(patternContent);
		// Only the first match is returned.
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	/**
	 * 计时器设置
	 */
	public class CustomCountDownTimer extends CountDownTimer {

		/**
		 * Time left in ms, updated on every tick and reset to 0 at the end, so 0 means no
		 * countdown is running.
		 */
		private long timeCount;

		/**
		 * @param millisInFuture
		 *            倒计时的总时间
		 * @param countDownInterval
		 *            倒计时的间隔时间
		 */
		public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public long getTimeCount() {
			return timeCount;
		}

		public void setTimeCount(long timeCount) {
			this.timeCount = timeCount;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 时间间隔更新
			timeCount = millisUntilFinished;
			// Seconds are cut down and padded to two digits: 9 000 ms shows "09", 59 500 ms shows
			// "59".
			btnGetCode
					.setText(getString(R.string.fx_usercenter_userinfo_retpsw_but_getnum_waiting)
							+ "("
							+ String.format("%02d", millisUntilFinished / 1000)
							+ "秒)");
		}

		@Override
		public void onFinish() {
			// 结束后
			btnGetCode.setEnabled(true);
			btnGetCode
					.setText(getString(R.string.fx_usercenter_userinfo_retpsw_getcode_again));
			timeCount = 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The global timer's remaining time is moved into a local timer, then the global one is
		// cancelled and cleared so only one timer drives the button; a count of 0 means it had
		// already finished and nothing restarts.
		if (FxUserCenterGlobalVar.FindDownTimer != null) {
			long time = FxUserCenterGlobalVar.FindDownTimer.getTimeCount();
			FxUserCenterGlobalVar.FindDownTimer.cancel();
			FxUserCenterGlobalVar.FindDownTimer = null;
			if (time != 0) {
				continueCount(time);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收者
		if (smsReceiver != null) {
			// Skipped when no code was ever requested, because the receiver was never registered.
			unregisterReceiver(smsReceiver);
		}
		if (mCountDownTimer != null) {
			// Cancelling stops further ticks and onFinish calls on the button after the screen is
			// gone.
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}
	
	/**
	 * 显示等待对话框
	 * 
	 * @param content
	 *            　显示内容
	 */
	private void showWaitDialog(String content) {
		// A dialog that is already showing is reused and only its text changes; tvDialogContent
		// was set when that dialog was created.
		if (dialogWaitting == null || !dialogWaitting.isShowing()) {
			dialogWaitting = new Dialog(this,
					R.style.fx_android_tools_transparent_dialog);
			Window win = dialogWaitting.getWindow();
			float density = getResources().getDisplayMetrics().density;
			// 10 dp of side padding, for example 30 px at density 3.
			win.getDecorView().setPadding((int) (10 * density), 0,
					(int) (10 * density), 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);
			// Back cannot close it; only dismissDialog in the task callbacks does.
			dialogWaitting.setCancelable(false);
			View view = getLayoutInflater().inflate(
					R.layout.fx_android_tools_dialog_wait, null);
			dialogWaitting.setContentView(view);
			tvDialogContent = (TextView) view
					.findViewById(R.id.dialog_wait_msg);
			tvDialogContent.setText(content);
			dialogWaitting.show();
		} else {
			tvDialogContent.setText(content);
		}
	}

	/**
	 * 关闭对话框
	 */
	private void dismissDialog() {
		// Safe to call before any dialog exists; dismissing a dialog that is already hidden has no
		// effect.
		if (dialogWaitting != null) {
			dialogWaitting.dismiss();
		}
	}

	/**
	 * 获取扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// The "result" extra from the scan is copied into the device code field; cancelled
			// scans and other request codes change nothing.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 获取到扫描结果
				mEditTextDeviceCode.setText(bundle.getString("result"));
			}
			break;
		}
	}
}
