/*
 * Daily sleep summary for one member: sleep and wake times, total, deep and light durations, a
 * score and a record date. An int id marked by the xUtils @Id annotation is the database key.
 * Fields are written and read only through the plain accessors below, which do no validation.
 */
package cn.mivetro.mysport.pojo;

import com.lidroid.xutils.db.annotation.Id;

public class DaySleep {
	/**
	 * Marked as the key for xUtils database storage; as an int it reads as 0 until set.
	 */
	@Id
	private int id;//主键id
	/* 会员id */
	private long nmemberId;
	/* 入睡时间*/
	private String dsleepTime;
	/* 醒来时间*/
	private String dwakeUpTime;
	/* 总时长*/
	private int nduration;
	/* 深睡时长*/
	private int ndeepSleepDuration;
	/* 浅睡时长*/
	private int nlightSleepDuration;
	/* 睡眠得分*/
	private int dscore;
	/* 记录日期*/
	private String drecordDate;

	public void setNmemberId(long value) {
		this.nmemberId = value;
	}

	public long getNmemberId() {
		return nmemberId;
	}

	public void setNduration(int value) {
		this.nduration = value;
	}

	public int getNduration() {
		return nduration;
	}

	/**
	 * Nothing here keeps deep plus light equal to nduration; each duration is set on its own.
	 */
	public void setNdeepSleepDuration(int value) {
		this.ndeepSleepDuration = value;
	}

	public int getNdeepSleepDuration() {
		return ndeepSleepDuration;
	}

	public void setNlightSleepDuration(int value) {
		this.nlightSleepDuration = value;
	}

	public int getNlightSleepDuration() {
		return nlightSleepDuration;
	}

	public void setDsleepTime(String value) {
		this.dsleepTime = value;
	}

	public String getDsleepTime() {
		return dsleepTime;
	}

	public void setDwakeUpTime(String value) {
		this.dwakeUpTime = value;
	}

	public String getDwakeUpTime() {
		return dwakeUpTime;
	}

	public void setDscore(int value) {
		this.dscore = value;
	}

	public int getDscore() {
		return dscore;
	}

	public void setDrecordDate(String value) {
		this.drecordDate = value;
	}

	public String getDrecordDate() {
		return drecordDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
