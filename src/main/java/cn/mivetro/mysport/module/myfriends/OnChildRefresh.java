package cn.mivetro.mysport.module.myfriends;

/**
 * Implemented by the host activity; MyMessageFragment always reports index 1.
 */
public interface OnChildRefresh {
	/**
	 * 子fragment列表刷新结束的回调
	 * @param position 刷新结束的fragment标号
	 */
	public void onRefreshOver(int position);
}
