/*
 * Drives one analysis screen that shows either step (sport) or sleep statistics for a day, a
 * Monday-to-Sunday week or a calendar month, chosen by DATA_TYPE and timeType from the launching
 * Intent. onCreate runs the init steps in a fixed order, and initData then starts either the
 * inherited fetchers (getSelectedTrackerData, getSleepData) or the get*Data loaders. The loaders
 * write the period label into mTvDate and start an AsyncTask that fetches JSON through
 * InterfaceTool. Day results are drawn on the IntervalChart by the overridden showTraceData and
 * showSleepData callbacks; week and month results are drawn on the StackBarChart by the dispose
 * methods, and every path also fills the four summary slots and score of mLineAnimateView. The
 * text of mTvDate doubles as shared state: swipes, arrows and month parsing read the current
 * period back from it, so its formats must match the parsers.
 */
package cn.mivetro.mysport.module.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.LineAnimateView;
import cn.mivetro.mysport.custom.chart.IntervalChart;
import cn.mivetro.mysport.custom.chart.StackBarChart;
import cn.mivetro.mysport.custom.chart.data.IntervalData;
import cn.mivetro.mysport.custom.chart.data.IntervalEntry;
import cn.mivetro.mysport.custom.chart.data.StackBarData;
import cn.mivetro.mysport.custom.customcalendar.roomorama.caldroid.CaldroidFragment;
import cn.mivetro.mysport.custom.customcalendar.roomorama.caldroid.CaldroidListener;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.module.fragment.BaseDataFragment;
import cn.mivetro.mysport.pojo.DaySleep;
import cn.mivetro.mysport.pojo.DayTrace;
import cn.mivetro.mysport.pojo.response.DaySleepResponse;
import cn.mivetro.mysport.pojo.response.DayTraceResponse;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.InterfaceTool;
import cn.mivetro.mysport.tools.TimeUtil;

import com.gc.materialdesign.views.ButtonIcon;
import com.github.mikephil.charting.utils.Utils;
import com.rey.slidelayout.SlideLayout;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Acts both as the screen and as the gesture listener for its charts. onTouch forwards raw touches
 * from the two charts and the no-data text into mGestureDetector, which reports flings back to
 * onFling.
 */
public class SportAnalysisActivity extends BaseDataFragment implements GestureDetector.OnGestureListener, View.OnTouchListener{
	/**
	 * Intent extra keys read in initClick and written by rightIn and the sport/sleep switch.
	 * TYPE_NAME carries TYPE_SPORT or TYPE_SLEEP, DATE_VALUE a time in milliseconds, and TIME_TYPE
	 * the period mode.
	 */
	public static String TYPE_NAME = "type";
	public static String DATE_VALUE = "day";
	public static String TIME_TYPE = "time_type";
	public static final int TYPE_SPORT = 0X2001;
	public static final int TYPE_SLEEP = 0X2002;

	public static final int DATASELECT_STEP = 4;
	public static final int DATASELECT_DIS = 5;
	public static final int DATASELECT_HEAT = 6;
	public int dataType = DATASELECT_STEP;

	private StackBarChart mStackBarChart;
	private IntervalChart mIntervalChart;
	private LineAnimateView mLineAnimateView;
	private CaldroidFragment myCalendar;
	private SlideLayout slideLayout;
	private GestureDetector mGestureDetector;
	private ImageView mIvSelectDate;
	private ImageView mIvTriangle;
	private ButtonIcon mBtnIconRight;
	private TextView mTvDate;
	private TextView mTvMain;
	private TextView mTvSecondary;
	private View mLefrArrow;
	private View mRightArrow;
	private View mViewTitleBack;
	private TextView mTvNodata;
	private View layoutSleepDes;
	private View layoutSleppDes2;

	/**
	 * DATA_TYPE selects sport or sleep handling for the whole life of the instance; switching
	 * kinds restarts the activity instead of changing this field. timeType is 0 for day, 1 for
	 * week and 2 for month, and the mode buttons and calendar selection change it in place.
	 */
	private int DATA_TYPE = TYPE_SPORT;
	private int timeType = 0;
	/**
	 * Starting date for initData. It is replaced by the DATE_VALUE extra when present, or by
	 * yesterday for sleep launched without a date.
	 */
	private Date mDefaultDate = new Date();// 初始化时间
	/**
	 * Holds the week/month navigator inflated in initTop. mTvMain, mTvSecondary and both arrows
	 * live inside this popup's content, not in the activity layout.
	 */
	private PopupWindow popupWindow;
	private int GET_DATA_DELAY_TIME = 800;
	private Handler mHandlerToGetData;
	// ===================底部选择==================
	private View mVWeek;
	/**
	 * Mode buttons that showDateSelect fades in and out together. isShow tracks whether they are
	 * faded in, and every fade path flips it so the next animation starts from the right alpha.
	 */
	private View mVMonth;
	private View mVDay;
	/**
	 * Monday-first labels. Index i matches DAY_OF_WEEK minus 2, with Sunday wrapped to 6, as
	 * computed in the week dispose methods.
	 */
	private static final String[] weeks = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	/**
	 * Given in dp here and converted to pixels once in init, so it must not be read before init
	 * runs.
	 */
	private float FLING_MIN_DIS = 40;
	private boolean isShow;
	/**
	 * Delayed fetch runnables that openCalendar and the calendar listeners cancel on
	 * mHandlerToGetData. Each one rebuilds a dash-separated date string from the Chinese date
	 * label before it fetches.
	 */
	private Runnable delayGetSleepData;
	private Runnable delayGetSportData;
	/**
	 * At most one task of each kind is kept. Starting a new fetch cancels a pending or running
	 * one, and onDestroy cancels both.
	 */
	private AsyncTask<String, Void, String> taskGetDayTrace;
	private AsyncTask<String, Void, String> taskGetDaySleep;

