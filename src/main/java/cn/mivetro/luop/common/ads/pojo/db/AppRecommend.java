/*
 * Holds one recommended app as read from the recommend interface: its name, picture address,
 * download address, description, size text and sort order. InterfaceTool.getAppRecommend creates
 * one per JSON item and fills it through these setters, and SimpleDbHelper builds a table for this
 * class.
 */
package cn.mivetro.luop.common.ads.pojo.db;

public class AppRecommend {

	/**
	 * 应用名称
	 */
	private String s_name;

	/**
	 * 图片地址
	 */
	private String s_pictures;

	/**
	 * 下载地址
	 */
	private String s_url;

	/**
	 * 简要说明
	 */
	private String s_des;

	/**
	 * 应用大小
	 */
	private String s_size;

	/**
	 * 排序
	 */
	private int n_sort;

	public String getS_name() {
		return s_name;
	}

	public void setS_name(String name) {
		this.s_name = name;
	}

	public String getS_pictures() {
		return s_pictures;
	}

	public void setS_pictures(String pictures) {
		this.s_pictures = pictures;
	}

	public String getS_url() {
		return s_url;
	}

	public void setS_url(String url) {
		this.s_url = url;
	}

	public String getS_des() {
		return s_des;
	}

	public void setS_des(String des) {
		this.s_des = des;
	}

	public String getS_size() {
		return s_size;
	}

	public void setS_size(String size) {
		this.s_size = size;
	}

	public int getN_sort() {
		return n_sort;
	}

	/**
	 * InterfaceTool passes the n_sort text through PubTool.parseInt before calling this setter.
	 */
	public void setN_sort(int sort) {
		this.n_sort = sort;
	}
	
}
