package cn.mivetro.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers: (key, value or default, preference file name, context). Writes are
 * committed at once.
 */
public class PreTool {

	private static SharedPreferences pre(String file, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def, String file, Context context) {
		return pre(file, context).getString(key, def);
	}

	public static void putString(String key, String value, String file, Context context) {
		pre(file, context).edit().putString(key, value).commit();
	}

	public static int getInt(String key, int def, String file, Context context) {
		return pre(file, context).getInt(key, def);
	}

	public static void putInt(String key, int value, String file, Context context) {
		pre(file, context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean def, String file, Context context) {
		return pre(file, context).getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value, String file, Context context) {
		pre(file, context).edit().putBoolean(key, value).commit();
	}
}
