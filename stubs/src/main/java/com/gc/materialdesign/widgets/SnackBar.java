// Stand-in for the MaterialDesign library's SnackBar (library not available here): a dark bar with the text and the
// button text, laid over the activity's window (at the bottom, or at setSnakeBarY's y from the top), removed after a
// few seconds or when touched.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar {

	private static final int SHOW_MS = 4000;

	private final Activity activity;
	private final String text;
	private final String buttonText;
	private int y = -1;

	public SnackBar(Activity activity, String text, String buttonText) {
		this.activity = activity;
		this.text = text;
		this.buttonText = buttonText;
	}

	public void setSnakeBarY(int y) {
		this.y = y;
	}

	public void show() {
		final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		final LinearLayout bar = new LinearLayout(activity);
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		bar.setPadding(pad, pad, pad, pad);
		bar.setBackgroundColor(0xEE333333);
		bar.addView(label(text, Color.WHITE), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView button = label(buttonText, 0xFF80CBC4);
		button.setPadding(pad, 0, 0, 0);
		bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, y < 0 ? Gravity.BOTTOM : Gravity.TOP);
		lp.topMargin = Math.max(y, 0);
		final Runnable dismiss = new Runnable() {
			@Override
			public void run() {
				root.removeView(bar);
			}
		};
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss.run();
			}
		});
		root.addView(bar, lp);
		bar.postDelayed(dismiss, SHOW_MS);
	}

	private TextView label(String s, int color) {
		TextView tv = new TextView(activity);
		tv.setText(s);
		tv.setTextColor(color);
		return tv;
	}
}
