// Small stand-in for MPAndroidChart 1.x utils.Utils, written for this project.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Utils {

	private static Resources mRes;

	/** Keeps the resources whose display metrics convertDpToPixel uses. */
	public static void init(Resources res) {
		mRes = res;
	}

	public static float convertDpToPixel(float dp) {
		Resources res = mRes != null ? mRes : Resources.getSystem();
		return dp * res.getDisplayMetrics().densityDpi / 160f;
	}

	public static int calcTextWidth(Paint paint, String demoText) {
		return (int) paint.measureText(demoText);
	}

	public static int calcTextHeight(Paint paint, String demoText) {
		Rect r = new Rect();
		paint.getTextBounds(demoText, 0, demoText.length(), r);
		return r.height();
	}
}
