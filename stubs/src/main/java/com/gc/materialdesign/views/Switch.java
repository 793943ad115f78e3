// Stand-in for the MaterialDesign library's switch (library not available here): a View with a checked state that
// draws a track and a thumb (theme colour when on, grey when off) and toggles on click. The click listener runs before
// the toggle, so it reads the old state with isCheck().
package com.gc.materialdesign.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Switch extends View {

	private int onColor = 0xFF1E88E5;
	private boolean check;
	/** thumb position, 0 = off (left) to 1 = on (right) */
	private float position;
	private ValueAnimator animator;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("check".equals(attrs.getAttributeName(i))) {
				setCheckedNoAnimate(attrs.getAttributeBooleanValue(i, false));
			}
		}
	}

	/** The colour is the switch's "on" colour, not a background fill. */
	@Override
	public void setBackgroundColor(int color) {
		onColor = color;
		invalidate();
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		setChecked(!check);
		return handled;
	}

	public boolean isCheck() {
		return check;
	}

	public void setChecked(boolean check) {
		this.check = check;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(position, check ? 1 : 0);
		animator.setDuration(150);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				position = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void setCheckedNoAnimate(boolean check) {
		if (animator != null) {
			animator.cancel();
		}
		this.check = check;
		position = check ? 1 : 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		float trackHalf = getHeight() / 5f;
		track.set(radius, radius - trackHalf, getWidth() - radius, radius + trackHalf);
		paint.setColor(check ? (onColor & 0x00FFFFFF) | 0x80000000 : 0xFFBDBDBD);
		canvas.drawRoundRect(track, trackHalf, trackHalf, paint);
		paint.setColor(check ? onColor : 0xFFF5F5F5);
		float cx = radius + position * (getWidth() - 2 * radius);
		canvas.drawCircle(cx, radius, radius * 0.8f, paint);
		if (!check) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFF9E9E9E);
			canvas.drawCircle(cx, radius, radius * 0.8f, paint);
			paint.setStyle(Paint.Style.FILL);
		}
	}
}
