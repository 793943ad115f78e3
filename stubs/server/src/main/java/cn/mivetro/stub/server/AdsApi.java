package cn.mivetro.stub.server;

/** Endpoints of the server stand-in for one part of the app (see StubServer). */
public class AdsApi {
	final StubServer server;

	AdsApi(StubServer server) {
		this.server = server;
	}
}
