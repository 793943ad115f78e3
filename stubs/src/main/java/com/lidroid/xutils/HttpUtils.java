// Small stand-in for xUtils 2 (HttpUtils) written for this project: sends form POSTs on a background thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final Executor EXECUTOR = Executors.newCachedThreadPool();
	private final int timeout;

	public HttpUtils() {
		this(15 * 1000);
	}

	/** connTimeout in ms, used for connecting and for reading. */
	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/** T is String: ResponseInfo.result is the response body. */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, timeout, callBack);
		callBack.onStart();
		EXECUTOR.execute(handler);
		return handler;
	}
}
