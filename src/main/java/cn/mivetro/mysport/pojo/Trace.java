/*
 * Step record stored by xUtils in table tb_trace: steps, calories, distance, separate Date fields
 * for record date and time, and a user name, keyed by a long nid marked with @Id. Either
 * constructor may be used; the one taking nid presets the key.
 */
package cn.mivetro.mysport.pojo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name="tb_trace")
public class Trace {

	@Id
	private long nid;

	/* 总步数 */
	private int nstep;

	/* 总热量 */
	private double nkcal;

	/* 总距离 */
	private double ndistance;

	/* 记录日期 */
	private Date drecordDate;
	/* 记录时间 */
	private Date drecordTime;
	private String userName;

	public Trace() {

	}

	public Trace(long nid) {
		this.nid = nid;
	}

	public void setNid(long value) {
		this.nid = value;
	}

	public long getNid() {
		return nid;
	}

	public void setNstep(int value) {
		this.nstep = value;
	}

	public void setDrecordTime(Date drecordTime) {
		this.drecordTime = drecordTime;
	}

	public Date getDrecordTime() {
		return drecordTime;
	}

	public int getNstep() {
		return nstep;
	}

	/**
	 * Calories and distance are doubles here, while DayTrace keeps its totals as int, so moving
	 * values between them needs an explicit cast.
	 */
	public void setNkcal(double value) {
		this.nkcal = value;
	}

	public double getNkcal() {
		return nkcal;
	}

	public void setNdistance(double value) {
		this.ndistance = value;
	}

	public double getNdistance() {
		return ndistance;
	}

	public void setDrecordDate(Date value) {
		this.drecordDate = value;
	}

	public Date getDrecordDate() {
		return drecordDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
