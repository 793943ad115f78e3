/*
 * Response object for one friend entry: member id, phone, step total, photo path, nickname,
 * signature, two mark strings and a focused member id, added to the fields inherited from
 * ResponseBase. Every field is a plain value with a getter and setter and no checks.
 */
package cn.mivetro.mysport.pojo;

import cn.mivetro.mysport.pojo.response.ResponseBase;

public class FriendBean extends ResponseBase{
	/**
	 * Held as an int, unlike the long member ids in DaySleep, DayTrace and Remind, so converting
	 * between them needs a cast.
	 */
	private int nmemberId;
	private String sidphone;
	private int ntotalSteps;
	private String sphotoPath;
	private String snickname;
	private String sbeMark;
	private String srequestMark;
	private String ssignature;
	private int nfocusMemberid;
	/**
	 * nfocusMemberid is a separate int id from nmemberId; this class neither links nor compares
	 * the two.
	 */
	public int getNfocusMemberid() {
		return nfocusMemberid;
	}
	public void setNfocusMemberid(int nfocusMemberid) {
		this.nfocusMemberid = nfocusMemberid;
	}
	
	public int getNmemberId() {
		return nmemberId;
	}
	public void setNmemberId(int nmemberId) {
		this.nmemberId = nmemberId;
	}
	public int getNtotalSteps() {
		return ntotalSteps;
	}
	public void setNtotalSteps(int ntotalSteps) {
		this.ntotalSteps = ntotalSteps;
	}
	public String getSbeMark() {
		return sbeMark;
	}
	public void setSbeMark(String sbeMark) {
		this.sbeMark = sbeMark;
	}
	public String getSidphone() {
		return sidphone;
	}
	public void setSidphone(String sidphone) {
		this.sidphone = sidphone;
	}
	public String getSnickname() {
		return snickname;
	}
	public void setSnickname(String snickname) {
		this.snickname = snickname;
	}
	public String getSphotoPath() {
		return sphotoPath;
	}
	public void setSphotoPath(String sphotoPath) {
		this.sphotoPath = sphotoPath;
	}
	public String getSrequestMark() {
		return srequestMark;
	}
	public void setSrequestMark(String srequestMark) {
		this.srequestMark = srequestMark;
	}
	public String getSsignature() {
		return ssignature;
	}
	public void setSsignature(String ssignature) {
		this.ssignature = ssignature;
	}
	
}
