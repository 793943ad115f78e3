/*
 * Static helpers that build and show dialogs for an Activity or Context, using either
 * AlertDialog.Builder or the library's layouts, which are looked up by name through ResourceTool.
 * The show methods mostly delegate to the build methods; for example, showOkCancelDialog calls
 * buildOkCancelDialog, and both single-choice builders go through buildChoiseDialog. The time and
 * date pickers keep the user's last choice in static fields shared by every call. A cancel resets
 * those fields to -1, and the dismiss handler writes the formatted value into the given EditText
 * only when they hold a real choice.
 */
package cn.mivetro.android.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.mivetro.android.tools.custom.CustomDialog;
import cn.mivetro.android.tools.custom.MessageDialog;
import cn.mivetro.android.tools.custom.WaittingMessageDialog;

import java.util.Calendar;

/**
 * 对话框辅助类
 *
 */
public abstract class DialogTool {

	/**
	 * 对话框确定事件
	 */
	public interface OnDialogClickListener {
		/**
		 * In buildOkCancelDialog this runs after the dialog has already been dismissed, so the
		 * dialog passed in is no longer showing.
		 */
		void onClick(Dialog dialog);
	}

	// 时间对话框选择时的时间值，如果没有选择，那么为-1
	private static int mHourOfDay = -1;
	// 分钟
	private static int mMinute = -1;

	// 日期
	private static int mYear = -1;
	/**
	 * Month exactly as DatePicker reports it, counted from 0, so the date string adds 1. Together
	 * with mYear and mDay, -1 means no date is pending.
	 */
	private static int mMonth = -1;
	private static int mDay = -1;

