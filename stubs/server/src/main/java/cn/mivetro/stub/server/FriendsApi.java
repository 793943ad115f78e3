/*
 * Stand-in for the app's friends server (can't be had here): follow requests, notes and the friends' ranking,
 * served by StubServer.
 */
package cn.mivetro.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.mivetro.stub.server.StubServer.Account;
import cn.mivetro.stub.server.StubServer.Call;

/**
 * Endpoints of the server stand-in for the friends screens (see StubServer): follow requests between the accounts,
 * their answers, notes and deletion, and the friends' ranking by today's steps (the day totals SportApi holds).
 */
public class FriendsApi {
	final StubServer server;

	/** One follow: "from" (nmemberId) asked to follow "to" (nfocusMemberid). */
	public static class Focus {
		public final Account from, to;
		/** The request text; later the note "to" keeps on "from". */
		public String requestMark;
		/** The note "from" keeps on "to". */
		public String beMark = "";
		public boolean agreed;
		public String modified = now();

		public Focus(Account from, Account to, String requestMark) {
			this.from = from;
			this.to = to;
			this.requestMark = requestMark;
		}

		Account other(Account me) {
			return from == me ? to : from;
		}
	}

	/** Every follow, oldest first (refused and deleted ones are dropped). */
	public final List<Focus> focuses = new CopyOnWriteArrayList<Focus>();

	FriendsApi(StubServer server) {
		this.server = server;
		server.routes.put("/sport/focus_add", c -> {
			Account me = c.user(), to = phone(c.get("sidphone"));
			if (me == null)
				return StubServer.needLogin();
			if (to == null)
				return StubServer.fail(702, "account not registered");
			if (to == me || between(me, to) != null) {
				JSONObject o = new JSONObject();
				o.put("success", false);
				o.put("msg", to == me ? "不能关注自己" : "已经关注过了");
				return o;
			}
			focuses.add(new Focus(me, to, c.get("srequestMark")));
			return StubServer.ok();
		});
		server.routes.put("/sport/getAgreedFriendsData", c -> {
			Account me = c.user();
			if (me == null)
				return StubServer.needLogin();
			JSONArray rows = new JSONArray();
			for (Focus f : page(friends(me), c)) {
				Account o = f.other(me);
				JSONObject r = new JSONObject();
				r.put("nmemberId", StubServer.parseInt(f.from.id));
				r.put("nfocusMemberid", StubServer.parseInt(f.to.id));
				r.put("srequestMark", f.requestMark);
				r.put("sbeMark", f.beMark);
				r.put("sidphone", o.phone);
				r.put("snickname", o.nick);
				r.put("sphotoPath", o.photo);
				r.put("ssignature", o.info.get("ssignature"));
				r.put("ntotalSteps", steps(o));
				rows.add(r);
			}
			JSONObject out = StubServer.ok();
			out.put("rows", rows);
			return out;
		});
		// place among the friends: 1 + the friends with more steps today (a tie ranks the caller first)
		server.routes.put("/sport/getMineRank", c -> {
			Account me = c.user();
			if (me == null)
				return StubServer.needLogin();
			int rank = 1;
			for (Focus f : friends(me))
				if (steps(f.other(me)) > steps(me))
					rank++;
			JSONObject o = StubServer.ok();
			o.put("nrank", rank);
			o.put("ntotalSteps", steps(me));
			return o;
		});
		server.routes.put("/sport/focus_updatemark", c -> {
			Focus f = agreed(c, c.get("parameterId"));
			if (f == null)
				return c.user() == null ? StubServer.needLogin() : StubServer.fail(601, "no such friend");
			if (f.from == c.user())
				f.beMark = c.get("mark");
			else
				f.requestMark = c.get("mark");
			return StubServer.ok();
		});
		server.routes.put("/sport/focus_cancle", c -> {
			Focus f = agreed(c, c.get("parameterId"));
			if (f == null)
				return c.user() == null ? StubServer.needLogin() : StubServer.fail(601, "no such friend");
			focuses.remove(f);
			return StubServer.ok();
		});
		// the requests still waiting, sent or received, newest first
		server.routes.put("/sport/getFriendsStateData", c -> {
			Account me = c.user();
			if (me == null)
				return StubServer.needLogin();
			List<Focus> waiting = new ArrayList<Focus>();
			for (Focus f : focuses)
				if (!f.agreed && (f.from == me || f.to == me))
					waiting.add(0, f);
			JSONArray rows = new JSONArray();
			for (Focus f : page(waiting, c)) {
				Account o = f.other(me);
				JSONObject r = new JSONObject();
				r.put("nmember_id", StubServer.parseInt(f.from.id));
				r.put("nfocus_memberid", StubServer.parseInt(f.to.id));
				r.put("srequest_mark", f.requestMark);
				r.put("dmodifydate", f.modified);
				r.put("sidphone", o.phone);
				r.put("snickname", o.nick);
				r.put("sphoto_path", o.photo);
				for (String k : new String[] { "dbirthday", "semail", "nheight", "sqq", "nsex", "ssignature", "nweight" })
					r.put(k, o.info.get(k));
				r.put("traces1", steps(o) + "");
				rows.add(r);
			}
			JSONObject out = StubServer.ok();
			out.put("rows", rows);
			return out;
		});
		// handelType 1 agrees to and 2 refuses the request of nmemberId; 3 drops any follow between the two
		server.routes.put("/sport/focus_handler", c -> {
			Account me = c.user();
			if (me == null)
				return StubServer.needLogin();
			String type = c.get("handelType");
			Focus f = between(me, byId(c.get("nmemberId")));
			if (f == null || !type.equals("3") && (f.agreed || f.to != me))
				return StubServer.fail(601, "no such request");
			if (type.equals("1")) {
				f.agreed = true;
				f.modified = now();
			} else if (type.equals("2") || type.equals("3"))
				focuses.remove(f);
			else
				return StubServer.fail(601, "bad handelType");
			return StubServer.ok();
		});
	}

