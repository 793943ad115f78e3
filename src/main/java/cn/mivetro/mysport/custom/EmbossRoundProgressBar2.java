/*
 * Draws a square view with two embossed grey circles and one progress arc between them, with a
 * centred value and a unit beneath it. init reads radius, maximum, colours and strings from
 * attributes or defaults, then initData derives all geometry, the measured size and the centre
 * from the outer radius and builds the paints. onDraw sweeps one arc from 12 o'clock by progress /
 * progressMax of a full turn, coloured by any SweepGradient that setGradientColor1 has put on
 * mPaintRing. setRadius rebuilds the paints, so gradients must be set after it.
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
 * 立体环形进度条，同一种颜色，随进度变换进度色
 */
public class EmbossRoundProgressBar2 extends View {

    private float outerRoundRadius; // 外部圆半径
    private float outerRoundWidth; // 外部圆环宽度
    private float innerRoundWidth; // 内部圆环宽度
    private float innerRoundRadius; // 内部圆半径

    private Paint mPaintOuterRound;
    private Paint mPaintInnerRound;
    private RectF ringRectF;
    private float ringWidth;
    /**
     * Paint of the arc that onDraw draws; a shader from setGradientColor1 replaces its grey
     * colour.
     */
    private Paint mPaintRing;
    private Paint mPaintRing1;
    private Paint mPaintText;

    private float centreX;
    private float centreY;

    private float contentSize; // 内部文字大小
    private float unitSize; // 单位文字大小

    private float BLANK; // 边界空隙
    private int WIDTH; // 整个View宽度

    /**
     * Not clamped: above progressMax the sweep passes 360 degrees.
     */
    private float progress; // 当前进度
    private int progressMax; // 最大进度

    private int contentColor;
    private int unitColor;
    private String content; // 当前内容
    private String unit; // 单位
    private int[] gradientColors;
    private int color1;
    private int color2;
    private ValueAnimator progressAnimator;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    public EmbossRoundProgressBar2(Context context) {
        super(context, null);
        init(null);
    }

    public EmbossRoundProgressBar2(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(attrs);
    }

    public EmbossRoundProgressBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Attribute indices 0–5 are positions in the R.styleable.EmbossRoundProgressBar2 array. Absent
     * content or unit comes back null, and onDraw skips it.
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
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.EmbossRoundProgressBar2);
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

    private void initData() {
        outerRoundWidth = outerRoundRadius * 0.09493671f;
        innerRoundWidth = outerRoundRadius * 0.046413504f;
        innerRoundRadius = outerRoundRadius - outerRoundWidth;

        contentSize = outerRoundRadius * 0.5485232f;
        unitSize = outerRoundRadius * 0.21097048f;

        // With R = 300 the ring stroke is 21.52 on each side of radius 306.96, filling 285.44 to
        // 328.48. That is the band between the inner circle's outer edge and the outer circle's
        // outer edge.
        ringWidth = outerRoundWidth - innerRoundWidth / 2;
        float ringRadius = outerRoundRadius + outerRoundWidth - ringWidth;
        BLANK = dp2px(2);
        // The cast applies before doubling. R = 300 and BLANK 4.5 give WIDTH 664 and centre 336.5,
        // and WIDTH then becomes 668.
        WIDTH = (int) (outerRoundRadius + outerRoundWidth + BLANK) * 2;
        centreX = BLANK + WIDTH / 2;
        centreY = BLANK + WIDTH / 2;
        WIDTH = (int) (WIDTH + BLANK);
        ringRectF = new RectF(centreX - ringRadius, centreX - ringRadius, centreY + ringRadius, centreY + ringRadius);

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
        mPaintRing1 = new Paint();
        mPaintRing1.setAntiAlias(true);
        mPaintRing1.setStyle(Paint.Style.STROKE);
        mPaintRing1.setStrokeJoin(Paint.Join.ROUND);
        mPaintRing1.setStrokeCap(Paint.Cap.ROUND);
        mPaintRing1.setColor(Color.parseColor("#ededed"));
        mPaintRing1.setStrokeWidth(ringWidth * 2);

		/*
         * 文字
		 */
        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the result for the parent's specs: the view is always WIDTH square.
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
        // -90 is 12 o'clock; percent 0.4 gives a 144-degree clockwise sweep ending at 54 degrees.
        canvas.drawArc(ringRectF, -90, percent * 360, false, mPaintRing);

        // 总值
        if (!TextUtils.isEmpty(getContent())) {
            mPaintText.setTextSize(contentSize);
            mPaintText.setColor(contentColor);
            float width = mPaintText.measureText(getContent());
            // The baseline sits at the centre, so the value sits in the upper half of the circle.
            canvas.drawText(getContent(), centreX - width / 2, centreY, mPaintText);
        }

        // 单位
        if (!TextUtils.isEmpty(getUnit())) {
            mPaintText.setTextSize(unitSize);
            mPaintText.setColor(unitColor);
            float width = mPaintText.measureText(getUnit());
            // The baseline lies two average character widths below centre: a two-character unit
            // measuring 120 px sits 120 px below. The isEmpty check keeps length() above zero.
            canvas.drawText(getUnit(), centreX - width / 2, centreY + 2 * width / getUnit().length(), mPaintText);
        }
    }

    // 基础圆环的渐变色
    public void setGradientColor1(int[] colors, float[] position) {
        // SweepGradient positions run clockwise from 3 o'clock, a quarter turn before the arc's
        // start. Call this after setRadius, because initData replaces this paint.
        mPaintRing.setShader(new SweepGradient(centreX, centreY, colors, position));
        invalidate();
    }

    public void setGradientColor2(int[] colors, float[] position) {
        // Stores colors for getGradientColors; the shader goes on mPaintRing1.
        gradientColors = colors;
        mPaintRing1.setShader(new SweepGradient(centreX, centreY, colors, position));
        invalidate();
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
        // invalidate lets onDraw pick up the value; setProgressAnimate's ObjectAnimator calls this
        // setter by the property name progress.
        invalidate();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        // Does not redraw; the new text shows on the next invalidate.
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

    public void setProgressAnimate(float progress) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // Cancelling first means the new animation starts from the progress the running one
            // reached.
            progressAnimator.cancel();
        }
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", getProgress(), progress);
        progressAnimator.setDuration(1200);
        // Overshoot carries progress past the target before it settles back.
        progressAnimator.setInterpolator(new OvershootInterpolator(1.0f));
        progressAnimator.start();
        if (animatorUpdateListener != null) {
            // Only animations started after setUpdateListener receive the listener.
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

    public void setRadius(float r) {
        // initData recreates every Paint, so shaders set earlier are lost; WIDTH changes on the
        // next measure pass.
        outerRoundRadius = r;
        initData();
    }
}
