/*
 * Reminder record for one member: alarm id, name and type codes, vibration type, interval and
 * count, a display icon code, a repeat-date string and a reminder time string. Values pass through
 * plain accessors with no range checks, so the meaning of each code rests only on the field
 * comments.
 */
package cn.mivetro.mysport.pojo;

public class Remind {
	private long nmemberId;
	// 处方提醒ID；
	private int nalarmId;

	// 提醒名字；
	private int nremindName;

	// 处方提醒 1.服药2.补充电解质3.运动4.其他
	private long nremindType;

	private int nvibrateType;
	// 运行间隔；分钟
	private int nvibrateInterval;

	// 运行次数；
	private int nvibrateTimes;

	// 显示图标；
	private int ndisplayIcon;

	// 重复日期；
	private String srepeateDate;

	// 提醒时间；
	private String dremindTime;

	public long getNmemberId() {
		return nmemberId;
	}

	public void setNmemberId(long value) {
		this.nmemberId = value;
	}

	/**
	 * Returns the stored int code, not text.
	 */
	public int getNremindName() {
		return nremindName;
	}

	public void setNremindName(int value) {
		this.nremindName = value;
	}

	public int getNvibrateType() {
		return nvibrateType;
	}

	public void setNvibrateType(int nvibrateType) {
		this.nvibrateType = nvibrateType;
	}

	/**
	 * The interval is counted in minutes; zero or negative values are not rejected.
	 */
	public int getNvibrateInterval() {
		return nvibrateInterval;
	}

	public void setNvibrateInterval(int value) {
		this.nvibrateInterval = value;
	}

	public int getNvibrateTimes() {
		return nvibrateTimes;
	}

	public void setNvibrateTimes(int value) {
		this.nvibrateTimes = value;
	}

	public int getNdisplayIcon() {
		return ndisplayIcon;
	}

	public void setNdisplayIcon(int value) {
		this.ndisplayIcon = value;
	}

	public int getNalarmId() {
		return nalarmId;
	}

	public void setNalarmId(int value) {
		this.nalarmId = value;
	}

	/**
	 * Held as a long though the listed types run 1 to 4; any value is accepted.
	 */
	public long getNremindType() {
		return nremindType;
	}

	public void setNremindType(long value) {
		this.nremindType = value;
	}

	public String getSrepeateDate() {
		return srepeateDate;
	}

	public void setSrepeateDate(String value) {
		this.srepeateDate = value;
	}

	public String getDremindTime() {
		return dremindTime;
	}

	public void setDremindTime(String value) {
		this.dremindTime = value;
	}
}
