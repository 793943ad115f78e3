/*
 * Draws a battery-shaped level gauge from two offscreen bitmaps: a fixed white outline (a body
 * with a handle on its left) and a colored fill whose left edge moves with the value. init turns
 * all sizes into pixels once and paints the outline. setValue redraws the fill bitmap. onDraw lays
 * the fill over the outline so the fill shows only where the outline has pixels. setValueAnimate
 * picks the fill color and animates the value through the "value" property.
 */
package cn.mivetro.mysport.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.utils.Utils;

public class WhiteBatteryView extends View{

	/**
	 * Handle width, half of the handle height and so a quarter of the body height; at 1 px per dp
	 * the body is 120×60, the handle 15×30 and the whole view 135×60.
	 */
	private float RECT_LEFT_WIDTH;
	/**
	 * 正面矩形左边电池把手的高度
	 */
	private float RECT_LEFT_HEIGHT;
	/**
	 * 正面矩形圆角的半径
	 */
	private float RECT_RADIUS = 5f;
	/**
	 * 正面矩形右半边的宽度
	 */
	private float RECT_RIGHT_WIDTH = 120;
	/**
	 * 正面矩形右半边的高度
	 */
	private float RECT_RIGHT_HEIGHT = 60;
	/**
	 * 布局宽度
	 */
	private int CONTENT_WIDTH;
	/**
	 * 布局高度
	 */
	private int CONTENT_HEIGHT;
	/**
	 * 背景矩形正面右半部分的矩形
	 */
	private RectF mRectBackRight;
	/**
	 * 背景矩形正面左半部分的矩形
	 */
	private RectF mRectBackLeft;
	/**
	 * Fill shape: its right edge stays at the view's right side, and drawTop moves only its left
	 * edge.
	 */
	private RectF mRectTopRound;
	/**
	 * 电池正面再次遮盖的小矩形
	 */
	private RectF mRectTopSquare;
	/**
	 * 布局大小矩形
	 */
	private RectF mRectContent;
	/**
	 * 电池边框画笔
	 */
	private Paint mPaintBack;
	/**
	 * 电量显示画笔
	 */
	private Paint mPaintTop;
	/**
	 * Built from the fill paint and used only in onDraw to combine the two bitmaps; its transfer
	 * mode is switched on and off around the second draw.
	 */
	private Paint mPaintXforde;
	/**
	 * 电量显示的颜色
	 */
	private int colorRed,colorBlue;
	
	/**
	 * 离屏位图
	 */
	private Bitmap mBitmapBack;
	/**
	 * Holds only the fill; drawTop clears it fully before each redraw.
	 */
	private Bitmap mBitmapTop;
	/**
	 * 画布
	 */
	private Canvas mCanvasBack,mCanvasTop;
	/**
	 * 混合模式 SRC_ATOP 和 CLEAR
	 */
	private PorterDuffXfermode modeSRC_A_TOP,modeClear;

	public WhiteBatteryView(Context context) {
		super(context);
		init();
	}

