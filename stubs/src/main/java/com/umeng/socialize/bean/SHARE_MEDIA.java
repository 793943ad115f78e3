// Stand-in for the Umeng social SDK (not available here): the share platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA
}
