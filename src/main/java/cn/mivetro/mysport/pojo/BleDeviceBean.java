package cn.mivetro.mysport.pojo;

/**
 * A band: the one bound to an account (table of xUtils DbUtils, keyed by deviceUserName) or a row of
 * the scan list.
 */
public class BleDeviceBean {
	private int id;
	private String deviceName;
	private String deviceMac;
	private String deviceVersion;
	/** the account (prefs user_info/user_name) the band is bound to */
	private String deviceUserName;
	/** step target set on the band */
	private int target;
	/** scan list only: signal strength, and whether the row is the bound band */
	private transient int rssi;
	private transient boolean scan;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getDeviceUserName() {
		return deviceUserName;
	}

	public void setDeviceUserName(String deviceUserName) {
		this.deviceUserName = deviceUserName;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public boolean isScan() {
		return scan;
	}

	public void setScan(boolean scan) {
		this.scan = scan;
	}
}
