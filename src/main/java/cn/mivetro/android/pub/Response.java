package cn.mivetro.android.pub;

/**
 * Result holder of the ads interface: a flag (1 success, 0 failure), a message or a result object,
 * and an int value (the server's total).
 */
public class Response {

	private int flag;
	private String msg;
	private Object obj;
	private int intValue;

	public Response(int flag, String msg) {
		this.flag = flag;
		this.msg = msg;
	}

	public Response(int flag, Object obj) {
		this.flag = flag;
		this.obj = obj;
	}

	public int getFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}

	public Object getObj() {
		return obj;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}
}
