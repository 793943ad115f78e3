/*
 * Daily activity summary for one member: trace duration, goal, total steps, calories, distance and
 * a record date string. An int id, marked by the xUtils @Id annotation, is the database key. Every
 * value passes through plain accessors without range checks.
 */
package cn.mivetro.mysport.pojo;

import com.lidroid.xutils.db.annotation.Id;

public class DayTrace {
	/**
	 * Database key for xUtils storage; an unset int reads as 0.
	 */
	@Id
	private int id;//数据库id
	/* 会员id */
	private long nmemberId;

	/* 总时长 */
	private int ntraceDuration;

	/* 目标 */
	private int ngoal;

	/* 总步数 */
	private int ntotalSteps;

	/* 总热量 */
	private int ntotalKcal;

	/* 总距离 */
	private int ntotalDistance;

	/* 记录日期 */
	private String drecordDate;

	public void setNmemberId(long value) {
		this.nmemberId = value;
	}

	public long getNmemberId() {
		return nmemberId;
	}

	public void setNtraceDuration(int value) {
		this.ntraceDuration = value;
	}

	public int getNtraceDuration() {
		return ntraceDuration;
	}

	/**
	 * The goal is stored apart from ntotalSteps; this class computes no comparison or progress
	 * between them.
	 */
	public void setNgoal(int value) {
		this.ngoal = value;
	}

	public int getNgoal() {
		return ngoal;
	}

	public void setNtotalSteps(int value) {
		this.ntotalSteps = value;
	}

	public int getNtotalSteps() {
		return ntotalSteps;
	}

	public void setNtotalKcal(int value) {
		this.ntotalKcal = value;
	}

	public int getNtotalKcal() {
		return ntotalKcal;
	}

	public void setNtotalDistance(int value) {
		this.ntotalDistance = value;
	}

	public int getNtotalDistance() {
		return ntotalDistance;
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
