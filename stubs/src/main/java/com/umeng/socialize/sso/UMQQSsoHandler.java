// Stand-in for the Umeng social SDK (not available here): the QQ sign-in handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(appId, appKey);
	}
}
