// Small stand-in for MPAndroidChart 1.x data.ChartData, written for this project.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** The x labels and the data sets of a chart, with the y range over all entries. */
public class ChartData {

	protected ArrayList<String> mXVals;
	protected ArrayList<? extends DataSet> mDataSets;
	protected float mYMin = 0f;
	protected float mYMax = 0f;
	protected int mYValCount = 0;

	public ChartData(ArrayList<String> xVals, ArrayList<? extends DataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
		boolean first = true;
		for (DataSet set : dataSets) {
			for (Entry e : set.getYVals()) {
				if (first || e.getVal() < mYMin) {
					mYMin = e.getVal();
				}
				if (first || e.getVal() > mYMax) {
					mYMax = e.getVal();
				}
				first = false;
				mYValCount++;
			}
		}
	}

	public ArrayList<String> getXVals() {
		return mXVals;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public ArrayList<? extends DataSet> getDataSets() {
		return mDataSets;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public float getYMin() {
		return mYMin;
	}

	public float getYMax() {
		return mYMax;
	}

	/** The number of entries over all data sets. */
	public int getYValCount() {
		return mYValCount;
	}
}
