// Stand-in for rey's SlideLayout (library not available here): a FrameLayout whose first child is a top menu laid over
// the second child (the content); openTopMenu/closeTopMenu slide the menu in from the top and out again.
package com.rey.slidelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Handles only a top menu, the first child; the library's layout also offers left, right and
 * bottom menus.
 */
public class SlideLayout extends FrameLayout {

	public static final int STATE_CLOSE = 0;
	public static final int STATE_OPEN = 1;
	/** drag direction passed to onOffsetChanged: the top menu */
	public static final int DIRECTION_TOP = 3;

	public interface OnStateChangedListener {
		void onOffsetChanged(View draggableView, float offset, float total, int dragDirection);

		void onStateChanged(View draggableView, int draggingStateBeforeChange, int draggingStateAfterChange);
	}

	private View topMenu;
	private int state = STATE_CLOSE;
	private boolean dragEnable = true;
	private OnStateChangedListener listener;
	private ValueAnimator animator;

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topMenu = getChildAt(0);
		topMenu.setVisibility(INVISIBLE);
		// drawn above the content
		bringChildToFront(topMenu);
	}

	/**
	 * Only stored: this stub has no touch dragging, while the library lets the user drag menus
	 * open and shut.
	 */
	public void setDragEnable(boolean enable) {
		dragEnable = enable;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	public void openTopMenu(boolean animate) {
		if (topMenu.getVisibility() != VISIBLE) {
			topMenu.setTranslationY(-topMenu.getHeight());
			topMenu.setVisibility(VISIBLE);
		}
		moveTo(STATE_OPEN, animate);
	}

	public void closeTopMenu(boolean animate) {
		moveTo(STATE_CLOSE, animate);
	}

	private void moveTo(final int newState, boolean animate) {
		if (newState == state) {
			return;
		}
		int oldState = state;
		state = newState;
		if (listener != null) {
			listener.onStateChanged(topMenu, oldState, newState);
		}
		if (animator != null) {
			animator.cancel();
		}
		final float total = topMenu.getHeight();
		float to = newState == STATE_OPEN ? 0 : -total;
		if (!animate) {
			offset(to, total);
			return;
		}
		animator = ValueAnimator.ofFloat(topMenu.getTranslationY(), to);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset((Float) animation.getAnimatedValue(), total);
			}
		});
		animator.start();
	}

	private void offset(float translation, float total) {
		topMenu.setTranslationY(translation);
		if (translation <= -total && state == STATE_CLOSE) {
			topMenu.setVisibility(INVISIBLE);
		}
		if (listener != null) {
			listener.onOffsetChanged(topMenu, total + translation, total, DIRECTION_TOP);
		}
	}
}
