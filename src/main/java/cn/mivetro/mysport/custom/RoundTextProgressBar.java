/*
 * Draws a circular gauge: a light full ring with a blue arc that sweeps clockwise from the top in
 * proportion to progress over progressMax, plus a centred value string with a unit to its right
 * and one small tip line above and one below. onLayout derives every size from the view's measured
 * bounds, so the ring width and text sizes scale with the radius. onDraw paints the ring first,
 * then either the text block or a fixed message. setProgressAnim animates the "progress" property
 * through setProgress, and an update listener set by either setDataFormatter overload can rewrite
 * content on each frame. The text setters do not redraw by themselves; a later invalidate, such as
 * the one in setProgress, shows their values.
 */
package cn.mivetro.mysport.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.mivetro.android.tools.log.Log;

import com.github.mikephil.charting.utils.Utils;

public class RoundTextProgressBar extends View {

    /**
     * Mode for setValueType. With TYPE_FLOAT, which is also the default because valueType starts
     * at 0, a progress of exactly 0 shows the fixed message instead of numbers, and the value
     * width is measured from valueLength. TYPE_INT measures the current content instead.
     */
    public static final int TYPE_FLOAT = 0;
    public static final int TYPE_INT = 1;

    /**
     * Margins around the ring, written in dp here and converted to pixels once in init; onLayout
     * reads them as pixels.
     */
    private float mOffsetLeft = 10, mOffsetTop = 10, mOffsetRight = 10,
            mOffsetBottom = 10;

    private int valueType;

    private Paint mPaintRing, mPaintRingBlue, mPaintRingData, mPaintCenterData,
            mPaintCenterTipTop, mPaintCenterTipBottom;
    private float mRadisuOut, mRadiusInner;

    private float mCenterX, mCenterY;

    private RectF mRectContent, mRectArc;

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    private float progressMax = 100;

    private String unit = "";
    private String tipTop = "";
    private String tipBottom = "";
    /**
     * Width template for TYPE_FLOAT: the value is laid out as wide as this string, so the text
     * block does not shift as the digits change.
     */
    private String valueLength = "00000";

    private float progress;
    private String content;

    public RoundTextProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundTextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RoundTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // Prepares the chart library's Utils with this view's resources so the dp conversions
        // below have display metrics to work from.
        Utils.init(getResources());

        mOffsetLeft = Utils.convertDpToPixel(mOffsetLeft);
        mOffsetTop = Utils.convertDpToPixel(mOffsetTop);
        mOffsetRight = Utils.convertDpToPixel(mOffsetRight);
        mOffsetBottom = Utils.convertDpToPixel(mOffsetBottom);

        mPaintRing = new Paint();
        mPaintRing.setAntiAlias(true);
        mPaintRing.setDither(true);
        mPaintRing.setColor(Color.parseColor("#BBDEFB"));
        mPaintRing.setStyle(Paint.Style.STROKE);


        // Copies the base ring paint's antialias, dither and stroke style, then overrides width
        // and colour; this paint draws the thin outline on the outer radius.
        mPaintRingBlue = new Paint(mPaintRing);
        mPaintRingBlue.setStrokeWidth(Utils.convertDpToPixel(1.5f));
        mPaintRingBlue.setColor(Color.parseColor("#CEDDE7"));

        mPaintRingData = new Paint(mPaintRing);
        mPaintRingData.setColor(Color.parseColor("#2196F3"));

        mPaintCenterData = new Paint();
        mPaintCenterData.setAntiAlias(true);
        mPaintCenterData.setDither(true);
        mPaintCenterData.setColor(Color.BLACK);
        mPaintCenterData.setTextAlign(Paint.Align.LEFT);
        mPaintCenterData.setTextSize(Utils.convertDpToPixel(30));


        mPaintCenterTipTop = new Paint();
        mPaintCenterTipTop.setAntiAlias(true);
        mPaintCenterTipTop.setDither(true);
        mPaintCenterTipTop.setTextAlign(Paint.Align.LEFT);
        mPaintCenterTipTop.setColor(Color.parseColor("#909090"));
        mPaintCenterTipTop.setTextSize(Utils.convertDpToPixel(16));

        // Starts as a copy of the top-tip paint; onLayout then gives it a smaller text size.
        mPaintCenterTipBottom = new Paint(mPaintCenterTipTop);

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mRectContent = new RectF(mOffsetLeft, mOffsetTop,
                this.getMeasuredWidth() - mOffsetRight,
                this.getMeasuredHeight() - mOffsetBottom);
        float w = mRectContent.width();
        float h = mRectContent.height();
        // The radius is half the shorter content side so the ring fits both ways. For example, a
        // measured size of 300 x 250 px with 20 px offsets gives content of 260 x 210 and a radius
        // of 105.
        if (w < h) {
            mRadisuOut = w / 2;
        } else {
            mRadisuOut = h / 2;
        }

