package cn.mivetro.mysport;

import android.app.Activity;
import java.io.File;
import org.robolectric.annotation.GraphicsMode;

/** temporary: pictures of the main screens (not to be committed) */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainShotsTmp extends MainScreenTest {
	@Override
	protected void look(Activity a, String name) {
		try {
			screenshot(a, new File("/tmp/screens-main/" + name + ".png"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
