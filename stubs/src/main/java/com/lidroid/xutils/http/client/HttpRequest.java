// Small stand-in for xUtils 2 (http.client.HttpRequest) written for this project: only the method names.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		POST
	}
}
