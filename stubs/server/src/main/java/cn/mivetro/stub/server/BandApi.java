package cn.mivetro.stub.server;

/** Endpoints of the server stand-in for one part of the app (see StubServer). */
public class BandApi {
	final StubServer server;

	BandApi(StubServer server) {
		this.server = server;
	}
}
