/*
 * Draws an analog clock face whose minute and hour hands follow float fields and can move to a new
 * time with a 500 ms animation. init derives all geometry from one radius, read from attribute 0
 * (default 100 dp), as fixed fractions of it. The view is a WIDTH square. onDraw paints, in order,
 * an outer ring, a white disc, four tick marks, twelve dots, the two rotated hands and a centre
 * dot. setHour and setMinute store values and redraw. The animate methods run ObjectAnimators on
 * the "hour" and "minute" properties, which call those setters every frame.
 */
package cn.mivetro.mysport.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.mivetro.mysport.R;

/**
 * 自定义时钟控件，设置时间后能显示时间，设置时间变化，会有动画变化
 */

public class ClockView extends View {
    private Paint mPaintOuterCircle,mPaintInnerCircle, mPaintOther, mPaintPendulum;//外圆,内圆白色,其他图形黑色,指针
    private float minute,hour;//时分
    private float minutePendulumL,hourPendulemL;//分针时针长度
    private float radius;//外圆半径
    private float innerCircleRadius;//内圆圆半径
    private float centerCicleRadius;
    private float dotRadius;
    private float centre;
    private int BLANK,WIDTH;// 外圆外侧的留白（px）,控件宽度
    private float blackLength,blackLengthBlank;
    private int[] pendulumColors;
    private ValueAnimator minuteAnimate,hourAnimate;

    public ClockView(Context context) {
        super(context, null, 0);
        init(null);
    }

    public ClockView(Context context,  AttributeSet attrs) {
        super(context, attrs, 0);
        init(attrs);
    }

