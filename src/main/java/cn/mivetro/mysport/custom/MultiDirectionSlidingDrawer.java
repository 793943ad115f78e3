package cn.mivetro.mysport.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The sliding drawer the chart screen pulls down from the top: a vertical layout whose
 * last child is the handle and whose other children are the content. A tap on the handle opens or
 * closes the content.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;
	private boolean opened = true;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(getChildCount() - 1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (opened) {
					animateClose();
				} else {
					open();
				}
			}
		});
		showContent(false);
	}

	private void showContent(boolean show) {
		opened = show;
		for (int i = 0; i < getChildCount() - 1; i++) {
			getChildAt(i).setVisibility(show ? VISIBLE : GONE);
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		closeListener = listener;
	}

	public void open() {
		showContent(true);
		startAnimation(slide(-0.2f));
		if (openListener != null) {
			openListener.onDrawerOpened();
		}
	}

	public void close() {
		if (opened) {
			showContent(false);
			if (closeListener != null) {
				closeListener.onDrawerClosed();
			}
		}
	}

	public void animateClose() {
		close();
		startAnimation(slide(0.5f));
	}

	/** Moves in from fromY (a fraction of its height) to its place. */
	private Animation slide(float fromY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0);
		a.setDuration(250);
		return a;
	}

	public boolean isOpened() {
		return opened;
	}
}
