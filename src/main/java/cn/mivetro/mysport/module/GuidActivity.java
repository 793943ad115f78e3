/*
 * Shows a full-screen, eight-step guide over the app: a dim layer with a circular hole that moves
 * to each highlighted spot while a dialog explains it. The activity reads a float array extra
 * named position and passes the screen size and that array to GuidView. GuidView cycles two
 * ObjectAnimators on its cirCleRadius property: opening grows the hole and then shows the dialog,
 * and the dialog buttons change currentPosition and start closing, whose end moves the hole and
 * opens again. Stepping past the last step or pressing any key in the dialog finishes the activity
 * with a fade.
 */
package cn.mivetro.mysport.module;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.chart.DrawUtils;

public class GuidActivity extends Activity {

	private GuidView guideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();// 手机屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float[] positions = null;
		if (getIntent() != null) {
			// The array must hold at least six floats: indices 1 and 3 give the y values for steps
			// four and five, and 4 and 5 give the x and y of step eight.
			positions = getIntent().getFloatArrayExtra("position");
		}
		guideView = new GuidView(this, dm.widthPixels, dm.heightPixels,
				positions);
		// -1 by -1 is MATCH_PARENT in both directions, so the guide covers the whole window.
		ActionBar.LayoutParams main = new ActionBar.LayoutParams(-1, -1);
		setContentView(guideView, main);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	class GuidView extends View {

		/**
		 * Equals the number of entries in stepContent, stepName and pXY.
		 */
		private final static int STEP_NUM = 8;// 8步

		final int WIDTH, HEIGHT;

		final int animateTime = 600;

		private Context context;

		Paint mPaint;

		Rect rect;

		Path path;

		Bitmap bitmap;

		private Dialog dialog;

		private TextView dialogTitle, dialogContent;// 标题和内容对话框

		private Button btnb, btnn;// 上一步，下一步

		private String[] stepContent, stepName;// 步骤内容

		private int[][] pXY; // 圆环位置

		private int currentPosition;// 当前点击的步骤

		boolean isOpen = false;// 是否开启动画

		int cirCleX, cirCleY; // 指定圆环位置

		private int cirCleMax;
		private int cirCleRadius;// 圆环半径

		private ValueAnimator animatorOpen, animatorClose;// 属性动画

		/**
		 * Posted with a one-second delay from the constructor; onDetachedFromWindow removes it so
		 * it cannot start the animation after detach.
		 */
		private final Runnable openFirst = new Runnable() {

			@Override
			public void run() {
				animatorOpen.start();
			}
		};

		public GuidView(Context context, int width, int height,
				float[] positions) {
			super(context);
			this.context = context;
			WIDTH = width;
			HEIGHT = height;
			initDialog();

			mPaint = new Paint();
			mPaint.setColor(Color.parseColor("#90000000"));
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			rect = new Rect(0, 0, width, height);
			path = new Path();
			mPaint.setAlpha(144);
			stepContent = new String[] {
					"点击步客按钮，您可以编辑您的个人信息，查看历史数据，上传您的运动数据到步客云端。以及众多的功能等待您的探索。",
					"点击日期，您可以观看具体某一天的运动和睡眠数据。",
					"点击消息提醒，您可以查询/添加好友。", "点击该圆环，您可以在步数/卡路里之间进行数据查询。",
					"点击该圆环，您可以在睡眠时间/深睡时长之间切换查看。",
					"点击该图标，可切换到运动睡眠数据查看界面，也可以通过滑动界面进行切换。",
					"点击该图标，可切换到智能提醒查看设置界面，也可以通过滑动界面进行切换。",
					"点击同步按钮图标，可将智能腕带数据同步到手机和云端" };
			stepName = new String[] { "第一步", "第二步", "第三步", "第四步", "第五步", "第六步", "第七步",
					"第八步" };
			int oX = DrawUtils.dip2px(context, 24);
			// Hole centres per step. Steps one to three sit at y = oX along the top, at left,
			// centre and right; with oX of 72 and width 1080 they are (72,72), (540,72) and
			// (1008,72). Step six uses fixed screen fractions and step seven sits 2·oX above the
			// bottom.
			pXY = new int[][] { { oX, oX }, { width / 2, oX },
					{ width - oX, oX }, { width / 2, (int) positions[1] },
					{ width / 2, (int) positions[3] },
					{ (int) (width * 0.27086616f), (int) (height * 0.9320061f) },
					{ (int) (width * 0.77532816f), height - oX * 2 },
					{ (int) positions[4], (int) positions[5] } };
			cirCleX = pXY[currentPosition][0];
			cirCleY = pXY[currentPosition][1];
			cirCleMax = DrawUtils.dip2px(context, 60);
			// 动画效果
			animatorOpen = ObjectAnimator.ofInt(GuidView.this, "cirCleRadius",
					new int[] { 0, cirCleMax });
			// ObjectAnimator drives the radius through getCirCleRadius and setCirCleRadius by
			// name, so renaming them stops the animation; the end of opening shows the dialog.
			animatorOpen.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animatOpenOver();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			// Runs the radius back from cirCleMax to 0; its end handler moves the hole to the new
			// step and restarts the open animation.
			animatorClose = ObjectAnimator.ofInt(GuidView.this, "cirCleRadius",
					new int[] { cirCleMax, 0 });
			animatorClose.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animatCloseOver();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

			animatorOpen.setDuration(animateTime);
			// Tension 3 makes the radius dip and overshoot around its end values, so the hole
			// briefly grows past cirCleMax before settling.
			animatorOpen.setInterpolator(new AnticipateOvershootInterpolator(
					3.0f));

			animatorClose.setDuration(animateTime);
			animatorClose
					.setInterpolator(new AnticipateOvershootInterpolator());
			postDelayed(openFirst, 1000);

		}

		public void nextStep() {
			currentPosition++;
			dialog.dismiss();
			// Index 8 means the last step was confirmed; for example, at index 6 one press moves
			// to 7 and labels the button close, and a second press finishes.
			if (currentPosition > STEP_NUM - 1) {
				GuidActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {
				if (currentPosition == STEP_NUM - 1) {
					btnn.setText("关闭");
				} else {
					if (btnb.getVisibility() == View.GONE) {
						btnb.setVisibility(View.VISIBLE);
					}
				}
				// The dialog is already dismissed; it reappears only when the close-then-open
				// cycle ends.
				animatorClose.start();
			}
		}

		public void beforeStep() {
			currentPosition--;
			dialog.dismiss();
			// At index 0 the back button is hidden, so the dialog cannot take the index below
			// zero; otherwise the next button's label is restored in case it read close.
			if (currentPosition == 0) {
				btnb.setVisibility(View.GONE);
			} else {
				if (!btnn.getText().toString().equals("下一步")) {
					btnn.setText("下一步");
				}
			}
			animatorClose.start();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Clipping out the circle leaves a transparent hole in the dim rectangle drawn over
			// the whole view.
			canvas.save();
			canvas.clipRect(rect);
			path.reset();
			path.addCircle(cirCleX, cirCleY, cirCleRadius, Path.Direction.CCW);
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			mPaint.setColor(Color.parseColor("#90000000"));
			canvas.drawRect(rect, mPaint);

			mPaint.setColor(Color.parseColor("#66ccffff"));// 中间圆环颜色
			canvas.drawCircle(cirCleX, cirCleY, cirCleRadius, mPaint);
		}

		private void initDialog() {
			dialog = new Dialog(context, R.style.iphone_progress_dialog);
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_to_guide, null);// 加载布局
			dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
			dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			btnb = (Button) view.findViewById(R.id.btn_before);
			btnn = (Button) view.findViewById(R.id.btn_next);
			btnb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					beforeStep();
				}
			});
			btnb.setVisibility(View.GONE);
			btnn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					nextStep();
				}
			});

			// Position for the first dialog; animatOpenOver sets this offset again before each
			// show.
			dialog.getWindow().getAttributes().y = HEIGHT / 4;
			dialog.setContentView(view);
			dialog.setCancelable(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);// 不可用点击Dialog外面

			// 按键时关闭引导
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				// Every key event, Back included, reaches here first; returning true consumes it
				// once the guide is finished.
				@Override
				public boolean onKey(DialogInterface dialogs, int keyCode,
						KeyEvent event) {
					dialog.dismiss();
					GuidActivity.this.finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					return true;
				}
			});
		}

		private void animatOpenOver() {
			dialogTitle.setText(stepName[currentPosition]);
			dialogContent.setText(stepContent[currentPosition]);// 设置内容
			// Steps five to eight put the dialog on the opposite side from steps one to four; with
			// HEIGHT 1920 the offset is -480 instead of 480.
			if (currentPosition > 3) {
				dialog.getWindow().getAttributes().y = -HEIGHT / 4;
			} else {
				dialog.getWindow().getAttributes().y = HEIGHT / 4;
			}

			// Skips showing once the activity is finishing, such as after a key press ended the
			// guide while the hole was opening.
			if (!GuidActivity.this.isFinishing()) {

				dialog.show();
			}
		}

		private void animatCloseOver() {
			// Forces radius 0 and a redraw before the centre changes to the current step's entry
			// in pXY.
			setCirCleRadius(0);
			cirCleX = pXY[currentPosition][0];// 设置位置数据
			cirCleY = pXY[currentPosition][1];
			animatorOpen.start();
		}

		public int getCirCleRadius() {
			return cirCleRadius;
		}

		public void setCirCleRadius(int cirCleRadius) {
			// invalidate makes each animation frame redraw the hole with the new radius.
			this.cirCleRadius = cirCleRadius;
			invalidate();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Stops a still-pending first open from starting after detach.
			removeCallbacks(openFirst);
			// The screen is gone: a cancelled animation neither moves on nor shows the dialog.
			animatorOpen.removeAllListeners();
			animatorClose.removeAllListeners();
			// 取消正在运行的动画
			if (animatorOpen != null && animatorOpen.isRunning()) {
				Log.d("cancle open");
				animatorOpen.cancel();
			} else if (animatorClose != null && animatorClose.isRunning()) {
				Log.d("cancle close");
				animatorClose.cancel();
			}
			// Closes a dialog still on screen so it does not outlive the view.
			dialog.dismiss();
		}
	}
}
