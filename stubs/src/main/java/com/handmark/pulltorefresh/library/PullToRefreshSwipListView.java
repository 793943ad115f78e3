// Small stand-in for the project's PullToRefreshSwipListView (Android-PullToRefresh around a swipe-menu list), written for this project.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.baoyz.swipemenulistview.SwipeMenuListView;

/** Pull-to-refresh whose list shows a swipe menu on its rows. */
public class PullToRefreshSwipListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	public PullToRefreshSwipListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context) {
		return new SwipeMenuListView(context);
	}
}