        // The ring width and all text sizes are fixed fractions of the radius. A radius of 117 px
        // gives a 25 px ring, 45 px value text, an 18 px top tip and a 15 px bottom tip.
        float ringWidth = mRadisuOut * 25 / 117f;

        mPaintCenterData.setTextSize(mRadisuOut * 45 / 117f);
        mPaintCenterTipTop.setTextSize(mRadisuOut * 18 / 117f);
        mPaintCenterTipBottom.setTextSize(mRadisuOut * 15 / 117f);

        mCenterX = mOffsetLeft + (w /
                2);
        mCenterY = mOffsetTop + (h /
                2);

        // The stroke is centred on mRadiusInner, so moving it in by half the ring width makes the
        // ring's outer edge meet mRadisuOut. A radius of 117 and a ring of 25 give a centre line
        // at 104.5, so the ring spans 92 to 117.
        mRadiusInner = mRadisuOut - ringWidth / 2f;
        mRectArc = new RectF(mCenterX - (mRadiusInner),
                mCenterY - (mRadiusInner),
                mCenterX + (mRadiusInner),
                mCenterY + (mRadiusInner));

        mPaintRing.setStrokeWidth(ringWidth);
        mPaintRingData.setStrokeWidth(ringWidth);

        // The measured size becomes the outer ring diameter plus the dp offsets; layout margins
        // are not included here.
        float width = mRadisuOut * 2 + mOffsetLeft + mOffsetRight;
        float height = mRadisuOut * 2 + mOffsetTop + mOffsetBottom;
        this.setMeasuredDimension(Math.round(width), Math.round(height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);

        // Only TYPE_FLOAT treats zero as no data; TYPE_INT still draws the digits, in grey, at
        // zero.
        if (valueType == TYPE_FLOAT && progress == 0) {
            drawNone(canvas);
        } else
            drawText(canvas);

    }

    private void drawRing(Canvas canvas) {

        canvas.drawCircle(mCenterX, mCenterY, mRadiusInner, mPaintRing);
        canvas.drawCircle(mCenterX, mCenterY, mRadisuOut, mPaintRingBlue);
        float sweepAngle;
        // Progress maps linearly to degrees and is clamped at a full turn: 25 of 100 gives 90
        // degrees, and 150 of 100 stays at 360.
        sweepAngle = 360 * getProgress() / getProgressMax();
        if (sweepAngle > 360) sweepAngle = 360;


        // The white arc starts at -91 degrees and is 2 degrees longer than the blue arc drawn next
        // from -90 (the top). This leaves a one-degree white edge at each end of the blue arc over
        // the light ring. At 90 degrees, white covers -91 to 1 and blue covers -90 to 0.
        mPaintRingData.setColor(Color.WHITE);
        canvas.drawArc(mRectArc, -91,
                sweepAngle + 2, false, mPaintRingData);


        // Restores the blue colour because the same paint was just switched to white. The order
        // must stay white, then blue, or the blue arc would be covered.
        mPaintRingData.setColor(Color.parseColor("#2196F3"));
        canvas.drawArc(mRectArc, -90,
                sweepAngle, false, mPaintRingData);

        // At a full turn the blue arc covers the first white arc entirely, so a one-degree white
        // arc (360 - 359) is drawn again at the top to keep the start mark visible.
        if ((int) sweepAngle >= 360) {
            mPaintRingData.setColor(Color.WHITE);
            canvas.drawArc(mRectArc, -91,
                    sweepAngle - 359, false, mPaintRingData);
        }

    }

