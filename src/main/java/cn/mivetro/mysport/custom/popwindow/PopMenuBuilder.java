/*
 * Builds and shows a PopupWindow menu from a list of MenuItem entries. createPopupMenu turns each
 * item into a centered TextView in a vertical layout inside a ScrollView, sizes the window to fit
 * or to a maximum height, and stores it in popWin. showPopupWinMenu then places that window
 * relative to the content view or to the anchor button. setPopupListener makes the anchor open the
 * menu and hides the given hideView until the menu is dismissed. createPopupMenu must run before
 * any show, and setPopupListener before showPopupWinMenu, because hideSoftInput reads popButton.
 */
package cn.mivetro.mysport.custom.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.listeners.ViewTouchListener;
import cn.mivetro.mysport.R;

import java.util.List;

public class PopMenuBuilder {
	/**
	 * 下拉菜单按Item宽度
	 */
	private static final int MENU_ITEM_WIDTH = 120;
	/**
	 * 下拉菜单按Item高度
	 */
	private static final int MENU_ITEM_HEIGHT = 50;
	private Activity act = null;
	private PopupWindow popWin = null;
	private View popButton = null;
	private String TAG = PopMenuBuilder.class.getSimpleName();
	/**
	 * These defaults are replaced in the constructor by values from PubTool.scaleWithDensity.
	 */
	private int itemWidth = MENU_ITEM_WIDTH;
	private int itemHeight = MENU_ITEM_HEIGHT;
	/**
	 * 最大高度
	 */
	private int itemMaxHeight = 0;
	private Drawable backGrawable = null;
	/**
	 * Kept so that updatePopMenuDataModel can rebuild the menu with the same click handler.
	 */
	private OnClickListener listener = null;

	/**
	 * 构造方法
	 * 
	 * @param act
	 */
	public PopMenuBuilder(Activity act) {
		this.act = act;
		itemWidth = (int) PubTool.scaleWithDensity(act, MENU_ITEM_WIDTH,
				MENU_ITEM_WIDTH, 0);
		itemHeight = (int) PubTool.scaleWithDensity(act, MENU_ITEM_HEIGHT,
				MENU_ITEM_HEIGHT, 0);
	}

