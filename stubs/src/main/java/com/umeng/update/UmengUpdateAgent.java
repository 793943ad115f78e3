// Stand-in for the Umeng update SDK (not available here): an update check compares the installed versionCode with
// latestVersionCode (settable by a run; null = the installed one) and answers on the main looper; calls go to CALLS.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UmengUpdateAgent {

	private static final int STATUS_YES = 0;
	private static final int STATUS_NO = 1;
	private static final int STATUS_UPDATE = 5;
	private static final int STATUS_IGNORE = 6;
	private static final int STATUS_NOT_NOW = 7;

	public static Integer latestVersionCode;
	public static String latestUpdateLog = "";
	public static final List<String> CALLS = new ArrayList<String>();

	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;

	public static void setDefault() {
		CALLS.add("setDefault");
		updateListener = null;
		dialogListener = null;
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

	/** Nothing is downloaded here, so the listener is only recorded. */
	public static void setDownloadListener(UmengDownloadListener listener) {
		CALLS.add("setDownloadListener");
	}

	public static void update(Context context) {
		check(context, "update");
	}

	public static void forceUpdate(Context context) {
		check(context, "forceUpdate");
	}

	/** Without a listener, a found update is offered in the agent's own dialog. */
	private static void check(final Context context, String call) {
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
				} else if (hasUpdate) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		CALLS.add("showUpdateDialog:" + response.versionCode);
		new AlertDialog.Builder(context).setMessage(response.updateLog)
				.setPositiveButton("Update", buttonListener(STATUS_UPDATE))
				.setNeutralButton("Ignore", buttonListener(STATUS_IGNORE))
				.setNegativeButton("Not now", buttonListener(STATUS_NOT_NOW)).show();
	}

	private static DialogInterface.OnClickListener buttonListener(final int status) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CALLS.add("dialogButton:" + status);
				if (dialogListener != null) {
					dialogListener.onClick(status);
				}
			}
		};
	}

	public static void startInstall(Context context, File file) {
		CALLS.add("startInstall:" + file);
	}
}
