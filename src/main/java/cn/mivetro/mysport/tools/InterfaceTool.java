/*
 * Wraps the app's server endpoints so that each public method builds a URL, posts a parameter map
 * through WebTool and returns the raw response text, or "" when the request throws. URLs are
 * assembled from string resources: getBaseUrlPrefix gives protocol, host, port and optional
 * project name for the main server, and getLttBaseUrlPrefix gives a second server's prefix, with
 * an endpoint path appended to either. Most main-server calls pass their response to isNeedLogin;
 * when it reports error code 700 and reLogin succeeds with the credentials stored in the
 * "user_info" preferences, the method calls itself again with the same arguments. Calls that use
 * the second prefix, plus logout, autologin, login and isNeedUpdate, skip that check. Every call
 * blocks until WebTool returns, and getCookie rebuilds a cookie header from session data saved
 * under the "web" preferences.
 */
package cn.mivetro.mysport.tools;

import android.content.Context;
import android.text.TextUtils;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.WebTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;
import cn.mivetro.mysport.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the Context, so a fresh instance per request is as good as a shared one.
 * Each network call creates its own WebTool and FxSecurity objects.
 */
public class InterfaceTool {
	/**
	 * Supplies string resources, preferences and WebTool for every call. Only getCookie guards
	 * against null; the other methods dereference it directly.
	 */
	private Context context;
	/**
	 * Prefix shared by both base-URL builders, so every endpoint in this class is reached over
	 * HTTPS.
	 */
	private static final String PROTOCOL = "https://";
	public static final String FLAG_RESULT = "result";
	/**
	 * String form of the failure flag below; getTrackDetail uses FLAG_FAILE as the sentinel
	 * meaning "send no pkId".
	 */
	public static final String FLAG_SUCESS = "0";
	public static final String FLAG_FAILE = "-1";
	public static final int FLAG_SUCESS_INT = 0;
	public static final int FLAG_FAILE_INT = -1;
	public static final String FLAG_MSG = "msg";

	public InterfaceTool(Context context) {
		this.context = context;
	}

	public static String getBaseUrlPrefix(Context context) {
		StringBuffer sb = new StringBuffer(PROTOCOL);
		sb.append(context.getString(R.string.interface_ip));
		sb.append(":").append(context.getString(R.string.interface_port));
		String projectName  = context.getString(R.string.interface_pro_name);
		if(projectName != null && projectName.trim().length() > 0)
			sb.append("/").append(projectName);

		return sb.toString();
	}

