/*
 * Stand-in for the app's band server (can't be had here): bind, sync upload, settings and firmware endpoints
 * served by StubServer.
 */
package cn.mivetro.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.mivetro.stub.server.StubServer.Account;
import cn.mivetro.stub.server.StubServer.Call;

/**
 * Endpoints of the server stand-in for the band (see StubServer): bind check, bind / unbind, the last upload, the
 * upload of a sync (kept in SportApi's maps, which the main screen's endpoints read), step goal, sleep window,
 * firmware check and the firmware file itself.
 */
public class BandApi {
	final StubServer server;
	/** The account name holding each band, by MAC. */
	public final Map<String, String> owners = new ConcurrentHashMap<String, String>();
	/** When each account last uploaded a sync ("yyyy-MM-dd HH:mm:ss"). */
	public final Map<String, String> lastUpload = new ConcurrentHashMap<String, String>();
	/** Firmware the server offers, as x.y.z. */
	public volatile String firmware = "1.0.4";

	BandApi(StubServer server) {
		this.server = server;
		server.routes.put("/sport/isDeviceBinded", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			String owner = owners.get(c.get("sdeviceMac"));
			JSONObject o = StubServer.ok();
			o.put("isBinded", owner != null && !owner.equals(c.user().name()));
			return o;
		});
		server.routes.put("/sport/bindDevice", this::bind);
		server.routes.put("/sport/getlastmaxdate", this::lastMaxDate);
		server.routes.put("/sport/update_all_data", this::upload);
		server.routes.put("/sport/setUserTraceGoals", c -> save(c, "ngoalSteps", "ngoalTime"));
		server.routes.put("/sport/setSleepSwitchTime", c -> save(c, "dstartTime", "dendTime", "nautochange"));
		server.routes.put("/sport/check_device_version", c -> {
			String have = c.get("sdeviceVersion").replace("firmware_", "");
			String url = "";
			if (version(have) >= 0 && version(have) < version(firmware)) {
				final String v = firmware;
				url = "firmware/firmware_" + v + ".bin";
				server.routes.put("/" + url, d -> firmwareFile(v));
			}
			JSONObject o = StubServer.ok();
			o.put("updateUrl", url);
			return o;
		});
	}

	private Object bind(Call c) {
		Account a = c.user();
		if (a == null)
			return StubServer.needLogin();
		String mac = c.get("sdeviceMac"), owner = owners.get(mac);
		if (owner != null && !owner.equals(a.name()))
			return StubServer.fail(801, "device bound to another account");
		if ("1".equals(c.get("noperateType"))) {
			owners.put(mac, a.name());
			JSONObject d = new JSONObject();
			d.put("sdeviceMac", mac);
			d.put("sdeviceVersion", c.get("sdeviceVersion"));
			d.put("sdeviceSn", c.get("sdeviceSn"));
			server.sport.devices.put(a.name(), d);
		} else {
			if (owner == null)
				return StubServer.fail(802, "device not bound");
			owners.remove(mac);
			server.sport.devices.remove(a.name());
		}
		return StubServer.ok();
	}

	/** The last upload's time and the latest step slot sent then (its values are counted already). */
	private Object lastMaxDate(Call c) {
		Account a = c.user();
		if (a == null)
			return StubServer.needLogin();
		JSONObject o = StubServer.ok();
		o.put("dmatchTime", lastUpload.getOrDefault(a.name(), ""));
		TreeMap<String, java.util.List<JSONObject>> days = SportApi.day(server.sport.traces, a);
		for (String date : days.descendingKeySet()) {
			java.util.List<JSONObject> rows = days.get(date);
			if (rows.isEmpty())
				continue;
			JSONObject last = rows.get(rows.size() - 1);
			o.put("drecordTime", date + " " + last.getString("drecordTime"));
			o.put("nstep", StubServer.parseInt(last.getString("nstep")));
			o.put("nkcal", (int) last.getDoubleValue("nkcal"));
			o.put("ndistance", StubServer.parseInt(last.getString("ndistance")));
			break;
		}
		return o;
	}

	/** A sync's upload: slot rows and sleep samples by date, day totals (steps and kcal come as this sync's part). */
	private Object upload(Call c) {
		Account a = c.user();
		if (a == null)
			return StubServer.needLogin();
		for (Object t : JSON.parseArray(c.get("traces")))
			SportApi.merge(SportApi.day(server.sport.traces, a), ((JSONObject) t).getString("date"),
					((JSONObject) t).getJSONArray("rows"));
		for (Object s : JSON.parseArray(c.get("sleeps")))
			SportApi.merge(SportApi.day(server.sport.sleeps, a), ((JSONObject) s).getString("date"),
					((JSONObject) s).getJSONArray("rows"));
		TreeMap<String, JSONObject> totals = SportApi.day(server.sport.dayTraces, a);
		for (Object o : JSON.parseArray(c.get("dayTraces"))) {
			JSONObject t = (JSONObject) o, old = totals.get(t.getString("drecordDate"));
			if (old != null) {
				t.put("ntotalSteps", t.getIntValue("ntotalSteps") + old.getIntValue("ntotalSteps"));
				t.put("ntotalKcal", t.getIntValue("ntotalKcal") + old.getIntValue("ntotalKcal"));
			}
			totals.put(t.getString("drecordDate"), t);
		}
		for (Object o : JSON.parseArray(c.get("daySleeps")))
			SportApi.day(server.sport.daySleeps, a).put(((JSONObject) o).getString("drecordDate"), (JSONObject) o);
		lastUpload.put(a.name(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return StubServer.ok();
	}

	private Object save(Call c, String... fields) {
		Account a = c.user();
		if (a == null)
			return StubServer.needLogin();
		for (String f : fields)
			a.info.put(f, c.get(f));
		return StubServer.ok();
	}

	/** x.y.z as a number (1.0.4 is 104), or -1. */
	static int version(String v) {
		String[] p = v.split("\\.");
		if (p.length != 3)
			return -1;
		return StubServer.parseInt(p[0]) * 100 + StubServer.parseInt(p[1]) * 10 + StubServer.parseInt(p[2]);
	}

	/**
	 * The firmware file as the app reads it: AES-128-CBC (key and IV all zero, PKCS padding) over a 16-byte file
	 * header and the image. The image starts with its own header: version at bytes 4..5, length in 4-byte words at
	 * bytes 6..7 (little-endian).
	 */
	public static byte[] firmwareFile(String version) throws Exception {
		byte[] plain = new byte[16 + 512];
		byte[] head = ("FW " + version).getBytes("US-ASCII");
		System.arraycopy(head, 0, plain, 0, head.length);
		for (int i = 16; i < plain.length; i++)
			plain[i] = (byte) (i * 7);
		int ver = version(version), words = 512 / 4;
		plain[16 + 4] = (byte) ver;
		plain[16 + 5] = (byte) (ver >> 8);
		plain[16 + 6] = (byte) words;
		plain[16 + 7] = (byte) (words >> 8);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(plain);
	}
}
