/*
 * Runs the login screen. It reads which account formats are accepted from intent extras or saved
 * preferences, and fills in the saved account, the avatar and the deciphered password. It then
 * checks the input and sends the encrypted account and password to the login interface on a
 * background task. The result handler stores the session in the "user_info" preferences and may
 * download the avatar. It then broadcasts FX_LOGIN with a success flag and calls the loginSucess
 * or loginFailed hook. loginType decides which formats checkAccout accepts, and checkAccout sets
 * realloginType, which the login call and the account lookup then read.
 */
package cn.mivetro.fxusercenter.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mivetro.android.tools.ImageTool;
import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.WebTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.R;
import cn.mivetro.fxusercenter.custom.FloatLabel;
import cn.mivetro.fxusercenter.pub.FxUserCenterDialogActivity;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterCodeTool;
import cn.mivetro.fxusercenter.tools.FxUserCenterCommonTools;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class FxUserCenterLoginActivity extends FxUserCenterDialogActivity
{
	private EditText etUserName;
	private EditText etPassWord;
	private FloatLabel accountFloatLabel;
	private FloatLabel passwordFloatLabel;
	private CheckBox ck_autologin;

	/**
	 * Accepted account formats, as the hint and check switches show: 1 phone, 2 email, 4 account,
	 * and 3, 5, 6 and 7 are their sums, so 7 accepts all three; the default is 4.
	 */
	private int loginType = 4;
	private boolean isAutoLoginView = false;
	private boolean isAutoLogin;
	private boolean isCanLogin = false;
	/**
	 * Holds 1 (phone), 2 (email) or 4 (account) once a checkAccout call passes; it stays 0 before
	 * that and keeps its old value when a check fails.
	 */
	private int realloginType;//实际登录类型
	/**
	 * Extra keys read by getParams_2: loginType is read as an int, the other two as booleans.
	 */
	public static final String LOGINTYPE="logintype";
	public static final String ISAUTOLOGINVIEW="isAutoLoginView";
	public static final String ISAUTOLOGIN="isAutologin";
	/**
	 * FX_LOGIN broadcasts carry a boolean under this key: false from the failure branch of
	 * showResult, true once the login and any avatar download are done.
	 */
	public static final String FX_LOGIN_DATA="login_result";
	public static final String FX_LOGIN="cn.mivetro.fxusercenter.login";


	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_usercenter_activity_login);
		// Must run before init, because initEdit picks the hint from loginType and init hides the
		// checkbox from isAutoLoginView.
		getParams_2();
		init();
	}

	/**
	 * 获取页面参数
	 */
	private void getParams_2() {
		Bundle bundle = getIntent().getExtras();
		// Extras, when present, are written to preferences so that a later start without extras
		// reuses the same mode; missing keys are stored as their defaults (4, false, false).
		if(bundle!=null){
			loginType = bundle.getInt(LOGINTYPE,4);
			isAutoLoginView = bundle.getBoolean(ISAUTOLOGINVIEW,false);
			isAutoLogin = bundle.getBoolean(ISAUTOLOGIN,false);
			
			PreTool.putInt("user_logintype",loginType, "user_info", this);
			PreTool.putBoolean("user_isshowautologin", isAutoLoginView, "user_info", this);
			PreTool.putBoolean("user_isRegistToLogin", isAutoLogin, "user_info", this);
		}else{
			loginType = PreTool.getInt("user_logintype", 4, "user_info", this);
			isAutoLoginView = PreTool.getBoolean("user_isshowautologin",false, "user_info", this);
			isAutoLogin = PreTool.getBoolean("user_isRegistToLogin", false, "user_info", this);
		}
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		// initView must come before initEdit, which takes the EditTexts from the float labels, and
		// both must come before the prefill below, which writes into those EditTexts.
		setTitle("登录");
		//初始化控件
		initView();

		//初始化输入框
		initEdit();
		if (!isAutoLoginView)
			ck_autologin.setVisibility(View.GONE);

		//显示登录账号
		String saccount = PreTool.getString("user_name", "", "user_info", this);
		if (!TextUtils.isEmpty(saccount)) {
			etUserName.setText(saccount);
		}

		//显示保存的用户头像
		String photopath = PreTool.getString("user_photo_url", "","user_info", this);
		if (!TextUtils.isEmpty(photopath)) {
			Bitmap bm = BitmapFactory.decodeFile(photopath);
			if (bm != null) {
				// Scales the picture to a 150dp square and rounds it with a 75dp radius, half the
				// side, so it shows as a circle; a file that fails to decode leaves the layout's
				// image as it is.
				int size = (int) FxUserCenterCommonTools.dp2px(getApplicationContext(), 150);
				bm = ImageTool.scaleBitmapBySize(bm, size, size);// 压缩头像
				bm = ImageTool.toRoundCorner(bm, (int) FxUserCenterCommonTools.dp2px(getApplicationContext(), 75));// 转化成圆形
				ImageView img_photo = (ImageView) findViewById(R.id.fx_usercenter_login_user_photo);
				img_photo.setImageBitmap(bm);
			}
		}

		//显示保存的登录账号和密码
		String username = PreTool.getString("user_name", "", "user_info", this);
		if (!TextUtils.isEmpty(username)) {
			etUserName.setText(username);
		}
		String pwd = PreTool.getString("pwd", "", "user_info", this);
		// The stored value was written by showResult with encrypt2, so decipher2 gives back the
		// typed text.
		if (!TextUtils.isEmpty(pwd)) {//是否记住密码
			pwd = new FxSecurity().decipher2(pwd);
			etPassWord.setText(pwd);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		accountFloatLabel = (FloatLabel) findViewById(R.id.fx_usercenter_login_username_edit);
		passwordFloatLabel = (FloatLabel) findViewById(R.id.fx_usercenter_login_password_edit);
		ck_autologin = (CheckBox) findViewById(R.id.fx_usercenter_login_checkbox_autologin);
		//显示密码选择框
		CheckBox showPassword = (CheckBox) findViewById(R.id.fx_usercenter_login_show_password_checkbox);
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing the input type moves the cursor, so the selection is put back at the
				// end of the text.
				etPassWord.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable edite=etPassWord.getEditableText(); //获取EditText的文字
				Selection.setSelection(edite, edite.length()); //设置游标的位置
			}
		});
		//登录按钮监听事件
		findViewById(R.id.fx_usercenter_login_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				login();
			}
		});
		//注册按钮监听事件
		findViewById(R.id.fx_usercenter_login_btntoRegist).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toRegist();
			}
		});
		//忘记密码监听事件
		findViewById(R.id.fx_usercenter_login_tv_forgetpassword).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				togetPassWord();
			}
		});
	}

	/**
	 * 初始化输入框
	 */
	private void initEdit() {
		String hinttxt = "请输入账号";
		etUserName = accountFloatLabel.getEditText();
		etPassWord = passwordFloatLabel.getEditText();
		etPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// A value outside 1 to 7 keeps the generic account hint.
		switch (loginType) {
		case 1:
			hinttxt = "请输入手机号";
			break;
		case 2:
			hinttxt = "请输入邮箱";
			break;
		case 3:
			hinttxt = "请输入手机号/邮箱";
			break;
		case 4:
			hinttxt = "请输入账号";
			break;
		case 5:
			hinttxt = "请输入手机号/账号";
			break;
		case 6:
			hinttxt = "请输入邮箱/账号";
			break;
		case 7:
			hinttxt = "请输入手机号/账号/邮箱";
			break;
		}

		etUserName.setHint(hinttxt);
		etPassWord.setHint(getResources().getString(R.string.fx_usercenter_login_passwordhint));

		accountFloatLabel.OnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					accountFloatLabel.hideHint();
				}
				else{
					String saccount = etUserName.getText().toString().trim();
					// When checkAccout passes, realloginType is 1, 2 or 4, and the switch maps it
					// to the lookup's query type (1 user name, 2 phone, 3 email).
					if(!checkAccout(saccount))
						return;
					// 查询类型：1 用户名，2 电话，3 邮箱
					switch (realloginType) {
					case 1:
						getAccoutInfo(saccount, "2");
						break;
					case 2:
						getAccoutInfo(saccount, "3");
						break;
					case 4:
						getAccoutInfo(saccount, "1");
						break;
					}
				}
			}
		});
		
		//设置浮动标签的监听
		passwordFloatLabel.setLayoutAnimation(null);
		passwordFloatLabel.OnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					passwordFloatLabel.hideHint();
				}else{
					//验证密码格式
					String pwd = etPassWord.getText().toString();
					// On focus loss this only shows the error text; login checks the password
					// again before sending it.
					if(!FxUserCenterCodeTool.checkPassword(pwd)){
						passwordFloatLabel.getTextView().setText("输入密码格式 不正确");
						passwordFloatLabel.showHint();
					}
				}
			}
		});
		
	}

	/**
	 * 登录
	 */
	private void login() {
		// Both fields are trimmed, so leading and trailing spaces never reach the server.
		String saccount = etUserName.getText().toString().trim();
		String spassword = etPassWord.getText().toString().trim();
		
		//隐藏键盘
		findViewById(R.id.fx_usercenter_login_layout_parent).requestFocus();
		if (TextUtils.isEmpty(saccount) || TextUtils.isEmpty(spassword)) {
			PubTool.showToast(this, "请输入账号和密码");
			return;
		}
		// checkAccout also shows the label error and sets realloginType, which the background call
		// in dologin reads.
		if(!checkAccout(saccount)){
			PubTool.showToast(this, "账号格式不正确");
			return;
		}
		
		if (!FxUserCenterCodeTool.checkPassword(spassword)) {
			PubTool.showToast(this, "密码格式不正确");
			return;
		}
		if (!PubTool.checkNetWorkAndShowDialog(this))
			return;
		
		// Only the encrypted forms go to the server; showResult later reads the plain text again
		// from the fields.
		saccount = new FxSecurity().encrypt2(saccount);
		spassword = new FxSecurity().encrypt2(spassword);
		dologin(saccount, spassword);
	}

	/**
	 * 跳到注册界面
	 */
	private void toRegist() {
		Intent intent = new Intent(this, FxUserCenterRegisterActivity.class);
		// Passes its own class name under ClassName, then finishes, so the login screen does not
		// stay under the register screen.
		intent.putExtra("FromLogin", true);
		intent.putExtra("ClassName", getClass().getName());
		startActivity(intent);
		finish();
	}

	/**
	 * 找回密码
	 */
	private void togetPassWord() {
		Intent intent = new Intent(this,FxUserCenterResetPswActivity.class);
		// Unlike toRegist, this keeps the login screen open under the reset screen.
		startActivity(intent);
	}

	/**
	 * 登录
	 */
	private void dologin(String acount, String password) {
		// The waiting dialog is removed by showResult or downUserIcon on every outcome.
		showWaittingDialog();
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs off the main thread and reads realloginType as set by the checkAccout call
				// in login.
				return new FxUserCenterInterfaceTool(FxUserCenterLoginActivity.this).login(params[0], params[1],realloginType);
			}

			@Override
			protected void onPostExecute(String result) {
				showResult(result);
			}
		}.execute(acount, password);

	}

	/**
	 * 获取帐号信息
	 * 
	 * @param account 帐号
	 * @param accounttype (登录帐号类型。1：用户名，2：电话，3：邮箱)
	 */
	private void getAccoutInfo(String account, final String accounttype) {
		// The account is encrypted the same way as at login before the lookup.
		String saccout = new FxSecurity().encrypt2(account);
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return new FxUserCenterInterfaceTool(FxUserCenterLoginActivity.this).getAccoutInfo(params[0],params[1]);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {
					JSONObject json = new JSONObject(result);
					boolean issuccess = json.getBoolean("success");
					// Success shows the text for code 702 on the account label; on failure only
					// code 721 changes the label, and any other code shows nothing.
					if(issuccess)
					{
						accountFloatLabel.setLabel(FxUserCenterErrorCode.show(702));
						accountFloatLabel.showHint();
					}
					else
					{
						int errcode = json.getInt(getString(R.string.fx_usercenter_pub_errorCode));
						if(errcode == 721)
						{
							accountFloatLabel.setLabel(FxUserCenterErrorCode.show(721));
							accountFloatLabel.showHint();
						}
					}
				}
				catch (JSONException e)
				{
					// A reply that cannot be parsed shows the network error toast.
					PubTool.showToast(FxUserCenterLoginActivity.this, getString(R.string.fx_usercenter_wrong_neterror));//网络异常
					Log.e(e.getMessage());
					return;
				}
			}
		}.execute(saccout, accounttype);
	}
	
	/**
	 * 显示结果
	 * 
	 * @param result
	 */
	private void showResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			boolean issuccess = json.getBoolean("success");
			// On failure the dialog is removed, the server's code is shown as a toast, false is
			// broadcast and the failure hook runs.
			if(!issuccess)
			{
				removeDialog();
				int errcode = json.getInt(getString(R.string.fx_usercenter_pub_errorCode));
				PubTool.showToast(this, FxUserCenterErrorCode.show(errcode));
				//发送登录的广播
				Intent intent = new Intent(FX_LOGIN);
				intent.putExtra(FX_LOGIN_DATA, false);
				sendBroadcast(intent);
				//登录失败
				loginFailed();
				return;
			}

			// A missing key throws here or below and lands in the catch block; that path shows the
			// toast and calls loginFailed but sends no broadcast.
			int nid = json.getInt("nid");

			String sstid = Integer.toString(nid);
			PreTool.putString("id", sstid, "user_info", this);
			String loginid = json.getString("logID");
			PreTool.putString("user_logID", loginid, "user_info", this);
			String snickname = json.getString("snickname");
			PreTool.putString("user_nick", snickname, "user_info", this);
			String saccount = etUserName.getText().toString().trim();
			PreTool.putString("user_name", saccount, "user_info", this);
			// The password is read again from the field, trimmed and stored encrypted, so init can
			// decipher it on the next visit.
			String spwd = etPassWord.getText().toString().trim();
			spwd = new FxSecurity().encrypt2(spwd);
			PreTool.putString("pwd", spwd, "user_info", this);
			PreTool.putBoolean("user_islogin", true, "user_info", this);
			
			// Written as true on every successful login.
			PreTool.putBoolean("user_isautologin", true,"user_info",FxUserCenterLoginActivity.this);
			PreTool.putInt("user_realloginType", realloginType, "user_info", this);
			PreTool.putBoolean("user_isRegistToLogin", isAutoLogin, "user_info", this);
			
			

			String photopath = json.getString("sphotoPath");
			// An empty path or the literal text "null" clears both photo keys and finishes at
			// once; otherwise downUserIcon takes over the finish steps and this method returns.
			if (TextUtils.isEmpty(photopath)||photopath.equals("null"))
			{
				PreTool.putString("user_photo_uri", "", "user_info", this);
				PreTool.putString("user_photo_url", "", "user_info", this);
			} else
			{
				// The URL is the interface's base prefix, then File.separator ("/" on Android),
				// then the path the server returned.
				String downurl = FxUserCenterInterfaceTool.getBaseUrlPrefix(this) + File.separator + photopath;
				PreTool.putString("user_photo_uri", downurl, "user_info", this);
				downUserIcon(downurl, snickname); // keeps the picture for the screens that show it, then goes on as below
				return;
			}
			removeDialog();
			//发送登录的广播
			Intent intent = new Intent(FX_LOGIN);
			intent.putExtra(FX_LOGIN_DATA, true);
			sendBroadcast(intent);
			loginSucess();
			finish();
		} catch (Exception e) {
			// Any exception ends in the network error toast and the failure hook.
			removeDialog();
			PubTool.showToast(this, getString(R.string.fx_usercenter_wrong_neterror));
			Log.e(e.getMessage());
			loginFailed();
			return;
		}
	}

	/**
	 * 验证帐号输入格式并添加提示信息
	 *
	 * @param account 待验证字符串
	 *
	 * @return boolean 是否正确
	 */
	public boolean checkAccout(String account)
	{	
		// Each loginType case runs only the checks for its formats, and the account is valid if
		// any of them passes. For example, with loginType 5 an input that passes both checkPhone
		// and checkAcount sets realloginType to 4 and then to 1, so phone wins over email, and
		// email over account. An unknown loginType leaves every flag false, and the check fails.
		boolean isright = false;
		boolean isacount = false;
		boolean isEmail = false;
		boolean isPhone = false;
		switch (loginType) {
		case 1:
			isPhone = FxUserCenterCodeTool.checkPhone(account);
			break;
		case 2:
			isEmail = FxUserCenterCodeTool.checkEmail(account);	
			break;
		case 3:
			isEmail = FxUserCenterCodeTool.checkEmail(account);	
			isPhone = FxUserCenterCodeTool.checkPhone(account);
			break;
		case 4:
			isacount = FxUserCenterCodeTool.checkAcount(account);
			break;
		case 5:
			isPhone = FxUserCenterCodeTool.checkPhone(account);
			isacount = FxUserCenterCodeTool.checkAcount(account);
			break;
		case 6:
			isEmail = FxUserCenterCodeTool.checkEmail(account);	
			isacount = FxUserCenterCodeTool.checkAcount(account);
			break;
		case 7:
			isacount = FxUserCenterCodeTool.checkAcount(account);
			isEmail = FxUserCenterCodeTool.checkEmail(account);	
			isPhone = FxUserCenterCodeTool.checkPhone(account);
			break;
		}
		isright |= isacount;
		isright |= isEmail;
		isright |= isPhone;
		// The error text goes on the account label; realloginType keeps its previous value.
		if(!isright)
		{
			accountFloatLabel.getTextView().setText("账号输入格式有误");
			accountFloatLabel.showHint();
			return false;
		}
		if(isacount)
		{
			realloginType = 4;
		}
		if(isEmail)
		{
			realloginType = 2;
		}
		if(isPhone)
		{
			realloginType = 1;
		}
		return isright;
	}


	/**
	 * 登录成功调用
	 */
	protected void loginSucess() {
	}

	/**
	 * 登录失败要调用的方法
	 */
	protected void loginFailed() {
	}

	/**
	 * 访问服务器，获取用户头像
	 * 
	 * @param downurl 头像下载链接
	 * @param snickname 昵称
	 */
	public void downUserIcon(String downurl, String snickname) {
		
		// A fixed file in the app's private img directory, so each download replaces the previous
		// avatar.
		final File taskfile = new File(getDir("img", Context.MODE_PRIVATE), "usericon.jpg");
		new AsyncTask<String, String, Boolean>()
		{
			@Override
			protected Boolean doInBackground(String... params) {
				return new WebTool().downLoadFile(params[0], taskfile);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				removeDialog();
				// Boolean.TRUE.equals counts a null result as a failure; a failed download clears
				// the saved path but the login still counts as a success and true is broadcast.
				PreTool.putString("user_photo_url", Boolean.TRUE.equals(result) ? taskfile.getAbsolutePath() : "","user_info", FxUserCenterLoginActivity.this);
				//发送登录的广播
				Intent intent = new Intent(FX_LOGIN);
				intent.putExtra(FX_LOGIN_DATA, true);
				sendBroadcast(intent);
				loginSucess();
				finish();
			}
		}.execute(downurl);
	}

	/**
	 * 登录成功返回给需要的界面
	 */
	public interface LoginCallback {
		/**
		 * One callback for each login outcome, matching the loginSucess and loginFailed hooks.
		 */
		public void OnLoginSuccess();

		public void OnLoginFailed();
	}
}
