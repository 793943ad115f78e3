// Small stand-in for MPAndroidChart 1.x charts.LineChart, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

/**
 * Draws each LineDataSet as a straight or cubic line with mRenderPaint (whose shader, if any, is
 * kept), with optional fill below and circles. Labels sit on x = 0..count-1.
 */
public class LineChart extends BarLineChartBase {

	private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected float calcDeltaX(int xCount) {
		return Math.max(1, xCount - 1);
	}

	@Override
	protected void drawData() {
		ArrayList<? extends DataSet> sets = mCurrentData.getDataSets();
		for (int i = 0; i < sets.size(); i++) {
			LineDataSet set = (LineDataSet) sets.get(i);
			ArrayList<? extends Entry> entries = set.getYVals();
			int n = 0;
			float[] pts = new float[entries.size() * 2];
			for (Entry e : entries) {
				// only the part of the x range reached by the animation
				if (e.getXIndex() > mDeltaX * mPhaseX) {
					continue;
				}
				pts[n * 2] = e.getXIndex();
				pts[n * 2 + 1] = e.getVal() * mPhaseY;
				n++;
			}
			if (n == 0) {
				continue;
			}
			transformPoints(pts);

			Path path = new Path();
			path.moveTo(pts[0], pts[1]);
			for (int j = 2; j < n * 2; j += 2) {
				if (set.isDrawCubicEnabled()) {
					// control points follow the slopes through the neighbouring points
					int prev2 = Math.max(j - 4, 0), next = Math.min(j + 2, n * 2 - 2);
					path.cubicTo(pts[j - 2] + (pts[j] - pts[prev2]) * 0.2f, pts[j - 1] + (pts[j + 1] - pts[prev2 + 1]) * 0.2f,
							pts[j] - (pts[next] - pts[j - 2]) * 0.2f, pts[j + 1] - (pts[next + 1] - pts[j - 1]) * 0.2f,
							pts[j], pts[j + 1]);
				} else {
					path.lineTo(pts[j], pts[j + 1]);
				}
			}
			mRenderPaint.setColor(set.getColor());
			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(path);
				fill.lineTo(pts[n * 2 - 2], mContentRect.bottom);
				fill.lineTo(pts[0], mContentRect.bottom);
				fill.close();
				mRenderPaint.setStyle(Paint.Style.FILL);
				mRenderPaint.setAlpha(85);
				mDrawCanvas.drawPath(fill, mRenderPaint);
				mRenderPaint.setAlpha(255);
			}
			mRenderPaint.setStyle(Paint.Style.STROKE);
			mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
			mRenderPaint.setPathEffect(set.getDashPathEffect());
			mDrawCanvas.drawPath(path, mRenderPaint);
			mRenderPaint.setPathEffect(null);

			if (set.isDrawCirclesEnabled()) {
				mCirclePaint.setColor(set.getColor());
				float radius = Utils.convertDpToPixel(set.getCircleSize()) / 2;
				for (int j = 0; j < n * 2; j += 2) {
					mDrawCanvas.drawCircle(pts[j], pts[j + 1], radius, mCirclePaint);
				}
			}
		}
	}
}
