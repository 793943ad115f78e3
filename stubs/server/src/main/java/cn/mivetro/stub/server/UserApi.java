/*
 * Stand-in for the app's user-centre server (can't be had here): accounts, sessions, SMS codes and profiles,
 * served by StubServer.
 */
package cn.mivetro.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import cn.mivetro.stub.server.StubServer.Account;
import cn.mivetro.stub.server.StubServer.Call;

/**
 * Endpoints of the server stand-in for the user centre (/uc/..., see StubServer) and the app's own login and
 * extra-info calls (/sport/login, auto_login, logout, getExtraInfo, saveExtraInfo). Accounts live in
 * server.accounts under the name they registered with; account ids and passwords arrive FxSecurity-encoded.
 * SMS codes are not sent anywhere: the latest code issued for each phone is kept in sms for a run to read.
 */
public class UserApi {
	final StubServer server;

	/** A code the stand-in "sent" by SMS: the code, its serial number (shown by the app) and when it expires. */
	public static class Sms {
		public String code;
		public int num;
		public long expires;
	}

	/** Minutes an SMS code stays valid. */
	public static final int CODE_MINUTES = 3;
	/** Latest code issued per phone number. */
	public final Map<String, Sms> sms = new ConcurrentHashMap<String, Sms>();
	/** Addresses that were sent a password-reset mail, in order. */
	public final List<String> resetMails = new ArrayList<String>();
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final Random random = new Random();

	UserApi(StubServer server) {
		this.server = server;
		server.routes.put("/uc/login_phone", c -> login(c, c.decoded("sidphone"), c.decoded("spassword")));
		server.routes.put("/uc/login_email", c -> login(c, c.decoded("sidemail"), c.decoded("spassword")));
		server.routes.put("/uc/login_account", c -> login(c, c.decoded("saccount"), c.decoded("spassword")));
		server.routes.put("/uc/accountinfo", c -> {
			Account a = find(c.decoded("saccount"));
			return a == null ? StubServer.ok() : a.info.containsKey("inactive") ? fail(721) : fail(703);
		});
		server.routes.put("/uc/getPhoneCode", c -> {
			Sms s = new Sms();
			s.code = String.format("%06d", random.nextInt(1000000));
			s.num = random.nextInt(900) + 100;
			s.expires = System.currentTimeMillis() + CODE_MINUTES * 60000L;
			sms.put(c.decoded("sphone"), s);
			return data("num", String.valueOf(s.num));
		});
		server.routes.put("/uc/register_phone", c -> {
			String phone = unbracket(c.decoded("sidphone"));
			int code = find(phone) != null ? 703 : checkCode(phone, c.get("code"));
			if (code != 0)
				return fail(code);
			register(phone, null, null, c.decoded("spassword"));
			return StubServer.ok();
		});
		server.routes.put("/uc/register_email", c -> {
			String email = unbracket(c.decoded("sidemail"));
			if (find(email) != null)
				return fail(703);
			register(null, email, null, c.decoded("spassword")).info.put("inactive", true);
			return StubServer.ok();
		});
		server.routes.put("/uc/register", c -> {
			String name = unbracket(c.decoded("saccount"));
			if (find(name) != null)
				return fail(703);
			register(null, null, name, c.decoded("spassword"));
			return StubServer.ok();
		});
		// what the account has bound: 1 phone, 2 email, 3 both, 4 neither (asked before logging in)
		server.routes.put("/uc/bingdinginfo", c -> {
			Account a = find(c.decoded("saccount"));
			if (a == null)
				return fail(702);
			JSONObject o = data("bindType", String.valueOf(a.phone != null ? a.email != null ? 3 : 1 : a.email != null ? 2 : 4));
			o.getJSONObject("data").put("sencryptPhone", a.phone == null ? "" : a.phone);
			o.getJSONObject("data").put("sencryptEmail", a.email == null ? "" : a.email);
			return o;
		});
		server.routes.put("/uc/resetPwsBySms", c -> {
			String phone = c.decoded("sencryptPhone");
			Account a = find(phone);
			int code = a == null || !phone.equals(a.phone) ? 719 : checkCode(phone, c.get("code"));
			if (code != 0)
				return fail(code);
			a.password = c.decoded("spassword");
			return StubServer.ok();
		});
		server.routes.put("/uc/resetPwsByEmail", c -> {
			String email = c.decoded("sencryptEmail");
			Account a = find(email);
			if (a == null || !email.equals(a.email))
				return fail(714);
			resetMails.add(email);
			return StubServer.ok();
		});
		server.routes.put("/uc/userinfo", c -> {
			Account a = c.user();
			if (a == null)
				return StubServer.needLogin();
			JSONObject d = new JSONObject(new HashMap<String, Object>(a.info));
			d.put("snickname", a.nick);
			d.put("sphone", a.phone == null ? "" : a.phone);
			d.put("semail", a.email == null ? "" : a.email);
			d.put("sphotoPath", a.photo);
			JSONObject o = StubServer.ok();
			o.put("data", d);
			return o;
		});
		// the profile fields; phone and e-mail change only through the bind calls
		server.routes.put("/uc/userinfo_updata", c -> {
			Account a = c.user();
			if (a == null)
				return StubServer.needLogin();
			String nick = c.get("snickname"), birthday = c.get("sbirthday");
			int bytes = nick.getBytes(StandardCharsets.UTF_8).length;
			if (bytes < 1 || bytes > 60)
				return fail(800);
			if (birthday.length() > 0 && !birthday.matches("\\d{4}-\\d{2}-\\d{2}"))
				return fail(805);
			a.nick = nick;
			for (String k : new String[] { "nsex", "sbirthday", "sqq", "ssignature" })
				a.info.put(k, c.get(k));
			return StubServer.ok();
		});
		// the uploaded picture is served back at its relative path
		server.routes.put("/uc/userinfo_photo_updata", c -> {
			Account a = c.user();
			if (a == null)
				return StubServer.needLogin();
			final byte[] bytes = c.files.get("file");
			if (bytes == null || bytes.length == 0)
				return fail(717);
			a.photo = "photo/" + a.id + "_" + System.currentTimeMillis() + ".jpg";
			server.routes.put("/" + a.photo, x -> bytes);
			return data("url", a.photo);
		});
		server.routes.put("/uc/updata_pwd", c -> {
			Account a = c.user();
			if (a == null)
				return StubServer.needLogin();
			if (!c.decoded("original").equals(a.password))
				return fail(705);
			a.password = c.decoded("spassword");
			return StubServer.ok();
		});
		server.routes.put("/uc/logout", this::logout);
		server.routes.put("/uc/phonebind", c -> bindPhone(c, true));
		server.routes.put("/uc/phoneunbind", c -> bindPhone(c, false));
		server.routes.put("/uc/emailbind", c -> {
			Account a = c.user();
			if (a == null)
				return StubServer.needLogin();
			String email = c.decoded("sidemail");
			if (find(email) != null)
				return fail(718);
			a.email = email;
			return StubServer.ok();
		});
		server.routes.put("/uc/emailunbind", c -> {
			Account a = c.user();
			if (a == null)
				return StubServer.needLogin();
			if (!c.decoded("sidemail").equals(a.email))
				return fail(714);
			a.email = null;
			return StubServer.ok();
		});
		// the app's own login calls
		server.routes.put("/sport/login", c -> login(c, c.decoded("sidphone"), c.decoded("spassword")));
		server.routes.put("/sport/auto_login", c -> login(c, c.decoded("account"), c.decoded("password")));
		server.routes.put("/sport/logout", this::logout);
		server.routes.put("/sport/getExtraInfo", c -> {
			Account a = c.user();
			if (a == null)
				return StubServer.needLogin();
			JSONObject o = data("nheight", a.info.getOrDefault("nheight", 0));
			o.getJSONObject("data").put("nweight", a.info.getOrDefault("nweight", 0));
			return o;
		});
		server.routes.put("/sport/saveExtraInfo", c -> {
			Account a = c.user();
			if (a == null)
				return StubServer.needLogin();
			if (!c.get("sheightStr").matches("\\d{1,3}") || !c.get("sweightStr").matches("\\d{1,3}"))
				return fail(601);
			a.info.put("nheight", Integer.parseInt(c.get("sheightStr")));
			a.info.put("nweight", Integer.parseInt(c.get("sweightStr")));
			return StubServer.ok();
		});
	}

