/*
 * Starts SplashActivity the way the launcher does, with Bluetooth enabled. Both the test server
 * and UmengUpdateAgent's static field report version 2, and the test follows the forced-update
 * dialog, the agent's offer and the download and install step. The agent records its calls in
 * CALLS, which the test reads. The @After clears the static version so later tests start with no
 * newer version.
 */
package cn.mivetro.mysport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, as the launcher starts it, against the server stand-in's update check. */
public class SplashTest extends AppTestBase {

	private SplashActivity launch() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start and resume, and get returns it.
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	@After
	public void noNewerVersion() {
		// The field is static and outlives the test, so it is cleared even when the test fails.
		UmengUpdateAgent.latestVersionCode = null;
	}

	@Test
	public void newerVersionOnServerForcesUpdate() {
		server.latestVersionCode = 2;
		// The server's check and the update agent must both report 2 for the whole update path to
		// run.
		UmengUpdateAgent.latestVersionCode = 2;
		SplashActivity splash = launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView msg = dialog.findViewById(R.id.fx_android_tools_dialog_ok_cancel_msg);
		assertEquals("需要更新新版才能使用", msg.getText().toString());
		// While the update dialog shows, the login and register area stays hidden.
		assertTrue(splash.findViewById(R.id.splash_ll_loginAndRegister).getVisibility() != View.VISIBLE);
		// OK: the update agent offers the new version; taking it downloads the file and installs it
		dialog.findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_ok).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The downloaded file's name carries the version, 2.
		File apk = new File(splash.getCacheDir(), "update-2.apk");
		// The agent logs "startInstall:" followed by the file's absolute path.
		waitFor(() -> UmengUpdateAgent.CALLS.contains("startInstall:" + apk.getAbsolutePath()));
		// A non-empty file shows the download really wrote data.
		assertTrue(apk.length() > 0);
	}
}
