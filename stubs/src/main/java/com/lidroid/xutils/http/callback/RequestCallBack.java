// Small stand-in for xUtils 2 (http.callback.RequestCallBack) written for this project: the main-thread callbacks of a request.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Called on the thread that sent the request, before it starts. */
	public void onStart() {
	}

	public void onCancelled() {
	}

	/** Not reported by this stand-in. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
