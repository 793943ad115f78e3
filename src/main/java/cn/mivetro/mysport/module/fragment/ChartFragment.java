package cn.mivetro.mysport.module.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mivetro.android.tools.DialogTool;
import cn.mivetro.android.tools.ImageTool;
import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterCodeTool;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.CustomViewPager;
import cn.mivetro.mysport.custom.GradientLineChart;
import cn.mivetro.mysport.custom.MultiDirectionSlidingDrawer;
import cn.mivetro.mysport.custom.customcalendar.roomorama.caldroid.CaldroidFragment;
import cn.mivetro.mysport.custom.customcalendar.roomorama.caldroid.CaldroidListener;
import cn.mivetro.mysport.custom.popwindow.LOCATION;
import cn.mivetro.mysport.custom.popwindow.MenuItem;
import cn.mivetro.mysport.custom.popwindow.PopMenuBuilder;
import cn.mivetro.mysport.custom.wheel.MyDatePickDialog;
import cn.mivetro.mysport.module.GuidActivity;
import cn.mivetro.mysport.module.ble.BindBleActivity;
import cn.mivetro.mysport.module.ble.BleDeviceActivity;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.module.myfriends.MyFriendsActivity;
import cn.mivetro.mysport.pojo.FocusMemberBean;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.tools.InterfaceTool;
import cn.mivetro.mysport.tools.TimeUtil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据中心
 */
public class ChartFragment extends BaseTrackDateFragment {

    /**
     * Values of LineType. getDataRunnable, the calendar date listener, the drawer-open listener
     * and setLineData all switch on these three values, so adding a mode means extending each of
     * those switches.
     */
    public static final int TYPE_SPORT = 0;
    public static final int TYPE_SLEEP = 1;
    public static final int TYPE_PK = 2;

    /**
     * Focus relationship types as read from each row's nfocus_type. When the current user is the
     * focused member, the list parsers drop FOCUS_REFUSE rows and rewrite FOCUS_TO_FOCUS to
     * FOCUS_BE_FOCUS; the long-press handler offers deletion only for FOCUS_TO_FOCUS rows.
     */
    public static final int FOCUS_ACESS = 1;
    public static final int FOCUS_REFUSE = 2;
    public static final int FOCUS_TO_FOCUS = 3;
    public static final int FOCUS_BE_FOCUS = 4;

    /**
     * The DATASELECT_* values below are what IconClickListener writes into dataType and what
     * refreshChartView and showTraceData switch on; dataType starts at DATASELECT_STEP, which is
     * 4.
     */
    public static final int DATESELECT_ALL = 3;
    public static final int DATASELECT_STEP = 4;
    public static final int DATASELECT_DIS = 5;
    public static final int DATASELECT_HEAT = 6;

    /**
     * resultCode values handled in onActivityResult: the first replaces the mark of the list item
     * at the returned position, the second removes that item from dataToFocus.
     */
    public static final int RESULT_CODE_FROM_FOCUS_INFO = 0x1000;
    public static final int RESULT_CODE_FROM_UNFOCUS = 0x1001;
    //显示样式：0 运动数据，1 睡眠数据，2 PK
    private int LineType;
    /**
     * 用户显示运动数据的折线图
     */
    private GradientLineChart lineView = null;
    /**
     * 用户显示睡眠数据的柱状图
     */
    private BarChart barView;
    /**
     * 步数/睡眠质量提示字
     */
    private TextView tvStepHint = null;
    /**
     * 公里/时间提示字
     */
    private TextView tvDisHint = null;
    /**
     * 卡路里/活动次数提示字
     */
    private TextView tvHeatHint = null;
    /**
     * 步数/睡眠质量
     */
    private TextView tvTotalStep = null;
    /**
     * 卡路里/活动次数
     */
    private TextView tvTotalHeat = null;
    /**
     * 公里/时间
     */
    private TextView tvTotalDis = null;
    /**
     * 单日最大
     */
    private TextView tvStepMax = null;
    /**
     * 单日平均
     */
    private TextView tvStepAvg = null;
    /**
     * 标题栏菜单按钮
     */
    private Button btnslide = null;
    /**
     * 指示当前显示的是步数/热量/公里
     */
    public int dataType = 4;

    protected View viewPop = null;
    //fragment根view
    private View rootView;
    //步数界面
    private FrameLayout viewChart;
    //好友界面
    private FrameLayout viewFocus;
    //切换页面的CustomViewPager
    private CustomViewPager viewPager;

    //日期选择view
    private CaldroidFragment myCalendar;
    /**
     * Slide-down drawer that hosts the calendar. Opening it switches the chart to the month view
     * and loads that month at once; closing it turns chart taps back on and clears the calendar's
     * step overlay.
     */
    private MultiDirectionSlidingDrawer downDrawer;
    private TextView btn_close_Calendar;
    private TextView tvDate;
    /**
     * Hidden until a month point or bar is tapped to drill into a day; clicking it returns to the
     * month, or leaves PK mode when the chart is in TYPE_PK.
     */
    private TextView tvReturn;
    private ImageView iv_change_model;
    private ImageView iv_toFocus;
    //Use xUtils BitmapUtils
    private BitmapUtils bitmapUtils;
    private LinearLayout rightLayout;
    private LinearLayout layoutStep;
    private LinearLayout layoutHeat;
    private LinearLayout layoutDistance;
    //月份选择对话框
    private MyDatePickDialog datePickDialog;
    //添加好友的手机号输入框
    private EditText etPhone;
    //ViewPager的页面
    private List<View> pageViewList = new ArrayList<View>();

    private ImageView imgStep;
    private ImageView imgHeat;
    private ImageView imgDiatance;
    private LinearLayout layoutFragment;
    /**
     * Debounces month swipes: onChangeMonth removes any pending getDataRunnable and posts a new
     * one 800 ms later, so only the month that is still shown when swiping stops gets loaded; a
     * date tap removes the pending one before its own load.
     */
    private Handler handlerToGetData;

    //点击和抽屉打开的时间，防止多次响应
    private long lastClickTime;
    /**
     * Time the drawer last opened; calendar date taps that arrive within 500 ms of it are ignored,
     * so the touch that opened the drawer doesn't also select a day.
     */
    private long downDrawerTime;

    /**
     * Date handed to every loader. Day views hold a yyyy-MM-dd date; month views hold the first
     * day of the month, built as year-month-1, and toSleepModel also accepts that form with an
     * unpadded month.
     */
    private String currentDate;

    //关注列表数据
    private ArrayList<FocusMemberBean> dataToFocus = new ArrayList<FocusMemberBean>();
    private FocusListAdapter focusListAdapter;
    private Vibrator vibrator;
    /**
     * Whether another focus page may be requested; set from the size of the last result and used
     * to switch the list between pull-from-end and disabled refresh modes.
     */
    private boolean hasMoreFocus = true;


    /**
     * Chart point and bar taps act only while this is true. It is false until the drawer has been
     * closed once, is set to false when the drawer opens and back to true when it closes.
     */
    private boolean isCanTouch;
    private LinearLayout llMax;
    private LinearLayout llAvg;
    private PullToRefreshListView pullToRefreshListView;

    /**
     * Page number for getFocusList: reset to 1 whenever the friends page is selected, and raised
     * by one on pull-up only while hasMoreFocus is true.
     */
    private int currentPage = 1;

    /**
     * pkId is sent by toPk as the other member's id, and pkName labels that member's dashed line
     * in the PK chart.
     */
    private int pkId;
    private String pkName = "TA";
    /**
     * setLineData indexes this by i % 2 in PK mode, so the other member's series (index 0) gets
     * the first colour and the user's own series the second, which is also the plain sport line
     * colour.
     */
    private String[] colorSport = {"#99ccff", "#66cc99"};
    /**
     * setBarData pairs month series i with colorSleep[i % 3] and stringSleep[i % 3], in the order
     * quality, sleep time, activity count that the month parser builds; colorSleep[1] also colours
     * the sleep day line.
     */
    private String[] colorSleep = {"#009999", "#663366", "#ff0033"};
    private String[] stringSleep = {"睡眠质量", "睡眠时间", "活动次数"};
    private LinearLayout layoutNull;
    private TextView tvNull;
    private static final int SLEEP_ACTIVE_DATA = 3;

    /**
     * Set when the month picker confirms. While it is set, onChangeMonth ignores callbacks for any
     * month other than the one shown in tvDate, and clears it once the matching callback arrives.
     */
    private boolean isFromDatePick;

    /**
     * Deferred loader posted by onChangeMonth. It reads currentDate and LineType when it runs, not
     * when it is posted, so a later date tap that changes them also changes what this loads unless
     * the tap removes it first.
     */
    private Runnable getDataRunnable = new Runnable() {
        @Override
        public void run() {
            switch (LineType) {
                case TYPE_SPORT:
                    getSelectedTrackerData(currentDate);
                    break;
                case TYPE_SLEEP:
                    toSleepModel();
                    break;
                case TYPE_PK:
                    toPk(currentDate);
                    break;
            }
        }
    };

    /**
     * Builds both pages, wires them up and starts the first sport load for the last date on which
     * device data was fetched, or for today when none is stored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sends the START_BLUETOOTH_BROAD_CAST intent each time the view is created, before any
        // layout work.
        rootActivity.sendBroadcast(new Intent(Constants.START_BLUETOOTH_BROAD_CAST));
        rootView = inflater.inflate(R.layout.fragment_chartandfocus, container, false);
        // Both pages are inflated without a parent because the pager adapter adds them to the
        // ViewPager itself in instantiateItem.
        viewChart = (FrameLayout) inflater.inflate(R.layout.fragment_lineview, null);
        viewFocus = (FrameLayout) inflater.inflate(R.layout.activity_focus, null);
        //add View to MainList
        pageViewList.clear();
        pageViewList.add(viewChart);
        pageViewList.add(viewFocus);
        initPageView();

        // Order matters: initChartView sets tvDate, which onCreateView reads below, and
        // layoutFragment, which initFocusView hooks a pre-draw listener on, so it must run before
        // both.
        initChartView(viewChart);
        initFocusView(viewFocus);

        // 0 selects the day view; month views use 2 throughout.
        timeType = 0;
        //get the last date that user have get the ble data
        String lastDay = PreTool.getString(Constants
                .PRE_KEY_GET_LAST_BLE_DATE, tvDate.getText().toString(), "user_info", getActivity());
        // tvDate already holds today's date from initChartView, so that text is the default when
        // the "user_info" preferences have no stored last date.
        tvDate.setText(lastDay);
        currentDate = lastDay;
        // The first load runs in sport mode, since LineType starts at TYPE_SPORT.
        getSelectedTrackerData(lastDay);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Undoes what rightButton did to the hosting activity's title bar: shows the title text and
     * hides the menu button and the progress bar.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootActivity.findViewById(R.id.custom_title_text).setVisibility(View.VISIBLE);
        btnslide.setVisibility(View.GONE);
        pDataLoad.setVisibility(View.GONE);
        Log.e("onDestroyView()");
    }

    /**
     * 刷新chart展示数据
     */
    public void refreshChartView() {
        // The dialog is removed before the empty check so that a load with no points still
        // dismisses it.
        removeDialog();
        // With no points the chart keeps whatever it showed before, and the totals are not updated
        // either.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        //总数判断，日数据用当天值，月数据用月值，无的话就默认为0
        sStep = sStep == null ? "0" : timeType == 0 ? sStep : sStepMonth;
        sDistance = sDistance == null ? "0" : timeType == 0 ? sDistance : sDistanceMonth;
        sHeat = sHeat == null ? "0" : timeType == 0 ? sHeat : sHeatMonth;

        //非睡眠模式时
        if (LineType != TYPE_SLEEP) {
            // The totals must be numeric strings; parseDouble throws NumberFormatException on
            // anything else.
            Double iDis = Double.parseDouble(sDistance);
            Double iCal = Double.parseDouble(sHeat);
            Double iStep = Double.parseDouble(sStep);
            // "#.#" keeps at most one decimal: 1234 cal becomes "1.2" thousand and 2500 m becomes
            // "2.5" km, while 3000 m shows as "3".
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            //总步数
            tvTotalStep.setText(sStep);
            //总卡路里 除以1000后转成千卡路里
            tvTotalHeat.setText(decimalFormat.format(iCal / 1000));
            //总公里数 除以1000后转成公里数，1位小数点
            tvTotalDis.setText(decimalFormat.format(iDis / 1000));
            // Finds the largest point and counts the points above zero; maxValue starts at 0, so
            // an all-zero list reports 0. The average divides the period total by the points with
            // data, not by all points: dataList [0, 3000, 5000, 0] with sStep "8000" gives max
            // 5000 and average 8000 / 2 = 4000.
            int maxValue = 0;
            int hasdata = 0;
            for (Integer iValue : dataList) {
                maxValue = maxValue < iValue ? iValue : maxValue;
                hasdata = iValue > 0 ? hasdata + 1 : hasdata;
            }
            // dataList was filled by IconClickListener for the same dataType, so the maximum and
            // the divided total always belong to the metric being labelled.
            int avgValue = 0;
            switch (dataType) {
                //步数是int
                case DATASELECT_STEP:
                    avgValue = (hasdata == 0) ? 0 : (int) (iStep / hasdata);
                    tvStepMax.setText("最大步数: " + maxValue);
                    tvStepAvg.setText("平均步数: " + avgValue);
                    break;
                case DATASELECT_DIS:
                    avgValue = (hasdata == 0) ? 0 : (int) (iDis / hasdata);
                    tvStepMax.setText("最大路程(m): " + maxValue);
                    tvStepAvg.setText("平均路程(m): " + avgValue);
                    break;
                case DATASELECT_HEAT:
                    avgValue = (hasdata == 0) ? 0 : (int) (iCal / hasdata);
                    tvStepMax.setText("最大热量(cal): " + maxValue);
                    tvStepAvg.setText("平均热量(cal): " + avgValue);
                    break;
            }
        } else {
            //睡眠数据直接显示，不做换算
            tvTotalStep.setText(sStep);
            tvTotalHeat.setText(sHeat);
            tvTotalDis.setText(sDistance);
        }
        // PK draws the two series in otherDataList; sport passes type 1 for a month and 0 for a
        // day along with the largest day step value, and sleep passes type 2, each before the
        // single series is drawn.
        if (LineType == TYPE_PK) {
            lineView.setType(3, 0);
            setLineData(otherDataList, bottomList);
        } else {
            if (LineType == TYPE_SPORT) {
                lineView.setType(timeType == 2 ? 1 : 0, getMax(stepDataList));
            } else if (LineType == TYPE_SLEEP) {
                lineView.setType(2, 0);
            }
            // setLineData takes a list of series, so the single dataList is wrapped in a
            // one-element list.
            ArrayList<ArrayList<Integer>> lineDataLists = new ArrayList<>();
            lineDataLists.add(dataList);
            setLineData(lineDataLists, bottomList);
        }
    }

