/*
 * Sleep window settings for a member: start and end time strings, an nautochange flag whose values
 * are the nested AUTOCHANGE constants, and a long nid that the second constructor can preset.
 */
package cn.mivetro.mysport.pojo;

public class SleepSetting {
	public SleepSetting() {

	}

	public SleepSetting(long nid) {
		this.nid = nid;
	}

	private long nid;

	/* 会员id */
	private long nmemberId;

	/* 开始时间 */
	private String dstartTime;

	/* 结束时间 */
	private String dendTime;
	/* 自动检测 */
	private int nautochange;

	public void setNid(long value) {
		this.nid = value;
	}

	public long getNid() {
		return nid;
	}

	public void setNmemberId(long value) {
		this.nmemberId = value;
	}

	public long getNmemberId() {
		return nmemberId;
	}

	public void setDstartTime(String value) {
		this.dstartTime = value;
	}

	public String getDstartTime() {
		return dstartTime;
	}

	public void setDendTime(String value) {
		this.dendTime = value;
	}

	public String getDendTime() {
		return dendTime;
	}

	public int getNautochange() {
		return nautochange;
	}

	public void setNautochange(int nautochange) {
		this.nautochange = nautochange;
	}

	/**
	 * AUTO is 1 and NON_AUTO is 2, so the default 0 of nautochange matches neither until set.
	 */
	public static final class AUTOCHANGE {
		public static final int AUTO = 1;// 自动
		public static final int NON_AUTO = 2;// 非自动
	}
}
