package cn.mivetro.mysport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** S1: the app's start, as the launcher starts it, against the server stand-in's update check. */
public class SplashTest extends AppTestBase {

	private SplashActivity launch() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	@Test
	public void firstRunShowsLoginAndRegister() {
		SplashActivity splash = launch();
		View choice = splash.findViewById(R.id.splash_ll_loginAndRegister);
		waitFor(() -> choice.getVisibility() == View.VISIBLE);
		assertTrue(splash.findViewById(R.id.splash_btn_login).isShown());
		assertTrue(splash.findViewById(R.id.splash_btn_register).isShown());
	}

	@Test
	public void newerVersionOnServerForcesUpdate() {
		server.latestVersionCode = 2;
		SplashActivity splash = launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView msg = dialog.findViewById(R.id.fx_android_tools_dialog_ok_cancel_msg);
		assertEquals("需要更新新版才能使用", msg.getText().toString());
		assertTrue(splash.findViewById(R.id.splash_ll_loginAndRegister).getVisibility() != View.VISIBLE);
	}
}
