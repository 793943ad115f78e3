/*
 * Stand-in for the app's servers (user centre, sport, ads), which can't be had here: a small HTTPS server on
 * 127.0.0.1 (JDK only) that keeps real state and computes each answer from its input. Each part of the app has
 * its own endpoints class (UserApi, SportApi, BandApi, UserScreensApi, FriendsApi, AdsApi).
 * Its certificate for 127.0.0.1 is made once by the JDK's keytool into target/stub-server.p12; the JVM that starts
 * or reaches it trusts that certificate for its HTTPS connections.
 * Alone: mvn -q test-compile exec:java   (port 18080, or the first argument)
 */
package cn.mivetro.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {
	public static final int DEFAULT_PORT = 18080;
	private static final byte[] KEY = "mivetro".getBytes(StandardCharsets.UTF_8);

	/** One endpoint: returns a JSONObject, a String or a byte[] body. */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** A registered account of the user centre. */
	public static class Account {
		public String id, phone, email, password, nick = "", photo = "";
		public final Map<String, Object> info = new ConcurrentHashMap<String, Object>();

		public String name() {
			return phone != null ? phone : email;
		}
	}

	/** One request: form fields, uploaded files, the session's account. */
	public class Call {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public String session;
		String setCookie;

		Call(String path) {
			this.path = path;
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** A field the app sends through FxSecurity.encrypt2, decoded. */
		public String decoded(String name) {
			return decode(get(name));
		}

		/** The account of this call's session, or null. */
		public Account user() {
			return session == null ? null : sessions.get(session);
		}

		/** Starts a new session for the account; its cookie goes back with the reply. */
		public void login(Account a) {
			session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, a);
			setCookie = "SID=" + session + "; Path=/";
		}

		public void logout() {
			if (session != null)
				sessions.remove(session);
		}
	}

	public final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	public final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
	/** Latest app version code the server holds (the update check compares against it). */
	public volatile int latestVersionCode = 1;
	public final UserApi user;
	public final SportApi sport;
	public final BandApi band;
	public final UserScreensApi screens;
	public final FriendsApi friends;
	public final AdsApi ads;
	private HttpsServer http;
	private int port;
	private static final File STORE = new File("target/stub-server.p12");
	private static final char[] STORE_PASSWORD = "stub-server".toCharArray();
	private static SSLContext tls;

	public StubServer() {
		user = new UserApi(this);
		sport = new SportApi(this);
		band = new BandApi(this);
		screens = new UserScreensApi(this);
		friends = new FriendsApi(this);
		ads = new AdsApi(this);
		// the app's update check: success means the version sent is older than the latest held here
		routes.put("/sport/isNeedUpdate", c -> {
			JSONObject o = ok();
			o.put("success", parseInt(c.get("sappVersion")) < latestVersionCode);
			return o;
		});
	}

	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * The certificate and key for 127.0.0.1 (made by keytool when target/ has none yet), also made this JVM's trust
	 * for HTTPS connections.
	 */
	public static synchronized SSLContext tls() throws IOException {
		if (tls != null)
			return tls;
		try {
			if (!STORE.exists()) {
				STORE.getAbsoluteFile().getParentFile().mkdirs();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "stub-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
						"CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore",
						STORE.getPath(), "-storepass", new String(STORE_PASSWORD)).inheritIO().start();
				if (keytool.waitFor() != 0)
					throw new IOException("keytool failed");
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(STORE)) {
				store.load(in, STORE_PASSWORD);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keys.init(store, STORE_PASSWORD);
			TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			trust.init(store);
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			return tls = context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	public StubServer start(int port) throws IOException {
		SSLContext context = tls();
		http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(context));
		http.createContext("/", this::serve);
		http.start();
		this.port = http.getAddress().getPort();
		return this;
	}

	public void stop() {
		if (http != null)
			http.stop(0);
	}

	public String baseUrl() {
		return "https://127.0.0.1:" + port;
	}

	public static String decode(String s) {
		if (s == null || s.length() == 0)
			return s;
		byte[] b = Base64.getUrlDecoder().decode(s);
		for (int i = 0; i < b.length; i++)
			b[i] ^= KEY[i % KEY.length];
		return new String(b, StandardCharsets.UTF_8);
	}

	public static JSONObject ok() {
		JSONObject o = new JSONObject();
		o.put("success", true);
		return o;
	}

	public static JSONObject fail(int errorCode, String msg) {
		JSONObject o = new JSONObject();
		o.put("success", false);
		o.put("errorCode", errorCode);
		o.put("msg", msg);
		return o;
	}

	/** The reply to a call that needs a session and has none. */
	public static JSONObject needLogin() {
		return fail(700, "session timeout");
	}

	public Account accountByName(String name) {
		return name == null ? null : accounts.get(name);
	}

	private void serve(HttpExchange ex) throws IOException {
		Call call = new Call(ex.getRequestURI().getPath());
		try {
			parse(ex, call);
			Handler h = routes.get(call.path);
			Object out = h == null ? null : h.handle(call);
			byte[] body = out == null ? new byte[0]
					: out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
			if (call.setCookie != null)
				ex.getResponseHeaders().add("Set-Cookie", call.setCookie);
			ex.sendResponseHeaders(h == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream os = ex.getResponseBody();
				os.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private void parse(HttpExchange ex, Call call) throws IOException {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String c : cookies)
				for (String kv : c.split(";")) {
					String[] p = kv.trim().split("=", 2);
					if (p.length == 2 && p[0].equals("SID"))
						call.session = p[1];
				}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			form(query, call.params);
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(body, type.substring(type.indexOf("boundary=") + 9), call);
		else
			form(new String(body, StandardCharsets.UTF_8), call.params);
	}

	private static void form(String s, Map<String, String> into) {
		for (String kv : s.split("&")) {
			if (kv.length() == 0)
				continue;
			String[] p = kv.split("=", 2);
			into.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
					p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static void multipart(byte[] body, String boundary, Call call) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			int n = headers.indexOf("name=\"");
			if (n < 0)
				continue;
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename="))
				call.files.put(name, bytes);
			else
				call.params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("server stand-in on " + s.baseUrl());
	}
}
