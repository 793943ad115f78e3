/*
 * Draws a pill-shaped toggle: a rounded track and a circular knob whose x position animates
 * between the left and right ends. Open and Close each start one of two 500 ms animators on the
 * "mX" property, which calls setMX on each frame to move the knob and redraw. When an animator
 * ends, openFinish or closeFinish snaps the knob to its end, switches both paints between outline
 * and filled styles, records the state and then notifies the listener. isAnimate blocks a new
 * animation while one is running.
 */
package cn.mivetro.mysport.custom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.mivetro.mysport.module.chart.DrawUtils;

public class SwitchView extends View {
	private int WIDTH; // 宽
	private int HEIGHT;// 高

	private int mPhaseX; // x轴偏移
	private int mPhaseY; // y轴偏移

	private int mCirCleY; // 小圆y轴位置
	private int mCirClrRadius; // 小圆半径

	private Paint mPaintRound; // 大圆画笔（控件背景）
	private Paint mPaintCircle; // 小圆画笔（开关）

	private int mX; // 小圆圆心x
	private int startX; // 起始位置
	private int endX; // 最右位置

	private boolean isOpen;
	private boolean isAnimate;
	private RectF rect;
	private Animator animatorOpen;
	private Animator animatorClose;
	private OnSwitchListener switchListener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		WIDTH = DrawUtils.dip2px(getContext(), 65);
		HEIGHT = DrawUtils.dip2px(getContext(), 25);
		mPhaseX = DrawUtils.dip2px(getContext(), 2);
		mPhaseY = DrawUtils.dip2px(getContext(), 4);

		// The knob is centred vertically in the track, and its radius is 3/8 of the track height,
		// which leaves a margin inside the track.
		mCirCleY = HEIGHT / 2 + mPhaseY;
		mCirClrRadius = HEIGHT * 3 / 8;

		// The knob's centre travels between the centres of the track's two round ends. For
		// example, WIDTH 130, HEIGHT 50 and mPhaseX 4 give startX 29 and endX 109.
		startX = HEIGHT / 2 + mPhaseX;
		endX = WIDTH + mPhaseX - HEIGHT / 2;

		mPaintRound = new Paint();
		mPaintRound.setAntiAlias(true);
		mPaintRound.setStrokeWidth(2);
		mPaintRound.setColor(Color.parseColor("#cccccc"));
		mPaintRound.setStyle(Paint.Style.STROKE);

		mPaintCircle = new Paint();
		mPaintCircle.setAntiAlias(true);
		mPaintCircle.setStrokeWidth(2);
		mPaintCircle.setColor(Color.parseColor("#cccccc"));
		mPaintCircle.setStyle(Paint.Style.STROKE);

		rect = new RectF(mPhaseX, mPhaseY, WIDTH + mPhaseX, HEIGHT + mPhaseY);

		// The property name "mX" resolves to the setter setMX, so renaming that setter stops the
		// knob from moving.
		animatorOpen = ObjectAnimator
				.ofInt(this, "mX", startX, endX)
				.setDuration(500);
		animatorOpen
				.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						setAnimate(true);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The state and colours change only when the animation ends, so isOpen
						// keeps its old value while the knob moves, and the listener is told only
						// after the new state is set.
						openFinish();
						if (null != switchListener) {
							switchListener.onOpen();
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});

		animatorClose = ObjectAnimator
				.ofInt(this, "mX", endX, startX)
				.setDuration(500);
		animatorClose
				.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						setAnimate(true);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						closeFinish();
						if (null != switchListener) {
							switchListener.onClose();
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});

		// The knob starts at the left end, which matches the false value isOpen starts with.
		mX = startX;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is fixed regardless of parent constraints: the track plus mPhaseX on each side
		// and mPhaseY above and below.
		setMeasuredDimension(WIDTH + mPhaseX * 2, HEIGHT + mPhaseY * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A corner radius of half the height makes both ends of the track fully round.
		canvas.drawRoundRect(rect, HEIGHT / 2, HEIGHT / 2, mPaintRound);
		canvas.drawCircle(mX, mCirCleY, mCirClrRadius, mPaintCircle);
	}

	public void Open() {
		// A call made while either animation runs is ignored rather than queued.
		if (!isAnimate()) {
			animatorOpen.start();
		}
	}

	public void Close() {
		if (!isAnimate()) {
			animatorClose.start();
		}
	}

	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * Can be called directly to show the closed look without animating; called this way, it does
	 * not notify the listener.
	 */
	public void closeFinish() {
		mX = startX;
		setAnimate(false);
		isOpen = false;
		mPaintRound.setColor(Color.parseColor("#cccccc"));
		mPaintCircle.setColor(Color.parseColor("#cccccc"));
		mPaintRound.setStyle(Paint.Style.STROKE);
		mPaintCircle.setStyle(Paint.Style.STROKE);
		invalidate();
	}

	/**
	 * Can be called directly to show the open look without animating; called this way, it does not
	 * notify the listener.
	 */
	public void openFinish() {
		mX = endX;
		setAnimate(false);
		isOpen = true;
		mPaintRound.setColor(Color.parseColor("#1B7A8C"));
		mPaintCircle.setColor(Color.parseColor("#5AC8D7"));
		mPaintRound.setStyle(Paint.Style.FILL);
		mPaintCircle.setStyle(Paint.Style.FILL);
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setMX(int mX) {
		this.mX = mX;
		invalidate();
	}

	public boolean isAnimate() {
		return isAnimate;
	}

	public void setAnimate(boolean isAnimate) {
		this.isAnimate = isAnimate;
	}

	public interface OnSwitchListener {
		void onOpen();

		void onClose();
	}
}
