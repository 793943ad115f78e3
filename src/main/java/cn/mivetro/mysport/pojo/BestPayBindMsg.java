/*
 * Plain data holder for one binding record: an account, entry, bind and unbind times, a serial
 * number, a use status and a chip number, each read and written through a getter and setter pair
 * with no checks.
 */
package cn.mivetro.mysport.pojo;

public class BestPayBindMsg {
	private String sbestpayAccount;
	/**
	 * Times are held as raw strings, so this class neither checks nor parses any date format.
	 */
	private String dentryTime;
	private String dbindTime;
	private String dunbindTime;
	private String nserialNum;
	/**
	 * A primitive int, so an unset status reads as 0 rather than null.
	 */
	private int nuseStatus;
	private String schipNum;
	
	public String getDbindTime() {
		return dbindTime;
	}
	public void setDbindTime(String dbindTime) {
		this.dbindTime = dbindTime;
	}
	public String getDentryTime() {
		return dentryTime;
	}
	public void setDentryTime(String dentryTime) {
		this.dentryTime = dentryTime;
	}
	public String getDunbindTime() {
		return dunbindTime;
	}
	public void setDunbindTime(String dunbindTime) {
		this.dunbindTime = dunbindTime;
	}
	public String getNserialNum() {
		return nserialNum;
	}
	public void setNserialNum(String nserialNum) {
		this.nserialNum = nserialNum;
	}
	public String getSbestpayAccount() {
		return sbestpayAccount;
	}
	public void setSbestpayAccount(String sbestpayAccount) {
		this.sbestpayAccount = sbestpayAccount;
	}
	public int getNuseStatus() {
		return nuseStatus;
	}
	public void setNuseStatus(int nuseStatus) {
		this.nuseStatus = nuseStatus;
	}
	public String getSchipNum() {
		return schipNum;
	}
	public void setSchipNum(String schipNum) {
		this.schipNum = schipNum;
	}
	
}
