/*
 * xUtils-mapped entity for table Sleep holding a user name, a sleep quality value and a
 * java.util.Date record date, keyed by a long nid marked with @Id.
 */
package cn.mivetro.mysport.pojo;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name="Sleep")
public class Sleep {
	@Id
	private long nid;

	/**
	 * Column names are given explicitly, so renaming a Java field does not change the stored
	 * column.
	 */
	@Column(column="userName")
	private String userName;
	/* 睡眠质量 */
	@Column(column="nsleepRquality")
	private int nsleepRquality;

	@Column(column="drecordDate")
	private Date drecordDate;

	public void setNid(long value) {
		this.nid = value;
	}

	public long getNid() {
		return nid;
	}

	public void setNsleepRquality(int value) {
		this.nsleepRquality = value;
	}

	public int getNsleepRquality() {
		return nsleepRquality;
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
