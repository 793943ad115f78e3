// Stand-in for the Umeng analytics SDK (not available here): records each call ("onResume:<Activity>" etc.) in CALLS.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	public static final List<String> CALLS = new ArrayList<String>();

	public static void onResume(Context context) {
		CALLS.add("onResume:" + context.getClass().getName());
	}

	public static void onPause(Context context) {
		CALLS.add("onPause:" + context.getClass().getName());
	}

	public static void onError(Context context) {
		CALLS.add("onError:" + context.getClass().getName());
	}
}
