// Small stand-in for MPAndroidChart 1.x interfaces.OnChartValueSelectedListener, written for this project.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

	/** A tap picked the entry e of the data set at dataSetIndex. */
	public void onValueSelected(Entry e, int dataSetIndex);

	/** A tap hit no entry. */
	public void onNothingSelected();
}
