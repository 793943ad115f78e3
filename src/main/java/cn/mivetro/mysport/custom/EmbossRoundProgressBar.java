/*
 * Draws a square view with two embossed grey circles and a thick progress ring between them, plus
 * centred value, top caption and unit text. init reads size, maximum, colours and strings from
 * attributes or defaults. initData then derives every radius, stroke width, text size, the
 * measured size and the centre from the outer radius, and builds all paints. onDraw maps progress
 * / progressMax onto the ring, switching paints at each quarter-turn boundary past the first, so a
 * second and third lap overlay the first in other colours. The gradient setters put SweepGradient
 * shaders on those paints; setRadius rebuilds the paints, so call it before them.
 */
package cn.mivetro.mysport.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import cn.mivetro.mysport.R;

/**
 * 立体环形进度条 不同进度时，颜色不同
 */
public class EmbossRoundProgressBar extends View {

    /**
     * Radius that every other size in initData scales from; the embossed outer stroke is centred
     * on it.
     */
    private float outerRoundRadius; // 外部圆半径
    private float outerRoundWidth; // 外部圆环宽度
    private float innerRoundWidth; // 内部圆环宽度
    private float innerRoundRadius; // 内部圆半径

    private Paint mPaintOuterRound;
    private Paint mPaintInnerRound;
    /**
     * Square bounds of all progress arcs, half-side ringRadius around the centre, rebuilt by
     * initData.
     */
    private RectF ringRectF;
    /**
     * Half the stroke width of every ring paint; strokes are set to twice this, so they reach
     * ringWidth on each side of ringRadius.
     */
    private float ringWidth;
    /**
     * Each ring paint owns a band of the progress fraction: mPaintRing 0–0.25, mPaintRing21
     * 0.25–0.75, mPaintRing22 0.75–1.25, mPaintRing31 1.25–1.75, mPaintRing32 1.75–2.25 and
     * mPaintRing4 above 2.25.
     */
    private Paint mPaintRing;
    private Paint mPaintRing21;
    private Paint mPaintRing22;
    private Paint mPaintRing31;
    private Paint mPaintRing32;
    private Paint mPaintRing4;
    private Paint mPaintText;

    private float centreX;
    private float centreY;

    private float contentSize; // 内部文字大小
    private float unitSize; // 单位文字大小

    /**
     * Margin in px kept around the outer stroke; WIDTH is the side of the square the view measures
     * to.
     */
    private float BLANK; // 边界空隙
    private int WIDTH; // 整个View宽度

    /**
     * Not clamped: onDraw divides it by progressMax and draws further laps for values above the
     * maximum.
     */
    private float progress; // 当前进度
    private int progressMax; // 最大进度

    private int contentColor;
    private int unitColor;
    private String content; // 当前内容
    private String topText; // 顶部文字
    private String unit; // 单位
    /**
     * Last colours array passed to a gradient setter; only getGradientColors reads it.
     */
    private int[] gradientColors;
    private int color1;
    private int color2;
    /**
     * Kept so that a new setProgressAnimate call can cancel the animation still running.
     */
    private ValueAnimator progressAnimator;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    public String getTopText() {
        return topText;
    }

    /**
     * Does not redraw; the caption changes on the next invalidate, for example the next
     * setProgress.
     */
    public void setTopText(String topText) {
        this.topText = topText;
    }

    public EmbossRoundProgressBar(Context context) {
        super(context, null);
        init(null);
    }

