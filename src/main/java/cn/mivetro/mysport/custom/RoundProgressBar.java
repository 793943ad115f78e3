/*
 * Draws a full grey ring and, over it, a cyan arc whose sweep is the progress's share of 360
 * degrees, inside a square centred in the view.
 */
package cn.mivetro.mysport.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top by the progress (0 to 100).
 */
public class RoundProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is 8 dp, turned into pixels with the screen density.
		paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
	}

	public synchronized int getProgress() {
		return progress;
	}

	/** Takes 0..100 (out-of-range values are clamped); may be called from any thread. */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// The ring is inset by half the stroke so the stroke stays inside the square: a 200x100
		// view with a 16 px stroke gets the oval from 58,8 to 142,92.
		oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		paint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.parseColor("#00BCD4"));
		// The arc starts at -90 degrees, the top, so a progress of 25 sweeps 90 degrees;
		// getProgress reads the value under the same lock that setProgress writes it with.
		canvas.drawArc(oval, -90, 360f * getProgress() / 100, false, paint);
	}
}
