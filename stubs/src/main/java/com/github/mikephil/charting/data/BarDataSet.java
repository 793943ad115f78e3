// Small stand-in for MPAndroidChart 1.x data.BarDataSet, written for this project.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet extends DataSet {

	public BarDataSet(ArrayList<BarEntry> yVals, String label) {
		super(yVals, label);
	}
}
