package cn.mivetro.luop.common.ads.pub;

import android.content.Context;

import cn.mivetro.android.pub.Response;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.ResourceTool;
import cn.mivetro.android.tools.WebTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.luop.common.ads.pojo.db.AppRecommend;
import cn.mivetro.luop.common.ads.pojo.db.PushMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterfaceTool {
	
	//成功
	public static final int FLAG_SUCESS_INT = 1;
	//失败
	public static final int FLAG_FAILE_INT = 0;
	
	/**
	 * 协议
	 */
	private static final String PROTOCOL = "https://";

	private WebTool webTool;
	
	/**
	 * Each request method overwrites this with its full address before it posts.
	 */
	private String url = "";
	
	private Context context;
	
	public InterfaceTool(Context context){
		this.context = context;
		webTool = new WebTool(context);
	}
	
	/**
	 * 获取基础路径
	 * @param context
	 * 			上下文
	 * @return 基础路径
	 */
	public static String getBaseUrlPrefix(Context context){
		StringBuffer sb = new StringBuffer(PROTOCOL);
		
		sb.append(context.getString(ResourceTool.getStringId(context, "fx_common_ads_interface_ip")));
		sb.append(":").append(context.getString(ResourceTool.getStringId(context, "fx_common_ads_interface_port")));
		
		String projectName = context.getString(ResourceTool.getStringId(context, "fx_common_ads_interface_pro_name"));
		if(projectName != null && projectName.trim().length() > 0){
			sb.append("/").append(projectName);
		}
		
		return sb.toString();
	}

	/**
	 * 获取推荐应用列表
	 * @param index
	 * 			页码
	 * @param pageSize
	 * 			每页数量
	 * @return	结果
	 */
	public Response getAppRecommend(int index, int pageSize){
		this.url = new StringBuilder(getBaseUrlPrefix(context)).append(context.getString(ResourceTool.getStringId(context, "fx_common_ads_interface_app_recommend"))).toString();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("s_appkey", context.getString(ResourceTool.getStringId(context, "fx_common_ads_app_key")));
			// Page index and page size go out as decimal strings under "page" and "rows".
			map.put("page", new StringBuilder().append(index).toString());
			map.put("rows", String.valueOf(pageSize));
			String json = webTool.doPostString(this.url, map);
			// A null or blank body fails with a null message, not with the localized exception
			// text.
			if(null == json || json.trim().length() == 0){
				return new Response(FLAG_FAILE_INT, null);
			}
			JSONObject jsonObject = new JSONObject(json);
			
			// getString turns a JSON boolean false into "false", so both the boolean and the
			// string match. A missing "success" key throws and ends in the catch.
			String s_sucess = jsonObject.getString("success");
			if("false".equals(s_sucess)){
				String s_msg = jsonObject.getString("msg");
				return new Response(FLAG_FAILE_INT, s_msg);
			}
			
			// Reading "data" as a string and parsing it again accepts either a real JSON array or
			// a string that holds one.
			JSONArray array = new JSONArray(jsonObject.getString("data"));
			
			JSONObject jsonObjBean = null;
			List<AppRecommend> appRecommends = new ArrayList<AppRecommend>();
			AppRecommend appRecommendBean = null;
			
			// Each field goes through getJsonString, so a missing or null field becomes empty
			// instead of failing the whole page.
			for(int i = 0 ; i < array.length() ; i++){
				jsonObjBean = array.getJSONObject(i);
				appRecommendBean = new AppRecommend();
				appRecommendBean.setS_name(getJsonString(jsonObjBean,
						"s_name"));
				appRecommendBean.setS_pictures(getJsonString(jsonObjBean,
						"s_pictures"));
				appRecommendBean.setS_url(getJsonString(jsonObjBean,
						"s_url"));
				appRecommendBean.setS_size(getJsonString(jsonObjBean,
						"s_size"));
				appRecommendBean.setS_des(getJsonString(jsonObjBean,
						"s_des"));
				appRecommendBean.setN_sort(PubTool.parseInt(getJsonString(jsonObjBean,
						"n_sort")));
				appRecommends.add(appRecommendBean);
			}
			Response response = new Response(FLAG_SUCESS_INT, appRecommends);
			// total is read after the list is built. If it is missing, getInt throws and the whole
			// call fails even though the items were parsed.
			response.setIntValue(jsonObject.getInt("total"));
			
			return response;
		} catch (Exception e) {
			Log.e(e);
			return new Response(FLAG_FAILE_INT, 
					context.getString(ResourceTool.getStringId(context, "fx_common_ads_request_exception")));
		}
	}
	
	/**
	 * Fetches all push messages for the app key. No paging parameters are sent and no total is set
	 * on the response.
	 */
	public Response getPushMsgOriginal(){
		this.url = new StringBuilder(getBaseUrlPrefix(context)).append(context.getString(ResourceTool.getStringId(context, "fx_common_ads_interface_push_msg_original"))).toString();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("s_appkey", context.getString(ResourceTool.getStringId(context, "fx_common_ads_app_key")));
			String json = webTool.doPostString(this.url, map);
			if(null == json || json.trim().length() == 0){
				return new Response(FLAG_FAILE_INT, null);
			}
			JSONObject jsonO = new JSONObject(json);
			String s_sucess = jsonO.getString("success");
			if("false".equals(s_sucess)){
				String s_msg = jsonO.getString("msg");
				return new Response(FLAG_FAILE_INT, s_msg);
			}
			
			JSONObject jsonObject = new JSONObject(json);
			// Unlike getAppRecommend, "data" must be an actual JSON array here.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			
			JSONObject jsonObjBean = null;
			List<PushMsg> pushMsgList = new ArrayList<PushMsg>();
			PushMsg pushMsgBean = null;
			for(int i = 0 ; i < jsonArray.length() ; i++){
				jsonObjBean = jsonArray.getJSONObject(i);
				pushMsgBean = new PushMsg();
				// These reads use getString and getInt directly, so one item missing any field
				// fails the whole request through the catch.
				pushMsgBean.title = jsonObjBean.getString("title");
				pushMsgBean.detail = jsonObjBean.getString("detail");
				pushMsgBean.iconUrl = jsonObjBean.getString("iconUrl");
				pushMsgBean.adImageUrl = jsonObjBean.getString("adImageUrl");
				pushMsgBean.downloadUrl = jsonObjBean.getString("downloadUrl");
				pushMsgBean.type = PubTool.parseInt(jsonObjBean.getString("type"));
				// The server's n_id becomes id. lastShowDate and showCount keep their field
				// defaults.
				pushMsgBean.id=jsonObjBean.getInt("n_id");
				pushMsgBean.cycleType=jsonObjBean.getInt("cycleType");
				pushMsgBean.count=jsonObjBean.getInt("count");
				pushMsgList.add(pushMsgBean);
			}

			Response response = new Response(FLAG_SUCESS_INT, pushMsgList);
			
			return response;
		} catch (Exception e) {
			Log.e(e);
			
			return new Response(FLAG_FAILE_INT, context.getString(ResourceTool.getStringId(context, "fx_common_ads_request_exception")));
		}
	}
	
	/**
	 * 获取JSONObject的String值，去掉"null"字符串
	 * @param jsonObject
	 * 			JSONObject
	 * @param s_name
	 * 			字段名
	 * @return 值
	 */
	private String getJsonString(JSONObject jsonObject, String s_name){
		// Returns an empty string when the key is missing, logging a warning. It does the same
		// when the value is JSON null, which getString renders as "null".
		String ret = "";
		try {
			ret = jsonObject.getString(s_name);
		} catch (JSONException e) {
			Log.w(e);
			return ret;
		}
		if("null".equals(ret)){
			ret = "";
		}
		return ret;
	}
	
}
