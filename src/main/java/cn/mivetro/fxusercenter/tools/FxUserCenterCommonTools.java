/*
 * Static helpers for the user-center login session, built on the "user_info" preferences file.
 * autoLogin reads the stored account, password and login type, then calls the server on an
 * AsyncTask. showResult writes the returned profile back to preferences and sends a login
 * broadcast scoped to this package. loginOut shows the shared static waiting dialog, calls the
 * logout service, clears the login flags and sends its own broadcast. Because these helpers create
 * dialogs, callers must pass an Activity context.
 */
package cn.mivetro.fxusercenter.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.R;
import cn.mivetro.fxusercenter.module.FxUserCenterLoginActivity;
import cn.mivetro.fxusercenter.pub.FxUserCenterConstants;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FxUserCenterCommonTools {
	/**
	 * Action of the broadcast sent after a successful logout. It carries FX_LOGIN_OUT_DATA set to
	 * true.
	 */
	public static final String FX_LOGIN_OUT="cn.mivetro.fxusercenter.loginOut";
	public static final String FX_LOGIN_OUT_DATA="loginOut_data";
	/**
	 * Only loginOut shows this dialog. Its onPostExecute dismisses it and sets the field back to
	 * null.
	 */
	private static Dialog waittingDialog;
	/**
	 * 判断是否自动登录
	 */
	public static boolean isAutoLogin(Context context)
	{
		// Returns false when the flag was never stored, so a fresh install takes the login-screen
		// path in loginWithAutoLogin.
		return PreTool.getBoolean(FxUserCenterConstants.PRE_KEY_USER_INFO_USER_ISAUTOLOGIN,false, FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);
	}
	/**
	 * 判断是否是注册后的提示跳转到登录
	 */
	public static boolean isRegistAutoLogin(Context context)
	{
		// Returns false when nothing is stored under the key it reads.
		return PreTool.getBoolean(FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, false, FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);
	}
	/**
	 * 自动登录或者带登录界面的自动登录方法
	 * 如果当前为自动登录状态，就执行自动登录，否则就跳往登录界面登录
	 * @param context
	 * @param loginType
	 * @param isAutoLogin
	 * @param isAutoLoginView 是否存在自动登录界面
	 */
	public static void loginWithAutoLogin(Activity context,int loginType,boolean isAutoLogin,boolean isAutoLoginView) {
		// The stored flag alone picks the branch. The isAutoLogin argument is only forwarded as an
		// extra to the login screen.
		boolean AutoLogin = isAutoLogin(context);
		if (!AutoLogin) {
			Intent intent = new Intent(context,FxUserCenterLoginActivity.class);
			Bundle bundle = new Bundle();
			// The login screen receives the options under these exact keys: "logintype",
			// "isAutologin" and "isAutoLoginView".
			bundle.putInt("logintype", loginType);
			bundle.putBoolean("isAutologin", isAutoLogin);
			bundle.putBoolean("isAutoLoginView", isAutoLoginView);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else
			autoLogin(context);
	}
	/**
	 * 自动登录
	 * @param context
	 */
	public static void autoLogin(final Context context)
	{
		// An account that was never saved reads as an empty string, and the request is still sent
		// with it.
		final String account = PreTool.getString(FxUserCenterConstants.PRE_KEY_USER_INFO_USER_NAME, "",
				FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);// 账号
		String psw = PreTool.getString(FxUserCenterConstants.PRE_KEY_USER_INFO_PWD, "",
				FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);// 密码
		// The login type defaults to 0 when none has been stored yet.
		final int logintype = PreTool.getInt(FxUserCenterConstants.PRE_KEY_USER_INFO_USER_REALLOGINTYPE
				, 0, FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);
		// Only the account is encrypted before sending. The password goes out exactly as stored,
		// and the plain account is kept so showResult can save it back.
		final String seaccount = new FxSecurity().encrypt2(account);
		final String spsw = psw;
		new AsyncTask<String, String, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				// params[0] is the encrypted account and params[1] the password, in the order
				// passed to execute().
				return new FxUserCenterInterfaceTool(context)
						.login(params[0], params[1],logintype);
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread, so showResult may show toasts and send broadcasts.
				showResult(context,result,account,spsw,logintype);
			}

		}.execute(seaccount,spsw);
	}
	/**
	 * A false "success" shows the message for the server's error code and broadcasts failure. A
	 * true one saves the profile and broadcasts success. Any exception, such as a null result or a
	 * missing field, goes to the catch, which shows the network error and broadcasts failure.
	 */
	private static void showResult(Context context,String result,String account,String psw,int realloginType)
	{
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				PubTool.showToast(
						context,
						FxUserCenterErrorCode.show(json.getInt(context
								.getString(R.string.fx_usercenter_pub_errorCode))));
				loginFailed(context);
			} else {
				// The integer nid is saved as text, so 42 is stored as "42".
				PreTool.putString(FxUserCenterConstants.PRE_KEY_USER_INFO_ID,
						new StringBuilder(String.valueOf(json.getInt("nid"))).toString(),
						FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);
				PreTool.putString(FxUserCenterConstants.PRE_KEY_USER_INFO_USER_LOGID,
						json.getString("logID"),
						FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);
				PreTool.putString(
						FxUserCenterConstants.PRE_KEY_USER_INFO_USER_NICK,
						json.getString("snickname"),
						FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);
				PreTool.putString(
						FxUserCenterConstants.PRE_KEY_USER_INFO_USER_NAME, account,
						FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);// 登录帐号
				PreTool.putString(
						FxUserCenterConstants.PRE_KEY_USER_INFO_PWD, psw,
						FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);// 登录密码
				PreTool.putBoolean(FxUserCenterConstants.PRE_KEY_USER_INFO_USER_ISLOGIN, true,
						FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);// 登录帐号真实有效
				// The next loginWithAutoLogin call will log in silently instead of opening the
				// login screen.
				PreTool.putBoolean(FxUserCenterConstants.PRE_KEY_USER_INFO_USER_ISAUTOLOGIN, true,
						FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);// 设置自动登录为true
				PreTool.putInt(
						FxUserCenterConstants.PRE_KEY_USER_INFO_USER_REALLOGINTYPE,
						realloginType,
						FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);
				// getString throws when "sphotoPath" is missing, so the catch reports failure. The
				// fields already written above stay saved.
				String path = json.getString("sphotoPath");
				// 获取用户头像地址
				if (!TextUtils.isEmpty(path)&&!path.equals("null")) {
					// With a base prefix P and path "a/b.jpg", the saved address is "P/a/b.jpg".
					path = FxUserCenterInterfaceTool.getBaseUrlPrefix(context)
							+ File.separator + path;
					Log.i("头像地址:"+path);
					PreTool.putString(
							FxUserCenterConstants.PRE_KEY_USER_INFO_USER_PHOTO_URI,
							path,
							FxUserCenterConstants.PRE_FILE_NAME_USER_INFO,
							context);// 保存登录帐号的头像地址
					loginSucess(context);
				}
				else
				{
					// Clearing the address keeps an earlier user's photo from staying in
					// preferences.
					PreTool.putString(
							FxUserCenterConstants.PRE_KEY_USER_INFO_USER_PHOTO_URI,
							"",
							FxUserCenterConstants.PRE_FILE_NAME_USER_INFO,
							context);// 头像地址置空
					loginSucess(context);
				}
			}
		} catch (Exception e) {
			Log.e(e);
			PubTool.showToast(context , context
					.getString(R.string.fx_usercenter_wrong_neterror));
			loginFailed(context);// 通知登录失败
		}
	}
	/**
	 * 注销当前账号
	 * @param context
	 */
	public static void loginOut(final Context context)
	{
		// The cast inside showWaittingDialog requires context to be an Activity.
		showWaittingDialog(context,"","");
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return new FxUserCenterInterfaceTool(context).loginOutserver();
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismissing before parsing closes the dialog on every outcome, including a JSON
				// error.
				removeDialog();
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (!success) {
						PubTool.showToast(
								context,
								FxUserCenterErrorCode.show(json.getInt(context
										.getString(R.string.fx_usercenter_pub_errorCode))));
					} else {
						PubTool.showToast(context, "注销成功！");
						// Only the two login flags are reset. The saved account and password stay
						// in preferences.
						PreTool.putBoolean(FxUserCenterConstants.PRE_KEY_USER_INFO_USER_ISAUTOLOGIN, false,
								FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);
						PreTool.putBoolean(
								FxUserCenterConstants.PRE_KEY_USER_INFO_USER_ISLOGIN, false,
								FxUserCenterConstants.PRE_FILE_NAME_USER_INFO, context);
						Intent intent = new Intent(FX_LOGIN_OUT);
						// Limiting the broadcast to this package keeps other apps from receiving
						// it.
						intent.setPackage(context.getPackageName());
						intent.putExtra(FX_LOGIN_OUT_DATA, true);
						context.sendBroadcast(intent);
					}

				} catch (JSONException e) {
					PubTool.showToast(context ,context
							.getString(R.string.fx_usercenter_wrong_neterror));
					Log.e(e.getMessage());
				}
			}

		}.execute("");
	}
	
	/**
	 * dip转换成像素值
	 * @param context
	 * @param value
	 * @return
	 */
	public static float dp2px(Context context,int value)
	{
		// For example, density 2.0 and value 8 give 16.0. The result is a float and is not
		// rounded.
		return context.getResources().getDisplayMetrics().density * value;
	}
	
	private static void showWaittingDialog(Context context,String dialogTitle,String dialogMessage) {
		waittingDialog = new Dialog(context,
				R.style.fx_android_tools_transparent_dialog);
		// The cast throws ClassCastException when the context is not an Activity.
		View dialogView = ((Activity)context).getLayoutInflater().inflate(
				R.layout.fx_android_tools_dialog_wait, null);
		if (dialogTitle != null && dialogTitle.trim().length() > 0) {
			((TextView) dialogView.findViewById(R.id.dialog_wait_title))
					.setText(dialogTitle);
		}
		if (dialogMessage != null && dialogMessage.trim().length() > 0) {
			((TextView) dialogView.findViewById(R.id.dialog_wait_msg))
					.setText(dialogMessage);
		}
		// This uses the same window sizing as the activity version: 20dp side padding, full width
		// and content height.
		Window win = waittingDialog.getWindow();
		float density = context.getResources().getDisplayMetrics().density;
		win.getDecorView().setPadding((int) (20 * density), 0,
				(int) (20 * density), 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		waittingDialog.setContentView(dialogView);
		waittingDialog.setCancelable(false);
		waittingDialog.show();
	}

	/**
	 * dismiss() can throw IllegalArgumentException if the window has already been detached. The
	 * field is set to null in every case.
	 */
	private static void removeDialog() {
		if (waittingDialog != null && waittingDialog.isShowing()) {
			try {
				waittingDialog.dismiss();
			} catch (IllegalArgumentException e) {
				Log.e(e);
			}
		}
		waittingDialog = null;
	}
	/**
	 * 通知主界面登录失败事件
	 */
	private static void loginFailed(Context context)
	{
		// Both outcomes use the action "cn.mivetro.fxusercenter.login", and the boolean extra
		// "login_result" tells them apart.
		Intent intent = new Intent("cn.mivetro.fxusercenter.login");
		// Both login outcome broadcasts are limited to receivers in this app's package.
		intent.setPackage(context.getPackageName());
		intent.putExtra("login_result", false);
		context.sendBroadcast(intent);

	}
	/**
	 * 通知主界面登录成功事件
	 */
	private static void loginSucess(Context context)
	{
		// Receivers check the "login_result" extra. It is true here, while loginFailed sends
		// false.
		Intent intent = new Intent("cn.mivetro.fxusercenter.login");
		intent.setPackage(context.getPackageName());
		intent.putExtra("login_result", true);
		context.sendBroadcast(intent);
	}
}
