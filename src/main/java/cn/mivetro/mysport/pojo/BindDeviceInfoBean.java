/*
 * Holds three device strings, ndeviceMac, ndeviceVersion and ndeviceSn, each with a plain getter
 * and setter and no validation.
 */
package cn.mivetro.mysport.pojo;

public class BindDeviceInfoBean {
	/**
	 * Stored as a String, so the MAC text is kept exactly as set.
	 */
	private String ndeviceMac;
	private String ndeviceVersion;
	private String ndeviceSn;
	public String getNdeviceMac() {
		return ndeviceMac;
	}
	public void setNdeviceMac(String ndeviceMac) {
		this.ndeviceMac = ndeviceMac;
	}
	public String getNdeviceVersion() {
		return ndeviceVersion;
	}
	public void setNdeviceVersion(String ndeviceVersion) {
		this.ndeviceVersion = ndeviceVersion;
	}
	public String getNdeviceSn() {
		return ndeviceSn;
	}
	public void setNdeviceSn(String ndeviceSn) {
		this.ndeviceSn = ndeviceSn;
	}
	
}
