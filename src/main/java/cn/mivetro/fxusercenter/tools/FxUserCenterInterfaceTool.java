/*
 * Wraps the user-center server's HTTP interface: each public method builds a URL from
 * getBaseUrlPrefix plus an endpoint path held in string resources, fills a map of form fields,
 * posts it through WebTool and returns the raw response text, which stays empty if the request
 * throws. Ten of the sixteen public instance methods pass the response to isNeedLogin. When that
 * reports the server's 700 error code, they call reLogin, which logs in again with the account and
 * password kept in the user_info preferences. On success they call themselves again with the same
 * arguments. The only state is the Context given to the constructor, used for resources, package
 * info, preferences and every WebTool instance.
 */
package cn.mivetro.fxusercenter.tools;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.WebTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心接口调用工具类
 *
 */
public class FxUserCenterInterfaceTool {
	/**
	 * 结果标志
	 */
	public static final String FXUSERCENTER_FLAG_RESULT = "result";
	/**
	 * 信息标志
	 */
	public static final String FXUSERCENTER_FLAG_MSG = "msg";
	/**
	 * 成功
	 */
	public static final String FXUSERCENTER_FLAG_SUCESS = "0";
	/**
	 * 失败
	 */
	public static final String FXUSERCENTER_FLAG_FAILE = "-1";
	/**
	 * 成功
	 */
	public static final int FXUSERCENTER_FLAG_SUCESS_INT = 0;
	/**
	 * 失败
	 */
	public static final int FXUSERCENTER_FLAG_FAILE_INT = -1;

	/**
	 * 用户中心服务器接口协议
	 */
	private static final String FXUSERCENTER_PROTOCOL = "https://";

	/**
	 * Set once by the constructor and shared by every request, resource lookup and preference read
	 * in this instance.
	 */
	private Context context;

	public FxUserCenterInterfaceTool(Context context) {
		this.context = context;
	}

	/**
	 * 获取服务器请求url的前缀 例：https://127.0.0.1:8080/demo
	 *
	 * @param context
	 * @return
	 */
	public static String getBaseUrlPrefix(Context context) {
		StringBuffer sb = new StringBuffer();
		String ip = context.getString(R.string.interface_ip);
		String port = context.getString(R.string.interface_port);
		String projectName = context.getString(R.string.interface_pro_name);
		sb.append(FXUSERCENTER_PROTOCOL);
		sb.append(ip);
		sb.append(":").append(port);
		if (projectName != null && projectName.trim().length() > 0) {
			sb.append("/").append(projectName);
		}
		return sb.toString();
	}

