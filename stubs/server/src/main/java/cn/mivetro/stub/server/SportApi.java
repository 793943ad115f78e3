/*
 * Stand-in for the app's sport server (can't be had here): the main screen's and the analysis screens' figures,
 * served by StubServer.
 */
package cn.mivetro.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints of the server stand-in for the main screen and the sport / sleep analysis (see StubServer):
 * every answer is read off the band data uploaded for the caller's account.
 */
public class SportApi {
	final StubServer server;

	/*
	 * The uploaded band data, per account (key Account.name()), each by date "yyyy-MM-dd".
	 * BandApi's upload endpoints write them (through day() and merge()); the endpoints here only read them.
	 */
	/** 15-minute slot rows as the band sync uploads them: {drecordTime "HH:mm:ss", nstep, ndistance, nkcal}. */
	public final Map<String, TreeMap<String, List<JSONObject>>> traces = new ConcurrentHashMap<>();
	/** 2-minute sleep samples as uploaded: {drecordTime "HH:mm:ss", nsleepRquality}, under the sample's own date. */
	public final Map<String, TreeMap<String, List<JSONObject>>> sleeps = new ConcurrentHashMap<>();
	/** Day totals (fields of the app's DayTrace: ntotalSteps, ntotalDistance, ntotalKcal, ntraceDuration, ngoal). */
	public final Map<String, TreeMap<String, JSONObject>> dayTraces = new ConcurrentHashMap<>();
	/** Nights, under the evening's date (fields of DaySleep: nduration, ndeepSleepDuration, nlightSleepDuration, dsleepTime, dwakeUpTime). */
	public final Map<String, TreeMap<String, JSONObject>> daySleeps = new ConcurrentHashMap<>();
	/** The band bound to each account: {sdeviceMac, sdeviceSn, sdeviceVersion}; absent when none. */
	public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();

	SportApi(StubServer server) {
		this.server = server;
		server.routes.put("/sport/getDayTrace", c -> c.user() == null ? StubServer.needLogin()
				: rows(days(dayTraces, c), c, (date, d) -> List.of(d)));
		server.routes.put("/sport/getDaySleep", c -> c.user() == null ? StubServer.needLogin()
				: rows(days(daySleeps, c), c, (date, d) -> List.of(d)));
		// day: the slots of one date; longer spans: every slot of each date, with its date
		server.routes.put("/sport/getTrackDetail", c -> c.user() == null ? StubServer.needLogin()
				: rows(days(traces, c), c, (date, slots) -> {
					List<JSONObject> out = new ArrayList<>();
					for (JSONObject s : slots) {
						JSONObject o = (JSONObject) s.clone();
						o.put("date", date);
						out.add(o);
					}
					return out;
				}));
		// one row per date holding that date's samples (a night spans two dates)
		server.routes.put("/sport/getSleepData", c -> c.user() == null ? StubServer.needLogin()
				: rows(days(sleeps, c), c, (date, samples) -> {
					JSONArray data = new JSONArray();
					for (JSONObject s : samples) {
						JSONObject o = new JSONObject();
						o.put("sleepTime", s.getString("drecordTime"));
						o.put("nsleepRquality", s.getIntValue("nsleepRquality"));
						data.add(o);
					}
					JSONObject o = new JSONObject();
					o.put("ddate", date);
					o.put("sleepData", data);
					return List.of(o);
				}));
		server.routes.put("/sport/getBindDevice", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			JSONObject o = StubServer.ok();
			JSONObject d = devices.get(c.user().name());
			if (d != null)
				o.putAll(d);
			return o;
		});
	}

	/** The by-date map of one account in one of the maps above (made when missing). */
	public static <T> TreeMap<String, T> day(Map<String, TreeMap<String, T>> m, StubServer.Account a) {
		return m.computeIfAbsent(a.name(), k -> new TreeMap<>());
	}

	/** Adds uploaded rows to a date, a row with the same drecordTime replacing the older one; keeps time order. */
	public static void merge(TreeMap<String, List<JSONObject>> days, String date, JSONArray rows) {
		TreeMap<String, JSONObject> byTime = new TreeMap<>();
		for (JSONObject r : days.getOrDefault(date, List.of()))
			byTime.put(r.getString("drecordTime"), r);
		for (int i = 0; i < rows.size(); i++)
			byTime.put(rows.getJSONObject(i).getString("drecordTime"), rows.getJSONObject(i));
		days.put(date, new ArrayList<>(byTime.values()));
	}

	private <T> TreeMap<String, T> days(Map<String, TreeMap<String, T>> m, StubServer.Call c) {
		return day(m, c.user());
	}

	interface Rows<T> {
		List<JSONObject> of(String date, T value);
	}

	/** {success, rows}: the rows of each stored date from sstartDate to sendDate (both included). */
	private static <T> JSONObject rows(TreeMap<String, T> days, StubServer.Call c, Rows<T> rows) {
		LocalDate start, end;
		try {
			start = LocalDate.parse(c.get("sstartDate"));
			end = LocalDate.parse(c.get("sendDate"));
		} catch (RuntimeException e) {
			return StubServer.fail(601, "bad date");
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, T> e : days.subMap(start.toString(), true, end.toString(), true).entrySet())
			out.addAll(rows.of(e.getKey(), e.getValue()));
		JSONObject o = StubServer.ok();
		o.put("rows", out);
		return o;
	}
}
