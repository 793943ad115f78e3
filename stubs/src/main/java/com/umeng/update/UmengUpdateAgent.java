// Stand-in for the Umeng update SDK (not available here): an update check compares the installed versionCode with
// latestVersionCode (settable by a run; null = the installed one) and answers on the main looper; calls go to CALLS.
// "Update" in its dialog stands for the download: it writes a small file and hands it to the download listener.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UmengUpdateAgent {

	private static final int STATUS_YES = 0;
	private static final int STATUS_NO = 1;
	private static final int STATUS_UPDATE = 5;
	private static final int STATUS_IGNORE = 6;
	private static final int STATUS_NOT_NOW = 7;
	private static final int DOWNLOAD_DONE = 1;

	public static Integer latestVersionCode;
	public static String latestUpdateLog = "";
	public static final List<String> CALLS = new ArrayList<String>();

	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;
	private static UmengDownloadListener downloadListener;

	public static void setDefault() {
		CALLS.add("setDefault");
		updateListener = null;
		dialogListener = null;
		downloadListener = null;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		CALLS.add("setUpdateOnlyWifi:" + onlyWifi);
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		CALLS.add("setDownloadListener");
		downloadListener = listener;
	}

	public static void update(Context context) {
		check(context, "update");
	}

	public static void forceUpdate(Context context) {
		check(context, "forceUpdate");
	}

	/** Without a listener, or when forced, a found update is offered in the agent's own dialog. */
	private static void check(final Context context, final String call) {
		int installed = 0;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int latest = latestVersionCode == null ? installed : latestVersionCode;
		final boolean hasUpdate = latest > installed;
		final UpdateResponse response = new UpdateResponse(hasUpdate, latest, hasUpdate ? latestUpdateLog : "");
		CALLS.add(call + ":installed=" + installed + ",latest=" + latest);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(hasUpdate ? STATUS_YES : STATUS_NO, response);
				}
				if (hasUpdate && (updateListener == null || call.equals("forceUpdate"))) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		CALLS.add("showUpdateDialog:" + response.versionCode);
		new AlertDialog.Builder(context).setMessage(response.updateLog)
				.setPositiveButton("Update", buttonListener(context, response, STATUS_UPDATE))
				.setNeutralButton("Ignore", buttonListener(context, response, STATUS_IGNORE))
				.setNegativeButton("Not now", buttonListener(context, response, STATUS_NOT_NOW)).show();
	}

	private static DialogInterface.OnClickListener buttonListener(final Context context,
			final UpdateResponse response, final int status) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CALLS.add("dialogButton:" + status);
				if (dialogListener != null) {
					dialogListener.onClick(status);
				}
				if (status == STATUS_UPDATE && downloadListener != null) {
					download(context, response);
				}
			}
		};
	}

	/** The new version's package, written to the cache as a small file in place of the download. */
	private static void download(Context context, UpdateResponse response) {
		downloadListener.OnDownloadStart();
		File file = new File(context.getCacheDir(), "update-" + response.versionCode + ".apk");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(("versionCode=" + response.versionCode + "\n").getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		downloadListener.OnDownloadUpdate(100);
		downloadListener.OnDownloadEnd(DOWNLOAD_DONE, file.getAbsolutePath());
	}

	public static void startInstall(Context context, File file) {
		CALLS.add("startInstall:" + file);
	}
}
