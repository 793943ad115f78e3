/*
 * Draws a battery gauge whose green fill grows with a ratio, either at once or through a
 * one-second animation. Two bitmaps decoded in init set the view's size. Each frame draws a
 * vertical-gradient rounded rectangle, then the battery background over it, then the blurred
 * bitmap at the fill's right edge. setRatio turns the ratio into that edge and redraws.
 * updateRatio either calls setRatio directly or runs an ObjectAnimator on the "ratio" property,
 * which reaches setRatio and getRatio by name.
 */
package cn.mivetro.mysport.custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.mivetro.mysport.R;

/**
 * 带动画效果的，跟随值的变化而变化
 * 电池液位效果View
 */

public class BatteryView extends View {

    private Bitmap bitBack;//背景图
    private Bitmap bitBlur;//前面的模糊图片
    private Paint paintGreen;
    private Paint paintBit;

    private float rectCornerX;//圆角值(X方向)
    private float shiftLeftX,shiftRightX;//电池中间圆角矩形到图片左边、右边的距离
    private float greenWidth;
    private float ratio;
    private int width,height;

    private RectF rect;

    public BatteryView(Context context) {
        super(context);
        init();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        bitBack = BitmapFactory.decodeResource(getResources(), R.drawable.img_electric);
        bitBlur = BitmapFactory.decodeResource(getResources(), R.drawable.img_electric_blur);
        width = bitBack.getWidth();
        height = bitBack.getHeight();
        // The insets and the corner value scale with the decoded bitmap width, so the fill lines
        // up with the battery body at any screen density.
        shiftLeftX = width*0.06755127f;//左右移动值为图片宽度值的比例
        shiftRightX =  width*0.10615199f;
        rectCornerX = width*0.0193003616f;//圆角值为图片宽度值的比例
        paintGreen = new Paint();
        paintGreen.setAntiAlias(true);// 抗锯齿
        paintGreen.setDither(true); //设置防抖动
        int colors[] = new int[]{//渐变色
                Color.parseColor("#87C248"),
                Color.parseColor("#0C923B"),
                Color.parseColor("#89C256")
        };
        float position[] = new float[]{
                0.1f,0.5f,0.9f
        };
        LinearGradient linearGradient = new LinearGradient(0,0,0,height,colors,position, Shader.TileMode.CLAMP);
        paintGreen.setShader(linearGradient);
        paintBit = new Paint();
        paintBit.setAntiAlias(true);
        paintBit.setDither(true); //设置防抖动
        ratio = 0;
        // The fill starts empty: its right edge equals its left edge.
        greenWidth = shiftLeftX;
        rect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is always exactly the background bitmap's size, whatever the parent offers.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.left = shiftLeftX;
        rect.right = greenWidth;
        rect.top = 0;
        rect.bottom = height;
        // The Y corner radius of half the height rounds the fill's ends fully. The fill is drawn
        // first so the background bitmap painted next sits on top of it.
        canvas.drawRoundRect(rect,rectCornerX,height/2,paintGreen);
        canvas.drawBitmap(bitBack, 0,0,paintBit);
        // The blurred image starts 2*rectCornerX left of the fill's edge, so it travels with the
        // fill.
        canvas.drawBitmap(bitBlur,greenWidth-2*rectCornerX,0,paintBit);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Maps 0..1 onto the gap between the two insets. For a width of 1000, the left inset is
        // 67.55 and the right is 106.15; a ratio of 0.5 gives 67.55 + 826.3*0.5 = 480.7.
        greenWidth = shiftLeftX + (width - shiftRightX - shiftLeftX)*ratio;
        invalidate();
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * ratio0~1
     * @param ratio
     * @param isAnimate whether animator or not
     */
    public void updateRatio(float ratio, boolean isAnimate){
        if (isAnimate){
            // The animation starts from the current ratio. Each frame calls setRatio, which
            // recomputes greenWidth and invalidates.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this,"ratio",this.ratio,ratio);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }else{
            setRatio(ratio);
        }
    }
}