	/**
	 * 注销
	 * 
	 * @return
	 */
	public String logout() {
		// Posts with a null parameter map and does no session check, so an expired-session
		// response is returned unchanged.
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_logout);
		String result = "";
		try {
			// Any exception, including network failure, is logged and leaves result as "".
			result = new WebTool(context).doPostString(url, null);

		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 自动登陆
	 * 
	 * @return
	 */
	public boolean autologin(Context context) {
		// Uses the context parameter, not the field, for the URL, preferences and WebTool.
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_auto_login);
		String strSpName = "user_info";
		String username = PreTool.getString("user_name", "", strSpName, context);
		// Only the account is passed through encrypt2; the stored password is sent exactly as
		// saved, unlike login(), which deciphers and re-encrypts it.
		username = new FxSecurity().encrypt2(username);
		String pwd = PreTool.getString("pwd", "", strSpName, context);
		Log.i("username" + username);
		boolean blnReturn = false;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("account", username);
			map.put("password", pwd);
			String result = new WebTool(context).doPostString(url, map);
			JSONObject json = new JSONObject(result);
			// Returns false when the post throws, the body is not JSON or "success" is missing,
			// because each of these lands in the catch with blnReturn still false.
			blnReturn = json.getBoolean("success");
		} catch (Exception e) {
			Log.e(e);
		}
		return blnReturn;
	}
	public String getLastMaxDate() {
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getlastmaxdate);
		String result = "";
		try {			
			Map<String, String> map = new HashMap<String, String>();			
			// The map is empty, so the request carries no parameters beyond what WebTool adds
			// itself.
			result = new WebTool(context).doPostString(url, map);
			Log.i(result);
			// Nested form of the retry used elsewhere: only when the session has expired is
			// reLogin tried, and only on its success is the request repeated. If reLogin fails,
			// the 700 response is returned.
			if(isNeedLogin(result)){
				if(reLogin()){
					return getLastMaxDate();
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	/**
	 * 登录
	 * @return
	 */
	public String login() {
		// Returns the raw JSON body whether or not the login succeeded; callers must read
		// "success" themselves.
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_login);
		String result = "";
		String strSpName = "user_info";
		String username = PreTool.getString("user_name", "", strSpName, context);
		String pwd =  PreTool.getString("pwd", "", strSpName, context);

		username = new FxSecurity().encrypt2(username);
		// The stored password is deciphered, its first and last characters are dropped, and the
		// rest is encrypted again. For a deciphered value of length 6, substring(1, 5) keeps the
		// four middle characters.
		pwd = new FxSecurity().decipher2(pwd);
		// These steps sit outside the try, so a deciphered value shorter than two characters makes
		// substring throw to the caller instead of returning "".
		pwd = pwd.substring(1, pwd.length()-1);
		pwd = new FxSecurity().encrypt2(pwd);

		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sidphone", username);
			map.put("spassword", pwd);
			Log.i(url);
			result = new WebTool(context).doPostString(url, map);
			JSONObject json = new JSONObject(result);
			boolean isSucess = json.getBoolean("success");
			// On a failed login the server's "msg" is shown as a toast through the stored context;
			// a missing "msg" throws into the catch, which skips the toast.
			if (!isSucess) {
				PubTool.showDefaultToast(context, json.getString("msg"));
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	public String getTracesByDate(String index, String page) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getTracesByDate);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The key "paramenter" is what the server receives, so it must stay spelled this way.
		paramsMap.put("paramenter", index);
		paramsMap.put("page", page);
		try {
			result = new WebTool(context).doPostString(url, paramsMap);
			// Unlike the other retrying methods, logging happens after the retry check, so the
			// result of a successful retry is logged by the recursive call.
			if(isNeedLogin(result)){
				if(reLogin()){
					return getTracesByDate(index, page);
				}
			}
			Log.i(result);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 历史详情记录
	 * @param sDateStart
	 * @param sDateEnd
	 * @return
	 */
	public String getTrackDetail(String sDateStart, String sDateEnd) {
		// Passes FLAG_FAILE so the three-argument overload omits pkId entirely.
		return getTrackDetail(sDateStart, sDateEnd, FLAG_FAILE);
	}
	
	/**
	 * Returns only the URL, for callers that post the request themselves.
	 */
	public String getTrackDetailUrl(){
		return getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getTrackDetail);
	}
	
	/**
	 * 历史详情记录
	 * @param sDateStart
	 * @param sDateEnd
	 * @param pkId 如果不需合并调用，传入id(所有合并的数据的主键)
	 * 
	 * @return
	 */
	public String getTrackDetail(String sDateStart, String sDateEnd, String pkId) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getTrackDetail);
		Map<String, String> map = new HashMap<String, String>();
		map.put("enddatestr", sDateEnd);
		map.put("startdatestr", sDateStart);
		// pkId is compared by equals before the try, so a null pkId throws to the caller; "-1"
		// means no merge id is sent.
		if(!pkId.equals(FLAG_FAILE))
			map.put("pkId", pkId);

		try {			
			result = new WebTool(context).doPostString(url, map);
			// The && short-circuits: reLogin runs only for an expired session, and a failed
			// re-login falls through to logging and returns the expired-session body.
			if(isNeedLogin(result) && reLogin()){
				return getTrackDetail(sDateStart, sDateEnd, pkId);
			}	else{
				Log.i(result);
			}		
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 获取保存计步url
	 * 
	 * @return
	 */
	public String getSaveTracesUrl() {
		// Same path as saveTraces uses, for callers that post the request themselves.
		return getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_saveTraces);
	}
	/**
	 * 获取保存睡眠url
	 * 
	 * @return
	 */
	public String getSaveSleepUrl() {
		return getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_saveSleep);
	}
	public String saveTraces(String traces) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_saveTraces);
		
		Map<String, String> map = new HashMap<String, String>();
		// The whole traces payload travels as one form value under "traces"; its format is fixed
		// by the caller.
		map.put("traces", traces);
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return saveTraces(traces);
			}else{
				Log.i(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;

	}

	public String getExtraInfo() {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getExtraInfo);
		Map<String, String> map = new HashMap<String, String>();

		try {
			// No parameters are sent; the server identifies the user by session.
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getExtraInfo();
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
			// The exception is reported twice, once through the app logger and once to standard
			// error.
			e.printStackTrace();
		}
		return result;
	}

	public String saveExtraInfo(String weight, String height) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_saveExtraInfo);
		Map<String, String> map = new HashMap<String, String>();

		// Weight and height are passed as strings exactly as given; no validation or unit
		// conversion happens here.
		map.put("sweightStr", weight);
		map.put("sheightStr", height);
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return saveExtraInfo(weight,height);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 添加关注
	 * 
	 * @param sidphone
	 * @param info
	 * @return
	 */
	public String addFocus(String sidphone, String info) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_focus_add);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sidphone", sidphone);
		// info travels under "srequestMark" alongside the target's "sidphone".
		map.put("srequestMark", info);
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return addFocus(sidphone, info);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);

		}
		return result;
	}

	/**
	 * 获取关注列表
	 * 
	 * @param page
	 * @return
	 */
	public String getFocusList(String page) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_focus_list);
		Map<String, String> map = new HashMap<String, String>();
		try {
			// The put sits inside the try only by placement; nothing in it can throw for a
			// HashMap.
			map.put("page", page);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getFocusList(page);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 获取已经同意的关注好友列表
	 * 
	 * @param curPage
	 * @param row
	 * @return
	 */
	public String getFriendsList(String curPage, int row) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getAgreedFriendsData);
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("page", curPage);
			// row is converted to its decimal string, so 20 becomes "20".
			map.put("rows", Integer.toString(row));
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getFriendsList(curPage,row);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 获取动态数据
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public String getTracedataByDate(String date1, String date2) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getTracedataByDate);
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("startdatestr", date1);
			map.put("enddatestr", date2);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getTracedataByDate(date1,date2);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 获取所有好友动态列表数据
	 * 
	 * @param page
	 * @return
	 */
	public String getMessageList(String page) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getFriendsStateData);
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("page", page);
			// The page size is fixed at "10"; only the page number varies.
			map.put("rows", "10");
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getMessageList(page);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 状态更新
	 * 
	 * @param handelType
	 *            1; // 同意关注 2；// 拒绝关注 3;//取消关注
	 * @return
	 */
	public String updateFocusState(String handelType, String nmemberId) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_focus_handler);
		Map<String, String> map = new HashMap<String, String>();
		// handelType is sent as given and not checked here, so any string reaches the server.
		map.put("handelType", handelType);
		map.put("nmemberId", nmemberId);
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return updateFocusState(handelType,nmemberId);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 更新备注
	 * 
	 * @param parameterId
	 * @param mark
	 * @return
	 */
	public String updateMark(String parameterId, String mark) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_focus_updatemark);
		Map<String, String> map = new HashMap<String, String>();
		// Same retry pattern: one recursive call per expired session that re-login can renew.
		map.put("parameterId", parameterId);
		map.put("mark", mark);
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return updateMark(parameterId,mark);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}

	/**
	 * 取消关注
	 * 
	 * @param parameterId
	 * @return
	 */
	public String cancleFocus(String parameterId) {
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_focus_cancle);
		Map<String, String> map = new HashMap<String, String>();
		// Only the relation id is sent; the current user comes from the session.
		map.put("parameterId", parameterId);
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return cancleFocus(parameterId);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 保存睡眠数据
	 * @param data  json数据
	 * @return
	 */
	public String saveSleepData(String data){
		String result  = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_saveSleep);
		
		Map<String, String> map = new HashMap<String, String>();
		// The caller supplies already-serialized JSON; it is sent as one form value under "sleep".
		map.put("sleep", data);
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return saveSleepData(data);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * URL-only accessor, like getTrackDetailUrl and getSleepDataUrl's peers.
	 */
	public String getSleepDataUrl(){
		return getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getSleepData);
	}
	
	/**
	 * 获取睡眠数据
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public String getSleepData(String startDate,String endDate){
		String result  = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getSleepData);
		
		Map<String, String> map = new HashMap<String, String>();
		// Date strings are forwarded unchanged; their format is whatever the server expects.
		map.put("startdatestr", startDate);
		map.put("enddatestr", endDate);
		
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getSleepData(startDate,endDate);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 判断是否需要重现登录
	 * @param result
	 * @return
	 */
	private boolean isNeedLogin(String result){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			boolean isSuccess = jsonObject.getBoolean("success");
			if(!isSuccess){
				int errorCode = jsonObject.getInt(context.getString(R.string.fx_usercenter_pub_errorCode));
				// 700: 会话失效
				if(errorCode == 700){
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 重新登陆
	 * @return
	 */
	private boolean reLogin(){
		String strSpName = "user_info";
		// The initial true is always overwritten, either by the parsed flag or by the catch.
		boolean blnSucess = true;
		try {
			String account = PreTool.getString("user_name", "",strSpName, context);
			String psw = PreTool.getString("pwd", "", strSpName, context);
			String seaccount = new FxSecurity().encrypt2(account);
			String result = new FxUserCenterInterfaceTool(context).login(
					seaccount, psw, 1);
			JSONObject json = new JSONObject(result);
			blnSucess = json.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
			blnSucess = false;
		}
		return blnSucess;
	}
	
	/**
	 * 获取拉拉通地理位置信息
	 * @param lat
	 * @param lng
	 * @param radius
	 * @param id
	 * @return
	 */
	public String getLttLocation(String lat,String lng,int radius,String id){
		String result = "";
		// Uses the second server's prefix and performs no session check, so an error body is
		// returned as is.
		String url = getLttBaseUrlPrefix(context)
				+ context.getString(R.string.interface_ltt_location);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("lat", lat);
		map.put("lng", lng);
		// radius is sent as its decimal string, so 500 becomes "500".
		map.put("radius", Integer.toString(radius));
		map.put("id", id);
		// "type" is always sent as "0" by this method.
		map.put("type", "0");		
		try {
			result = new WebTool(context).doPostString(url, map);
			Log.d(result);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 上传拉拉通数据
	 * @param snCode
	 * @param userName
	 * @return
	 */
	public String uploadLttData(String snCode ,String userName){
		String result = "";
		// No retry or session check; the body is logged and returned.
		String url = getLttBaseUrlPrefix(context)
				+ context.getString(R.string.interface_ltt_registerTicket);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("sn", snCode);
		map.put("id", userName);		
		try {
			result = new WebTool(context).doPostString(url, map);
			Log.d(result);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 上传拉拉通图片
	 * @param id
	 * @param path
	 * @param paymethod
	 * @return
	 */
	public String uploadLttPic(String id ,String path ,String paymethod){
		String result = "";
		String url = getLttBaseUrlPrefix(context)
				+ context.getString(R.string.interface_ltt_submitTicket);
		
		try {
			// When the file does not exist no request is sent; is stays null, constructing the
			// reader then throws, and the catch leaves result as "".
			File file = new File(path);
			InputStream is = null;
			Map<String, String> map = new HashMap<String, String>();
			if(file.exists()){
				map.put("id", id);
				map.put("paymethod", paymethod);
				is = new WebTool(context).doPostUploadFileAndParams(url, "img",file,map,"utf-8");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			try {
				// Only the first line of the response is read, so a multi-line body is truncated
				// to that line; the reader and its stream are closed in the finally whether or not
				// reading succeeds.
				result = reader.readLine();
			} finally {
				reader.close();
			}
			Log.d(result);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 获取拉拉通标语
	 * @param id
	 * @param lat
	 * @param lng
	 * @return
	 */
	public String getLttBanner(String id ,String lat,String lng){
		String result = "";
		String url = getLttBaseUrlPrefix(context)
				+ context.getString(R.string.interface_ltt_getbanner);
		
		// Sent to the second server with no session check.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("lat", lat);
		map.put("lng", lng);
		try {
			result = new WebTool(context).doPostString(url, map);
			Log.d(result);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	public static String getLttBaseUrlPrefix(Context context) {
		StringBuffer sb = new StringBuffer(PROTOCOL);
		sb.append(context.getString(R.string.interface_ltt_ip));
		sb.append("/").append(context.getString(R.string.interface_ltt_port));
		sb.append("/");
		return sb.toString();
	}
	
	/**
	 * Rebuilds a cookie header from a JSON object saved in the "web" preferences under the main
	 * server's host string. Each key becomes "key=value;", so {"a":"1","b":"2"} yields "a=1;b=2;"
	 * in the order the keys iterator gives.
	 */
	public String getCookie(){
		// A null context returns null, while missing session data returns "", so callers must
		// handle both.
		if(context == null){
			return null;
		}
		String host = context.getResources().getString(R.string.interface_ip);
		String sessionInfo = PreTool.getString(host, "","web",context);		
		StringBuilder cookie = new StringBuilder();
		if(!TextUtils.isEmpty(sessionInfo)){
			try {
				JSONObject jsonObjec = new JSONObject(sessionInfo);
				Iterator<?> iterator = jsonObjec.keys();				
				while(iterator.hasNext()){
					String key = (String)iterator.next();
					String value = jsonObjec.getString(key);
					cookie.append(key).append("=").append(value).append(";");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cookie.toString();							
	}
	
	/**
	 * 判断该设备是否被本人或者其他人绑定
	 * @param macAdress
	 * @return
	 */
	public String isDeviceBind(String macAdress){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_isDeviceBinded);
		
		Map<String, String> map = new HashMap<String, String>();
		// The MAC address is forwarded unchanged under "sdeviceMac".
		map.put("sdeviceMac", macAdress);		
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return isDeviceBind(macAdress);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 绑定设备
	 * @param bindType
	 * @param macAdress
	 * @param version
	 * @param sn 
	 * @return
	 */
	public String bindDevice(int bindType, String macAdress, String version, String sn){
		String result = "";
		String url = getBaseUrlPrefix(context) 
				+ context.getString(R.string.interface_bindDevice);
		
		Map<String, String> map = new HashMap<String, String>();
		// bindType goes out as its decimal string under "noperateType"; its meaning is defined by
		// the server.
		map.put("noperateType", Integer.toString(bindType));
		map.put("sdeviceMac", macAdress);
		map.put("sdeviceVersion", version);
		map.put("sdeviceSn", sn);
				
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return bindDevice(bindType ,macAdress,version,sn);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	
	/**
	 * 获取绑定设备信息
	 * @return
	 */
	public String getBindDeviceInfo(){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getBindDevice);
		
		// Empty map; the bound device is looked up by the session's user.
		Map<String, String> map = new HashMap<String, String>();	
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getBindDeviceInfo();
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 保存天数据
	 * @param data
	 * @return
	 */
	public String saveDayTrace(String data){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_saveDayTrace);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {
			// The day-level payload is sent as one value under "dayTraces", the same key
			// uploadAllData uses.
			map.put("dayTraces", data);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return saveDayTrace(data);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 保存睡眠天数据
	 * @param data
	 * @return
	 */
	public String saveDaySleep(String data){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_saveDaySleep);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {
			// Sent under "daySleeps", matching the key used by uploadAllData.
			map.put("daySleeps", data);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return saveDaySleep(data);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 获取同步计步天数据
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public String getDayTrace(String startDate,String endDate){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getDayTrace);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {
			// Day queries use "sstartDate"/"sendDate", unlike the detail queries, which use
			// "startdatestr"/"enddatestr".
			map.put("sstartDate", startDate);
			map.put("sendDate", endDate);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getDayTrace(startDate,endDate);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	
	/**
	 * 获取同步睡眠天数据
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public String getDaySleep(String startDate,String endDate){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getDaySleep);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {
			map.put("sstartDate", startDate);
			map.put("sendDate", endDate);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getDaySleep(startDate,endDate);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 保存目标
	 * @param target
	 * @param weeks
	 * @return
	 */
	public String saveTarget(String target,String weeks){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_setUserTraceGoals);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {
			// Both values are forwarded as strings: target under "ngoalSteps" and weeks under
			// "ngoalTime".
			map.put("ngoalSteps", target);
			map.put("ngoalTime", weeks);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return saveTarget(target,weeks);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	
	/**
	 * 保存自动睡眠时间
	 * @param startTime
	 * @param endTime
	 * @param mode
	 * @return
	 */
	public String saveSleepTime(String startTime,String endTime , int mode){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_setSleepSwitchTime);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {
			map.put("dstartTime", startTime);
			map.put("dendTime", endTime);
			// mode is converted by string concatenation, so 1 becomes "1".
			map.put("nautochange", mode+"");
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return saveSleepTime(startTime,endTime,mode);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	
	/**
	 * 获取我的排名
	 * @return
	 */
	public String getMineRank(){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getMineRank);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {			
			// Parameterless request that relies on the session cookie to identify the user.
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getMineRank();
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 获取我的世界排名
	 * @return
	 */
	public String getMineRankInWorld(){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getMineTodayWorldRank);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {			
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getMineRankInWorld();
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	
	/**
	 * Paging values are converted to decimal strings; page 2 with 20 rows sends "2" and "20".
	 */
	public String getWorldRankList(int page , int rows){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getTodayWorldRank);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {			
			map.put("page", Integer.toString(page));
			map.put("rows", Integer.toString(rows));
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getWorldRankList(page,rows);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 获取反馈历史记录
	 * @param page
	 * @param rows
	 * @return
	 */
	public String getFeedBackHistory(int page , int rows){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_getFeedBackHistory);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {			
			// Same paging encoding as getWorldRankList.
			map.put("page", Integer.toString(page));
			map.put("rows", Integer.toString(rows));
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getFeedBackHistory(page,rows);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 添加反馈意见
	 * @param content
	 * @return
	 */
	public String addFeedBack(String content){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_addFeedBack);
		
		Map<String, String> map = new HashMap<String, String>();			
		try {
			// The feedback text is sent unchanged under "smsg".
			map.put("smsg", content);			
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return addFeedBack(content);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 是否需要更新
	 * @param version
	 * @return
	 */
	public String isNeedUpdate(int version){
		// Performs no session check, so it works, or returns the error body, without a logged-in
		// user.
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_isNeedUpdate);
		
		Map<String, String> map = new HashMap<String, String>();
		try {
			// The integer version is sent as a decimal string under "sappVersion", so 12 becomes
			// "12".
			map.put("sappVersion", version+"");
			result = new WebTool(context).doPostString(url, map);
			Log.d(result);
		} catch (Exception e) {
			Log.e(e);
		}
		
		return result;
	}
	/**
	 * 上传所有历史数据
	 * @param trace
	 * @param sleep
	 * @param dayTrace
	 * @param daySleep
	 * @return
	 */
	public String uploadAllData(String trace,String sleep,String dayTrace,String daySleep){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_update_all_data);
		
		Map<String, String> map = new HashMap<String, String>();	
		try {
			// All four payloads go in one request; a null argument is put into the map as is and
			// handled however WebTool treats null values.
			map.put("traces", trace);
			map.put("sleeps", sleep);
			map.put("dayTraces", dayTrace);
			map.put("daySleeps", daySleep);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return uploadAllData(trace,sleep,dayTrace,daySleep);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	/**
	 * 设备引导
	 * @return
	 */
	public String getDeviceGuide(){
		// Builds and returns the guide URL without making any request.
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_device_guide);
		return url ;
	}
	
	/**
	 * 检查版本号
	 * @param version
	 * @return
	 */
	public String checkDeviceVersion(String version){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_check_device_version);
		Map<String, String> map = new HashMap<String, String>();
		try {
			// The version string is forwarded unchanged under "sdeviceVersion".
			map.put("sdeviceVersion", version);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return checkDeviceVersion(version);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 获取短信验证码
	 * @param phone
	 * @return
	 */
	public String getBestPayCode(String phone, int type){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_bestPay_getCode);
		
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("sphone", phone);
			// type is sent as its decimal string under "nbusinessType".
			map.put("nbusinessType", Integer.toString(type));
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getBestPayCode(phone , type);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 翼支付绑定
	 * @param phone
	 * @param id
	 * @param device
	 * @param code
	 * @return
	 */
	public String bestPayBind(String phone , String id , String device , String code){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_bestPay_bind);
		Map<String, String> map = new HashMap<String, String>();
		try {
			// Four values make up the bind request: phone, id number, device serial and the SMS
			// code obtained through getBestPayCode.
			map.put("sphone", phone);
			map.put("sidNo", id);
			map.put("nserialNo", device);
			map.put("ssmsCode", code);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return bestPayBind(phone ,id,device,code);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 翼支付解绑
	 * @param phone
	 * @param code
	 * @return
	 */
	public String bestPayUnBind(String phone , String code){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_bestPay_unbind);
		Map<String, String> map = new HashMap<String, String>();
		try {
			// Unbinding needs only the phone and a fresh SMS code.
			map.put("sphone", phone);
			map.put("ssmsCode", code);
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return bestPayUnBind(phone ,code);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 获取翼支付使用记录
	 * @return
	 */
	public String bestPayHistory(){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_bestPay_history);
		Map<String, String> map = new HashMap<String, String>();
		try {
			// Parameterless, session-identified request, with the same retry-on-700 behaviour as
			// the other main-server calls.
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return bestPayHistory();
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 获取bestpay是否已经绑定该设备
	 * @return
	 */
	public String bestPayCard(){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_bestPay_isBind);
		Map<String, String> map = new HashMap<String, String>();
		try {
			// No device parameter is sent; the server answers for the session's user.
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return bestPayCard();
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * 上传健康数据的url
	 * @return
	 */
	public String getUploadHealthDataUrl(){
		// Same endpoint resource as uploadAllData, exposed for callers that post the data
		// themselves.
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_update_all_data);
		return url;
	}
	
	/**
	 * 根据sn获取bestpayCard数据
	 * @param sn
	 * @return
	 */
	public String getBestPayCardBySn(String sn){
		String result = "";
		String url = getBaseUrlPrefix(context)
				+ context.getString(R.string.interface_bestPayCardBySn);
		Map<String, String> map = new HashMap<String, String>();
		// The serial is sent under "nserialNum", while bestPayBind uses "nserialNo" for its serial
		// field.
		map.put("nserialNum", sn);
		try {
			result = new WebTool(context).doPostString(url, map);
			if(isNeedLogin(result) && reLogin()){
				return getBestPayCardBySn(sn);
			}else{
				Log.d(result);
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
}
