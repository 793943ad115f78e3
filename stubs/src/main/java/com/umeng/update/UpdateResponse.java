// Stand-in for the Umeng update SDK (not available here): what an update check found.
package com.umeng.update;

public class UpdateResponse {

	public boolean hasUpdate;
	public int versionCode;
	public String updateLog;

	public UpdateResponse(boolean hasUpdate, int versionCode, String updateLog) {
		this.hasUpdate = hasUpdate;
		this.versionCode = versionCode;
		this.updateLog = updateLog;
	}
}
