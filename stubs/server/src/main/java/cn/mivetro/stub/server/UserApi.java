package cn.mivetro.stub.server;

/** Endpoints of the server stand-in for one part of the app (see StubServer). */
public class UserApi {
	final StubServer server;

	UserApi(StubServer server) {
		this.server = server;
	}
}
