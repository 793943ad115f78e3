package cn.mivetro.stub.server;

/** Endpoints of the server stand-in for one part of the app (see StubServer). */
public class UserScreensApi {
	final StubServer server;

	UserScreensApi(StubServer server) {
		this.server = server;
	}
}
