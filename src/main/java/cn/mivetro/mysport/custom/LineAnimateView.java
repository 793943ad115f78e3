/*
 * Draws a sports summary card: an arc ring around a score on the left, a two-by-two grid of
 * labelled values with units on the right, and white lines that grow across the card. startAnimate
 * resets the shared animation fields and starts a background Runnable. Every 10 ms the Runnable
 * widens the arc sweep and lengthens the lines, then calls postInvalidate. onDraw recomputes
 * width, height and the step size sd that the Runnable reads, then draws the arc, the lines and
 * the text in that order. Text values and labels are plain fields set through the setters.
 */
package cn.mivetro.mysport.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.mivetro.mysport.R;

import com.github.mikephil.charting.utils.Utils;

public class LineAnimateView extends View {

	private Context mContext;
	/**
	 * paint fills the white lines; progressPaint strokes the arc 3dp wide.
	 */
	private Paint paint, progressPaint;
	private Paint mPaintText;
	/**
	 * Square box from 3dp to 89dp, inset so the 3dp arc stroke stays inside the view; the score is
	 * centred near its middle at 45dp.
	 */
	private RectF mRectArc;

	/**
	 * Written by onDraw on the UI thread and read by the animation thread; width leaves a 1dp
	 * right margin, and height is fixed at 90dp, independent of the real view height.
	 */
	private float width = 0, height = 0;
	// 圆弧扫过的角度
	private int progress = 0;

	/**
	 * Current lengths of the growing lines: v1 top, v2 middle, v3 bottom (grows leftward from the
	 * right edge), h1 and h2 the two inner verticals, h3 the right edge.
	 */
	private float v1 = 0, v2 = 0, v3 = 0;
	private float h1 = 0, h2 = 0, h3 = 0;
	/**
	 * Per-step growth of v1: one hundredth of the span from 45dp to width.
	 */
	private float sd = 0;

	private int score = 0;
	private String step = "0";
	private String distance = "0";
	private String kcal = "0";
	private String totalTime = "0";
	private String stringOne = "总步数";
	private String stringTwo = "总里程";
	private String stringThree = "总消耗";
	private String stringFour = "总时长";
	private String unitOne = "步";
	private String unitTwo = "千米";
	private String unitThree = "千卡";
	private String unitFour = "小时";