	/**
	 * Bar colours by share of the target: index 0 at or above the target, 1 from half up, 2 below
	 * half. Index 2 is also the default colour of empty month bars.
	 */
	private int[] traceColors = {Color.parseColor("#00BCD4"),Color.parseColor("#FFEB3B"),Color.parseColor("#FF5252")};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_analysis);
		init();
	}

	/**
	 * The order matters. Views and the calendar fragment must exist before initClick wires
	 * listeners onto them and initSleep relabels them. initData runs last because it reads
	 * DATA_TYPE, timeType and mDefaultDate, which initClick fills from the Intent.
	 */
	private void init() {
		// Utils must be given resources before convertDpToPixel is used. For example, 40 dp on a
		// screen with density 2 gives an 80 px fling threshold.
		Utils.init(getResources()); // 初始化MPAndroidchart系统变量
		FLING_MIN_DIS = Utils.convertDpToPixel(FLING_MIN_DIS);
		initTitle();
		initCalendar();
		initTop();
		initChart();
		initGesture();
		initClick();
		initData();
	}

	private void initTitle() {
		mTvDate = (TextView) findViewById(R.id.tv_sport_analy_date);
		mIvTriangle = (ImageView) findViewById(R.id.iv_sport_analy_triangle);
		// pDataLoad is an inherited field. Both fetch tasks show it when they start and hide it in
		// their onPostExecute.
		pDataLoad = (ProgressBar) findViewById(R.id.pb_sport_analy_load);
		mBtnIconRight = (ButtonIcon) findViewById(R.id.btn_sport_analy_to_sleep);
		mViewTitleBack = findViewById(R.id.ll_sport_analy_tittle_back);
	}

	private void initTop() {
		mLineAnimateView = (LineAnimateView) findViewById(R.id.layout_analyse_lineAnimateView);

		// The summary animation is started 500 ms later on the main thread through a fresh
		// Handler.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mLineAnimateView.startAnimate();
			}
		}, 500);


		//===================选择天数=====================================
		View contentView = getLayoutInflater().inflate(R.layout.dialog_week_month_picker, null);
		// The popup spans the full width and is 106 dp tall. In week and month modes it is shown
		// as a drop-down under the title bar.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DrawUtils.dip2px(SportAnalysisActivity.this, 106f));

		mTvMain = (TextView) contentView.findViewById(R.id.sport_analyse_weekAndMonth_tv_month);
		mTvSecondary = (TextView) contentView.findViewById(R.id.sport_analyse_weekAndMonth_tv_year);
		mLefrArrow = contentView.findViewById(R.id.sport_analyse_weekAndMonth_left_arrow);
		mRightArrow = contentView.findViewById(R.id.sport_analyse_weekAndMonth_right_arrow);
	}

	private void initChart() {
		mStackBarChart = (StackBarChart) findViewById(R.id.layout_analyse_stackBarchart);
		mStackBarChart.setDrawTargetEnable(true);

		mIntervalChart = (IntervalChart) findViewById(R.id.layout_analyse_intervalChart);
		mIntervalChart.setOffsetBar(IntervalChart.Offset.TEXT_HEIGHT);

		mTvNodata = (TextView) findViewById(R.id.layout_analyse_tv_nodata);
		layoutSleepDes = findViewById(R.id.layout_analyse_des);
		layoutSleppDes2 = findViewById(R.id.layout_analyse_des2);

		// Both charts and the no-data text share this activity as touch listener, so a fling over
		// any of them changes the period.
		mStackBarChart.setOnTouchListener(this);
		mIntervalChart.setOnTouchListener(this);
		mTvNodata.setOnTouchListener(this);
	}

	private void initGesture() {
		mGestureDetector = new GestureDetector(SportAnalysisActivity.this, this);
	}


	private void initClick() {
		View.OnClickListener click;
		CaldroidListener calendarListener;

		// Extras override the defaults. With no TYPE_NAME the screen shows sport, with no
		// TIME_TYPE it shows a day, and a missing or zero DATE_VALUE keeps the current time.
		Intent receiveData = getIntent();
		if (receiveData != null) {
			DATA_TYPE = receiveData.getIntExtra(TYPE_NAME, TYPE_SPORT);
			timeType = receiveData.getIntExtra(TIME_TYPE, 0);
			long t = receiveData.getLongExtra(DATE_VALUE, 0l);
			if (t != 0l) {
				mDefaultDate = new Date(t);
			}

			// Sleep launched without a date steps back one day, so the default sleep view is the
			// night before today.
			if (t == 0 && DATA_TYPE==TYPE_SLEEP) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mDefaultDate);
				calendar.add(Calendar.DATE, -1);
				mDefaultDate = calendar.getTime();
			}
		}


		// Sport and sleep use separate listener classes. Sleep also relabels mLineAnimateView in
		// initSleep, which needs the views found in initTop and initChart.
		if (DATA_TYPE == TYPE_SLEEP) {
			initSleep();
			click = new SleepClickListener();
			calendarListener = new SleepCalendarListener();
			layoutSleepDes.setVisibility(View.VISIBLE);
		} else {
			click = new SportClickListener();
			calendarListener = new SportCalendarListener();
			delayGetSportData = new Runnable() {
				@Override
				public void run() {
					// Turns a label of the form Y年M月D日 into Y-M-D by replacing the first 年 and 月
					// with dashes and dropping 日. The second argument 2 is passed to the inherited
					// fetcher as given.
					String time = mTvDate.getText().toString().replaceFirst("年", "-").replaceFirst("月", "-").replace("日", "");
					getSelectedTrackerData(time, 2);
				}
			};
			layoutSleepDes.setVisibility(View.GONE);
		}

		mIvSelectDate = (ImageView) findViewById(R.id.layout_analyse_iv_select_date);
		mIvSelectDate.setOnClickListener(click);


		mVWeek = findViewById(R.id.layout_analyse_tv_date_week);
		mVMonth = findViewById(R.id.layout_analyse_tv_date_month);
		mVDay = findViewById(R.id.layout_analyse_tv_date_day);

		mTvDate.setOnClickListener(click);
		mBtnIconRight.setOnClickListener(click);

		// myCalendar was created in initCalendar, which is why init calls initCalendar before this
		// method.
		myCalendar.setCaldroidListener(calendarListener);

		mVMonth.setOnClickListener(click);
		mVWeek.setOnClickListener(click);
		mVDay.setOnClickListener(click);

		// The root view's click only hides the mode buttons if they are showing; both listener
		// classes handle it the same way.
		findViewById(R.id.ll_sport_analy_rootView).setOnClickListener(click);
		findViewById(R.id.ll_sport_analy_tittle_back).setOnClickListener(click);
		mLefrArrow.setOnClickListener(click);
		mRightArrow.setOnClickListener(click);

		mHandlerToGetData = new Handler();

		// The initial chart depends on the mode: the interval chart for a day, the stacked bar
		// chart for a week or month. The show and dispose methods switch them again when data
		// arrives.
		if (timeType == 0) {
			mIntervalChart.setVisibility(View.VISIBLE);
			mStackBarChart.setVisibility(View.GONE);
		} else {
			mIntervalChart.setVisibility(View.GONE);
			mStackBarChart.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 初始化日历
	 */
	private void initCalendar() {
		slideLayout = (SlideLayout) findViewById(R.id.sl_sport_analy);
		// Dragging is off, so the calendar panel opens and closes only through openCalendar and
		// closeCalendar.
		slideLayout.setDragEnable(false);
		slideLayout.setOnStateChangedListener(new SlideLayout.OnStateChangedListener() {

			@Override
			public void onOffsetChanged(View draggableView, float offset, float total, int dragDirection) {

			}

			@Override
			public void onStateChanged(View draggableView, int draggingStateBeforeChange, int draggingStateAfterChange) {
				// State 0 shows the up triangle. The date-label handlers also treat state 0 as the
				// state in which to call openCalendar.
				switch (draggingStateAfterChange) {
					case 0:
						mIvTriangle.setImageResource(R.drawable.img_triangle_up);
						break;

					default:
						mIvTriangle.setImageResource(R.drawable.img_triangle_down);
						break;
				}
			}
		});

		myCalendar = new CaldroidFragment();
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added to the month passed to the fragment.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		myCalendar.setArguments(args);
		// The fragment is attached with a replace into main_ll_calendar; initClick sets its
		// listener later.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_ll_calendar, myCalendar).commit();
	}

	/**
	 * Dispatches on DATA_TYPE and timeType. Day mode writes the Chinese date label itself and
	 * fetches, while week and month hand a Calendar to loaders that write their own labels.
	 */
	private void initData() {
		Calendar calendar = Calendar.getInstance();
		if (DATA_TYPE == TYPE_SPORT) {
			switch (timeType) {
				case 0:
					String today = TimeUtil.getYmdTime(mDefaultDate);
					mTvDate.setText(TimeUtil.getYmdChinaTime(mDefaultDate));
					// Sport day mode starts two fetches: the inherited getSelectedTrackerData, and
					// getDayTrace, whose result fills the summary view.
					getSelectedTrackerData(today, 0);
					getDayTrace(today, today);
					break;

				case 1:
					calendar.setTime(mDefaultDate);
					getTraceWeekData(calendar);
					break;

				case 2:
					calendar.setTime(mDefaultDate);
					getTraceMonthData(calendar);
					break;
			}
		} else {
			switch (timeType) {
				case 0:
					// For sleep, mDefaultDate already points at yesterday when no date was passed.
					String yestoday = TimeUtil.getYmdTime(mDefaultDate);
					mTvDate.setText(TimeUtil.getYmdChinaTime(mDefaultDate));
					getSleepData(yestoday, 0);
					break;

				case 1:
					calendar.setTime(mDefaultDate);
					getSleepWeekData(calendar);
					break;

				case 2:
					calendar.setTime(mDefaultDate);
					getSleepMonthData(calendar);
					break;
			}
		}
	}

	@Override
	public void showTraceData() {
		if (dataList == null || dataList.size() == 0) {
			Log.e("运动分析返回数据异常");

		} else {
			if (timeType != 2) {
				setSportDataDay();
			}
		}
	}

	@Override
	public void showSleepData(String quality, String time, String active) {
		// Null arguments become "0", so the zero-duration check below also catches a missing sleep
		// time.
		String sQ = null, sT = null, sA = null;
		if (quality == null)
			sQ = "0";
		else
			sQ = quality;
		if (time == null)
			sT = "0";
		else
			sT = time;
		if (active == null)
			sA = "0";
		else
			sA = active;

		// With no list entries or zero total sleep, the view is reset: the no-data text is shown,
		// the numeric slots are zeroed and the period slot is cleared.
		if (dataList == null || dataList.size() == 0 || sT.equals("0")) {
			Log.e("运动分析返回数据异常");
			noData();
			mLineAnimateView.setStep("0.0");
			mLineAnimateView.setDistance("0.0");
			mLineAnimateView.setKcal("");
			mLineAnimateView.setTotalTime("0.0");
		} else {
			// Day and week modes draw the interval view here; month mode does not.
			if (timeType != 2) {
				showSleepIntervalData(sQ, sT, sA);
			}
		}
	}

	//==================Method=========================

	private void openCalendar() {
		// Opening the calendar cancels any delayed fetch for the current data kind, so a fetch
		// queued for the old label does not run while a new date is being picked.
		slideLayout.openTopMenu(true);
		if (DATA_TYPE == TYPE_SPORT) {
			mHandlerToGetData.removeCallbacks(delayGetSportData);
		} else {
			mHandlerToGetData.removeCallbacks(delayGetSleepData);
		}
	}

	private void closeCalendar() {
		slideLayout.closeTopMenu(true);
	}


	// =====================sleep==========================
	private void initSleep() {
		// Reuses the four sport slots for sleep: slot one is total sleep, two deep sleep, three
		// the sleep period as text, and four light sleep. The show and dispose methods write them
		// through the sport-named setters setStep, setDistance, setKcal and setTotalTime, in that
		// order.
		mLineAnimateView.setStringOne("睡眠时长");
		mLineAnimateView.setStringTwo("深睡时长");
		mLineAnimateView.setStringThree("睡眠时段");
		mLineAnimateView.setStringFour("浅睡时长");
		mLineAnimateView.setUnitOne("小时");
		mLineAnimateView.setUnitTwo("小时");
		mLineAnimateView.setUnitThree("");
		mLineAnimateView.setUnitFour("小时");
		// Sleep uses the small bar offset instead of the text-height offset set in initChart.
		mIntervalChart.setOffsetBar(IntervalChart.Offset.SMALL);
		mBtnIconRight.setDrawableIcon(getResources().getDrawable(R.drawable.ic_analyse_sport));
		TextView tvToSport = (TextView) findViewById(R.id.tv_sport_analy_to_sleep);
		tvToSport.setText(R.string.main_analyse_to_sport);
		tvToSport.setTextColor(getResources().getColor(R.color.cMainText));

		// Uses the same label-to-date conversion as the sport runnable, but passes the current
		// timeType to the inherited getSleepData.
		delayGetSleepData = new Runnable() {
			@Override
			public void run() {
				String time = mTvDate.getText().toString().replaceFirst("年", "-").replaceFirst("月", "-").replace("日", "");
				getSleepData(time, timeType);
			}
		};
	}


	/**
	 * Builds one interval bar per entry of stepDataList, all in the first trace colour. Labels
	 * come from bottomList.
	 */
	private void setSportDataDay() {
		mIntervalChart.setDrawTargetEnable(true);
		IntervalData intervalData = new IntervalData();

		ArrayList<String> lables = new ArrayList<>();
		ArrayList<IntervalEntry> intervalEntries = new ArrayList<>();

		IntervalEntry entry;

		Calendar calendar = Calendar.getInstance();
		Random random = new Random();
		int data;
		ArrayList<Integer> stepList = new ArrayList<>();
		stepList.addAll(stepDataList);
		int maxStep = 0;
		for (int i = 0; i < stepList.size(); i++) {
			data = stepDataList.get(i);
			entry = new IntervalEntry();
			entry.value = data;
			if (maxStep < data) {
				maxStep = data;
			}

			entry.color = Color.parseColor("#00BCD4");
			calendar.add(Calendar.HOUR_OF_DAY, random.nextInt(3) + 1);
			intervalEntries.add(entry);
		}

		// The target equals the largest step count, or 0 when every value is 0 or the list is
		// empty.
		mIntervalChart.setTargetValue(maxStep);

		lables.addAll(bottomList);

		// Each label gets an equal share of the width; for example, 24 labels get 1/24 each. With
		// no labels the percent list stays empty.
		ArrayList<Float> percent = new ArrayList<>();
		int length = lables.size();
		for (int i = 0; i < length; i++) {
			percent.add(1f / length);
		}

		intervalData.setLabels(lables);
		intervalData.setPercent(percent);
		intervalData.setIntervalEntries(intervalEntries);

		mIntervalChart.setData(intervalData);
		mIntervalChart.animateX(1500);
		mIntervalChart.setVisibility(View.VISIBLE);
		mStackBarChart.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.GONE);
	}


	/**
	 * Converts consecutive HH:mm labels into width fractions of the whole span, one fraction per
	 * gap. The first pass looks for a pair whose later time sorts before the earlier one, reads
	 * that as crossing midnight, and stores the gap index in postion. Example: 23:00, 01:00, 06:00
	 * gives postion 0 and a total of 59 + 360 = 419 minutes. Gap 0 becomes (59 + 60) / 419 and gap
	 * 1 becomes 300 / 419. At least one label is required, since times.get(0) is read.
	 */
	private void calcTime(ArrayList<String> times, ArrayList<Float> valuePer) {
		long sct = System.currentTimeMillis();
		int count = times.size();
		String lastTime = null;
		String currentTime;
		boolean hasTwoDay = false;
		int postion = -1;

		for (int i = 0; i < count; i++) {
			currentTime = times.get(i);
			if (lastTime == null) {
				lastTime = currentTime;
				continue;
			}

			String[] lt = lastTime.split(":");
			String[] ct = currentTime.split(":");
			// Hours are compared as strings, which matches numeric order for two-digit values such
			// as 09 and 23.
			int hcp = lt[0].compareTo(ct[0]);
			if (hcp == 0) {
				int mcp = lt[1].compareTo(ct[1]);
				if (mcp == 1) {
					hasTwoDay = true;
					postion = i - 1;
				}
			} else if (hcp >= 1) {
				hasTwoDay = true;
				postion = i - 1;
			}


			lastTime = currentTime;
		}


		int totalMinute = 0;
		String st = times.get(0);
		String et = times.get(count - 1);

		// Across midnight, the span is split into the part up to 23:59 and the part from 00:00.
		if (hasTwoDay) {
			totalMinute += calcMinute(st, "23:59");
			totalMinute += calcMinute("00:00", et);
		} else {
			totalMinute = calcMinute(st, et);
		}

		for (int i = 0; i < count - 1; i++) {
			String startTime = times.get(i);
			String endTime = times.get(i + 1);
			int minute = 0;
			// Only the gap stored in postion is split at midnight; if several gaps wrap, postion
			// keeps the last one found.
			if (i == postion) {
				minute += calcMinute(startTime, "23:59");
				minute += calcMinute("00:00", endTime);
			} else {
				minute = calcMinute(startTime, endTime);
			}

			// Fractions are relative to totalMinute. A total of 0 minutes gives NaN or infinite
			// fractions.
			valuePer.add((float) minute / totalMinute);
		}

		Log.e("共用时：" + (System.currentTimeMillis() - sct));
	}

	/**
	 * @param st
	 * @param et
	 * @return 返回 et-st 的分钟数 st=HH:mm et=HH:mm
	 */
	private int calcMinute(String st, String et) {
		// Plain field subtraction with no wrap. For example, 22:30 to 23:15 gives 60 - 15 = 45,
		// and an end before the start gives a negative count, so calcTime splits midnight
		// crossings itself.
		String[] ast = st.split(":");
		String[] aet = et.split(":");
		return (Integer.valueOf(aet[0]) - Integer.valueOf(ast[0])) * 60 + (Integer.valueOf(aet[1]) - Integer.valueOf(ast[1]));
	}

	/**
	 * st and dt arrive as the time and active strings from showSleepData and are read as total and
	 * deep sleep hours; light sleep is their difference.
	 */
	private void showSleepIntervalData(String q, String st, String dt) {
		float sTotal = Float.parseFloat(st);
		float sDeep = Float.parseFloat(dt);
		float sShallow = sTotal - sDeep;

		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		// Deep sleep earns up to 50 points, reached at 2 hours, and total sleep adds 50 points per
		// 8 hours, with the sum capped at 100. For example, 1.5 h deep and 6 h total give 37.5 +
		// 37.5 = 75.
		float score2 = sDeep / 2 * 50;
		if (score2 > 50)
			score2 = 50;

		float score = score2 + (sTotal / 8 * 50);
		if (score > 100)
			score = 100;

		mLineAnimateView.setScore((int) score);
		mLineAnimateView.setStep(decimalFormat.format(sTotal));
		mLineAnimateView.setDistance(decimalFormat.format(sDeep));
		mLineAnimateView.setTotalTime(decimalFormat.format(sShallow));

		// The period slot shows the first and last labels joined by a tilde. A first label that
		// does not end in 00:00:00 is parsed as HH:mm and formatted back to HH:mm; if parsing
		// fails, the text is kept as it was.
		String startTime = bottomList.get(0);
		SimpleDateFormat dateFormate = new SimpleDateFormat("HH:mm");
		if (!startTime.endsWith("00:00:00")) {
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.setTime(dateFormate.parse(startTime));
				startTime = TimeUtil.getPatternTime(calendar.getTime(), "HH:mm");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		String endTime = bottomList.get(bottomList.size() - 1);
		mLineAnimateView.setKcal(startTime + "~" + endTime);
		mLineAnimateView.invalidate();

		mIntervalChart.setDrawTargetEnable(false);
		IntervalData intervalData = new IntervalData();

		ArrayList<String> lables = new ArrayList<>();
		ArrayList<IntervalEntry> intervalEntries = new ArrayList<>();

		IntervalEntry entry;
		int data;
		int color;
		lables.addAll(bottomList);
		boolean isDeep = false;
		// Adds one entry per gap between labels, alternating from a light bar (value 1, red) to a
		// deep bar (value 2, cyan), so the entries line up with the fractions from calcTime.
		int length = lables.size() - 1;
		for (int i = 0; i < length; i++) {
			//			深睡 value=2 color=青
			data = isDeep ? 2 : 1;
			color = isDeep ? Color.parseColor("#00BCD4") : Color.parseColor("#FF5252");

			entry = new IntervalEntry();
			entry.value = data;
			entry.color = color;
			intervalEntries.add(entry);

			isDeep = isDeep ? false : true;
		}

		ArrayList<Float> percent = new ArrayList<>();
		calcTime(lables, percent);

		intervalData.setLabels(lables);
		intervalData.setPercent(percent);
		intervalData.setIntervalEntries(intervalEntries);

		mIntervalChart.setData(intervalData);
		mIntervalChart.animateX(1500);
		mIntervalChart.setVisibility(View.VISIBLE);
		mStackBarChart.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.GONE);
		layoutSleepDes.setVisibility(View.VISIBLE);
		layoutSleppDes2.setVisibility(View.GONE);
	}

	/**
	 * Fetches trace rows for a yyyy-MM-dd start and end on a background thread and renders them on
	 * the main thread according to timeType when the result arrives. A task that is still pending
	 * or running is cancelled first, and doInBackground returns null if cancellation happens
	 * around the request.
	 */
	private void getDayTrace(final String startDate,final String endDate){
		if (taskGetDayTrace != null && (taskGetDayTrace.getStatus() == AsyncTask.Status.RUNNING || taskGetDayTrace.getStatus() == AsyncTask.Status.PENDING)) {
			taskGetDayTrace.cancel(true);
		}

		pDataLoad.setVisibility(View.VISIBLE);
		taskGetDayTrace = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String s = null;
				if (!isCancelled()) {
					s = new InterfaceTool(SportAnalysisActivity.this).getDayTrace(params[0], params[1]);
					if (isCancelled())
						s = null;
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				DayTraceResponse response = FastJsonUtils.parseObject(result, DayTraceResponse.class);
				pDataLoad.setVisibility(View.GONE);

				int step = 0;
				int dis = 0;
				int cal = 0;
				float totalTime = 0.0f;
				float score = 0.0f;

				// If parsing yields null, the no-data view is shown and the summary below is
				// written with zeros.
				if (response == null) {
					noData();
				} else {
					if (response.isSuccess()) {
						List<DayTrace> dayTraces = response.getRows();

						if (dayTraces == null || dayTraces.size() <= 0) {
							noData();
						} else {
							// Week and month rows go to the dispose methods, which fill the
							// summary themselves, so those cases return before the shared summary
							// code below.
							switch (timeType) {
								case 0:
									DayTrace dayTrace = dayTraces.get(0);
									step = dayTrace.getNtotalSteps();
									// The daily step target comes from device preferences, with
									// 10000 as the default. For example, 7500 steps give a score
									// of 0.75, shown as 75.
									int target = PreTool.getInt(Constants.PRE_KEY_DEVICE_TARGET, 10000, Constants.PRE_FILE_NAME_DEVICE_INFO, SportAnalysisActivity.this);
									score = step/(float)target;
									dis = dayTrace.getNtotalDistance();
									cal = dayTrace.getNtotalKcal();
									totalTime = dayTrace.getNtraceDuration()/60f;
									break;

								case 1:
									disposeWeekTrace(dayTraces);
									return;

								case 2:
									disposeMonthTrace(dayTraces);
									return;
							}
						}
					} else {
						// A server error is only logged; the summary below is still written with
						// zeros.
						Log.e("错误码：" + response.getErrorCode());
					}
				}

				// Distance and calories are divided by 1000 and duration by 60, each shown with at
				// most one decimal place. For example, a distance of 3456 shows as 3.5.
				DecimalFormat decimalFormat = new DecimalFormat("#.#");
				mLineAnimateView.setStep(step+"");
				mLineAnimateView.setDistance(decimalFormat.format(dis/1000f));
				mLineAnimateView.setKcal(decimalFormat.format(cal/1000f));
				mLineAnimateView.setTotalTime(decimalFormat.format(totalTime));
				// Scores of 1 or more are shown as 100. Below that, the fraction is scaled and
				// truncated; for example, 0.756 becomes 75.
				if (score >= 1) {
					mLineAnimateView.setScore(100);
				} else {
					score *= 100;
					mLineAnimateView.setScore((int) score);
				}

				mLineAnimateView.invalidate();
			}
		};

		taskGetDayTrace.execute(new String[]{startDate, endDate});
	}


	/**
	 * Fades the three mode buttons according to isShow: alpha goes from 0 to 1 when they are
	 * hidden and from 1 to 0 when shown, over 300 ms. setFillAfter keeps the final alpha, and
	 * isShow is flipped so the next call reverses the fade. Any open week/month popup is
	 * dismissed.
	 */
	public void showDateSelect() {
		float sa = isShow?1:0;
		float ea = 1-sa;
		AlphaAnimation alphaAnimation = new AlphaAnimation(sa,ea);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		mVDay.startAnimation(alphaAnimation);
		mVMonth.startAnimation(alphaAnimation);
		mVWeek.startAnimation(alphaAnimation);
		isShow = !isShow;

		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onBack() {
		super.onBack();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (isShow) {
			float sa = isShow?1:0;
			float ea = 1-sa;
			AlphaAnimation alphaAnimation = new AlphaAnimation(sa,ea);
			alphaAnimation.setDuration(300);
			alphaAnimation.setFillAfter(true);
			mVDay.startAnimation(alphaAnimation);
			mVMonth.startAnimation(alphaAnimation);
			mVWeek.startAnimation(alphaAnimation);
			isShow = isShow?false:true;
		}

		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1.getX() - e2.getX() > FLING_MIN_DIS) {
			rightIn(true);
		} else if (e2.getX() - e1.getX() > FLING_MIN_DIS) {
			rightIn(false);
		}
		return false;
	}

	/**
	 * Restarts this activity for the neighbouring period. It reads the current period back from
	 * mTvDate in the format of the current timeType and shifts it by one day, week or month,
	 * forward when isTrue. The result goes out as DATE_VALUE with the same DATA_TYPE and timeType.
	 * If the label does not parse, the calendar keeps the current time.
	 */
	private void rightIn(boolean isTrue) {
		Intent intent = new Intent(SportAnalysisActivity.this, SportAnalysisActivity.class);
		intent.putExtra(TYPE_NAME, DATA_TYPE);
		String time = mTvDate.getText().toString();
		Calendar calendar = Calendar.getInstance();

		switch (timeType) {
			case 0:
				SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy年MM月dd日");
				try {
					Date date = dateFormate.parse(time);
					calendar.setTime(date);
					calendar.add(Calendar.DATE,isTrue?1:-1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;

			case 1:
				// Week labels have the form Y年N周: t[0] is the year, and t[1] without its last
				// character is N. DAY_OF_WEEK 2 and week N are set, then seven days are added or
				// removed.
				String[] t = mTvDate.getText().toString().split("年");
				calendar.set(Calendar.YEAR,Integer.valueOf(t[0]));
				int week = Integer.valueOf(t[1].substring(0,t[1].length()-1));
				int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
				calendar.set(Calendar.DAY_OF_WEEK, 2);
				calendar.set(Calendar.WEEK_OF_YEAR, week);
				calendar.add(Calendar.DATE,isTrue?7:-7);
				Log.e("t:"+today+",ct:"+calendar.get(Calendar.DAY_OF_YEAR)+",d:"+calendar.get(Calendar.DATE));
				break;

			case 2:
				SimpleDateFormat dateFormate2 = new SimpleDateFormat("yyyy年MM月");
				try {
					Date date = dateFormate2.parse(time);
					calendar.setTime(date);
					calendar.add(Calendar.MONTH,isTrue?1:-1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
		}

		intent.putExtra(DATE_VALUE,calendar.getTimeInMillis());
		intent.putExtra(TIME_TYPE,timeType);
		startActivity(intent);
		// The current instance is closed so the new one replaces it. overridePendingTransition
		// comes right after startActivity and finish, so it applies to this switch, and its
		// direction follows isTrue.
		finish();
		if (isTrue) {
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
		} else {
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return true;
	}


	/**
	 * One click handler for every clickable view of the sport screen, dispatched by view id. The
	 * calendar created at the top holds the current time and is the starting point for week and
	 * month loads.
	 */
	class SportClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			switch (v.getId()) {
				case R.id.ll_sport_analy_rootView:
					// Hides the mode buttons when they are shown; unlike showDateSelect, it never
					// fades them in.
					if (isShow) {
						float sa = isShow?1:0;
						float ea = 1-sa;
						AlphaAnimation alphaAnimation = new AlphaAnimation(sa,ea);
						alphaAnimation.setDuration(300);
						alphaAnimation.setFillAfter(true);
						mVDay.startAnimation(alphaAnimation);
						mVMonth.startAnimation(alphaAnimation);
						mVWeek.startAnimation(alphaAnimation);
						isShow = isShow?false:true;
					}
					break;

				case R.id.ll_sport_analy_tittle_back:
					clearSportBackThread();
					onBack();
					break;

				case R.id.tv_sport_analy_date:
					// Day mode toggles the calendar panel by its current state; week and month
					// modes toggle the navigator popup below the title bar.
					if (timeType == 0) {
						int status = slideLayout.getState();
						if (status == 0) {
							openCalendar();
						} else {
							closeCalendar();
						}
					} else {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							popupWindow.showAsDropDown(mViewTitleBack);
						}
					}
					break;

				case R.id.btn_sport_analy_to_sleep:
					// Switching to sleep starts a new instance with only TYPE_SLEEP, so it opens
					// in day mode on yesterday, as initClick defaults it.
					Intent inent = new Intent(SportAnalysisActivity.this, SportAnalysisActivity.class);
					inent.putExtra(TYPE_NAME, TYPE_SLEEP);
					startActivity(inent);
					overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
					finish();
					break;

				case R.id.sport_analyse_weekAndMonth_left_arrow:
				// The popup arrows step the period: week mode moves by a week, any other mode by a
				// month.
				if (timeType == 1) {
					nextWeek(false);
				} else {
					nextMonth(false);
				}
					break;

				case R.id.sport_analyse_weekAndMonth_right_arrow:
				if (timeType == 1) {
					nextWeek(true);
				} else {
					nextMonth(true);
				}
					break;

				case R.id.calendar_btn_close:
					closeCalendar();
					break;

				case R.id.layout_analyse_tv_date_month:
					showDateSelect();
					// Switching to month loads the current month. Choosing the mode that is
					// already active only toggles the buttons.
					if (timeType != 2) {
						timeType = 2;
						mIntervalChart.setVisibility(View.GONE);
						mStackBarChart.setVisibility(View.VISIBLE);
						getTraceMonthData(calendar);
					}
					break;

				case R.id.layout_analyse_tv_date_week:
					showDateSelect();
					if (timeType != 1) {
						timeType = 1;
						mIntervalChart.setVisibility(View.GONE);
						mStackBarChart.setVisibility(View.VISIBLE);
						// On a Sunday the calendar is moved back one week before loading.
						// getTraceWeekData also lowers the week number when the date is today and
						// a Sunday.
						int dayOfweek = calendar.get(Calendar.DAY_OF_WEEK);
						if (dayOfweek == 1) {
							calendar.add(Calendar.WEEK_OF_YEAR,-1);
						}
						getTraceWeekData(calendar);
					}
					break;

				case R.id.layout_analyse_tv_date_day:
					showDateSelect();
					if (timeType != 0) {
						// Returning to day mode always shows today, not the date shown before.
						timeType = 0;
						mIntervalChart.setVisibility(View.VISIBLE);
						mStackBarChart.setVisibility(View.GONE);
						Date d = new Date();
						String today = TimeUtil.getYmdTime(d);
						mTvDate.setText(TimeUtil.getYmdChinaTime(d));
						getSelectedTrackerData(today, 0);
						getDayTrace(today, today);
					}
					break;

				case R.id.layout_analyse_iv_select_date:
					showDateSelect();
					break;
			}
		}

	}

	/**
	 * Mirror of SportClickListener for sleep. The differences are the target of the switch button,
	 * and that day mode shows yesterday and loads through getSleepData.
	 */
	class SleepClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_sport_analy_rootView:
					if (isShow) {
						float sa = isShow?1:0;
						float ea = 1-sa;
						AlphaAnimation alphaAnimation = new AlphaAnimation(sa,ea);
						alphaAnimation.setDuration(300);
						alphaAnimation.setFillAfter(true);
						mVDay.startAnimation(alphaAnimation);
						mVMonth.startAnimation(alphaAnimation);
						mVWeek.startAnimation(alphaAnimation);
						isShow = isShow?false:true;
					}
					break;

				case R.id.ll_sport_analy_tittle_back:
					clearSportBackThread();
					onBack();
					break;

				case R.id.tv_sport_analy_date:
					if (timeType == 0) {
						int status = slideLayout.getState();
						if (status == 0) {
							openCalendar();
						} else {
							closeCalendar();
						}
					} else {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							popupWindow.showAsDropDown(mViewTitleBack);
						}
					}
					break;

				case R.id.btn_sport_analy_to_sleep:
					Intent inent = new Intent(SportAnalysisActivity.this, SportAnalysisActivity.class);
					inent.putExtra(TYPE_NAME, TYPE_SPORT);
					startActivity(inent);
					overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
					finish();
					break;

				case R.id.sport_analyse_weekAndMonth_left_arrow:
					if (timeType == 1) {
						nextWeek(false);
					} else {
						nextMonth(false);
					}
					break;

				case R.id.sport_analyse_weekAndMonth_right_arrow:
					if (timeType == 1) {
						nextWeek(true);
					} else {
						nextMonth(true);
					}
					break;
				case R.id.calendar_btn_close:
					closeCalendar();
					break;

				case R.id.layout_analyse_tv_date_month:
					showDateSelect();
					if (timeType != 2) {
						timeType = 2;
						mIntervalChart.setVisibility(View.GONE);
						mStackBarChart.setVisibility(View.VISIBLE);
						// Month and week loads start from a fresh Calendar at the current time.
						getSleepMonthData(Calendar.getInstance());
					}
					break;

				case R.id.layout_analyse_tv_date_week:
					showDateSelect();
					if (timeType != 1) {
						timeType = 1;
						mIntervalChart.setVisibility(View.GONE);
						mStackBarChart.setVisibility(View.VISIBLE);
						Calendar calendar = Calendar.getInstance();
						int dayOfweek = calendar.get(Calendar.DAY_OF_WEEK);
						if (dayOfweek == 1) {
							calendar.add(Calendar.WEEK_OF_YEAR,-1);
						}
						getSleepWeekData(calendar);
					}
					break;

				case R.id.layout_analyse_tv_date_day:
					showDateSelect();
					if (timeType != 0) {
						timeType = 0;
						mIntervalChart.setVisibility(View.VISIBLE);
						mStackBarChart.setVisibility(View.GONE);
						Calendar calendar = Calendar.getInstance();
						// Day mode for sleep shows yesterday, matching the default chosen in
						// initClick.
						calendar.add(Calendar.DATE, -1);
						String yestoday = TimeUtil.getYmdTime(calendar.getTime());
						mTvDate.setText(TimeUtil.getYmdChinaTime(calendar.getTime()));
						getSleepData(yestoday, 0);
					}
					break;

				case R.id.layout_analyse_iv_select_date:
					showDateSelect();
					break;
			}
		}

	}

	/**
	 * Picking a date writes the Chinese date label, closes the panel, forces day mode and cancels
	 * any delayed sport fetch. Both day fetches then run 500 ms later through a new Handler.
	 */
	class SportCalendarListener extends CaldroidListener {
		private boolean isSecond;

		@Override
		public void onSelectDate(Date date, View view) {
			final String day = TimeUtil.getYmdTime(date);
			Log.i("获取运动数据日:" + day);
			mTvDate.setText(TimeUtil.getYmdChinaTime(date));
			closeCalendar();
			timeType = 0;
			mHandlerToGetData.removeCallbacks(delayGetSportData);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getSelectedTrackerData(day, 0);
					getDayTrace(day,day);
				}
			}, 500);
		}

		@Override
		public void onChangeMonth(int month, int year) {
			// The first call only sets isSecond; later calls do nothing more.
			if (!isSecond) {
				isSecond = true;
				return;
			}
		}
	}

	/**
	 * Same flow as SportCalendarListener, except that only the inherited getSleepData is called,
	 * in day mode.
	 */
	class SleepCalendarListener extends CaldroidListener {
		private boolean isSecond;

		@Override
		public void onSelectDate(Date date, View view) {
			final String day = TimeUtil.getYmdTime(date);
			Log.i("获取睡眠数据日:" + day);
			mTvDate.setText(TimeUtil.getYmdChinaTime(date));
			closeCalendar();
			timeType = 0;
			mHandlerToGetData.removeCallbacks(delayGetSleepData);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getSleepData(day,0);
				}
			}, 500);
		}

		@Override
		public void onChangeMonth(int month, int year) {
			if (!isSecond) {
				isSecond = true;
				return;
			}
		}
	}


	/**
	 * Fills a month of step bars. There is one slot per day of the month shown in mTvDate,
	 * prefilled with value 1 in the low colour, and each row overwrites the slot for its day.
	 * Totals sum the rows, and the score is the mean of per-row percentages of each row's own
	 * goal, capped at 100 per row. The list is non-empty here because getDayTrace only calls this
	 * method when there are rows.
	 */
	private void disposeMonthTrace(List<DayTrace> dayTraces) {
		ArrayList<StackBarData> stackBarDatas = new ArrayList<>();
		DayTrace dayTrace;
		int length = dayTraces.size();
		StackBarData barData;
		int target = PreTool.getInt(Constants.PRE_KEY_DEVICE_TARGET, 10000, Constants.PRE_FILE_NAME_DEVICE_INFO, this);
		mStackBarChart.setmTargetUnit("步");

		int value;
		int cal;
		int dis;
		int dura;
		int color;
		int goal;
		int sc;
		int stepTotal = 0;
		int heatTotal = 0;
		int disTotal = 0;
		int duration = 0;
		int score = 0;
		float per;

		//初始化
		String date = mTvDate.getText().toString();
		// The month length comes from the label set by getTraceMonthData. If parsing fails, 30
		// slots are used and they start at the first of the current month.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
		Calendar calendar = Calendar.getInstance();
		int max = 30;
		try {
			calendar.setTime(dateFormat.parse(date));
			max = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
			Log.e(max);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		calendar.set(Calendar.DATE, 1);

		for (int i = 0; i < max; i++) {
			barData = new StackBarData();
			barData.value = 1.0f;
			barData.label = TimeUtil.getPatternTime(calendar.getTime(),"MM-dd");
			barData.color = traceColors[2];
			stackBarDatas.add(barData);
			calendar.add(Calendar.DATE,1);
		}

		for (int i = 0; i < length; i++) {
			barData = new StackBarData();
			dayTrace = dayTraces.get(i);

			// Rows carry dates as yyyy-MM-dd. The day part minus one is the slot index, so rows
			// must belong to the month in mTvDate.
			String[] times = dayTrace.getDrecordDate().split("-");
			int dayOfMonth = Integer.valueOf(times[2])-1;
			barData.label = times[1]+"-"+times[2];

			value = dayTrace.getNtotalSteps();

			cal = dayTrace.getNtotalKcal();
			dis = dayTrace.getNtotalDistance();
			dura = dayTrace.getNtraceDuration();
			goal = dayTrace.getNgoal();

			// For example, 12000 steps with a goal of 10000 give 120, capped to 100. With a goal
			// of 0, positive steps give an infinite ratio that the cast and cap turn into 100, and
			// 0 steps give NaN, which casts to 0.
			per = value / ((float) goal);
			sc = (int) (per * 100);
			if (sc > 100)
				sc = 100;

			score += sc;
			stepTotal += value;
			heatTotal += cal;
			disTotal += dis;
			duration += dura;

			barData.value = value;

			// The colour uses the preference target, not the row goal. For example, 6000 of 10000
			// is 0.6, at least half, so the bar gets the second colour.
			float f = value / ((float) target);
			if (f >= 1) {
				color = traceColors[0];
			} else if (f >= 0.5f) {
				color = traceColors[1];
			} else {
				color = traceColors[2];
			}

			barData.color = color;
			barData.stackValue = 0;
			stackBarDatas.set(dayOfMonth, barData);
		}

		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		mLineAnimateView.setStep(stepTotal+"");
		mLineAnimateView.setDistance(decimalFormat.format(disTotal/1000f));
		mLineAnimateView.setKcal(decimalFormat.format(heatTotal/1000f));
		mLineAnimateView.setTotalTime(decimalFormat.format(duration/60f));
		// The score is averaged over rows with data, not over the days of the month, and integer
		// division truncates; for example, 250 over 3 rows gives 83.
		mLineAnimateView.setScore(score / length);

		mLineAnimateView.invalidate();

		mStackBarChart.setVisibility(View.VISIBLE);
		mIntervalChart.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.GONE);
		mIntervalChart.setDrawTargetEnable(false);

		mStackBarChart.setTargetValue(target);
		mStackBarChart.setData(stackBarDatas);
		mStackBarChart.animateX(1000);
	}

	/**
	 * Week version of disposeMonthTrace. It uses seven Monday-first slots prefilled at value 0
	 * with no colour set, and each row goes to the slot of its weekday.
	 */
	private void disposeWeekTrace(List<DayTrace> dayTraces) {
		ArrayList<StackBarData> stackBarDatas = new ArrayList<>();
		DayTrace dayTrace;
		int length = dayTraces.size();
		StackBarData barData;
		int target = PreTool.getInt(Constants.PRE_KEY_DEVICE_TARGET, 10000, Constants.PRE_FILE_NAME_DEVICE_INFO, this);
		mStackBarChart.setmTargetUnit("步");

		int value;
		int cal;
		int dis;
		int dura;
		int color;
		int goal;
		int sc;
		int stepTotal = 0;
		int heatTotal = 0;
		int disTotal = 0;
		int duration = 0;
		int score = 0;
		float per;

		//初始化
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < 7; i++) {
			barData = new StackBarData();
			barData.value = 0f;
			barData.label = weeks[i];
			stackBarDatas.add(barData);
		}

		for (int i = 0; i < length; i++) {
			barData = new StackBarData();
			dayTrace = dayTraces.get(i);

			String time = dayTrace.getDrecordDate();
			int w=0;
			try {
				calendar.setTime(dateFormat.parse(time));
				// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting 2 maps Monday to 0
				// and Sunday to -1, which is wrapped to 6. A date that fails to parse leaves w at
				// 0, so the row lands on Monday.
				w = calendar.get(Calendar.DAY_OF_WEEK) - 2;
				if (w < 0) {
					w = 6;
				}
				barData.label = weeks[w];
			} catch (ParseException e) {
				e.printStackTrace();
			}
			value = dayTrace.getNtotalSteps();

			cal = dayTrace.getNtotalKcal();
			dis = dayTrace.getNtotalDistance();
			dura = dayTrace.getNtraceDuration();
			goal = dayTrace.getNgoal();

			per = value / ((float) goal);
			sc = (int) (per * 100);
			if (sc > 100)
				sc = 100;

			score += sc;
			stepTotal += value;
			heatTotal += cal;
			disTotal += dis;
			duration += dura;

			barData.value = value;

			float f = value / ((float) target);
			if (f >= 1) {
				color = traceColors[0];
			} else if (f >= 0.5f) {
				color = traceColors[1];
			} else {
				color = traceColors[2];
			}

			barData.color = color;
			barData.stackValue = 0;
			// If two rows fall on the same weekday, the later one stays in the slot, while both
			// still count in the totals.
			stackBarDatas.set(w, barData);
		}

		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		Log.e(decimalFormat.format(heatTotal/(float)length/1000f));
		mLineAnimateView.setStep(stepTotal+"");
		mLineAnimateView.setDistance(decimalFormat.format(disTotal/1000f));
		mLineAnimateView.setKcal(decimalFormat.format(heatTotal/1000f));
		mLineAnimateView.setTotalTime(decimalFormat.format(duration/60f));
		mLineAnimateView.setScore(score / length);

		mLineAnimateView.invalidate();

		mStackBarChart.setVisibility(View.VISIBLE);
		mIntervalChart.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.GONE);
		mIntervalChart.setDrawTargetEnable(false);

		mStackBarChart.setTargetValue(target);
		mStackBarChart.setData(stackBarDatas);
		mStackBarChart.animateX(1000);
	}

	/**
	 * Sleep counterpart of getDayTrace with the same cancel-then-start rule. A null or
	 * unsuccessful response, or one with no rows, shows the no-data view. Week and month rows go
	 * to the sleep dispose methods, and day mode takes nothing from this result.
	 */
	public void getDaySleep(final String startTime, final String endTime) {
		if (taskGetDaySleep != null
				&& (taskGetDaySleep.getStatus() == AsyncTask.Status.PENDING || taskGetDaySleep.getStatus() == AsyncTask.Status.RUNNING)) {
			taskGetDaySleep.cancel(true);
		}

		pDataLoad.setVisibility(View.VISIBLE);
		taskGetDaySleep = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String s = null;
				if (!isCancelled()) {
					s = new InterfaceTool(SportAnalysisActivity.this).getDaySleep(params[0], params[1]);
					if (isCancelled())
						s = null;
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				DaySleepResponse daySleepResponse = FastJsonUtils.parseObject(result, DaySleepResponse.class);
				pDataLoad.setVisibility(View.GONE);
				if (daySleepResponse == null || !daySleepResponse.isSuccess()) {
					noData();
					return;
				}

				List<DaySleep> daySleeps = daySleepResponse.getRows();
				if (daySleeps == null || daySleeps.size() <= 0) {
					noData();
					return;
				}

				switch (timeType) {

					case 1:
						disposeSleepWeek(daySleeps);
						break;

					case 2:
						disposeSleepMonth(daySleeps);
						break;

					default:
						break;
				}
			}
		};

		taskGetDaySleep.execute(new String[]{startTime, endTime});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (taskGetDayTrace != null) {
			taskGetDayTrace.cancel(true);
		}

		if (taskGetDaySleep != null) {
			taskGetDaySleep.cancel(true);
		}

	}

	/**
	 * Resolves the Monday-to-Sunday week that contains date. It writes the Y年N周 label, the
	 * MM-dd~MM-dd range and the year into the title and popup, then fetches that range. The
	 * Calendar passed in is modified.
	 */
	private void getTraceWeekData(Calendar date) {
		date.setFirstDayOfWeek(Calendar.MONDAY);
		int week = date.get(Calendar.WEEK_OF_YEAR);
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		// A week 1 that still lies in December belongs to the next year, so the year is advanced
		// for both the label and the Calendar; e.g. a late-December day counted as week 1 is
		// labelled with the following year.
		if (week == 1 && month == 11) {
			year++;
			date.set(Calendar.YEAR, year);
		}

		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		Log.e(today);
		// When date is today and a Sunday, the week number is lowered by one, never below 0,
		// before it is set back on the calendar.
		if (today == date.get(Calendar.DAY_OF_YEAR) && date.get(Calendar.DAY_OF_WEEK) == 1) {
			week--;
			if (week < 0)
				week = 0;
		}

		date.set(Calendar.WEEK_OF_YEAR, week);
		// 让日历重新计算各字段
		date.get(Calendar.WEEK_OF_YEAR);
		// With Monday as first day of the week, DAY_OF_WEEK 2 gives the Monday and DAY_OF_WEEK 1
		// the Sunday of the same week, so first and end span seven days.
		date.set(Calendar.DAY_OF_WEEK, 2);
		Date first = date.getTime();
		date.set(Calendar.DAY_OF_WEEK, 1);

		mTvDate.setText(year + "年" + week + "周");
		Date end = date.getTime();
		mTvMain.setTextSize(24);
		mTvMain.setText(TimeUtil.getPatternTime(first, "MM-dd") + "~" + TimeUtil.getPatternTime(end, "MM-dd"));
		mTvSecondary.setText(year + "年");
		getDayTrace(TimeUtil.getPatternTime(first, "yyyy-MM-dd"), TimeUtil.getPatternTime(end, "yyyy-MM-dd"));
	}

	/**
	 * 运动月数据显示
	 *
	 * @param date
	 */
	private void getTraceMonthData(Calendar date) {
		// The label is written before date is changed, so it shows the month passed in.
		mTvDate.setText(TimeUtil.getPatternTime(date.getTime(), "yyyy年MM月"));

		// Starting from day 1, adding a month and subtracting a day gives the last day; for
		// example, day 1 of a 31-day month ends on day 31. The Calendar passed in is left on that
		// last day.
		date.set(Calendar.DAY_OF_MONTH, 1);
		Date firstDate = date.getTime();

		date.add(Calendar.MONTH, 1);
		date.add(Calendar.DAY_OF_MONTH, -1);
		Date lastDate = date.getTime();
		mTvMain.setTextSize(32);
		mTvMain.setText(TimeUtil.getPatternTime(date.getTime(), "MM月"));
		mTvSecondary.setText(date.get(Calendar.YEAR) + "年");
		getDayTrace(TimeUtil.getPatternTime(firstDate, "yyyy-MM-dd"), TimeUtil.getPatternTime(lastDate, "yyyy-MM-dd"));
	}

	/**
	 * Uses the same range and label logic as getTraceMonthData, but fetches sleep instead of
	 * steps.
	 */
	private void getSleepMonthData(Calendar date) {
		mTvDate.setText(TimeUtil.getPatternTime(date.getTime(), "yyyy年MM月"));

		date.set(Calendar.DAY_OF_MONTH, 1);
		Date firstDate = date.getTime();

		date.add(Calendar.MONTH, 1);
		date.add(Calendar.DAY_OF_MONTH, -1);
		Date lastDate = date.getTime();
		mTvMain.setTextSize(32);
		mTvMain.setText(TimeUtil.getPatternTime(date.getTime(), "MM月"));
		mTvSecondary.setText(date.get(Calendar.YEAR) + "年");
		getDaySleep(TimeUtil.getPatternTime(firstDate, "yyyy-MM-dd"), TimeUtil.getPatternTime(lastDate, "yyyy-MM-dd"));
	}

	/**
	 * Uses the same week resolution as getTraceWeekData, except that the title label is written
	 * before the week is set on the calendar; the range is fetched as sleep.
	 */
	private void getSleepWeekData(Calendar date) {
		date.setFirstDayOfWeek(Calendar.MONDAY);
		int week = date.get(Calendar.WEEK_OF_YEAR);
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		if (week == 1 && month == 11) {
			year++;
			date.set(Calendar.YEAR, year);
		}

		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (today == date.get(Calendar.DAY_OF_YEAR) && date.get(Calendar.DAY_OF_WEEK) == 1) {
			week--;
			if (week < 0)
				week = 0;
		}
		mTvDate.setText(year + "年" + week + "周");

		date.set(Calendar.WEEK_OF_YEAR, week);
		// 让日历重新计算各字段
		date.get(Calendar.WEEK_OF_YEAR);
		date.set(Calendar.DAY_OF_WEEK, 2);
		Date first = date.getTime();
		date.set(Calendar.DAY_OF_WEEK, 1);

		Date end = date.getTime();
		mTvMain.setTextSize(24);
		mTvMain.setText(TimeUtil.getPatternTime(first, "MM-dd") + "~" + TimeUtil.getPatternTime(end, "MM-dd"));
		mTvSecondary.setText(year + "年");
		getDaySleep(TimeUtil.getPatternTime(first, "yyyy-MM-dd"), TimeUtil.getPatternTime(end, "yyyy-MM-dd"));
	}

	/**
	 * Builds month sleep bars. Slots for each day are prefilled at 0 hours. Each row's duration is
	 * converted from minutes to hours, coloured by its share of an 8-hour target, and stacked with
	 * its deep-sleep fraction. The summary slots show per-row averages in hours and the mean
	 * score.
	 */
	private void disposeSleepMonth(List<DaySleep> dayTraces) {
		DaySleep daySleep;
		ArrayList<StackBarData> stackBarDatas = new ArrayList<>();
		StackBarData barData;
		int length = dayTraces.size();
		mStackBarChart.setmTargetUnit("小时");

		float deepSleep;
		float stackValue;
		int color;
		float f;
		int sleepTotal = 0;
		int sleepDeep = 0;
		int sleepLight = 0;
		int scoreTotal = 0;
		float totalSleep;
		float score;
		float score2;


		//初始化
		String date = mTvDate.getText().toString();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
		Calendar calendar = Calendar.getInstance();
		int max = 30;
		try {
			calendar.setTime(dateFormat.parse(date));
			max = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
			Log.e(max);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		calendar.set(Calendar.DATE, 1);

		for (int i = 0; i < max; i++) {
			barData = new StackBarData();
			barData.value = 0f;
			barData.label = TimeUtil.getPatternTime(calendar.getTime(),"MM-dd");
			barData.color = traceColors[2];
			stackBarDatas.add(barData);
			calendar.add(Calendar.DATE,1);
		}

		for (int i = 0; i < length; i++) {
			barData = new StackBarData();
			daySleep = dayTraces.get(i);

			String[] times = daySleep.getDrecordDate().split("-");
			int dayOfMonth = Integer.valueOf(times[2])-1;
			barData.label = times[1]+"-"+times[2];

			totalSleep = daySleep.getNduration() / 60f;

			barData.value = totalSleep;
			sleepTotal+= daySleep.getNduration();
			sleepDeep += daySleep.getNdeepSleepDuration();
			sleepLight += daySleep.getNlightSleepDuration();

			// Uses the same scoring as showSleepIntervalData, on minutes. For example, 420 min
			// total and 120 min deep give 7 h and 2 h, so 50 + 43.75 = 93.75.
			score2 = daySleep.getNdeepSleepDuration()/60f/2*50;
			if (score2 > 50) score2 = 50;
			score = score2 + totalSleep/8*50;
			if (score > 100) score = 100;

			// The compound addition narrows the running sum back to int after each step, so
			// fractions are dropped as it goes; for example, 0 + 93.75 stores 93.
			scoreTotal += score;

			f = totalSleep / 8;
			if (f >= 1) {
				color = traceColors[0];
			} else if (f >= 0.5f) {
				color = traceColors[1];
			} else {
				color = traceColors[2];
			}

			barData.color = color;
			deepSleep = daySleep.getNdeepSleepDuration() / 60f;
			// The deep fraction is capped at 1 when deep sleep exceeds the recorded total.
			stackValue = deepSleep / totalSleep;
			if (stackValue > 1) {
				stackValue = 1;
			}

			barData.stackValue = stackValue;
			stackBarDatas.set(dayOfMonth, barData);
		}

		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		// Averages are over rows, not days; for example, 1260 minutes over 3 rows shows 7.
		mLineAnimateView.setStep(decimalFormat.format(sleepTotal/60f/length));
		mLineAnimateView.setDistance(decimalFormat.format(sleepDeep/60f/length));
		// The period slot is left empty for week and month views.
		mLineAnimateView.setKcal("");
		mLineAnimateView.setTotalTime(decimalFormat.format(sleepLight/60f/length));
		mLineAnimateView.setScore(scoreTotal/length);

		mLineAnimateView.invalidate();

		mStackBarChart.setVisibility(View.VISIBLE);
		mIntervalChart.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.GONE);
		layoutSleepDes.setVisibility(View.GONE);
		layoutSleppDes2.setVisibility(View.VISIBLE);

		// The target line is 8 hours, the same value the colour thresholds divide by.
		mStackBarChart.setTargetValue(8);
		mStackBarChart.setData(stackBarDatas);
		mStackBarChart.animateX(1000);
	}

	/**
	 * Week version of disposeSleepMonth. It uses seven Monday-first slots, mapped by weekday as in
	 * disposeWeekTrace.
	 */
	private void disposeSleepWeek(List<DaySleep> daySleeps) {
		DaySleep daySleep;
		ArrayList<StackBarData> stackBarDatas = new ArrayList<>();
		int length = daySleeps.size();
		StackBarData barData;

		float deepSleep;
		float stackValue;
		int color;
		float f;
		int sleepTotal = 0;
		int sleepDeep = 0;
		int sleepLight = 0;
		int scoreTotal = 0;
		float totalSleep;
		float score;
		float score2;

		//初始化
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		mStackBarChart.setmTargetUnit("小时");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < 7; i++) {
			barData = new StackBarData();
			barData.value = 0f;
			barData.label = weeks[i];
			stackBarDatas.add(barData);
		}

		for (int i = 0; i < length; i++) {
			barData = new StackBarData();
			daySleep = daySleeps.get(i);
			String time = daySleep.getDrecordDate();
			int w=0;
			try {
				calendar.setTime(dateFormat.parse(time));
				w = calendar.get(Calendar.DAY_OF_WEEK) - 2;
				if (w < 0) {
					w = 6;
				}
				barData.label = weeks[w];
			} catch (ParseException e) {
				e.printStackTrace();
			}

			totalSleep = daySleep.getNduration() / 60f;
			barData.value = totalSleep;
			sleepTotal+= daySleep.getNduration();
			sleepDeep += daySleep.getNdeepSleepDuration();
			sleepLight += daySleep.getNlightSleepDuration();

			score2 = daySleep.getNdeepSleepDuration()/60f/2*50;
			if (score2 > 50) score2 = 50;
			score = score2 + totalSleep/8*50;
			if (score > 100) score = 100;

			scoreTotal += score;

			f = totalSleep / 8;
			if (f >= 1) {
				color = traceColors[0];
			} else if (f >= 0.5f) {
				color = traceColors[1];
			} else {
				color = traceColors[2];
			}

			barData.color = color;
			deepSleep = daySleep.getNdeepSleepDuration() / 60f;
			stackValue = deepSleep / totalSleep;
			if (stackValue > 1) {
				stackValue = 1;
			}
			barData.stackValue = stackValue;
			stackBarDatas.set(w, barData);
		}

		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		mLineAnimateView.setStep(decimalFormat.format(sleepTotal/60f/length));
		mLineAnimateView.setDistance(decimalFormat.format(sleepDeep/60f/length));
		mLineAnimateView.setKcal("");
		mLineAnimateView.setTotalTime(decimalFormat.format(sleepLight/60f/length));
		mLineAnimateView.setScore(scoreTotal/length);

		mLineAnimateView.invalidate();

		mStackBarChart.setVisibility(View.VISIBLE);
		mIntervalChart.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.GONE);
		layoutSleepDes.setVisibility(View.GONE);
		layoutSleppDes2.setVisibility(View.VISIBLE);

		mStackBarChart.setTargetValue(8);
		mStackBarChart.setData(stackBarDatas);
		mStackBarChart.animateX(1000);
	}

	/**
	 * Shows only the no-data text in the chart area; the summary values are left for the caller to
	 * reset.
	 */
	private void noData() {
		mTvNodata.setVisibility(View.VISIBLE);
		mStackBarChart.setVisibility(View.GONE);
		mIntervalChart.setVisibility(View.GONE);
	}

	/**
	 * Reads Y年MM月 from mTvDate, moves one month and reloads for the current data kind. If the
	 * label does not parse, nothing changes.
	 */
	private void nextMonth(boolean isPlus) {
		SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy年MM月");
		String time = mTvDate.getText().toString();
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = dateFormate.parse(time);
			calendar.setTime(date);
			calendar.add(Calendar.MONTH,isPlus ? 1 : -1);
			if (DATA_TYPE == TYPE_SPORT) {
				getTraceMonthData(calendar);
			} else {
				getSleepMonthData(calendar);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads Y年N周 from mTvDate, moves the week number by one and reloads for the current data kind.
	 * DAY_OF_WEEK 2 is set before the year and week, and the default lenient Calendar accepts a
	 * week of 0 or one past the last week without an exception.
	 */
	private void nextWeek(boolean isPlus) {
		Calendar calendar = Calendar.getInstance();
		String[] t = mTvDate.getText().toString().split("年");
		calendar.set(Calendar.DAY_OF_WEEK, 2);
		calendar.set(Calendar.YEAR, Integer.valueOf(t[0]));
		int week = Integer.valueOf(t[1].substring(0, t[1].length() - 1));
		if (isPlus) {
			week++;
		} else {
			week--;
		}

		calendar.set(Calendar.WEEK_OF_YEAR, week);
		if (DATA_TYPE == TYPE_SPORT) {
			getTraceWeekData(calendar);
		} else {
			getSleepWeekData(calendar);
		}

	}

}
