// Small stand-in for xUtils 2 (http.HttpHandler) written for this project: runs one request off the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One attempt per request, no retries, unlike xUtils, whose HttpUtils retries failed requests by
 * default.
 */
public class HttpHandler<T> implements Runnable {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final int timeout;
	private final RequestCallBack<T> callBack;
	// finished is touched on the main thread only.
	private volatile boolean cancelled;
	private boolean finished;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, int timeout,
			RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params == null ? new RequestParams() : params;
		this.timeout = timeout;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		String body = null;
		HttpException error = null;
		try {
			body = request();
		} catch (HttpException e) {
			error = e;
		} catch (Exception e) {
			error = new HttpException(e);
		}
		final String result = body;
		final HttpException failure = error;
		MAIN.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				finished = true;
				if (failure == null) {
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				} else {
					callBack.onFailure(failure, failure.getMessage());
				}
			}
		});
	}

	private String request() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			for (String[] h : params.headers) {
				conn.addRequestProperty(h[0], h[1]);
			}
			byte[] form = params.formBody().getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form);
			out.close();
			int code = conn.getResponseCode();
			if (code >= 300) {
				// The status code survives only in this message, while the xUtils HttpException
				// also keeps it as its exception code.
				throw new HttpException(code + ": " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Stops delivery; onCancelled runs (at once on the main thread) unless a result was already delivered. */
	public void cancel() {
		if (cancelled) {
			return;
		}
		cancelled = true;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (!finished) {
				callBack.onCancelled();
			}
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					if (!finished) {
						callBack.onCancelled();
					}
				}
			});
		}
	}
}
