/*
 * Base activity that shows and hides a non-cancellable waiting dialog. Subclasses call
 * showWaittingDialog before slow work and removeDialog when it ends. The two calls share the one
 * waittingDialog field.
 */
package cn.mivetro.fxusercenter.pub;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivetro.fxusercenter.R;

/**
 * @category 待操作提示框
 */
public abstract class FxUserCenterDialogActivity extends
		FxUserCenterBaseActionBarActivity {

	/**
	 * Holds the most recently shown dialog. removeDialog only dismisses it and does not clear the
	 * reference.
	 */
	private Dialog waittingDialog = null;

	protected void showWaittingDialog() {
		showWaittingDialog(null, null);
	}

	/**
	 * A null or blank title or message leaves the layout's default text in place, because trim()
	 * makes a text of only spaces count as empty.
	 */
	protected void showWaittingDialog(String dialogTitle, String dialogMessage) {
		waittingDialog = new Dialog(this,
				R.style.fx_android_tools_transparent_dialog);
		View dialogView = getLayoutInflater().inflate(
				R.layout.fx_android_tools_dialog_wait, null);
		if (dialogTitle != null && dialogTitle.trim().length() > 0) {
			((TextView) dialogView.findViewById(R.id.dialog_wait_title))
					.setText(dialogTitle);
		}
		if (dialogMessage != null && dialogMessage.trim().length() > 0) {
			((TextView) dialogView.findViewById(R.id.dialog_wait_msg))
					.setText(dialogMessage);
		}
		Window win = waittingDialog.getWindow();
		float density = this.getResources().getDisplayMetrics().density;
		// Horizontal padding is 20dp turned into pixels, so a density of 2.0 gives 40px on each
		// side.
		win.getDecorView().setPadding((int) (20 * density), 0,
				(int) (20 * density), 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		waittingDialog.setContentView(dialogView);
		// The back key cannot close the dialog, so the only way to dismiss it is a call to
		// removeDialog.
		waittingDialog.setCancelable(false);
		waittingDialog.show();
	}

	public void removeDialog() {
		if (waittingDialog != null) {
			if (waittingDialog.isShowing()) {
				waittingDialog.dismiss();
			}
		}
	}
}
