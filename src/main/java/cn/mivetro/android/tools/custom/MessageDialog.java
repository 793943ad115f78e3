package cn.mivetro.android.tools.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.mivetro.android.tools.ResourceTool;

/**
 * Message dialog with a title and a single OK button (layout fx_android_tools_dialog_ok). OK dismisses
 * the dialog, then calls the listener if one is set.
 */
public class MessageDialog extends Dialog {

	private View.OnClickListener okClickListener;

	public MessageDialog(Activity act, String title, CharSequence msg) {
		super(act, ResourceTool.getStyleId(act, "fx_android_tools_transparent_dialog"));
		View view = act.getLayoutInflater().inflate(
				ResourceTool.getLayoutId(act, "fx_android_tools_dialog_ok"), null);
		setContentView(view);
		TextView txtTitle = (TextView) view.findViewById(ResourceTool.getId(act,
				"fx_android_tools_dialog_ok_title"));
		TextView txtMsg = (TextView) view.findViewById(ResourceTool.getId(act,
				"fx_android_tools_dialog_ok_msg"));
		if (title != null)
			txtTitle.setText(title);
		if (msg != null)
			txtMsg.setText(msg);
		view.findViewById(ResourceTool.getId(act, "fx_android_tools_dialog_ok_btn_ok"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						if (okClickListener != null)
							okClickListener.onClick(v);
					}
				});
	}

	public void setOkClickListener(View.OnClickListener okClickListener) {
		this.okClickListener = okClickListener;
	}
}
