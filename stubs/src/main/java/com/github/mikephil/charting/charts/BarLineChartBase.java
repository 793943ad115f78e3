// Small stand-in for MPAndroidChart 1.x charts.BarLineChartBase, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.XLabels;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Axes, labels, values, highlight and tap selection shared by the line and bar charts. The y
 * range starts at 0 (or the lowest value if negative) and leaves 15% room above the highest value.
 * This stand-in does not zoom or drag; the zoom and drag options are only kept.
 */
public abstract class BarLineChartBase extends Chart {

	private static final int Y_LABEL_COUNT = 5;

	protected boolean mAutoFinish = false;
	protected boolean mDragScaleEnabled = true;
	protected boolean mPinchZoom = false;
	protected float mMaxScaleY = 7f;
	protected boolean mDrawGridBackground = true;
	protected boolean mDrawHorizontalGrid = true;
	protected XLabels mXLabels = new XLabels();

	private DecimalFormat mFormat = new DecimalFormat("0.#");
	private float[] mYLabels = new float[0];
	private float mTouchDownX, mTouchDownY;

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The x range in value space for xCount labels. */
	protected abstract float calcDeltaX(int xCount);

	/** The x position in value space where entry e of data set dataSetIndex is drawn. */
	protected float getXPos(int dataSetIndex, Entry e) {
		return e.getXIndex();
	}

	/** Draws the lines or bars. */
	protected abstract void drawData();

	@Override
	public void prepare() {
		float min = Math.min(0f, mCurrentData.getYMin());
		float max = mCurrentData.getYMax();
		if (max <= min) {
			max = min + 1f;
		}
		mYChartMin = min;
		mDeltaY = (max - min) * 1.15f;
		mDeltaX = calcDeltaX(mCurrentData.getXValCount());

		// y labels on round steps (1, 2, 3... times a power of ten)
		float raw = mDeltaY / Y_LABEL_COUNT;
		float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
		float interval = (float) Math.ceil(raw / magnitude) * magnitude;
		int first = (int) Math.ceil(mYChartMin / interval);
		int last = (int) Math.floor((mYChartMin + mDeltaY) / interval);
		mYLabels = new float[Math.max(0, last - first + 1)];
		int labelWidth = 0;
		for (int i = 0; i < mYLabels.length; i++) {
			mYLabels[i] = (first + i) * interval;
			labelWidth = Math.max(labelWidth, Utils.calcTextWidth(mLabelPaint, mFormat.format(mYLabels[i])));
		}

		int pad = (int) Utils.convertDpToPixel(10f);
		int textHeight = Utils.calcTextHeight(mLabelPaint, "Q");
		mContentRect.set(labelWidth + pad, pad, getWidth() - pad, getHeight() - textHeight - pad * 2);

		mMatrixValueToPx.reset();
		mMatrixValueToPx.postTranslate(0, -mYChartMin);
		mMatrixValueToPx.postScale(mContentRect.width() / mDeltaX, -mContentRect.height() / mDeltaY);
		mMatrixOffset.reset();
		mMatrixOffset.postTranslate(mContentRect.left, mContentRect.bottom);
	}

	@Override
	protected void drawChart() {
		Canvas c = mDrawCanvas;
		float gap = Utils.convertDpToPixel(5f);
		float textHeight = Utils.calcTextHeight(mLabelPaint, "Q");
		if (mDrawGridBackground) {
			Paint bg = new Paint();
			bg.setColor(Color.rgb(240, 240, 240));
			c.drawRect(mContentRect, bg);
		}

		// y labels and horizontal grid lines
		mLabelPaint.setTextAlign(Paint.Align.RIGHT);
		float[] pts = new float[2];
		for (float v : mYLabels) {
			pts[0] = 0;
			pts[1] = v;
			transformPoints(pts);
			c.drawText(mFormat.format(v), mContentRect.left - gap, pts[1] + textHeight / 2, mLabelPaint);
			if (mDrawHorizontalGrid) {
				c.drawLine(mContentRect.left, pts[1], mContentRect.right, pts[1], mGridPaint);
			}
		}
		c.drawLine(mContentRect.left, mContentRect.top, mContentRect.left, mContentRect.bottom, mGridPaint);
		c.drawLine(mContentRect.left, mContentRect.bottom, mContentRect.right, mContentRect.bottom, mGridPaint);

		// x labels, every step-th one so that they do not overlap
		ArrayList<String> xVals = mCurrentData.getXVals();
		int widest = 0;
		for (String s : xVals) {
			widest = Math.max(widest, Utils.calcTextWidth(mLabelPaint, s));
		}
		float pxPerIndex = mContentRect.width() / mDeltaX;
		int step = Math.max(1, (int) Math.ceil((widest + gap) / pxPerIndex));
		float offset = mXLabels.isCenterXLabelTextEnabled() ? 0.5f : 0f;
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xVals.size(); i += step) {
			pts[0] = i + offset;
			pts[1] = mYChartMin;
			transformPoints(pts);
			c.drawText(xVals.get(i), pts[0], mContentRect.bottom + gap + textHeight, mLabelPaint);
		}

