/*
 * Draws a horizontal interval chart. Entries are stacked top to bottom: each bar's height is its
 * share, taken from getPercent, of the content height, and its length is its value measured
 * against the largest of all values and the target. Labels from getLabels sit on the left at each
 * bar boundary, and a vertical line separates them from the bars. An optional target marker at the
 * right margin has a line running to the target position. onLayout computes the content and bar
 * areas and calls prepare, which setData also calls. animateX grows the bars and the target line
 * through setPhaseX.
 */
package cn.mivetro.mysport.custom.chart;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.chart.data.IntervalData;
import cn.mivetro.mysport.custom.chart.data.IntervalEntry;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

public class IntervalChart extends View implements ValueAnimator.AnimatorUpdateListener {

	private static final int COLOR_LINE = 0xFF8BC8F9;
	private static final int COLOR_TARGET_LINE = 0xFFF54235;
	private static final int COLOR_TARGET_TEXT = 0xFFC5C5C6;
	private IntervalData intervalData;
	private float mOffsetLeft = 15.f;
	private float mOffsetTop = 20.f;
	private float mOffsetRight = 20.f;
	private float mOffsetBottom = 12.f;
	private RectF mRectContent = new RectF();
	private Paint mPaintRender;
	private Paint mPaintLabel;
	private float mHeghitText;
	private boolean mDrawTarget;
	/** 距离最长的文本宽度 **/
	private float mWidthText;
	/** 距离文本的距离 **/
	private float mOffsetMid = 10.f;
	/** 条形图开始位置的x坐标 **/
	private float mBarLeft;
	/** 最大的 可用宽度 **/
	private float mBarWidthMax;
	/**
	 * Largest entry value or the target, whichever is higher; each bar's length is value /
	 * mValueMax of mBarWidthMax.
	 */
	private float mValueMax;
	/**
	 * Animation progress from 0 to 1 that scales bar length and the target line; it starts at 0,
	 * so bars have no length until animateX or setPhaseX runs.
	 */
	private float mPhaseX;
	/**
	 * Content height less one gap; each bar's height is this times its percent, less mOffsetBar.
	 */
	private float mPhaseYBar;
	/**
	 * Vertical gap under each bar: the label text height, unless setOffsetBar picks 2 dp.
	 */
	private float mOffsetBar;
	private RectF mRectBar = new RectF();
	private ObjectAnimator animatorX;
	private boolean mHasData;

	private Paint mPaintLine;

	private Paint mPaintTarget;
	private int target;
	private String mTargetUnit = "步";
	private float mTargetTextWidth;
	private float mTargetTextHeight;
	private Paint mPaintTargetText;
	private Path mPathTraingel;
	private RectF mRectTarget = new RectF();
	/**
	 * Three line segments of four floats each, in coordinates shifted to the right margin: down
	 * from the marker tip, then left to the target x, then down to the content bottom.
	 */
	private float[] mTargetPts;
	/**
	 * Target x relative to the right margin, before scaling by mPhaseX.
	 */
	private float maxTargetX;

	public IntervalChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public IntervalChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IntervalChart(Context context) {
		super(context);
		init();
	}