	public LineAnimateView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public LineAnimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		init();
	}

	public LineAnimateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Utils.init runs first so that every later convertDpToPixel call can scale dp by this
	 * display's density.
	 */
	private void init() {
		Utils.init(getResources());
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(255, 255, 255, 255);
		paint.setDither(true);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setDither(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(Utils.convertDpToPixel(3));
		progressPaint.setARGB(255, 255, 255, 255);

		mPaintText = new Paint();
		mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setAntiAlias(true); // 消除锯齿

		mRectArc = new RectF(Utils.convertDpToPixel(3),
				Utils.convertDpToPixel(3), Utils.convertDpToPixel(89),
				Utils.convertDpToPixel(89)); // 建立RectF对象

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example at density 1 with a 405px-wide view: width = 404, sd = (404 - 45) / 100 = 3.59.
		width = getWidth() - Utils.convertDpToPixel(1);
		height = Utils.convertDpToPixel(90);
		sd = (width - Utils.convertDpToPixel(45)) / 100;
		drawArc(canvas);
		// v1 stays 0 until the animation has taken a step, so no lines appear before startAnimate.
		if (v1 != 0) {
			drawLine(canvas);
		}
		drawText(canvas);
	}

	/**
	 * Text sizes follow the real view height, while positions use fixed dp offsets; the four cells
	 * sit right of x = 105dp, with labels at the top, values at y = 40dp and 80dp.
	 */
	private void drawText(Canvas canvas) {
		// 步数
		mPaintText.setTextSize(getHeight() / 9);
		mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
		canvas.drawText(getStringOne(), Utils.convertDpToPixel(110), Utils
				.convertDpToPixel(5) + mPaintText.descent()
				- mPaintText.ascent(), mPaintText);
		// Both widths are measured at the large value size, so the value-unit pair is centred
		// using that width even though the unit is then drawn smaller.
		mPaintText.setTextSize(getHeight() / 5);
		float th11 = mPaintText.measureText(getUnitOne());
		float th1 = mPaintText.measureText(getStep());
		mPaintText.setColor(Color.WHITE);
		// Column centre is 105dp plus a quarter of the remaining width; the value starts half the
		// pair width left of it, and the unit follows the value after a 2dp gap (107dp versus
		// 105dp).
		canvas.drawText(getStep(), Utils.convertDpToPixel(105)
				+ (getWidth() - Utils.convertDpToPixel(105)) / 4
				- (th1 + th11) / 2, Utils.convertDpToPixel(40), mPaintText);
		mPaintText.setTextSize(getHeight() / 9);
		mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
		canvas.drawText(getUnitOne(), Utils.convertDpToPixel(107)
				+ (getWidth() - Utils.convertDpToPixel(105)) / 4 + (th1 - th11)
				/ 2, Utils.convertDpToPixel(40), mPaintText);

		// 里程
		mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
		canvas.drawText(getStringTwo(), Utils.convertDpToPixel(110)
				+ (getWidth() - Utils.convertDpToPixel(105)) / 2, Utils
				.convertDpToPixel(5) + mPaintText.descent()
				- mPaintText.ascent(), mPaintText);
		mPaintText.setTextSize(getHeight() / 5);
		float th2 = mPaintText.measureText(String.valueOf(getDistance()));
		float th22 = mPaintText.measureText(getUnitTwo());
		mPaintText.setColor(Color.WHITE);
		// The right column is centred at three quarters of the area right of 105dp.
		canvas.drawText("" + getDistance(), Utils.convertDpToPixel(105)
				+ (getWidth() - Utils.convertDpToPixel(105)) / 4 * 3
				- (th2 + th22) / 2, Utils.convertDpToPixel(40), mPaintText);
		mPaintText.setTextSize(getHeight() / 9);
		mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
		canvas.drawText(getUnitTwo(), Utils.convertDpToPixel(107)
				+ (getWidth() - Utils.convertDpToPixel(105)) / 4 * 3
				+ (th2 - th22) / 2, Utils.convertDpToPixel(40), mPaintText);

		// 消耗
		mPaintText.setTextSize(getHeight() / 9);
		mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
		canvas.drawText(getStringThree(), Utils.convertDpToPixel(110), Utils
				.convertDpToPixel(50) + mPaintText.descent()
				- mPaintText.ascent(), mPaintText);
		mPaintText.setTextSize(getHeight() / 5);
		mPaintText.setColor(Color.WHITE);
		if(getStringThree().equals("总消耗")){
			float th3 = mPaintText.measureText(String.valueOf(getKcal()));
			float th33 = mPaintText.measureText(getUnitThree());
			canvas.drawText(""+getKcal(),Utils.convertDpToPixel(105)
					+ (getWidth() - Utils.convertDpToPixel(105)) / 4
					- (th3 + th33) / 2, Utils.convertDpToPixel(80), mPaintText);	
			mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
			mPaintText.setTextSize(getHeight() / 9);
			canvas.drawText(getUnitThree(),Utils.convertDpToPixel(107)
					+ (getWidth() - Utils.convertDpToPixel(105)) / 4
					+ (th3 - th33) / 2, Utils.convertDpToPixel(80), mPaintText);
		}
		else{
			float th3 = mPaintText.measureText(String.valueOf(getKcal()));
			float th33 = mPaintText.measureText(getUnitThree());
			canvas.drawText("" + getKcal(),Utils.convertDpToPixel(105)
					+ (getWidth() - Utils.convertDpToPixel(105)) / 4
					- (th3 + th33) / 2, Utils.convertDpToPixel(80), mPaintText);
			mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
			mPaintText.setTextSize(getHeight() / 9);
			canvas.drawText(getUnitThree(),Utils.convertDpToPixel(107)
					+ (getWidth() - Utils.convertDpToPixel(105)) / 4
					+ (th3 - th33) / 2, Utils.convertDpToPixel(80), mPaintText);
		}
	
		// 时长
		mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
		canvas.drawText(getStringFour(),Utils.convertDpToPixel(110)
				+ (getWidth() - Utils.convertDpToPixel(105)) / 2, Utils
				.convertDpToPixel(50) + mPaintText.descent()
				- mPaintText.ascent(), mPaintText);
		mPaintText.setTextSize(getHeight() / 5);
		float th4 = mPaintText.measureText(String.valueOf(getTotalTime()));
		float th44 = mPaintText.measureText(getUnitFour());
		mPaintText.setColor(Color.WHITE);
		canvas.drawText(getTotalTime() + "", Utils.convertDpToPixel(105)
				+ (getWidth() - Utils.convertDpToPixel(105)) / 4 * 3
				- (th4 + th44) / 2, Utils.convertDpToPixel(80), mPaintText);
		mPaintText.setTextSize(getHeight() / 9);
		mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
		canvas.drawText(getUnitFour(), Utils.convertDpToPixel(107)
				+ (getWidth() - Utils.convertDpToPixel(105)) / 4 * 3
				+ (th4 - th44) / 2, Utils.convertDpToPixel(80), mPaintText);

		// score
		mPaintText.setTextSize(getHeight() * 5 / 12);
		// Half the text height minus the descent lowers the baseline so the digits are vertically
		// centred on y = 45dp.
		float tv5 = (mPaintText.descent() - mPaintText.ascent()) / 2
				- mPaintText.descent();
		float th5 = mPaintText.measureText(String.valueOf(getScore()));
		mPaintText.setColor(Color.WHITE);
		canvas.drawText(getScore() + "", Utils.convertDpToPixel(45) - th5 / 2,
				Utils.convertDpToPixel(45) + tv5, mPaintText);
		mPaintText.setTextSize(getHeight() / 9);
		mPaintText.setColor(getResources().getColor(R.color.cColor_Blue));
		// The unit character is placed just after the score, 1dp past its right edge.
		canvas.drawText("分", Utils.convertDpToPixel(46) + th5 / 2,
				Utils.convertDpToPixel(45) + tv5, mPaintText);
	}
	

	private void drawLine(Canvas canvas) {
		// The clamp stops the bottom line from reaching left of x = 105dp.
		if (v3 >= width - Utils.convertDpToPixel(105)) {
			v3 = width - Utils.convertDpToPixel(105);
		}
		canvas.drawLine(Utils.convertDpToPixel(45), Utils.convertDpToPixel(2),
				v1, Utils.convertDpToPixel(1), paint);
		canvas.drawLine(Utils.convertDpToPixel(105),
				Utils.convertDpToPixel(45), Utils.convertDpToPixel(105) + v2
						- Utils.convertDpToPixel(2), Utils.convertDpToPixel(45),
				paint);
		// The bottom line and the right-edge line grow from the lower right corner, leftward and
		// upward.
		canvas.drawLine(width - v3, height, width, height, paint);
		canvas.drawLine(Utils.convertDpToPixel(105),
				Utils.convertDpToPixel(2), Utils.convertDpToPixel(105), h1,
				paint);
		canvas.drawLine(Utils.convertDpToPixel(105)
				+ (width - Utils.convertDpToPixel(105)) / 2,
				Utils.convertDpToPixel(2),
				Utils.convertDpToPixel(105)
						+ (width - Utils.convertDpToPixel(105)) / 2, h2, paint);
		canvas.drawLine(getWidth() - Utils.convertDpToPixel(1), height - h3,
				getWidth() - Utils.convertDpToPixel(1), height, paint);

	}

	private void drawArc(Canvas canvas) {
		canvas.drawArc(mRectArc, -90, progress, false, progressPaint);
	}

	/**
	 * Runs on its own thread. Each pass advances the arc sweep, v1 and, past thresholds, the other
	 * lines, then asks for a redraw. When the loop ends, every line snaps to full length.
	 */
	Runnable r = new Runnable() {
		@Override
		public void run() {
			while (progress <= 360) {
				// Compound assignment truncates to int, so progress rises by 3 per pass: 121
				// passes take it from 0 to 363, ending the loop.
				progress += 3.6;
				v1 += sd;
				if (v1 > Utils.convertDpToPixel(60)) {
					// h1 starts once v1 passes 60dp. Its rate converts sd into a share of height
					// per share of the right-hand width, so h1 reaches height in step with the
					// horizontal lines.
					h1 += height / (width - Utils.convertDpToPixel(105)) * sd;
				}
				if (v1 > (width - Utils.convertDpToPixel(45)) / 2) {
					// v2 only starts when v1 is halfway, so it grows at twice the scaled rate to
					// finish at the same time.
					v2 += (width - Utils.convertDpToPixel(105))
							/ (width - Utils.convertDpToPixel(45)) * 2 * sd;
				}
				if (v1 > (width - Utils.convertDpToPixel(105)) / 2
						+ Utils.convertDpToPixel(60)) {
					h2 += height / (width - Utils.convertDpToPixel(105)) * 2
							* sd;
				}
				// The bottom and right-edge lines mirror the middle horizontal and the second
				// vertical.
				v3 = v2;
				h3 = h2;
				// postInvalidate is used because invalidate must not be called off the UI thread.
				postInvalidate();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Final values make sure the lines end at full length even when the stepwise sums fall
			// short.
			v1 = width;
			v2 = width;
			v3 = width - Utils.convertDpToPixel(105);
			h1 = height;
			h2 = height;
			h3 = height - Utils.convertDpToPixel(1);
		}
	};

	/**
	 * Each call starts a new thread over the same fields. The lines grow only if onDraw has
	 * already set sd, width and height; before the first draw these are 0.
	 */
	public void startAnimate() {
		progress = 0;
		v1 = 0;
		v2 = 0;
		v3 = 0;

		h1 = 0;
		h2 = 0;
		h3 = 0;
		new Thread(r).start();
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getStep() {
		return step;
	}

	/**
	 * Setters only store the value; it appears on the next onDraw, such as one triggered by the
	 * animation's postInvalidate.
	 */
	public void setStep(String step) {
		this.step = step;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getKcal() {
		return kcal;
	}

	public void setKcal(String kcal) {
		this.kcal = kcal;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getStringOne() {
		return stringOne;
	}

	public void setStringOne(String stringOne) {
		this.stringOne = stringOne;
	}

	public String getStringTwo() {
		return stringTwo;
	}

	public void setStringTwo(String stringTwo) {
		this.stringTwo = stringTwo;
	}

	public String getStringThree() {
		return stringThree;
	}

	public void setStringThree(String stringThree) {
		this.stringThree = stringThree;
	}

	public String getStringFour() {
		return stringFour;
	}

	public void setStringFour(String stringFour) {
		this.stringFour = stringFour;
	}

	public String getUnitOne() {
		return unitOne;
	}

	public void setUnitOne(String unitOne) {
		this.unitOne = unitOne;
	}

	public String getUnitTwo() {
		return unitTwo;
	}

	public void setUnitTwo(String unitTwo) {
		this.unitTwo = unitTwo;
	}

	public String getUnitThree() {
		return unitThree;
	}

	public void setUnitThree(String unitThree) {
		this.unitThree = unitThree;
	}

	public String getUnitFour() {
		return unitFour;
	}

	public void setUnitFour(String unitFour) {
		this.unitFour = unitFour;
	}

}
