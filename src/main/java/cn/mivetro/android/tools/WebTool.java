package cn.mivetro.android.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;

import cn.mivetro.android.tools.log.Log;

/**
 * HTTP helper (HttpURLConnection): form POST, file download and multipart upload. The server session
 * cookie is kept in a static map shared by all instances: it is updated from every Set-Cookie header,
 * sent with every request and, when a Context is known, saved in prefs "web" under the value of
 * string interface_ip (JSON name->value) and under "SESSION" (raw Cookie header).
 */
public class WebTool {

	private static final String PRE_FILE = "web";
	private static final int TIMEOUT = 15000;
	private static final Map<String, String> COOKIES = new LinkedHashMap<String, String>();

	private Context context;

	public WebTool() {
	}

	public WebTool(Context context) {
		this.context = context;
		synchronized (COOKIES) {
			String key = hostKey();
			if (!COOKIES.isEmpty() || key == null)
				return;
			try {
				JSONObject json = new JSONObject(PreTool.getString(key, "{}", PRE_FILE, context));
				for (Iterator<?> it = json.keys(); it.hasNext();) {
					String name = (String) it.next();
					COOKIES.put(name, json.getString(name));
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	/** The value of string interface_ip, or null without a Context or such a string. */
	private String hostKey() {
		if (context == null)
			return null;
		int id = ResourceTool.getStringId(context, "interface_ip");
		return id == 0 ? null : context.getString(id);
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		synchronized (COOKIES) {
			if (!COOKIES.isEmpty())
				conn.setRequestProperty("Cookie", cookieHeader());
		}
		return conn;
	}

	private static String cookieHeader() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : COOKIES.entrySet()) {
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** Takes the cookies of the response's Set-Cookie headers and saves them. */
	private void keepCookies(HttpURLConnection conn) {
		boolean changed = false;
		synchronized (COOKIES) {
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(header.getKey()))
					continue;
				for (String value : header.getValue()) {
					String pair = value.split(";", 2)[0];
					int eq = pair.indexOf('=');
					if (eq > 0) {
						COOKIES.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
						changed = true;
					}
				}
			}
			String key = hostKey();
			if (!changed || key == null)
				return;
			PreTool.putString(key, new JSONObject(COOKIES).toString(), PRE_FILE, context);
			PreTool.putString("SESSION", cookieHeader(), PRE_FILE, context);
		}
	}

	/** Form POST (UTF-8; a null map sends nothing, a null value is sent empty); returns the body. */
	public String doPostString(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				String value = e.getValue() == null ? "" : e.getValue();
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			keepCookies(conn);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(in, bytes);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** GET url into dest; true when the server answered 200 and the file was written. */
	public boolean downLoadFile(String url, File dest) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			keepCookies(conn);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(dest);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
			in.close();
			return true;
		} catch (Exception e) {
			Log.e(e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Multipart POST: the params as text fields and the file as part fileField; returns the response
	 * body stream.
	 */
	public InputStream doPostUploadFileAndParams(String url, String fileField, File file,
			Map<String, String> params, String charset) throws IOException {
		String boundary = "----WebToolBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				String value = e.getValue() == null ? "" : e.getValue();
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"\r\n\r\n" + value + "\r\n").getBytes(charset));
			}
		}
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
				+ "\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(charset));
		out.close();
		keepCookies(conn);
		return conn.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
	}
}
