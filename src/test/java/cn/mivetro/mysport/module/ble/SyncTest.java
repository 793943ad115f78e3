package cn.mivetro.mysport.module.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.RoundTextProgressBar;
import cn.mivetro.mysport.pojo.Sleep;
import cn.mivetro.mysport.pub.GlobalVar;

/** The main screen's sync: handshake, three days of records into SQLite and to the server, the day shown. */
public class SyncTest extends BandTestBase {

	private static Calendar at(int daysBack, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysBack);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	private static String date(int daysBack) {
		return new SimpleDateFormat("yyyy-MM-dd").format(at(daysBack, 12, 0).getTime());
	}

	@Test
	public void syncFromTheMainScreen() throws Exception {
		bindEarlier();
		JSONObject device = new JSONObject();
		device.put("sdeviceMac", MAC);
		device.put("sdeviceSn", band.name);
		device.put("sdeviceVersion", band.version);
		server.sport.devices.put(PHONE, device);
		// the last upload was two days ago at 20:00; since then: an evening walk, a night, a walk, today's walk
		server.band.lastUpload.put(PHONE, date(2) + " 20:00:00");
		band.walk(at(2, 19, 0), 999);
		band.walk(at(2, 21, 0), 300);
		for (int q = 88; q < 96 + 24; q++)
			band.sleep(at(q < 96 ? 2 : 1, q % 96 / 4, q % 4 * 15), 3);
		band.walk(at(1, 10, 0), 1200);
		band.walk(band.now(), 800);
		band.energy = 5;
		GlobalBluetoothService service = startBandService();
		waitConnected(service);
		BukoMainActivity main = start(BukoMainActivity.class, new Intent().putExtra("from", "Splash"));
		waitFor(() -> PreTool.getInt("device_syn_staus", 0, "device_info", app) == 2);
		// every frame the app wrote carried a good checksum; the band's clock and last sync are set
		assertEquals(0, band.badFrames);
		assertTrue(Math.abs(band.clockOffset) < 5000);
		assertNotNull(band.lastSync);
		assertEquals(5, PreTool.getInt("device_energy", 0, "device_info", app));
		assertEquals(8000, PreTool.getInt("device_target", 0, "device_info", app));
		// the night's 240 samples (2 minutes each, evening slots 7 or 8 each) are in SQLite
		List<Sleep> samples = GlobalVar.getDbUtils().findAll(Selector.from(Sleep.class).where("userName", "=", PHONE));
		assertEquals(240, samples.size());
		// the server has the slots after its last upload, the day totals and the night
		assertEquals(1, server.sport.traces.get(PHONE).get(date(2)).size());
		assertEquals(300, server.sport.dayTraces.get(PHONE).get(date(2)).getIntValue("ntotalSteps"));
		assertEquals(1200, server.sport.dayTraces.get(PHONE).get(date(1)).getIntValue("ntotalSteps"));
		assertEquals(15, server.sport.dayTraces.get(PHONE).get(date(1)).getIntValue("ntraceDuration"));
		assertEquals(800, server.sport.dayTraces.get(PHONE).get(date(0)).getIntValue("ntotalSteps"));
		assertTrue(server.sport.daySleeps.get(PHONE).get(date(2)).getIntValue("nduration") > 0);
		// the main screen reads today's figures again
		RoundTextProgressBar ring = main.findViewById(R.id.layout_main_rtpb_sport);
		waitFor(() -> "00800".equals(ring.getContent()));
	}
}
