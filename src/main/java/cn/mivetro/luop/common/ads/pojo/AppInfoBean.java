/*
 * Plain holder for an installed app's display name, package name, version name, version code and
 * icon.
 */
package cn.mivetro.luop.common.ads.pojo;

import android.graphics.drawable.Drawable;

public class AppInfoBean {
	
	//应用名称
	public String appname = "";
	
	//应用包名
	public String pname = "";
	
	//版本号
	public String versionName = "";
	
	//版本code
	public int versionCode = 0;
	
	//图标
	public Drawable icon = null;

}