    /**
     * A sport load has ended: redraw the chart for the selected icon and the month calendar.
     */
    @Override
    protected void showTraceData() {
        // Replays a click on the icon matching dataType, defaulting to steps, so dataList is
        // refilled from the freshly loaded day or month lists and the chart redrawn; the icon
        // listener returns at once in sleep mode.
        new IconClickListener().onClick(dataType == DATASELECT_DIS ? layoutDistance
                : dataType == DATASELECT_HEAT ? layoutHeat : layoutStep);
        // Pushes the month step values to the calendar only when the drawer is open.
        calendarAnimate();
    }

    /**
     * 统计数据的LineView相关操作
     *
     * @param chartView
     */
    private void initChartView(View chartView) {
        // Must run first: it fetches the title-bar progress bar into pDataLoad and the menu button
        // that later handlers show and hide.
        rightButton(chartView);

        // Created on the UI thread, so the runnables it delays run there too.
        handlerToGetData = new Handler();

        layoutNull = (LinearLayout) chartView.findViewById(R.id.layout_fragment_null);
        tvNull = (TextView) chartView.findViewById(R.id.tv_null);
        // Tapping the empty-state text slides the right-hand panel out and hides the empty-state
        // layout, but only when that panel exists.
        tvNull.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightLayout != null) {
                    rightLayout.startAnimation(AnimationUtils.loadAnimation(rootActivity,
                            R.anim.top_right));
                    rightLayout.setVisibility(View.GONE);
                    layoutNull.setVisibility(View.GONE);
                }
            }
        });
        lineView = (GradientLineChart) chartView.findViewById(R.id.line_view);
        // Month drill-down for sport: in month view, a tap on a point whose step value is not zero
        // switches to the day view for that date; zero days are ignored. The 500 ms gate uses
        // lastClickTime, which the mode toggle also uses with an 800 ms gate, so a tap right after
        // a toggle is dropped.
        lineView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex) {
                if (isCanTouch) {
                    long cur = System.currentTimeMillis();
                    if (cur - lastClickTime >= 500) {
                        lastClickTime = cur;
                        switch (timeType) {
                            case 2:
                                if (LineType == TYPE_SPORT) {
                                    // Both lists are indexed by the tapped x position, so the tap
                                    // is ignored unless that index is valid in each.
                                    if (e.getXIndex() < bottomMonthList.size() && e.getXIndex() < stepDataMonthList.size()) {
                                        //show the select day time
                                        String time = bottomMonthList.get(e.getXIndex());
                                        int data = stepDataMonthList.get(e.getXIndex());
                                        // Only a day with recorded steps is opened; this sets
                                        // timeType to 0 before loading so showTraceData picks the
                                        // day lists.
                                        if (data != 0) {
                                            timeType = 0;
                                            currentDate = time;
                                            tvDate.setText(time);
                                            getSelectedTrackerData(time);
                                            tvReturn.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
        //初始化lineView样式
        lineView.setDescription("");
        lineView.setNoDataTextDescription("暂无数据");
        lineView.setAutoFinish(true);
        lineView.setMaxVisibleValueCount(30);
        lineView.setTouchEnabled(true);
        lineView.setDragScaleEnabled(true);
        lineView.setDrawGridBackground(false);
        lineView.setHighlightIndicatorEnabled(false);
        lineView.setMaxScaleY(1);
        lineView.setBackgroundColor(Color.parseColor("#ededed"));


        //初始化BarView睡眠柱状图
        barView = (BarChart) chartView.findViewById(R.id.barview);
        // scaling can now only be done on x- and y-axis separately
        barView.setPinchZoom(false);
        // Sleep month drill-down: a bar tap sets the tapped day as currentDate and reloads sleep
        // data for that day. Unlike the line chart, lastClickTime is updated only when the tap is
        // accepted.
        barView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex) {
                if (isCanTouch) {
                    long cur = System.currentTimeMillis();
                    if (cur - lastClickTime < 500) {
                        return;
                    }

                    // bottomMonthList holds the month's day labels, so the bar index maps straight
                    // to a date.
                    if (LineType == TYPE_SLEEP && e != null && e != null && e.getXIndex() < bottomMonthList.size()) {
                        lastClickTime = cur;
                        tvReturn.setVisibility(View.VISIBLE);
                        String time = bottomMonthList.get(e.getXIndex()
                        );
                        currentDate = time;
                        tvDate.setText(time);
                        timeType = 0;
                        toSleepModel();
                    } else {
                        Log.e("柱状图值异常");
                    }
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        barView.setBackgroundColor(Color.parseColor("#ededed"));
        barView.setDescription("");
        barView.setMaxVisibleValueCount(30);
        barView.setDrawGridBackground(false);
        barView.setNoDataTextDescription("暂无数据");
        barView.setDrawBarShadow(false);
        barView.setDrawGridBackground(false);
        barView.setDrawHorizontalGrid(false);
        barView.setMaxScaleY(1);
        barView.getXLabels().setCenterXLabelText(true);
        barView.setVisibility(View.GONE);


        //on View init,show the default data of empty
        ArrayList<ArrayList<Integer>> linedata = new ArrayList<ArrayList<Integer>>();
        // Placeholder shown before the first load: 24 zero points whose labels come from minute
        // values 60, 120, … 1440, each cut before its last ':'.
        ArrayList<Integer> test = new ArrayList<Integer>();
        for (int i = 0; i < 24; i++) {
            String time = TimeUtil.minuteToTime((i * 60 + 60));
            defaultBottomList.add(time.substring(0, time.lastIndexOf(":")));
            test.add(0);
        }
        linedata.add(test);
        // LineType is still TYPE_SPORT here, so the placeholder uses the sport line style.
        setLineData(linedata, defaultBottomList);
        //title_label and Button

        imgStep = (ImageView) chartView.findViewById(R.id.img_step);
        imgHeat = (ImageView) chartView.findViewById(R.id.img_heat);
        imgDiatance = (ImageView) chartView.findViewById(R.id.img_distance);
        tvTotalStep = (TextView) chartView.findViewById(R.id.tv_chart_total_step);
        tvTotalHeat = (TextView) chartView.findViewById(R.id.tv_chart_total_heat);
        tvTotalDis = (TextView) chartView.findViewById(R.id.tv_chart_total_distance);
        tvStepHint = (TextView) chartView.findViewById(R.id.tv_chart_hint_one);
        tvDisHint = (TextView) chartView.findViewById(R.id.tv_chart_hint_two);
        tvHeatHint = (TextView) chartView.findViewById(R.id.tv_chart_hint_three);

        tvStepMax = (TextView) chartView.findViewById(R.id.tv_step_max);
        tvStepAvg = (TextView) chartView.findViewById(R.id.tv_step_avg);
        llMax = (LinearLayout) chartView.findViewById(R.id.ll_max);
        llAvg = (LinearLayout) chartView.findViewById(R.id.ll_avg);

        // One listener handles all three icons and tells them apart by view id.
        IconClickListener mIconClickListener = new IconClickListener();

        layoutStep = (LinearLayout) chartView.findViewById(R.id.icon_step);
        layoutStep.setOnClickListener(mIconClickListener);

        layoutDistance = (LinearLayout) chartView.findViewById(R.id.icon_distance);
        layoutDistance.setOnClickListener(mIconClickListener);

        layoutHeat = (LinearLayout) chartView.findViewById(R.id.icon_heat);
        layoutHeat.setOnClickListener(mIconClickListener);

        //calendar view
        layoutFragment = (LinearLayout) chartView.findViewById(R.id.layout_fragment2);

        // Setup caldroid fragment
        myCalendar = new CaldroidFragment();
        // Calendar.MONTH counts from 0, so one is added to give the calendar a month numbered from
        // 1.
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        myCalendar.setArguments(args);
        // Each callback keeps its own timestamp, so a date tap and a month-title tap don't
        // debounce each other.
        myCalendar.setCaldroidListener(new CaldroidListener() {
            private long lastTimeIn;
            private boolean SecondIn;
            private long lastMonthClick;

            // A tap is taken at most once per 500 ms, and lastTimeIn is updated even when the
            // drawer-open guard then rejects it. An accepted tap switches to the day view, cancels
            // any pending month load, closes the drawer and loads the day for the current mode.
            @Override
            public void onSelectDate(Date date, View view) {
                long cur = System.currentTimeMillis();
                if (cur - lastTimeIn < 500) {
                    return;
                }
                lastTimeIn = cur;
                //日历抽屉刚打开时不响应日期点击
                if (cur - downDrawerTime >= 500) {
                    // The calendar's Date is formatted in the default locale as yyyy-MM-dd, the
                    // same form tvDate starts with.
                    String dates = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
                    currentDate = dates;
                    timeType = 0;
                    tvDate.setText(currentDate);
                    // Without this, a month load still waiting from a swipe could finish after the
                    // day load and replace the day view.
                    handlerToGetData.removeCallbacks(getDataRunnable);
                    downDrawer.animateClose();
                    Log.d(date);
                    switch (LineType) {
                        case TYPE_SPORT:
                            getSelectedTrackerData(dates);
                            break;
                        case TYPE_SLEEP:
                            toSleepModel();
                            break;
                        case TYPE_PK:
                            toPk(dates);
                            break;
                    }
                }
            }

            // The first callback is skipped and SecondIn then stays true for the life of this
            // listener. Later month changes switch to the month view, show year-month in tvDate,
            // set currentDate to day 1 and schedule getDataRunnable 800 ms later.
            @Override
            public void onChangeMonth(int month, int year) {
                if (!SecondIn) {
                    //忽略第一次回调
                    SecondIn = true;
                } else {
                    // tvDate was set to year-imonth by onDateConfirm, and the string here is built
                    // the same way with an unpadded month, so the two compare equal only for the
                    // picked month.
                    if (isFromDatePick) {
                        //来自datePick时，只接受与所选月份一致的回调
                        String lastTime = tvDate.getText().toString();
                        String cur = year + "-" + month;
                        if (!lastTime.equals(cur)) {
                            return;
                        }
                        isFromDatePick = false;
                    }
                    // The month load is delayed rather than run, so the month still shown after
                    // several quick swipes is the only one fetched.
                    String time = year + "-" + month;
                    tvDate.setText(time);
                    currentDate = time + "-1";
                    timeType = 2;
                    handlerToGetData.removeCallbacks(getDataRunnable);
                    handlerToGetData.postDelayed(getDataRunnable, 800);
                }
            }

            // Opens the month picker preset to the year and month the calendar title shows, at
            // most once per 500 ms.
            @Override
            public void onMonthClick(String year, String month) {
                long cur = System.currentTimeMillis();
                if (cur - lastMonthClick < 500) {
                    return;
                }
                lastMonthClick = cur;
                datePickDialog.setDate(year, month);
                datePickDialog.show();
            }
        });
        //月份选择对话框
        datePickDialog = new MyDatePickDialog(rootActivity);
        datePickDialog.setOnDateClickListener(new MyDatePickDialog.OnDateClickListener() {

            // Confirming a month doesn't load anything itself: it moves the calendar, and the
            // resulting onChangeMonth callback schedules the load. The year and month strings must
            // be numeric, or Integer.valueOf throws.
            @Override
            public void onDateConfirm(String year, String month) {
                int iyear = Integer.valueOf(year);
                int imonth = Integer.valueOf(month);
                Calendar calendar = Calendar.getInstance();
                // Calendar months count from 0, so imonth - 1 with day 1 is the first day of the
                // picked month.
                calendar.set(iyear, imonth - 1, 1);
                currentDate = year + "-" + imonth + "-" + 1;
                // Set before moveToDate so the month-change callback it triggers is already
                // filtered.
                isFromDatePick = true;
                timeType = 2;
                tvDate.setText(year + "-" + imonth);
                myCalendar.moveToDate(calendar.getTime());
            }
        });
        downDrawer = (MultiDirectionSlidingDrawer) rootView.findViewById(R.id.drawer_toBottom);
        // Opening the drawer always switches to the month of the date in tvDate and loads it at
        // once, without the 800 ms delay, and disables chart taps until the drawer closes.
        downDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

            // tvDate must contain a '-': both the yyyy-MM-dd and the year-month forms work, since
            // only the first two fields are used.
            @Override
            public void onDrawerOpened() {
                isCanTouch = false;
                timeType = 2;
                downDrawerTime = System.currentTimeMillis();
                String time = tvDate.getText().toString();
                // Splitting gives the year and the month; the day, if any, is dropped, and
                // currentDate becomes day 1 of that month.
                String year = time.split("-")[0];
                String month = time.split("-")[1];
                currentDate = year + "-" + month + "-1";
                tvDate.setText(year + "-" + month);
                Calendar date = Calendar.getInstance();
                date.set(Integer.valueOf(year), Integer.valueOf(month) - 1, 1);
                myCalendar.moveToDate(date.getTime());
                // The return link is hidden in sport and sleep mode because the view is now the
                // month; in PK it stays, as there it means leave PK.
                switch (LineType) {
                    case TYPE_SPORT:
                        tvReturn.setVisibility(View.INVISIBLE);
                        getSelectedTrackerData(currentDate);
                        break;
                    case TYPE_SLEEP:
                        tvReturn.setVisibility(View.INVISIBLE);
                        toSleepModel();
                        break;
                    case TYPE_PK:
                        toPk(currentDate);
                        break;
                }
            }
        });
        // Clearing the data list removes the step overlay that calendarAnimate drew on the
        // calendar.
        downDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                isCanTouch = true;
                myCalendar.setDataDrawList(null);
            }
        });
        //for slideButton label 用作顶部显示
        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        // Today's date becomes the first text of tvDate, which onCreateView later uses as the
        // default for the stored last date.
        Date date = new Date();
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
        tvReturn = (TextView) chartView.findViewById(R.id.tv_returnToMonth);
        // Own 500 ms debounce. In PK this leaves PK for sport mode and reloads the user's day;
        // otherwise it goes back from a day to its month.
        tvReturn.setOnClickListener(new View.OnClickListener() {
            private long lastTime;

            @Override
            public void onClick(View v) {
                long cur = System.currentTimeMillis();
                if (cur - lastTime < 500) {
                    return;
                }
                lastTime = cur;
                // updataPkData wrote the other member's totals into the three hint views, so the
                // mode reset below also restores their labels and colours.
                if (LineType == TYPE_PK) {
                    //force to TYPE_SPORT
                    LineType = TYPE_SPORT;
                    llMax.setVisibility(View.VISIBLE);
                    llAvg.setVisibility(View.VISIBLE);
                    Resources resources = getResources();
                    imgStep.setImageResource(R.drawable.img_step_big_press);
                    imgDiatance.setImageResource(R.drawable.img_distance_big_normal);
                    imgHeat.setImageResource(R.drawable.img_heat_big_normal);
                    tvTotalStep.setTextColor(resources.getColor(R.drawable.text_condition_press_color));
                    tvTotalDis.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvTotalHeat.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvStepHint.setText(getString(R.string.hint_step));
                    tvDisHint.setText(getString(R.string.hint_dis));
                    tvHeatHint.setText(R.string.hint_heat);
                    tvStepHint.setTextColor(resources.getColor(R.drawable.text_condition_press_color));
                    tvDisHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvHeatHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    //change and go back to  default model
                    getSelectedTrackerData(currentDate);
                    tvReturn.setVisibility(View.INVISIBLE);
                    tvReturn.setText("回到本月");
                } else {
                    // From here on the view is the month, so the return link hides itself.
                    v.setVisibility(View.INVISIBLE);
                    timeType = 2;
                    //determine which type data to get
                    if (LineType == TYPE_SLEEP) {
                        // Keeps the first seven characters, the year-month part of a yyyy-MM-dd
                        // date; currentDate still holds the day, and toSleepModel moves it to day
                        // 1 because timeType is now 2.
                        tvDate.setText(tvDate.getText().toString().subSequence(0, 7));
                        toSleepModel();
                    } else {
                        // The first month label is day 1 of the month, so cutting it at its last
                        // '-' gives the year-month for tvDate and the label itself is the date to
                        // load. bottomMonthList must not be empty here.
                        String month = bottomMonthList.get(0);
                        month = month.substring(0, bottomMonthList.get(0).lastIndexOf("-"));
                        tvDate.setText(month);
                        getSelectedTrackerData(bottomMonthList.get(0));
                    }
                }

            }
        });
        //"关闭"掉日历侧滑
        btn_close_Calendar = (TextView) rootView.findViewById(R.id.btn_toClose);
        btn_close_Calendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downDrawer.animateClose();
            }
        });
        iv_change_model = (ImageView) chartView.findViewById(R.id.iv_day_or_night);
        final TextView tvChangeModel = (TextView) chartView.findViewById(R.id.tv_day_or_night);
        //运动/睡眠模式切换
        iv_change_model.setOnClickListener(new View.OnClickListener() {
            // Switches between sport and sleep; PK mode refuses with a toast. The 800 ms gate
            // shares lastClickTime with the chart taps. The totals are zeroed and the return link
            // hidden before reloading currentDate in the new mode, and sleep mode hides the max
            // and average rows.
            @Override
            public void onClick(View v) {
                if (LineType == TYPE_PK) {
                    PubTool.showToast(rootActivity, "睡眠数据不能PK");
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime < 800) {
                        return;
                    }
                    lastClickTime = currentTime;
                    Resources resources = rootActivity.getResources();
                    // Zeroing first means the old mode's totals never show under the new mode's
                    // labels while the load runs.
                    tvTotalStep.setText("0");
                    tvTotalDis.setText("0");
                    tvTotalHeat.setText("0");
                    tvReturn.setVisibility(View.INVISIBLE);
                    // dataType is left as it was, so the next showTraceData highlights whichever
                    // icon matches it.
                    if (LineType == TYPE_SLEEP) {
                        LineType = TYPE_SPORT;
                        llMax.setVisibility(View.VISIBLE);
                        llAvg.setVisibility(View.VISIBLE);
                        ((ImageView) v).setImageResource(R.drawable.sun);
                        tvChangeModel.setText(R.string.drawer_to_sleep);
                        tvChangeModel.setTextColor(0xFF333333);
                        imgStep.setImageResource(R.drawable.img_step_big_press);
                        imgDiatance.setImageResource(R.drawable.img_distance_big_normal);
                        imgHeat.setImageResource(R.drawable.img_heat_big_normal);
                        tvTotalStep.setTextColor(resources.getColor(R.drawable.text_condition_press_color));
                        tvTotalDis.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                        tvTotalHeat.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                        tvStepHint.setText(getString(R.string.hint_step));
                        tvDisHint.setText(getString(R.string.hint_dis));
                        tvHeatHint.setText(R.string.hint_heat);
                        tvStepHint.setTextColor(resources.getColor(R.drawable.text_condition_press_color));
                        tvDisHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                        tvHeatHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                        getSelectedTrackerData(currentDate);
                    } else {
                        // In sleep mode the three totals show quality, sleep time and activity
                        // count instead of steps, distance and heat.
                        LineType = TYPE_SLEEP;
                        llMax.setVisibility(View.INVISIBLE);
                        llAvg.setVisibility(View.INVISIBLE);
                        ((ImageView) v).setImageResource(R.drawable.moon);
                        tvChangeModel.setText(R.string.drawer_to_sport);
                        tvChangeModel.setTextColor(Color.WHITE);
                        imgStep.setImageResource(R.drawable.img_sleep_quality);
                        imgDiatance.setImageResource(R.drawable.img_sleep_time);
                        imgHeat.setImageResource(R.drawable.img_sleep_active);
                        tvTotalStep.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                        tvTotalDis.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                        tvTotalHeat.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                        tvStepHint.setText("睡眠质量");
                        tvDisHint.setText("睡眠时间");
                        tvHeatHint.setText("活动次数");
                        tvStepHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                        tvDisHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                        tvHeatHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                        toSleepModel();
                    }
                }
            }
        });
        iv_toFocus = (ImageView) chartView.findViewById(R.id.iv_toFocus);
        // Opens the friends activity; the friends page of this pager is a separate path.
        iv_toFocus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               Intent intent = new Intent();
               intent.setClass(getActivity(),MyFriendsActivity.class);
               startActivity(intent);
            }
        });
        // Attach calendar fragment
        getFragmentManager().beginTransaction().replace(R.id.layout_calendar, myCalendar).commit();
        //重建默认的24小时横坐标
        defaultBottomList.clear();
        // Clears and rebuilds the labels so defaultBottomList ends up with exactly 24 hour labels
        // whatever it held before; the sleep day parser copies it when a day has no data. This
        // runs after the calendar fragment is attached to R.id.layout_calendar through the
        // activity's fragment manager.
        for (int i = 0; i < 24; i++) {
            String time = TimeUtil.minuteToTime((i * 60 + 60));
            defaultBottomList.add(time.substring(0, time.lastIndexOf(":")));
        }
    }

    /**
     * 获取睡眠模型的数据
     */
    private void toSleepModel() {
        // Builds a date range whose end is exclusive and passes it to getSleepData. For a day it
        // covers currentDate up to the next day; in month view it covers day 1 of currentDate's
        // month up to day 1 of the next month, so a date on day 15 becomes day 1 to the following
        // month's day 1.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        String start, end;
        // An empty currentDate falls back to today for both ends.
        if (!TextUtils.isEmpty(currentDate)) {
            start = currentDate;
            end = currentDate;
        } else {
            Date date = new Date();
            start = dateFormat.format(date);
            end = dateFormat.format(date);
        }
        try {
            // SimpleDateFormat ignores field widths when parsing numbers, so a month-form
            // currentDate with an unpadded month parses as well as a padded one.
            calendar.setTime(dateFormat.parse(end));
            calendar.add(Calendar.DATE, 1);
            end = dateFormat.format(calendar.getTime());
            // The day end computed above is replaced in month view.
            if (timeType == 2) {
                calendar.setTime(dateFormat.parse(start));
                calendar.set(Calendar.DATE, 1);
                start = dateFormat.format(calendar.getTime());
                calendar.add(Calendar.MONTH, 1);
                end = dateFormat.format(calendar.getTime());
            }
            // A date that fails to parse skips the request; the trace is only printed.
            getSleepData(start, end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 右上角的选项的信息填充
     */
    private void rightButton(View view) {
        // Both views belong to the hosting activity's title bar, not to this fragment's layout,
        // which is why onDestroyView hides them again.
        pDataLoad = ((ProgressBar) rootActivity.findViewById(R.id.custom_title_progressbar));
        btnslide = (Button) rootActivity.findViewById(R.id.custom_title_btn_silder);
        btnslide.setVisibility(View.VISIBLE);
        btnslide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PubTool.showToast(rootActivity,"hhahaha");
            }
        });
        // The third argument of each item is the number that the click handler reads back from the
        // item's tag and switches on.
        List<MenuItem> typeMenu = new ArrayList<MenuItem>();
        PopMenuBuilder typeMenuBuilder = new PopMenuBuilder(rootActivity);
        typeMenu.add(new MenuItem("上传数据", getResources()
                .getDrawable(R.drawable.img_title_upload_normal), 0));
        typeMenu.add(new MenuItem("绑定新设备", getResources()
                .getDrawable(R.drawable.img_title_bluetooth_normal), 1));
        typeMenu.add(new MenuItem("设备列表", getResources().getDrawable(R.drawable
                .img_btn_ble_list), 2));
        typeMenu.add(new MenuItem("分享", getResources().getDrawable(R.drawable
                .img_title_share_normal), 3));
        typeMenu.add(new MenuItem("使用向导", getResources().getDrawable(R.drawable
                .img_guide), 4));
        typeMenuBuilder.setForeMenuBackgroud(getResources().getDrawable(R.drawable
                .bg_pop_menu_bottom2));
        typeMenuBuilder.setPopupListener(btnslide, LOCATION.UNDERCURRENT, null);
        // Item 3 has no case and does nothing when clicked.
        typeMenuBuilder.createPopupMenu(typeMenu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must parse as an int, or parseInt throws NumberFormatException.
                int index = Integer.parseInt(v.getTag().toString());
                switch (index) {
                    // Items 0 and 1 both open BindBleActivity with a different command extra and
                    // finish the hosting activity.
                    case 0:
                        Intent intent = new Intent(rootActivity,
                                BindBleActivity.class);
                        intent.putExtra("command",
                                256);
                        rootActivity.startActivity(intent);
                        rootActivity.finish();
                        break;
                    case 1:
                        Intent intent2 = new Intent(rootActivity,
                                BindBleActivity.class);
                        intent2.putExtra("command",
                                257);
                        rootActivity.startActivity(intent2);
                        rootActivity.finish();
                        break;
                    case 2:
                        // The device list is opened on top without finishing anything.
                        startActivity(new Intent(rootActivity, BleDeviceActivity.class));
                        break;
                    // The usage guide gets the centres of the step icon, the mode toggle and the
                    // menu button; the drawers are closed and the calendar drawer shut without
                    // animation, and the guide fades in.
                    case 4:
                        rootActivity.closeDrawer(3);
                        startActivity(new Intent(rootActivity, GuidActivity.class).putExtra("position",
                                guidePositions(layoutStep, iv_change_model, btnslide)));
                        rootActivity.closeDrawer(1);
                        downDrawer.close();
                        rootActivity.overridePendingTransition(android.R.anim.fade_in, android
                                .R.anim.fade_out);
                        break;
                    default:
                        break;
                }
            }
        }, (int) PubTool.scaleWithDensity(rootActivity, 150, 150, 0), (int) PubTool
                .scaleWithDensity(rootActivity, 400, 400, 0));
    }

    /**
     * The tour's "position" extra: the centre x, y of each view, in window pixels.
     */
    private float[] guidePositions(View... views) {
        // Two floats per view, x then y: three views give six values. A view at window position
        // (100, 200) that is 60 by 40 contributes 130 and 220.
        float[] positions = new float[views.length * 2];
        // One array is reused; getLocationInWindow overwrites both of its slots for each view.
        int[] xy = new int[2];
        for (int i = 0; i < views.length; i++) {
            views[i].getLocationInWindow(xy);
            // A view that has not been laid out yet has width and height 0, so its centre is its
            // top-left corner.
            positions[i * 2] = xy[0] + views[i].getWidth() / 2f;
            positions[i * 2 + 1] = xy[1] + views[i].getHeight() / 2f;
        }
        return positions;
    }

    /**
     * 月份日历数据的添加
     */
    void calendarAnimate() {
        // Does nothing unless month step data exists and the drawer is open, since the overlay is
        // drawn on the calendar it holds.
        if (stepDataMonthList != null && !stepDataMonthList.isEmpty() && downDrawer.isOpened()) {
            ArrayList<Float> arrayList = new ArrayList<Float>();
            for (Integer i : stepDataMonthList) {
                // Steps are scaled by 10000: 7500 steps give 0.75 and 12000 give 1.2; values above
                // 1 are passed through as they are.
                float f = i / 10000f;
                arrayList.add(f);
            }
            myCalendar.setDataDrawList(arrayList);
        }
    }

    /**
     * 设置LineView的数据填充
     *
     * @param valueLists 包含多组数据列表的集合
     */
    private void setLineData(ArrayList<ArrayList<Integer>> valueLists, ArrayList<String> dateList) {
        // Shows the line chart and hides the bar chart if the line chart was gone, since the two
        // share one spot on the page.
        if (lineView.getVisibility() == View.GONE) {
            barView.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
        }
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        // Each inner list becomes one data set whose x index is the position in that list.
        for (int i = 0; i < valueLists.size(); i++) {
            ArrayList<Integer> list = valueLists.get(i);
            ArrayList<Entry> yVals = new ArrayList<Entry>();
            for (int j = 0; j < list.size(); j++) {
                yVals.add(new Entry(list.get(j), j));
            }
            // In PK mode, with two or more series, the first is the other member's, labelled
            // pkName and dashed; a lone PK series is labelled "我".
            LineDataSet set1;
            //根据不同的类型调整LineDataSet的样式
            switch (LineType) {
                case TYPE_SPORT:
                    set1 = new LineDataSet(yVals, "运动数据");
                    set1.setColor(Color.parseColor(colorSport[1]));
                    set1.setDrawCubic(false);
                    set1.setDrawCircles(true);
                    set1.setDrawFilled(false);
                    break;
                case TYPE_SLEEP:
                    set1 = new LineDataSet(yVals, "睡眠数据");
                    set1.setColor(Color.parseColor(colorSleep[1]));
                    set1.setDrawCubic(true);
                    set1.setDrawCircles(false);
                    set1.setDrawFilled(true);
                    break;
                case TYPE_PK:
                    if (valueLists.size() > 1 && i == 0) {
                        set1 = new LineDataSet(yVals, pkName);
                        // make a dashed line
                        set1.enableDashedLine(10f, 5f, 0f);
                    } else {
                        set1 = new LineDataSet(yVals, "我");
                    }
                    // i % 2 alternates the two sport colours between the other member's and the
                    // user's series.
                    set1.setColor(Color.parseColor(colorSport[i % 2]));
                    set1.setDrawCubic(false);
                    set1.setDrawCircles(true);
                    set1.setDrawFilled(false);
                    break;
                default:
                    set1 = new LineDataSet(yVals, "数据");
                    break;

            }
            set1.setLineWidth(2.0f);
            set1.setCircleSize(4.0f);
            dataSets.add(set1);
        }
        // x labels come from dateList; updataPkData chooses between its two label lists so their
        // count fits the points.
        LineData data = new LineData(dateList, dataSets);
        lineView.setData(data);
        if (LineType == TYPE_SLEEP) {
            lineView.setAvgY(3f);
        } else {
            lineView.setAvgY(0f);
        }
        lineView.invalidate();
        // Animates both axes over 1500 ms after each redraw.
        lineView.animateXY(1500, 1500);

    }

    /**
     * Draws the sleep month as grouped bars: series 0 is nightly quality, 1 nightly sleep time, 2
     * nightly activity count; hides the line chart if the bar chart was gone.
     */
    private void setBarData(ArrayList<ArrayList<Float>> valueLists, ArrayList<String> upList) {
        if (barView.getVisibility() == View.GONE) {
            lineView.setVisibility(View.GONE);
            barView.setVisibility(View.VISIBLE);
        }
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        for (int i = 0; i < valueLists.size(); i++) {
            ArrayList<Float> list = valueLists.get(i);
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
            for (int j = 0; j < list.size(); j++) {
                yVals.add(new BarEntry(list.get(j), j));
            }
            // Labels and colours cycle with i % 3, so a fourth series would reuse the first one's
            // label and colour.
            BarDataSet set1 = new BarDataSet(yVals, stringSleep[i % 3]);
            set1.setColor(Color.parseColor(colorSleep[i % 3]));
            dataSets.add(set1);
        }
        BarData data = new BarData(upList, dataSets);
        data.setGroupSpace(110f);
        barView.setData(data);
        barView.invalidate();
        barView.animateY(1000);
    }

    /**
     * 获取睡眠数据（日/月）
     */
    private void getSleepData(final String startdate, final String enddate) {
        // Cancels any request and parse task still in flight, so an earlier response can't arrive
        // after this one and overwrite it.
        if (htHandler != null && !htHandler.isCancelled()) {
            htHandler.cancel();
        }
        if (dataHandleAsyncTask != null) {
            dataHandleAsyncTask.cancel(true);
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // Dates go as form fields sstartDate and sendDate, and the saved session string from the
        // "web" preferences is sent as the Cookie header.
        requestParams.addBodyParameter("sstartDate", startdate);
        requestParams.addBodyParameter("sendDate", enddate);
        String sessionInfo = PreTool.getString("SESSION", "", "web", getActivity());
        requestParams.addHeader("Cookie", sessionInfo);
        // POSTs to the sleep URL; the returned handle is kept so the next call can cancel it.
        htHandler = httpUtils.send(HttpRequest.HttpMethod.POST, new InterfaceTool(rootActivity).getSleepDataUrl(),
                requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.d("开始获取睡眠数据（月）");
                        // The progress bar is shown here and hidden again on failure, on cancel
                        // and in onPostExecute.
                        pDataLoad.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        // A failed request only shows a toast; the chart keeps its previous data.
                        PubTool.showToast(rootActivity, "请求失败，请重试");
                        pDataLoad.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("开始处理睡眠数据");
                        final String result = responseInfo.result;
                        // Parsing runs off the UI thread and returns a JSONObject whose
                        // result_type is day, month or error and whose result_data holds the three
                        // totals or the server's error object.
                        dataHandleAsyncTask = new AsyncTask<String, String, JSONObject>() {
                            private int sleepTimeType;
                            private ArrayList<Integer> dayData;
                            private ArrayList<String> dayBottom;

                            @Override
                            protected JSONObject doInBackground(String... params) {
                                // params[1] is timeType as it stands when the response arrives;
                                // onPostExecute compares it with timeType again and drops the
                                // result if the view changed meanwhile.
                                String result = params[0];
                                sleepTimeType = Integer.parseInt(params[1]);
                                JSONObject jsonResult = new JSONObject();
                                JSONObject jsonResultData = new JSONObject();
                                // Each isCancelled check returns an error result so onPostExecute
                                // draws nothing.
                                if (isCancelled()) {
                                    Log.d("睡眠数据中断：开始获取");
                                    try {
                                        jsonResult.put("result_type", "error");
                                        return jsonResult;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    long t1 = System.currentTimeMillis();
                                    JSONObject json = new JSONObject(result);
                                    if (isCancelled()) {
                                        Log.d("睡眠数据中断：解析JSON");
                                        jsonResult.put("result_type", "error");
                                        return jsonResult;
                                    }
                                    Log.e("睡眠数据JSon赋值时间：" + (System.currentTimeMillis() - t1));
                                    // A false success flag goes to the error branch below, which
                                    // may log in again.
                                    if (json.getBoolean("success")) {
                                        Log.e("睡眠数据判断是否重新登录时间：" + (System.currentTimeMillis() - t1));
                                        //quality/time/active value
                                        SimpleDateFormat hmformat = new SimpleDateFormat("HH:mm:ss",
                                                Locale.getDefault()
                                        );
                                        SimpleDateFormat ymdformat = new SimpleDateFormat("yyyy-MM-dd",
                                                Locale.getDefault()
                                        );
                                        ArrayList<Integer> data = new ArrayList<>();
                                        ArrayList<String> bottom = new ArrayList<>();
                                        Calendar calendar1 = Calendar.getInstance();
                                        Calendar calendar2 = Calendar.getInstance();
                                        DecimalFormat decimalFormat = new DecimalFormat
                                                ("#.#");
                                        // 0 parses one night of points, 2 parses a whole month;
                                        // any other value leaves the switch and the error result
                                        // at the end is returned.
                                        switch (sleepTimeType) {
                                            case 0:
                                                //no data
                                                if (json.isNull("rows")) {
                                                    // No rows: zero totals and a 24-point zero line on
                                                    // the default hour labels, written straight into
                                                    // dataList and bottomList. dayData stays null, so
                                                    // onPostExecute skips its copy and refreshChartView
                                                    // draws these zeros.
                                                    sStep = "0";
                                                    sDistance = "0";
                                                    sHeat = "0";
                                                    jsonResult.put("result_type",
                                                            "day");
                                                    JSONObject jsonResultData1 = new JSONObject();
                                                    jsonResultData1.put("Quality", "0");
                                                    jsonResultData1.put("SleepTime", "0");
                                                    jsonResultData1.put("SleepActive", "0");
                                                    jsonResult.put("result_data", jsonResultData1);
                                                    dataList.clear();
                                                    bottomList.clear();
                                                    bottomList.addAll(defaultBottomList);
                                                    for (int i = 0; i < bottomList.size(); i++) {
                                                        dataList.add(0);
                                                    }
                                                    return jsonResult;
                                                }
                                                JSONArray jsonDataArray = json
                                                        .getJSONArray("rows");
                                                // Rows are walked in order, each with its own date
                                                // and its list of timed samples.
                                                int length = jsonDataArray.length();
                                                Calendar calendarStart = Calendar
                                                        .getInstance();
                                                Calendar calendarToday = Calendar
                                                        .getInstance();
                                                Date date;
                                                try {
                                                    // The start date is compared with each row's date to
                                                    // decide which half of that day belongs to the
                                                    // requested night.
                                                    calendarStart.setTime(ymdformat.parse(startdate));
                                                    for (int i = 0; i < length; i++) {
                                                        JSONObject jsonSleepData = jsonDataArray
                                                                .getJSONObject(i);
                                                        JSONArray jsonSleepArray = jsonSleepData
                                                                .getJSONArray("sleepData");
                                                        // ddate is cut at 'T', keeping only its date part
                                                        // for parsing.
                                                        String today = jsonSleepData
                                                                .getString("ddate").split
                                                                        ("T")[0];
                                                        date = ymdformat.parse(today);
                                                        calendarToday.setTime(date);
                                                        int length2 = jsonSleepArray.length();
                                                        for (int j = 0; j < length2; j++) {
                                                            JSONObject jOSleepData = jsonSleepArray
                                                                    .getJSONObject(j);
                                                            String time = jOSleepData
                                                                    .getString("sleepTime");
                                                            // The hour is the part of sleepTime before the first
                                                            // ':'. Samples are kept from noon onward on the
                                                            // start day and before noon on any other day, so
                                                            // 22:00 on the start day is kept while 09:00 is
                                                            // dropped, and 03:00 on the next day is kept.
                                                            int hour = Integer.valueOf(time
                                                                    .split(":")[0]);

                                                            //开始日取下午数据，次日取上午数据
                                                            if (calendarStart
                                                                    .equals(calendarToday) ?
                                                                    hour >= 12 : hour < 12 ) {
                                                                // The label is sleepTime without its seconds, so
                                                                // 23:14:00 becomes 23:14; the y value is the
                                                                // sample's nsleepRquality.
                                                                String bottomTime = time
                                                                        .substring(0, time
                                                                                .lastIndexOf(":"));
                                                                data.add(jOSleepData
                                                                        .getInt("nsleepRquality"));
                                                                bottom.add(bottomTime);
                                                            }
                                                        }
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                Log.e("睡眠数据（日）数据处理时间" + (System
                                                        .currentTimeMillis() - t1));
                                                // Only nonzero samples count: their sum, their
                                                // number, and how many exceed 3. For samples [2, 0,
                                                // 5, 3] that is sum 10, count 3 and one active
                                                // sample.
                                                int totlequality = 0, totleTimeCount = 0,
                                                        totleActive = 0;
                                                for (int k : data) {
                                                    if (k != 0) {
                                                        totlequality += k;
                                                        totleTimeCount++;
                                                        if (k > 3) {
                                                            totleActive++;
                                                        }
                                                    }
                                                }
                                                //no data
                                                if (totlequality == 0) {
                                                    // A night whose samples are all zero is shown
                                                    // exactly like one with no rows.
                                                    sStep = "0";
                                                    sDistance = "0";
                                                    sHeat = "0";
                                                    jsonResult.put("result_type",
                                                            "day");
                                                    JSONObject jsonResultData1 = new JSONObject();
                                                    jsonResultData1.put("Quality", "0");
                                                    jsonResultData1.put("SleepTime", "0");
                                                    jsonResultData1.put("SleepActive", "0");
                                                    jsonResult.put("result_data", jsonResultData1);
                                                    dataList.clear();
                                                    bottomList.clear();
                                                    bottomList.addAll(defaultBottomList);
                                                    for (int i = 0; i < bottomList.size(); i++) {
                                                        dataList.add(0);
                                                    }
                                                    return jsonResult;
                                                }
                                                //quality days
                                                float avgSleepQuality = (float) totlequality
                                                        / (float) totleTimeCount;
                                                // Quality is the sum over the count and sleep time
                                                // is 2 × count / 60: the example gives 10 / 3 shown
                                                // as "3.3" and 6 / 60 shown as "0.1".
                                                float sleepTimeMinute = 2 * (float)
                                                        totleTimeCount / 60;
                                                jsonResult.put("result_type", "day");
                                                String avgSq = decimalFormat
                                                        .format(avgSleepQuality);
                                                String stm = decimalFormat
                                                        .format(sleepTimeMinute);
                                                jsonResultData.put("Quality", avgSq);
                                                jsonResultData.put("SleepTime", stm);
                                                jsonResultData.put("SleepActive", totleActive);
                                                jsonResult.put("result_data", jsonResultData);
                                                // Only this path sets dayData and dayBottom, which
                                                // onPostExecute copies into dataList and bottomList
                                                // on the UI thread.
                                                dayData = data;
                                                dayBottom = bottom;
                                                Log.e("睡眠数据处理（日） 结束时间" + (System
                                                        .currentTimeMillis() - t1));
                                                return jsonResult;
                                            // Month parsing: one slot per day from startdate up to
                                            // but not including enddate, then each night is paired
                                            // from one day's afternoon and the next day's morning.
                                            case 2:
                                                long ts = System
                                                        .currentTimeMillis();
                                                Calendar calendarToDate = Calendar.getInstance();
                                                Calendar calendarToEnd = Calendar.getInstance();
                                                ArrayList<ArrayList<Float>> listDataToMonth = new ArrayList<>();
                                                ArrayList<Float> listq = new ArrayList<>();
                                                ArrayList<Float> listt = new ArrayList<>();
                                                ArrayList<Float> listTimes = new ArrayList<>();

                                                //整个月所有日子放到列表中
                                                calendar1.setTime(ymdformat.parse(startdate));
                                                // For a 30-day month this loop makes 30 date labels,
                                                // 30 morning and afternoon slots and 30 zero values
                                                // in each of the three series.
                                                calendar2.setTime(ymdformat.parse(enddate));
                                                ArrayList<ArrayList<Integer>> morning = new ArrayList<>();
                                                ArrayList<ArrayList<Integer>> afternoon = new ArrayList<>();
                                                // before excludes enddate itself, which is day 1 of
                                                // the next month, so the labels stop at the month's
                                                // last day.
                                                while (calendar1.before(calendar2)) {
                                                    bottom.add(ymdformat.format(calendar1
                                                            .getTime()));
                                                    morning.add(new ArrayList<Integer>());
                                                    afternoon.add(new ArrayList<Integer>());
                                                    listq.add(0f);
                                                    listt.add(0f);
                                                    listTimes.add(0f);
                                                    calendar1.add(Calendar.DATE, 1);
                                                }
                                                Log.e("睡眠数据:集合填值循环时间：" + (System
                                                        .currentTimeMillis() - ts));
                                                //多出的一个元素存放结束日期的上午数据
                                                morning.add(new ArrayList<Integer>());
                                                // No rows: three all-zero series of the month's
                                                // length go straight to the bar chart.
                                                // bottomMonthList keeps its old labels on this path.
                                                if (json.isNull("rows")) {
                                                    listDataToMonth.add(listq);
                                                    listDataToMonth.add(listt);
                                                    listDataToMonth.add(listTimes);
                                                    jsonResult.put("result_type", "month");
                                                    JSONObject jsonResultData1 = new JSONObject();
                                                    jsonResultData1.put("Quality", "0");
                                                    jsonResultData1.put("SleepTime", "0");
                                                    jsonResultData1.put("SleepActive", "0");
                                                    jsonResult.put("result_data", jsonResultData1);
                                                    // Both lists are replaced with the new ones rather
                                                    // than refilled.
                                                    sleepDataList.clear();
                                                    sleepBottomList.clear();
                                                    sleepDataList = listDataToMonth;
                                                    sleepBottomList = bottom;
                                                    return jsonResult;
                                                }
                                                //开始处理数据
                                                calendar1.clear();
                                                calendar2.clear();
                                                // The zero-filled series are emptied and refilled
                                                // below, one value per night.
                                                listq.clear();
                                                listt.clear();
                                                listTimes.clear();
                                                //上下午分割点 12点
                                                calendar2.setTime(hmformat.parse("12:00:00"));
                                                JSONArray jsonData2Array = json
                                                        .getJSONArray("rows");
                                                int lengthMonth = jsonData2Array
                                                        .length();
                                                calendarToEnd.setTime(ymdformat
                                                        .parse(enddate));
                                                Log.e("睡眠数据分割前的时间："+(System.currentTimeMillis() -
                                                        ts));
                                                // Each row's samples are split by hour, below 12
                                                // into its morning list and from 12 into its
                                                // afternoon list, and stored by day of month minus
                                                // one. That index assumes the range starts on day 1,
                                                // which toSleepModel ensures, and a later row for
                                                // the same date replaces an earlier one.
                                                for (int i = 0; i < lengthMonth; i++) {
                                                    JSONObject jsonSleepData = jsonData2Array
                                                            .getJSONObject(i);
                                                    String theDate = jsonSleepData
                                                            .getString("ddate").split("T")[0];
                                                    JSONArray jsonSleepArray = jsonSleepData
                                                            .getJSONArray("sleepData");
                                                    int length2 = jsonSleepArray.length();
                                                    ArrayList<Integer> tomoring = new ArrayList<>();
                                                    ArrayList<Integer> toafternoon = new ArrayList<>();
                                                    for (int j = 0; j < length2; j++) {
                                                        JSONObject jOSleepData = jsonSleepArray
                                                                .getJSONObject(j);
                                                        String time = jOSleepData
                                                                .getString("sleepTime");
                                                        int quality = jOSleepData
                                                                .getInt("nsleepRquality");
                                                        //按上下午分隔
                                                        int hour = Integer.parseInt
                                                                (time.split(":")[0]);

                                                        // The hour is the part of sleepTime before the first
                                                        // ':'.
                                                        if (hour < 12) {
                                                            tomoring.add(quality);
                                                        } else {
                                                            toafternoon.add(quality);
                                                        }
                                                    }
                                                    calendarToDate.setTime(ymdformat
                                                            .parse(theDate));
                                                    // Day 5 of the month lands in slot 4.
                                                    int p = calendarToDate.get
                                                            (Calendar.DATE) - 1;
                                                    // A row dated on the exclusive end date keeps only
                                                    // its morning, in the extra last morning slot, where
                                                    // it closes the month's last night; its afternoon is
                                                    // dropped.
                                                    if (calendarToDate.equals(calendarToEnd)) {
                                                        //如果是末尾元素
                                                        p = morning.size() - 1;
                                                        morning.set(p, tomoring);
                                                    } else {
                                                        // Any other row fills both halves of its own slot.
                                                        morning.set(p, tomoring);
                                                        afternoon.set(p, toafternoon);
                                                    }
                                                }
                                                Log.e("睡眠数据 分割处理" + (System
                                                        .currentTimeMillis() - ts));
                                                // Checked once after the split, before the per-night
                                                // totals.
                                                if (isCancelled()) {
                                                    Log.d("睡眠数据中断：分割数据");
                                                    jsonResult.put("result_type", "error");
                                                    return jsonResult;
                                                }
                                                Log.d("睡眠数据中断：分割数据 失败");
                                                // Month totals add up each night's average and
                                                // hours; haveDataDay counts the nights with data and
                                                // divides them below.
                                                float totleMq = 0, totleMTime = 0, totleMActive = 0;
                                                float haveDataDay = 0;
                                                int monthlength = afternoon.size();
                                                // Night i is the afternoon of day i plus the morning
                                                // of day i + 1, which is why morning has one slot
                                                // more: the 22:00 samples of day 5 and the 04:00
                                                // samples of day 6 form night index 4.
                                                for (int i = 0; i < monthlength; i++) {
                                                    // 第i天的下午与第i+1天的上午合为一晚
                                                    ArrayList<Integer> af = afternoon.get(i);
                                                    ArrayList<Integer> mo = morning.get(i + 1);
                                                    int dayq = 0, daySleepCount = 0, dayActive = 0;
                                                    // Zero samples are skipped and samples above 3
                                                    // counted as active, the same rule as the day view.
                                                    if (mo.size() != 0) {
                                                        for (int q : mo) {
                                                            if (q != 0) {
                                                                dayq += q;
                                                                daySleepCount++;
                                                                if (q > 3) {
                                                                    dayActive++;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (af.size() != 0) {
                                                        for (int q : af) {
                                                            if (q != 0) {
                                                                dayq += q;
                                                                daySleepCount++;
                                                                if (q > 3) {
                                                                    dayActive++;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    float dayqAvg = 0;
                                                    float daysleeph = 0;
                                                    //这一天有数据
                                                    if (dayq != 0) {
                                                        // A night with data gets average quality sum over
                                                        // count and 2 × count / 60 sleep time, so 180
                                                        // nonzero samples summing 360 give quality 2 and
                                                        // time 6; nights without data add 0 to both lists.
                                                        dayqAvg = (float) dayq
                                                                / daySleepCount;
                                                        daysleeph = 2 * (float) daySleepCount
                                                                / 60;
                                                        haveDataDay++;
                                                    }
                                                    // Month totals add per-night values, so every night
                                                    // with data weighs the same however many samples it
                                                    // had.
                                                    totleMq += dayqAvg;
                                                    totleMTime += daysleeph;
                                                    totleMActive += dayActive;
                                                    // Each value goes through "#.#" and back to keep one
                                                    // decimal for the bar labels, so 3.3333 becomes 3.3.
                                                    listq.add(decimalFormat
                                                            .parse(decimalFormat
                                                                    .format(dayqAvg)).floatValue());
                                                    listt.add(decimalFormat
                                                            .parse(decimalFormat
                                                                    .format(daysleeph)).floatValue());
                                                    listTimes.add(decimalFormat
                                                            .parse(decimalFormat
                                                                    .format(dayActive)).floatValue());
                                                }
                                                Log.e("睡眠数据偏移处理时间：" + (System.currentTimeMillis()
                                                        - ts));
                                                // index 0 is quality,index 1 sleep time,index 2 active
                                                listDataToMonth.add(listq);
                                                listDataToMonth.add(listt);
                                                listDataToMonth.add(listTimes);
                                                // Series order is quality, sleep time, activity,
                                                // which setBarData relies on for labels and colours.
                                                jsonResult.put("result_type", "month");
                                                // Each summary divides by the number of nights with
                                                // data, or by 1 when there are none so it shows 0:
                                                // nightly qualities 2, 3 and 4 give "3".
                                                jsonResultData.put("Quality", decimalFormat
                                                        .format((float) totleMq / Math.max(haveDataDay, 1)));
                                                jsonResultData.put("SleepTime", decimalFormat
                                                        .format((float) totleMTime / Math.max(haveDataDay, 1)));
                                                jsonResultData.put("SleepActive", decimalFormat
                                                        .format((float) totleMActive / Math.max(haveDataDay, 1)));
                                                jsonResult.put("result_data", jsonResultData);
                                                // The old lists are cleared before being replaced.
                                                bottomMonthList.clear();
                                                sleepDataList.clear();
                                                sleepBottomList.clear();
                                                Log.e("睡眠数据最后赋值时间：" + (System.currentTimeMillis()
                                                        - ts));
                                                sleepDataList = listDataToMonth;
                                                sleepBottomList = bottom;
                                                // bottomMonthList gets the day labels so a tapped
                                                // bar index maps to its date.
                                                bottomMonthList = bottom;
                                                return jsonResult;
                                        }
                                    } else {
                                        // Error code 700 starts a new login, which repeats this
                                        // request on success; the error result carries no
                                        // result_data, so no toast is shown meanwhile.
                                        if (json.getInt(getString(R.string
                                                .fx_usercenter_pub_errorCode)) == 700) {// 700
                                            // 重新登录
                                            reloginForSleep(startdate, enddate);
                                            jsonResult.put("result_type", "error");
                                            return jsonResult;
                                        } else {// 其他错误
                                            // Other errors carry the server's JSON, whose error
                                            // code onPostExecute turns into a toast.
                                            jsonResult.put("result_type", "error");
                                            jsonResult.put("result_data", json);
                                            return jsonResult;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Reached on a JSON or date parsing failure, or when the time type
                                // was neither 0 nor 2.
                                try {
                                    jsonResult.put("result_type", "error");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return jsonResult;
                            }

                            // Runs on the UI thread and is the only place the parsed sleep data
                            // reaches the views.
                            @Override
                            protected void onPostExecute(JSONObject result) {
                                // The progress bar is hidden even when the result is dropped
                                // below.
                                pDataLoad.setVisibility(View.GONE);
                                //请求期间时间类型已改变则不填充数据
                                if (sleepTimeType == timeType) {
                                    // An error result shows a toast only when the server's error
                                    // object is attached.
                                    try {
                                        String type = result.getString("result_type");
                                        if (type.equals("error")) {
                                            Log.e("睡眠数据处理结束 返回 错误");
                                            if (!result.isNull("result_data")) {
                                                JSONObject jobject = result.getJSONObject("result_data");
                                                PubTool.showToast(rootActivity, FxUserCenterErrorCode.show(jobject
                                                        .getInt(getString(R.string
                                                                .fx_usercenter_pub_errorCode))));
                                            }
                                        } else {
                                            // The three totals go straight into the total views
                                            // before the chart is redrawn.
                                            JSONObject jsonData = result.getJSONObject("result_data");
                                            String q = jsonData.getString("Quality");
                                            String st = jsonData.getString("SleepTime");
                                            String sa = jsonData.getString("SleepActive");
                                            tvTotalStep.setText(q);
                                            tvTotalDis.setText(st);
                                            tvTotalHeat.setText(sa);
                                            // Day results replace the sleep day totals and points
                                            // and go through refreshChartView, which also draws
                                            // the line; when dayData is null the zeros written
                                            // during parsing are used.
                                            if (type.equals("day")) {
                                                if (dayData != null) {
                                                    sStep = q;
                                                    sDistance = st;
                                                    sHeat = sa;
                                                    dataList.clear();
                                                    bottomList.clear();
                                                    dataList.addAll(dayData);
                                                    bottomList.addAll(dayBottom);
                                                }
                                                refreshChartView();
                                            }
                                            // Month results draw the bar chart straight from the
                                            // lists set during parsing.
                                            if (type.equals("month")) {
                                                setBarData(sleepDataList, sleepBottomList);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        ;
                        // The task is stored in the shared field so the next getSleepData call can
                        // cancel it.
                        dataHandleAsyncTask.execute(result, Integer.toString(timeType));
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelled requests only hide the progress bar.
                        super.onCancelled();
                        Log.e("睡眠数据获取中断");
                        pDataLoad.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Logs in again with the stored user name, passed through FxSecurity.encrypt2, and the stored
     * password; on success it repeats getSleepData for the same range, otherwise it asks the user
     * to log in.
     */
    protected void reloginForSleep(final String startDate, final String endDate) {
        String account = PreTool.getString("user_name", "", "user_info", getActivity());
        String psw = PreTool.getString("pwd", "", "user_info", getActivity());
        // 重新登录
        FxSecurity fxSecurity = new FxSecurity();
        String seaccount = fxSecurity.encrypt2(account);
        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // params[0] is the encrypted account and params[1] the stored password.
                return new FxUserCenterInterfaceTool(getActivity()).login(params[0], params[1], 1);
            }

            @Override
            protected void onPostExecute(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        Log.i("重新登录成功！");
                        // The retry is a full new request, so it also cancels whatever is in
                        // flight.
                        getSleepData(startDate, endDate);

                    } else {
                        PubTool.showToast(getActivity(), "网络异常，请重新登录");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };

        asyncTask.execute(seaccount, psw);
    }

    /**
     * 返回数据中的极大值
     */
    private int getMax(ArrayList<Integer> frames) {
        // Starts at 0, so null, an empty list or all-negative values give 0: [3, -2, 9] gives 9.
        int max = 0;
        if (frames == null || frames.size() == 0) {
            return max;
        }
        for (int i : frames) {
            max = max < i ? i : max;
        }
        return max;
    }

    /**
     * intiPager Main View[chart/focus]
     */
    private void initPageView() {
        // The pager holds the two views built in onCreateView, chart first and friends second.
        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
        // instantiateItem adds the prepared view and returns the view itself as the page key, so
        // isViewFromObject can compare by identity.
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pageViewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViewList.get(position), 0);
                return pageViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViewList.get(position));
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each time the friends page is selected the list is emptied and reloaded from page 1
            // with a wait dialog; the chart page shows its drawer and menu again.
            @Override
            public void onPageSelected(int position) {
                //Chart show For the first
                if (position == 0) {
                    // setEnableScroll is called with false on the chart page and with true on the
                    // friends page.
                    rootActivity.setTitle("SportOnePro");
                    viewPager.setEnableScroll(false);
                    btnslide.setVisibility(View.VISIBLE);
                    downDrawer.setVisibility(View.VISIBLE);
                    //Focus Second
                } else {
                    // Chart-only controls are hidden, including the progress bar, which might
                    // still be showing from a chart load.
                    downDrawer.setVisibility(View.GONE);
                    btnslide.setVisibility(View.GONE);
                    pDataLoad.setVisibility(View.GONE);
                    rootActivity.setTitle("好友");
                    // The list is cleared and the adapter told before the reload, so old rows
                    // don't show while the first page loads.
                    dataToFocus.clear();
                    focusListAdapter.notifyDataSetChanged();
                    currentPage = 1;
                    hasMoreFocus = true;
                    viewPager.setEnableScroll(true);
                    getFocusList("1", true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Must run after initChartView, since the pre-draw listener below reads layoutFragment's
     * bottom.
     */
    private void initFocusView(final FrameLayout viewFocus) {
        // Friend photos use a default head image both while loading and on failure, with a
        // fade-in.
        bitmapUtils = new BitmapUtils(rootActivity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.img_default_head);// 默认背景图片
        bitmapUtils.configDefaultImageLoadAnimation(AnimationUtils.loadAnimation(rootActivity,
                android.R.anim.fade_in)
        );// 动画
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default_head);// 加载失败图片
        // initView

        etPhone = (EditText) viewFocus.findViewById(R.id.focus_et_add);
        viewFocus.findViewById(R.id.iv_to_Chart).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        // On the first pre-draw pass after layout, places the back-to-chart handle 2 sp below the
        // bottom of layoutFragment; params is then set, so later passes change nothing.
        ViewTreeObserver vto = layoutFragment.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            FrameLayout.LayoutParams params;

            @Override
            public boolean onPreDraw() {
                if (params == null) {
                    View iv_page_handler_two = viewFocus.findViewById(R.id.iv_to_Chart);
                    int top = layoutFragment.getBottom();
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = DrawUtils.sp2px(rootActivity, 2) + top;
                    iv_page_handler_two.setLayoutParams(params);
                }
                return true;
            }
        });
        // The trimmed number must pass checkPhone before the account lookup starts.
        viewFocus.findViewById(R.id.focus_btn_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                boolean isPhoneEnable = FxUserCenterCodeTool.checkPhone(phone);
                if (isPhoneEnable) {
                    getAccoutInfo(phone);
                } else {
                    PubTool.showToast(rootActivity, "请输入正确的手机号码");
                }
            }
        });
        //PullToRefresh ListView Action
        pullToRefreshListView = (PullToRefreshListView) viewFocus
                .findViewById(R.id.focus_pull_to_refreshListView);
        // Pull-up loading starts disabled and is enabled only after a page returns ten or more
        // rows.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Shown by the list whenever dataToFocus is empty.
        TextView emptyView = new TextView(rootActivity);
        emptyView.setText("-_-!您未添加好友！");
        emptyView.setTextSize(16);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
        params.gravity = Gravity.CENTER;
        emptyView.setGravity(Gravity.CENTER);
        pullToRefreshListView.setEmptyView(emptyView);
        //上拉加载下一页
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While more pages exist the page number goes up; otherwise the same page number
                // is requested again.
                if (hasMoreFocus) {
                    currentPage++;
                }
                getFocusList(currentPage + "", false);
            }
        });

        // Sounds are played when the pull list is pulled, starts refreshing and resets.
        SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>
                (getActivity());
        soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
        soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
        soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
        pullToRefreshListView.setOnPullEventListener(soundListener);
        //action the listView
        focusListAdapter = new FocusListAdapter();
        // Transparent selector and 6 dp transparent dividers, with 5 dp padding on every side.
        ListView focus_listView = pullToRefreshListView.getRefreshableView();
        focus_listView.setSelector(R.drawable.transparentcolor);
        int pad = DrawUtils.dip2px(rootActivity, 5);
        focus_listView.setPadding(pad, pad, pad, pad);
        focus_listView.setDivider(getResources().getDrawable(R.drawable.transparentcolor));
        focus_listView.setDividerHeight(DrawUtils.dip2px(rootActivity, 6));
        focus_listView.setAdapter(focusListAdapter);
        focus_listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of dataToFocus indexes, so one is subtracted before
                // indexing.
                position = position - 1;
                FocusMemberBean bean = dataToFocus.get(position);
                bean.setPosition(position);
                if (bean.getFocusType() != FOCUS_ACESS) {
                }


            }
        });
        // The name passed is the same string as Context.VIBRATOR_SERVICE.
        vibrator = (Vibrator) rootActivity
                .getSystemService("vibrator");
        focus_listView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    // Only FOCUS_TO_FOCUS rows react: a 100 ms vibration, then a confirm dialog
                    // whose OK calls cancleFocus with the row's list index.
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   final int position,
                                                   long id) {
                        // The same one-position offset as the item click applies here and in the
                        // dialog callback.
                        FocusMemberBean node = dataToFocus.get(position - 1);
                        if (node.getFocusType() == FOCUS_TO_FOCUS) {
                            vibrator.vibrate(100);
                            DialogTool.showOkCancelDialog(rootActivity, "提示", "删除该记录？",
                                    new DialogTool.OnDialogClickListener() {

                                        @Override
                                        public void onClick(Dialog dialog) {
                                            cancleFocus(position - 1);
                                        }
                                    }
                            );
                        }
                        return false;
                    }
                }
                );

    }

    /**
     * 获取账号信息 判断手机号是否存在
     *
     * @param account
     */
    private void getAccoutInfo(final String account) {
        // Looks up the number before adding it. A successful lookup shows the message for code
        // 702; a failure with code 721 shows that code's message; any other failure code goes on
        // to addFocus with the plain number.
        FxSecurity security = new FxSecurity();
        // The lookup sends the encrypted number, but addFocus gets the plain one.
        final String saccout = security.encrypt2(account);
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                return new FxUserCenterInterfaceTool(rootActivity).getAccoutInfo(params[0], "2");
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        PubTool.showToast(rootActivity, FxUserCenterErrorCode.show(702));
                    } else {
                        int errorCode = json.getInt(getString(R.string
                                .fx_usercenter_pub_errorCode));
                        if (errorCode == 721) {
                            PubTool.showToast(rootActivity, FxUserCenterErrorCode.show(721));
                        } else {
                            addFocus(account);
                        }
                    }
                } catch (JSONException e) {
                    PubTool.showToast(rootActivity, getString(R.string.fx_usercenter_wrong_neterror));
                    Log.e(e.getMessage());
                }
            }
        }.execute(saccout);

    }

    /**
     * 增加用户关注信息
     *
     * @param phone
     */
    private void addFocus(String phone) {
        // On success the list and the input are cleared and page 1 is reloaded without a new
        // dialog; getFocusList then removes the one shown here. On failure the dialog is removed
        // after the toast.
        showWaittingDialog();
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                return new InterfaceTool(rootActivity).addFocus(params[0], "");
            }

            @Override
            protected void onPostExecute(String result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        dataToFocus.clear();
                        focusListAdapter.notifyDataSetChanged();
                        etPhone.setText("");
                        getFocusList("1", false);
                    } else {
                        // Uses the mapped error code when the response has one and falls back to
                        // its msg text.
                        PubTool.showToast(
                                rootActivity,
                                jsonObject.isNull(
                                        getString(R.string.fx_usercenter_pub_errorCode)) ?
                                        jsonObject
                                                .getString("msg")
                                        :
                                        FxUserCenterErrorCode.show(jsonObject
                                                .getInt
                                                        (getString(R.string
                                                                .fx_usercenter_pub_errorCode)))
                        );
                        removeDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    removeDialog();
                }
            }
        }.execute(phone);
    }
    /**
     * Same row parsing as getFocusList, but it fetches through getFriendsList with a page size of
     * 10 and sets hasMoreFocus from the total number of rows held rather than from this page's
     * size.
     */
    private void getFriendsList(String page,boolean showDialog){
        if (showDialog) {
            showWaittingDialog();
        }
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                return new InterfaceTool(rootActivity).getFriendsList(params[0], 10);
            }

            @Override
            protected void onPostExecute(String result) {
                removeDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        if (!jsonObject.isNull("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The current user's id from the "user_info" preferences must be
                            // numeric, or Integer.valueOf throws.
                            int nid = Integer.valueOf(PreTool.getString("id", "",
                                    "user_info", rootActivity));
                            if (jsonArray.length() < 10) {
                                hasMoreFocus = false;
                            }
                            //add data to list
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                FocusMemberBean bean = new FocusMemberBean();
                                //judge me is focus_member  or member
                                int focusMember = json.getInt("nfocus_memberid");
                                int nfocusType = json.getInt("nfocus_type");
                                String mark = json.getString("sbe_mark");
                                // When the current user is the row's focused member, the other
                                // party is nmember_id with the srequest_mark label, refused rows
                                // are skipped and FOCUS_TO_FOCUS is shown as FOCUS_BE_FOCUS;
                                // otherwise the type is kept and nfocus_memberid with sbe_mark is
                                // used.
                                if (focusMember == nid) {
                                    if (nfocusType == FOCUS_REFUSE) {
                                        continue;
                                    } else if (nfocusType == FOCUS_TO_FOCUS) {
                                        nfocusType = FOCUS_BE_FOCUS;
                                    }
                                    focusMember = json.getInt("nmember_id");
                                    mark = json.getString("srequest_mark");
                                } else {
                                    if (nfocusType == FOCUS_REFUSE) {
                                        nfocusType = FOCUS_REFUSE;
                                    }
                                    if (nfocusType == FOCUS_TO_FOCUS) {
                                        nfocusType = FOCUS_TO_FOCUS;
                                    }
                                }
                                bean.setFocusType(nfocusType);
                                bean.setMemberId(focusMember);
                                bean.setMark(mark);
                                // Keeps only the part of dbirthday before 'T', or empty when it is
                                // missing.
                                bean.setBirthday(getJsonIfNull(json, "dbirthday").equals("") ?
                                        "" : json
                                        .getString("dbirthday").split("T")[0]);
                                bean.setEmail(getJsonIfNull(json, "semail"));
                                if (!json.isNull("nheight")) {
                                    bean.setHeight(Double.toString(json.getDouble("nheight")));
                                }
                                bean.setNickname(getJsonIfNull(json, "snickname"));
                                bean.setPhone(getJsonIfNull(json, "sphone"));
                                // A path containing "data" is cut to start at its first "data" and
                                // prefixed with the server base and "/", so "x/y/data/a.jpg"
                                // becomes the base plus "/data/a.jpg"; other paths are kept as
                                // they are.
                                String photoUrl = getJsonIfNull(json, "sphoto_path");
                                if (!TextUtils.isEmpty(photoUrl)) {
                                    int p = photoUrl.indexOf("data");
                                    if (p != -1) {
                                        photoUrl = photoUrl.substring(photoUrl.indexOf("data"));
                                        photoUrl = FxUserCenterInterfaceTool.getBaseUrlPrefix
                                                (getActivity
                                                ()) + "/" + photoUrl;
                                    }
                                }

                                Log.d(photoUrl);
                                bean.setPhotoUrl(photoUrl);
                                bean.setQq(getJsonIfNull(json, "sqq"));
                                if (!json.isNull("nsex")) {
                                    bean.setSex(String.valueOf(json.getInt("nsex")));
                                }
                                bean.setSinalture(getJsonIfNull(json, "ssignature"));
                                if (!json.isNull("nweight")) {
                                    bean.setWeight(String.valueOf(json.get("nweight")));
                                }
                                // The trace entries are summed into steps, metres and calories;
                                // distance and heat are divided by 1000, so 2500 m is stored as
                                // "2.5".
                                JSONArray array = json.getJSONArray("trace");
                                int step = 0;
                                double distance = 0.0;
                                double heat = 0.0;
                                if (array.length() != 0) {
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject object = array.getJSONObject(j);
                                        step += object.getInt("nstep");
                                        distance = distance + object.getDouble("ndistance");
                                        heat += object.getDouble("nkcal");
                                    }
                                }
                                bean.setStep(String.valueOf(step));
                                bean.setDistance(String.valueOf(distance / 1000));
                                bean.setHeat(String.valueOf(heat / 1000));
                                dataToFocus.add(bean);
                            }
                            focusListAdapter.notifyDataSetChanged();
                            // At least ten rows held in total keeps pull-up loading enabled.
                            hasMoreFocus = dataToFocus.size() >= 10 ? true : false;
                            pullToRefreshListView.onRefreshComplete();
                            pullToRefreshListView.setMode(hasMoreFocus ? PullToRefreshBase.Mode
                                    .PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
                        } else {
                            // A success with no data array ends paging and stops the refresh
                            // spinner.
                            PubTool.showToast(rootActivity, "暂无数据");
                            hasMoreFocus = false;
                            pullToRefreshListView.onRefreshComplete();
                        }
                    } else {
                        // A failed response stops the spinner and ends paging without a message.
                        pullToRefreshListView.onRefreshComplete();
                        hasMoreFocus = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pullToRefreshListView.onRefreshComplete();
                }

            }
        }.execute(page);
    }
    /**
     * 从网路中获取关注的人
     *
     * @param page
     */
    private void getFocusList(String page, boolean showDialog) {
        // Loads one page of focus relationships and appends it to dataToFocus; callers clear the
        // list first when starting over at page 1.
        if (showDialog) {
            showWaittingDialog();
        }
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                return new InterfaceTool(rootActivity).getFocusList(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                // Removed before parsing, so the dialog closes whatever the response holds.
                removeDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        if (!jsonObject.isNull("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The current user's id decides which side of each relationship is the
                            // other party.
                            int nid = Integer.valueOf(PreTool.getString("id", "",
                                    "user_info", rootActivity));
                            if (jsonArray.length() < 10) {
                                hasMoreFocus = false;
                            }
                            //add data to list
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                FocusMemberBean bean = new FocusMemberBean();
                                //judge me is focus_member  or member
                                int focusMember = json.getInt("nfocus_memberid");
                                int nfocusType = json.getInt("nfocus_type");
                                String mark = json.getString("sbe_mark");
                                // The same direction rule as getFriendsList: the other member's id
                                // and label are taken from the side that isn't the current user.
                                if (focusMember == nid) {
                                    if (nfocusType == FOCUS_REFUSE) {
                                        continue;
                                    } else if (nfocusType == FOCUS_TO_FOCUS) {
                                        nfocusType = FOCUS_BE_FOCUS;
                                    }
                                    focusMember = json.getInt("nmember_id");
                                    mark = json.getString("srequest_mark");
                                } else {
                                    if (nfocusType == FOCUS_REFUSE) {
                                        nfocusType = FOCUS_REFUSE;
                                    }
                                    if (nfocusType == FOCUS_TO_FOCUS) {
                                        nfocusType = FOCUS_TO_FOCUS;
                                    }
                                }
                                bean.setFocusType(nfocusType);
                                bean.setMemberId(focusMember);
                                bean.setMark(mark);
                                bean.setBirthday(getJsonIfNull(json, "dbirthday").equals("") ?
                                        "" : json
                                        .getString("dbirthday").split("T")[0]);
                                bean.setEmail(getJsonIfNull(json, "semail"));
                                if (!json.isNull("nheight")) {
                                    bean.setHeight(Double.toString(json.getDouble("nheight")));
                                }
                                bean.setNickname(getJsonIfNull(json, "snickname"));
                                bean.setPhone(getJsonIfNull(json, "sphone"));
                                // The photo path is rewritten the same way as in getFriendsList.
                                String photoUrl = getJsonIfNull(json, "sphoto_path");
                                if (!TextUtils.isEmpty(photoUrl)) {
                                    int p = photoUrl.indexOf("data");
                                    if (p != -1) {
                                        photoUrl = photoUrl.substring(photoUrl.indexOf("data"));
                                        photoUrl = FxUserCenterInterfaceTool.getBaseUrlPrefix
                                                (getActivity
                                                ()) + "/" + photoUrl;
                                    }
                                }

                                Log.d(photoUrl);
                                bean.setPhotoUrl(photoUrl);
                                bean.setQq(getJsonIfNull(json, "sqq"));
                                if (!json.isNull("nsex")) {
                                    bean.setSex(String.valueOf(json.getInt("nsex")));
                                }
                                bean.setSinalture(getJsonIfNull(json, "ssignature"));
                                if (!json.isNull("nweight")) {
                                    bean.setWeight(String.valueOf(json.get("nweight")));
                                }
                                // Steps, distance and calories are summed over the trace, with
                                // distance and heat stored in thousands.
                                JSONArray array = json.getJSONArray("trace");
                                int step = 0;
                                double distance = 0.0;
                                double heat = 0.0;
                                if (array.length() != 0) {
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject object = array.getJSONObject(j);
                                        step += object.getInt("nstep");
                                        distance = distance + object.getDouble("ndistance");
                                        heat += object.getDouble("nkcal");
                                    }
                                }
                                bean.setStep(String.valueOf(step));
                                bean.setDistance(String.valueOf(distance / 1000));
                                bean.setHeat(String.valueOf(heat / 1000));
                                dataToFocus.add(bean);
                            }
                            focusListAdapter.notifyDataSetChanged();
                            // A page of ten or more rows means another may follow: ten rows turn
                            // pull-up loading on, seven turn it off.
                            hasMoreFocus = jsonArray.length() >= 10;
                            pullToRefreshListView.onRefreshComplete();
                            pullToRefreshListView.setMode(hasMoreFocus ? PullToRefreshBase.Mode
                                    .PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
                        } else {
                            // Success with no data array also ends paging.
                            PubTool.showToast(rootActivity, "暂无数据");
                            hasMoreFocus = false;
                            pullToRefreshListView.onRefreshComplete();
                        }
                    } else {
                        // On failure the spinner is stopped and paging ends.
                        pullToRefreshListView.onRefreshComplete();
                        hasMoreFocus = false;
                    }
                } catch (JSONException e) {
                    // Unparseable responses only stop the spinner; hasMoreFocus keeps its value.
                    e.printStackTrace();
                    pullToRefreshListView.onRefreshComplete();
                }

            }
        }.execute(page);
    }

    /**
     * 修改关注关系
     *
     * @param handlerType
     * @param nmember
     */
    private void updateFocusState(String handlerType, String nmember) {
        // Sends the relation change and the member id; only a failure is shown, as a toast of the
        // mapped error code.
        showWaittingDialog();
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                return new InterfaceTool(rootActivity).updateFocusState(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(String result) {
                removeDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    // Success changes nothing locally; the list is not updated.
                    if (!success) {
                        PubTool.showToast(rootActivity, FxUserCenterErrorCode.show(jsonObject
                                .getInt(getString(R.string
                                        .fx_usercenter_pub_errorCode))));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute(handlerType, nmember);
    }

    /**
     * 关注Adapter
     */
    class FocusListAdapter extends BaseAdapter {

        /**
         * Rows come straight from dataToFocus by index, and the row id is the position.
         */
        @Override
        public int getCount() {
            return dataToFocus.size();
        }

        @Override
        public Object getItem(int position) {
            return dataToFocus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; new ones are inflated without a parent.
            if (convertView == null) {
                convertView = rootActivity.getLayoutInflater()
                        .inflate(R.layout.listview_adapter_friends_item, null);
            }
            // Child views are found through the activity's getViewHandle helper on each call.
            ImageView imageView = (ImageView) rootActivity.getViewHandle(convertView,
                    R.id.iv_myfriends_userphoto);
            imageView.getWidth();
            TextView otherName = (TextView) rootActivity.getViewHandle(convertView, R.id
                    .tv_myfriends_name);
            TextView tvOthersRank = (TextView) rootActivity.getViewHandle(convertView, R.id
                    .focus_tv_step);
            TextView otherRank = (TextView) rootActivity.getViewHandle
                    (convertView, R.id.tv_myfriends_rank);
            FocusMemberBean bean = dataToFocus.get(position);
            bean.getFocusType();
            otherName.setText(bean.getMark());
            // The photo is loaded asynchronously; the callback scales it to 90 dp square and
            // rounds the corners with half that size as radius, which makes it a circle, before
            // displaying it.
            bitmapUtils.display(imageView, bean.getPhotoUrl(),
                    new DefaultBitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap
                                bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            // At a density factor of 2 the bitmap becomes 180 px square with a 90
                            // px corner radius.
                            Bitmap round = ImageTool.scaleBitmapBySize
                                    (bitmap, DrawUtils.dip2px(rootActivity, 90), DrawUtils.dip2px
                                            (rootActivity, 90)
                                    );
                            round = ImageTool.toRoundCorner(round,
                                    DrawUtils.dip2px(rootActivity, 90) / 2
                            );
                            super.onLoadCompleted(container, uri, round, config, from);
                        }
                    }
            );

            return convertView;
        }

    }

    /**
     * 响应关注界面返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode, so any launched activity returning one of these
        // codes changes the list.
        switch (resultCode) {
            case RESULT_CODE_FROM_FOCUS_INFO:
                // data must not be null for these codes; a missing position falls back to index 0.
                String newMark = data.getStringExtra("mark");
                int position = data.getIntExtra("position", 0);
                dataToFocus.get(position).setMark(newMark);
                focusListAdapter.notifyDataSetChanged();
                break;
            case RESULT_CODE_FROM_UNFOCUS:
                // Removes the item by the position the activity returned, which must still be a
                // valid index.
                int position2 = data.getIntExtra("position", 0);
                dataToFocus.remove(position2);
                focusListAdapter.notifyDataSetChanged();
                break;
        }
        // Handed to the superclass after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns "" when the key is missing or JSON null, and also when getString fails, so callers
     * can use equals and isEmpty without null checks.
     */
    private String getJsonIfNull(JSONObject json, String key) {
        String s = "";
        if (json.isNull(key)) {
            return s;
        } else {
            try {
                s = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * 删除关注
     */
    private void cancleFocus(final int position) {
        // Deletes the relation with the member at this list index; the row is removed locally only
        // after the server reports success.
        showWaittingDialog();
        // The id is read before the task starts, so it belongs to the row that was long-pressed.
        String id = dataToFocus.get(position).getMemberId() + "";
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                return new InterfaceTool(rootActivity).cancleFocus(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is removed before parsing, whatever the response.
                removeDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        PubTool.showToast(rootActivity, jsonObject.getString("msg"));
                    } else {
                        // Removes by the index captured when the dialog was confirmed.
                        dataToFocus.remove(position);
                        focusListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(id);

    }

    /**
     * The first PK pass loads the other member's data by pkId with the flag set to true; the
     * second pass asks for "-1".
     */
    private void toPk(String date) {
        getSelectedTrackerData(date, pkId + "", true);
    }

    /**
     * 更新PK数据
     *
     * @param sDate
     */
    public void updataPkData(String sDate, String pkId) {
        // Two passes. Any pkId other than "-1" means the other member's data has just been loaded:
        // it is copied into the Other lists and totals, then the user's own data is requested with
        // "-1". With "-1" the two step series are overlaid and both sets of totals shown.
        Log.d("updatePk");
        // pkId must not be null; equals is called on it.
        if (!pkId.equals("-1")) {
            //保存已取到的对方数据，再请求自己的数据
            bottomOtherList.clear();
            // The just-loaded lists are copied, not referenced, so the next load can't change
            // them; timeType picks the day or month lists.
            stepOtherDataList.clear();
            disOtherDataList.clear();
            heatOtherDataList.clear();
            stepOtherDataList.addAll(timeType == 0 ? stepDataList :
                    stepDataMonthList);
            disOtherDataList.addAll(timeType == 0 ? disDataList :
                    disDataMonthList);
            heatOtherDataList.addAll(timeType == 0 ? heatDataList :
                    heatDataMonthList);
            bottomOtherList.addAll(bottomList);
            // Totals are kept as loaded strings and converted only when shown.
            sOtherStep = sStep;
            sOtherDistance = sDistance;
            sOtherHeat = sHeat;
            // The user's own load runs for the same date, so both series cover the same day or
            // month.
            getSelectedTrackerData(sDate, "-1", true);
        } else {
           // The overlay is on the chart page, so the pager returns there if it was on the friends
           // page.
           if( viewPager.getCurrentItem()!= 0)
               viewPager.setCurrentItem(0);
            // Only steps are compared, whatever icon was selected before.
            otherDataList.clear();
            dataOtherList.clear();
            dataList.clear();
            dataList.addAll(timeType == 0 ? stepDataList : stepDataMonthList);
            dataOtherList.addAll(stepOtherDataList);
            // The shorter series is padded with zeros to the other's length: 31 points against 28
            // adds three zeros to the user's series.
            if (dataOtherList.size() > dataList.size()) {
                int length = dataOtherList.size() - dataList.size();
                for (int i = 0; i < length; i++) {
                    dataList.add(0);
                }
            }
            if (dataOtherList.size() < dataList.size()) {
                int length = dataList.size() - dataOtherList.size();
                for (int i = 0; i < length; i++) {
                    dataOtherList.add(0);
                }
            }
            // The other member's series goes first, so setLineData draws it dashed with pkName and
            // the user's own second.
            otherDataList.add(dataOtherList);
            otherDataList.add(dataList);
            if (lineView.getVisibility() != View.VISIBLE) {
                lineView.setVisibility(View.VISIBLE);
                barView.setVisibility(View.GONE);
            }
            // The same chart type 3 that refreshChartView uses for PK.
            lineView.setType(3, 0);
            //数据点数与自己的横坐标数不一致时，使用对方的横坐标
            setLineData(otherDataList, dataList.size() != bottomList.size() ? bottomOtherList : bottomList);
            // When padding made the user's series longer than its own labels, the other member's
            // labels are used.
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            Double iDis = Double.parseDouble(sDistance);
            Double iCal = Double.parseDouble(sHeat);
            Double oDis = Double.parseDouble(sOtherDistance);
            Double oCal = Double.parseDouble(sOtherHeat);
            //总步数
            tvTotalStep.setText(sStep);
            //总卡路里 除以1000后转成千卡路里
            tvTotalHeat.setText(decimalFormat.format(iCal / 1000));
            //总公里数 除以1000后转成公里数，1位小数点
            tvTotalDis.setText(decimalFormat.format(iDis / 1000));
            // The hint views, which normally hold labels, show the other member's totals with the
            // same kcal and km conversion; leaving PK through the return link restores the labels.
            tvStepHint.setText(sOtherStep);
            tvDisHint.setText(decimalFormat.format(oDis / 1000));
            tvHeatHint.setText(decimalFormat.format(oCal / 1000));
        }
    }

    /**
     * Returns to the chart page if the friends page is showing.
     */
    public void setCurrentItem() {
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Back steps out one level at a time: friends page to chart, open drawer closed, and only then
     * a confirm dialog that exits through GlobalVar. Nothing happens before the pager exists.
     */
    public void onBackPress() {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
            } else {
                // The drawer is closed with animation, and the exit dialog appears only when it is
                // already closed.
                if (downDrawer.isOpened()) {
                    downDrawer.animateClose();
                } else {
                    DialogTool.showOkCancelDialog(rootActivity, "提示", "是否退出?", new DialogTool.OnDialogClickListener() {

                        @Override
                        public void onClick(Dialog dialog) {
                            GlobalVar.exit(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Selects which metric the chart shows and is also called by showTraceData after a load.
     */
    public class IconClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sleep mode has no per-metric series, so icon clicks are ignored there.
            if (LineType == TYPE_SLEEP) return;
            int viewId = v.getId();
            // Both lists are rebuilt from scratch; a view id matching no case leaves dataList
            // empty, and refreshChartView then only removes the dialog.
            dataList.clear();
            dataOtherList.clear();
            Resources resources = getResources();
            // All three icons are reset to the normal background before the clicked one is
            // highlighted.
            layoutStep.setBackgroundResource(R.drawable.bg_sport_condition);
            layoutHeat.setBackgroundResource(R.drawable.bg_sport_condition);
            layoutDistance.setBackgroundResource(R.drawable.bg_sport_condition);
            switch (viewId) {
                case R.id.icon_step:
                    // timeType picks the day list or the month list; the Other list is added as
                    // well so PK redraws match the selected metric.
                    dataList.addAll(timeType == 0 ? stepDataList : stepDataMonthList);
                    dataOtherList.addAll(stepOtherDataList);
                    dataType = DATASELECT_STEP;
                    imgStep.setImageResource(R.drawable.img_step_big_press);
                    imgHeat.setImageResource(R.drawable.img_heat_big_normal);
                    imgDiatance.setImageResource(R.drawable.img_distance_big_normal);
                    tvTotalStep.setTextColor(resources.getColor(R.drawable.text_condition_press_color));
                    tvTotalHeat.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvTotalDis.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvStepHint.setTextColor(resources.getColor(R.drawable.text_condition_press_color));
                    tvDisHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvHeatHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    v.setBackgroundResource(R.drawable.bg_sport_condition_press);
                    break;
                case R.id.icon_distance:
                    dataList.addAll(timeType == 0 ? disDataList : disDataMonthList);
                    dataOtherList.addAll(disOtherDataList);
                    dataType = DATASELECT_DIS;
                    imgStep.setImageResource(R.drawable.img_step_big_normal);
                    imgHeat.setImageResource(R.drawable.img_heat_big_normal);
                    imgDiatance.setImageResource(R.drawable.img_distance_big_press);
                    tvTotalStep.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvTotalDis.setTextColor(resources.getColor(R.drawable.text_condition_press_color));
                    tvTotalHeat.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvStepHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvDisHint.setTextColor(resources.getColor(R.drawable.text_condition_press_color));
                    tvHeatHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    v.setBackgroundResource(R.drawable.bg_sport_condition_press);
                    break;
                case R.id.icon_heat:
                    dataList.addAll(timeType == 0 ? heatDataList : heatDataMonthList);
                    dataOtherList.addAll(heatOtherDataList);
                    dataType = DATASELECT_HEAT;
                    imgStep.setImageResource(R.drawable.img_step_big_normal);
                    imgHeat.setImageResource(R.drawable.img_heat_big_press);
                    imgDiatance.setImageResource(R.drawable.img_distance_big_normal);
                    tvTotalStep.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvTotalDis.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvTotalHeat.setTextColor(resources.getColor(R.drawable.text_condition_press_color));
                    tvStepHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvDisHint.setTextColor(resources.getColor(R.drawable.text_condition_normal_color));
                    tvHeatHint.setTextColor(resources.getColor(R.drawable.text_condition_press_color));
                    v.setBackgroundResource(R.drawable.bg_sport_condition_press);
                    break;
            }
            // Redraws with the new dataList and dataType, which also recomputes the max and
            // average rows for the selected metric.
            refreshChartView();
        }
    }
}
