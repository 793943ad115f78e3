/*
 * Holds the data for an interval chart: text labels, IntervalEntry items and float percentages.
 * The setters keep the list passed in rather than a copy, so later changes made by the caller show
 * through the getters.
 */
package cn.mivetro.mysport.custom.chart.data;

import java.util.ArrayList;

public class IntervalData {
	private ArrayList<String> labels;
	private ArrayList<IntervalEntry> intervalEntries;
	private ArrayList<Float> percent;
	public ArrayList<String> getLabels() {
		return labels;
	}
	public void setLabels(ArrayList<String> labels) {
		this.labels = labels;
	}
	public ArrayList<IntervalEntry> getIntervalEntries() {
		return intervalEntries;
	}
	public void setIntervalEntries(ArrayList<IntervalEntry> intervalEntries) {
		this.intervalEntries = intervalEntries;
	}
	public ArrayList<Float> getPercent() {
		return percent;
	}
	public void setPercent(ArrayList<Float> percent) {
		this.percent = percent;
	}
	
}
