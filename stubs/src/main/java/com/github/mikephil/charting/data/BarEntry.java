// Small stand-in for MPAndroidChart 1.x data.BarEntry, written for this project.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
