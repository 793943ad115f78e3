package cn.mivetro.mysport.module.fragment;

/**
 * Host side of the left menu's share entry (MainLeftMenuFragment casts its activity to it). A file of its
 * own: nested in MainLeftMenuFragment it made a cycle with BukoMainActivity.OnMainLeftMenuRefresh.
 */
public interface OnShareListener {
	public void onShare();
}
