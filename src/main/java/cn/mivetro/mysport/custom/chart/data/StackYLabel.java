package cn.mivetro.mysport.custom.chart.data;

import java.util.ArrayList;

/**
 * The Y labels a StackBarChart draws: each label's text and its baseline y.
 */
public class StackYLabel {
	private ArrayList<Float> ptsY = new ArrayList<Float>();
	private ArrayList<String> labelList = new ArrayList<String>();

	public ArrayList<Float> getPtsY() {
		return ptsY;
	}

	public void setPtsY(ArrayList<Float> ptsY) {
		this.ptsY = ptsY;
	}

	public ArrayList<String> getLabelList() {
		return labelList;
	}

	public void setLabelList(ArrayList<String> labelList) {
		this.labelList = labelList;
	}
}
