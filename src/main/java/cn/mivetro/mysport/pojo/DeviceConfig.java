/*
 * Per-member device settings: a sync time string, a long code and an int nenable flag, exposed
 * through plain accessors.
 */
package cn.mivetro.mysport.pojo;

public class DeviceConfig {
	/* 同步时间 */
	private String dsynTime;

	/* 会员id */
	private long nmemberId;

	/* 设备校验码 */
	private long ncode;

	/* 是否提醒 */
	private int nenable;

	public void setNmemberId(long value) {
		this.nmemberId = value;
	}

	public long getNmemberId() {
		return nmemberId;
	}

	public void setNcode(long value) {
		this.ncode = value;
	}

	public long getNcode() {
		return ncode;
	}

	/**
	 * nenable is an int, not a boolean, so the class enforces no 0/1 range.
	 */
	public int getNenable() {
		return nenable;
	}

	public void setNenable(int nenable) {
		this.nenable = nenable;
	}

	public void setDsynTime(String value) {
		this.dsynTime = value;
	}

	public String getDsynTime() {
		return dsynTime;
	}
}