    public ClockView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        if (attrs == null){
            radius = dp2px(100);
        }else {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ClockView);
            radius = typedArray.getDimension(0,dp2px(100));
            typedArray.recycle();
        }
        // The ring width is about radius/17. A 300 px radius gives 17.65 px, leaving an inner
        // radius of 282.35.
        float outCircleWidth = radius * 0.05882353f;//外圆宽度
        innerCircleRadius = radius - outCircleWidth;//内圆半径
        centerCicleRadius = radius * 0.051470585f;
        float pendulumWidth = centerCicleRadius * 2 / 3;
        minutePendulumL = radius * 0.60294116f;//分针长度
        hourPendulemL = radius * 0.41176468f;//时针长度
        blackLength = radius * 0.11764706f;//黑色标记长度
        blackLengthBlank =  radius * 0.0882353f;//黑色标记和圆边缘的间隙
        dotRadius = radius * 0.7205882f;
        pendulumColors = new int[]{Color.parseColor("#6ecc7e"),Color.parseColor("#f7c33b")};
        BLANK = (int) dp2px(2);
        // The ring's stroke reaches outCircleWidth beyond radius, plus BLANK on each side. For a
        // radius of 300 at density 3: 2*(300+17.65+6) = 647.3, truncated to 647.
        WIDTH = (int)((radius + outCircleWidth + BLANK)*2);
        // WIDTH/2 is integer division, so for an odd WIDTH the centre lands half a pixel off.
        centre = WIDTH/2;
        mPaintOuterCircle = new Paint();
        mPaintOuterCircle.setAntiAlias(true);
        mPaintOuterCircle.setColor(Color.parseColor("#BBDEFB"));
        // A stroke is centred on its path, so doubling the width makes the ring run from
        // innerCircleRadius out to radius + outCircleWidth. Its inner edge then meets the white
        // disc.
        mPaintOuterCircle.setStrokeWidth(outCircleWidth*2);
        mPaintOuterCircle.setStyle(Paint.Style.STROKE);
        mPaintInnerCircle = new Paint();
        mPaintInnerCircle.setAntiAlias(true);
        mPaintInnerCircle.setColor(Color.WHITE);

        mPaintPendulum = new Paint();
        mPaintPendulum.setStrokeCap(Paint.Cap.ROUND);
        mPaintPendulum.setStrokeWidth(pendulumWidth*2);
        mPaintPendulum.setAntiAlias(true);

        mPaintOther = new Paint();
        mPaintOther.setColor(Color.BLACK);
        mPaintOther.setAntiAlias(true);
        mPaintOther.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(WIDTH,WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centre,centre,radius,mPaintOuterCircle);
        canvas.drawCircle(centre,centre,innerCircleRadius,mPaintInnerCircle);

        // Reset on every frame, because the centre dot at the end widens this same paint. Without
        // the reset, ticks and dots would take the dot's width from the second frame on.
        mPaintOther.setStrokeWidth(centerCicleRadius/2);
        // Draws four ticks at top, bottom, left and right. Each is blackLength long and starts
        // blackLengthBlank inside the disc edge.
        canvas.drawLine(centre,centre-innerCircleRadius+blackLengthBlank,centre,centre-innerCircleRadius+blackLength+blackLengthBlank,mPaintOther);
        canvas.drawLine(centre,centre+innerCircleRadius-blackLengthBlank,centre,centre+innerCircleRadius-blackLength-blackLengthBlank,mPaintOther);
        canvas.drawLine(centre-innerCircleRadius+blackLengthBlank,centre,centre-innerCircleRadius+blackLength+blackLengthBlank,centre,mPaintOther);
        canvas.drawLine(centre+innerCircleRadius-blackLengthBlank,centre,centre+innerCircleRadius-blackLength-blackLengthBlank,centre,mPaintOther);
        // Dots sit every 30° at dotRadius. With i=2 (90°), x=r and y=0, so the dot lands at
        // (centre, centre+r), the bottom. With 360° it lands at the left.
        for (int i = 0; i < 12; i++) {
            int dot = (i + 1) * 30;
            double radian = Math.toRadians(dot);
            float x = (float) (dotRadius * Math.sin(radian));
            float y = (float) (dotRadius * Math.cos(radian));
            canvas.drawPoint(centre - y,centre + x,mPaintOther);
        }

        canvas.save();
        // 6° per minute, turning the canvas clockwise about the centre. The hand is drawn pointing
        // up, so minute 15 points right.
        canvas.rotate(minute*6,centre,centre);
        canvas.drawLine(centre,centre,centre,centre - minutePendulumL,mPaintPendulum);
        canvas.restore();

        canvas.save();
        // 30° per hour, so an hour of 3.5 turns the hand 105°.
        canvas.rotate(hour*30,centre,centre);
        canvas.drawLine(centre,centre,centre,centre - hourPendulemL,mPaintPendulum);
        canvas.restore();

        // With a round cap, a point drawn at this width becomes a dot of diameter
        // 2*centerCicleRadius.
        mPaintOther.setStrokeWidth(centerCicleRadius*2);
        canvas.drawPoint(centre,centre,mPaintOther);//圆点

    }

    private float dp2px(float value){
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return value * scale;
    }

    public void setHour(float hour) {
        this.hour = hour;
        invalidate();
    }

    public void setMinute(float minute) {
        this.minute = minute;
        // Keeps the whole hour and replaces its fraction with minute/60. An hour of 3.75 with
        // minute 30 becomes 3.5.
        hour = (int)hour + minute /60f;
        invalidate();
    }

    public void setTime(int hour, int minute){
       // setHour must come first, otherwise it would overwrite the fraction that setMinute adds.
       setHour(hour);
       setMinute(minute);
    }

    public void setHourAnimate(float hour) {
        // Cancels a running hour animation so two animators do not both drive the hour.
        if (hourAnimate != null && hourAnimate.isRunning()){
            hourAnimate.cancel();
        }
        // Values above 12 drop by 12 once. For example, 15 becomes 3, while 12 itself is kept.
        if (this.hour > 12){//当前时间大于12，时针旋转不超过12
            this.hour -= 12;
        }
        if (hour > 12){
            hour -= 12;
        }
        // Adds the current minute's fraction. A target of 3 with minute 30 animates towards 3.5.
        hour += minute /60;
        hourAnimate = ObjectAnimator.ofFloat(this,"hour",this.hour,hour);
        hourAnimate.setDuration(500);
        hourAnimate.start();
    }

    public void setMinuteAnimate(int minute) {
        if (minuteAnimate != null && minuteAnimate.isRunning()){
            minuteAnimate.cancel();
        }
        // Each frame calls setMinute, which also resets the hour's fraction from the animated
        // minute.
        minuteAnimate = ObjectAnimator.ofFloat(this,"minute",this.minute,(float)minute);
        minuteAnimate.setDuration(500);
        minuteAnimate.start();
    }
}
