/*
 * Stand-in for the app's user-screens server (can't be had here): device guide, feedback, world rank, data centre
 * and card binding, served by StubServer.
 */
package cn.mivetro.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints of the server stand-in for the user screens (see StubServer): device guide page, feedback chat, today's
 * world rank, the data centre's 30-day figures and the BestPay card binding (SMS code, no payment).
 */
public class UserScreensApi {
	final StubServer server;

	/** Feedback messages per account (key Account.name()), oldest first: {scontent, dcreateDate, nmsgType 1 reply / 2 user}. */
	public final Map<String, List<JSONObject>> feedback = new ConcurrentHashMap<>();
	/** BestPay bindings per account, oldest first: the fields of the app's BestPayBindMsg. */
	public final Map<String, List<JSONObject>> bindings = new ConcurrentHashMap<>();
	/** The SMS gateway's outbox: the last text sent to each phone. */
	public final Map<String, String> sms = new ConcurrentHashMap<>();
	/** Codes waiting for use, by phone + ":" + business type (1 bind, 2 unbind). */
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Random random = new Random();

	UserScreensApi(StubServer server) {
		this.server = server;
		server.routes.put("/sport/device_guide", c -> guide());
		server.routes.put("/sport/getFeedBackHistory", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			List<JSONObject> all = feedback.getOrDefault(c.user().name(), List.of());
			// newest first, one page of them
			List<JSONObject> rows = new ArrayList<>();
			for (int i = all.size() - 1; i >= 0; i--)
				rows.add(all.get(i));
			return page(rows, c);
		});
		server.routes.put("/sport/addFeedBack", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			String text = c.get("smsg").trim();
			if (text.isEmpty())
				return StubServer.fail(801, "反馈内容为空");
			List<JSONObject> list = feedback.computeIfAbsent(c.user().name(), k -> new ArrayList<>());
			list.add(message(text, 2));
			return StubServer.ok();
		});
		server.routes.put("/sport/getMineTodayWorldRank", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			List<StubServer.Account> ranked = ranked();
			JSONObject o = StubServer.ok();
			o.put("nrank", ranked.indexOf(c.user()) + 1);
			o.put("ntotalSteps", todaySteps(c.user()));
			return o;
		});
		// everyone but the caller, by today's steps (the app inserts its own row at its rank)
		server.routes.put("/sport/getTodayWorldRank", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			List<JSONObject> rows = new ArrayList<>();
			for (StubServer.Account a : ranked()) {
				if (a == c.user())
					continue;
				JSONObject r = new JSONObject();
				r.put("nmemberId", StubServer.parseInt(c.user().id));
				r.put("nfocusMemberid", StubServer.parseInt(a.id));
				r.put("sidphone", a.phone);
				r.put("snickname", a.nick);
				r.put("sphotoPath", a.photo);
				r.put("ssignature", a.info.get("ssignature"));
				r.put("ntotalSteps", todaySteps(a));
				rows.add(r);
			}
			return page(rows, c);
		});
		// the data centre: one row per day with a stored total, startdatestr..enddatestr
		server.routes.put("/sport/getTracedataByDate", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			JSONArray data = new JSONArray();
			for (JSONObject d : SportApi.day(server.sport.dayTraces, c.user())
					.subMap(c.get("startdatestr"), true, c.get("enddatestr"), true).values()) {
				JSONObject r = new JSONObject();
				r.put("nsteps", d.getIntValue("ntotalSteps"));
				r.put("nkcals", d.getIntValue("ntotalKcal"));
				data.add(r);
			}
			JSONObject o = StubServer.ok();
			o.put("data", data);
			return o;
		});
		server.routes.put("/sport/bestPay_getCode", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			String phone = c.get("sphone");
			if (!phone.matches("1\\d{10}"))
				return StubServer.fail(802, "账号错误");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone + ":" + c.get("nbusinessType"), code);
			sms.put(phone, "您的翼支付" + ("2".equals(c.get("nbusinessType")) ? "解绑" : "绑定") + "验证码为" + code);
			return StubServer.ok();
		});
		server.routes.put("/sport/bestPay_bind", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			String phone = c.get("sphone"), sn = c.get("nserialNo");
			if (!useCode(phone, 1, c.get("ssmsCode")))
				return StubServer.fail(803, "验证码错误");
			if (!c.get("sidNo").matches("[0-9Xx]{6}") || sn.isEmpty())
				return StubServer.fail(804, "身份证号或腕带SN错误");
			List<JSONObject> list = bindings.computeIfAbsent(c.user().name(), k -> new ArrayList<>());
			String now = now();
			// a new card replaces the one bound before
			for (JSONObject b : list)
				if (b.getIntValue("nuseStatus") == 2)
					unbind(b, now);
			JSONObject b = new JSONObject();
			b.put("sbestpayAccount", phone);
			b.put("nserialNum", sn);
			b.put("schipNum", chipNum(sn));
			b.put("dentryTime", now);
			b.put("dbindTime", now);
			b.put("nuseStatus", 2);
			list.add(b);
			return StubServer.ok();
		});
		server.routes.put("/sport/bestPay_unbind", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			String phone = c.get("sphone");
			if (!useCode(phone, 2, c.get("ssmsCode")))
				return StubServer.fail(803, "验证码错误");
			for (JSONObject b : bindings.getOrDefault(c.user().name(), List.of()))
				if (b.getIntValue("nuseStatus") == 2 && phone.equals(b.getString("sbestpayAccount"))) {
					unbind(b, now());
					return StubServer.ok();
				}
			return StubServer.fail(805, "该账号没有已绑定的卡");
		});
		// newest first
		server.routes.put("/sport/bestPay_history", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			JSONArray data = new JSONArray();
			for (JSONObject b : bindings.getOrDefault(c.user().name(), List.of()))
				data.add(0, b);
			JSONObject o = StubServer.ok();
			o.put("data", data);
			return o;
		});
		// the card now bound to a band SN, any account; "" when none
		server.routes.put("/sport/bestPayCardBySn", c -> {
			if (c.user() == null)
				return StubServer.needLogin();
			JSONObject o = StubServer.ok();
			o.put("schipNum", "");
			for (List<JSONObject> list : bindings.values())
				for (JSONObject b : list)
					if (b.getIntValue("nuseStatus") == 2 && c.get("nserialNum").equals(b.getString("nserialNum")))
						o.put("schipNum", b.getString("schipNum"));
			return o;
		});
	}

	private static String guide() {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>使用帮助</title></head><body>");
		String[][] steps = { { "佩戴", "将腕带戴在手腕上方一指处，屏幕朝上。" },
				{ "充电", "取下主机插入充电座，屏幕显示满格即充满。" },
				{ "绑定", "打开手机蓝牙，在侧边栏“绑定设备”中搜索并选择腕带。" },
				{ "同步", "在首页点击同步按钮，运动和睡眠数据会上传到服务器。" } };
		for (int i = 0; i < steps.length; i++)
			sb.append("<h3>").append(i + 1).append(". ").append(steps[i][0]).append("</h3><p>").append(steps[i][1])
					.append("</p>");
		return sb.append("</body></html>").toString();
	}

	private static JSONObject message(String text, int type) {
		JSONObject m = new JSONObject();
		m.put("scontent", text);
		m.put("dcreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		m.put("nmsgType", type);
		return m;
	}

	/** {success, rows}: rows page (1-based) of the given size. */
	private static JSONObject page(List<JSONObject> all, StubServer.Call c) {
		int rows = Math.max(1, StubServer.parseInt(c.get("rows")));
		int from = Math.max(0, StubServer.parseInt(c.get("page")) - 1) * rows;
		JSONObject o = StubServer.ok();
		o.put("rows", new JSONArray(new ArrayList<Object>(all.subList(Math.min(from, all.size()),
				Math.min(from + rows, all.size())))));
		return o;
	}

	private int todaySteps(StubServer.Account a) {
		JSONObject d = SportApi.day(server.sport.dayTraces, a).get(LocalDate.now().toString());
		return d == null ? 0 : d.getIntValue("ntotalSteps");
	}

	/** Every account, most steps today first (ties by id). */
	private List<StubServer.Account> ranked() {
		List<StubServer.Account> all = new ArrayList<>(new LinkedHashSet<>(server.accounts.values()));
		all.sort(Comparator.comparingInt((StubServer.Account a) -> -todaySteps(a))
				.thenComparingInt(a -> StubServer.parseInt(a.id)));
		return all;
	}

	private boolean useCode(String phone, int type, String code) {
		return !code.isEmpty() && codes.remove(phone + ":" + type, code);
	}

	private static void unbind(JSONObject b, String now) {
		b.put("nuseStatus", 3);
		b.put("dunbindTime", now);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The card number in the band's chip, fixed per SN: 16 digits. */
	static String chipNum(String sn) {
		return "8860" + String.format("%012d", Math.floorMod((long) sn.hashCode() * 7919L, 1000000000000L));
	}
}
