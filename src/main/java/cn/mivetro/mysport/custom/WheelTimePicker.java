/*
 * Builds an hour and minute picker from two scrolling number wheels inflated from a layout, filled
 * with two-digit strings "00" to "23" and "00" to "59". Each wheel's selection callback stores the
 * chosen text and posts a message to a Handler, which then reports the current hour and minute
 * together to the registered listener. init must run the data, view and listener setup in that
 * order, because the wheels are found in the inflated layout and fed the lists built first.
 */
package cn.mivetro.mysport.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.wheel.ScrollerNumberPicker;

import java.util.ArrayList;

public class WheelTimePicker extends LinearLayout{

	public interface HourAndMinuteListener {
		public void hourAndMinute(String hour, String minute);
	}
	
	private int mDefaultHour = 1;
	private int mDefaultMinute = 1;
	private ArrayList<String> mHourArray = new ArrayList<String>();
	private ArrayList<String> mMinuteArray = new ArrayList<String>();
	private Context mContext;
	private View mView;
	private ScrollerNumberPicker mHourWheelView;
	private ScrollerNumberPicker mMinuteWheelView;
	private HourAndMinuteListener mHourAndMinuteListener;
	
	private String mHour = "00";
	private String mMinute = "00";
	private final static int REFRESH_VIEW = 1;
	
	public WheelTimePicker(Context context) {
		super(context);
		init(context);
	}

	public WheelTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public WheelTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		initData();
		initView();
		initInfo();
	}
	
	private void initInfo(){
		mHourWheelView.setData(mHourArray);
		mMinuteWheelView.setData(mMinuteArray);
		mHourWheelView.setOnSelectListener(new ScrollerNumberPicker.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Null or empty selections are ignored, so the stored value keeps the last valid
				// choice.
				if (text != null && !text.equals("")) {
					mHour = text;
					// The listener is not called here directly. The Handler processes the message
					// later, and it reports both fields as they stand at that time.
					Message message = new Message();
					message.what = REFRESH_VIEW;
					handler.sendMessage(message);
				}
			}
		});
		mMinuteWheelView.setOnSelectListener(new ScrollerNumberPicker.onSelectListener() {
			@Override
			public void onSelect(String text) {
				if (text != null && !text.equals("")) {
					mMinute = text;
					Message message = new Message();
					message.what = REFRESH_VIEW;
					handler.sendMessage(message);
				}
			}
		});
	}
	
	private void initData() {
		for (int i = 0; i < 24; i++) {
			mHourArray.add((i < 10 ? "0" + i : "" + i));
		}
		
		for (int j = 0; j < 60; j++) {
			mMinuteArray.add((j < 10 ? "0" + j : "" + j) );
		}
	}
	
	private void initView() {
		setOrientation(VERTICAL);
		// Inflating with a null root means the layout's own root layout parameters are not applied
		// when it is added here.
		mView = LayoutInflater.from(mContext).inflate(R.layout.wheel_time_picker, null);
		addView(mView);
		mHourWheelView = (ScrollerNumberPicker) mView.findViewById(R.id.hour);
		mMinuteWheelView = (ScrollerNumberPicker) mView.findViewById(R.id.minute);
	}
	
	/**
	 * Matching is exact on the two-digit strings: "7" finds no hour, while "07" selects index 7. A
	 * value that matches no entry leaves that wheel unchanged and shows a toast. This method does
	 * not notify the listener.
	 */
	public void setDefaultHourAndMinute(String hour,String minute){
		boolean h = false,m = false;
		for(int i=0;i<mHourArray.size();i++){
			if(hour.equals(mHourArray.get(i))){
				mDefaultHour = i;
				mHourWheelView.setSelected(mDefaultHour);
				mHour = hour;
				h = true;
			}
		}
		for(int i=0;i<mMinuteArray.size();i++){
			if(minute.equals(mMinuteArray.get(i))){
				mDefaultMinute = i;
				mMinuteWheelView.setSelected(mDefaultMinute);
				mMinute = minute;
				m = true;
			}
		}
		if(!h || !m){
			Toast.makeText(mContext, "请设置正确的时间格式", Toast.LENGTH_LONG).show();
		}
	}
	
	public void setHourAndMinuteListener(HourAndMinuteListener l){
		this.mHourAndMinuteListener = l;
	}
	
	public String getHour(){
		return mHour;
	}
	
	public String getMinute(){
		return mMinute;
	}
	
	/**
	 * 通知监听器当前选中的时和分
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		// The Handler was created without a Looper argument, so it runs on the looper of the
		// thread that built the view. Only REFRESH_VIEW messages reach the listener.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				if(mHourAndMinuteListener!=null){
					mHourAndMinuteListener.hourAndMinute(mHour, mMinute);
				}
				break;
			default:
				break;
			}
		};
	};
	
}
