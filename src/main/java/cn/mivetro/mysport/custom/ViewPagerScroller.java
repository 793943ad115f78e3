package cn.mivetro.mysport.custom;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller that takes its time: put in a ViewPager (field mScroller) so that paging by
 * setCurrentItem slides over SCROLL_MS instead of the pager's short default.
 */
public class ViewPagerScroller extends Scroller {
	private static final int SCROLL_MS = 800;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, SCROLL_MS);
	}
}