	/**
	 * 创建下拉菜单
	 * 
	 * @param menuItemList
	 * 
	 * @param listener
	 * @param width
	 *            自定义下拉菜单按Item宽度
	 * @param maxHeight
	 *            自定义下拉菜单按最大高度
	 * @return 下拉菜单实例(尚未显示)
	 */
	public PopupWindow createPopupMenu(List<MenuItem> menuItemList,
			final OnClickListener listener, int width, int maxHeight) {
		// A width or maxHeight of zero or less keeps the value stored by an earlier call, so these
		// settings carry over from one build to the next.
		if (width > 0) {
			itemWidth = width;
		}
		if (maxHeight > 0) {
			itemMaxHeight = maxHeight;
		}
		this.listener = listener;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(lp);
		for (int i = 0; i < menuItemList.size(); i++) {
			MenuItem item = menuItemList.get(i);
			LinearLayout ll_tmp = new LinearLayout(act);
			ll_tmp.setOrientation(LinearLayout.VERTICAL);
			ll_tmp.setGravity(Gravity.CENTER_HORIZONTAL);// 水平居中
			boolean available = item.isAvailable();
			TextView txtMenuItem = new TextView(act);
			txtMenuItem.setHeight(itemHeight);
			txtMenuItem.setGravity(Gravity.CENTER);
			// All three branches attach an identical ViewTouchListener built from bg_pop_title, so
			// first, middle and last items behave the same.
			if (i == 0) {
				txtMenuItem.setOnTouchListener(new ViewTouchListener(act,
						act.getResources().getDrawable(
								R.drawable.bg_pop_title)));
			} else if (i == menuItemList.size() - 1) {
				txtMenuItem.setOnTouchListener(new ViewTouchListener(act,
						act.getResources().getDrawable(
								R.drawable.bg_pop_title)));
			} else {
				txtMenuItem.setOnTouchListener(new ViewTouchListener(act,
						act.getResources().getDrawable(
								R.drawable.bg_pop_title)));
			}
			// Reads the popWin field at click time, so it dismisses whichever window was built
			// last, then passes the clicked view to the caller's listener.
			txtMenuItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popWin.dismiss();
					listener.onClick(v);
				}
			});
			txtMenuItem.setEnabled(available);// 是否可用
			// The flag travels as the view tag, so the one shared listener can tell items apart
			// through v.getTag().
			txtMenuItem.setTag(item.getMenuFlag());
			txtMenuItem.setText(item.getText());
			txtMenuItem.setTextSize(15);
			txtMenuItem
					.setTextColor(available ? act.getResources().getColor(
							R.drawable.main_popmenu_text) : 0xffff0000);
			txtMenuItem.setBackgroundResource(android.R.color.transparent);
			Drawable icon = item.getIcon();
			if (icon != null) {
				txtMenuItem.setCompoundDrawablesWithIntrinsicBounds(icon, null,
						null, null);
			}
			layout.addView(txtMenuItem);
			// Divider lines go only between items, never after the last one.
			if (i != menuItemList.size() - 1) {
				ImageView imgLine = new ImageView(act);
				imgLine.setBackgroundResource(R.drawable.line_pop_menu);
				layout.addView(imgLine,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		ScrollView scrollView = new ScrollView(act);
		scrollView.addView(layout);
		// The height counts items only, not dividers, plus a padding value from PubTool: 4 items
		// of 100 px with a padding of 30 give 430.
		int popMenuHeight = (int) (menuItemList.size() * itemHeight + PubTool
				.scaleWithDensity(act, 20, 20, 10));
		// Any window still showing is dismissed before popWin is replaced, so the old window is
		// not left on screen with no reference to it.
		hidePopupWinMenu();
		// When the natural height exceeds a positive cap, the window is clipped to the cap and the
		// ScrollView lets the remaining items scroll.
		if (itemMaxHeight > 0 && popMenuHeight > itemMaxHeight) {
			popWin = new PopupWindow(scrollView, itemWidth, itemMaxHeight, true);
		} else {
			popWin = new PopupWindow(scrollView, itemWidth, popMenuHeight, true);
		}
		// A background set through setForeMenuBackgroud takes priority over the default bg_menu.
		if (backGrawable != null) {
			popWin.setBackgroundDrawable(backGrawable);
		} else {
			popWin.setBackgroundDrawable(act.getResources().getDrawable(
					R.drawable.bg_menu));
		}
		popWin.update();
		return popWin;
	}

	/**
	 * 隐藏下拉菜单
	 */
	public void hidePopupWinMenu() {
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		}
	}

	public boolean isShowing() {
		return popWin != null && popWin.isShowing();
	}

	/**
	 * 设置下拉菜单背景
	 * 
	 * @param backGrawable
	 *            下拉菜单背景
	 */
	public void setForeMenuBackgroud(Drawable backGrawable) {
		this.backGrawable = backGrawable;
	}

	public void setPopupListener(View popButton, LOCATION loction,
			View hideView) {
		this.popButton = popButton;
		popButton.setOnClickListener(new ShowPopupWinListener(hideView, loction));
	}

	/**
	 * 显示下拉菜单
	 * 
	 * @param loction
	 *            菜单显示的位置
	 */
	public void showPopupWinMenu(LOCATION loction) {
		hideSoftInput();
		if (popWin == null) {
			Log.w(TAG, "Please call createPopupMenu() method before!");
			return;
		}
		// The activity's content root serves as the anchor for the TOP and BOTTOM placements.
		View rootView = act.getWindow().findViewById(android.R.id.content);
		switch (loction) {
		case TOP:
			if (backGrawable != null) {
				popWin.setBackgroundDrawable(backGrawable);
			} else {
				popWin.setBackgroundDrawable(act.getResources().getDrawable(
						R.drawable.bg_pop_menu_bottom));
			}
			// Dropping down from the content view, offset by minus its own height, lifts the
			// window to the content's top edge. The bg_pop_menu_bottom background set here stays
			// on the window for later shows.
			int overrideHeight = -rootView.getHeight();
			popWin.showAsDropDown(rootView, 0, overrideHeight);
			break;
		case BOTTOM:
			popWin.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;
		// UNDERCURRENT, CENTER and the default case anchor to popButton, which only
		// setPopupListener stores.
		case UNDERCURRENT:
			popWin.showAsDropDown(popButton, 0, 0);
			break;
		case CENTER:
			popWin.showAtLocation(popButton, Gravity.CENTER, 0, 0);
			break;
		default:
			popWin.showAsDropDown(popButton, 0, 0);
			break;
		}
	}

	/**
	 * Rebuilds with the stored listener and sizes. Because createPopupMenu replaces popWin, a menu
	 * that is already showing is dismissed and has to be shown again.
	 */
	public void updatePopMenuDataModel(List<MenuItem> menuList) {
		createPopupMenu(menuList, listener, itemWidth, itemMaxHeight);
	}

	/**
	 * 隐藏输入法
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(popButton.getWindowToken(), 0);
		}
	}

	/**
	 * PopupWinMenu关闭事件
	 */
	private class PopupWinDismissListener implements OnDismissListener {
		/**
		 * Holds the view that ShowPopupWinListener hid; it is made visible again when the menu
		 * closes.
		 */
		private View popButton = null;

		public PopupWinDismissListener(View popButton) {
			this.popButton = popButton;
		}

		@Override
		public void onDismiss() {
			if (popButton != null) {
				popButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * PopupWinMenu显示事件
	 */
	private class ShowPopupWinListener implements OnClickListener {
		/**
		 * This field shadows the outer popButton and holds the view passed to setPopupListener as
		 * hideView, not the anchor.
		 */
		private View popButton = null;
		private LOCATION loction = LOCATION.UNDERCURRENT;

		public ShowPopupWinListener(View popButton, LOCATION loction) {
			this.popButton = popButton;
			this.loction = loction;
		}

		@Override
		public void onClick(View v) {
			// A new dismiss listener is attached on every click, so popWin must already exist; it
			// restores the hidden view when the menu closes.
			popWin.setOnDismissListener(new PopupWinDismissListener(popButton));
			if (popButton != null) {
				popButton.setVisibility(View.INVISIBLE);
			}
			showPopupWinMenu(loction);
		}
	}
}
