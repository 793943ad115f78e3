/*
 * Edits a single number, either a daily step target or a step length in centimetres, chosen by the
 * "data" intent extra. Back returns that number as the activity result. Target mode shows 1 to 30
 * as thousands and starts from the "target" extra. Step-length mode shows 30 to 100 and starts at
 * 70, then asks the device for its stored value over a broadcast and moves the picker when the
 * reply arrives. The receiver is registered only in step-length mode and unregistered on destroy.
 */
package cn.mivetro.mysport.module.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pub.BaseActivity;

import com.lidroid.xutils.ViewUtils;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 设置各种目标界面
 */
public class BleSetTarget extends BaseActivity implements View.OnClickListener {
	private NumberPicker npTarget;
	/**
	 * BleDeviceManager.REQUEST_TARGET selects the step-target mode and REQUEST_STEP_LENGTH the
	 * step-length mode. Other values set no title.
	 */
	private int dataType = BleDeviceManager.REQUEST_TARGET;
	private boolean isRegister;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved mode of 0 is treated as absent. init later reads dataType again from the
		// intent's "data" extra, defaulting to REQUEST_TARGET.
		if (savedInstanceState != null) {
			int t = savedInstanceState.getInt("data");
			if (t != 0) {
				dataType = t;
			}
		}
		init();
	}

	/**
	 * 方法：初始化界面
	 */
	private void init() {
		//无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Comes after the window-feature request, which Android only accepts before content is
		// set.
		setContentView(R.layout.activity_set_target);
		ViewUtils.inject(this);
		dataType = getIntent().getIntExtra("data", BleDeviceManager.REQUEST_TARGET);
		initTitle();
		// 初始化NumberPicker
		initNp();
	}

	/**
	 * 方法：初始化Title条
	 */
	private void initTitle() {
		findViewById(R.id.layout_pub_title_back).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.layout_pub_title_content);
		TextView tvUnit = (TextView) findViewById(R.id.activity_np_setTarget_unit);
		if (dataType == BleDeviceManager.REQUEST_TARGET) {
			tvTitle.setText("运动目标设置");
			tvUnit.setText("步");
		} else if (dataType == BleDeviceManager.REQUEST_STEP_LENGTH) {
			tvTitle.setText("步长设置");
			tvUnit.setText("CM");
		}
	}

	/**
	 * 方法：初始化选择器
	 */
	private void initNp() {
		npTarget = (NumberPicker) findViewById(R.id.activity_np_setTarget);
		npTarget.setTextColor(Color.BLACK);
		npTarget.setSelectTextColor(getResources().getColor(R.color.cColorTheme));
		// The range is set before the default of 70 so the value fits, and only then is the device
		// queried.
		if (dataType == BleDeviceManager.REQUEST_STEP_LENGTH) {
			npTarget.setMinValue(30);
			npTarget.setMaxValue(100);
			npTarget.setValue(70);
			initTarget();
		} else {
			npTarget.setMinValue(1);
			npTarget.setMaxValue(30);
			// Each picker step is a thousand steps: value 6 shows as 6000.
			npTarget.setFormatter(new NumberPicker.Formatter() {
				
				@Override
				public String format(int value) {
					String result = Integer.toString(value) ;
					return result + "000";
				}
			});
			// Integer division drops the remainder, so a target of 6500 starts the picker at 6.
			int value = getIntent().getIntExtra("target", 6000);
			npTarget.setValue(value / 1000);
		}
		npTarget.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
			}
		});
		npTarget.setScale(false);
	}
	
	private void initTarget() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mivetro.ble.return_result");
		registerReceiver(broadcastReceiver, filter);
		// Tells onDestroy to unregister; target mode never registers, so the flag stays false
		// there.
		isRegister = true;
		// The reply arrives asynchronously on broadcastReceiver; until then the picker shows 70.
		sendBroadcast(new Intent("cn.mivetro.ble.get_user_info"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegister) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action) && action.equals("cn.mivetro.ble.return_result")) {
				String resutl = intent.getStringExtra("cn.mivetro.ble.return_action");
				boolean sucess = intent.getBooleanExtra("cn.mivetro.ble.return_sucess", false);
				if (sucess) {
					if ("cn.mivetro.ble.get_user_info".equals(resutl)) {
						// Byte 5 of the device's user-info payload is taken as the step length.
						// The length check skips shorter arrays, and the byte is sign-extended
						// when widened to int.
						byte[] datas = intent.getByteArrayExtra("data");
						if(datas != null && datas.length > 5){
							int lenth = datas[5];
							npTarget.setValue(lenth);
						}
					}
				}
			} 
		}
	};
	
	@Override
	public void onBack() {
		Intent intent = new Intent();
		if (dataType == BleDeviceManager.REQUEST_TARGET) {
			// Converts picker steps back to a step count: 6 returns 6000. Any mode other than
			// REQUEST_TARGET returns the raw value as stepLength.
			intent.putExtra("target", npTarget.getValue() * 1000);
		} else {
			intent.putExtra("stepLength", npTarget.getValue());
		}
		setResult(RESULT_OK, intent);
		super.onBack();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout_pub_title_back:
			onBack();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the mode under the same "data" key that onCreate reads back.
		outState.putInt("data", dataType);
		super.onSaveInstanceState(outState);
	}
}
