// Small stand-in for the swipe-menu list library (SwipeMenu), written for this project.
package com.handmark.pulltorefresh.library.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The items shown behind one row, made by a SwipeMenuCreator for the row's view type. */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private int mViewType;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return mItems.get(index);
	}

	/** The adapter's view type of the row this menu belongs to. */
	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int viewType) {
		mViewType = viewType;
	}
}
