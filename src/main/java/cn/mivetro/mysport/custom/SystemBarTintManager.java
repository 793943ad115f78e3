package cn.mivetro.mysport.custom;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Colours the strip behind a translucent status bar: a view of the status bar's height (the window's top
 * inset once the window reports it) laid on top of the window's decor view, shown once enabled.
 */
public class SystemBarTintManager {
	private View statusBarView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int height = 0;
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			height = activity.getResources().getDimensionPixelSize(id);
		}
		statusBarView = new View(activity);
		statusBarView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		statusBarView.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= 20) {
			statusBarView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					v.getLayoutParams().height = insets.getSystemWindowInsetTop();
					return insets;
				}
			});
		}
		decor.addView(statusBarView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** res: a colour resource id */
	public void setStatusBarTintResource(int res) {
		statusBarView.setBackgroundResource(res);
	}

	public void setStatusBarTintColor(int color) {
		statusBarView.setBackgroundColor(color);
	}
}