	/**
	 * 构造一个选择对话框，对话框界面由安卓系统提供
	 */
	private static AlertDialog.Builder buildChoiseDialog(final Activity act,
			int listResourceId, CharSequence[] items, int checkedItem,
			final DialogInterface.OnClickListener clickListener,
			final DialogInterface.OnClickListener positiveListener, String title,
			String positiveText, String negativeText) {
		// An empty string selects the library's default confirm text. A null leaves positiveText
		// null, which below both drops the positive button and switches to a plain item list.
		if ("".equals(positiveText))
			positiveText = act.getString(ResourceTool.getStringId(act,
					"fx_android_tools_pub_confirm"));
		if ("".equals(negativeText))
			negativeText = act.getString(ResourceTool.getStringId(act,
					"fx_android_tools_pub_cancel"));

		// Every button and list choice below is added to this builder, and callers either create()
		// it or show() it directly.
		AlertDialog.Builder builder = new AlertDialog.Builder(act)
				.setTitle(title);
		// With a positive button, a tap only moves the radio mark (checkedItem is the initial
		// one), and the choice is confirmed by the button. Without one, setItems gives a plain
		// list, where a tap on an item closes the dialog.
		if (positiveText != null) {
			// single choice list
			builder.setPositiveButton(positiveText, positiveListener);
			// A non-null items array takes priority, and listResourceId is then ignored; callers
			// with an array pass 0 for it.
			if (items == null)
				builder.setSingleChoiceItems(listResourceId, checkedItem,
						clickListener);
			else
				builder.setSingleChoiceItems(items, checkedItem, clickListener);
		} else {
			// choise list
			if (items == null)
				builder.setItems(listResourceId, clickListener);
			else
				builder.setItems(items, clickListener);
		}
		// A null negativeText means no cancel button. Otherwise the listener does nothing, because
		// AlertDialog buttons close the dialog on their own.
		if (negativeText != null)
			builder.setNegativeButton(negativeText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
		return builder;
	}

	/**
	 * 构造一个“是/否”对话框
	 * 
	 * @param act
	 *            界面中的Activity
	 * @param title
	 *            对话框标题
	 * @param msg
	 *            对话框消息
	 * @param okClickListener
	 *            确定事件
	 * @return Dialog
	 */
	public static Dialog buildOkCancelDialog(final Activity act, String title,
			String msg, final OnDialogClickListener okClickListener) {
		// The dialog uses the library's transparent style, and its content comes from the
		// ok_cancel layout, so every view ID below must exist in that layout.
		final Dialog dialog = new Dialog(act,
				ResourceTool.getStyleId(act, "fx_android_tools_transparent_dialog"));
		final View dialogView = act
				.getLayoutInflater()
				.inflate(
						ResourceTool.getLayoutId(act,
								"fx_android_tools_dialog_ok_cancel"), null);
		TextView txtTitle = (TextView) dialogView
				.findViewById(ResourceTool.getId(act,
						"fx_android_tools_dialog_ok_cancel_title"));
		TextView txtContent = (TextView) dialogView
				.findViewById(ResourceTool.getId(act,
						"fx_android_tools_dialog_ok_cancel_msg"));
		View vOK = dialogView.findViewById(ResourceTool.getId(act,
				"fx_android_tools_dialog_ok_cancel_btn_ok"));
		View vCancel = dialogView.findViewById(ResourceTool.getId(act,
				"fx_android_tools_dialog_ok_cancel_btn_cancel"));
		dialog.setContentView(dialogView);
		// A null title or msg leaves whatever text the layout already holds.
		if (title != null)
			txtTitle.setText(title);
		if (msg != null)
			txtContent.setText(msg);
		vOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so the OK listener sees a dialog that is already
				// closed. Cancel only dismisses it.
				dialog.dismiss();
				if (okClickListener != null)
					okClickListener.onClick(dialog);
			}
		});
		vCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 构造一个单选对话框，对话框界面由安卓系统提供
	 */
	public static Dialog buildSingleChoiceDialog(Activity act,
			CharSequence[] items, int checkedItem,
			DialogInterface.OnClickListener clickListener,
			DialogInterface.OnClickListener positiveListener, String title,
			String positiveText, String negativeText) {
		// Passes 0 as the list resource because items is used instead; a null positiveText gives a
		// plain list rather than radio items.
		AlertDialog.Builder builder = buildChoiseDialog(act, 0, items,
				checkedItem, clickListener, positiveListener, title,
				positiveText, negativeText);
		return builder.create();
	}

	/**
	 * 构造一个单选对话框，对话框界面由安卓系统提供
	 */
	public static Dialog buildSingleChoiceDialog(Activity act,
			int listResourceId, int checkedItem,
			DialogInterface.OnClickListener clickListener,
			DialogInterface.OnClickListener positiveListener, String title,
			String positiveText, String negativeText) {
		// Passes null for items so that buildChoiseDialog reads the entries from listResourceId.
		AlertDialog.Builder builder = buildChoiseDialog(act, listResourceId,
				null, checkedItem, clickListener, positiveListener, title,
				positiveText, negativeText);
		return builder.create();
	}

	/**
	 * 显示自定义对话框
	 * 
	 * @param act
	 * @param view
	 * @param doCloseView
	 */
	public static void showCustomDialog(Activity act, View view,
			View... doCloseView) {
		// The content view and the views that should close it are handed to CustomDialog, which is
		// shown at once.
		new CustomDialog(act, view, doCloseView).show();
	}

	/**
	 * 显示消息对话框，只带一个“确定”按钮，长消息，也就是非标题显示的信息
	 * 
	 * @param act
	 *            Activity
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 * @param finish
	 *            是否关闭Activity
	 */
	public static void showDefaultDialog(final Activity act, String title,
			CharSequence msg, final boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		// With a null title, msg becomes the title and no message body is set. For example, (null,
		// "Saved") shows "Saved" as the title only.
		builder.setTitle(title == null ? msg : title);
		// Back can close the dialog without calling the button listener, so act is finished only
		// when the confirm button is pressed.
		builder.setCancelable(true);
		builder.setPositiveButton(
				ResourceTool
						.getStringId(act, "fx_android_tools_pub_confirm"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finish)
							act.finish();
					}
				});
		if (title != null)
			builder.setMessage(msg);
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 显示消息对话框，只带一个“确定”按钮，短消息，也就是非标题显示的信息
	 * 
	 * @param act
	 *            Activity
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 * @param finish
	 *            是否关闭Activity
	 */
	public static void showDialog(final Activity act, String title,
			CharSequence msg, final boolean finish) {
		// Wraps the finish flag in a View listener and delegates to the MessageDialog overload.
		showDialog(act, title, msg, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (finish)
					act.finish();
			}
		});
	}

	/**
	 * 显示消息对话框，只带一个“确定”按钮，短消息，也就是非标题显示的信息
	 * 
	 * @param act
	 *            Activity
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 */
	public static void showDialog(Activity act, String title, CharSequence msg,
			View.OnClickListener clickListener) {
		// The clickListener is handed to MessageDialog for its OK action; what happens on close is
		// left to that class.
		MessageDialog dialog = new MessageDialog(act, title, msg);
		dialog.setOkClickListener(clickListener);
		dialog.show();
	}

	/**
	 * 显示消息对话框，只带一个“确定”按钮，长消息，也就是非标题显示的信息
	 * 
	 * @param act
	 *            Activity
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 */
	public static void showDefaultDialog(Activity act, String title,
			CharSequence msg, DialogInterface.OnClickListener okClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		// Same title and message rule as the other showDefaultDialog overload, but here the
		// caller's listener runs on confirm.
		builder.setTitle(title == null ? msg : title);
		builder.setPositiveButton(
				ResourceTool
						.getStringId(act, "fx_android_tools_pub_confirm"),
				okClickListener);
		if (title != null)
			builder.setMessage(msg);
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 展示信息（较长的信息，需要滚动查看）
	 * 
	 * @param act
	 *            Activity
	 * @param title
	 *            标题
	 * @param msgResource
	 *            assets下的消息文件名称
	 */
	public static void showInfoDialog(Activity act, String title,
			String msgResource) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		// A null listener means the confirm button only closes the dialog.
		builder.setPositiveButton(
				ResourceTool
						.getStringId(act, "fx_android_tools_pub_confirm"),
				null);
		// The whole assets file is read into one string and shown as the message, which
		// AlertDialog scrolls when it is long.
		builder.setMessage(PubTool.readAssetsFileAsString(act, msgResource));
		builder.create().show();
	}

	/**
	 * 显示“确定”，“取消”对话框
	 * 
	 * @param act
	 *            Activity
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 * @param okClickListener
	 */
	public static void showOkCancelDialog(final Activity act, String title,
			String msg, final OnDialogClickListener okClickListener) {
		Dialog dialog = buildOkCancelDialog(act, title, msg, okClickListener);
		dialog.show();
	}

	/**
	 * 显示单选对话框，对话框界面由安卓系统提供
	 */
	public static void showSingleChoiceDialog(Activity act,
			CharSequence[] items, int checkedItem,
			DialogInterface.OnClickListener positiveListener, String title,
			String positiveText, String negativeText) {
		AlertDialog.Builder builder = buildChoiseDialog(act, 0, items,
				checkedItem, null, positiveListener, title, positiveText,
				negativeText);
		builder.show();
	}

	/**
	 * 显示单选对话框，对话框界面由安卓系统提供
	 */
	public static void showSingleChoiceDialog(Activity act, int listResourceId,
			int checkedItem, DialogInterface.OnClickListener positiveListener,
			String title, String positiveText, String negativeText) {
		Dialog dialog = buildSingleChoiceDialog(act,
				listResourceId, checkedItem, null, positiveListener, title,
				positiveText, negativeText);
		dialog.show();
	}

	/**
	 * 显示版本信息对话框，点击“确定”后将当前版本记录到preName对应的SharedPreferences中
	 * 
	 * @param activity
	 * @param softVersionPreKey
	 *            记录版本信息的key
	 * @param PositiveButtonText
	 *            “确定”按钮的文本
	 * @param msgAssetsFileName
	 *            ，显示信息的assets下的资源文件名称
	 */
	public static void showVersionInfoDialog(final Activity activity,
			final String currentVersion, String versionUpdateTitle,
			String msgAssetsFileName, String PositiveButtonText,
			final String softVersionPreKey, final String preName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The title is versionUpdateTitle followed by the version in brackets, for example
		// "Update" and "1.2" become "Update[1.2]". String.valueOf turns a null title into the text
		// "null".
		builder.setTitle(new StringBuilder(String.valueOf(versionUpdateTitle)).append("["
				+ currentVersion + "]").toString());
		// Closing with back, or in any other way besides the button, stores nothing, so the
		// current version is saved only by an explicit confirm.
		builder.setCancelable(true);
		builder.setPositiveButton(PositiveButtonText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saves currentVersion under softVersionPreKey in the preference store
						// named preName.
						PreTool.putString(softVersionPreKey, currentVersion,
								preName, activity);
					}
				});
		builder.setMessage(PubTool.readAssetsFileAsString(activity,
				msgAssetsFileName));
		builder.create().show();
	}

	/**
	 * 显示等待对话框
	 * 
	 * @param act
	 * @param dialogTitle
	 * @param dialogMessage
	 * @param waittingDialogCancelable
	 * @param doInBackgroundThread
	 * @param asyncTask
	 */
	public static Dialog showWattingDialog(final Activity act,
			String dialogTitle, String dialogMessage,
			boolean waittingDialogCancelable,
			final Thread[] doInBackgroundThread,
			final AsyncTask<?, ?, ?>... asyncTask) {
		// Title and message go both to the WaittingMessageDialog constructor and to the inflated
		// wait layout, which then replaces the content view.
		Dialog dialog = new WaittingMessageDialog(act, dialogTitle,
				dialogMessage);

		View dialogView = act.getLayoutInflater().inflate(
				ResourceTool.getLayoutId(act, "fx_android_tools_dialog_wait"),
				null);
		// Null or whitespace-only text leaves the layout's own default in place.
		if (dialogTitle != null && dialogTitle.trim().length() > 0)
			((TextView) dialogView.findViewById(ResourceTool.getId(act,
					"dialog_wait_title"))).setText(dialogTitle);
		if (dialogMessage != null && dialogMessage.trim().length() > 0)
			((TextView) dialogView.findViewById(ResourceTool.getId(act,
					"dialog_wait_msg"))).setText(dialogMessage);
		// Every way of dismissing the dialog, whether by the caller, by back when it is
		// cancelable, or otherwise, stops the background work that was passed in.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Threads already flagged as interrupted are skipped, and exceptions thrown by
				// interrupt() are ignored, so one failing thread does not stop the rest or the
				// AsyncTask loop.
				if (doInBackgroundThread != null
						&& doInBackgroundThread.length > 0)
					for (int i = 0; i < doInBackgroundThread.length; i++)
						if (doInBackgroundThread[i] != null
								&& !doInBackgroundThread[i].isInterrupted())
							try {
								doInBackgroundThread[i].interrupt();
							} catch (Exception e) {
							}
				// Each task not yet cancelled gets cancel(true), which may also interrupt its
				// worker thread.
				if (asyncTask != null && asyncTask.length > 0)
					for (int i = 0; i < asyncTask.length; i++)
						if (asyncTask[i] != null
								&& !asyncTask[i].isCancelled())
							asyncTask[i].cancel(true);
			}
		});
		dialog.setContentView(dialogView);
		// When waittingDialogCancelable is false, back cannot close it, and the caller must
		// dismiss the returned dialog when the work ends.
		dialog.setCancelable(waittingDialogCancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * 弹出时间选择对话框
	 * 
	 * @param context
	 *            上下文
	 * @param edtTime
	 *            时间输入框
	 * @param hourOfDay
	 *            时间设置初始值的小时数
	 * @param minute
	 *            时间设置初始值的分钟数
	 */
	public static void showTimePickerDialog(Context context,
			final EditText edtTime, int hourOfDay, int minute) {
		// -1 for hourOfDay or minute starts the picker at the current hour or minute. The final
		// true selects a 24-hour picker.
		TimePickerDialog timePickerDialog = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timPicker, int hourOfDay,
							int minute) {
						// This only records the choice. The EditText is written later in
						// onDismiss, which runs after the picker closes.
						mHourOfDay = hourOfDay;
						mMinute = minute;
					}
				}, hourOfDay == -1 ? Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY) : hourOfDay,
				minute == -1 ? Calendar.getInstance().get(Calendar.MINUTE)
						: minute, true);

		timePickerDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// A cancel clears the pending choice, so the dismiss that follows it
						// writes nothing.
						mHourOfDay = -1;
						mMinute = -1;
					}
				});

		timePickerDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The hour and minute are passed to StringTool.fillLeft with '0' and width
						// 2 and joined with ":". Because the fields are static and cleared only on
						// cancel, a choice made earlier stays in them until the next set or
						// cancel.
						if (mHourOfDay != -1 && mMinute != -1)
							edtTime.setText(StringTool.fillLeft(
									mHourOfDay + "", '0', 2)
									+ ":"
									+ StringTool.fillLeft(mMinute + "", '0', 2));
					}
				});
		timePickerDialog.show();
	}

	/**
	 * 弹出日期选择对话框
	 * 
	 * @param context
	 *            上下文
	 * @param edtDate
	 *            日期输入框
	 * @param year
	 *            日期设置初始值的年，-1为当前
	 * @param month
	 *            日期设置初始值的月,-1为当前
	 * @param day
	 *            日期设置初始值的日,-1为当前
	 */
	public static void showDateDialog(Context context, final EditText edtDate,
			int year, int month, int day) {
		// Each -1 argument is replaced by the current year, month or day. The month is taken from
		// Calendar.MONTH, which counts from 0, just as DatePicker does.
		DatePickerDialog datePickerDialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The choice is held here until onDismiss formats it; the EditText is not
						// touched yet.
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
					}
				}, year == -1 ? Calendar.getInstance().get(Calendar.YEAR)
						: year, month == -1 ? Calendar.getInstance().get(
						Calendar.MONTH) : month,
				day == -1 ? Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
						: day);

		datePickerDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Clearing all three fields on cancel makes the dismiss handler skip the
						// write.
						mYear = -1;
						mMonth = -1;
						mDay = -1;
					}
				});

		datePickerDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mYear != -1 && mMonth != -1 && mDay != -1) {
							// The format is year-month-day. The month gets 1 added because
							// DatePicker counts from 0, so monthOfYear 2 becomes 3, and the month
							// and day are then padded through StringTool.fillLeft with '0' to
							// width 2.
							final String mDateString = mYear
									+ "-"
									+ StringTool.fillLeft(
											(mMonth + 1) + "", '0', 2)
									+ "-"
									+ StringTool.fillLeft(mDay + "", '0', 2);
							// A null edtDate lets the picker run without any field to write into.
							if (edtDate != null) {
								edtDate.setText(mDateString);
							}
						}
					}
				});
		datePickerDialog.show();
	}

	/**
	 * 对话框，是否退出当前Activity
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showExitDialog(final Context context,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title, button texts and message are all string resource IDs found by name. A null
		// negative listener makes cancel only close the dialog.
		builder.setTitle(ResourceTool.getStringId(context,
				"fx_android_tools_pub_quit"));
		// The caller's listener does the actual exit; this method itself does not finish anything.
		builder.setPositiveButton(
				ResourceTool
						.getStringId(context, "fx_android_tools_pub_confirm"),
				onClickListener);
		builder.setNegativeButton(
				ResourceTool
						.getStringId(context, "fx_android_tools_pub_cancel"),
				null);
		builder.setMessage(ResourceTool.getStringId(context,
				"fx_android_tools_pub_quit_confirm"));
		builder.create().show();
	}

	/**
	 * 对话框，是否退出登录
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showLogoutDialog(final Context context,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Same structure as showExitDialog, but with the logout strings; the caller's listener
		// carries out the logout on confirm.
		builder.setTitle(ResourceTool.getStringId(context,
				"fx_android_tools_pub_logout"));
		builder.setPositiveButton(
				ResourceTool
						.getStringId(context, "fx_android_tools_pub_confirm"),
				onClickListener);
		builder.setNegativeButton(
				ResourceTool
						.getStringId(context, "fx_android_tools_pub_cancel"),
				null);
		builder.setMessage(ResourceTool.getStringId(context,
				"fx_android_tools_pub_logout_confirm"));
		builder.create().show();
	}
}
