// Small stand-in for MPAndroidChart 1.x utils.XLabels, written for this project.
package com.github.mikephil.charting.utils;

/** Options of the x-axis labels. */
public class XLabels {

	private boolean mCenterXLabelText = false;

	/** If true, each label sits in the middle of its x slot instead of on the slot's start. */
	public void setCenterXLabelText(boolean enabled) {
		mCenterXLabelText = enabled;
	}

	public boolean isCenterXLabelTextEnabled() {
		return mCenterXLabelText;
	}
}
