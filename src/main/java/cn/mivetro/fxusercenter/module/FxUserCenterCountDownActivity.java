/*
 * Base activity for screens that send a verification code. countDown disables the code button and
 * shows the seconds left over three minutes, while a registered SMS receiver puts the first
 * standalone six-digit number from an incoming message into the code field. The timer survives
 * pause and resume through the static FxUserCenterGlobalVar.FindDownTimer: onPause parks the
 * running timer there, and onResume cancels it and starts a fresh one from the time it had left.
 */
package cn.mivetro.fxusercenter.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import cn.mivetro.android.tools.log.Log;
import cn.mivetro.fxusercenter.R;
import cn.mivetro.fxusercenter.pub.FxUserCenterDialogActivity;
import cn.mivetro.fxusercenter.pub.FxUserCenterGlobalVar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FxUserCenterCountDownActivity extends FxUserCenterDialogActivity {

	protected Button btnGetCode = null;
	protected CustomCountDownTimer mCountDownTimer = null;
	private static final int TIMEDOWNLENGTH = 180000;// 3分钟
	// 短信
	private Handler handler;
	private String strContent;
	private BroadcastReceiver smsReceiver;

	protected void countDown(int btnid,EditText codeEdit) {
		btnGetCode = (Button) findViewById(btnid);
		if (btnGetCode != null) {
			// A null handler means SMSCode has not run yet on this instance, so repeated taps
			// register the receiver only once.
			if (handler == null) {
				SMSCode(codeEdit);
			}
			btnGetCode.setEnabled(false);
			// 180000 ms with 1000 ms ticks gives about 180 label updates before onFinish turns the
			// button back on.
			mCountDownTimer = new CustomCountDownTimer(TIMEDOWNLENGTH, 1000);
			mCountDownTimer.start();
		}
	}

	/**
	 * Does nothing unless countDown has already set btnGetCode on this instance.
	 */
	protected void continueCount(long time) {
		if (btnGetCode != null) {
			btnGetCode.setEnabled(false);
			mCountDownTimer = new CustomCountDownTimer(time, 1000);
			mCountDownTimer.start();
		}
	}

	public void SMSCode(final EditText codeEditText) {
		// The receiver stores the code in strContent and posts a message here; the message value
		// is ignored, and handleMessage just copies strContent into the field.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				codeEditText.setText(strContent);
			}
		};
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 短信的发送号码
					String from = sms.getOriginatingAddress();
					Log.e("from     " + from);
					// Any non-empty sender is accepted; a match is not limited to a particular
					// number.
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							strContent = code;
							  // 发送空消息,不进行任何处理,只为执行监听作用
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, filter2);
	}
	public String patternCode(String patternContent) {
		String s = null;
		// Matches exactly six digits with no digit on either side. For example, "code 123456
		// valid" gives "123456", while "1234567" gives null and the field is left as it is.
		String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				s = matcher.group();
			}
		}
		return s;
	}

	public class CustomCountDownTimer extends CountDownTimer {
		private long timeCount;

		public long getTimeCount() {
			return timeCount;
		}

		public void setTimeCount(long timeCount) {
			this.timeCount = timeCount;
		}

		public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Resetting timeCount to 0 stops onResume from restarting a timer that has already
			// finished.
			btnGetCode.setEnabled(true);
			btnGetCode.setText(getString(R.string.fx_usercenter_userinfo_retpsw_getcode_again));
			timeCount = 0;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The remaining milliseconds are kept for onResume. For example, 95400 gives
			// 95400/1000 = 95, so the button shows "(95秒)".
			timeCount = millisUntilFinished;
			btnGetCode.setText(new StringBuilder(
					getString(R.string.fx_usercenter_userinfo_retpsw_but_getnum_waiting))
					.append("(").append(String.valueOf(millisUntilFinished / 1000))
					.append("秒)").toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (FxUserCenterGlobalVar.FindDownTimer != null) {
			long time = FxUserCenterGlobalVar.FindDownTimer.getTimeCount();
			FxUserCenterGlobalVar.FindDownTimer.cancel();
			FxUserCenterGlobalVar.FindDownTimer = null;
			// A time of 0 means the timer finished, so the button is left enabled.
			if (time != 0) {
				continueCount(time);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCountDownTimer != null) {
			// Only the reference is stored; the timer keeps ticking while the screen is paused.
			FxUserCenterGlobalVar.FindDownTimer = mCountDownTimer;
		}
	}

	/**
	 * 注意清空
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// smsReceiver is set only once SMSCode has run, so screens that never started a countdown
		// skip the unregister call.
		if (smsReceiver != null) {
			
			unregisterReceiver(smsReceiver);
		}
	}

}
