/*
 * Draws five signal bars of decreasing height and colours each one blue or grey according to
 * signalStrength. init sizes the bars from dp values and fixes the view size, which onMeasure
 * reports regardless of the parent's constraints. onDraw rotates the canvas half a turn so the
 * bars stand on the bottom edge with the tallest on the right.
 */
package cn.mivetro.mysport.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SignalView extends View{

    private int rectW;
    private int rectH;
    private int blankX;//两个矩形之间的间隙
    private int blankLRTB;
    private int h, w;
    private Paint paintBlue, paintGray;
    private RectF[] rects;

    /**
     * 信号强度，0~5
     */
    private int signalStrength;

    public SignalView(Context context) {
        super(context);
        init();
    }

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paintBlue = new Paint();
        paintBlue.setColor(Color.parseColor("#068EE4"));
        paintGray = new Paint();
        paintGray.setColor(Color.parseColor("#858587"));

        blankX = dp2px(3);
        rectW = dp2px(3);
        rectH = dp2px(22);
        blankLRTB = dp2px(2);

        rects = new RectF[5];

        // At density 2 the bars are 6 px wide and 44 px tall, with 6 px gaps and 4 px padding,
        // giving a 62 x 52 px view.
        w = rectW * 5 + blankX * 4 + blankLRTB * 2;
        h = rectH + blankLRTB * 2;

        for (int i = 0; i < 5; i++) {
            // Bar i is (1 - 0.17 i) of full height: bar 0 is full height and bar 4 is 0.32 of it.
            float v = 1 - i * 0.17f;
            rects[i] = new RectF (0, 0, rectW, rectH * v);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Rotating 180 degrees about the centre turns top-anchored bars into bottom-anchored ones
        // and mirrors their order, so bar 0 ends up on the right.
        canvas.rotate(180, w / 2, h / 2);

        for (int i = 0; i < 5; i++) {
            canvas.save();
            canvas.translate(blankLRTB + (blankX + rectW) * i, blankLRTB);

            // The first 5 - strength bars are grey. A strength of 2 greys bars 0 to 2 and colours
            // bars 3 and 4, which after rotation are the two shortest on the left. Values above 5
            // colour all bars, and values below 0 grey them all.
            if (i < 5- signalStrength) {
                canvas.drawRect(rects[i], paintGray);
            } else {
                canvas.drawRect(rects[i], paintBlue);
            }

            canvas.restore();
        }

        canvas.restore();

    }

    private int dp2px (float dp) {
        // The int cast truncates toward zero, so fractional pixel sizes round down.
        return (int) (getResources().getDisplayMetrics().density * dp);
    }

    /**
     * 得到信号强度，0~5
     */
    public int getSignalStrength() {
        return signalStrength;
    }

    /**
     * 设置信号强度，取值0~5
     */
    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
        invalidate();
    }
}