	public WhiteBatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WhiteBatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		Utils.init(getResources());
		// The size fields start as dp and are turned into pixels here, so this must run exactly
		// once per instance before any size is used.
		RECT_RADIUS = Utils.convertDpToPixel(RECT_RADIUS);
		RECT_RIGHT_HEIGHT = Utils.convertDpToPixel(RECT_RIGHT_HEIGHT);
		RECT_RIGHT_WIDTH = Utils.convertDpToPixel(RECT_RIGHT_WIDTH);
		RECT_LEFT_HEIGHT = RECT_RIGHT_HEIGHT/2;
		RECT_LEFT_WIDTH = RECT_LEFT_HEIGHT/2;
		// Adding 0.5 before the int cast rounds to the nearest pixel.
		CONTENT_WIDTH = (int) (RECT_LEFT_WIDTH+RECT_RIGHT_WIDTH+0.5f);
		CONTENT_HEIGHT = (int) (RECT_RIGHT_HEIGHT+0.5f);
		/**
		 * 正面矩形右半部分
		 */
		mRectBackRight = new RectF(RECT_LEFT_WIDTH, 0, RECT_RIGHT_WIDTH+RECT_LEFT_WIDTH, RECT_RIGHT_HEIGHT);
		/**
		 * 正面矩形左半部分
		 */
		float rectTop = RECT_RIGHT_HEIGHT/2-RECT_LEFT_HEIGHT/2;
		// The handle reaches RECT_RADIUS into the body so it joins under the body's rounded
		// corner; at 1 px per dp, rectTop is 30 − 15 = 15 and the handle spans x 0..20 and y
		// 15..45.
		mRectBackLeft = new RectF(0, rectTop, RECT_LEFT_WIDTH+RECT_RADIUS, rectTop+RECT_LEFT_HEIGHT);
		/*
		 * 正面
		 */
		mRectTopRound = new RectF(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
		mRectTopSquare = new RectF(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
		mRectContent = new RectF(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
		// 设置画笔参数
		mPaintBack = new Paint();
		mPaintBack.setAntiAlias(true);
		mPaintBack.setDither(true);
		mPaintBack.setColor(Color.WHITE);
		/**
		 * DST_ATOP 交集的上层,即下层
		 */
		mPaintBack.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)); 
		
		mPaintTop = new Paint();
		mPaintTop.setAntiAlias(true);
		colorRed = Color.parseColor("#E1BEE7");
		colorBlue = Color.parseColor("#BBDEFB");
		mPaintTop.setColor(colorBlue);
		
		mPaintXforde = new Paint(mPaintTop);
		// 创建位图
		mBitmapBack = Bitmap.createBitmap(CONTENT_WIDTH, CONTENT_HEIGHT, Bitmap.Config.ARGB_8888);
		mBitmapTop = Bitmap.createBitmap(CONTENT_WIDTH, CONTENT_HEIGHT, Bitmap.Config.ARGB_8888);
		//创建离屏画布
		mCanvasBack = new Canvas(mBitmapBack); 
		mCanvasTop = new Canvas(mBitmapTop); 
		
		modeSRC_A_TOP = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
		modeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		//绘制背景
		drawBack();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored: the view always takes the battery's own size.
		setMeasuredDimension(CONTENT_WIDTH,CONTENT_HEIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing into a separate layer keeps SRC_ATOP limited to the two bitmaps instead of
		// blending with whatever the parent already drew.
		int sc = canvas.saveLayer(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT,null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG );
		canvas.drawBitmap(mBitmapBack, 0, 0, mPaintXforde);
		// SRC_ATOP keeps fill pixels only where the outline bitmap is opaque, so the fill takes
		// the battery's shape; resetting to null afterwards keeps the next onDraw's outline draw
		// plain.
		mPaintXforde.setXfermode(modeSRC_A_TOP);
		canvas.drawBitmap(mBitmapTop, 0, 0, mPaintXforde);
		mPaintXforde.setXfermode(null);
		canvas.restoreToCount(sc);
	}
	
	private void drawBack(){
		//绘制电池正面左半部分
		mCanvasBack.drawRect(mRectBackLeft, mPaintBack);
		//绘制电池正面右半部分
		mCanvasBack.drawRoundRect(mRectBackRight, RECT_RADIUS, RECT_RADIUS, mPaintBack);
	}
	
	private int max=100;
	
	private void drawTop(){
		// CLEAR wipes the previous fill so a lower value does not leave the old, wider fill
		// behind.
		mPaintTop.setXfermode(modeClear);
		mCanvasTop.drawRect(mRectContent,mPaintTop);
		mPaintTop.setXfermode(null);
		// The fill runs from left to the right edge, so a higher value starts further left.
		// Example at 1 px per dp: value 50 gives left = 15 + 0.5 × 120 = 75. Value 100 starts at
		// the body's left edge.
		float left = RECT_LEFT_WIDTH+(max-value)/max*RECT_RIGHT_WIDTH;
		mRectTopSquare.left=left;
		// The rounded fill has rounded left corners; this RECT_RADIUS-wide rectangle over its left
		// edge squares them off.
		mRectTopSquare.right=left+RECT_RADIUS;
		mRectTopRound.left=left;
		mCanvasTop.drawRoundRect(mRectTopRound, RECT_RADIUS, RECT_RADIUS, mPaintTop);
		mCanvasTop.drawRect(mRectTopSquare, mPaintTop);
		//重新绘制
		invalidate();
	}
	
	private float value = 0;
	
	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
		//更新顶部绘制
		drawTop();
	}
	
	public void setValueAnimate(float value){
		// Values at or below 37.5 use the red fill color and higher ones use blue; the color is
		// set before animating so every frame uses it.
		if(value <= 37.5f){
			mPaintTop.setColor(colorRed);
		}else{
			mPaintTop.setColor(colorBlue);
		}
		// ObjectAnimator drives the "value" property through setValue, so each frame redraws the
		// fill, moving from the current value to the new one over one second.
		ValueAnimator Xanimator = ObjectAnimator.ofFloat(this, "value", getValue(),value);
		Xanimator.setDuration(1000);
		Xanimator.start();
		drawBack();
	}
}