	/** Today's steps of an account: its day total uploaded for today, else 0. */
	int steps(Account a) {
		TreeMap<String, JSONObject> days = server.sport.dayTraces.get(a.name());
		JSONObject d = days == null ? null : days.get(LocalDate.now().toString());
		return d == null ? 0 : d.getIntValue("ntotalSteps");
	}

	/** The agreed follows of an account, most steps today first. */
	List<Focus> friends(Account me) {
		List<Focus> out = new ArrayList<Focus>();
		for (Focus f : focuses)
			if (f.agreed && (f.from == me || f.to == me))
				out.add(f);
		Collections.sort(out, (a, b) -> steps(b.other(me)) - steps(a.other(me)));
		return out;
	}

	/** The caller's agreed follow with the account of this id, or null. */
	Focus agreed(Call c, String id) {
		Focus f = c.user() == null ? null : between(c.user(), byId(id));
		return f != null && f.agreed ? f : null;
	}

	Focus between(Account a, Account b) {
		for (Focus f : focuses)
			if (f.from == a && f.to == b || f.from == b && f.to == a)
				return f;
		return null;
	}

	Account phone(String phone) {
		for (Account a : server.accounts.values())
			if (phone != null && phone.equals(a.phone))
				return a;
		return null;
	}

	Account byId(String id) {
		for (Account a : server.accounts.values())
			if (id.equals(a.id))
				return a;
		return null;
	}

	/** Page "page" (from 1) of "rows" items (10 when not sent). */
	static <T> List<T> page(List<T> all, Call c) {
		int rows = c.get("rows").isEmpty() ? 10 : StubServer.parseInt(c.get("rows"));
		int from = Math.max(0, (StubServer.parseInt(c.get("page")) - 1) * rows);
		return all.subList(Math.min(from, all.size()), Math.min(from + rows, all.size()));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
