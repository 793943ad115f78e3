// Stand-in for the Tencent WeChat SDK (not available here): the request that opens an official account's profile.
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class JumpToBizProfile {

	public static class Req extends BaseReq {
		public String toUserName;
		public int profileType;
		public String extMsg;
	}
}
