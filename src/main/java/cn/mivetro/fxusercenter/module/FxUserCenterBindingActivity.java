/*
 * Runs a screen that binds or unbinds a phone number or an email address for the current account,
 * with the mode chosen by the "bindType" intent extra. Every server call is an AsyncTask built on
 * FxUserCenterInterfaceTool: a phone or email is first encrypted with FxSecurity.encrypt2, and the
 * JSON reply is read for "success", with an error code shown as a toast on failure. Binding first
 * checks the account on the server through getAccoutInfo, whose "from" argument selects the next
 * step: requesting an SMS code or sending the email bind. While the screen is alive, an SMS
 * broadcast receiver pulls a six-digit code out of incoming messages and fills it into the code
 * field through a Handler.
 */
package cn.mivetro.fxusercenter.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mivetro.android.tools.DialogTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.R;
import cn.mivetro.fxusercenter.custom.FloatLabel;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterCodeTool;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 邮箱或手机绑定
 * 
 * 
 */
public class FxUserCenterBindingActivity extends FxUserCenterCountDownActivity {

	/**
	 * 邮箱填写edittext
	 */
	private EditText etEmail;
	/**
	 * 手机填写edittext
	 */
	private EditText etPhone;

	/**
	 * 绑定手机时输入的验证码
	 */
	private EditText etCode;

	/**
	 * 绑定手机时，显示编码数字
	 */
	private TextView tv_codeNum;

	/**
	 * 从上个页面获取的绑定类型
	 */
	private int bindType;

	/**
	 * 手机使用floatlable封装，用于显示手机号格式错误提示
	 */
	private FloatLabel etPhonelabel;

	/**
	 * 邮箱使用floatlable封装，用于显示邮箱格式错误提示
	 */
	private FloatLabel etEmaillabel;

	/**
	 * 两种绑定按钮
	 */
	private Button btn_email, btn_phone;

	/**
	 * The latest six-digit code taken from an incoming SMS; the receiver writes it just before
	 * signalling the handler, which copies it into etCode.
	 */
	private String strContent;
	// 短信接受广播
	private BroadcastReceiver smsReceiver;
	/**
	 * Created in SMSCode; its only job is to put strContent into etCode whenever the SMS receiver
	 * sends it a message.
	 */
	private Handler handler;

	/**
	 * Lets another screen hear the outcome of a phone binding; email binding and both unbind flows
	 * never call it.
	 */
	public interface BindingCallBack {
		void OnBindSuccess();

		void OnBindFailed();
	}

	/**
	 * Static, so it must be set before this screen starts; bindingPhone checks it for null before
	 * each call.
	 */
	public static BindingCallBack bindingCallback;