	/**
	 * 登录
	 *
	 * @param account
	 * @param passWord
	 * @param loginType
	 *            1：手机号，2：邮箱，4：账号
	 * @return 返回服务器信息
	 *
	 */
	public String login(String account, String passWord, int loginType) {
		String base = getBaseUrlPrefix(context);
		String url = "";
		Map<String, String> paramsMap = null;
		String result = "";

		try {
			paramsMap = new HashMap<String, String>();
			// loginType picks both the identifier field and the endpoint: 1 sends sidphone to the
			// phone path, 2 sends sidemail to the email path, and 4 sends saccount to the account
			// path.
			switch (loginType) {
			case 1:
				paramsMap.put("sidphone", account);
				url = base
						+ context
								.getString(R.string.fxusercenter_interface_login_phone);
				break;
			case 2:
				paramsMap.put("sidemail", account);
				url = base
						+ context
								.getString(R.string.fxusercenter_interface_login_email);
				break;
			case 4:
				paramsMap.put("saccount", account);
				url = base
						+ context
								.getString(R.string.fxusercenter_interface_login_account);
				break;

			default:
				break;
			}
			paramsMap.put("spassword", passWord);
			// Device and location fields are put into the map as keys with null values.
			paramsMap.put("splatform", null);
			paramsMap.put("sterminalModel", null);
			paramsMap.put("simei", null);
			paramsMap.put("smac", null);
			paramsMap.put("nlongitude", null);
			paramsMap.put("nlatitude", null);
			// getPackageInfo can throw NameNotFoundException; the catch below logs it and login
			// returns the empty result, because the post has not run yet.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			paramsMap.put("sappName", packageInfo.packageName);
			paramsMap.put("sappVersion", packageInfo.versionName);
			paramsMap.put("nappVersionCode",
					Integer.toString(packageInfo.versionCode));
			paramsMap.put("sremoteHost", null);

			// The reply is returned as-is without an isNeedLogin check, so reLogin can call login
			// without looping back into reLogin.
			result = new WebTool(context).doPostString(url, paramsMap);
			Log.d(result);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 获取号码动态码
	 *
	 * @param phone
	 * @return 返回服务器信息
	 */
	public String getPhoneCode(String phone) {
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.fxusercenter_interface_getPhoneCode);
		Map<String, String> map = new HashMap<String, String>();
		String result = "";
		// Only the phone number is sent; the reply is logged and returned with no session retry.
		map.put("sphone", phone);
		try {
			result = new WebTool(context).doPostString(url, map);
			Log.e(result);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 注册
	 *
	 * @param userAccount
	 * @param userPsw
	 * @param code
	 * @param accountType
	 * @return 返回是否成功json
	 */
	public String register(String userAccount, String userPsw, String code,
			String accountType) {
		Map<String, String> map = new HashMap<String, String>();
		// This endpoint is kept when accountType parses to a number other than 1, 2 or 4, and it
		// is also the one case 4 selects.
		int logintype = R.string.fxusercenter_interface_register;
		// Integer.parseInt runs outside any try block, so a null or non-numeric accountType throws
		// NumberFormatException to the caller instead of returning an empty string.
		switch (Integer.parseInt(accountType)) {
		case 1:
			logintype = R.string.fxusercenter_interface_register_phone;
			map.put("sidphone", userAccount);
			// Only phone registration posts the verification code; email and account registration
			// send none.
			map.put("code", code);
			break;
		case 2:
			logintype = R.string.fxusercenter_interface_register_email;
			map.put("sidemail", userAccount);
			break;
		case 4:
			logintype = R.string.fxusercenter_interface_register;
			map.put("saccount", userAccount);
			break;
		default:
			break;
		}
		map.put("spassword", userPsw);
		map.put("saddress", null);
		map.put("nlongitude", null);
		map.put("nlatitude", null);
		// The URL is built after the switch because the endpoint resource id is chosen there.
		String url = getBaseUrlPrefix(context)
				+ context.getString(logintype);
		String result = "";
		try {
			result = new WebTool(context).doPostString(url, map);
			Log.d(result);
		} catch (Exception e) {
			Log.d(e);
		}
		return result;
	}

	/**
	 * 返回两数之和
	 */
	public static int fxValidate(int i, int j) {
		return i + j;
	}

	/**
	 * 获取用户登录信息
	 *
	 * @return
	 */
	public String getUserInfo() {
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.fxusercenter_interface_userinfo);
		String result = "";
		try {
			// The request carries no fields of its own.
			Map<String, String> map = new HashMap<String, String>();
			result = new WebTool(context).doPostString(url, map);
			// Because of the &&, reLogin runs only when the reply has error code 700. If re-login
			// fails, the 700 reply itself is returned. If it succeeds, the whole call is repeated
			// recursively.
			if (isNeedLogin(result) && reLogin()) {
				result = getUserInfo();
			} else {
				Log.d(result);
			}

		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 更新用户信息
	 *
	 * @param nickname
	 * @param phone
	 * @param sex
	 * @param birthday
	 * @param qq
	 * @param email
	 * @param signature
	 * @return
	 */
	public String updateUserInfo(String nickname, String phone, String sex,
			String birthday, String qq, String email, String signature) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_userinfo_updata);
		String result = "";
		// Profile fields this method does not take (id card, photo path, real name, address) are
		// posted with null values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("sphone", phone);
		map.put("semail", email);
		map.put("snickname", nickname);
		map.put("nsex", sex);
		map.put("sidcard", null);
		map.put("sbirthday", birthday);
		map.put("sqq", qq);
		map.put("sphotoPath", null);
		map.put("ssignature", signature);
		map.put("strueName", null);
		map.put("saddress", null);
		try {
			result = new WebTool(context).doPostString(url, map);
			Log.e(result);
			// The same retry rule, written as nested ifs: a failed reLogin leaves the 700 reply in
			// result.
			if (isNeedLogin(result)) {
				if (reLogin()) {
					result = updateUserInfo(nickname, phone, sex, birthday, qq,
							email, signature);
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 更新用户头像
	 *
	 * @param path
	 * @return
	 */
	public String updateUserPhoto(String path) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_userinfo_photo_updata);
		String result = "";
		try {
			File file = new File(path);
			InputStream is = null;
			Map<String, String> map = new HashMap<String, String>();
			// Only an existing file is uploaded, as multipart field "file" with its name also sent
			// as "filename". Otherwise is stays null and the method logs the path and returns an
			// empty string.
			if (file.exists()) {

				map.put("filename", file.getName());
				WebTool web = new WebTool(context);
				is = web.doPostUploadFileAndParams(url, "file", file, map,
						"utf-8");
			}
			if (is == null) {
				Log.e("upload file not found: " + path);
				return result;
			}
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			try {
				// Only the first line of the reply is read. The finally block closes the reader,
				// and with it the stream, even when reading throws.
				result = reader.readLine();
			} finally {
				reader.close();
			}
			// The retry after re-login uploads the same file again from path.
			if (isNeedLogin(result) && reLogin()) {
				result = updateUserPhoto(path);
			} else {
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 修改用户密码
	 *
	 * @param oldpsw
	 *            用户原始密码
	 * @param newpsw
	 *            用户新密码
	 * @return
	 */
	public String changePsw(String oldpsw, String newpsw) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_updata_pwd);
		String result = "";
		try {

			Map<String, String> map = new HashMap<String, String>();
			// "original" carries the old password and "spassword" the new one.
			map.put("original", oldpsw);
			map.put("spassword", newpsw);
			result = new WebTool(context).doPostString(url, map);
			if (isNeedLogin(result)) {
				if (reLogin()) {
					result = changePsw(oldpsw, newpsw);
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 通知服务器注销登录
	 */
	public String loginOutserver() {
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.fxusercenter_interface_logout);
		String result = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The logout request sends the logID stored in user_info preferences, or an empty
			// string when none is stored.
			map.put("logID", PreTool.getString("user_logID", "", "user_info",
					context));
			result = new WebTool(context).doPostString(url, map);
			if (isNeedLogin(result) && reLogin()) {
				result = loginOutserver();
			} else {
				Log.d(result);
			}
		} catch (Exception e) {
			// Only the exception message is logged here, while the other methods pass the whole
			// exception.
			Log.e(e.getMessage());
		}
		return result;
	}

	/**
	 * 获取账号（号码或邮箱）绑定情况
	 *
	 * @param account
	 *            标识
	 * @param accountType
	 *            号码类型
	 */
	public String getBindingInfo(String account, int accountType) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_bingdinginfo);
		String result = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("saccount", account);
			// Login types map to server types: 4 (account) becomes 1, 1 (phone) becomes 2, and 2
			// (email) becomes 3. Any other value leaves type 0, so "0" is posted.
			int type = 0;
			// 登录类型转换为服务器的账号类型
			switch (accountType) {
			case 4:
				type = 1;
				break;
			case 1:
				type = 2;
				break;
			case 2:
				type = 3;
				break;

			default:
				break;
			}
			map.put("accountType", Integer.toString(type));
			result = new WebTool(context).doPostString(url, map);
			if (isNeedLogin(result) && reLogin()) {
				result = getBindingInfo(account, accountType);
			} else {
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 通过短信重置密码
	 *
	 * @param phone
	 *            加密手机号
	 * @param code
	 *            用户提交的验证码
	 * @param psw
	 *            新的密码
	 * @return
	 */
	public String findPswBySms(String phone, String code, String psw) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_resetPwsBySms);
		String result = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sencryptPhone", phone);
			map.put("code", code);
			map.put("spassword", psw);
			// Neither reset method checks isNeedLogin or logs the reply; the text is returned as
			// received.
			result = new WebTool(context).doPostString(url, map);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 通过邮箱重置密码
	 *
	 * @param email
	 *            加密邮箱
	 */
	public String findPswByEmail(String email) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_resetPwsByEmail);
		String result = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sencryptEmail", email);
			result = new WebTool(context).doPostString(url, map);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 账号绑定手机号码
	 *
	 * @param phone
	 *            手机号
	 * @param code
	 *            验证码
	 * @return
	 */
	public String bindPhone(String phone, String code) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_phonebind);
		String result = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sidphone", phone);
			map.put("code", code);
			result = new WebTool(context).doPostString(url, map);
			if (isNeedLogin(result) && reLogin()) {
				result = bindPhone(phone, code);
			} else {
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 号码解除绑定
	 *
	 * @param phone
	 *            手机号
	 * @param code
	 *            验证码
	 * @return
	 */
	public String unbindPhone(String phone, String code) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_phoneunbind);
		String result = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sidphone", phone);
			map.put("code", code);
			result = new WebTool(context).doPostString(url, map);
			if (isNeedLogin(result) && reLogin()) {
				result = unbindPhone(phone, code);
			} else {
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 获取绑定账号的信息
	 *
	 * @param accout
	 *            标识
	 * @param accoutType
	 *            号码类型
	 * @return
	 */
	public String getAccoutInfo(String accout, String accoutType) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_accountinfo);
		String result = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("saccount", accout);
			// accountType is forwarded unchanged, unlike getBindingInfo, which maps login types to
			// server types first.
			map.put("accountType", accoutType);
			result = new WebTool(context).doPostString(url, map);
			Log.d(result);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 账号绑定邮箱
	 *
	 * @param semail
	 *            邮箱
	 * @return
	 */
	public String bindEmail(String semail) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_emailbind);
		String result = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sidemail", semail);
			result = new WebTool(context).doPostString(url, map);
			if (isNeedLogin(result) && reLogin()) {
				result = bindEmail(semail);
			} else {
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 邮箱解绑
	 *
	 * @param email
	 *            邮箱
	 * @return
	 */
	public String unbindEmail(String email) {
		String url = getBaseUrlPrefix(context)
				+ context
						.getString(R.string.fxusercenter_interface_emailunbind);
		String result = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sidemail", email);
			result = new WebTool(context).doPostString(url, map);
			if (isNeedLogin(result) && reLogin()) {
				result = unbindEmail(email);
			} else {
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 判断是否需要重新登录
	 *
	 * @param result
	 * @return
	 */
	private boolean isNeedLogin(String result) {
		try {
			// Returns true only when the reply is JSON with success false and the integer under
			// the error-code key, whose name is read from resources, equals 700. When success is
			// true, getInt is skipped by short-circuit. Unparseable text, including the empty
			// string left after a failed request, or a missing key raises JSONException and yields
			// false, so such replies are returned without retry.
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.getBoolean("success")
					&& jsonObject
							.getInt(context
									.getString(R.string.fx_usercenter_pub_errorCode)) == 700) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 重新登陆
	 *
	 * @return
	 */
	private boolean reLogin() {
		boolean flag = false;
		try {
			// Missing preferences read as empty strings, so login is still attempted with an empty
			// account or password.
			String account = PreTool.getString("user_name", "", "user_info",
					context);
			String psw = PreTool.getString("pwd", "", "user_info", context);
			FxSecurity security = new FxSecurity();
			// Only the user name is passed through FxSecurity.encrypt2; the stored password is
			// sent as read.
			account = security.encrypt2(account);
			FxUserCenterInterfaceTool interfaceTool = new FxUserCenterInterfaceTool(
					context);
			// The login goes through a fresh instance on the same Context and always uses login
			// type 1, the phone path.
			String result = interfaceTool.login(account, psw, 1);
			JSONObject jsonObject = new JSONObject(result);
			// Only a reply whose success field is true returns true and makes the caller repeat
			// its request. A non-JSON reply or a missing success field throws JSONException and
			// leaves flag false.
			flag = jsonObject.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
}
