// Stand-in for the Easemob chat SDK (not available here): records that it was set up and the debug mode asked for.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat INSTANCE = new EMChat();

	public boolean initialized;
	public boolean debugMode;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		initialized = true;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
