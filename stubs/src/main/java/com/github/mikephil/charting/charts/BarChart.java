// Small stand-in for MPAndroidChart 1.x charts.BarChart, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

/**
 * Each x index owns the slot [x, x+1) in value space; the data sets' bars stand side by side in it,
 * with the group space (BarData.setGroupSpace) shared out on both sides.
 */
public class BarChart extends BarLineChartBase {

	protected boolean mDrawBarShadow = true;
	private Paint mShadowPaint = new Paint();

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** A light grey bar over the whole height behind each bar. */
	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	@Override
	protected float calcDeltaX(int xCount) {
		return Math.max(1, xCount);
	}

	private float barWidth() {
		return 1f / (mCurrentData.getDataSetCount() + ((BarData) mCurrentData).getGroupSpace());
	}

	/** The left edge of the bar in value space. */
	private float barLeft(int dataSetIndex, Entry e) {
		float w = barWidth();
		return e.getXIndex() + ((BarData) mCurrentData).getGroupSpace() * w / 2 + dataSetIndex * w;
	}

	@Override
	protected float getXPos(int dataSetIndex, Entry e) {
		return barLeft(dataSetIndex, e) + barWidth() / 2;
	}

	@Override
	protected void drawData() {
		mRenderPaint.setStyle(Paint.Style.FILL);
		mShadowPaint.setColor(Color.rgb(215, 215, 215));
		ArrayList<? extends DataSet> sets = mCurrentData.getDataSets();
		float[] pts = new float[4];
		for (int i = 0; i < sets.size(); i++) {
			mRenderPaint.setColor(sets.get(i).getColor());
			for (Entry e : sets.get(i).getYVals()) {
				if (e.getXIndex() >= mDeltaX * mPhaseX) {
					continue;
				}
				pts[0] = barLeft(i, e);
				pts[1] = e.getVal() * mPhaseY;
				pts[2] = pts[0] + barWidth();
				pts[3] = 0;
				transformPoints(pts);
				if (mDrawBarShadow) {
					mDrawCanvas.drawRect(pts[0], mContentRect.top, pts[2], mContentRect.bottom, mShadowPaint);
				}
				mDrawCanvas.drawRect(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]), mRenderPaint);
			}
		}
	}
}
