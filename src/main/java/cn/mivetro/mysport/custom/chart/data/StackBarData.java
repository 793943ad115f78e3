/*
 * Public-field record of one stacked bar's label, values and color.
 */
package cn.mivetro.mysport.custom.chart.data;

/**
 * 存储显示数据的类
 */
public class StackBarData {
	public String label;
	public float value;
	public float stackValue;
	public int color;
}
