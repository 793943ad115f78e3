package cn.mivetro.android.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time helpers.
 */
public class DateTimeTool {

	/** The current time in the given format. */
	public static String getDateTimeString(SimpleDateFormat format) {
		return format.format(new Date());
	}
}
