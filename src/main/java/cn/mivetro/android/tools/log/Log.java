package cn.mivetro.android.tools.log;

/**
 * App-wide logger: one-argument methods for any value, tag "mysport". A Throwable is logged with its
 * stack trace. closeLog() switches all output off.
 */
public final class Log {

	private static final String TAG = "mysport";
	private static boolean enabled = true;

	private Log() {
	}

	public static void closeLog() {
		enabled = false;
	}

	public static void d(Object msg) {
		print(android.util.Log.DEBUG, msg);
	}

	public static void e(Object msg) {
		print(android.util.Log.ERROR, msg);
	}

	public static void i(Object msg) {
		print(android.util.Log.INFO, msg);
	}

	public static void w(Object msg) {
		print(android.util.Log.WARN, msg);
	}

	public static void v(Object msg) {
		print(android.util.Log.VERBOSE, msg);
	}

	private static void print(int priority, Object msg) {
		if (!enabled)
			return;
		String text = msg instanceof Throwable ? android.util.Log
				.getStackTraceString((Throwable) msg) : String.valueOf(msg);
		android.util.Log.println(priority, TAG, text);
	}
}
