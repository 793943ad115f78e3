/*
 * Draws a filling bar behind a TextView's text, and keeps the view square by measuring its height
 * with the width spec. setTarget stores a target size and restarts a runnable that moves
 * currentSize 0.06 toward it every 20 ms, repainting each time. onDraw uses the integer part of
 * currentSize to choose among three colors: the earlier whole unit shows as a full bar, and the
 * fraction shows as a bar in the next color growing from the bottom.
 */
package cn.mivetro.mysport.custom.customcalendar.roomorama.caldroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.mivetro.mysport.R;

/**
 * 继承自TextView ,主要是对TextView大小进行控制
 * 
 *
 */
public class SquareTextView extends TextView {

	private Paint paint;
	private int[] colors;
	private Rect rect;
	private int mHeight;
	private int mWidth;
	//目前大小
	private float currentSize;
	//目标大小
	private float targetSize;
	/**
	 * Takes one step per run and snaps to the target once within 0.06. It reposts only after a
	 * step, so the loop ends on the run after the target is reached; going from 0 to 1 takes about
	 * 16 steps, roughly a third of a second.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			boolean isNeedFresh = false;
			if (currentSize < targetSize) {
				currentSize += 0.06f;
				isNeedFresh = true;
			} else if (currentSize > targetSize) {
				currentSize -= 0.06f;
				isNeedFresh = true;
			}
			if(Math.abs(targetSize - currentSize) < 0.06f){
				currentSize = targetSize;
			}
			if (isNeedFresh) {
				SquareTextView.this.postDelayed(runnable, 20);
			}
			invalidate();
		}
	};

	public SquareTextView(Context context) {
		super(context);
		init();
	}

	public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SquareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度按宽度测量，保持正方形
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
	}

	private void init() {
		rect = new Rect();
		paint = new Paint();
		currentSize = 0;
		Resources res = this.getResources();
		
		colors = new int[] { res.getColor(R.color.color_sport_10k),
				res.getColor(R.color.color_sport_20k),
				res.getColor(R.color.color_sport_30k) };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.bottom = mHeight;
		// The bar covers the middle two thirds of the width: a width of 60 gives left 10 and right
		// 50.
		rect.left = mWidth / 6;
		rect.right = mWidth / 6 * 5;
		
		// Truncation picks the band: 1.4 gives case 1, a full first-color bar under a second-color
		// bar whose top sits at (2 - 1.4) * h, so 40% of the height is filled.
		int sportIndex = (int) currentSize;
		switch (sportIndex) {
		case 0:
			paint.setColor(colors[0]);
			rect.top = (int) ((1 - currentSize) * mHeight);
			canvas.drawRect(rect, paint);
			break;
		case 1:		// 10-20公里
			paint.setColor(colors[0]);
			rect.top = 0;
			canvas.drawRect(rect, paint);

			paint.setColor(colors[1]);
			rect.top = (int) ((2 - currentSize) * mHeight);
			canvas.drawRect(rect, paint);
			break;
		case 2:
			paint.setColor(colors[1]);
			rect.top = 0;
			canvas.drawRect(rect, paint);

			paint.setColor(colors[2]);
			rect.top = (int) ((3 - currentSize) * mHeight);
			canvas.drawRect(rect, paint);
			break;
		// Sizes of 3 and above show one full bar in the last color.
		default:
			paint.setColor(colors[2]);
			rect.top = 0;
			canvas.drawRect(rect, paint);
			break;
		}
		super.onDraw(canvas);
	}

	/**
	 * 设置运动的大小
	 * @param size
	 */
	public void setTarget(float size) {
		this.targetSize = size;
		// Removing any pending run first keeps a single animation loop, so repeated calls redirect
		// it instead of speeding it up.
		removeCallbacks(runnable);
		post(runnable);
	}

}
