/*
 * Lets the user pick an alarm time with hour and minute pickers and a set of weekdays numbered 1
 * to 7, and shows the chosen time on an animated clock face. A caller can pass an existing time as
 * "HH:mm", a comma-separated day list and a position in the extras, and these fill in the
 * controls. Confirm returns result code 4096 with the time, the day list and any passed position.
 * Cancel returns 4097 with no data. The window is stretched to full size and inset by padding
 * scaled to the screen density.
 */
package cn.mivetro.mysport.module.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.CircleView;
import cn.mivetro.mysport.custom.ClockView;

import com.gc.materialdesign.views.ButtonFlat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class BleClockActivity extends Activity{
	/**
	 * Extra keys, used both to read the incoming values and to build the returned bundle.
	 */
	public static final String DATA_POSITION = "position";
	public static final String DATA_TIME = "time";
	public static final String DATA_DAYS = "days";
	private ButtonFlat btn_confirm;
	private ButtonFlat btn_cancle;
	private NumberPicker np_hour;
	private NumberPicker np_minute;
	/**
	 * One view per day value, 1 for circleView1 through 7 for circleView7; their chosen states
	 * make up the day list.
	 */
	private CircleView circleView1;
	private CircleView circleView2;
	private CircleView circleView3;
	private CircleView circleView4;
	private CircleView circleView5;
	private CircleView circleView6;
	private CircleView circleView7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_clock_activity);
		init();
	}

	private void init() {
		btn_confirm = (ButtonFlat) findViewById(R.id.btn_ble_clock_confirm);
		btn_cancle = (ButtonFlat) findViewById(R.id.btn_ble_clock_cancle);
		btn_confirm.setRippleSpeed(20);
		btn_cancle.setRippleSpeed(20);
		
		np_hour = (NumberPicker) findViewById(R.id.np_ble_clock_hour);
		np_minute = (NumberPicker) findViewById(R.id.np_ble_clock_minutes);
		circleView1 = (CircleView) findViewById(R.id.cv_ble_clock_detail_cv1);
		circleView2 = (CircleView) findViewById(R.id.cv_ble_clock_detail_cv2);
		circleView3 = (CircleView) findViewById(R.id.cv_ble_clock_detail_cv3);
		circleView4 = (CircleView) findViewById(R.id.cv_ble_clock_detail_cv4);
		circleView5 = (CircleView) findViewById(R.id.cv_ble_clock_detail_cv5);
		circleView6 = (CircleView) findViewById(R.id.cv_ble_clock_detail_cv6);
		circleView7 = (CircleView) findViewById(R.id.cv_ble_clock_detail_cv7);
		
		// Gives the pickers the current hour and minute as defaults. The confirm listener reuses
		// it to format the picked time, changing only its hour and minute.
		final Calendar calendar = Calendar.getInstance();
		np_hour.setMinValue(0);
		np_hour.setMaxValue(23);
		np_hour.setTextColor(getResources().getColor(R.color.color_Clock_text));
		np_hour.setUnit("时");
		np_hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		// Pads single digits to two characters, so 7 is shown as "07"; the minute picker below
		// does the same.
		np_hour.setFormatter(new NumberPicker.Formatter() {
			
			@Override
			public String format(int value) {
				String string = Integer.toString(value);
				if(value <10){
					string = "0" + string;
				}
				return string;
			}
		});
		
		np_minute.setUnit("分");
		np_minute.setMinValue(0);
		np_minute.setMaxValue(59);
		np_minute.setValue(calendar.get(Calendar.MINUTE));
		np_minute.setTextColor(getResources().getColor(R.color.color_Clock_text));
		np_minute.setFormatter(new NumberPicker.Formatter() {
			
			@Override
			public String format(int value) {
				String string = Integer.toString(value);
				if(value<10){
					string = "0"+string;
				}
				return string;
			}
		});
		final ClockView clockView = (ClockView) findViewById(R.id.clockView1);
		//使用ClockView
		np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				clockView.setHourAnimate(newVal);
			}
		});
		np_minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				clockView.setMinuteAnimate(newVal);
			}
		});
		// 对界面控件进行初始化calendar
		Bundle bundle = getIntent().getExtras();
		final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		if(bundle!=null){
			final String hm = bundle.getString(DATA_TIME);
			if(!TextUtils.isEmpty(hm)){
				final String time[] = hm.split(":");
				// Only a value with exactly one colon is applied, and both parts must be decimal
				// integers. For example, "07:30" sets the pickers to 7 and 30.
				if(time.length==2){
					np_hour.setValue(Integer.valueOf(time[0]));
					np_minute.setValue(Integer.valueOf(time[1]));
					// The clock hands are moved to the passed time 500 ms later, on the main
					// thread's handler, rather than right here.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							clockView.setHourAnimate(Integer.valueOf(time[0]));
							clockView.setMinuteAnimate(Integer.valueOf(time[1]));
						}
					}, 500);
				}
			}
			String td = bundle.getString(DATA_DAYS);
			if(!TextUtils.isEmpty(td)){
				String days[] = td.split(",");
				// Values outside 1 to 7 fall to the default case and mark nothing. For example,
				// "1,3,5" marks circleView1, circleView3 and circleView5.
				if(days.length!=1 || !TextUtils.isEmpty(days[0])){
					for (String d : days) {
						switch (Integer.valueOf(d)) {
						case 1:
							circleView1.setChoose(true);
							break;
						case 2:
							circleView2.setChoose(true);
							break;
						case 3:
							circleView3.setChoose(true);
							break;
						case 4:
							circleView4.setChoose(true);
							break;
						case 5:
							circleView5.setChoose(true);
							break;
						case 6:
							circleView6.setChoose(true);
							break;
						case 7:
							circleView7.setChoose(true);
							break;

						default:
							break;
						}
					}
				}
			}
		}
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				np_hour.update();
				np_minute.update();
				// Days are appended in ascending order, with a comma after each of 1 to 6 but not
				// after 7.
				StringBuilder days = new StringBuilder();
				if(circleView1.isChoose()){
					days.append(1).append(",");
				}
				if(circleView2.isChoose()){
					days.append(2).append(",");
				}
				if(circleView3.isChoose()){
					days.append(3).append(",");
				}
				if(circleView4.isChoose()){
					days.append(4).append(",");
				}
				if(circleView5.isChoose()){
					days.append(5).append(",");
				}
				if(circleView6.isChoose()){
					days.append(6).append(",");
				}
				if(circleView7.isChoose()){
					days.append(7);
				}
				// With no day chosen, a toast is shown and the activity stays open.
				if(days.length()==0){
					PubTool.showToast(BleClockActivity.this, "请选择闹钟日期");
				}else{
					// Drops the trailing comma, so days 2 and 5 give "2,5," and then "2,5". With
					// day 7 chosen the string already ends in a digit.
					if(days.lastIndexOf(",")==(days.length()-1)){
						days.deleteCharAt(days.length()-1);
					}
					Bundle bdSend = new Bundle();
					Bundle bdReceive = getIntent().getExtras();
					calendar.set(Calendar.HOUR_OF_DAY, np_hour.getValue());
					calendar.set(Calendar.MINUTE, np_minute.getValue());
					// The "HH:mm" pattern gives a zero-padded 24-hour time, so hour 7 and minute 5
					// become "07:05", the same shape the incoming extra is parsed from.
					bdSend.putString(DATA_TIME, dateFormat.format(calendar.getTime()));
					bdSend.putString(DATA_DAYS, days.toString());
					// The position is passed back only when the activity was started with extras;
					// Bundle.getInt yields 0 if that key is absent.
					if(bdReceive!=null){
						Log.e("修改数据");
						bdSend.putInt(DATA_POSITION, bdReceive.getInt(DATA_POSITION));
					}
					Intent intent = new Intent();
					intent.putExtras(bdSend);
					// 确认结果码
					setResult(4096, intent);
					finish();
				}
			}
		});
		// 取消按钮点击，退出此界面
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel result code, with no intent data.
				setResult(4097);
				finish();
			}
		});
		Window win = getWindow();
		float density = getResources().getDisplayMetrics().density;
		// Converts dp margins to pixels. At density 2.0 this gives 72, 64, 72 and 120 pixels for
		// left, top, right and bottom.
		win.getDecorView().setPadding((int)(36*density), (int)(32*density), (int)(36*density), (int)(60*density));
		WindowManager.LayoutParams lp = win.getAttributes();
		// The window fills the screen, so the decor padding above alone sets the visible margins
		// around the content.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
	}
}