	/** Registers an account (any of phone, email, account name) with a plain password. */
	public Account register(String phone, String email, String name, String password) {
		Account a = new Account();
		a.id = String.valueOf(ids.incrementAndGet());
		a.phone = phone;
		a.email = email;
		a.password = password;
		if (name != null)
			a.info.put("saccount", name);
		server.accounts.put(phone != null ? phone : email != null ? email : name, a);
		return a;
	}

	/** The account whose phone, e-mail or account name is the given one, or null. */
	public Account find(String name) {
		if (name == null || name.length() == 0)
			return null;
		for (Account a : server.accounts.values())
			if (name.equals(a.phone) || name.equals(a.email) || name.equals(a.info.get("saccount")))
				return a;
		return null;
	}

	private JSONObject login(Call c, String name, String password) {
		Account a = find(name);
		if (a == null)
			return fail(702);
		if (a.info.containsKey("inactive"))
			return fail(721);
		if (!password.equals(a.password))
			return fail(705);
		c.login(a);
		JSONObject o = StubServer.ok();
		o.put("nid", Integer.parseInt(a.id));
		o.put("logID", c.session);
		o.put("snickname", a.nick);
		o.put("sphotoPath", a.photo);
		return o;
	}

	private JSONObject logout(Call c) {
		if (c.user() == null)
			return StubServer.needLogin();
		c.logout();
		return StubServer.ok();
	}

	/** Binds (or unbinds) the caller's phone; both need the code last sent to that phone. */
	private JSONObject bindPhone(Call c, boolean bind) {
		Account a = c.user();
		if (a == null)
			return StubServer.needLogin();
		String phone = c.decoded("sidphone");
		int code = bind ? find(phone) != null ? 722 : 0 : phone.equals(a.phone) ? 0 : 719;
		if (code == 0)
			code = checkCode(phone, c.get("code"));
		if (code != 0)
			return fail(code);
		a.phone = bind ? phone : null;
		return StubServer.ok();
	}

	/** 0 when code is the unexpired code last sent to phone (it is then used up), else 712 wrong or 711 expired. */
	private int checkCode(String phone, String code) {
		Sms s = sms.get(phone);
		if (s == null || !s.code.equals(code))
			return 712;
		if (System.currentTimeMillis() > s.expires)
			return 711;
		sms.remove(phone);
		return 0;
	}

	/** The register calls wrap the account in brackets: "[13800000000]". */
	private static String unbracket(String s) {
		return s.startsWith("[") && s.endsWith("]") ? s.substring(1, s.length() - 1) : s;
	}

	private static JSONObject data(String key, Object value) {
		JSONObject d = new JSONObject();
		d.put(key, value);
		JSONObject o = StubServer.ok();
		o.put("data", d);
		return o;
	}

	private static JSONObject fail(int code) {
		return StubServer.fail(code, "error " + code);
	}
}
