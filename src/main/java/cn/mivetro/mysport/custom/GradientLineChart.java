/*
 * Paints a line chart's line with a vertical color gradient and can draw a horizontal average line
 * over it. setType sets the chart kind and, for the sport kinds, the maximum that scales the
 * gradient. prepare then picks color stops from the sport or sleep palette built in init and puts
 * a LinearGradient shader on the render paint. onDraw lets the base chart draw, then draws the
 * average line stored by setAvgY. For the sport kinds, setType must run before prepare, because
 * prepare reads mMax for them instead of the data.
 */
package cn.mivetro.mysport.custom;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

/**
 * 自定义渐变折线图
 *
 */
public class GradientLineChart extends LineChart {

    /**天运动*/
    public final static int TYPE_DAY_SPORT = 0;
    /**月运动*/
    public final static int TYPE_MONTH_SPORT = 1;
    /**睡眠*/
    public final static int TYPE_SLEEP = 2;
    /**pk赛*/
    public final static int TYPE_PK=3;

    /**表示类型*/
    private int lineType = TYPE_DAY_SPORT;

    /**
     * Largest Y value used to place the gradient stops; setType supplies it for the sport kinds,
     * and prepare overwrites it from the data for sleep.
     */
    private float mMax;
    /**平均线对应的Y值*/
    private float mAvgLingY;
    /**平均的线*/
    private Paint mPaintAvg;

    /**运动颜色渐变色组*/
    private int[] colorSport;
    /**睡眠颜色渐变色组*/
    private int[] colorSleep;

    public GradientLineChart(Context context) {
        super(context);
    }

    public GradientLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs the base setup, then builds the average-line paint and two four-color palettes that
     * prepare reads by index 0 to 3, from lowest to highest band.
     */
    @Override
    protected void init() {
        super.init();

        //创建线对象
        mPaintAvg = new Paint();
        mPaintAvg.setColor(Color.parseColor("#ff6666"));
        mPaintAvg.setStrokeWidth(Utils.convertDpToPixel(2f));

        Resources resources = getResources();
        //各数值颜色变化段
        colorSport = new int[]{Color.parseColor("#9ff69f"),
                resources.getColor(R.color.color_sport_10k),
                resources.getColor(R.color.color_sport_20k),
                resources.getColor(R.color.color_sport_30k)};
        //各数值颜色变化段
        colorSleep = new int[]{resources.getColor(R.color.color_sleep_dark),
                resources.getColor(R.color.color_sleep_normal),
                Color.WHITE,
                Color.parseColor("#E95475")};
    }

