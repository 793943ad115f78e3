package cn.mivetro.mysport;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.net.BindException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import cn.mivetro.stub.server.StubServer;

/**
 * Starts the app as Android would (launcher intent on SplashActivity) under Robolectric, with the server stand-in,
 * follows the screens it opens, prints the one it reached and writes its picture to target/screens/.
 * Not a behaviour test (left out of the default run): mvn -B -ntp test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Override
	public void startServer() throws Exception {
		try {
			super.startServer();
		} catch (BindException e) {
			server = new StubServer(); // a server stand-in started alone already listens
		}
	}

	@Test
	public void start() throws Exception {
		org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		idle(5000);
		for (Activity next; (next = startNext()) != null; idle(5000))
			screen = next;
		String name = screen.getClass().getSimpleName();
		File png = new File("target/screens/" + name + ".png");
		screenshot(screen, png);
		System.out.println("Screen reached: " + screen.getClass().getName() + " (picture: " + png + ")");
	}
}
