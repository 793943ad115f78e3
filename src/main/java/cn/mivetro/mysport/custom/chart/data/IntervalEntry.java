/*
 * Pairs a float display value with an int color, set together through init.
 */
package cn.mivetro.mysport.custom.chart.data;

public class IntervalEntry {
	//表示时段的显示内容
	public float value;
	public int color;
	public void init(float value, int color){
		this.value = value;
		this.color = color;
	}
}
