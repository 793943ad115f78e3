/*
 * Runs the app's main screen: a two-page pager (sport data and reminders) under a title bar, with
 * a left drawer menu. On a fresh start it asks the server for the user's bound band and stores it
 * in the local database keyed by user name. It then starts a Bluetooth sync by broadcast, and the
 * replies come back through broadcastReceiver, which drives the wait dialog and the fragments.
 * When the sync ends or fails, startGetData loads today's trace and yesterday's sleep from the
 * server. Those results go to the fragments through the callback interfaces captured in
 * onAttachFragment and are cached locally. The class also schedules a repeating two-hour sync
 * alarm, handles the two-press back exit, and opens a share dialog once the drawer has closed.
 */
package cn.mivetro.mysport;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivetro.android.tools.ImageTool;
import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.mysport.custom.customcalendar.roomorama.caldroid.CaldroidFragment;
import cn.mivetro.mysport.module.ble.BleDeviceActivity;
import cn.mivetro.mysport.module.ble.GlobalBluetoothService;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.module.fragment.MainFragment;
import cn.mivetro.mysport.module.fragment.MainFragmentAdapter;
import cn.mivetro.mysport.module.fragment.MainLeftMenuFragment;
import cn.mivetro.mysport.module.fragment.NoticeFragment;
import cn.mivetro.mysport.module.fragment.OnShareListener;
import cn.mivetro.mysport.module.myfriends.MyFriendsActivity;
import cn.mivetro.mysport.module.user.ShareActivity;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pojo.DaySleep;
import cn.mivetro.mysport.pojo.DayTrace;
import cn.mivetro.mysport.pojo.response.BindDeviceResponse;
import cn.mivetro.mysport.pojo.response.DaySleepResponse;
import cn.mivetro.mysport.pojo.response.DayTraceResponse;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.tools.DbTools;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.InterfaceTool;
import cn.mivetro.mysport.tools.TimeUtil;

import com.gc.materialdesign.widgets.SnackBar;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 *
 */
