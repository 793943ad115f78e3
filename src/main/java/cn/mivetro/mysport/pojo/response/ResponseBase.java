package cn.mivetro.mysport.pojo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Common part of the server's JSON replies: success, error code (key "errorCode", the value of
 * string fx_usercenter_pub_errorCode) and the server's text (key "msg").
 */
public class ResponseBase {
	private boolean success;
	private int errorCode;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	@JSONField(name = "msg")
	public void setMessage(String message) {
		this.message = message;
	}
}
