/*
 * Runs the registration screen. It reads the allowed login type from preferences, sets the account
 * hint to match it, and checks the entered account to pick an account type. It then encrypts the
 * account and password and sends them to the server on an AsyncTask. Focus listeners check field
 * formats and ask the server whether the account is already registered; the get-code button chains
 * that check into a verification-code request and a countdown. After a non-email success the
 * screen may store credentials and auto-login, and the login result comes back through a broadcast
 * handled by the receiver registered in init and unregistered in onDestroy.
 */
package cn.mivetro.fxusercenter.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.R;
import cn.mivetro.fxusercenter.custom.FloatLabel;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterCodeTool;
import cn.mivetro.fxusercenter.tools.FxUserCenterCommonTools;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;

import org.json.JSONException;
import org.json.JSONObject;

public class FxUserCenterRegisterActivity extends FxUserCenterCountDownActivity {
	/**
	 * Holds the starting value only; getParams_2 overwrites it on create and falls back to 4 when
	 * no preference is stored.
	 */
	private int loginType = 7;// 登录类型(1手机、2邮箱、3手机/邮箱、4账号、5手机/账号、6邮箱/账号、7手机/邮箱/账号)
	private EditText accountEditText, passwordEditText, password2EditText,
			codeEditText;
	private TextView tv_codeNum, tv_register_tittle_back,passErrorHint,accountErrorHint;
	private ImageView cutImageView;
	private LinearLayout codeLayout;
	private FloatLabel accountFloatLabel,passwordFloatLabel,password2FloatLabel;
	/**
	 * Set by registerSubmit as 1 for phone, 2 for email or 4 for plain account, and read later by
	 * showRegister once the response arrives. This differs from the 1/2/3 type codes that
	 * getAccoutInfo sends.
	 */
	private int accountType;

