/*
 * Carries one push message: the kind of detail it opens, its schedule counters, and the texts and
 * addresses it shows. It is Serializable because PushDetailActivity receives it as a bundle extra
 * under "PushServiceOriginal". InterfaceTool.getPushMsgOriginal fills every field except
 * lastShowDate and showCount.
 */
package cn.mivetro.luop.common.ads.pojo.db;

import java.io.Serializable;

public class PushMsg implements Serializable {

	/**
	 * 唯一身份号
	 */
	private static final long serialVersionUID = 8929411354701523351L;

	/**
	 * 按月
	 */
	public static final int TYPE_INT_MONTH = 1;

	/**
	 * 按周
	 */
	public static final int TYPE_INT_WEEK = 2;

	/**
	 * 按日
	 */
	public static final int TYPE_INT_DAY = 3;

	/**
	 * 按时间段
	 */
	public static final int TYPE_INT_TIME_BUCKET = 4;
	

	/**
	 * 推送类型
	 */
	public int type = -1;
	
	/**
	 * ID
	 */
	public int id = -1;
	
	/**
	 * 上次推送日期
	 */
	public String lastShowDate = "";

	/**
	 * 运行次数类型
	 */
	public int cycleType = -1;

	/**
	 * 总运行次数
	 */
	public int count = 0;

	/**
	 * 当前次数
	 */
	public int showCount = 0;

	/**
	 * 通知的Icon图片地址
	 */
	public String iconUrl = "";

	/**
	 * 通知的标题
	 */
	public String title = "";

	/**
	 * 全屏广告图片
	 */
	public String adImageUrl = "";

	/**
	 * 下载地址
	 */
	public String downloadUrl = "";

	/**
	 * 广告详细介绍
	 */
	public String detail = "";
	
}
