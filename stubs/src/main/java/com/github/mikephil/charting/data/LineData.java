// Small stand-in for MPAndroidChart 1.x data.LineData, written for this project.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData extends ChartData {

	public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
