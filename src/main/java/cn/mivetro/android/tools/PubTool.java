package cn.mivetro.android.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivetro.android.tools.log.Log;

/**
 * Common helpers: toasts (safe from any thread), network checks, version info, number parsing,
 * asset text and density scaling.
 */
public class PubTool {

	private static Drawable defaultToastIcon;

	/** Shows a plain short toast; a null message shows nothing. */
	public static void showToast(final Context context, final String msg) {
		if (msg == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void setDefaultToastIcon(Drawable icon) {
		defaultToastIcon = icon;
	}

	public static void showDefaultToast(Context context, String msg) {
		showDefaultToast(context, msg, false);
	}

	/**
	 * Shows the app-styled toast (layout fx_android_tools_toast with the default icon), or a plain
	 * toast when the layout is missing. longTime selects the long duration; a null message shows
	 * nothing.
	 */
	public static void showDefaultToast(Context context, final String msg, final boolean longTime) {
		if (msg == null)
			return;
		final Context ctx = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				int duration = longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
				int layoutId = ResourceTool.getLayoutId(ctx, "fx_android_tools_toast");
				if (layoutId == 0) {
					Toast.makeText(ctx, msg, duration).show();
					return;
				}
				View view = LayoutInflater.from(ctx).inflate(layoutId, null);
				ImageView icon = (ImageView) view.findViewById(ResourceTool.getId(ctx,
						"fx_android_tools_toast_icon"));
				if (defaultToastIcon != null)
					icon.setImageDrawable(defaultToastIcon);
				((TextView) view.findViewById(ResourceTool.getId(ctx,
						"fx_android_tools_toast_msg"))).setText(msg);
				Toast toast = new Toast(ctx);
				toast.setView(view);
				toast.setDuration(duration);
				toast.show();
			}
		});
	}

	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when online; otherwise shows a "network not ready" dialog and returns false. */
	public static boolean checkNetWorkAndShowDialog(Activity act) {
		if (checkNetWork(act))
			return true;
		new AlertDialog.Builder(act)
				.setMessage(ResourceTool.getStringId(act, "fx_android_tools_pub_net_not_ready"))
				.setPositiveButton(android.R.string.ok, null).show();
		return false;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Log.e(e);
			return null;
		}
	}

	public static String getCurrentVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String getCurrentVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/** The int value of s, or 0 when s is null or not a number. */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The UTF-8 text of an assets file, or null when it cannot be read. */
	public static String readAssetsFileAsString(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(e);
			return null;
		}
	}

	/**
	 * value (a size at density 1) in pixels for this screen. The callers pass the same value twice
	 * and a padding hint; neither changes the result: (20, 20, 10) gives 20 at density 1.
	 */
	public static float scaleWithDensity(Activity act, int value, int value2, int padding) {
		return value * act.getResources().getDisplayMetrics().density;
	}
}
