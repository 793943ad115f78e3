/*
 * Draws an animated grouped bar chart. Each inner list given to setDataList is one series, drawn
 * as one bar per category inside a three-bar-wide slot, with a line at that series' mean height. A
 * self-reposting runnable steps nowList toward targetList so bars move from their previous
 * heights. setBottomTextList sizes the bars from the label widths and fixes the label positions
 * that drawing, measuring and the touch hit-test all use; it does not request a new layout, so the
 * measured width reflects the labels only if they are set before measuring. A press and release on
 * the same label reports it through TextClickCallBack.
 */
package cn.mivetro.mysport.module.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.mivetro.android.tools.log.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 柱状图
 */
public class BarView extends View {

	/**
	 * This flag is never changed in this class, so a wide label can always widen the bars.
	 */
	private boolean autoSetWidth = true;

	private Runnable animatorColumn;

	private final int TEXT_COLOR;
	private final int BACKGROUND_COLOR;

	private final int FOREGROUND_COLOR;

	/**
	 * Despite its name, this paint draws the value labels above the bars, at a 10 dp text size.
	 */
	private Paint bgPaint = new Paint();
	private Paint fgPaint;
	private Rect rect;
	private int topMargin;

	private int barWidth;
	private final int MINI_BAR_WIDTH;
	private final int BAR_SIDE_MARGIN;
	private final int TEXT_TOP_MARGIN;
	private Paint textPaint;

	/**
	 * Holds one entry per label, with its centre x, baseline y and full text, for drawing and
	 * touch hit-testing.
	 */
	private ArrayList<BottomText> bottomTouchList;
	/**
	 * Holds the tallest label height seen so far. It is never reset, so it keeps the largest from
	 * every call of setBottomTextList.
	 */
	private int bottomTextHeight;
	private int bottomTextDescent;
	/**
	 * Holds the heights currently drawn; it has the same shape as targetList once setDataList has
	 * run.
	 */
	private ArrayList<ArrayList<Float>> nowList;

	private ArrayList<String> bottomTextList;
	private ArrayList<ArrayList<Float>> targetList;

	/**
	 * The largest value over all series, which maps to full bar height; it stays 0 when no value
	 * is positive.
	 */
	private float MAX_DATA;
	/**
	 * One thirtieth of MAX_DATA is added or subtracted per 20 ms frame, so max 90 gives a step of
	 * 3 and a bar rising from 0 reaches the maximum in about 30 frames.
	 */
	private float HEIGHT_SPEED;

	private DecimalFormat decimalFormat;
	private BottomText SelecBottomText;

	/**
	 * Index of the pressed label; it is set to -1 after a click is delivered.
	 */
	private int selectionitem;

	private TextClickCallBack touchcallback;

	public BarView(Context context) {
		this(context, null);
	}

	public BarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		/**
		 * 灰色字体
		 */
		TEXT_COLOR = Color.parseColor("#9B9A9B");
		BACKGROUND_COLOR = Color.parseColor("#F6F6F6");
		/**
		 * 粉色主色调
		 */
		FOREGROUND_COLOR = Color.parseColor("#FC496D");

