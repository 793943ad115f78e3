package cn.mivetro.mysport.module.chart;

import android.content.Context;

/**
 * Unit conversions for drawing code.
 */
public final class DrawUtils {

	private DrawUtils() {
	}

	/** dp to pixels, rounded. */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** sp to pixels, rounded. */
	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
