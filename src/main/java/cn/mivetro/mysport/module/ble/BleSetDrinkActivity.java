/*
 * Lets the user edit a timed reminder, either drinking or long sitting as chosen by the launching
 * intent, and stores one record per user and type. On create it reads the type, sets the title and
 * picker ranges, then fills the pickers and the seven day circles from the stored DrinkNoticeBean
 * or from defaults. Leaving the screen encodes the choices back into a bean. It broadcasts that
 * bean for the device, returns it as the activity result and replaces the stored row. Hours,
 * interval and days each use a packed form, explained where they are encoded and decoded.
 */
package cn.mivetro.mysport.module.ble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.ResourceTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.CircleView;
import cn.mivetro.mysport.pojo.DrinkNoticeBean;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.pub.GlobalVar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 类描述：设置久坐喝水提醒界面
 */
public class BleSetDrinkActivity extends BaseActivity {
	/**
	 * 类型
	 */
	public static final String DATA_TYPE = "data_type";
	
	/**
	 * 数据类型：饮水
	 */
	public static final int TYPE_DRINK = 1;
	/**
	 * 数据类型：久坐
	 */
	public static final int TYPE_LONG_SIT = 2;
	
	/**
	 * Holds TYPE_DRINK or TYPE_LONG_SIT. Later branches compare against the literal 1, so any
	 * value other than 1 gets the long-sit defaults and the long-sit broadcast action.
	 */
	private int dataType = 1;
	
	@ViewInject(R.id.layout_pub_title_back)
	private View back;
	@ViewInject(R.id.layout_pub_title_content)
	private TextView mTvTitle;
	
	@ViewInject(R.id.setDrinkTitle_np_interval)
	private NumberPicker npInterval;
	@ViewInject(R.id.setDrink_np_startTime)
	private NumberPicker npStartTime;
	@ViewInject(R.id.setDrink_np_endTime)
	private NumberPicker npEndTime;
	
	@ViewInject(R.id.setDrink_cv1)
	private CircleView cv1;
	@ViewInject(R.id.setDrink_cv2)
	private CircleView cv2;
	@ViewInject(R.id.setDrink_cv3)
	private CircleView cv3;
	@ViewInject(R.id.setDrink_cv4)
	private CircleView cv4;
	@ViewInject(R.id.setDrink_cv5)
	private CircleView cv5;
	@ViewInject(R.id.setDrink_cv6)
	private CircleView cv6;
	@ViewInject(R.id.setDrink_cv7)
	private CircleView cv7;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 方法：初始化方法
	 */
	private void init() {
		setContentView(R.layout.activity_set_drink);
		// Injection must follow setContentView and come before every step below, since they all
		// touch injected views. initData runs before initTitle because the title depends on
		// dataType, and the pickers get their ranges before refreshData sets values.
		ViewUtils.inject(this);
		initData();
		initTitle();
		initPicker();
		refreshData();
	}
	
	/**
	 * 方法：初始化数据
	 */
	private void initData() {
		dataType = getIntent().getIntExtra(DATA_TYPE, 1);
	}

