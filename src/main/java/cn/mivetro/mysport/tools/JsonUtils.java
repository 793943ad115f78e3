package cn.mivetro.mysport.tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a string field from an org.json object, turning an absent or null field into an empty
 * string.
 */
public abstract class JsonUtils {
    public static String getString(JSONObject jsonObject, String key) {
        // isNull is true both for a missing key and for an explicit JSON null. Other values pass
        // through getString, which gives their text form.
        if (jsonObject.isNull(key)) {
            return "";
        } else {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
