package cn.mivetro.mysport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.mivetro.stub.server.StubServer;

/**
 * Runs the app under Robolectric (its host) with the server stand-in on this machine. Its HTTPS goes through the JVM's
 * own TLS provider (Robolectric's Conscrypt can't take the JVM's TLS groups).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	protected StubServer server;

	/** The app's port is a setting in its resources: a run waits until that port is free. */
	@Before
	public void startServer() throws Exception {
		// each test is a fresh app process: no session cookie kept in memory from an earlier test
		java.lang.reflect.Field cookies = cn.mivetro.android.tools.WebTool.class.getDeclaredField("COOKIES");
		cookies.setAccessible(true);
		((java.util.Map<?, ?>) cookies.get(null)).clear();
		for (long end = System.currentTimeMillis() + 600000;; Thread.sleep(200)) {
			try {
				server = new StubServer().start(StubServer.DEFAULT_PORT);
				return;
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
		}
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/** Lets the main looper and its clock run (100 ms steps) until the condition holds, at most 20 s. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper run for the given time. */
	protected void idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		ActivityController<T> ac = Robolectric.buildActivity(c, intent);
		return ac.setup().get();
	}

	/** The activity most recently started, launched the way Android would (same intent). */
	protected Activity startNext() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(c, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Draws the activity's window at 720x1280 into a PNG (needs @GraphicsMode(NATIVE) on the test class). */
	protected void screenshot(Activity activity, File png) throws Exception {
		idle(3000); // view animations end first
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
