package cn.mivetro.mysport.pojo.response;

/**
 * Reply of the firmware version check: the path (relative to the server) of a newer firmware, empty when
 * the band is up to date.
 */
public class CheckDeviceResponse extends ResponseBase {
	private String updateUrl;

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
