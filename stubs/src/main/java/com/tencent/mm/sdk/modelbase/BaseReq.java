// Stand-in for the Tencent WeChat SDK (not available here): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
