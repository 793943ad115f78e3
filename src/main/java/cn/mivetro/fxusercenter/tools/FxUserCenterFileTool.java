package cn.mivetro.fxusercenter.tools;

import android.content.Context;
import android.net.Uri;

import cn.mivetro.android.tools.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files behind Uris: a file:// Uri is its own path; the content of any other Uri (gallery, camera
 * provider) is copied to the app's cache and that copy's path returned.
 */
public class FxUserCenterFileTool {

	/** The path of a file holding the Uri's content, or null when it cannot be read. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		try {
			File copy = new File(context.getCacheDir(), "fx_usercenter_pick.jpg");
			try (InputStream in = context.getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(copy)) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			}
			return copy.getAbsolutePath();
		} catch (Exception e) {
			Log.e(e);
			return null;
		}
	}
}