		animatorColumn = new Runnable() {
			@Override
			public void run() {
				boolean needNewFrame = false;
				// Trace with step 3 and target 10: 0, 3, 6, 9, then 12 snaps to 10. The snapping
				// frame still sets needNewFrame, so one more run follows, finds nothing to change
				// and stops.
				for (int j = 0; j < targetList.size(); j++) {
					ArrayList<Float> target = targetList.get(j);
					ArrayList<Float> now = nowList.get(j);
					for (int i = 0; i < target.size(); i++) {
						if (now.get(i) < target.get(i)) {
							now.set(i, now.get(i) + HEIGHT_SPEED);
							needNewFrame = true;
						} else if (now.get(i) > target.get(i)) {
							now.set(i, now.get(i) - HEIGHT_SPEED);
							needNewFrame = true;
						}

						// The zero check settles every bar at once when MAX_DATA is 0, since a
						// zero step would never move them.
						if (HEIGHT_SPEED == 0 || Math.abs(target.get(i) - now.get(i)) < HEIGHT_SPEED) {
							now.set(i, target.get(i));
						}
					}
				}

				if (needNewFrame) {
					postDelayed(this, 20);
				}
				invalidate();
			}
		};

		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.parseColor("#660099"));

		fgPaint = new Paint(bgPaint);
		fgPaint.setStrokeWidth(3);

		fgPaint.setColor(FOREGROUND_COLOR);

		rect = new Rect();

		topMargin = DrawUtils.dip2px(context, 5);

		barWidth = DrawUtils.dip2px(context, 22);
		MINI_BAR_WIDTH = DrawUtils.dip2px(context, 22);
		BAR_SIDE_MARGIN = DrawUtils.dip2px(context, 22);
		TEXT_TOP_MARGIN = DrawUtils.dip2px(context, 5);

		int textSize = DrawUtils.dip2px(context, 10);

		bgPaint.setTextSize(textSize);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextSize(DrawUtils.sp2px(context, 12));
		textPaint.setStyle(Style.FILL);
		textPaint.setTextAlign(Align.CENTER);

		nowList = new ArrayList<ArrayList<Float>>();

		decimalFormat = new DecimalFormat("#.##");
	}

	public void setBottomTextList(ArrayList<String> bottomStringList, int height) {
		this.bottomTextList = bottomStringList;
		this.bottomTouchList = new ArrayList<BarView.BottomText>();
		int h = height;
		Log.d("hhhhhhhhhhhhh:" + h);
		Rect r = new Rect();

		bottomTextDescent = 0;
		barWidth = MINI_BAR_WIDTH;
		// barWidth restarts from MINI_BAR_WIDTH on each call, so a wide label from an earlier call
		// does not keep the bars wide.
		for (String s : this.bottomTextList) {
			textPaint.getTextBounds(s, 0, s.length(), r);

			if (bottomTextHeight < r.height()) {
				bottomTextHeight = r.height();

			}
			// A label wider than the three-bar group sets barWidth to a third of the label width,
			// rounded up: with a 150 px label and 44 px bars, barWidth becomes 50.
			if (autoSetWidth && barWidth * 3 < r.width()) {
				barWidth = (r.width() + 2) / 3;
			}

			if (bottomTextDescent < Math.abs(r.bottom)) {
				bottomTextDescent = Math.abs(r.bottom);
			}

		}

		for (int i = 0; i < bottomTextList.size(); i++) {
			String s = bottomTextList.get(i);
			// Centre of the i-th slot: with margin 66 and bar width 66, i = 1 gives 66*2 +
			// 66*3*3/2 = 429, the middle of the slot from 330 to 528.
			int x = BAR_SIDE_MARGIN * (i + 1) + barWidth * (i * 2 + 1) * 3 / 2;
			// The baseline sits above the given height by the deepest descent, so descenders stay
			// inside it.
			int y = h - bottomTextDescent;
			BottomText bottomText = new BottomText();
			bottomText.setX(x);
			bottomText.setY(y);
			bottomText.setText(s);
			bottomTouchList.add(bottomText);
		}
		setMinimumWidth(2);
		postInvalidate();
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setDataList(ArrayList<ArrayList<Float>> list) {
		float max = 0;

		targetList = list;
		for (int i = 0; i < targetList.size(); i++) {
			ArrayList<Float> arrayList = targetList.get(i);
			for (int j = 0; j < arrayList.size(); j++) {
				float q = arrayList.get(j);
				if (max < q) {
					max = q;
				}
			}
		}
		MAX_DATA = max;
		HEIGHT_SPEED = max / 30;
		// nowList is reshaped to match the new data while existing heights are kept, so bars
		// animate from where they stand; new entries start at 0.
		int length = targetList.size() - nowList.size();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				nowList.add(new ArrayList<Float>());
			}
		}
		while (nowList.size() > targetList.size()) {
			nowList.remove(nowList.size() - 1);
		}
		for (int j = 0; j < targetList.size(); j++) {
			ArrayList<Float> now = nowList.get(j);
			ArrayList<Float> target = targetList.get(j);

			if (now.isEmpty() || now.size() < target.size()) {
				int temp = target.size() - now.size();
				for (int i = 0; i < temp; i++) {
					now.add(0f);
				}
			} else if (now.size() > target.size()) {
				int temp = now.size() - target.size();
				for (int i = 0; i < temp; i++) {
					now.remove(now.size() - 1);
				}
			}
		}

		setMinimumWidth(2);
		// Removing any pending frame before posting keeps a single animation chain; two chains
		// would each step the same values.
		removeCallbacks(animatorColumn);
		post(animatorColumn);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawColunm(canvas);
		drawBottom(canvas);
	}

	private void drawColunm(Canvas canvas) {

		for (int j = 0; j < nowList.size(); j++) {
			ArrayList<Float> now = nowList.get(j);

			// Series 0, 1 and 2 get blue, green and red; any later series keeps the colour last
			// set.
			switch (j) {
			case 0:
				fgPaint.setColor(Color.parseColor("#0099ff"));
				break;
			case 1:
				fgPaint.setColor(Color.parseColor("#006600"));
				break;
			case 2:
				fgPaint.setColor(Color.parseColor("#ff0033"));
				break;
			}

			if (now == null || now.isEmpty())
				continue;
			float totlef = 0;
			for (int i = 0; i < now.size(); i++) {
				float d = now.get(i);
				// f is the bar's fraction of MAX_DATA. With height 222, topMargin and
				// TEXT_TOP_MARGIN of 15 and f = 0.5, top = 15 + 103 + 15 = 133.
				float f = MAX_DATA == 0 ? 0 : d / MAX_DATA;
				// Series j takes the j-th bar position inside the slot of category i.
				int left = BAR_SIDE_MARGIN * (i + 1) + barWidth * i * 3 + barWidth * j;
				int top = topMargin + (int) (((float) (getHeight() - topMargin)) * (1 - f)) + TEXT_TOP_MARGIN;
				int right = left + barWidth;
				int bottom = getHeight() - bottomTextHeight - TEXT_TOP_MARGIN;

				rect.set(left, top, right, bottom);
				canvas.drawRect(rect, fgPaint);
				String data = decimalFormat.format(d);

				// rect is reused here for the text bounds, which is why the bar is drawn first.
				bgPaint.getTextBounds(data, 0, data.length(), rect);
				int tx = left + (barWidth - rect.width()) / 2;
				// The value sits on the bar's top edge, or on its bottom edge when a small bar's
				// top lies below it.
				canvas.drawText(data, tx, top > bottom ? bottom : top, bgPaint);
				totlef += f;
			}
			// The mean line uses the average fraction over the series, without the TEXT_TOP_MARGIN
			// that the bars add, and is clamped to the bars' bottom.
			int y = (int) (topMargin + (int) (((float) (getHeight() - topMargin)) * (1 - (totlef / (float) now.size()))));
			// The end x is the right edge of the last slot, so the line spans from the first
			// slot's left edge to that point.
			int x = BAR_SIDE_MARGIN * now.size() + barWidth * (now.size()-1) * 3 + barWidth * 2 + barWidth;
			int bottom = getHeight() - bottomTextHeight - TEXT_TOP_MARGIN;

			y = y > bottom ? bottom : y;

			canvas.drawLine(BAR_SIDE_MARGIN, y, x, y, fgPaint);
		}
	}

	private void drawBottom(Canvas canvas) {
		if (bottomTouchList == null || bottomTouchList.isEmpty())
			return;
		for (int i = 0; i < bottomTouchList.size(); i++) {
			BottomText bt = bottomTouchList.get(i);
			// Only the part after the first "-" is shown, so "05-12" shows "12"; with no "-",
			// indexOf gives -1 and the whole text shows.
			String text = bt.getText().substring(bt.getText().indexOf("-") + 1);
			canvas.drawText(text, bt.getX(), bt.getY(), textPaint);
		}

	}

	@Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	 int mViewWidth = measureWidth(widthMeasureSpec);
	 int mViewHeight = measureHeight(heightMeasureSpec);
	 setMeasuredDimension(mViewWidth, mViewHeight);
	 }
	 private int measureWidth(int measureSpec) {
	 int preferred=0;
	 if (bottomTextList!=null) {
	
	 // The preferred width equals the last slot's right edge, n*BAR_SIDE_MARGIN + 3n*barWidth,
	 // with no margin after it.
	 preferred = bottomTextList.size() * ( barWidth * 3 + BAR_SIDE_MARGIN);
	
	 }
	 return getMeasurement(measureSpec, preferred);
	 }
	 private int measureHeight(int measureSpec) {
	 int preferred = 222;
	 return getMeasurement(measureSpec, preferred);
	 }
	 private int getMeasurement(int measureSpec, int preferred) {
	 int specSize = MeasureSpec.getSize(measureSpec);
	 int measurement = 0;
	 switch (MeasureSpec.getMode(measureSpec)) {
	 case MeasureSpec.EXACTLY:
	 // This means the width of this view has been given.
	 measurement = specSize;
	 break;
	 case MeasureSpec.AT_MOST:
	 // Take the minimum of the preferred size and what
	 // we were told to be.
	 measurement = Math.min(preferred, specSize);
	 break;
	 // For UNSPECIFIED, the preferred size is used as is.
	 default:
	 measurement = preferred;
	 break;
	 }
	 return measurement;
	 }

	class BottomText {
		private int x;
		private int y;
		private String text;

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point point = new Point();

		point.x = (int) event.getX();
		point.y = (int) event.getY();
		Region region = new Region();

		Log.d(point.x + "    " + point.y);
		if (bottomTouchList != null)
			Log.d(bottomTouchList.size());
		if (bottomTouchList == null || bottomTouchList.isEmpty())
			return true;
		else {
			for (int i = 0; i < bottomTouchList.size(); i++) {
				BottomText text = bottomTouchList.get(i);
				Log.d(text.x + "   " + text.y + " =============" + "bottomTextHeight" + bottomTextHeight + "barWidth:" + barWidth);
				// The hit area runs from one bar width left of the label centre to two bar widths
				// right of it, and three label heights above and below the baseline.
				region.set(text.x - barWidth, text.y - bottomTextHeight * 3, text.x + barWidth * 2, text.y + bottomTextHeight * 3);
				// A press inside a label's area selects it. A release is checked only against the
				// selected label's area, and a release elsewhere keeps the selection.
				if (region.contains(point.x, point.y)&&event.getAction()==MotionEvent.ACTION_DOWN) {
					selectionitem=i;
					SelecBottomText = text;
					Log.d("selected:" + i);
					
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					if(SelecBottomText==null){
						continue;
					}
					region.set(SelecBottomText.x - barWidth, SelecBottomText.y - bottomTextHeight * 3, SelecBottomText.x + barWidth * 2, SelecBottomText.y + bottomTextHeight * 3);
					// Fires with the full label text, then clears the selection.
					if(region.contains(point.x, point.y)&&touchcallback!=null&&selectionitem!=-1){
						touchcallback.onTextClick(SelecBottomText.getText());
						SelecBottomText=null;
						selectionitem=-1;
						return true;
					}
					
					Log.d("ACTION_UP:" + point.x + "    " + point.y);
				}

			}

		}

		// Returning true for every event keeps this view receiving the release that follows a
		// press.
		return true;
	}

	/**
	 * text文本点击回调
	 */
	public interface TextClickCallBack {
		/**
		 * Receives the full label text, including any part before "-" that drawBottom hides.
		 */
		void onTextClick(String text);
	}

	/**
	 * Holds one listener: a new call replaces it, and null stops click reports.
	 */
	public void setOnTextTouchListener(TextClickCallBack callBack) {
		touchcallback = callBack;
	}
}