	/**
	 * Receives the auto-login result triggered in showRegister, clears the "自动登录中" dialog and
	 * hands off to the loginSuccess or loginFailed hooks.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.mivetro.fxusercenter.login")) {
				boolean loginResult = intent.getBooleanExtra("login_result", false);
				removeDialog();
				if (loginResult) {
					loginSuccess();
				} else {
					loginFailed();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_usercenter_activity_register);
		init();
	}

	private void init() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle("注册");
		
		// Must run before initEdtHint, whose hint switch depends on loginType.
		getParams_2();

		// initView has to come first because initEdtHint reads the FloatLabel fields that initView
		// fills, and the listeners added below use the EditText fields that initEdtHint sets.
		initView();
		initEdtHint();
		
		accountFloatLabel.setLabelAnimator(null);
		accountFloatLabel.addTextChangedListener(new EditTextWatcher());
		accountFloatLabel.OnFocusChangeListener(new EditOnFocusChangeListener());
		
		passwordFloatLabel.setLabelAnimator(null);
		passwordFloatLabel.OnFocusChangeListener(new TextOnFocusChangeListener());
		// Paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mivetro.fxusercenter.login");
		registerReceiver(broadcastReceiver, filter);
	}

	private void getParams_2() {
		loginType = PreTool.getInt("user_logintype", 4,
				"user_info", this);
	}

	private void initView() {
		tv_register_tittle_back = (TextView) findViewById(R.id.register_tittle_back);
		tv_register_tittle_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Routes the title back label through the same path as the back key, so the
				// FromLogin redirect in onBackPress also runs here.
				onBackPressed();
			}
		});
		accountFloatLabel = (FloatLabel)findViewById(R.id.fx_usercenter_register_fl_account);
		passwordFloatLabel = (FloatLabel)findViewById(R.id.fx_usercenter_register_fl_passwd);
		password2FloatLabel = (FloatLabel)findViewById(R.id.fx_usercenter_register_fl_passwd_confirm);
		codeEditText = (EditText) findViewById(R.id.fx_usercenter_register_edt_getnum);
		tv_codeNum = (TextView) findViewById(R.id.fx_usercenter_register_tv_codeNum);
		cutImageView = (ImageView) findViewById(R.id.fx_usercenter_register_img_code);
		codeLayout = (LinearLayout) findViewById(R.id.fx_usercenter_register_layout_code);
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.fx_usercenter_register_check_showpsw);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkbox, boolean isCheck) {
				// Swapping the transformation method resets the cursor. Clearing the text and
				// appending it again leaves the cursor after the last character.
				if (isCheck == true) {
					passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				String tempPwd = passwordEditText.getText().toString();
				if (tempPwd.length() > 0) {
					passwordEditText.setText("");
					passwordEditText.append(tempPwd);
				}
			}
		});
		findViewById(R.id.fx_usercenter_register_btn_getnum).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only text that passes checkPhone goes on; otherwise nothing more happens in this
				// handler.
				String phone = accountEditText.getText().toString().trim();
				if (FxUserCenterCodeTool.checkPhone(phone)) {
					// Type "2" is the phone code for getAccoutInfo, and from=1 makes a successful
					// not-registered check continue into getCode.
					getAccoutInfo(phone, "2", 1);
				}
			}
		});
		findViewById(R.id.fx_usercenter_register_btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				registerSubmit();
			}
		});

	}

	public void initEdtHint() {
		accountEditText = accountFloatLabel.getEditText();
		accountErrorHint = accountFloatLabel.getTextView();
		
		passwordEditText = passwordFloatLabel.getEditText();
		passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		password2EditText = password2FloatLabel.getEditText();
		password2EditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		passErrorHint = passwordFloatLabel.getTextView();

		String hint = "请输入账号";
		int inputType = InputType.TYPE_CLASS_TEXT;
		switch (loginType) {
		case 1:
			hint = "请输入手机号";
			break;
		case 2:
			hint = "请输入邮箱";
			break;
		case 3:
			hint = "请输入手机号/邮箱";
			break;
		case 4:
			hint = "请输入账号";
			break;
		case 5:
			hint = "请输入手机号/账号";
			break;
		case 6:
			hint = "请输入邮箱/账号";
			break;
		case 7:
			hint = "请输入手机号/账号/邮箱";
			break;
		
		default:
			break;
		}
		accountEditText.setHint(hint);
		passwordEditText.setHint(getString(R.string.fx_usercenter_register_user_passwd_hint));
		password2EditText.setHint(getString(R.string.fx_usercenter_register_user_passwd2_hint));
		accountEditText.setInputType(inputType);
	}

	private void registerSubmit() {
		// When the parent layout accepts focus, the input fields lose it, so their focus-loss
		// checks run before submission.
		findViewById(R.id.fx_usercenter_register_layout_parent).requestFocus();
		String userAccount = accountEditText.getText().toString();
		String userPsw = passwordEditText.getText().toString();
		String userPsw2 = password2EditText.getText().toString();
		String code = codeEditText.getText().toString();

		// The checks run in this order: empty account, confirmation mismatch, account format, then
		// password emptiness and format, then the code. For example, an empty password with an
		// empty confirmation passes the mismatch check and is caught later by the length check.
		if (userAccount.length() == 0) {
			accountEditText.requestFocus();
			PubTool.showToast(this, accountEditText.getHint().toString());
			return;
		} else if (!userPsw.equals(userPsw2)) {
			PubTool.showToast(this, "密码不一致");
			return;
		} else {
			// If loginType is outside 1–7, no case matches and accountType keeps its earlier value
			// (0 on a first submit).
			switch (loginType) {
			case 1: {
				if (!FxUserCenterCodeTool.checkPhone(userAccount))
					return;
				accountType = 1;
				break;
			}
			case 2: {
				if (!FxUserCenterCodeTool.checkEmail(userAccount))
					return;
				accountType = 2;
				break;
			}
			// Phone is tried first, so text that passes both checkPhone and checkEmail is
			// registered as a phone account.
			case 3: {
				if (FxUserCenterCodeTool.checkPhone(userAccount)) {
					accountType = 1;
				} else if (FxUserCenterCodeTool.checkEmail(userAccount)) {
					accountType = 2;
				} else
					return;
				break;
			}
			case 4: {
				if (!FxUserCenterCodeTool.checkAcount(userAccount))
					return;
				accountType = 4;
				break;
			}
			case 5: {
				if (FxUserCenterCodeTool.checkPhone(userAccount)) {
					accountType = 1;
				} else if (FxUserCenterCodeTool.checkAcount(userAccount)) {
					accountType = 4;
				} else
					return;
				break;
			}
			case 6: {
				if (FxUserCenterCodeTool.checkAcount(userAccount)) {
					accountType = 4;
				} else if (FxUserCenterCodeTool.checkEmail(userAccount)) {
					accountType = 2;
				} else
					return;
				break;
			}
			case 7: {
				if (FxUserCenterCodeTool.checkPhone(userAccount)) {
					accountType = 1;
				} else if (FxUserCenterCodeTool.checkEmail(userAccount)) {
					accountType = 2;
				} else if (FxUserCenterCodeTool.checkAcount(userAccount)) {
					accountType = 4;
				} else
					return;
				break;
			}
			}

			// Re-reads the account, trims it and wraps it in square brackets before encrypting.
			// The checks above saw the untrimmed text.
			userAccount = new FxSecurity().encrypt2("[" +accountEditText.getText().toString().trim()+"]");
			if (userPsw.length() == 0) {
				passwordEditText.requestFocus();
				PubTool.showToast(this, "请输入密码");
				return;
			} else if (!FxUserCenterCodeTool.checkPassword(userPsw)) {
				PubTool.showToast(this, "您输入的密码格式有误");
				return;
			} else {
				
				
				// Encrypts the untrimmed password, whereas showRegister stores a trimmed copy for
				// auto-login.
				userPsw = new FxSecurity().encrypt2(passwordEditText.getText().toString());

				// The code is required only while the code layout is visible, which phoneOperate
				// decides. It must be exactly 6 characters, so "12345" is rejected. When the
				// layout is hidden, the possibly empty code is still sent.
				if (codeLayout.getVisibility() == View.VISIBLE) {
					if (code.length() == 0) {
						codeEditText.requestFocus();
						PubTool.showToast(this, "请输入验证码");
						return;
					} else if (code.length() != 6) {
						PubTool.showToast(this, "您输入的验证码格式有误");
						return;
					}
				}

				if (PubTool.checkNetWorkAndShowDialog(this)) {
					// accountType travels as a decimal string, for example "1" for a phone
					// account.
					registerServer(userAccount, userPsw, code, accountType+"");
				}
			}
		}
	}

	private void registerServer(String userPhone, String userPsw, String code, String accountType) {
		// The waiting dialog stays up until onPostExecute removes it. The four params reach
		// register in the order account, password, code, type.
		showWaittingDialog();
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new FxUserCenterInterfaceTool(FxUserCenterRegisterActivity.this).register(params[0], params[1], params[2], params[3]);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				removeDialog();
				showRegister(result);
			}
		}.execute(userPhone, userPsw, code, accountType);
	}

	private void showRegister(String result) {
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");

			// The numeric error code is read under a key taken from a string resource, and
			// FxUserCenterErrorCode.show turns it into toast text.
			if (!success) {
				removeDialog();
				PubTool.showToast(this,FxUserCenterErrorCode.show(json.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
				if (registerCallBack != null) {
					registerCallBack.OnRegisterFailed();
				}
				return;
			} else {
				// Email registrations only get an activation prompt; they neither auto-login nor
				// fire OnRegisterSuccess.
				if (accountType == 2) {
					PubTool.showToast(this, "请到邮箱进行账号激活");
				} else {
					PubTool.showToast(this, "注册成功");
					// Auto-login is on unless "user_isRegistToLogin" is stored as false. The name,
					// encrypted password and real login type are saved before autoLogin, and the
					// waiting dialog shown here is removed by the broadcast receiver.
					if (PreTool.getBoolean("user_isRegistToLogin", true,"user_info", this)) {
						showWaittingDialog("提示", "自动登录中...");

						PreTool.putString(
								"user_name",
								accountEditText.getText().toString().trim(),
								"user_info", this);
						PreTool.putString("pwd", new FxSecurity().encrypt2(passwordEditText.getText().toString().trim()),"user_info", this);
						PreTool.putInt("user_realloginType", accountType,"user_info", this);

						FxUserCenterCommonTools.autoLogin(this);
					}
					// Fires for phone and account registrations whether or not auto-login ran.
					if (registerCallBack != null) {
						registerCallBack.OnRegisterSuccess();
					}
				}
			}
		} catch (JSONException e) {
			// A malformed response shows the generic network-error toast, and neither callback is
			// invoked.
			PubTool.showToast(this, getString(R.string.fx_usercenter_wrong_neterror));
			Log.e(e);
		}
	}

	// 根据账号情况进行手机操作处理
	public void phoneOperate(String accountString) {
		// Called from EditTextWatcher after every edit, so the code row and image follow whether
		// the current text passes checkPhone.
		if (FxUserCenterCodeTool.checkPhone(accountString)) {
			codeLayout.setVisibility(View.VISIBLE);
			cutImageView.setVisibility(View.VISIBLE);
		} else {
			codeLayout.setVisibility(View.GONE);
			cutImageView.setVisibility(View.GONE);
		}
	}

	private void getCode() {
		String userPhone = accountEditText.getText().toString().trim();
		// trim never returns null, so only the empty-string test can trigger.
		if (userPhone == null || userPhone.equals("")) {
			PubTool.showToast(this, "手机号不能为空");
			return;
		} else {
			userPhone = new FxSecurity().encrypt2(userPhone);
			if (PubTool.checkNetWorkAndShowDialog(this)) {
				showWaittingDialog();
				// Only reached through getAccoutInfo with from=1, after the server reports the
				// number usable.
				new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... params) {
						return new FxUserCenterInterfaceTool(FxUserCenterRegisterActivity.this).getPhoneCode(params[0]);
					}

					@Override
					protected void onPostExecute(String result) {
						removeDialog();
						try {
							JSONObject json = new JSONObject(result);
							boolean success = json.getBoolean("success");
							if (!success) {
								PubTool.showToast(FxUserCenterRegisterActivity.this,FxUserCenterErrorCode.show(json.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
								return;
							}
							JSONObject data = json.getJSONObject("data");
							// Shows the server's "num" value as the code field hint, then starts
							// the inherited countdown on the get-code button.
							codeEditText.setHint("编号:" + data.getString("num"));

							countDown(R.id.fx_usercenter_register_btn_getnum,
									codeEditText);
						} catch (JSONException e) {
							PubTool.showToast(FxUserCenterRegisterActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
							Log.e(e);
						}
					}
				}.execute(userPhone);
			}
		}
	}

	// 检测是否已注册
	// type: 1帐户，2手机，3邮箱
	// from: 失去焦点判断时为0，点击获取验证码时为1
	private void getAccoutInfo(String account, String accounttype, final int from) {
		// Shows no waiting dialog and does no network check. On failure the server's error text is
		// put into the account label; on success, from=0 does nothing further and from=1 continues
		// into getCode.
		String saccout = new FxSecurity().encrypt2(account);
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new FxUserCenterInterfaceTool(FxUserCenterRegisterActivity.this)
						.getAccoutInfo(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");

					if (!success) {
						accountFloatLabel.setLabel(FxUserCenterErrorCode.show(json.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
						accountFloatLabel.showHint();
						return;
					}else {
						if(from==1)
							getCode();
					}
				} catch (JSONException e) {
					PubTool.showToast(FxUserCenterRegisterActivity.this,
							getString(R.string.fx_usercenter_wrong_neterror));
					e.printStackTrace();
				}
			}
		}.execute(saccout, accounttype);
	}
	
	
	/**
	 * Only loginTypes that allow phone numbers (1, 3, 5, 7) update the code row; for 2, 4 and 6
	 * its visibility is left as it is.
	 */
	private class EditTextWatcher implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			String accountString = accountEditText.getText().toString();
			switch (loginType) {
			case 1: case 3: case 5: case 7:{
				phoneOperate(accountString);
				break;
			}
			}
		}
	}
	
	/**
	 * Clears the password error while editing. On focus loss it shows the format error whenever
	 * checkPassword rejects the text.
	 */
	private class TextOnFocusChangeListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus)
				passwordFloatLabel.hideHint();
			else{
				String passWordString = passwordEditText.getText().toString();
				if(!FxUserCenterCodeTool.checkPassword(passWordString)){
					passErrorHint.setText("您输入的密码格式有误");
					passwordFloatLabel.showHint();
				}
			}
		}
	}
	
	/**
	 * On focus loss it sets the type-specific error text first, so a later showHint displays it.
	 * It then queries the server using the first matching kind, in the order account, email,
	 * phone. For example, under loginType 5, text passing both checkAcount and checkPhone is
	 * looked up as type "1".
	 */
	private class EditOnFocusChangeListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus)
				accountFloatLabel.hideHint();
			else{
				String accountString = accountEditText.getText().toString();
				boolean isPhone = false,isEmail = false,isAccount = false, isRight = false;
				switch (loginType) {
				case 1: {
					isPhone = FxUserCenterCodeTool.checkPhone(accountString);
					accountErrorHint.setText("您输入的手机格式有误");
					break;
				}
				case 2: {
					isEmail = FxUserCenterCodeTool.checkEmail(accountString);
					accountErrorHint.setText("您输入的邮箱格式有误");
					break;
				}
				case 3: {
					isPhone = FxUserCenterCodeTool.checkPhone(accountString);
					isEmail = FxUserCenterCodeTool.checkEmail(accountString);
					accountErrorHint.setText("您输入的手机/邮箱格式有误");
					break;
				}
				case 4: {
					isAccount = FxUserCenterCodeTool.checkAcount(accountString);
					accountErrorHint.setText("您输入的帐户格式有误");
					break;
				}
				case 5: {
					isPhone = FxUserCenterCodeTool.checkPhone(accountString);
					isAccount = FxUserCenterCodeTool.checkAcount(accountString);
					accountErrorHint.setText("您输入的手机/帐户格式有误");
					break;
				}
				case 6: {
					isEmail = FxUserCenterCodeTool.checkEmail(accountString);
					isAccount = FxUserCenterCodeTool.checkAcount(accountString);
					accountErrorHint.setText("您输入的邮箱/帐户格式有误");
					break;
				}
				case 7: {
					isEmail = FxUserCenterCodeTool.checkEmail(accountString);
					isAccount = FxUserCenterCodeTool.checkAcount(accountString);
					isPhone = FxUserCenterCodeTool.checkPhone(accountString);
					accountErrorHint.setText("您输入的手机/邮箱/帐户格式有误");
					break;
				}
				}
				// The result is false when no check matched; an unknown loginType leaves all three
				// flags false.
				isRight = isEmail | isAccount | isPhone;
				
				//对于登录账号，如果格式正确还需要和后台比对一下是否注册过
				if (isAccount) {
					getAccoutInfo(accountString, "1", 0);
				}else if(isEmail)
					getAccoutInfo(accountString, "3" /* 邮箱类型 */, 0);
				else if(isPhone)
					getAccoutInfo(accountString, "2" /* 手机类型 */, 0);
				else if (!isRight)
					accountFloatLabel.showHint();
			}
		}
	}

	public interface RegisterCallBack {
		public void OnRegisterSuccess();

		public void OnRegisterFailed();
	}

	/**
	 * Static and shared by every instance; it is assigned elsewhere and null-checked before each
	 * use.
	 */
	public static RegisterCallBack registerCallBack;

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen first, and then onBackPress may open another
		// activity.
		super.onBackPressed();
		onBackPress();
	}
	protected void onBackPress(){
		// When FromLogin is true, it starts the activity whose class name is in the "ClassName"
		// extra. Only ClassNotFoundException is caught.
		if (getIntent().getBooleanExtra("FromLogin", false)) {
			String name = getIntent().getStringExtra("ClassName");
			Class<?> goActivity;
			try {
				goActivity = Class.forName(name);
				Intent intent = new Intent(this, goActivity);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in init.
		unregisterReceiver(broadcastReceiver);
	}
	/**
	 * Empty hooks for subclasses, called by the receiver after the auto-login dialog is removed.
	 */
	protected void loginSuccess() {
	}
	protected void loginFailed() {
		
	}
}