	private void init() {
		Utils.init(getContext().getResources());
		// Offsets become pixels, truncated to whole pixels.
		mOffsetBottom = (int) (Utils.convertDpToPixel(mOffsetBottom) );
		mOffsetLeft = (int) (Utils.convertDpToPixel(mOffsetLeft));
		mOffsetRight = (int) (Utils.convertDpToPixel(mOffsetRight));
		mOffsetTop = (int) (Utils.convertDpToPixel(mOffsetTop));
		mOffsetMid = (int) (Utils.convertDpToPixel(mOffsetMid));
		// Paint
		mPaintRender = new Paint();
		mPaintRender.setStyle(Paint.Style.FILL);
		// label
		mPaintLabel = new Paint();
		mPaintLabel.setAntiAlias(true);
		mPaintLabel.setDither(true);
		mPaintLabel.setColor(Color.BLACK);
		mPaintLabel.setTextAlign(Paint.Align.LEFT);
		mPaintLabel.setTextSize(Utils.convertDpToPixel(12));
		// line
		mPaintLine = new Paint();
		mPaintLine.setAntiAlias(true);
		mPaintLine.setDither(true);
		mPaintLine.setColor(COLOR_LINE);
		mPaintLine.setStrokeWidth(Utils.convertDpToPixel(1));

		// target line
		mPaintTarget = new Paint();
		mPaintTarget.setAntiAlias(true);
		mPaintTarget.setDither(true);
		mPaintTarget.setColor(COLOR_TARGET_LINE);
		mPaintTarget.setStrokeWidth(Utils.convertDpToPixel(1));
		// target text
		mPaintTargetText = new Paint();
		mPaintTargetText.setAntiAlias(true);
		mPaintTargetText.setDither(true);
		mPaintTargetText.setColor(getResources().getColor(R.color.cSecondaryGray));
		// Label size is measured from a five-character time sample, and the label column width is
		// based on it.
		mHeghitText = Utils.calcTextHeight(mPaintLabel, "00:00");
		mWidthText = Utils.calcTextWidth(mPaintLabel, "00:00");
		mOffsetBar = mHeghitText;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The content rect is inset by the offsets, and its bottom extends one pixel further.
		mRectContent.set((int) mOffsetLeft, (int) mOffsetTop, getMeasuredWidth() - (int) mOffsetRight, getMeasuredHeight()
				- (int) mOffsetBottom + 1);
		Log.e(mRectContent.width()+","+mRectContent.height());
		initBarRange();
		mRectBar.set(mBarLeft, mRectContent.top, mRectContent.right, mRectContent.bottom);
		// prepare runs again here because mPhaseYBar and the target line depend on the content
		// size, which is still zero if setData came before layout.
		prepare();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHasData) {
			drawRender(canvas);
			drawTarget(canvas);
		}
	}

	public void setData(IntervalData data) {
		intervalData = data;
		prepare();
	}

	private void prepare() {
		if (intervalData != null) {
			ArrayList<IntervalEntry> values = intervalData.getIntervalEntries();
			mPhaseYBar = (float) mRectContent.height() - mOffsetBar;
			float max = 0;
			for (IntervalEntry entry : values) {
				float value = entry.value;
				if (max < value) {
					max = value;
				}
			}
			// Counting the target keeps the target position inside the bar area.
			if (max < target) {
				max = target;
			}
			mValueMax = max;
			if (mDrawTarget) {
				calcTargetLine();
			}
		}
		mHasData = intervalData != null;
	}

	private void drawRender(Canvas canvas) {
		float pX = mOffsetLeft;
		float pY = mOffsetTop;
		// There is one more label than entries: label i marks the top of bar i, and the extra one
		// marks the bottom of the last bar.
		ArrayList<String> lables = intervalData.getLabels();
		ArrayList<Float> pts = intervalData.getPercent();
		ArrayList<IntervalEntry> values = intervalData.getIntervalEntries();
		int count = values.size();
		// Starting two text heights away guarantees that the first label is drawn.
		float pYLastText = pY + mHeghitText * 2;//drawfirst lable 
		for (int i = 0; i < count; i++) {
			String lable = lables.get(i);
			IntervalEntry intervalEntry = values.get(i);
			float pV = pts.get(i);
			float value = intervalEntry.value;
			int color = intervalEntry.color;
			float dis = Math.abs(pYLastText - pY);
			// A label is skipped when it would fall within one text height of the last label
			// drawn, for example next to a thin bar.
			if (dis > mHeghitText) {
				// draw lable
				canvas.drawText(lable, pX, pY, mPaintLabel);
				pYLastText = pY;
			}
			// draw bar
			mRectBar.top = pY;
			mRectBar.right = (value / mValueMax * mBarWidthMax) * mPhaseX + mBarLeft;
			// Example: with 388 px for bars, a 25 % entry and a 12 px gap give 388 × 0.25 − 12 =
			// 85 px; very short bars are kept at least 1 px tall.
			float phaseY = mPhaseYBar * pV - mOffsetBar;
			if (phaseY < 1f) {
				phaseY = 1f;
			}
			pY += phaseY;
			mRectBar.bottom = pY;
			mPaintRender.setColor(color);
			canvas.drawRect(mRectBar, mPaintRender);
			pY += mOffsetBar;
		}
		float dis = Math.abs(pYLastText - pY);
		if (dis > mHeghitText) {
			// draw the last lable
			canvas.drawText(lables.get(count), pX, pY, mPaintLabel);
		}
		float lx = pX + mWidthText + mOffsetMid;
		// Separator between the label column and the bars, from the top of the view to the content
		// bottom.
		canvas.drawLine(lx, 0, lx, (float) mRectContent.height() + mOffsetTop, mPaintLine);
	}

	private void drawTarget(Canvas canvas) {
		if (mDrawTarget) {
			int flag = canvas.save();
			// Marker, text and target lines are positioned relative to the right margin.
			canvas.translate(getWidth() - mOffsetRight, 0);
			canvas.drawRect(mRectTarget, mPaintTarget);
			canvas.drawPath(mPathTraingel, mPaintTarget);
			mPaintTargetText.setTextSize(Utils.convertDpToPixel(12));
			// The number is drawn at 12 dp starting one measured text width left of the margin,
			// and the unit at 8 dp a fifth of that width left of it; the size is set on every draw
			// because setTargetValue leaves it at 8 dp.
			canvas.drawText(Integer.toString(target), -mTargetTextWidth, mTargetTextHeight * 2, mPaintTargetText);
			mPaintTargetText.setTextSize(Utils.convertDpToPixel(8));
			canvas.drawText(mTargetUnit, -mTargetTextWidth / 5f, mTargetTextHeight * 2, mPaintTargetText);
			canvas.drawLines(mTargetPts, mPaintTarget);
			canvas.restoreToCount(flag);
		}
	}

	private void initBarRange() {
		// Bars start after the label column, the separator gap and 2 dp more.
		mBarLeft = mOffsetLeft + mWidthText + mOffsetMid + Utils.convertDpToPixel(2);
		mBarWidthMax = mRectContent.width() - mBarLeft;
	}

	/**
	 * Stores the target and builds the text metrics and the marker path that drawTarget uses, so
	 * it must run before the target is drawn; calcTargetLine also reads the text height, so call
	 * it before setData or layout.
	 */
	public void setTargetValue(int target) {
		this.target = target;
		mPaintTargetText.setTextSize(Utils.convertDpToPixel(12));
		mTargetTextWidth = Utils.calcTextWidth(mPaintTargetText, Integer.toString(target));
		mTargetTextHeight = Utils.calcTextHeight(mPaintTargetText, Integer.toString(target));
		mPaintTargetText.setTextSize(Utils.convertDpToPixel(8));
		mTargetTextWidth += Utils.calcTextWidth(mPaintTargetText, mTargetUnit);
		float rectWitdh = Utils.convertDpToPixel(6);
		float stX = rectWitdh / 2f;
		float stY = rectWitdh * 2;
		mRectTarget.set(0, 0, rectWitdh, rectWitdh);
		// The path starts at the origin and runs down the square's left side, along its bottom, to
		// a point centered 12 dp down, forming a downward triangle under the square drawn from
		// mRectTarget.
		mPathTraingel = new Path();
		mPathTraingel.lineTo(0, rectWitdh);
		mPathTraingel.lineTo(rectWitdh, rectWitdh);
		mPathTraingel.lineTo(stX, stY);
		mPathTraingel.lineTo(0, rectWitdh);
		mPathTraingel.close();
	}

	public static enum Offset {
		TEXT_HEIGHT, SMALL
	}

	/**
	 * The new gap takes effect only after prepare runs again, since mPhaseYBar is derived from it
	 * there.
	 */
	public void setOffsetBar(Offset offset) {
		switch (offset) {
		case SMALL:
			mOffsetBar = Utils.convertDpToPixel(2);
			break;
		case TEXT_HEIGHT:
			mOffsetBar = mHeghitText;
			break;
		}
	}

	/**
	 * Animates phaseX through setPhaseX from 0 to 1 over the given milliseconds, with this view
	 * listening so it can redraw each frame.
	 */
	public void animateX(long mills) {
		animatorX = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
		animatorX.setDuration(mills);
		animatorX.addUpdateListener(this);
		animatorX.start();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// setPhaseX does not invalidate, so each frame's redraw comes from here.
		invalidate();
	}

	public void setPhaseX(float x) {
		mPhaseX = x;
		if (mDrawTarget) {
			// Only the target-x points move with the phase; the short segment under the marker
			// stays put.
			float stX = maxTargetX * mPhaseX;
			mTargetPts[6] = stX;
			mTargetPts[8] = stX;
			mTargetPts[10] = stX;
		}
	}

	/**
	 * Takes effect the next time prepare runs, which is where the target line is built.
	 */
	public void setDrawTargetEnable(boolean b) {
		mDrawTarget = b;
	}

	private void calcTargetLine() {
		// |<--->|
		// 0_ _ _ |___|
		// | |
		// | |<----- textWidth------>
		// |___________________
		float rectWitdh = Utils.convertDpToPixel(6);
		float stX = rectWitdh / 2f;
		float stY = rectWitdh * 2;
		mTargetPts = new float[12];
		mTargetPts[6] = mTargetPts[8] = mTargetPts[10] = stX;
		mTargetPts[0] = stX;
		mTargetPts[1] = stY;
		stY += mTargetTextHeight;
		mTargetPts[2] = stX;
		mTargetPts[3] = stY;
		mTargetPts[4] = stX;
		mTargetPts[5] = stY;
		// When the target is the largest value, the line goes to the full bar length; otherwise,
		// for example, target 5000 against a max of 10000 puts it half of mBarWidthMax past
		// mBarLeft.
		if (target >= mValueMax) {
			stX = mBarWidthMax + mBarLeft - (getWidth() - mOffsetRight);
		} else {
			final float percent = target / mValueMax;
			stX = mBarWidthMax * percent + mBarLeft - (getWidth() - mOffsetRight);
		}
		maxTargetX = stX;
		// Scaled by the current phase so that a line built mid-animation matches the bars.
		mTargetPts[6] = mTargetPts[8] = mTargetPts[10] = maxTargetX * mPhaseX;
		mTargetPts[7] = stY;
		mTargetPts[9] = stY;
		stY = (float) mRectContent.height() + mOffsetTop;
		mTargetPts[11] = stY;
	}
}