    private void drawText(Canvas canvas) {

        float widthValueMax;

        // TYPE_INT centres on the width of the actual content, or of the "00000" fallback when
        // content is empty; the other type centres on the valueLength template.
        if (valueType == TYPE_INT) {
            if (!TextUtils.isEmpty(getContent())) {
                widthValueMax = Utils.calcTextWidth(mPaintCenterData, getContent());
            } else {
                widthValueMax = Utils.calcTextWidth(mPaintCenterData, "00000");
            }

        } else {
            widthValueMax = Utils.calcTextWidth(mPaintCenterData, getValueLength());
        }
        float widthUnit = Utils.calcTextWidth(mPaintCenterTipTop, unit);
        float widthTipTop = Utils.calcTextWidth(mPaintCenterTipTop, tipTop);
        float widthTipBottom = Utils.calcTextWidth(mPaintCenterTipTop, tipBottom);
        float heightValue = Utils.calcTextHeight(mPaintCenterData, "0");
        float heightTip = Utils.calcTextHeight(mPaintCenterTipTop, "0");

        // The value and unit are centred together as one row. A value 100 px wide and a unit 20 px
        // wide give x = centre - 60, with the unit starting at centre + 40.
        float sumWidth = widthValueMax + widthUnit;

        float x = 0;
        float xUnit = 0;
        float xTip = 0;
        float y = 0;
        float yUnit = 0;
        float yTipTop = 0;
        float yTipBottom = 0;

        x = mCenterX - sumWidth / 2;
        xUnit = x + widthValueMax;
        xTip = x + Utils.convertDpToPixel(2);

        // The value's baseline sits half its height below centre, so the digits are vertically
        // centred. The top tip sits above the digits and the bottom tip below them, both indented
        // 2 dp from the value's left edge.
        y = mCenterY + heightValue / 2;
        yUnit = y;
        yTipTop = mCenterY - heightTip / 2 - heightValue;
        yTipBottom = mCenterY + heightTip - Utils.convertDpToPixel(2) + heightValue;

        // Zero progress draws the value in grey; any other progress draws it in black.
        if (progress == 0)
            mPaintCenterData.setColor(Color.parseColor("#909090"));
        else
            mPaintCenterData.setColor(Color.BLACK);
        // A null or empty content still draws the "00000" placeholder so the block keeps its
        // shape.
        if (!TextUtils.isEmpty(content))
            canvas.drawText(content, x, y, mPaintCenterData);
        else
            canvas.drawText("00000", x, y, mPaintCenterData);
        canvas.drawText(unit, xUnit, yUnit, mPaintCenterTipTop);
        canvas.drawText(tipTop, xTip, yTipTop, mPaintCenterTipTop);
        canvas.drawText(tipBottom, xTip, yTipBottom, mPaintCenterTipBottom);

    }

    private void drawNone(Canvas canvas) {
        String tip = "未佩戴手环";
        float h = Utils.calcTextHeight(mPaintCenterTipTop, tip);
        float w = Utils.calcTextWidth(mPaintCenterTipTop, tip);
        // Centres the fixed message horizontally, with its baseline half the text height above the
        // centre.
        canvas.drawText(tip, mCenterX - w / 2,
                mCenterY - h / 2,
                mPaintCenterTipTop
        );
    }

    @SuppressWarnings("unused")
    public void setProgressAnim(float percent) {

        Log.e("p:" + percent);

        // ObjectAnimator drives the "progress" property through setProgress, which redraws on
        // every frame. The animation runs for 1000 ms from the current progress to the given
        // value.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(this,
                "progress", getProgress(), percent);
        valueAnimator.setDuration(1000);
        // Only a listener set before this call is attached, and only to this animation; a listener
        // set later applies from the next call.
        if (animatorUpdateListener != null) {
            valueAnimator.addUpdateListener(animatorUpdateListener);
        }
        valueAnimator.start();
    }

    @SuppressWarnings("unused")
    public float getProgress() {
        return progress;
    }

    @SuppressWarnings("unused")
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTipTop() {
        return tipTop;
    }

    public void setTipTop(String tipTop) {
        this.tipTop = tipTop;
    }

    public String getTipBottom() {
        return tipBottom;
    }

    public void setTipBottom(String tipBottom) {
        this.tipBottom = tipBottom;
    }

    /**
     * Builds an update listener that formats each animated value with pattern into content; for
     * example, "%.1f" with 12.34 gives "12.3". setContent does not redraw by itself; the same
     * frame's setProgress call does.
     */
    public void setDataFormatter(final String pattern) {
        animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                setContent(String.format(pattern, val
                ));
            }
        };
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    /**
     * Both overloads write the same field, so whichever was called last replaces the other's
     * listener.
     */
    public void setDataFormatter(
            ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        this.animatorUpdateListener = animatorUpdateListener;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getProgressMax() {
        return progressMax;
    }

    /**
     * Degrees are computed as 360 * progress / progressMax, so this value is the progress at which
     * the arc closes.
     */
    public void setProgressMax(float progressMax) {
        this.progressMax = progressMax;
    }

    public String getValueLength() {
        return valueLength;
    }

    public void setValueLength(String valueLength) {
        this.valueLength = valueLength;
    }
}
