/*
 * Serializable reminder settings: start and end times as separate hour and minute ints, an
 * enabled-week value, an interval, plus a user name, id and type. Accessors pass values straight
 * through, and toString prints only the timing fields.
 */
package cn.mivetro.mysport.pojo;

import java.io.Serializable;

/**
 * 提醒bean
 */
public class DrinkNoticeBean implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible; changing it breaks deserializing older streams.
	 */
	private static final long serialVersionUID = 5303683512318450288L;
	// 开始时间
	private int dStartHour,dStartMinute;
	//结束时间
	private int dEndHour,dEndMinute;
	// 生效日
	private int dEnableWeek;
	// 工作间隔
	private int dInterval;
	private String userName;
	private int id;
	private int type;
	public int getdStartHour() {
		return dStartHour;
	}
	public void setdStartHour(int dStartHour) {
		this.dStartHour = dStartHour;
	}
	public int getdStartMinute() {
		return dStartMinute;
	}
	public void setdStartMinute(int dStartMinute) {
		this.dStartMinute = dStartMinute;
	}
	public int getdEndHour() {
		return dEndHour;
	}
	public void setdEndHour(int dEndHour) {
		this.dEndHour = dEndHour;
	}
	public int getdEndMinute() {
		return dEndMinute;
	}
	public void setdEndMinute(int dEndMinute) {
		this.dEndMinute = dEndMinute;
	}
	public int getdEnableWeek() {
		return dEnableWeek;
	}
	public void setdEnableWeek(int dEnableWeek) {
		this.dEnableWeek = dEnableWeek;
	}
	public int getdInterval() {
		return dInterval;
	}
	public void setdInterval(int dInterval) {
		this.dInterval = dInterval;
	}
	@Override
	public String toString() {
		// Omits userName, id and type; with start 8:30, end 9:00, week 127 and interval 60 it
		// gives st:8,sm30,eh:9,eM:0,week:127,interval:60.
		return "st:"+dStartHour+",sm"+dStartMinute+",eh:"+dEndHour+",eM:"+dEndMinute+",week:"+dEnableWeek+",interval:"+dInterval;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
