/*
 * Application subclass that sets up app-wide state when the process starts. In onCreate it records
 * itself as the singleton, creates the database helpers, starts the Bluetooth and push services,
 * sets the default toast icon, overwrites three login preferences and turns logging off.
 * Activities register in a shared static list through addActivity and removeActivity, and exit
 * finishes every registered activity. Static step, distance and calorie fields are shared across
 * the app.
 */
package cn.mivetro.mysport.pub;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.db.DBTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.fxusercenter.pub.FxUserCenterApplication;
import cn.mivetro.luop.common.ads.push.original.PushServiceOriginal;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.db.SimpleDbHelper;
import cn.mivetro.mysport.module.ble.GlobalBluetoothService;

import com.easemob.chat.EMChat;
import com.lidroid.xutils.DbUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GlobalVar extends FxUserCenterApplication {

    public static final String DBNAME = "fxrunning.db";
    public static final String strKey = "YOUR_MAP_KEY";

    /**
     * Stays null until onCreate runs, so getInstance returns null before the application is
     * created.
     */
    private  static GlobalVar mInstance = null;
    private static DbUtils dbUtils;

    public static GlobalVar getInstance(){
        return mInstance;
    }

    public static int stepInfo = 0,disInfo = 0;
    public static Double calInfo = 0.0;
    /**
     * Evaluated once at class load from the initial zeros, so later changes to stepInfo, disInfo
     * or calInfo do not change this text.
     */
    public static String bulInfo = "新增步数:" + stepInfo + "  步\n新增路程:" + disInfo + "  米\n新增消耗热量:" + calInfo + "  千卡";
    public static LinkedList<Activity> startActivityList = new LinkedList<Activity>();

    public boolean m_bKeyRight = true;
    private SimpleDbHelper sdbHelper = null;
    public int screenWidth = 0;
    public int screenHeight = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化
        mInstance = this;
        // getDBTool hands this helper to DBTool, so it must be created before any caller asks for
        // a DBTool.
        sdbHelper = new SimpleDbHelper(this);

        startService(new Intent(this, GlobalBluetoothService.class));
        startService(new Intent(this, PushServiceOriginal.class));
        PubTool.setDefaultToastIcon(getResources().getDrawable(R.drawable.img_buko_runner_logo));

        dbUtils = DbUtils.create(this);

        // These writes run on every process start, so the three "user_info" values are reset to 1,
        // true and true each time.
        PreTool.putInt("user_logintype", 1, "user_info", this);
        PreTool.putBoolean("user_isshowautologin", true, "user_info", this);
        PreTool.putBoolean("user_isRegistToLogin", true, "user_info", this);

        Log.closeLog();
    }

    /**
     * Application.onCreate runs in every process of the app, so EMChat is set up only in the
     * process named cn.mivetro.mysport.
     */
    private void initEm() {
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // A null name or any other process name returns early, so EMChat is initialised only in
        // the main process.
        if (processAppName == null || !processAppName.equalsIgnoreCase("cn.mivetro.mysport")) {
            Log.e( "enter the service process!");
            return;
        } else {
            EMChat.getInstance().init(this);
            EMChat.getInstance().setDebugMode(true);
        }
    }

    public DBTool getDBTool() {
        DBTool dbt = DBTool.getInstance(sdbHelper, this, 1);
        return dbt;
    }

    public static DbUtils getDbUtils() {
        return dbUtils;
    }

    public static void addActivity(Activity activity) {
        startActivityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        startActivityList.remove(activity);
    }

    /**
     * Finishes activities from the head of the list, oldest registered first, polling until the
     * list is empty.
     */
    public static void exit(boolean logout) {
        while (!startActivityList.isEmpty()) {
            startActivityList.poll().finish();
        }
        startActivityList.clear();
    }

    /**
     * check the application process name by pid
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Walks every running process of the app to find the entry whose pid matches the caller's.
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    // getApplicationInfo throws when the process name is not an installed package
                    // name, as with a ":suffix" service process. The empty catch then skips that
                    // entry, so such a process ends with null.
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        // Null when no running process has the given pid.
        return processName;
    }

}