public class BukoMainActivity extends BaseActivity implements View.OnClickListener,
        OnShareListener {

    private boolean isDisConnectedVibrate;

    /**
     * Read from the saved state in onCreate; true means the activity is being recreated, so
     * initData skips the bound-device lookup and only reloads the day data.
     */
    private boolean isRestart = false;

    /**
     * Implemented by NoticeFragment and captured in onAttachFragment; the activity calls it from
     * onResume and when device-state, alarm or target-vibration replies arrive through
     * broadcastReceiver.
     */
    public interface OnNoticeFragmentRefresh {
        void onRefreshStatus();

        void onRefreshTargetVibrate(boolean isEnable);

        void onRefreshEnable(boolean isEnable);

        void onSaveDrinkBean();
    }

    /**
     * Implemented by MainFragment. getDayTrace passes today's steps, distance, kcal and duration
     * to onRefreshSportData. getDaySleep passes deep, light and total sleep durations plus the
     * sleep time to onRefreshSleepData. onRefreshProgress is called when a band sync starts and
     * when the alarm screen returns.
     */
    public interface OnMainFragmentRefresh {
        void onRefreshProgress();

        void onRefreshSportData(int nysteps, int distances, int kcal, int duration);

        void onRefreshSleepData(int sleepDuration, int lightDuration, int duration,
                                String sleepTime);
    }

    /** 布局内容 */
    private View rootView;
    /** 滑动菜单 */
    private DrawerLayout leftMenuLayout;
    private MainLeftMenuFragment leftMenuFragment;

    // title控件
    /** 标题 */
    private TextView mTvTitle;
    /** 左侧指示线 */
    private View vpBlue;
    /** 右侧指示线 */
    private View vpGreen;

    /** 滑动切换的fragment */
    private ViewPager vpMain;
    /**
     * Pager pages in order: index 0 is mainFragment and index 1 is noticeFragment; selectPage and
     * onClick rely on this order.
     */
    private MainFragment mainFragment;
    private NoticeFragment noticeFragment;
    private CaldroidFragment myCalendar;

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult; REQUEST_BLUE and
     * REQUEST_BIND both lead back into synData once the user finishes.
     */
    private final static int REQUEST_BIND = 0x1001;
    private final static int REQUEST_MANGER = 0x1002;
    private final static int REQUEST_BLUE = 0x1003;
    private final static int REQUEST_FRIENDS = 0x1004;

    /**
     * Time in ms of the last back press, compared in onKeyDown for the two-press exit.
     */
    private long lastTime;

    /** 首页按钮 */
    private ImageView ivSport;


    /**
     * Sync button; synData starts a rotate animation on it, and the sync-end and synFailed paths
     * clear it.
     */
    private View btnSynData;

    /** 闹钟 */
    private ImageView ivAlarmClock;
    private View vSynNotice;
    private View layoutTitle;

    private Handler mHandlerToGetData;
    /**
     * Date string of the day last requested by startGetData.
     */
    private String mTime;
    /**
     * Kept so a still-running request can be cancelled when a new one of the same kind starts, and
     * again in onDestroy.
     */
    private AsyncTask<String, Void, String> taskGetDayTrace;
    private AsyncTask<String, Void, String> taskGetDaySleep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag must be read before init, because initData picks its path from it.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isRestart = savedInstanceState.getBoolean("isRestart");
        }
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main_buko, null);
        setContentView(rootView);
        // 检测更新
        UmengUpdateAgent.setDefault();
        // The update check runs on any network type, not only Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        // 注册广播
        registerBroadCast();
        // The receiver is already registered here, so replies to the sync broadcast that init's
        // paths can send are not missed.
        init();
        // Schedules or cancels the periodic sync alarm according to the stored preference.
        autoSynData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Any save marks the next creation as a restart; nothing else is stored, so a recreated
        // screen rebuilds its data from a fresh fetch.
        outState.putBoolean("isRestart", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void init() {
        initLeftMenu();
        initUi();
        initViewPager();
        getIntent().getStringExtra("from");
        // Runs last because its paths reach synData, which animates btnSynData and so needs the
        // views found in initUi.
        initData();
    }

    private void initUi() {
        mHandlerToGetData = new Handler();
        layoutTitle = findViewById(R.id.main_rl_title);
        mTvTitle = (TextView) findViewById(R.id.main_tv_title);

        mBtnGotoFriends = findViewById(R.id.main_btn_to_myfriends);
        // The friends button, tab icons, sync button and menu button all route through onClick.
        mBtnGotoFriends.setOnClickListener(this);

        findViewById(R.id.main_btn_slide_menu).setOnClickListener(this);

        vpBlue = findViewById(R.id.main_v_line_left);
        vpGreen = findViewById(R.id.main_v_line_right);

        ivSport = (ImageView) findViewById(R.id.main_iv_go_trace);
        // Page 0 is shown first, so the sport tab starts selected.
        ivSport.setSelected(true);
        ivSport.setOnClickListener(this);

        ivAlarmClock = (ImageView) findViewById(R.id.main_iv_go_alarm_clock);
        ivAlarmClock.setOnClickListener(this);

        btnSynData = findViewById(R.id.main_btn_syn_data);
        btnSynData.setOnClickListener(this);

        mBottom = findViewById(R.id.main_ll_bottom);
        vSynNotice = findViewById(R.id.main_rl_syn_notice);
    }

    private void initViewPager() {
        // The fragments are created here, but their refresh callbacks are only wired in
        // onAttachFragment once the fragment manager attaches them.
        mainFragment = new MainFragment();
        noticeFragment = new NoticeFragment();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(mainFragment);
        fragments.add(noticeFragment);
        MainFragmentAdapter mainFragmentAdapter = new MainFragmentAdapter(
                getSupportFragmentManager(), fragments);
        vpMain = (ViewPager) findViewById(R.id.main_vp_content);
        vpMain.setAdapter(mainFragmentAdapter);
        // Keeps the tab icons, indicator lines and title in step with swipes; tab taps in onClick
        // go through setCurrentItem and end up here as well.
        vpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void startGetData() {
        // Closes any wait dialog first, because this is the end point of the bind, sync and
        // failure paths.
        dismissDialog();
        // 获取今日数据
        String today = TimeUtil.getYmdTime(new Date());
        mTime = today;

        // The trace and sleep requests run on separate AsyncTasks; each one replaces any running
        // request of its own kind.
        getDayTrace(today);

        // 获取昨日睡眠
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year, so on the 1st of a month this gives the last day
        // of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String yestoday = TimeUtil.getYmdTime(calendar.getTime());
        getDaySleep(yestoday);
    }

    private void initLeftMenu() {
        leftMenuLayout = (DrawerLayout) findViewById(R.id.main_drawerlayout_left);
        // Locked closed so the drawer cannot be swiped open; it opens only from the menu button in
        // onClick.
        leftMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        leftMenuLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Unlocked while open so the user can swipe it shut.
                leftMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                leftMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // A share request from the menu waits until the drawer has finished closing (see
                // onShare) before the dialog appears.
                if (isShare) {
                    isShare = false;
                    showShareDialog();
                }
            }
        });
        // Places the menu fragment into the drawer container; its refresh callback is captured in
        // onAttachFragment.
        leftMenuFragment = new MainLeftMenuFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_left_menu, leftMenuFragment).commit();
    }

    @Override
    protected void onResume() {
        // Asks the Bluetooth side for the device state; the answer returns through
        // broadcastReceiver as a device_state result and enables or disables the notice page
        // controls.
        super.onResume();
        // 发起设备状态回调
        sendBroadcast(new Intent("cn.mivetro.ble.device_state"));
        // 刷新左侧菜单
        if (mainLeftMenuRefresh != null) {
            mainLeftMenuRefresh.onRefresh();
        }
        // 刷新状态
        if (noticeFragmentRefresh != null) {
            noticeFragmentRefresh.onRefreshStatus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播
        unregisterReceiver(broadcastReceiver);
        // The receiver was registered in onCreate. Cancelling the tasks keeps their onPostExecute
        // from running after the activity is gone.
        if (taskGetDayTrace != null) {
            taskGetDayTrace.cancel(true);
        }
        if (taskGetDaySleep != null) {
            taskGetDaySleep.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (leftMenuLayout.isDrawerOpen(Gravity.LEFT)) { // 当左侧侧边栏被打开时，页面点击无效
            return;
        }
        switch (id) {
            case R.id.main_iv_go_trace:
                // 转到运动界面
                vpMain.setCurrentItem(0);
                break;
            case R.id.main_iv_go_alarm_clock:
                // 转到提醒界面
                vpMain.setCurrentItem(1);
                break;
            case R.id.main_btn_syn_data:
                // 同步数据
                synData();
                break;
            case R.id.main_btn_slide_menu:
                // 菜单
                leftMenuLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.main_btn_to_myfriends:
                startActivityForResult(new Intent(this, MyFriendsActivity.class), REQUEST_FRIENDS);
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTrue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long curTime = System.currentTimeMillis();
            // Two back presses within 2000 ms exit the app. A press at t=0 shows the toast and one
            // at t=1500 exits. A press at t=2500 only shows the toast again and starts a new
            // window.
            if (curTime - lastTime < 2000) {
                lastTime = curTime;
                GlobalVar.exit(false);
            } else {
                lastTime = curTime;
                PubTool.showToast(this, "再按一次退出");
            }
        } else {
            isTrue = super.onKeyDown(keyCode, event);
        }
        return isTrue;
    }

    private void initData() {
        // A recreated screen skips the server lookup and only reloads the day data; a fresh start
        // shows the wait dialog, which a later step of getBindDevice's chain dismisses.
        if (isRestart) {
            startGetData();
        } else {
            showWaitDialog("初始化...");
            getBindDevice();
        }
    }

    private void getBindDevice() {
        // Fetches the bound device from the server off the UI thread. onPostExecute then writes it
        // locally under the current user name and either starts a band sync or falls back to
        // loading server data.
        new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... params) {
                InterfaceTool tool = new InterfaceTool(BukoMainActivity.this);
                String result = tool.getBindDeviceInfo();
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                BindDeviceResponse response = FastJsonUtils.parseObject(result,
                        BindDeviceResponse.class);
                // No parsable reply: stop waiting and report a network error; no data fetch is
                // started on this path.
                if (response == null) {
                    dismissDialog();
                    PubTool.showToast(BukoMainActivity.this, "网络异常");
                } else {
                    String userName = PreTool.getString("user_name", "", "user_info",
                            context);
                    BleDeviceBean beanNew = new BleDeviceBean();
                    // Read before the write to choose between updating the existing row and
                    // inserting a new one.
                    BleDeviceBean oldDeviceBean = DbTools.getBindDevice(BukoMainActivity.this);
                    beanNew.setDeviceUserName(userName);
                    // On success the server's serial number is stored as deviceName, alongside the
                    // MAC and version.
                    if (response.isSuccess()) {
                        String ndeviceVersion = response.getSdeviceVersion();
                        String ndeviceSn = response.getSdeviceSn();
                        String ndeviceMac = response.getSdeviceMac();
                        beanNew.setDeviceMac(ndeviceMac);
                        beanNew.setDeviceName(ndeviceSn);
                        beanNew.setDeviceVersion(ndeviceVersion);
                        try {
                            DbUtils dbUtils = GlobalVar.getDbUtils();
                            if (oldDeviceBean != null) {
                                // Updates only the four listed columns of the row whose
                                // deviceUserName matches the current user.
                                dbUtils.update(beanNew,
                                        WhereBuilder.b("deviceUserName", "=", userName), "deviceName",
                                        "deviceMac", "deviceVersion", "deviceUserName");
                            } else {
                                dbUtils.saveBindingId(beanNew);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                        // With the device record written, synData can find the MAC and start the
                        // band sync.
                        synData();
                    } else {
                        // On a failed lookup the record is still written, but this code sets only
                        // the user name on beanNew, so no device details from the server are
                        // stored.
                        startGetData();
                        PubTool.showToast(BukoMainActivity.this,
                                FxUserCenterErrorCode.show(response.getErrorCode()));
                        try {
                            DbUtils dbUtils = GlobalVar.getDbUtils();
                            if (oldDeviceBean != null) {
                                dbUtils.update(beanNew,
                                        WhereBuilder.b("deviceUserName", "=", userName), "deviceName",
                                        "deviceMac", "deviceVersion", "deviceUserName");
                            } else {
                                dbUtils.saveBindingId(beanNew);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    }
                }
            }

        }.execute();
    }

    /**
     * Message view of the current wait dialog, kept so showWaitDialog can change its text while
     * the dialog is showing.
     */
    private TextView tvDialogContent;

    private void showWaitDialog(String content) {
        // An open dialog is reused and only its text changes, so consecutive steps such as band
        // sync and then cloud upload do not stack dialogs.
        if (dialogWaitting != null && dialogWaitting.isShowing()) {
            tvDialogContent.setText(content);
        } else {
            dialogWaitting = new Dialog(this, R.style.fx_android_tools_transparent_dialog);
            android.view.Window win = dialogWaitting.getWindow();
            float density = getResources().getDisplayMetrics().density;
            // Side padding of 10 dp in pixels: at density 2.0 this is 20 px on each side, with the
            // window width matching the parent.
            win.getDecorView().setPadding((int) (10 * density), 0, (int) (10 * density), 0);
            android.view.WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            // Not cancelable, so the dialog stays until dismissDialog, synFailed or the timeout
            // runnable closes it.
            dialogWaitting.setCancelable(false);
            View view = getLayoutInflater().inflate(R.layout.fx_android_tools_dialog_wait, null);
            dialogWaitting.setContentView(view);
            tvDialogContent = (TextView) view.findViewById(R.id.dialog_wait_msg);
            tvDialogContent.setText(content);
            dialogWaitting.show();
        }
    }

    private void dismissDialog() {
        // Does nothing when no dialog has been created yet.
        if (dialogWaitting != null) {
            dialogWaitting.dismiss();
        }
    }

    private void setDisconnetedVibrate(boolean b) {
        final boolean b1 = b;
        // Old-type devices are refused. Other devices get the command only when the service
        // reports STATUS_DESCRIPTOR_WRITE, the same state the receiver treats as connected.
        final GlobalBluetoothService bluetoothService = GlobalBluetoothService.getInstance();
        if (bluetoothService != null) {
            if (GlobalBluetoothService.DEVICE_TYPE == GlobalBluetoothService.DEVICE_TYPE_OLD) {
                PubTool.showToast(this, "该设备不支持该功能!");
            } else {
                if (bluetoothService.getState() == GlobalBluetoothService.STATUS_DESCRIPTOR_WRITE) {
                    showWaitDialog("正在" + (b1 ? "开启" : "关闭") + "防丢功能...");
                    // The Bluetooth call runs on its own thread while a 6-second timeout is
                    // posted; removing earlier callbacks first keeps only one timeout pending.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            bluetoothService.setEnnableDisconnectedVibrate(b1);
                        }
                    }).start();
                    handlerToDismiss.removeCallbacks(runnableForDismiss);
                    handlerToDismiss.postDelayed(runnableForDismiss, 6000);
                } else {
                    PubTool.showToast(this, "您还没有连接设备，请到设备列表进行设备绑定");
                }
            }
        } else {
            PubTool.showToast(this, "您还没有连接设备，请到设备列表进行设备绑定");
        }
    }

    /**
     * Timeout action for the anti-loss toggle: closes the wait dialog and shows a connection
     * error.
     */
    private Runnable runnableForDismiss = new Runnable() {

        @Override
        public void run() {
            dismissDialog();
            PubTool.showToast(BukoMainActivity.this, "蓝牙连接出错，请靠近您的设备重试");
        }
    };
    private Handler handlerToDismiss;

    /**
     * Set in onAttachFragment and null until the matching fragment is attached, so every use is
     * null-checked.
     */
    private OnMainFragmentRefresh mainFragmentRefresh;
    private OnNoticeFragmentRefresh noticeFragmentRefresh;
    private OnMainLeftMenuRefresh mainLeftMenuRefresh;

    private SnackBar snackBar;

    /**
     * Implemented by MainLeftMenuFragment; onResume calls onRefresh on it.
     */
    public interface OnMainLeftMenuRefresh {
        void onRefresh();
    }

    /**
     * The page index follows the fragment order from initViewPager (0 sport, 1 reminders); other
     * values change nothing.
     */
    private void selectPage(int page) {
        switch (page) {
            case 0: // 运动
                ivSport.setSelected(true);
                ivAlarmClock.setSelected(false);

                vpBlue.setVisibility(View.VISIBLE);
                vpGreen.setVisibility(View.INVISIBLE);
                mTvTitle.setText("步客运动");
                break;
            case 1: // 提醒
                ivSport.setSelected(false);
                ivAlarmClock.setSelected(true);

                vpBlue.setVisibility(View.INVISIBLE);
                vpGreen.setVisibility(View.VISIBLE);
                mTvTitle.setText("智能提醒");
                break;
        }
    }

    private void synData() {
        // Checks run in order: Bluetooth hardware, adapter enabled, then a bound device with a
        // MAC; the sync broadcast is sent only when all three pass.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable prompt's result arrives as REQUEST_BLUE in onActivityResult, which
                // calls synData again on success.
                startActivityForResult(mIntent, REQUEST_BLUE);
            } else {
                String userName = PreTool.getString("user_name", "", "user_info",
                        this);
                DbUtils dbUtils = GlobalVar.getDbUtils();
                try {
                    // Looks the device up by the stored user name, the same key getBindDevice
                    // writes with.
                    BleDeviceBean oldDeviceBean = dbUtils.findFirst(Selector
                            .from(BleDeviceBean.class).where("deviceUserName", "=", userName));
                    if (oldDeviceBean == null) {
                        dismissDialog();
                        // No bound device: open the device list for binding, whose result returns
                        // as REQUEST_BIND, and meanwhile show server data.
                        startActivityForResult(new Intent(this, BleDeviceActivity.class),
                                REQUEST_BIND);
                        startGetData();
                        return;
                    } else {
                        String mac = oldDeviceBean.getDeviceMac();
                        if (TextUtils.isEmpty(mac)) {
                            startActivityForResult(new Intent(this, BleDeviceActivity.class),
                                    REQUEST_BIND);
                            startGetData();
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                // A lookup that throws also ends up here, because the exception is ignored, so the
                // sync goes ahead.
                showWaitDialog("正在同步腕带数据...");
                RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
                        this, R.anim.anim_rotate);
                btnSynData.startAnimation(rotateAnimation);
                // The Bluetooth side answers through the return-result broadcast in
                // broadcastReceiver, first with status 1 and then status 2, or with a failure.
                sendBroadcast(new Intent("cn.mivetro.ble.syn_all_data"));
            }
        } else {
            PubTool.showToast(this, "无法使用蓝牙");
            dismissDialog();
            startGetData();
        }
    }

    private void registerBroadCast() {
        // Listens for two actions: logout, and results that the Bluetooth service returns for
        // commands this screen sent.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.mivetro.fxusercenter.loginOut");
        intentFilter.addAction("cn.mivetro.ble.return_result");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.mivetro.fxusercenter.loginOut")) { // 退出广播
                // Exits only when the logout extra is true; a missing extra counts as false.
                boolean isSendLogOutToService = intent.getBooleanExtra("loginOut_data", false);
                if (isSendLogOutToService) {
                    GlobalVar.exit(false);
                }
            } else if (action.equals("cn.mivetro.ble.return_result")) {
                // Each reply carries a success flag and the name of the action it answers; the
                // branches below dispatch on that name.
                boolean sucess = intent.getBooleanExtra("cn.mivetro.ble.return_sucess", false);
                String result = intent.getStringExtra("cn.mivetro.ble.return_action");
                if (result.equals("cn.mivetro.ble.syn_all_data")) {
                    if (sucess) {
                        // Status 1 marks the start of the sync and status 2 its end; other values,
                        // including the default 0, do nothing.
                        int status = intent.getIntExtra("syn_status", 0);
                        switch (status) { // 同步状态
                            case 1: // 开始同步
                                if (mainFragmentRefresh != null) {
                                    mainFragmentRefresh.onRefreshProgress();
                                }
                                // Reuses the open wait dialog and only switches its text to the
                                // cloud-upload message.
                                showWaitDialog("正在同步数据到云端...");
                                break;
                            case 2: // 同步结束
                                btnSynData.clearAnimation();
                                PubTool.showToast(BukoMainActivity.this,
                                        "同步" + (sucess ? "成功" : "失败"));
                                dismissDialog();
                                // 首页刷新
                                if (sucess) {
                                    if (noticeFragmentRefresh != null) {
                                        noticeFragmentRefresh.onRefreshStatus();
                                    }
                                    startGetData();
                                } else {
                                    startGetData();
                                }
                                break;
                        }
                    } else {
                        Log.e("\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u5931\u8d251");
                        // On failure synFailed clears the dialog and the animation, and the server
                        // data is still loaded.
                        synFailed();
                        startGetData();
                    }
                } else if (result.equals("cn.mivetro.ble.device_state")) { // 回调设备状态
                    if (sucess) {
                        int status = intent.getIntExtra("status", 0);
                        switch (status) {
                            // Only STATUS_DESCRIPTOR_WRITE counts as connected; any other status,
                            // including a missing extra read as 0, disables the notice controls.
                            case GlobalBluetoothService.STATUS_DESCRIPTOR_WRITE: // 已连接
                                if (noticeFragmentRefresh != null) {
                                    noticeFragmentRefresh.onRefreshEnable(true);
                                }
                                break;
                            case 0:
                            default:
                                if (noticeFragmentRefresh != null) {
                                    noticeFragmentRefresh.onRefreshEnable(false);
                                }
                                break;
                        }
                    }
                } else if (result.equals("cn.mivetro.ble.long_sit_notice")) { // 回调静坐提醒
                    // Sitting and drinking reminder replies only report failure; success is
                    // silent.
                    if (!sucess) {
                        PubTool.showToast(BukoMainActivity.this, "同步失败");
                    }
                } else if (result.equals("cn.mivetro.ble.drink_notice")) { // 回调喝水提醒
                    if (!sucess) {
                        PubTool.showToast(BukoMainActivity.this, "同步失败");
                    }
                } else if (result.equals("cn.mivetro.ble.set_alarm")) { // 回调闹钟提醒
                    // Alarm replies refresh the notice page whatever the success flag says.
                    if (noticeFragmentRefresh != null) {
                        noticeFragmentRefresh.onRefreshStatus();
                    }
                } else if (result.equals("cn.mivetro.ble.targetVibrJate")) { // 回调目标达成
                    if (noticeFragmentRefresh != null) {
                        // The target-reached reply passes its success flag straight to the notice
                        // page.
                        noticeFragmentRefresh.onRefreshTargetVibrate(sucess);
                    }
                } else if (result.equals("cn.mivetro.ble.get_energy")) { // 回调电量
                    // A missing energy extra reads as 0, which is also 3 or less and so also
                    // triggers the low-battery notice.
                    int energy = intent.getIntExtra("energy", 0);
                    if (energy <= 3) {
                        lowEnergyNotice();
                    }
                } else if (result.equals("cn.mivetro.ble.send_comand")) {
                    Log.e("\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u5931\u8d252");
                    // A failed command send closes an open sync dialog, but unlike a sync failure
                    // it does not refetch data.
                    synFailed();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_BLUE: // 打开蓝牙
                if (resultCode == RESULT_OK) {
                    synData(); // 同步数据
                } else {
                    PubTool.showToast(this, "无法打开手机蓝牙");
                }
                break;
            case REQUEST_BIND: // 绑定成功
                // Re-reads the record the bind screen saved; the sync starts only if it now has a
                // MAC, and otherwise nothing happens.
                BleDeviceBean deviceBean = DbTools.getBindDevice(BukoMainActivity.this);
                if (deviceBean != null) {
                    String mac = deviceBean.getDeviceMac();
                    if (!TextUtils.isEmpty(mac)) {
                        // 同步数据
                        synData();
                    }
                }
                break;
            case REQUEST_MANGER: // 闹钟返回
                if (mainFragmentRefresh != null) {
                    mainFragmentRefresh.onRefreshProgress();
                }
                break;
        }
    }

    private boolean isDown;
    private View mBottom;

    /**
     * 刷新昵称和头像
     */
    private void refreshNameAndPic() {
        // Skips the nickname when it is empty or the literal text null, leaving the current label
        // as it is.
        String nickname = PreTool.getString("user_nick", "", "user_info", context);
        if (!TextUtils.isEmpty(nickname) && !nickname.equals("null")) {
            tv_slidingmenu_nickname.setText(nickname);
        }
        String url = PreTool.getString("user_photo_url", "", "user_info", context);
        if (!TextUtils.isEmpty(url)) {
            // The stored value is used as a file path. The image is scaled to a 120 dp square via
            // DrawUtils.dip2px and rounded with half that as radius, which gives a circle; if
            // dip2px gives 240 px, the radius is 120 px.
            Bitmap round = BitmapFactory.decodeFile(url);
            if (round != null) {
                round = ImageTool.scaleBitmapBySize(round, DrawUtils.dip2px(context, 120),
                        DrawUtils.dip2px(context, 120));
                round = ImageTool.toRoundCorner(round, DrawUtils.dip2px(context, 120) / 2);
                iv_slidingmenu_userphoto.setImageBitmap(round);
            }
        }

    }

    private void refreshFriendNotice() {
        // Requests the message list with the argument 1 and scans its data array for an entry
        // whose nfocus_memberid equals the stored user id, stopping at the first match; a failed
        // reply only logs its msg.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                InterfaceTool tool = new InterfaceTool(BukoMainActivity.this);
                String result = tool.getMessageList(params[0]);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Log.i(jsonObject.getString("msg"));
                    } else {
                        if (!jsonObject.isNull("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int nid = Integer.valueOf(PreTool.getString("id", "", "user_info",
                                    BukoMainActivity.this));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int focusId = Integer.parseInt(jsonArray.getJSONObject(i)
                                        .getString("nfocus_memberid"));
                                if (nid == focusId) {
                                    return;
                                }
                            }
                        } else {
                            Log.i("没有好友");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("暂无消息");
                }
            }
        }.execute("1");
    }

    /**
     * 同步失败
     */
    private void synFailed() {
        // Acts only while a wait dialog is showing, so a failure reply after the dialog has closed
        // shows no toast and leaves the animation as it is.
        if (dialogWaitting != null && dialogWaitting.isShowing()) {
            dialogWaitting.dismiss();
            btnSynData.clearAnimation();
            PubTool.showToast(BukoMainActivity.this, "同步失败");
        }
    }

    private void getDayTrace(String day) {
        // Keeps one day-trace request at a time: a running one is cancelled before the new task
        // replaces the field.
        if (taskGetDayTrace != null && taskGetDayTrace.getStatus() == AsyncTask.Status.RUNNING) {
            taskGetDayTrace.cancel(true);
        }
        taskGetDayTrace = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                // Checks for cancellation before and after the network call, so a cancelled task
                // neither starts the call nor keeps its result.
                if (isCancelled()) {
                    return result;
                } else {
                    InterfaceTool tool = new InterfaceTool(BukoMainActivity.this);
                    result = tool.getDayTrace(params[0], params[0]);
                }
                if (isCancelled()) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                DayTraceResponse response = FastJsonUtils.parseObject(result,
                        DayTraceResponse.class);
                // A reply that cannot be parsed only shows a toast and leaves the cached row as it
                // was.
                if (response == null) {
                    PubTool.showToast(BukoMainActivity.this, "网络异常");
                } else {
                    DayTrace mDayTraceSave = new DayTrace();
                    if (response.isSuccess()) {
                        // Only the first row is used. With no rows, an empty DayTrace replaces the
                        // cache and the fragment is not updated.
                        List<DayTrace> dayTraces = response.getRows();
                        if (dayTraces != null && dayTraces.size() > 0) {
                            DayTrace dayTrace = dayTraces.get(0);
                            mDayTraceSave = dayTrace;
                            if (mainFragmentRefresh != null) {
                                mainFragmentRefresh.onRefreshSportData(dayTrace.getNtotalSteps(),
                                        dayTrace.getNtotalDistance(), dayTrace.getNtotalKcal(),
                                        dayTrace.getNtraceDuration());
                            }
                        }
                    } else {
                        // An error reply returns before the database step, keeping the previous
                        // cache.
                        Log.e("错误码：" + response.getErrorCode());
                        return;
                    }
                    DbUtils dbUtils = GlobalVar.getDbUtils();
                    try {
                        // 同步运动数据到本地
                        dbUtils.deleteAll(DayTrace.class);
                        dbUtils.save(mDayTraceSave);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                }
            };

        };
        taskGetDayTrace.execute(day);
    }

    private void getDaySleep(String day) {
        // Same pattern as getDayTrace, applied to sleep data for the given day.
        if (taskGetDaySleep != null && taskGetDaySleep.getStatus() == AsyncTask.Status.RUNNING) {
            taskGetDaySleep.cancel(true);
        }
        taskGetDaySleep = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                if (isCancelled()) {
                    return result;
                } else {
                    InterfaceTool tool = new InterfaceTool(BukoMainActivity.this);
                    result = tool.getDaySleep(params[0], params[0]);
                }
                if (isCancelled()) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                DaySleepResponse response = FastJsonUtils.parseObject(result,
                        DaySleepResponse.class);
                // Created before the reply is checked, so a successful reply with no rows caches
                // an empty DaySleep.
                DaySleep mDaySleepSave = new DaySleep();
                if (response == null) {
                    PubTool.showToast(BukoMainActivity.this, "网络异常");
                } else {
                    if (response.isSuccess()) {
                        List<DaySleep> daySleeps = response.getRows();
                        if (daySleeps != null && daySleeps.size() > 0) {
                            DaySleep daySleep = daySleeps.get(0);
                            mDaySleepSave = daySleep;
                            if (mainFragmentRefresh != null) {
                                mainFragmentRefresh.onRefreshSleepData(
                                        daySleep.getNdeepSleepDuration(),
                                        daySleep.getNlightSleepDuration(), daySleep.getNduration(),
                                        daySleep.getDsleepTime());
                            }
                        }

                    } else {
                        Log.e("错误码：" + response.getErrorCode());
                        return;
                    }
                    DbUtils dbUtils = GlobalVar.getDbUtils();
                    try {
                        // 同步睡眠数据到本地
                        dbUtils.deleteAll(DaySleep.class);
                        dbUtils.save(mDaySleepSave);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            };

        };
        taskGetDaySleep.execute(day);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each fragment type must implement its matching interface, otherwise the cast throws
        // ClassCastException; these are the fields the other methods null-check.
        if (fragment instanceof MainLeftMenuFragment) {
            mainLeftMenuRefresh = (OnMainLeftMenuRefresh) fragment;
        } else if (fragment instanceof MainFragment) {
            mainFragmentRefresh = (OnMainFragmentRefresh) fragment;
        } else if (fragment instanceof NoticeFragment) {
            noticeFragmentRefresh = (OnNoticeFragmentRefresh) fragment;
        }
    }

    private View mBtnGotoFriends;

    @Override
    public void onShare() {
        // The dialog is not shown here; onDrawerClosed sees isShare and opens it once the drawer
        // has closed.
        leftMenuLayout.closeDrawer(Gravity.LEFT);
        isShare = true;
    }

    private void showShareDialog() {
        mDialogChoose = new Dialog(this, R.style.fx_usercenter_dialog_bottom);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_share, null);
        // A minimum width far wider than any screen makes the content fill the dialog's width.
        view.setMinimumWidth(10000);
        View man = view.findViewById(R.id.share_dialog_btn1);
        View woman = view.findViewById(R.id.share_dialog_btn2);
        View cancel = view.findViewById(R.id.share_dialog_cancel_btn);
        man.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BukoMainActivity.this, ShareActivity.class);
                // Both buttons open ShareActivity and differ only in this type extra, 0 or 1.
                intent.putExtra("type", 0);
                startActivity(intent);
                mDialogChoose.dismiss();
            }
        });
        woman.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BukoMainActivity.this, ShareActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                mDialogChoose.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogChoose.dismiss();
            }
        });
        Window window = mDialogChoose.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000; // 新位置Y坐标
        // Anchors the dialog to the bottom of the screen.
        lp.gravity = Gravity.BOTTOM;
        mDialogChoose.onWindowAttributesChanged(lp);
        // Touching outside the dialog or pressing cancel closes it without sharing.
        mDialogChoose.setCanceledOnTouchOutside(true);
        mDialogChoose.setContentView(view);
        mDialogChoose.show();
    }

    private Dialog mDialogChoose;
    /**
     * Set by onShare and cleared by onDrawerClosed when it shows the share dialog.
     */
    private boolean isShare;
    private TextView tv_slidingmenu_nickname;
    private ImageView iv_slidingmenu_userphoto;
    private TextView btn_slidingmenu_help;
    private TextView btn_slidingmenu_exit;

    private long lastClick;

    private void autoSynData() {
        // Uses the same action as a manual sync, with the extra data=fromAuto. The same request
        // code and action yield the same PendingIntent, so cancelling or rescheduling replaces the
        // earlier alarm.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent("cn.mivetro.ble.syn_all_data");
        intent.putExtra("data", "fromAuto");
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        // The preference defaults to on when it has never been set.
        boolean isOpen = PreTool.getBoolean(Constants.PRE_KEY_AUTO_SYN, true, "user_info",
                this);
        if (!isOpen) { // 关闭同步
            alarmManager.cancel(mPendingIntent);
        } else { // 开启同步
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            String hmd = dateFormat.format(new Date());
            long ct = SystemClock.elapsedRealtime();
            int aHourSecond = 3600;
            int twoHourSecond = aHourSecond * 2;
            String[] hmds = hmd.split(":");
            // Seconds since midnight from the wall clock, used only to align the first alarm; the
            // alarm itself runs on elapsed realtime.
            int ctSecond = Integer.valueOf(hmds[0]) * aHourSecond + Integer.valueOf(hmds[1]) * 60
                    + Integer.valueOf(hmds[2]);
            // 距下一个整两小时点的秒数
            int trigger = 2 * aHourSecond - (ctSecond % twoHourSecond);
            // Example: at 13:25:10, ctSecond is 48310 and 48310 % 7200 is 5110, so trigger is 2090
            // s and the first alarm fires at 14:00:00. Exactly on an even hour the remainder is 0,
            // so the first alarm is two hours away. Alarms then repeat every 7200 s and wake the
            // device.
            long triggerTime = ct + trigger * 1000;
            Log.i(dateFormat.format(new Date(triggerTime)) + "," + triggerTime + ","
                    + twoHourSecond);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
                    twoHourSecond * 1000, mPendingIntent);
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension and returns 0 when the resource is
        // not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设备电量不足
     */
    private void lowEnergyNotice() {
        // Title bar height plus status bar height becomes the snackbar's Y position; getHeight is
        // 0 until the title has been laid out.
        int titleHeight = layoutTitle.getHeight() + getStatusBarHeight();
        // A new SnackBar is created on each notice and replaces the field.
        snackBar = new SnackBar(this, "低电量提醒", "当手环电量为0时,将关闭计步和蓝牙，可查看时间");
        snackBar.setSnakeBarY(titleHeight);
        snackBar.show();
    }

    /**
     * Public position constants; their values do not follow declaration order: bound device is 2
     * and share is 3.
     */
    public static final int POSITION_USERCENTER = 0; // 用户中心
    public static final int POSITION_UPLOAD = 1; // 数据上传
    public static final int POSITION_SHARE = 3; // 晒单
    public static final int POSITION_BOUND_DEVICE = 2; // 绑定手环
    public static final int POSITION_LTT = 5; // 橙子兑换
    public static final int POSITION_RECOMMEND = 4; // 微信推荐

}
