/*
 * Shows a full-width wait dialog with an optional title and a message, either of which may contain
 * HTML links. The constructor only stores its inputs. onCreate inflates a theme and layout looked
 * up by resource name, fills both text views and sizes the window.
 */
package cn.mivetro.android.tools.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivetro.android.tools.ResourceTool;

public class WaittingMessageDialog extends Dialog {

	private Context context;
	private CharSequence message;
	private String title;

	public WaittingMessageDialog(Context context, String title, CharSequence message) {
		super(context, ResourceTool.getStyleId(context, "fx_android_tools_transparent_dialog"));
		this.context = context;
		this.title = title;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceTool.getLayoutId(context, "fx_android_tools_dialog_wait"));
		TextView txtTitle = (TextView) findViewById(ResourceTool.getId(context, "dialog_wait_title"));
		TextView txtMsg = (TextView) findViewById(ResourceTool.getId(context, "dialog_wait_msg"));
		// A null or blank title keeps the layout's own title text; otherwise it is parsed as HTML
		// with clickable links.
		if (title != null && title.trim().length() > 0) {
			txtTitle.setText(Html.fromHtml(title));
			txtTitle.setMovementMethod(LinkMovementMethod.getInstance());
		}
		Window win = getWindow();
		// Gives 20dp of side padding in pixels, e.g. density 2.0 gives 40 pixels on each side.
		float density = context.getResources().getDisplayMetrics().density;
		win.getDecorView().setPadding((int) (20 * density), 0, (int) (20 * density), 0);
		android.view.WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// Non-blank Strings are parsed as HTML; other CharSequences and blank Strings are set
		// unchanged; null keeps the layout's text.
		if (message != null)
			if (message instanceof String && ((String) message).trim().length() > 0)
				txtMsg.setText(Html.fromHtml((String) message));
			else
				txtMsg.setText(message);
		txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
