// Small stand-in for the swipe-menu list library (SwipeMenuListView), written for this project.
package com.handmark.pulltorefresh.library.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose adapter is wrapped so that every row holds, right of its content, the menu made
 * by the SwipeMenuCreator for the row's view type. Swiping a row left scrolls the menu in; released
 * past half the menu width it stays open, otherwise it closes. Touching another row closes it.
 * Clicking a menu item calls onMenuItemClick(position, menu, index) and closes the menu.
 */
public class SwipeMenuListView extends ListView {

	public static interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mStartScroll;
	private boolean mSwiping;
	/** The row last touched, which may be open. */
	private MenuRow mTouchRow;

	public SwipeMenuListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onTouchEvent(ev);
	}

	/** Returns true while a horizontal swipe owns the touch. */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
				MenuRow row = child instanceof MenuRow ? (MenuRow) child : null;
				if (mTouchRow != null && mTouchRow != row) {
					mTouchRow.smoothScrollTo(0);
				}
				mTouchRow = row;
				mStartScroll = row == null ? 0 : row.getScrollX();
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mTouchRow == null || mTouchRow.mMenuWidth == 0) {
					return false;
				}
				float dx = mDownX - ev.getX();
				if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mSwiping = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					int x = (int) Math.max(0, Math.min(mTouchRow.mMenuWidth, mStartScroll + dx));
					mTouchRow.scrollTo(x, 0);
				}
				return mSwiping;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mSwiping) {
					return false;
				}
				mSwiping = false;
				// Open or closed is chosen only by how far the row is scrolled, unlike the
				// library, which also opens the menu on a fling.
				mTouchRow.smoothScrollTo(mTouchRow.getScrollX() > mTouchRow.mMenuWidth / 2 ? mTouchRow.mMenuWidth : 0);
				return true;
		}
		return false;
	}

	/** A row: the adapter's view, with the menu laid out beyond its right edge. */
	private class MenuRow extends ViewGroup {

		private View mContent;
		private SwipeMenu mMenu;
		private LinearLayout mMenuView;
		private int mMenuWidth;
		private int mPosition;
		private Scroller mScroller;

		MenuRow(View content, SwipeMenu menu) {
			super(content.getContext());
			mContent = content;
			mMenu = menu;
			mScroller = new Scroller(getContext());
			mMenuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				mMenuView.addView(createItemView(items.get(i), i),
						new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
				mMenuWidth += items.get(i).getWidth();
			}
			addView(content);
			addView(mMenuView);
		}

		private View createItemView(SwipeMenuItem item, final int index) {
			LinearLayout view = new LinearLayout(getContext());
			view.setOrientation(LinearLayout.VERTICAL);
			view.setGravity(Gravity.CENTER);
			view.setBackground(item.getBackground());
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.getIcon());
				view.addView(icon);
			}
			if (item.getTitle() != null) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setTextSize(item.getTitleSize());
				title.setTextColor(item.getTitleColor());
				title.setGravity(Gravity.CENTER);
				view.addView(title);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
					}
					// The listener's return value is ignored and the menu always closes, unlike
					// the library, where returning true keeps the menu open.
					smoothScrollTo(0);
				}
			});
			return view;
		}

		void smoothScrollTo(int x) {
			mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
			invalidate();
		}

		@Override
		public void computeScroll() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postInvalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			LayoutParams lp = mContent.getLayoutParams();
			mContent.measure(widthMeasureSpec, lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec);
			int height = mContent.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			mContent.layout(0, 0, width, b - t);
			mMenuView.layout(width, 0, width + mMenuWidth, b - t);
		}
	}

	/** Wraps the caller's adapter; positions and view types stay the caller's. */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow old = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View content = mAdapter.getView(position, old == null ? null : old.mContent, parent);
			MenuRow row = old;
			if (old == null || old.mContent != content) {
				SwipeMenu menu = new SwipeMenu(getContext());
				menu.setViewType(mAdapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuRow(content, menu);
			} else if (old.mPosition != position) {
				// a row kept for another position shows closed; a relayout of the same row keeps it open
				old.mScroller.abortAnimation();
				old.scrollTo(0, 0);
			}
			row.mPosition = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
