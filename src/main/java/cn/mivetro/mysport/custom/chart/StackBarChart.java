/*
 * Draws a horizontal bar chart: one row per StackBarData, each a translucent bar scaled to the
 * largest value, overlaid with an opaque part scaled by stackValue. The left column holds the row
 * labels and a divider line. An optional target marker sits at the top right and drops a line down
 * to the target's position. Either setData or onLayout runs prepare and then prepareYLabel to
 * cache sizes, and onDraw only reads those cached values. Call setTargetValue and
 * setDrawTargetEnable before data or layout, because prepare uses the target both for the maximum
 * and for the target line. animateX drives setPhaseX so the bars and the target line grow
 * together.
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
import cn.mivetro.mysport.custom.chart.data.StackBarData;
import cn.mivetro.mysport.custom.chart.data.StackYLabel;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

public class StackBarChart extends View implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * Above this many rows, prepareYLabel labels only every third row.
	 */
	private static final int MAX_LABLE = 20;
	private static final int COLOR_LINE = -7616263;
	private static final int COLOR_TARGET_TEXT = -3815994;
	private static final int COLOR_TARGET_LINE = -703947;

	private ObjectAnimator animatorX;
	private ArrayList<StackBarData> stackBarDatas;
	private StackYLabel stackYLabel;
	private RectF mRectContent;
	private RectF mRectBar;
	private RectF mRectTarget;

	private Paint mPaintRender;
	private Paint mPaintLabel;
	private Paint mPaintLine;
	private Paint mPaintTarget;
	private Paint mPaintTargetText;

	private float mOffsetLeft;
	private float mOffsetRight;
	private float mOffsetTop;
	private float mOffsetBottom;
	private float mOffsetMid;
	private float mOffsetBar;

	private float mHeghitText;
	private float mWidthText;
	private float mBarHeight;
	private float mBarLeft;
	private float mBarWidthMax;
	private float mValueMax;

	private float mPhaseX;
	private boolean mHasData;

	/**
	 * Three line segments, each stored as x0,y0,x1,y1, for drawLines. They use the canvas origin
	 * that drawTarget shifts to the marker at the right edge.
	 */
	private float[] mTargetPts;
	private float targetX;
	private int target;
	private boolean mDrawTarget;

	private float mTargetTextWidth;
	private float mTargetTextHeight;
	private String mTargetUnit;
	private Path mPathTraingel;

	private boolean mIsLayoutFinish;

	public StackBarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public StackBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StackBarChart(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The content rectangle depends on the view size, so the cached geometry is rebuilt here.
		// Otherwise data set before layout would keep sizes computed from an empty rectangle.
		mRectContent.set((int) mOffsetLeft, (int) mOffsetTop, getMeasuredWidth()
				- (int) mOffsetRight, getMeasuredHeight() - (int) mOffsetBottom
				+ 1);
		Log.e(mRectContent.width() + "," + mRectContent.height());
		prepare();
		prepareYLabel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// mHasData is false after setData receives null or an empty list, so nothing is drawn
		// then.
		if (mHasData) {
			drawYLabel(canvas);
			drawRender(canvas);
			drawTarget(canvas);
		}
	}

	private void init() {
		mOffsetLeft = 15;
		mOffsetTop = 20;
		mOffsetRight = 20;
		mOffsetBottom = 12;
		mOffsetMid = 10;
		mPhaseX = 1;
		mRectContent = new RectF();
		mRectBar = new RectF();
		mTargetUnit = "步";
		mRectTarget = new RectF();
		mIsLayoutFinish = false;
		// The MPAndroidChart Utils need resources before convertDpToPixel can be used. The offsets
		// below are converted from dp to whole pixels.
		Utils.init(getContext().getResources());
		mOffsetBottom = (int) Utils.convertDpToPixel(mOffsetBottom);
		mOffsetLeft = (int) Utils.convertDpToPixel(mOffsetLeft);
		mOffsetRight = (int) Utils.convertDpToPixel(mOffsetRight);
		mOffsetTop = (int) Utils.convertDpToPixel(mOffsetTop);
		mOffsetMid = (int) Utils.convertDpToPixel(mOffsetMid);

		mPaintRender = new Paint();
		mPaintRender.setStyle(Paint.Style.FILL);

		mPaintLabel = new Paint();
		mPaintLabel.setAntiAlias(true);
		mPaintLabel.setDither(true);
		mPaintLabel.setColor(Color.BLACK);
		mPaintLabel.setTextAlign(Paint.Align.LEFT);
		mPaintLabel.setTextSize(Utils.convertDpToPixel(12));

		mPaintLine = new Paint();
		mPaintLine.setAntiAlias(true);
		mPaintLine.setDither(true);
		mPaintLine.setColor(COLOR_LINE);
		mPaintLine.setStrokeWidth(Utils.convertDpToPixel(1f));

		mPaintTarget = new Paint();
		mPaintTarget.setAntiAlias(true);
		mPaintTarget.setDither(true);
		mPaintTarget.setColor(COLOR_TARGET_LINE);
		mPaintTarget.setStrokeWidth(Utils.convertDpToPixel(1f));

		mPaintTargetText = new Paint();
		mPaintTargetText.setAntiAlias(true);
		mPaintTargetText.setDither(true);
		mPaintTargetText.setColor(getResources().getColor(
				R.color.cSecondaryGray));
		stackYLabel = new StackYLabel();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		invalidate();
	}

	public void setData(ArrayList<StackBarData> data) {
		stackBarDatas = data;
		// On null or empty input only the flag changes, and the previous geometry is left as it
		// was.
		mHasData = stackBarDatas != null && stackBarDatas.size() > 0;
		if (stackBarDatas == null || stackBarDatas.size() <= 0) {
			return;
		}
		prepare();
		prepareYLabel();
	}

	private void prepare() {
		Log.e("preasdasd");
		if (stackBarDatas == null || stackBarDatas.size() == 0) {
			return;
		}
		// Text size comes from the first label only, so the label column is sized to that label.
		mHeghitText = Utils.calcTextHeight(mPaintLabel,
				stackBarDatas.get(0).label);
		mWidthText = Utils.calcTextWidth(mPaintLabel,
				stackBarDatas.get(0).label);
		mBarLeft = mOffsetLeft + mWidthText + mOffsetMid
				+ Utils.convertDpToPixel(2f);
		mBarWidthMax = mRectContent.width() - mBarLeft;
		mRectBar.left = mBarLeft;
		// Each row gets an equal share of the height, and 9/34 of it is the gap above the bar. For
		// example, height 340 with 10 rows gives avg 34, a gap of 9 and a bar of 25.
		float avg = mRectContent.height() / stackBarDatas.size();
		mOffsetBar = 9f * avg / 34f;
		mBarHeight = avg - mOffsetBar;
		float max = 0;
		for (StackBarData entry : stackBarDatas) {
			float value = entry.value;
			max = max < value ? value : max;
		}
		// The target counts toward the maximum, so a target above every value still fits inside
		// the bar area.
		max = max < target ? target : max;
		mValueMax = max;

		if (mDrawTarget) {
			calcTargetLine();
		}
	}

	/**
	 * 计算纵轴的标注数目，计算每个label对应的位置
	 */
	private void prepareYLabel() {
		if (stackBarDatas == null || stackBarDatas.size() == 0) {
			return;
		}
		int size = stackBarDatas.size();
		// pointsCount is only compared with size, as a flag for thinning. For example, 30 rows
		// exceed 20, so rows 0, 3, …, 27 get labels, which is 10 labels.
		int pointsCount = size > MAX_LABLE ? size / 3 : size;
		ArrayList<Float> ptsY = new ArrayList<Float>();
		ArrayList<String> labelY = new ArrayList<String>();
		// This is the text baseline. Half the bar height plus half the text height centres the
		// label on its row's bar.
		float pY = mOffsetBar + mOffsetTop + mBarHeight / 2 + mHeghitText / 2;
		float phase = mBarHeight + mOffsetBar;
		for (int i = 0; i < size; i++) {

			if (pointsCount == size) {// 说明标注数目较少；
				ptsY.add(pY);
				labelY.add(stackBarDatas.get(i).label);
				// pY advances one row pitch on every row, labelled or not, so a thinned label
				// still lines up with its own bar.
				pY += phase;
			} else {
				if (i % 3 == 0) {// 每间隔3个位置选取一个柱状图
					ptsY.add(pY);
					labelY.add(stackBarDatas.get(i).label);
				}
				pY += phase;
			}
		}

		stackYLabel.setPtsY(ptsY);
		stackYLabel.setLabelList(labelY);
	}

	/**
	 * 画Label和辅助线，辅助线用于讲 {@link StackBarChart}分为两块
	 */
	private void drawYLabel(Canvas canvas) {
		ArrayList<String> labelY = stackYLabel.getLabelList();
		ArrayList<Float> ptsY = stackYLabel.getPtsY();
		int size = labelY.size();
		for (int i = 0; i < size; i++) {
			String label = labelY.get(i);
			float pY = ptsY.get(i);
			canvas.drawText(label, mOffsetLeft, pY, mPaintLabel);
		}
		// The divider runs from the top of the view to the content bottom, and the bars start 2dp
		// to the right of it.
		canvas.drawLine(mOffsetLeft + mWidthText + mOffsetMid, 0, mOffsetLeft
				+ mWidthText + mOffsetMid, mRectContent.bottom, mPaintLine);
	}

	private void drawRender(Canvas canvas) {
		float pY = mOffsetTop;
		for (StackBarData data : stackBarDatas) {
			pY += mOffsetBar;
			mRectBar.top = pY;
			pY += mBarHeight;
			mRectBar.bottom = pY;
			// The bar length is value / maximum of the available width, multiplied by the animation
			// phase.
			mRectBar.right = mBarLeft + data.value / mValueMax * mBarWidthMax
					* mPhaseX;

			int color = data.color;
			mPaintRender.setColor(Color.argb(150, Color.red(color),
					Color.green(color), Color.blue(color)));
			canvas.drawRect(mRectBar, mPaintRender);

			// The opaque overlay is a fraction of the already drawn bar. With stackValue 0.4 and a
			// 150 bar it covers 60, so it also follows the animation phase.
			float valueWidth = mRectBar.width();
			float width = valueWidth * data.stackValue;
			mRectBar.right = mBarLeft + width;
			mPaintRender.setColor(Color.argb(255, Color.red(color),
					Color.green(color), Color.blue(color)));
			canvas.drawRect(mRectBar, mPaintRender);
		}
	}

	private void drawTarget(Canvas canvas) {
		if (!mDrawTarget) {
			return;
		}

		int saveId = canvas.save();
		// The origin moves to the right edge of the content. All target coordinates are relative
		// to this point, and the bar positions are negative.
		canvas.translate(getWidth() - mOffsetRight, 0);
		canvas.drawRect(mRectTarget, mPaintTarget);
		canvas.drawPath(mPathTraingel, mPaintTarget);
		mPaintTargetText.setTextSize(Utils.convertDpToPixel(8));
		float width = Utils.calcTextWidth(mPaintTargetText, getmTargetUnit());
		// The unit is drawn 2dp left of the origin, and the number is drawn further left, with its
		// baseline at twice the number's text height.
		canvas.drawText(mTargetUnit,
				-(Utils.convertDpToPixel(2) + width), mTargetTextHeight * 2,
				mPaintTargetText);
		mPaintTargetText.setTextSize(Utils.convertDpToPixel(12));
		float width1 = Utils.calcTextWidth(mPaintTargetText,
				Integer.toString(target));
		canvas.drawText(Integer.toString(target), -(Utils.convertDpToPixel(3)
				+ width + width1), mTargetTextHeight * 2, mPaintTargetText);
		canvas.drawLines(mTargetPts, mPaintTarget);
		canvas.restoreToCount(saveId);
	}

	public void setTargetValue(int value) {
		target = value;
		// The number is measured at 12dp and the unit at 8dp, the same sizes drawTarget uses.
		// mTargetTextHeight then sets where the target line turns and where the text sits.
		mPaintTargetText.setTextSize(Utils.convertDpToPixel(12));
		mTargetTextWidth = Utils.calcTextWidth(mPaintTargetText,
				Integer.toString(value));
		mTargetTextHeight = Utils.calcTextHeight(mPaintTargetText,
				Integer.toString(value));
		mPaintTargetText.setTextSize(Utils.convertDpToPixel(8));
		mTargetTextWidth += Utils
				.calcTextWidth(mPaintTargetText, getmTargetUnit());
		float w = Utils.convertDpToPixel(6);
		float x = w / 2;
		float y = w * 2;
		// The marker is a w×w square, and the path adds a triangle pointing down whose tip is at
		// (w/2, 2w).
		mRectTarget.set(0, 0, w, w);
		mPathTraingel = new Path();
		mPathTraingel.lineTo(0, w);
		mPathTraingel.lineTo(w, w);
		mPathTraingel.lineTo(x, y);
		mPathTraingel.lineTo(0, w);
		mPathTraingel.close();
	}

	public void animateX(long mills) {
		// ObjectAnimator finds setPhaseX by the property name "phaseX". The update listener
		// invalidates the view on each frame.
		animatorX = ObjectAnimator.ofFloat(this, "phaseX", 0.0f, 1.0f);
		animatorX.setDuration(mills);
		animatorX.addUpdateListener(this);
		animatorX.start();
	}

	public void setPhaseX(float x) {
		mPhaseX = x;
		// Only the x values of the last two segments are scaled, so the line slides out from the
		// marker while the bars grow.
		if (!mDrawTarget || mTargetPts == null)
			return;
		float tx = targetX * mPhaseX;
		mTargetPts[6] = tx;
		mTargetPts[8] = tx;
		mTargetPts[10] = tx;
	}

	public void setDrawTargetEnable(boolean b) {
		mDrawTarget = b;
	}

	private void calcTargetLine() {
		float w = Utils.convertDpToPixel(6);
		float x = w / 2;
		float y = w * 2;
		mTargetPts = new float[12];
		mTargetPts[6] = x;
		mTargetPts[8] = x;
		mTargetPts[10] = x;
		// The first segment drops from the marker tip (w/2, 2w) by one text height.
		mTargetPts[0] = x;
		mTargetPts[1] = y;
		y += mTargetTextHeight;
		mTargetPts[2] = x;
		mTargetPts[3] = y;
		mTargetPts[4] = x;
		mTargetPts[5] = y;
		// mValueMax is never below target, so this branch covers the target being the maximum and
		// avoids dividing when the maximum is 0.
		if (target >= mValueMax) {
			x = mBarWidthMax + mBarLeft - (getWidth() - mOffsetRight);
		} else {
			float percent = target / mValueMax;
			// For example, a view width of 400 and offsetRight 20 put the origin at 380. Then
			// target 500 of max 1000, bar width 300 and barLeft 60 give 150 + 60 − 380 = −170.
			x = mBarWidthMax * percent + mBarLeft - (getWidth() - mOffsetRight);
		}
		targetX = x;
		// This rewrites indices 6, 8 and 10 with targetX scaled by the current phase.
		setPhaseX(mPhaseX);
		mTargetPts[7] = y;
		mTargetPts[9] = y;
		// The last segment runs vertically down to the bottom of the bar area.
		y = mRectContent.height() + mOffsetTop;
		mTargetPts[11] = y;
	}

	public String getmTargetUnit() {
		return mTargetUnit;
	}

	public void setmTargetUnit(String mTargetUnit) {
		this.mTargetUnit = mTargetUnit;
	}

}