	/**
	 * SMSCode runs after init, so etCode already exists by the time the handler writes into it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_usercenter_activity_binding);
		init();
		SMSCode();
	}

	/**
	 * initView must run before initEdit, which reads the FloatLabels it finds; both must finish
	 * before the intent text is written into etPhone or etEmail.
	 */
	private void init() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle("安全信息绑定");
		initView();
		initEdit();
		Intent intent = getIntent();
		// A missing extra gives 0, which matches no case, so both sections stay visible and only
		// the binding branches of the click handlers can still be reached.
		bindType = intent.getIntExtra("bindType", 0);
		// 1 binds a phone and 2 binds an email; 11 and 21 show the already bound phone or email as
		// read-only, and the button reads "解除绑定" (unbind).
		switch (bindType) {
		case 1:
			findViewById(R.id.fx_usercenter_binding_layout_email)
					.setVisibility(View.GONE);
			etPhone.setText(intent.getStringExtra("phone"));
			break;
		case 11:
			// The field can no longer take focus, so its focus listener in initEdit never reports
			// focus loss and no account check starts from it.
			etPhone.setFocusable(false);
			etPhone.setTextColor(getResources().getColor(
					R.color.fx_usercenter_pub_unfocus_textcolor));
			btn_phone.setText("解除绑定");
			findViewById(R.id.fx_usercenter_binding_layout_email)
					.setVisibility(View.GONE);
			etPhone.setText(intent.getStringExtra("phone"));
			break;
		case 2:
			findViewById(R.id.fx_usercenter_binding_layout_phone).setVisibility(
					View.GONE);
			etEmail.setText(intent.getStringExtra("email"));
			break;
		case 21:
			etEmail.setFocusable(false);
			etEmail.setTextColor(getResources().getColor(
					R.color.fx_usercenter_pub_unfocus_textcolor));
			btn_email.setText("解除绑定");
			findViewById(R.id.fx_usercenter_binding_layout_phone).setVisibility(
					View.GONE);
			etEmail.setText(intent.getStringExtra("email"));
			break;
		default:
			break;
		}
	}

	private void initView() {
		etPhonelabel = (FloatLabel) findViewById(R.id.fx_usercenter_binding_phone_edit);
		etEmaillabel = (FloatLabel) findViewById(R.id.fx_usercenter_binding_email_edit);
		btn_email = (Button) findViewById(R.id.fx_usercenter_binding_email_btn);
		btn_phone = (Button) findViewById(R.id.fx_usercenter_binding_phone_btn);
		etCode = (EditText) findViewById(R.id.fx_usercenter_binding_edt_getnum);
		tv_codeNum = (TextView) findViewById(R.id.fx_usercenter_binding_tv_codeNum);
		btn_email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The email is checked for emptiness and format on the device before any server
				// call is made.
				String email = etEmail.getText().toString().trim();
				if (TextUtils.isEmpty(email)) {
					PubTool.showToast(FxUserCenterBindingActivity.this, "请输入邮箱");
				} else if (!FxUserCenterCodeTool.checkEmail(email)) {
					PubTool.showToast(FxUserCenterBindingActivity.this, "输入邮箱格式错误");
				} else {
					// In binding mode the address is checked on the server first (type "3", from
					// 2); that check calls bindingEmail only on success. Any other mode unbinds
					// right away.
					if(bindType==2)
					getAccoutInfo(email,"3",2);
					else {
						unbindEmail();
					}
					
				}
			}
		});
		btn_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone and the SMS code are both required; bindType 1 binds and every other
				// value goes to unbindPhone with the same pair.
				String phone = etPhone.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {// 检查手机号是否为空
					PubTool.showToast(FxUserCenterBindingActivity.this, "请输入手机号码");
				} else if (!FxUserCenterCodeTool.checkPhone(phone)) {// 验证手机号码格式是否正确
					PubTool.showToast(FxUserCenterBindingActivity.this, "输入手机格式错误");
				} else if (TextUtils.isEmpty(code)) {
					PubTool.showToast(FxUserCenterBindingActivity.this, "请输入验证码");
				} else {
					if(bindType==1)
					bindingPhone(phone,code);
					else {
						unbindPhone(phone,code);
					}
				}
			}
		});
		findViewById(R.id.fx_usercenter_binding_btn_getCode).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String phone = etPhone.getText().toString().trim();
						// Only binding mode checks the number with the server before asking for a
						// code (type "2", from 1). Unbind mode calls getCode directly, which
						// rejects only an empty number.
						if(bindType == 1){
							if (FxUserCenterCodeTool.checkPhone(phone)){ //验证手机号码格式是否正确
								getAccoutInfo(phone, "2", 1);
							}else {
								if (TextUtils.isEmpty(phone)) {// 检查手机号是否为空
									PubTool.showToast(FxUserCenterBindingActivity.this, "请输入手机号码");
								} else {
									PubTool.showToast(FxUserCenterBindingActivity.this, "输入手机格式错误");
								}
							}
						}else{
							getCode(phone);
						}
						
					}
				});
	}

	private void initEdit() {
		// The phone and email EditTexts live inside the FloatLabel wrappers, so these fields are
		// set here rather than by findViewById.
		etPhone = etPhonelabel.getEditText();
		etPhone.setHint("请输入手机号码");
		etEmail = etEmaillabel.getEditText();
		etEmail.setHint("请输入邮箱");

		etPhonelabel.OnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus clears any error label. Losing focus validates the format and, if
				// it is valid, asks the server about the number with from 0, which only shows a
				// label on failure and starts nothing else.
				if (hasFocus) {
					etPhonelabel.hideHint();
				} else {
					String phone = etPhone.getText().toString().trim();
					if (!FxUserCenterCodeTool.checkPhone(phone)) {
						etPhonelabel.setLabel("手机格式错误");
						etPhonelabel.showHint();
					} else {
						getAccoutInfo(phone,"2",0);
					}

				}
			}
		});
		etEmaillabel.OnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					etEmaillabel.hideHint();
				} else {
					String email = etEmail.getText().toString().trim();
					// Same pattern as for the phone, using account type "3" for email lookups.
					if (!FxUserCenterCodeTool.checkEmail(email)) {
						etEmaillabel.setLabel("邮箱格式错误");
						etEmaillabel.showHint();
					} else {
						getAccoutInfo(email,"3",0);
					}

				}
			}
		});
	}
	
	/**
	 * Sends the encrypted phone and the plain code. On success it returns RESULT_OK, calls the
	 * success callback and closes. On failure it toasts the server's error code and calls the
	 * failure callback, and the screen stays open so the user can retry.
	 */
	private void bindingPhone(String phone,String code){
		showWaittingDialog();
		FxSecurity security = new FxSecurity();
		final String sphone = security.encrypt2(phone);
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				FxUserCenterInterfaceTool tool = new FxUserCenterInterfaceTool(FxUserCenterBindingActivity.this);
				return tool.bindPhone(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(String result) {
				// The waiting dialog is removed before parsing, so it also goes away when the
				// reply is not valid JSON.
				removeDialog();
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (!success) {
						PubTool.showToast(FxUserCenterBindingActivity.this, FxUserCenterErrorCode.show(json
								.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
						if (bindingCallback != null) {
							bindingCallback.OnBindFailed();
						}

					} else {
						PubTool.showToast(FxUserCenterBindingActivity.this, "绑定成功");
						setResult(RESULT_OK);
						if (bindingCallback != null)
							bindingCallback.OnBindSuccess();
						finish();
					}
				} catch (JSONException e) {
					PubTool.showToast(FxUserCenterBindingActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
					e.printStackTrace();
				}
			}
		}.execute(sphone, code);
	}
	
	/**
	 * Expects the email already encrypted; getAccoutInfo passes its encrypted copy here.
	 */
	private void bindingEmail(String email){
		showWaittingDialog();
		new AsyncTask<String, String, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				FxUserCenterInterfaceTool tool = new FxUserCenterInterfaceTool(FxUserCenterBindingActivity.this);
				return tool.bindEmail(params[0]);
			}
			@Override
			protected void onPostExecute(String result) {
				removeDialog();
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (!success) {
						PubTool.showToast(FxUserCenterBindingActivity.this,
								FxUserCenterErrorCode.show(json
										.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
					} else {
						// On success the screen stays open until the user confirms the notice
						// dialog; only then does it return RESULT_OK and finish.
						DialogTool
						.showDialog(
								FxUserCenterBindingActivity.this,
								getString(R.string.fx_usercenter_notice),
								getString(R.string.fx_usercenter_userinfo_emailsend),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										setResult(RESULT_OK);
										finish();
									}
								});
					}
				} catch (JSONException e) {
					PubTool.showToast(FxUserCenterBindingActivity.this,
							getString(R.string.fx_usercenter_wrong_neterror));
					e.printStackTrace();
				}
			
			}
		}.execute(email);
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param phone
	 */
	private void getCode(String phone) {
		// Takes the plain number and encrypts it here, so callers must not encrypt it first.
		String userPhone = phone;
		if (userPhone==null||userPhone.equals("")) {
			PubTool.showToast(this, "手机号不能为空");
			return;
		} else {
			FxSecurity security = new FxSecurity();
			userPhone = security.encrypt2(phone);
			// If there is no network, the PubTool helper returns false and nothing further is
			// sent.
			if (PubTool.checkNetWorkAndShowDialog(this)) {
				showWaittingDialog();
				new AsyncTask<String, String, String>() {

					@Override
					protected String doInBackground(String... params) {

						return new FxUserCenterInterfaceTool(
								FxUserCenterBindingActivity.this)
								.getPhoneCode(params[0]);
					}

					@Override
					protected void onPostExecute(String result) {
						removeDialog();
						try {
							JSONObject json = new JSONObject(result);
							boolean success = json.getBoolean("success");
							if (!success) {
								PubTool.showToast(
										FxUserCenterBindingActivity.this,
										FxUserCenterErrorCode.show(json
												.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
							} else {
								// The reply's data.num is shown as the hint, for example "编号:"
								// followed by a num of 42 gives "编号:42". The user can then match
								// the SMS against this number, while the code-button countdown
								// starts.
								JSONObject data = json.getJSONObject("data");
								etCode.setHint("编号:" + data.getString("num"));
								countDown(R.id.fx_usercenter_binding_btn_getCode,
										etCode);
							}
						} catch (JSONException e) {
							PubTool.showToast(FxUserCenterBindingActivity.this,
									getString(R.string.fx_usercenter_wrong_neterror));
							Log.e(e);
						}
					}
				}.execute(userPhone);
			}
		}

	}
	
	
	/**
	 * account is plain text; the server gets its encrypted copy together with accounttype. No
	 * waiting dialog is shown, because this also runs silently on focus loss.
	 */
	private void getAccoutInfo(final String account,final String accounttype,final int from) {	
		FxSecurity security = new FxSecurity();
		final String saccout = security.encrypt2(account);
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {

				return new FxUserCenterInterfaceTool(
						FxUserCenterBindingActivity.this).getAccoutInfo(params[0],params[1]);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject json = new JSONObject(result);
				    boolean success = json.getBoolean("success");
					// A failed check is shown both on the phone FloatLabel and as a toast,
					// whichever account type was checked.
					if (!success) {
				           etPhonelabel.setLabel(FxUserCenterErrorCode.show(json
								.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
						   etPhonelabel.showHint();
						   PubTool.showToast(FxUserCenterBindingActivity.this, FxUserCenterErrorCode.show(json
								.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
					} else {
						// from 1 goes on to request an SMS code and from 2 goes on to bind the
						// email; from 0 stops after the check.
						if(from==1){
							// The plain account is passed here because getCode encrypts it itself,
							// while bindingEmail below gets the already encrypted copy.
							getCode(account);
						}
						else if(from==2)
						bindingEmail(saccout);
					}
				} catch (JSONException e) {
					PubTool.showToast(FxUserCenterBindingActivity.this,
							getString(R.string.fx_usercenter_wrong_neterror));
					e.printStackTrace();
				}

			
			

			}
		}.execute(saccout,accounttype);
	}
	
	
	/**
	 * Mirrors bindingPhone, but on success it only toasts, sets RESULT_OK and closes;
	 * bindingCallback is not used.
	 */
	private void unbindPhone(String phone,String code){
		showWaittingDialog();
		FxSecurity security = new FxSecurity();
		final String sphone = security.encrypt2(phone);
		new AsyncTask<String, String, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				FxUserCenterInterfaceTool tool = new FxUserCenterInterfaceTool(FxUserCenterBindingActivity.this);
				return tool.unbindPhone(params[0], params[1]);
			}
			@Override
			protected void onPostExecute(String result) {
				removeDialog();
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (!success) {
						PubTool.showToast(FxUserCenterBindingActivity.this, FxUserCenterErrorCode.show(json
								.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
					} else {
						PubTool.showToast(FxUserCenterBindingActivity.this, "手机解除绑定成功");
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					PubTool.showToast(FxUserCenterBindingActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
					e.printStackTrace();
				}
			
			}
		}.execute(sphone, code);
		
	}
	
	/**
	 * Reads the email from the read-only field rather than taking it as an argument, then sends
	 * its encrypted form.
	 */
	private void unbindEmail(){
		showWaittingDialog();
		FxSecurity security = new FxSecurity();
		String email = etEmail.getText().toString().trim();
		final String seemail = security.encrypt2(email);
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				FxUserCenterInterfaceTool tool = new FxUserCenterInterfaceTool(FxUserCenterBindingActivity.this);
				return tool.unbindEmail(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				removeDialog();
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (!success) {
						PubTool.showToast(FxUserCenterBindingActivity.this,
								FxUserCenterErrorCode.show(json
										.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
					} else {
						// Success shows the same email-sent notice as binding, and the screen
						// closes only when the user confirms it.
						DialogTool
								.showDialog(
										FxUserCenterBindingActivity.this,
										getString(R.string.fx_usercenter_notice),
										getString(R.string.fx_usercenter_userinfo_emailsend),
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												setResult(RESULT_OK);
												finish();
											}
										});
					}
				} catch (JSONException e) {
					PubTool.showToast(FxUserCenterBindingActivity.this,
							getString(R.string.fx_usercenter_wrong_neterror));
					e.printStackTrace();
				}
			}
		
	       
			
		}.execute(seemail);
		
	}
	

	


	/********************* 验证码短信接收 ***********************/
	public void SMSCode() {
		// Built with no arguments, so it is bound to the Looper of the thread running onCreate;
		// setText therefore runs on that thread, and sendEmptyMessage's value 1 is never read.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				etCode.setText(strContent);
			}
		};

		// 创建广播监听短信验证码
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		// 设置优先级
		filter2.setPriority(Integer.MAX_VALUE);
		// Registered at top priority for the SMS_RECEIVED action, so it sees incoming messages
		// while this screen exists.
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// One SMS can come as several PDUs; each part is decoded and scanned on its own,
				// so a code split across parts is not found.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object object : objs) {
					byte[] pdu = (byte[]) object;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();

					String from = sms.getOriginatingAddress();
					Log.e("from     " + from);
					// Any message with a non-empty sender address is scanned; the sender itself is
					// only logged.
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							// A later message overwrites an earlier code, so the field shows the
							// last match delivered.
							strContent = code;
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		};

		// 注册广播
		this.registerReceiver(smsReceiver, filter2);

	}

	/**
	 * 设置正则规则 (?<!\d): 代表匹配的 字符串不能出现在 \d 即数字的前面 \d{6}:匹配6位数的验证码 (?!\d):
	 * 代表后面不允许跟上 任意一个数字 1234 12345 验证码不会是 4位数且 6位数也不会是
	 * 
	 * @param patternContent
	 * @return
	 */
	@Override
	public String patternCode(String patternContent) {
		// Empty or null text returns null, which the receiver treats as "no code".
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		// Matches exactly six digits with no digit directly before or after. "验证码123456，5分钟" gives
		// "123456", while "1234567" and "12345" give nothing.
		String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		// Only the first match is returned, so in "111111 and 222222" the result is "111111".
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// smsReceiver is set in SMSCode, which runs in onCreate, so the receiver registered there
		// is removed here when the screen is destroyed.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
	}
}
