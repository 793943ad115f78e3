// Small stand-in for MPAndroidChart 1.x charts.Chart (the chart View base), written for this project.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

/**
 * Holds the data, the paints, the animation phases and the value-to-pixel matrices. Values map to
 * pixels by mMatrixValueToPx (value space to content-local pixels, y up) and then mMatrixOffset
 * (content-local to view pixels). mDrawCanvas is the canvas of the current onDraw.
 */
public abstract class Chart extends View {

	protected ChartData mCurrentData;

	/** Animation phases, 0..1: the share of the x range shown and the factor on the y values. */
	protected float mPhaseX = 1f;
	protected float mPhaseY = 1f;

	/** The x range in value space, and the y range from mYChartMin. */
	protected float mDeltaX = 1f;
	protected float mYChartMin = 0f;
	protected float mDeltaY = 1f;

	protected Matrix mMatrixValueToPx = new Matrix();
	protected Matrix mMatrixOffset = new Matrix();
	protected Rect mContentRect = new Rect();
	protected Canvas mDrawCanvas;

	/** Paint of the lines and bars. */
	protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Paint of the axis labels, values and description. */
	protected Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint mGridPaint = new Paint();
	protected Paint mHighlightPaint = new Paint();

	protected String mDescription = "Description";
	protected String mNoDataText = "No chart data available.";
	protected String mNoDataTextDescription;
	/** Values are written on the chart only while there are fewer entries than this. */
	protected int mMaxVisibleCount = 100;
	protected boolean mTouchEnabled = true;
	protected boolean mHighlightEnabled = true;
	protected OnChartValueSelectedListener mSelectionListener;

	/** The entry picked by the last tap and its data set, or null. */
	protected Entry mHighlightEntry;
	protected int mHighlightSet;

	private ValueAnimator mAnimatorX, mAnimatorY;

	public Chart(Context context) {
		super(context);
		init();
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** Runs from the constructors, before the subclasses' field initializers. */
	protected void init() {
		Utils.init(getResources());
		mRenderPaint.setStyle(Paint.Style.STROKE);
		mLabelPaint.setColor(Color.DKGRAY);
		mLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
		mInfoPaint.setColor(Color.rgb(247, 189, 51));
		mInfoPaint.setTextAlign(Paint.Align.CENTER);
		mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
		mGridPaint.setColor(Color.GRAY);
		mGridPaint.setStrokeWidth(1f);
		mHighlightPaint.setColor(Color.rgb(255, 187, 115));
		mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(1.5f));
	}

	/** Sets the data, clears the selection and recomputes ranges and matrices. */
	public void setData(ChartData data) {
		mCurrentData = data;
		mHighlightEntry = null;
		prepare();
		invalidate();
	}

	public ChartData getDataCurrent() {
		return mCurrentData;
	}

	/** Computes the ranges, the content rect and the matrices for the current data and size. */
	public abstract void prepare();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mCurrentData != null) {
			prepare();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mDrawCanvas = canvas;
		if (mCurrentData == null) {
			canvas.drawText(mNoDataText, getWidth() / 2, getHeight() / 2, mInfoPaint);
			if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
				canvas.drawText(mNoDataTextDescription, getWidth() / 2,
						getHeight() / 2 + mInfoPaint.getTextSize() * 1.5f, mInfoPaint);
			}
			return;
		}
		drawChart();
		if (mDescription != null && mDescription.length() > 0) {
			mLabelPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - Utils.convertDpToPixel(10f),
					getHeight() - Utils.convertDpToPixel(4f), mLabelPaint);
		}
	}

	/** Draws the data into mDrawCanvas. */
	protected abstract void drawChart();

	/** Maps value-space points (x, y pairs) to view pixels, in place. */
	protected void transformPoints(float[] pts) {
		mMatrixValueToPx.mapPoints(pts);
		mMatrixOffset.mapPoints(pts);
	}

	/** Grows the x range from 0 over durationX ms and the y values over durationY ms. */
	public void animateXY(int durationX, int durationY) {
		mAnimatorX = animatePhase(mAnimatorX, true, durationX);
		mAnimatorY = animatePhase(mAnimatorY, false, durationY);
	}

	public void animateX(int duration) {
		mAnimatorX = animatePhase(mAnimatorX, true, duration);
	}

	public void animateY(int duration) {
		mAnimatorY = animatePhase(mAnimatorY, false, duration);
	}

	private ValueAnimator animatePhase(ValueAnimator old, final boolean x, int duration) {
		if (old != null) {
			old.cancel();
		}
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				if (x) {
					mPhaseX = value;
				} else {
					mPhaseY = value;
				}
				invalidate();
			}
		});
		animator.start();
		return animator;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	/** A second line under the no-data text. */
	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleCount = count;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	/** If false, a tap still reports its entry but no highlight line is drawn. */
	public void setHighlightIndicatorEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		mSelectionListener = l;
	}
}