		drawData();

		// values over the entries, while there are few enough
		if (mCurrentData.getYValCount() < mMaxVisibleCount) {
			ArrayList<? extends DataSet> sets = mCurrentData.getDataSets();
			for (int i = 0; i < sets.size(); i++) {
				for (Entry e : sets.get(i).getYVals()) {
					if (e.getXIndex() > mDeltaX * mPhaseX) {
						continue;
					}
					pts[0] = getXPos(i, e);
					pts[1] = e.getVal() * mPhaseY;
					transformPoints(pts);
					c.drawText(mFormat.format(e.getVal()), pts[0], pts[1] - gap, mLabelPaint);
				}
			}
		}

		if (mHighlightEnabled && mHighlightEntry != null) {
			pts[0] = getXPos(mHighlightSet, mHighlightEntry);
			pts[1] = 0;
			transformPoints(pts);
			c.drawLine(pts[0], mContentRect.top, pts[0], mContentRect.bottom, mHighlightPaint);
		}
	}

	/** A tap (no move beyond the touch slop) selects the entry nearest to it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || mCurrentData == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchDownX = event.getX();
			mTouchDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - mTouchDownX, event.getY() - mTouchDownY)
				< ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			selectValue(event.getX(), event.getY());
		}
		return true;
	}

	/** Picks the entry closest in x to the tap; among equally close ones, the closest in y. */
	private void selectValue(float x, float y) {
		Entry best = null;
		int bestSet = 0;
		float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
		if (x >= mContentRect.left && x <= mContentRect.right) {
			ArrayList<? extends DataSet> sets = mCurrentData.getDataSets();
			float[] pts = new float[2];
			for (int i = 0; i < sets.size(); i++) {
				for (Entry e : sets.get(i).getYVals()) {
					pts[0] = getXPos(i, e);
					pts[1] = e.getVal() * mPhaseY;
					transformPoints(pts);
					float dx = Math.abs(pts[0] - x), dy = Math.abs(pts[1] - y);
					if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
						best = e;
						bestSet = i;
						bestDx = dx;
						bestDy = dy;
					}
				}
			}
		}
		mHighlightEntry = best;
		mHighlightSet = bestSet;
		invalidate();
		if (mSelectionListener != null) {
			if (best == null) {
				mSelectionListener.onNothingSelected();
			} else {
				mSelectionListener.onValueSelected(best, bestSet);
			}
		}
	}

	/** Kept only: this stand-in has no dragging after which the y range would be refitted. */
	public void setAutoFinish(boolean enabled) {
		mAutoFinish = enabled;
	}

	/** Kept only: this stand-in does not drag or zoom. */
	public void setDragScaleEnabled(boolean enabled) {
		mDragScaleEnabled = enabled;
	}

	/** Kept only: this stand-in does not zoom. */
	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	/** Kept only: this stand-in does not zoom. */
	public void setMaxScaleY(float factor) {
		mMaxScaleY = factor;
	}

	/** A light grey fill behind the content area. */
	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDrawHorizontalGrid(boolean enabled) {
		mDrawHorizontalGrid = enabled;
	}

	public XLabels getXLabels() {
		return mXLabels;
	}
}
