/*
 * Response payload for a device bind call. On top of the ResponseBase fields, it carries the
 * device's MAC, serial number and version as plain strings with getters and setters.
 */
package cn.mivetro.mysport.pojo.response;

public class BindDeviceResponse extends ResponseBase {
	private String sdeviceMac;
	private String sdeviceSn;
	private String sdeviceVersion;
	public String getSdeviceMac() {
		return sdeviceMac;
	}
	public void setSdeviceMac(String sdeviceMac) {
		this.sdeviceMac = sdeviceMac;
	}
	public String getSdeviceSn() {
		return sdeviceSn;
	}
	public void setSdeviceSn(String sdeviceSn) {
		this.sdeviceSn = sdeviceSn;
	}
	public String getSdeviceVersion() {
		return sdeviceVersion;
	}
	public void setSdeviceVersion(String sdeviceVersion) {
		this.sdeviceVersion = sdeviceVersion;
	}

}
