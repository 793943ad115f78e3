package cn.mivetro.mysport.module.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.mysport.R;

/** The protocol's rules the app relies on: failure replies, a day beyond the band's memory, re-send and time-out. */
public class ProtocolTest extends BandTestBase {

	private int results(String action, boolean ok) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getStringExtra("cn.mivetro.ble.return_action"))
					&& ok == i.getBooleanExtra("cn.mivetro.ble.return_sucess", !ok))
				n++;
		return n;
	}

	/** The band already belongs to someone else: it refuses the owner frame (0xa0), which is never re-sent. */
	@Test
	public void refusedOwnerFrame() {
		band.password[0] = 13;
		band.password[1] = 99;
		startBandService();
		BleDeviceActivity screen = start(BleDeviceActivity.class, new Intent(app, BleDeviceActivity.class));
		ListView list = screen.findViewById(R.id.list_ble_device);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_ble_device_connect).performClick();
		waitFor(() -> toasted("绑定失败，请重试"));
		idle(1000);
		assertEquals(1, band.count(0x20));
		assertEquals(null, server.band.owners.get(MAC));
	}

	/** Asked for a day it no longer holds, the band answers 0xc3: the sync ends instead of waiting. */
	@Test
	public void dayBeyondMemoryEndsTheSync() throws Exception {
		bindEarlier();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -10);
		server.band.lastUpload.put(PHONE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
		GlobalBluetoothService service = startBandService();
		waitConnected(service);
		app.sendBroadcast(new Intent("cn.mivetro.ble.syn_all_data"));
		waitFor(() -> PreTool.getInt("device_syn_staus", 0, "device_info", app) == 2);
		assertEquals(1, band.count(0x43));
		assertTrue(band.lastSync != null);
	}

	/** A band that hears nothing gets the frame again every 200 ms; after 10 s the command is reported failed. */
	@Test
	public void reSendThenTimeOut() throws Exception {
		bindEarlier();
		GlobalBluetoothService service = startBandService();
		waitConnected(service);
		band.silent = true;
		app.sendBroadcast(new Intent("cn.mivetro.ble.get_energy"));
		idle(1000);
		assertTrue(band.count(0x13) >= 4);
		waitFor(() -> results("cn.mivetro.ble.send_comand", false) > 0);
		// heard again: the next copy is answered
		band.energy = 7;
		band.silent = false;
		waitFor(() -> PreTool.getInt("device_energy", 0, "device_info", app) == 7);
	}
}
