package cn.mivetro.mysport.module.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.mivetro.android.tools.custom.WaittingMessageDialog;
import cn.mivetro.mysport.BaseFragmentActivity;

/**
 * Base of the drawer home's fragments (BaseTrackDateFragment, ChartFragment): the host activity and a
 * waiting dialog.
 */
public abstract class BaseFragment extends Fragment {
	/** The drawer home hosting this fragment, set when attached. */
	protected BaseFragmentActivity rootActivity;
	private WaittingMessageDialog waittingDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		rootActivity = (BaseFragmentActivity) activity;
	}

	protected void showWaittingDialog() {
		removeDialog();
		waittingDialog = new WaittingMessageDialog(rootActivity, null, null);
		waittingDialog.setCancelable(false);
		waittingDialog.show();
	}

	/** Closes the waiting dialog, if one is showing. */
	protected void removeDialog() {
		if (waittingDialog != null && waittingDialog.isShowing()) {
			waittingDialog.dismiss();
		}
	}
}
