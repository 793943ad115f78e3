/*
 * Listener contract with two no-argument callbacks, onRefresh and onLoadMoring, for the custom
 * refresh list.
 */
package cn.mivetro.mysport.custom.refreshlistview;

/**
 * 自定义控件：下拉刷新listView的监听器
 * 
 */
public interface OnRefreshListener {

	public abstract void onRefresh();

	public abstract void onLoadMoring();

}
