/*
 * Runs a full firmware update over a bound, connected band. The device-info screen asks the server
 * for a newer version and shows a confirm dialog. Confirming downloads the image to the app's
 * files directory and hands it to `OTAService`, which puts the band into its loader and sends the
 * image. The band ends the update reporting the new version and leaves the loader.
 */
package cn.mivetro.mysport.module.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.mivetro.mysport.R;

/** Firmware check on the server, download, the band into its loader, the image block by block, new version. */
public class FirmwareTest extends BandTestBase {

	@Test
	public void updateToTheEnd() throws Exception {
		bindEarlier();
		GlobalBluetoothService service = startBandService();
		waitConnected(service);
		// the update service BleDeviceInfo binds to, as Android would hand it over
		OTAService ota = Robolectric.buildService(OTAService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OTAService.class),
				ota.onBind(new Intent(app, OTAService.class)));
		BleDeviceInfo info = start(BleDeviceInfo.class, new Intent(app, BleDeviceInfo.class));
		info.findViewById(R.id.device_info_check_version).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.fx_android_tools_dialog_ok_cancel_msg);
		assertEquals("是否更新最新硬件", msg.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_ok).performClick();
		// The band must first enter its loader; waiting only for the final version could pass
		// before the update had begun.
		waitFor(() -> band.oad);
		waitFor(() -> "1.0.4".equals(band.version) && !band.oad);
		waitFor(() -> toasted("升级成功"));
		// The downloaded image is kept in the files directory under a name carrying its version.
		assertTrue(new File(app.getFilesDir(), "firmware_1.0.4.bin").exists());
	}
}
