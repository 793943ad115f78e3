// Small stand-in for MPAndroidChart 1.x data.BarData, written for this project.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData extends ChartData {

	/** Space between two bar groups, as a share of one bar's width. */
	private float mGroupSpace = 0.8f;

	public BarData(ArrayList<String> xVals, ArrayList<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}

	/** @param percent the space between groups in percent of one bar's width (100 = one bar) */
	public void setGroupSpace(float percent) {
		mGroupSpace = percent / 100f;
	}

	public float getGroupSpace() {
		return mGroupSpace;
	}
}
