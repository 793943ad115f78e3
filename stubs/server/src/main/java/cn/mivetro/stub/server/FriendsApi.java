package cn.mivetro.stub.server;

/** Endpoints of the server stand-in for one part of the app (see StubServer). */
public class FriendsApi {
	final StubServer server;

	FriendsApi(StubServer server) {
		this.server = server;
	}
}
