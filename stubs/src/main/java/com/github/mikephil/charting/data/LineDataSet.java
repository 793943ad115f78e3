// Small stand-in for MPAndroidChart 1.x data.LineDataSet, written for this project.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import java.util.ArrayList;

/** A data set drawn as a line, with its style. Widths and sizes are in dp. */
public class LineDataSet extends DataSet {

	private float mLineWidth = 1f;
	private float mCircleSize = 4f;
	private boolean mDrawCubic = false;
	private boolean mDrawCircles = true;
	private boolean mDrawFilled = false;
	private DashPathEffect mDashPathEffect = null;

	public LineDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	/** The diameter of the circles on the values. */
	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public float getCircleSize() {
		return mCircleSize;
	}

	public void setDrawCubic(boolean enabled) {
		mDrawCubic = enabled;
	}

	public boolean isDrawCubicEnabled() {
		return mDrawCubic;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	public boolean isDrawCirclesEnabled() {
		return mDrawCircles;
	}

	public void setDrawFilled(boolean enabled) {
		mDrawFilled = enabled;
	}

	public boolean isDrawFilledEnabled() {
		return mDrawFilled;
	}

	/** Draws the line in dashes: lineLength drawn, spaceLength left out, starting at phase (pixels). */
	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
		mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
	}

	public DashPathEffect getDashPathEffect() {
		return mDashPathEffect;
	}
}
