package cn.mivetro.android.tools.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import cn.mivetro.android.tools.ResourceTool;

/**
 * Dialog showing a given view; a click on any of the close views dismisses it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Activity act, View view, View... closeViews) {
		super(act, ResourceTool.getStyleId(act, "fx_android_tools_transparent_dialog"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		View.OnClickListener close = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		for (View v : closeViews)
			v.setOnClickListener(close);
	}
}