	/**
	 * 方法：初始化Title栏
	 */
	private void initTitle() {
		switch(dataType){
		case TYPE_DRINK://饮水
			mTvTitle.setText("定时喝水提醒设置");
			break;
		case TYPE_LONG_SIT://久坐
			mTvTitle.setText("久坐提醒设置");
			break;
		default:
			break;
		}
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBack();
			}
		});
	}

	/**
	 * 方法：初始化选择器
	 */
	private void initPicker() {
		//间隔时间,范围是: 30分钟-3小时
		npInterval.setMinValue(1);
		npInterval.setMaxValue(6);
		npInterval.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int value) {
				// Picker values 1 to 6 are half-hour steps, so 2 is shown as 60 and 6 as 180
				// minutes.
				int v = value * 30;
				return Integer.toString(v);
			}
		});
		npInterval.setSelectTextColor(getResources().getColor(R.color.cColorTheme));
		//开始时间点和结束时间点,范围是:0点到23点
		npStartTime.setMinValue(0);
		npStartTime.setMaxValue(23);
		npStartTime.setFormatter(new NumberPicker.Formatter() {
			
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		npStartTime.setSelectTextColor(getResources().getColor(R.color.cColorTheme));
		//开始时间点和结束时间点,范围是:0点到23点
		npEndTime.setMinValue(0);
		npEndTime.setMaxValue(23);
		npEndTime.setFormatter(new NumberPicker.Formatter() {
			
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		npEndTime.setSelectTextColor(getResources().getColor(R.color.cColorTheme));
	}

	/**
	 * 方法：刷新数据
	 */
	private void refreshData() {
		DbUtils dbUtils = GlobalVar.getDbUtils();
		String userName = PreTool.getString("user_name", "", "user_info", this);
		try {
			// At most one row per user and type is expected, because onBack deletes matching rows
			// before saving.
			DrinkNoticeBean dBean = dbUtils.findFirst(Selector.from(DrinkNoticeBean.class).where("userName", "=", userName).and("type", "=", dataType));
			if (dBean != null) {
				refreshByBean(dBean);
			} else {
				// Defaults when nothing is stored: 08 to 18, every 60 minutes for type 1 or 120
				// minutes otherwise, with circles cv1 to cv5 selected and cv6 and cv7 left
				// untouched.
				npStartTime.setValue(8);
				npEndTime.setValue(18);
				if (dataType == 1) {
					npInterval.setValue(2);
				} else {
					npInterval.setValue(4);
				}
				cv1.setChoose(true);
				cv2.setChoose(true);
				cv3.setChoose(true);
				cv4.setChoose(true);
				cv5.setChoose(true);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 方法：点击返回按扭
	 */
	@Override
	public void onBack() {
		
		DrinkNoticeBean dBean = new DrinkNoticeBean();
		// The decimal hour's digits are reread as hex, so hour 18 is stored as 0x18 = 24;
		// refreshByBean undoes this with toHexString.
		dBean.setdStartHour(Integer.valueOf(npStartTime.getValue() + "", 16));
		dBean.setdEndHour(Integer.valueOf(npEndTime.getValue() + "", 16));
		// The interval is stored in minutes: picker value 4 becomes 120.
		dBean.setdInterval(npInterval.getValue() * 30);
		dBean.setType(dataType);
		dBean.setUserName(PreTool.getString("user_name", "", "user_info", this));
		StringBuilder sb = new StringBuilder();
		// After the reverse the string reads cv6 cv5 cv4 cv3 cv2 cv1 cv7, so bit 0 is cv7 and bit
		// i is cvi. With only cv1 to cv5 chosen this gives binary 0111110 = 62.
		sb.append(cv7.isChoose() ? 1 : 0).append(cv1.isChoose() ? 1 : 0).append(cv2.isChoose() ? 1 : 0)
		  .append(cv3.isChoose() ? 1 : 0).append(cv4.isChoose() ? 1 : 0).append(cv5.isChoose() ? 1 : 0)
		  .append(cv6.isChoose() ? 1 : 0).reverse();
		int days = Integer.valueOf(sb.toString(), 2);
		dBean.setdEnableWeek(days);
		//发送广播，更新设备(先更新，再保存)
		Intent intent = new Intent();
		if (dataType == 1) {
			intent.setAction("cn.mivetro.ble.drink_notice");
		} else {
			intent.setAction("cn.mivetro.ble.long_sit_notice");
		}
		intent.putExtra("drinkAndSportNotice", dBean);
		// Sent before the database write, so the device still receives the settings if saving then
		// throws DbException.
		sendBroadcast(intent);
		//更新设置界面
		Intent intentResult = new Intent();
		Log.e(dBean);
		intentResult.putExtra("data", dBean);
		setResult(RESULT_OK, intentResult);
		//保存数据
		try {
			// Deleting the matching user and type rows before saving keeps a single record per
			// pair, which refreshData relies on through findFirst.
			GlobalVar.getDbUtils().delete(DrinkNoticeBean.class, WhereBuilder.b("userName", "=", PreTool.getString("user_name", "", "user_info", this)).and("type", "=", dataType));
			GlobalVar.getDbUtils().save(dBean);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			// This is in finally, so the screen closes with its transition whether or not the save
			// succeeded.
			super.onBack();
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
		}
	}
	/**
	 * 通过bean刷新数据
	 * @param dBean
	 */
	private void refreshByBean(DrinkNoticeBean dBean) {
		Log.e(dBean);
		// Reverses the hex packing from onBack: stored 24 gives "18", which is parsed as decimal
		// 18.
		npStartTime.setValue(Integer.valueOf(Integer.toHexString(dBean.getdStartHour())));
		npEndTime.setValue(Integer.valueOf(Integer.toHexString(dBean.getdEndHour())));
		// Converts minutes back to picker steps: 120 / 30 = 4.
		npInterval.setValue(dBean.getdInterval() / 30);
		int d = dBean.getdEnableWeek();
		String dayStr = Integer.toBinaryString(d);
		// Left-pads the binary form to seven digits, then reverses it so that index i holds bit i.
		// For example, 3 is "11", padded to "0000011" and reversed to "1100000".
		int count = 7 - dayStr.length();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append("0");
		}
		sb.append(dayStr).reverse();
		Log.e(sb);
		// Index 0 (bit 0) belongs to cv7, matching the order used when encoding.
		cv7.setChoose(Integer.valueOf(String.valueOf(sb.charAt(0))) == 1);
		int length = sb.length();
		for (int i = 1; i < length; i++) {
			// Indices 1 to 6 are resolved by id name setDrink_cvN, which gives the same circles as
			// cv1 to cv6.
			int id = ResourceTool.getId(this, "setDrink_cv" + i);
			CircleView cv = (CircleView) findViewById(id);
			int d1 = Integer.valueOf(String.valueOf(sb.charAt(i)));
			Log.e(d1);
			cv.setChoose(d1 == 1);
		}
	}
}
