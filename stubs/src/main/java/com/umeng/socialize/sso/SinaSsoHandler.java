// Stand-in for the Umeng social SDK (not available here): the Sina Weibo sign-in handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(null, null);
	}
}