    public EmbossRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(attrs);
    }

    public EmbossRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Attribute indices 0–5 are positions in the R.styleable.EmbossRoundProgressBar array. content
     * and unit come back null when absent, and onDraw then skips them.
     */
    private void init(AttributeSet attrs) {
        if (attrs == null) {
            outerRoundRadius = dp2px(150);
            progressMax = 100;
            setProgress(0);
            contentColor = Color.BLACK;
            unitColor = Color.GRAY;
            content = "0";
            unit = "千卡";
        } else {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.EmbossRoundProgressBar);
            outerRoundRadius = array.getDimension(0, dp2px(150));
            progressMax = array.getInteger(1, 100);
            contentColor = array.getColor(2, Color.BLACK);
            unitColor = array.getColor(3, Color.GRAY);
            content = array.getString(4);
            unit = array.getString(5);
            array.recycle();
        }
        initData();
        // Software layer, because the EmbossMaskFilter on the circle paints is not applied by
        // hardware-accelerated drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * With R = 300: outer stroke half-width 28.48, inner stroke half-width 13.92, innerRoundRadius
     * 271.52, contentSize 164.56, unitSize 63.29.
     */
    private void initData() {
        outerRoundWidth = outerRoundRadius * 0.09493671f;
        innerRoundWidth = outerRoundRadius * 0.046413504f;
        innerRoundRadius = outerRoundRadius - outerRoundWidth;

        contentSize = outerRoundRadius * 0.5485232f;
        unitSize = outerRoundRadius * 0.21097048f;

        // ringRadius works out to R + innerRoundWidth / 2. With R = 300 the ring stroke is 21.52
        // on each side of 306.96, so it spans 285.44 to 328.48: the inner circle's outer edge
        // (271.52 + 13.92) to the outer circle's outer edge.
        ringWidth = outerRoundWidth - innerRoundWidth / 2;
        float ringRadius = outerRoundRadius + outerRoundWidth - ringWidth;
        BLANK = dp2px(2);
        // The int cast applies before doubling. With R = 300 and BLANK 4.5 (density 2): (int)
        // 332.98 = 332, WIDTH 664, centre 4.5 + 332 = 336.5. WIDTH then becomes (int) 668.5 = 668,
        // just outside the 664.98 outer edge.
        WIDTH = (int) (outerRoundRadius + outerRoundWidth + BLANK) * 2;
        centreX = BLANK + WIDTH / 2;
        centreY = BLANK + WIDTH / 2;
        WIDTH = (int) (WIDTH + BLANK);
        ringRectF = new RectF(centreX - ringRadius, centreX - ringRadius, centreY + ringRadius, centreY + ringRadius);

        // Strokes are centred on the circle's radius, so a width of twice outerRoundWidth reaches
        // outerRoundWidth inside and outside outerRoundRadius.
        mPaintOuterRound = new Paint();
        // 抗锯齿
        mPaintOuterRound.setAntiAlias(true);
        // 样式，没有填充
        mPaintOuterRound.setStyle(Paint.Style.STROKE);
        // 连接处样式；
        mPaintOuterRound.setStrokeJoin(Paint.Join.ROUND);
        // 边界线样式；
        mPaintOuterRound.setStrokeCap(Paint.Cap.ROUND);
        // 颜色
        mPaintOuterRound.setColor(Color.parseColor("#ededed"));
        // 线宽
        mPaintOuterRound.setStrokeWidth(outerRoundWidth * 2);
        // 滤镜效果
        mPaintOuterRound.setMaskFilter(new EmbossMaskFilter(new float[]{0, -1.1f, 1.6f}, 0.91f, 7.3f, 2.4f));

        /*
         * 小圆圈
		 */
        mPaintInnerRound = new Paint();
        mPaintInnerRound.setAntiAlias(true);
        mPaintInnerRound.setStyle(Paint.Style.STROKE);
        mPaintInnerRound.setStrokeJoin(Paint.Join.ROUND);
        mPaintInnerRound.setStrokeCap(Paint.Cap.ROUND);
        mPaintInnerRound.setColor(Color.parseColor("#ededed"));
        mPaintInnerRound.setStrokeWidth(innerRoundWidth * 2);
        mPaintInnerRound.setMaskFilter(new EmbossMaskFilter(new float[]{0, 1.5f, 1.3f}, 0.89f, 4.4f, 1.5f));
		
		/*
         * 基础圆环
		 */
        mPaintRing = new Paint();
        mPaintRing.setAntiAlias(true);
        mPaintRing.setStyle(Paint.Style.STROKE);
        mPaintRing.setStrokeJoin(Paint.Join.ROUND);
        mPaintRing.setStrokeCap(Paint.Cap.ROUND);
        mPaintRing.setColor(Color.parseColor("#ededed"));
        mPaintRing.setStrokeWidth(ringWidth * 2);

		/*
		 * 基础圆环2
		 */
        mPaintRing21 = new Paint();
        mPaintRing21.setAntiAlias(true);
        mPaintRing21.setStyle(Paint.Style.STROKE);
        mPaintRing21.setStrokeJoin(Paint.Join.ROUND);
        mPaintRing21.setStrokeCap(Paint.Cap.ROUND);
        mPaintRing21.setColor(Color.parseColor("#F6A027"));
        mPaintRing21.setStrokeWidth(ringWidth * 2);

		/*
		 * 基础圆环2
		 */
        mPaintRing22 = new Paint();
        mPaintRing22.setAntiAlias(true);
        mPaintRing22.setStyle(Paint.Style.STROKE);
        mPaintRing22.setStrokeJoin(Paint.Join.ROUND);
        mPaintRing22.setStrokeCap(Paint.Cap.ROUND);
        mPaintRing22.setColor(Color.parseColor("#F6A027"));
        mPaintRing22.setStrokeWidth(ringWidth * 2);

		/*
		 * 基础圆环3
		 */
        mPaintRing31 = new Paint();
        mPaintRing31.setAntiAlias(true);
        mPaintRing31.setStyle(Paint.Style.STROKE);
        mPaintRing31.setStrokeJoin(Paint.Join.ROUND);
        mPaintRing31.setStrokeCap(Paint.Cap.ROUND);
        mPaintRing31.setColor(Color.parseColor("#B36FF9"));
        mPaintRing31.setStrokeWidth(ringWidth * 2);

		/*
         * 基础圆环3
		 */
        mPaintRing32 = new Paint();
        mPaintRing32.setAntiAlias(true);
        mPaintRing32.setStyle(Paint.Style.STROKE);
        mPaintRing32.setStrokeJoin(Paint.Join.ROUND);
        mPaintRing32.setStrokeCap(Paint.Cap.ROUND);
        mPaintRing32.setColor(Color.parseColor("#B36FF9"));
        mPaintRing32.setStrokeWidth(ringWidth * 2);

		/*
         * 基础圆环4
		 */
        mPaintRing4 = new Paint();
        mPaintRing4.setAntiAlias(true);
        mPaintRing4.setStyle(Paint.Style.STROKE);
        mPaintRing4.setStrokeJoin(Paint.Join.ROUND);
        mPaintRing4.setStrokeCap(Paint.Cap.ROUND);
        mPaintRing4.setColor(Color.parseColor("#B36FF9"));
        mPaintRing4.setStrokeWidth(ringWidth * 2);

		/*
         * 文字
		 */
        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent's specs produced: the view is always WIDTH square, fixed by
        // the radius.
        setMeasuredDimension(WIDTH, WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 外圆圈
        canvas.drawCircle(centreX, centreY, outerRoundRadius, mPaintOuterRound);
        // 小圆圈
        canvas.drawCircle(centreX, centreY, innerRoundRadius, mPaintInnerRound);


        // 基础圆环
        float percent = progress / progressMax;
        // Arcs start at -90 (12 o'clock) and run clockwise, so the tip sits at -90 + percent * 360
        // degrees, and later draws cover earlier ones. At percent 0.5, mPaintRing covers -90 to 0
        // and mPaintRing21 covers 0 to 90. At 1.5, mPaintRing21 and 22 draw the full first lap and
        // mPaintRing31 runs from 0 to 90 over it.
        if (percent <= 0.25f) {
            canvas.drawArc(ringRectF, -90, percent * 360, false, mPaintRing);
        } else if (percent <= 0.75f) {
            canvas.drawArc(ringRectF, -90, 90, false, mPaintRing);
            canvas.drawArc(ringRectF, 0, (percent - 0.25f) * 360, false, mPaintRing21);
        } else if (percent <= 1.25f) {
            canvas.drawArc(ringRectF, -90, 90, false, mPaintRing);
            canvas.drawArc(ringRectF, 0, 180, false, mPaintRing21);
            canvas.drawArc(ringRectF, 180, (percent - 0.75f) * 360, false, mPaintRing22);
        } else if (percent <= 1.75f) {
            canvas.drawArc(ringRectF, 0, 180, false, mPaintRing21);
            canvas.drawArc(ringRectF, 180, 180, false, mPaintRing22);
            canvas.drawArc(ringRectF, 0, (percent - 1.25f) * 360, false, mPaintRing31);
        } else if (percent <= 2.25f) {
            canvas.drawArc(ringRectF, 180, 180, false, mPaintRing22);
            canvas.drawArc(ringRectF, 0, 180, false, mPaintRing31);
            canvas.drawArc(ringRectF, 180, (percent - 1.75f) * 360, false, mPaintRing32);
        } else {
            canvas.drawArc(ringRectF, 0, 180, false, mPaintRing31);
            canvas.drawArc(ringRectF, 180, 180, false, mPaintRing32);
            canvas.drawArc(ringRectF, 0, (percent - 2.25f) * 360, false, mPaintRing4);
        }

        // 总值
        if (!TextUtils.isEmpty(getContent())) {
            mPaintText.setTextSize(contentSize);
            mPaintText.setColor(contentColor);
            float width = mPaintText.measureText(getContent());
            // The baseline a quarter of the text size below centre roughly centres the digits;
            // with R = 300 it is 41.1 below centre.
            canvas.drawText(getContent(), centreX - width / 2, centreY + contentSize / 4, mPaintText);
        }

        // 顶部文字
        if (!TextUtils.isEmpty(getTopText())) {
            mPaintText.setTextSize(unitSize);
            mPaintText.setColor(unitColor);
            float width = mPaintText.measureText(getTopText());
            // The caption baseline is one contentSize above centre, nudged down by unitSize / 4:
            // 148.7 above centre for R = 300, inside the 271.52 inner circle.
            canvas.drawText(getTopText(), centreX - width / 2, centreY - contentSize + unitSize / 4, mPaintText);
        }
        // 单位
        if (!TextUtils.isEmpty(getUnit())) {
            mPaintText.setTextSize(unitSize);
            mPaintText.setColor(unitColor);
            float width = mPaintText.measureText(getUnit());
            // Mirrors the caption below centre: 164.56 + 15.8 = 180.4 below centre for R = 300.
            canvas.drawText(getUnit(), centreX - width / 2, centreY + contentSize + unitSize / 4, mPaintText);
        }
    }

    private float dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // The 0.5 rounding offset stays in the float result, so 150 dp at density 2 gives 300.5
        // px.
        return dp * scale + 0.5f;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // invalidate lets onDraw pick up the value; setProgressAnimate's ObjectAnimator drives
        // this setter through the property name progress.
        invalidate();
    }

    public String getContent() {
        return content;
    }

    /**
     * Does not redraw; the new text shows on the next invalidate.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public void setGradientColors(int[] colors, float[] position) {
        gradientColors = colors;
        // SweepGradient angles start at 3 o'clock, a quarter turn after the ring's 12 o'clock
        // start. The shader uses the centre from the last initData.
        mPaintRing.setShader(new SweepGradient(centreX, centreY, colors, position));
        invalidate();
    }

    // 第一段圆环的渐变色
    public void setGradientColor1(int[] colors, float[] position) {
        gradientColors = colors;
        // colors needs at least one entry; color1 keeps its first.
        color1 = colors[0];
        mPaintRing.setShader(new SweepGradient(centreX, centreY, colors, position));
        invalidate();
    }

    // 第二段圆环的渐变色
    public void setGradientColor2(int[] colors, float[] position) {
        gradientColors = colors;
        color2 = colors[1];
        mPaintRing22.setShader(new SweepGradient(centreX, centreY, colors, position));
        // mPaintRing21 gets a three-stop copy: colors[0] at position[0] shading to colors[1] at
        // 0.94 of a turn, then back to colors[0] by 0.95. colors needs at least two entries and
        // position at least one.
        int[] color21 = new int[]{colors[0], colors[1], colors[0]};
        float[] position21 = new float[]{position[0], 0.94f, 0.95f};
        mPaintRing21.setShader(new SweepGradient(centreX, centreY, color21, position21));
        invalidate();
    }

    // 第三段圆环的渐变色，最后一种颜色用于之后的圆环
    public void setGradientColor3(int[] colors, float[] position) {
        gradientColors = colors;
        mPaintRing32.setShader(new SweepGradient(centreX, centreY, colors, position));
        // A solid colour, not a shader: everything beyond 2.25 laps is drawn in the last colour.
        mPaintRing4.setColor(colors[colors.length - 1]);
        int[] color31 = new int[]{colors[0], colors[1], colors[0]};
        float[] position31 = new float[]{position[0], 0.94f, 0.95f};
        mPaintRing31.setShader(new SweepGradient(centreX, centreY, color31, position31));
        invalidate();
    }

    public void setProgressAnimate(float progress) {
        // Cancelling first means the new animation starts from wherever the running one left
        // progress.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", getProgress(), progress);
        progressAnimator.setDuration(1200);
        // An overshoot tension of 1.0 carries progress past the target before it settles, so the
        // ring briefly shows more than the final value.
        progressAnimator.setInterpolator(new OvershootInterpolator(1.0f));
        progressAnimator.start();
        if (animatorUpdateListener != null) {
            // Only animations started after setUpdateListener receive the listener, since each
            // call builds a fresh animator.
            progressAnimator.addUpdateListener(animatorUpdateListener);
        }
    }

    public void setUpdateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
        animatorUpdateListener = updateListener;
    }

    public void setMax(int max) {
        // Does not redraw; the new maximum takes effect on the next invalidate.
        progressMax = max;
    }

    public int getMax() {
        return progressMax;
    }

    /**
     * initData recreates every Paint, dropping the shaders and the mPaintRing4 colour set by the
     * gradient setters. Call this before them. WIDTH is recomputed and onMeasure reports it on the
     * next measure pass.
     */
    public void setRadius(float r) {
        outerRoundRadius = r;
        initData();
    }
}
