/*
 * Lets the user pick a sleep window on four hour and minute pickers and returns it to the calling
 * activity. setup fills the pickers from a "time" extra or from defaults. Back, from the title
 * button or from the system key, always opens a confirm dialog: OK runs saveSleep, and cancel just
 * closes. saveSleep accepts only a start later in the day than the end, which is a window that
 * crosses midnight, and hands the four values back as result extras.
 */
package cn.mivetro.mysport.module.ble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.ResourceTool;
import cn.mivetro.mysport.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.NumberPicker.Formatter;

/**
 * 睡眠时间设置
 */
public class SleepTimeSetActivity extends Activity implements OnClickListener {

	// 睡眠开始-->小时
	@ViewInject(R.id.np_sleep_clock_st_hour)
	private NumberPicker npStHour;
	// 睡眠开始-->分钟
	@ViewInject(R.id.np_sleep_clock_st_minute)
	private NumberPicker npStMinute;
	// 睡眠结束-->小时
	@ViewInject(R.id.np_sleep_clock_et_hour)
	private NumberPicker npEtHour;
	// 睡眠结束-->分钟
	@ViewInject(R.id.np_sleep_clock_et_minute)
	private NumberPicker npEtMinute;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, and injection must
		// follow it so the @ViewInject pickers are filled before init uses them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_sleep_time_set);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		register();
		setup();
	}

	private void register() {
		findViewById(R.id.layout_pub_title_back).setOnClickListener(this);
	}

	private void setup() {
		((TextView) findViewById(R.id.layout_pub_title_content)).setText("睡眠时段设置");

		// These defaults, 21:00 to 07:01, are used when the activity is started without extras.
		String sHour = "21";
		String sMinute = "00";
		String eHour = "07";
		String eMinute = "01";

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Any extras bundle must carry "time" in the form "HH:mm~HH:mm"; for "22:30~06:15"
				// this yields "22", "30", "06" and "15".
				String[] ts = bundle.getString("time").split("~");
				sHour = ts[0].split(":")[0];
				sMinute = ts[0].split(":")[1];
				eHour = ts[1].split(":")[0];
				eMinute = ts[1].split(":")[1];
			}
		}

		npStHour.enableInput(false);
		npStHour.setMinValue(0);
		npStHour.setMaxValue(23);
		// Pads single digits so 7 shows as "07"; the same formatter is repeated for the other
		// three pickers.
		npStHour.setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				String result = Integer.toString(value);
				if (value < 10) {
					result = "0" + result;
				}
				return result;
			}
		});
		npStHour.setSelectTextColor(getResources().getColor(
				R.color.cColorTheme));
		// Integer.valueOf drops the leading zero, so "07" selects 7.
		npStHour.setValue(Integer.valueOf(sHour));

		npEtHour.enableInput(false);
		npEtHour.setMinValue(0);
		npEtHour.setMaxValue(23);
		npEtHour.setSelectTextColor(getResources().getColor(
				R.color.cColorTheme));
		npEtHour.setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				String result = Integer.toString(value);
				if (value < 10) {
					result = "0" + result;
				}
				return result;
			}
		});
		npEtHour.setValue(Integer.valueOf(eHour));

		npStMinute.setSelectTextColor(getResources().getColor(
				R.color.cColorTheme));
		npStMinute.enableInput(false);
		npStMinute.setMaxValue(0);
		npStMinute.setMaxValue(59);
		npStMinute.setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				String result = Integer.toString(value);
				if (value < 10) {
					result = "0" + result;
				}
				return result;
			}
		});
		npStMinute.setValue(Integer.valueOf(sMinute));

		npEtMinute.setSelectTextColor(getResources().getColor(
				R.color.cColorTheme));
		npEtMinute.enableInput(false);
		npEtMinute.setMaxValue(0);
		npEtMinute.setMaxValue(59);
		npEtMinute.setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				String result = Integer.toString(value);
				if (value < 10) {
					result = "0" + result;
				}
				return result;
			}
		});
		npEtMinute.setValue(Integer.valueOf(eMinute));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_pub_title_back:
			onBack();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	private void onBack() {
		final Dialog dialog = new Dialog(this,
				R.style.fx_android_tools_transparent_dialog);
		View dialogView = getLayoutInflater().inflate(
				R.layout.fx_android_tools_dialog_ok_cancel, null);

		TextView txtTitle = (TextView) dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_title);
		TextView txtContent = (TextView) dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_msg);
		View vOK = (View) dialogView.findViewById(ResourceTool.getId(this,
				"fx_android_tools_dialog_ok_cancel_btn_ok"));
		View vCancel = (View) dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_cancel);

		dialog.setContentView(dialogView);
		txtTitle.setText("提示");
		txtContent.setText("设置页面需要重启设备，是否保存?");

		// OK saves and closes. If saveSleep rejects the times it only shows a toast, and the lines
		// after it still dismiss the dialog and finish, so the activity closes without a result
		// set.
		vOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSleep();
				dialog.dismiss();
				finish();
			}
		});

		// Cancel leaves without calling setResult.
		vCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}

	private void saveSleep() {
		// The values are unpadded, so 7 becomes "7", and the result extras carry them in this
		// form.
		String sHour = Integer.toString(npStHour.getValue());
		String sMinute = Integer.toString(npStMinute.getValue());
		String eHour = Integer.toString(npEtHour.getValue());
		String eMinute = Integer.toString(npEtMinute.getValue());
		Calendar today = Calendar.getInstance();
		Calendar tomorrow = Calendar.getInstance();
		// HH:mm also parses single-digit fields, so "7:5" is accepted. Both times land on the same
		// day, so only the clock times are compared.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		Date td;
		Date tmd;
		try {
			td = dateFormat.parse(sHour + ":" + sMinute);
			tmd = dateFormat.parse(eHour + ":" + eMinute);
			today.setTime(td);
			tomorrow.setTime(tmd);
			// Passes only when the start is strictly later than the end: 21:00~07:01 passes, while
			// 01:00~06:00 and equal times fail.
			if (!today.after(tomorrow)) {
				PubTool.showToast(this, "请设置正确的睡眠时间！");
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("sHour", sHour);
		intent.putExtra("sMinute", sMinute);
		intent.putExtra("eHour", eHour);
		intent.putExtra("eMinute", eMinute);
		// The caller reads the window from the extras "sHour", "sMinute", "eHour" and "eMinute".
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}

}
