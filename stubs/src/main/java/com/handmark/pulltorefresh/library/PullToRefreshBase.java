// Small stand-in for the Android-PullToRefresh library (PullToRefreshBase), written for this project.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a header indicator, the refreshable view (in a FrameLayout that
 * can also hold an empty view) and a footer indicator. Pulling down at the top (PULL_FROM_START) or
 * up at the bottom (PULL_FROM_END) opens the indicator by half the finger's travel; released past
 * the threshold it turns to REFRESHING and calls onRefresh, until onRefreshComplete resets it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnPullEventListener<V extends View> {
		public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private TextView mHeader, mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentDirection = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnPullEventListener<T> mOnPullEventListener;
	private float mInitialX, mInitialY;
	private boolean mPulling;
	private int mTouchSlop;
	private int mThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = createIndicator(context);
		mFooter = createIndicator(context);
		mRefreshableView = createRefreshableView(context);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createIndicator(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(14);
		return tv;
	}

	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view shows its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its end, so a pull up may begin. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public State getState() {
		return mState;
	}

	public boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	/** Ends a refresh (or a pull) and closes the indicator. */
	public void onRefreshComplete() {
		if (mState != State.RESET) {
			setState(State.RESET);
		}
	}

	private void setState(State state) {
		mState = state;
		boolean start = mCurrentDirection == Mode.PULL_FROM_START;
		TextView indicator = start ? mHeader : mFooter;
		switch (state) {
			case RESET:
				setIndicatorHeight(mHeader, 0);
				setIndicatorHeight(mFooter, 0);
				break;
			case PULL_TO_REFRESH:
				indicator.setText(start ? "下拉刷新" : "上拉加载更多");
				break;
			case RELEASE_TO_REFRESH:
				indicator.setText(start ? "松开刷新" : "松开加载更多");
				break;
			case REFRESHING:
				indicator.setText("正在加载...");
				setIndicatorHeight(indicator, mThreshold);
				break;
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, state, mCurrentDirection);
		}
	}

	private void setIndicatorHeight(View indicator, int height) {
		indicator.getLayoutParams().height = height;
		indicator.requestLayout();
	}

	/** Starts a pull once the finger has moved vertically past the slop in an allowed direction. */
	private void checkPullStart(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mInitialX)) {
			return;
		}
		if (dy > 0 && mMode == Mode.PULL_FROM_START && isReadyForPullStart()) {
			mCurrentDirection = Mode.PULL_FROM_START;
		} else if (dy < 0 && mMode == Mode.PULL_FROM_END && isReadyForPullEnd()) {
			mCurrentDirection = Mode.PULL_FROM_END;
		} else {
			return;
		}
		mPulling = true;
		mInitialY = ev.getY();
		setState(State.PULL_TO_REFRESH);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
			checkPullStart(ev);
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// reached when no child takes the touch, e.g. over an empty view
				mInitialX = ev.getX();
				mInitialY = ev.getY();
				mPulling = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mPulling) {
					checkPullStart(ev);
				}
				if (mPulling) {
					float travel = mCurrentDirection == Mode.PULL_FROM_START ? ev.getY() - mInitialY : mInitialY - ev.getY();
					int height = (int) Math.max(0, travel / 2);
					setIndicatorHeight(mCurrentDirection == Mode.PULL_FROM_START ? mHeader : mFooter, height);
					State state = height >= mThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
					if (state != mState) {
						setState(state);
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPulling) {
					mPulling = false;
					if (mState == State.RELEASE_TO_REFRESH) {
						setState(State.REFRESHING);
						if (mOnRefreshListener != null) {
							mOnRefreshListener.onRefresh(this);
						}
					} else {
						setState(State.RESET);
					}
				}
				return true;
		}
		return false;
	}
}
