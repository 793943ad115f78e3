// Small stand-in for MPAndroidChart 1.x data.DataSet, written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

/** A labelled list of entries drawn in one colour. */
public class DataSet {

	protected ArrayList<? extends Entry> mYVals;
	protected String mLabel;
	protected int mColor = Color.rgb(140, 234, 255);

	public DataSet(ArrayList<? extends Entry> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public ArrayList<? extends Entry> getYVals() {
		return mYVals;
	}

	public int getEntryCount() {
		return mYVals.size();
	}

	public String getLabel() {
		return mLabel;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}
}
