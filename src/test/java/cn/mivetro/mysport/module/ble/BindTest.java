/*
 * Exercises binding a band from the phone. In the list flow the band found by a scan is checked
 * with the server for ownership, then connected, and bound after the wearer taps it. Binding
 * writes the account as the band's owner, sets the sleep window, and records the band locally and
 * on the server. A band the server lists under another account is refused before anything is sent
 * to it. The QR flow stores the band's address from the capture screen and then reads the day's
 * steps up to the server. Each test relies on `BandTestBase`: a registered account, an attached
 * band, and the service started with `startBandService` before any screen.
 */
package cn.mivetro.mysport.module.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.qrcode.CaptureActivity;
import cn.mivetro.mysport.tools.DbTools;

/** Find the band in a scan and bind it (server check, owner set on the band, sleep window); the QR set-up. */
public class BindTest extends BandTestBase {

	@Test
	public void findAndBindFromTheList() {
		// The service must run before the screen, since scanning and connecting go through it.
		startBandService();
		BleDeviceActivity screen = start(BleDeviceActivity.class, new Intent(app, BleDeviceActivity.class));
		ListView list = screen.findViewById(R.id.list_ble_device);
		// Exactly one band is attached, so the list settles at one row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// `getView` builds a fresh row whose connect button the adapter wires up, so clicking it
		// starts the bind.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("BK0701", ((TextView) row.findViewById(R.id.tv_ble_deviceothername)).getText().toString());
		row.findViewById(R.id.btn_ble_device_connect).performClick();
		// server check, connection, version, then the band waits for its wearer to tap it
		waitFor(() -> band.count(0x20) == 1);
		// The wait dialog asks the wearer to tap the band screen; `band.tap()` plays that part.
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wait_msg);
		assertEquals("请点击手环屏幕", msg.getText().toString());
		band.tap();
		waitFor(() -> toasted("绑定成功"));
		// These are the owner bytes and sleep window that `bindEarlier` writes, so other tests
		// start from the same state a real bind leaves.
		assertArrayEquals(new byte[] { 13, 80, 1, 38, 0, 0 }, band.password);
		assertArrayEquals(new int[] { 1, 21, 0, 7, 0 }, band.sleepTime);
		BleDeviceBean bound = DbTools.getBindDevice(app);
		assertEquals(MAC, bound.getDeviceMac());
		assertEquals("BK0701", bound.getDeviceName());
		// The version stored locally is the one read from the band during the bind.
		assertEquals("1.0.3", bound.getDeviceVersion());
		assertEquals(PHONE, server.band.owners.get(MAC));
		assertEquals("BK0701", server.sport.devices.get(PHONE).getString("sdeviceSn"));
		// A newly built row now reads "bound".
		assertEquals("已绑定", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.btn_ble_device_connect)).getText().toString());
	}

	@Test
	public void bandOfAnotherAccountIsRefused() {
		// The server already lists the band under another number.
		server.band.owners.put(MAC, "13900000000");
		startBandService();
		BleDeviceActivity screen = start(BleDeviceActivity.class, new Intent(app, BleDeviceActivity.class));
		ListView list = screen.findViewById(R.id.list_ble_device);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_ble_device_connect).performClick();
		waitFor(() -> toasted("该设备已被绑定！"));
		// No frame reached the band, so the refusal comes from the server check, before any
		// connection.
		assertEquals(0, band.frames.size());
	}

	/** The drawer home's band screen without a set-up band: the band's QR code gives its address, then it is read. */
	@Test
	public void qrCodeSetUpThenTodayIsRead() {
		// 500 steps are recorded on the band for the current time before the service reads it.
		band.walk(band.now(), 500);
		startBandService();
		BindBleActivity screen = start(BindBleActivity.class,
				new Intent(app, BindBleActivity.class).putExtra("command", 256));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_ble_init).getVisibility());
		screen.findViewById(R.id.btn_connect).performClick();
		// The for-result record is consumed and its intent used to start the capture screen, so
		// `returnResult` can answer that exact request.
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		CaptureActivity capture = start(CaptureActivity.class, scan);
		((EditText) capture.findViewById(R.id.qr_capture_et_code)).setText(MAC);
		capture.findViewById(R.id.qr_capture_btn_ok).performClick();
		assertTrue(capture.isFinishing());
		returnResult(scan, capture, screen);
		// The address is stored under `ble_address` in `user_info`, where the service looks for
		// the band.
		assertEquals(MAC, PreTool.getString("ble_address", null, "user_info", app));
		TextView result = screen.findViewById(R.id.tv_ble_dataresult);
		waitFor(() -> "蓝牙数据读取成功".equals(result.getText().toString()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_progress).getVisibility());
		// The 500 steps end up in the server's latest day trace for this account.
		assertEquals(500, server.sport.dayTraces.get(PHONE).lastEntry().getValue().getIntValue("ntotalSteps"));
	}
}
