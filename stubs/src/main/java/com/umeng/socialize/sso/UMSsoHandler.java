// Stand-in for the Umeng social SDK (not available here): a platform sign-in handler; addToSocialSDK records it in ADDED.
package com.umeng.socialize.sso;

import java.util.ArrayList;
import java.util.List;

public class UMSsoHandler {

	public static final List<UMSsoHandler> ADDED = new ArrayList<UMSsoHandler>();

	public final String appId;
	public final String appKey;
	public String targetUrl;

	protected UMSsoHandler(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void addToSocialSDK() {
		ADDED.add(this);
	}
}
