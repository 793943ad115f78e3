package cn.mivetro.stub.server;

/** Endpoints of the server stand-in for one part of the app (see StubServer). */
public class SportApi {
	final StubServer server;

	SportApi(StubServer server) {
		this.server = server;
	}
}
