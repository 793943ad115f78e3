// Stand-in for the Umeng social SDK (not available here): the QQ zone sign-in handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(appId, appKey);
	}
}