    /**重绘时添加绘制线*/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制横线
        drawHorizontalLine();
    }

    /**
     * 添加绘制平均线
     */
    protected void drawHorizontalLine() {

        //判断变量值、红色平均线应该有值
        if (mAvgLingY == 0.0f) {
            // Zero means no average was set, which is the field's default until setAvgY is called.
            return;
        }

        //数据最大值小于3时不绘制
        if (getDataCurrent().getYMax() < 3) {
            return;
        }

        // 获取对应数据
        ArrayList<LineDataSet> lineDataSets = (ArrayList<LineDataSet>) mCurrentData.getDataSets();
        // Only the last data set's entries are used, and only to decide whether anything is drawn.
        ArrayList<? extends Entry> entries = lineDataSets.get(lineDataSets.size() - 1).getYVals();
        // Scaling by mPhaseY makes the line follow the chart's vertical animation.
        float y = mAvgLingY * mPhaseY;

        for (Entry entry : entries) {
            int xIndex = entry.getXIndex();
            // Skips entries past the x range revealed so far by the horizontal animation.
            if (xIndex > mDeltaX * mPhaseX) {
                continue;
            }
            // The segment always spans x from 0 to mDeltaX at the average height, whichever entry
            // passed the check.
            float[] pts = new float[]{0, y, mDeltaX, y};
            // Maps value coordinates to pixels first, then applies the offset matrix; both steps
            // are needed to land inside the content area.
            mMatrixValueToPx.mapPoints(pts);
            mMatrixOffset.mapPoints(pts);
            mDrawCanvas.drawLines(pts,mPaintAvg);
        }

    }


    /**
     * The value is in data units; passing 0 turns the line off.
     */
    public void setAvgY(float lineY) {
        mAvgLingY = lineY;
    }

    @Override
    public void prepare() {
        super.prepare();

        // Logs the max from setType before the sleep branch replaces it.
        Log.e("最大值:" + mMax);

        // Empty arrays mean no gradient: sleep with a max below 1, TYPE_PK and any unknown type
        // leave them empty, so the shader is cleared below.
        int[] beginColor = new int[]{};
        float[] beginPosition = new float[]{};

        switch (lineType) {
            case TYPE_SLEEP:
                // For sleep, the max passed to setType is ignored and the data maximum is used
                // instead.
                mMax = getDataCurrent().getYMax();
                ArgbEvaluator argbEvaluator = new ArgbEvaluator();

                if (mMax < 1.0f) {
                    break;
                } else if (mMax <= 5f) {
                    float position11 = 1f / mMax;
                    float p1 = mMax / 5f;

                    int start1 = colorSleep[0];
                    int end1 = colorSleep[1];
                    int currentColor = (int) argbEvaluator.evaluate(p1, start1, end1);

                    beginColor = new int[]{start1, currentColor};
                    beginPosition = new float[]{position11, 1f};
                } else if (mMax < 9f) {
                    float position11 = 1f / mMax;
                    float position12 = 5f / mMax;

                    float p2 = mMax / 9f;

                    int start2 = colorSleep[1];
                    int end2 = colorSleep[2];
                    int currentColor = (int) argbEvaluator.evaluate(p2, start2, end2);

                    beginColor = new int[]{colorSleep[0], start2, currentColor};
                    beginPosition = new float[]{position11, position12, 1.0f};
                } else {
                    float position11 = 1f / mMax;
                    float position12 = 5f / mMax;
                    float position13 = 9f / mMax;

                    // Example: with mMax 12, 12/15 is not above 1, so p3 becomes 12/20 = 0.6; with
                    // mMax 16, p3 is clamped to 1 and the top is colorSleep[3].
                    float p3 = mMax / 15f;
                    if (p3 > 1) {
                        p3 = 1;
                    } else {
                        p3 = mMax / 20f;
                    }

                    int start3 = colorSleep[1];
                    int midColor = colorSleep[2];
                    int end4 = colorSleep[3];
                    int currentColor = (int) argbEvaluator.evaluate(p3, midColor, end4);

                    beginColor = new int[]{colorSleep[0], start3, midColor, currentColor};
                    beginPosition = new float[]{position11, position12, position13, 1f};
                }
                break;
            case TYPE_DAY_SPORT:

                // The day scale tops out at 4000, and max is mMax as a fraction of it; the bands
                // change at 2000 and 3000.
                float max = mMax / 4000f;

                ArgbEvaluator evaluator = new ArgbEvaluator();
                // Example: with mMax 1000, max is 0.25, so the top color is halfway from
                // colorSport[0] to colorSport[1].
                if (max <= 0.5f) {
                    int start1 = colorSport[0];
                    int end1 = colorSport[1];
                    float p1 = max / 0.5f;
                    int currentColor = (int) evaluator.evaluate(p1, start1, end1);

                    beginColor = new int[]{start1, currentColor};
                    Log.e("max:" + mMax + " 位置1：" + p1);
                    beginPosition = new float[]{0f, 1f};
                } else if (max <= 0.75f) {
                    int start1 = colorSport[1];
                    int end1 = colorSport[2];

                    float position11 = 2000f / mMax;
                    float p1 = (max - 0.5f) / 0.25f;

                    beginPosition = new float[]{0f, position11, 1f};
                    beginColor = new int[]{colorSport[0], start1, (int) evaluator.evaluate(p1, start1, end1)};

                } else if (max <= 1.0f) {
                    int start1 = colorSport[2];
                    int end1 = colorSport[3];
                    float p1 = (max - 0.75f) / 0.25f;

                    float position12 = 2000f / mMax;
                    float position13 = 3000f / mMax;

                    beginPosition = new float[]{0f, position12, position13, 1f};
                    beginColor = new int[]{colorSport[0], colorSport[1], start1, (int) evaluator.evaluate(p1, start1, end1)};
                } else {

                    // Above 4000, colorSport[3] is set both at 4000/mMax and at 1, so the line
                    // stays solid above that point; with 8000 the stops are 0, 0.25, 0.375, 0.5
                    // and 1.
                    beginPosition = new float[]{0f, 2000f / mMax,
                            3000f / mMax,
                            4000f / mMax, 1f};
                    beginColor = new int[]{colorSport[0], colorSport[1],
                            colorSport[2],
                            colorSport[3], colorSport[3]};
                }
                break;
            case TYPE_MONTH_SPORT:
                // The month scale uses the same scheme with 25000 as the top and band changes at
                // 5000 and 15000, which are the 0.2 and 0.6 thresholds below.
                max = mMax / 25000f;
                evaluator = new ArgbEvaluator();

                if (max <= 0.2f) {
                    int start1 = colorSport[0];
                    int end1 = colorSport[1];
                    float p1 = max / 0.2f;
                    int currentColor = (int) evaluator.evaluate(p1, start1, end1);

                    beginColor = new int[]{start1, currentColor};
                    Log.e("max:" + mMax + " 位置1：" + p1);
                    beginPosition = new float[]{0f, 1f};
                } else if (max <= 0.6f) {
                    int start1 = colorSport[1];
                    int end1 = colorSport[2];

                    // Example: with mMax 10000, max is 0.4, this stop is at 0.5, and p1 is 0.5.
                    float position11 = 5000f / mMax;
                    float p1 = (max - 0.2f) / 0.4f;

                    beginPosition = new float[]{0f, position11, 1f};
                    beginColor = new int[]{colorSport[0], start1, (int) evaluator.evaluate(p1, start1, end1)};

                } else if (max <= 1.0f) {
                    int start1 = colorSport[2];
                    int end1 = colorSport[3];
                    float p1 = (max - 0.6f) / 0.4f;

                    float position12 = 5000f / mMax;
                    float position13 = 15000f / mMax;

                    beginPosition = new float[]{0f, position12, position13, 1f};
                    beginColor = new int[]{colorSport[0], colorSport[1], start1, (int) evaluator.evaluate(p1, start1, end1)};
                } else {

                    // Example: with mMax 50000, the stops are 0, 0.1, 0.3, 0.5 and 1.
                    beginPosition = new float[]{0f, 5000f / mMax,
                            15000f / mMax,
                            25000f / mMax, 1f};
                    beginColor = new int[]{colorSport[0], colorSport[1],
                            colorSport[2],
                            colorSport[3], colorSport[3]};
                }
                break;

        }

        // The mMax check catches sport kinds with a zero max, whose first branch still fills
        // beginColor.
        if (beginColor.length == 0 || mMax == 0.0f) {
            //清空渐变
            mRenderPaint.setShader(null);
        } else {
            // The gradient ends at 85% of the content height above the bottom; CLAMP repeats the
            // last color above it and the first color below the first stop, which matters for
            // sleep, whose first stop is 1/mMax.
            float top = mContentRect.bottom - (mContentRect.bottom - mContentRect.top) * 0.85f;

            LinearGradient linearGradient =
                    new LinearGradient(mContentRect.left, mContentRect.bottom,
                            mContentRect.left, top, beginColor, beginPosition, Shader.TileMode.CLAMP);
            mRenderPaint.setShader(linearGradient);
        }
    }


    /**
     * 设置类型
     */
    public void setType(int lineType,float max) {
        // Takes effect only at the next prepare, which reads both values.
        this.lineType = lineType;
        this.mMax = max;
    }
}
