/*
 * Turns a wearable's per-quarter-hour records into sport rows and sleep samples, builds per-day
 * totals and sleep summaries, and uploads them, ending in a result broadcast. Subclasses talk to
 * the device. Per record, buildDayStep filters by date and slot, then fills the day's JSON rows
 * and batched SQL for sleep samples. Slot 95 triggers prepareUpload, which files the day and calls
 * getDayTrace; disposeTotal then either requests the next newer day with getDay or calls
 * FinishUpload. FinishUpload runs calculateSleep (SQL write, read-back, calculateDaySleep), then
 * uploadAllData, whose result goes to pushData, which broadcasts and resets every collector
 * through clearData.
 */
package cn.mivetro.mysport.module.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.pojo.DaySleep;
import cn.mivetro.mysport.pojo.DayTrace;
import cn.mivetro.mysport.pojo.Sleep;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.tools.InterfaceTool;
import cn.mivetro.mysport.tools.TimeUtil;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBleService extends Service {
    /**
     * Prefix for the batched insert; calculateSleep appends the contents of one mSqls builder,
     * without its trailing comma, to make a full multi-row statement.
     */
    private static final String SQL = "INSERT INTO Sleep (nsleepRquality,userName,drecordDate) VALUES ";
    /**
     * Prefix for the batched delete; each mSqlDeletes builder starts with the quoted user name and
     * an "and drecordDate IN (" clause, so appending it plus ");" completes the statement.
     */
    private static final String SQL_DELTE = "DELETE FROM Sleep where userName=";
    protected static final int SCAN_OVER_TIME = 10000;
    /**
     * Added to SystemClock.uptimeMillis in getDoTime, so it is a span in milliseconds.
     */
    protected static final int COMMAND_OVER_TIME = 10000;
    /**
     * Set to false in calculateSleep's onPostExecute once a full sync has been processed.
     */
    public boolean liveFlag = true;
    protected boolean isScanning = false;
    //由上次时间确定起始位置
    protected int startIndex;

    //由这次时间确定终止位置
    protected int endIndex;
    /**
     * 从上次最后的位置起始，防止重复数据
     */
    protected int startDataIndex;
    protected String lastDate;
    /**
     * Read without a null check in buildDayStep, so it must be set before any record arrives;
     * records dated before its day are dropped.
     */
    protected Calendar lastUploadCalendar;
    //默认要  连接的设备#
    public String connectDeviceAddress = null;
    /**
     * Static, so one callback serves every instance of the service; each use checks it for null
     * first.
     */
    protected static uiCallback mUiCallBack;
    protected Date currentDate;
    /**
     * Kept so saveDayTraceServer can cancel an earlier run that is still pending or running, and
     * so onDestroy can cancel it.
     */
    protected AsyncTask<Void, Void, String> taskSaveDayTrace;
    protected AsyncTask<Void, Void, String> taskSaveAllData;
    /**
     * Raw step total summed over every day of the current sync; pushData falls back to
     * GlobalVar.stepInfo when it is still zero.
     */
    protected int resultStep = 0;
    /**
     * Sum of the per-record values after division by 100, before the ×1000 scaling used in the
     * JSON rows.
     */
    protected Double resultCal = (double) 0;
    protected int resultDis = 0;
    /**
     * Day offset currently being fetched (0 is today per getDay); disposeTotal counts it down to
     * 0, and prepareUpload passes it to getDayTrace.
     */
    public int dataIndex = 0;

    /**
     * Number of older days in the sync; drives the progress percentage and widens the sleep
     * read-back window in calculateSleep.
     */
    public int dataTotal = 0;

    /**
     * One {date, rows} object per day that had sport rows, appended by prepareUpload and sent by
     * uploadAllData.
     */
    JSONArray allSportJson = new JSONArray();

    JSONArray allSleepJson = new JSONArray();

    /**
     * Rows for the day being read; disposeTotal swaps in a fresh array per day because
     * allSportJson still holds the old one.
     */
    protected JSONArray sportJsonList = new JSONArray();
    protected JSONArray sleepJsonList = new JSONArray();

    /**
     * Summary for the day being read, filled by disposeTotal and kept in mDayTraceArray only when
     * its step total is nonzero.
     */
    protected DayTrace mDayTrace = new DayTrace();
    protected com.alibaba.fastjson.JSONArray mDayTraceArray = new com.alibaba.fastjson.JSONArray();

    /**
     * Filled by calculateDaySleep with one DaySleep per date found in the read-back sleep rows.
     */
    protected com.alibaba.fastjson.JSONArray mDaySleepArray = new com.alibaba.fastjson.JSONArray();

    /**
     * Reset by clearData; calculateDaySleep declares a local map with the same name and does not
     * use this field.
     */
    protected Map<String, ArrayList<Integer>> mSleepDataMap = new HashMap<String, ArrayList<Integer>>();
    protected int sleepDeepCount;
    /**
     * Each builder holds up to 300 "(quality,'user',millis)," tuples; mSqlDeletes has a builder at
     * the same index for the same timestamps.
     */
    protected ArrayList<StringBuilder> mSqls = new ArrayList<StringBuilder>();
    protected ArrayList<StringBuilder> mSqlDeletes = new ArrayList<StringBuilder>();

    /**
     * Tuples written into the current builder; at 300 the next sample moves to a new builder.
     */
    protected int currentSleepCount = 0;//单个sql执行的数量
    protected int currentSleepPosition = 0;//当前执行除去的位置。
    /**
     * Per-day sums of the adjusted slot values; disposeTotal copies mStepTemp and mHeatTemp into
     * the DayTrace.
     */
    protected int mStepTemp = 0;
    protected int mHeatTemp = 0;
    protected int mDisTemp = 0;
    /**
     * Subtracted, clamped at zero, from the record just before startDataIndex on the last upload
     * day, so that record is not counted twice in the day sums.
     */
    protected int mLastStep = 0;
    protected int mLastHeat = 0;
    protected int mLastDis = 0;
    protected String mLastUploadDataTime;


    /**
     * When null, buildDayStep skips the subtraction of the mLast values.
     */
    protected Calendar mLastUploadCalendar;

    /**
     * 初始化
     *
     * @return
     */
    public abstract boolean initialize();

    /**
     * 扫描设备
     */
    public abstract void scan(boolean enable);

    /**
     * 连接设备
     */
    public abstract void connectDevice(String address);

    /**
     * 断开连接
     */
    public abstract void close();

    /**
     * Replaces any earlier callback for all instances, since the field is static.
     */
    public static void setUiCallBack(uiCallback uiCallBack) {
        mUiCallBack = uiCallBack;
    }

    /**
     * onGetProgress receives values below 100 from disposeTotal while days remain, then 100 when
     * calculateSleep finishes.
     */
    public interface uiCallback {

        void onDeviceDiscovered(BluetoothDevice device);

        void onDeviceConnected(BluetoothDevice device);

        void onServiceDiscovered();

        void onDeviceDisConnected(BluetoothDevice device);

        void onGetResult(String title);

        void onGetAlarmData(byte[] value);

        void onGetProgress(int proccess);

        void onScanNone();

        void onSetAlarmClockReturn(boolean isSucess);

    }

    /**
     * Lets a bound client in the same process reach the service instance directly.
     */
    public class LocalBinder extends Binder {
        public BaseBleService getService() {
            return BaseBleService.this;
        }
    }

    /**
     * 获取连接的设备
     */
    public abstract List<BluetoothDevice> getConnectedDevices();

    /**
     * 断连全部设备
     */
    public abstract void disconnectAll();

    public abstract void setAlarmClock(int alarmId, int dayTag, int hour, int minute, String alarmTitle);

    public abstract void getAlarmClock(int alarmId);

    public abstract void getUserInfo();

    public abstract void setUserInfo();

    public abstract void getTime();

    public abstract void setTime();

    public abstract void getEnergy();

    /**
     * 实时获取当前步数信息
     */
    public abstract void getFreshBlestep(BluetoothDevice... devices);

    /**
     * 停止实时获取步数信息
     */
    public abstract void stopFreshBlestep(BluetoothDevice... devices);

    /**
     * 获取一天的运动概要信息 ，dayIndex:0表示今天，1表示昨天，2表示前天往后
     */
    public abstract void getDayTrace(int dayIndex);

    /**
     * 获取天的数据,dayIndex:0表示今天，1表示昨天，2表示前天往后
     */
    public abstract void getDay(int dayIndex);


    /**
     * Returns no binder, so binding to this base class yields no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind, not onBind, when clients bind again.
        return true;
    }

    /**
     * Builds a 16-byte command frame: the given bytes from index 0, zeros after them, and a
     * checksum in byte 15. For arguments 0x01, 0x02 the frame is 01 02 00 … 00 03. More than 16
     * arguments throw ArrayIndexOutOfBoundsException.
     */
    protected byte[] getcommbytes(byte... bs) {
        byte[] code = new byte[16];
        int i = 0;
        for (byte j : bs) {
            code[i] = j;
            i++;
        }
        for (; i < code.length; i++) {
            code[i] = 0x00;
        }
        byte sb = 0;

        // 最后一位为前面各字节之和
        for (byte b : code) {
            // Byte addition wraps, so sb ends as the low 8 bits of the sum; 0xFF + 0x02 gives
            // 0x01. Byte 15 is still zero here unless 16 arguments were given.
            sb += b;
        }
        sb = (byte) (sb & 0xFF);
        code[15] = sb;
        return code;
    }

    /**
     * Parses one quarter-hour record: bytes 2–4 hold the date, byte 5 the slot 0–95, byte 6 the
     * state (255 marks sleep), and bytes 7–14 the payload. Sleep records become timestamped SQL
     * tuples and sleep rows; other records with steps become a sport row and add to the day sums.
     * Slot 95 always ends in prepareUpload, even when the record is discarded, so the per-day
     * chain keeps going.
     */
    protected void buildDayStep(byte[] datas) {


        int index = (int) datas[5];
        String year = Integer.toHexString(datas[2]);
        String month = Integer.toHexString(datas[3]);
        String day = Integer.toHexString(datas[4]);
        // Each date byte is read through its hex digits: 0x12 prints as "12" and parses as 12. A
        // byte with a hex letter, such as 0x1A, makes Integer.valueOf throw NumberFormatException.
        int deviceYear = Integer.valueOf(year);
        int deviceMonth = Integer.valueOf(month);
        int deviceDay = Integer.valueOf(day);
        boolean isLastDay = false;
        // Two-digit year so it compares directly with the device year.
        int lastYear = lastUploadCalendar.get(Calendar.YEAR) - 2000;
        int lastMonth = lastUploadCalendar.get(Calendar.MONTH) + 1;
        int lastDay = lastUploadCalendar.get(Calendar.DAY_OF_MONTH);
        boolean isNext = true;
        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR) - 2000;
        int currentMonth = today.get(Calendar.MONTH) + 1;
        int currentDay = today.get(Calendar.DAY_OF_MONTH);
        boolean isToday = false;
        // A device date before the last upload day clears isNext; the same day sets isLastDay,
        // which triggers the startIndex check below.
        if (deviceYear == lastYear) {
            if (deviceMonth == lastMonth) {
                if (deviceDay == lastDay) {
                    isLastDay = true;
                } else if (deviceDay < lastDay) {
                    isNext = false;
                }
            } else if (deviceMonth < lastMonth) {
                isNext = false;
            }
        } else if (deviceYear < lastYear) {
            isNext = false;
        }

        if (deviceYear == currentYear) {
            if (deviceMonth == currentMonth) {
                if (deviceDay == currentDay) {
                    isToday = true;
                }
            }
        }

        // Records dated before the last upload day are dropped, but slot 95 still closes the day.
        if(!isNext){
            //数据不在时间内，丢弃
            if (index == 95) {
                prepareUpload(datas);
            }
            return;
        }
        int state = datas[6] & 0xFF;
        // On the last upload day, a sleep record is kept only if index > startIndex, other records
        // only if index + 1 > startIndex. With startIndex 40, sleep slot 40 is dropped and 41
        // kept, while step slot 39 is dropped and 40 kept.
        if (isLastDay) {
            if (state == 255) {
                if (index <= startIndex) {
                    if (index == 95) {
                        prepareUpload(datas);
                    }
                    return;
                }
            } else {
                if (index + 1 <= startIndex) {
                    if (index == 95) {
                        prepareUpload(datas);
                    }
                    return;
                }
            }

        }
        // For today, a sleep record is kept only if index < endIndex, others only if index + 1 <=
        // endIndex. With endIndex 50, sleep slot 49 is kept and 50 dropped; step slot 49 is kept
        // and 50 dropped.
        if (isToday) {
            if (state == 255) {
                if (index >= endIndex) {
                    if (index == 95) {
                        prepareUpload(datas);
                    }
                    return;
                }
            } else {
                if (index + 1 > endIndex) {
                    if (index == 95) {
                        prepareUpload(datas);
                    }
                    return;
                }
            }


        }

        SimpleDateFormat HmsdateFormat = new SimpleDateFormat("HH:mm:ss");
        JSONObject jsonToSport = new JSONObject();
        JSONObject jsonToSleep = new JSONObject();
        int stepCountTemp = 0;
        int distanceCountTemp = 0;
        double calCountTemp = 0;
        int ste1 = datas[9] & 0xFF;
        int ste2 = datas[10] & 0xFF;
        int hea1 = datas[7] & 0xFF;
        int hea2 = datas[8] & 0xFF;

        int dis1 = datas[11] & 0xFF;
        int dis2 = datas[12] & 0xFF;

        int temp1 = datas[13] & 0xFF;
        int temp2 = datas[14] & 0xFF;
        int sleepSo = datas[6] & 0xFF;
        // Little-endian pairs: bytes 0x10, 0x01 give 16 + 256 = 272 steps; a calorie pair worth
        // 250 gives 2.5; the distance pair is multiplied by 10.
        stepCountTemp = ste1 + ste2 * 256;
        calCountTemp = (double) (hea1 + hea2 * 256) / 100;
        distanceCountTemp = (dis1 + dis2 * 256) * 10;
        // Slot start time: slot 37 gives 555 minutes, so 09:15.
        int minute = index * 15;
        int hour = minute / 60;
        minute = minute % 60;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, deviceYear + 2000);
        calendar.set(Calendar.MONTH, deviceMonth - 1);
        calendar.set(Calendar.DATE, deviceDay);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // For sleep records the eight payload bytes are quality samples two minutes apart: 7 for
        // even slots, 8 for odd ones. An odd slot starts one minute early, so slot 0 yields
        // 00:02–00:14 and slot 1 yields 00:16–00:30, a steady grid on even minutes.
        if (sleepSo == 255) {
            try {
                int sleepCount = index % 2 == 0 ? 7 : 8;
                if (index % 2 == 1) {
                    calendar.add(Calendar.MINUTE, -1);
                }
                // Every sample is capped at 128, which bounds the wake-up window sums in
                // calculateDaySleep.
                if (ste1 > 128)
                    ste1 = 128;
                if (ste2 > 128)
                    ste2 = 128;
                if (hea1 > 128)
                    hea1 = 128;
                if (hea2 > 128)
                    hea2 = 128;
                if (dis1 > 128)
                    dis1 = 128;
                if (dis2 > 128)
                    dis2 = 128;
                if (temp1 > 128)
                    temp1 = 128;
                if (temp2 > 128)
                    temp2 = 128;
                int[] sleeps = sleepCount == 7 ? new int[]{hea1, hea2, ste1,
                        ste2, dis1, dis2, temp1} : new int[]{hea1, hea2,
                        ste1, ste2, dis1, dis2, temp1, temp2};
                String userName=PreTool.getString("user_name","","user_info",this);
                // 用户名中的单引号转义后再拼进 SQL
                String sqlUserName = userName == null ? null : userName.replace("'", "''");
                // 12:00 之前的数据记到前一天
                if(index<48){
                    calendar.add(Calendar.DATE,-1);
                }
                // Each sample becomes a JSON row plus a SQL tuple keyed by its epoch milliseconds;
                // the same millis go into the matching delete list so calculateSleep can remove
                // older copies first.
                for (int i=0;i< sleepCount;i++) {
                    JSONObject jsonToSleep2 = new JSONObject();
                    calendar.add(Calendar.MINUTE, 2);
                    jsonToSleep2.put("drecordTime", HmsdateFormat.format(calendar.getTime()));
                    jsonToSleep2.put("nsleepRquality", sleeps[i]);
                    sleepJsonList.put(jsonToSleep2);
                    // Checked before writing, so each builder gets exactly 300 tuples before
                    // currentSleepPosition moves on.
                    if (currentSleepCount >= 300) {
                        currentSleepCount = 0;
                        currentSleepPosition++;
                    }
                    long time = calendar.getTimeInMillis();
                    // A new position creates both builders together, which keeps mSqls and
                    // mSqlDeletes index-aligned.
                    if (currentSleepPosition >= mSqls.size()) {
                        StringBuilder mSqlSaveSleepData = new StringBuilder();
                        mSqlSaveSleepData.append("(").append(sleeps[i]).append(",").append("'").append(sqlUserName).append("'").append(",").append(time).append(")").append(",");
                        mSqls.add(mSqlSaveSleepData);
                        StringBuilder mSqlDelete=new StringBuilder();
                        mSqlDelete.append("'").append(sqlUserName).append("'").append(" and drecordDate IN (");
                        mSqlDelete.append(time).append(",");
                        mSqlDeletes.add(mSqlDelete);
                    } else {
                        StringBuilder mSqlSaveSleepData = mSqls.get(currentSleepPosition);
                        mSqlSaveSleepData.append("(").append(sleeps[i]).append(",").append("'").append(sqlUserName).append("'").append(",").append(time).append(")").append(",");
                        StringBuilder mSqlDelete=mSqlDeletes.get(currentSleepPosition);
                        mSqlDelete.append(time).append(",");
                    }
                    currentSleepCount++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (stepCountTemp != 0) {

            try {

                jsonToSport.put("drecordTime",
                        TimeUtil.minuteToTime((index + 1) * 15));
                jsonToSport.put("nstep", stepCountTemp + "");
                double cal = calCountTemp * 1000;
                jsonToSport.put("nkcal", cal);
                jsonToSport.put("ndistance", distanceCountTemp + "");
                // The sync-wide totals take the raw values, before the last-record subtraction
                // below.
                resultStep += stepCountTemp;
                resultDis += distanceCountTemp;
                resultCal += calCountTemp;
                if (mLastUploadCalendar != null) {
                    int yYear = mLastUploadCalendar.get(Calendar.YEAR) - 2000;
                    int yMonth = mLastUploadCalendar.get(Calendar.MONTH) + 1;
                    int yDay = mLastUploadCalendar.get(Calendar.DAY_OF_MONTH);
                    // Only the record just before startDataIndex on the last upload day is
                    // reduced. The JSON row put above keeps the full values; only the day sums get
                    // the reduced amounts.
                    if (yYear == deviceYear && yMonth == deviceMonth && yDay == deviceDay && index + 1 == startDataIndex) {
                        stepCountTemp -= mLastStep;
                        cal -= mLastHeat;
                        distanceCountTemp -= mLastDis;
                    }
                }
                if (stepCountTemp < 0) {
                    stepCountTemp = 0;
                }
                if (cal < 0) {
                    cal = 0;
                }
                if (distanceCountTemp < 0) {
                    distanceCountTemp = 0;
                }
                mStepTemp += stepCountTemp;
                // mHeatTemp is an int, so the compound assignment drops the fraction of cal.
                mHeatTemp += cal;
                mDisTemp += distanceCountTemp;
                sportJsonList.put(jsonToSport);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Slot 95 is the last quarter hour of the day (23:45), so the day's rows are complete.
        if (index == 95) {
            prepareUpload(datas);
        }
    }

    /**
     * Files the current day's rows under a "20yy-MM-dd" date, then requests the day total for
     * dataIndex. The row lists are not reset here; disposeTotal does that before the next day.
     */
    protected void prepareUpload(byte[] datas) {
        String year = Integer.toHexString(datas[2]);
        String month = Integer.toHexString(datas[3]);
        String day = Integer.toHexString(datas[4]);
        String today = "20" + year + "-" + String.format("%02d", Integer.valueOf(month)) + "-" + String.format("%02d", Integer.valueOf(day));
        JSONObject jsonSport = new JSONObject();
        JSONObject jsonSleep = new JSONObject();
        try {
            // Days with no rows add nothing, so allSportJson and allSleepJson can be shorter than
            // the number of days read.
            if (sportJsonList.length() != 0) {
                jsonSport.put("date", today);
                jsonSport.put("rows", sportJsonList);
                allSportJson.put(jsonSport);
            }

            if (sleepJsonList.length() != 0) {
                jsonSleep.put("date", today);
                jsonSleep.put("rows", sleepJsonList);
                allSleepJson.put(jsonSleep);
            }

            getDayTrace(dataIndex);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Broadcasts and stores sync status 1, then moves to the sleep calculation and upload.
     */
    protected void FinishUpload() {
        synStatus(1);
        calculateSleep();

    }

    /**
     * Posts the sport rows, then chains on success: sleep rows if any, else day traces, else day
     * sleeps, else pushData(true). Any failure, an unsuccessful reply, or a reply without a
     * boolean "success" ends in pushData(false).
     */
    private void saveTracesByXutils(final String content) {
        // 20000 is passed as the xUtils connection timeout, in milliseconds.
        HttpUtils httpUtils = new HttpUtils(20000);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("traces", content);
        // The session cookie from InterfaceTool goes in the header so the server ties the upload
        // to the logged-in user.
        String cookie = new InterfaceTool(this).getCookie();
        requestParams.addHeader("Cookie", cookie);
        httpUtils.send(HttpRequest.HttpMethod.POST, new InterfaceTool(this).getSaveTracesUrl(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure:" + error.getMessage());
                pushData(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(responseInfo.result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Log.d("运动数据提交失败");
                        pushData(false);
                    } else {
                        if (allSleepJson.length() != 0) {
                            saveSleepByXutils(allSleepJson.toString());
                        } else {
                            if (mDayTraceArray.size() > 0) {
                                saveDayTraceServer();
                            } else {
                                if (mDaySleepArray.size() > 0) {
                                    saveDaySleepServer();
                                } else {
                                    pushData(true);
                                }

                            }


                        }
                    }
                } catch (JSONException e) {
                    pushData(false);
                }


            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }

    /**
     * Same reply handling as saveTracesByXutils, continuing with day traces, then day sleeps; a
     * network failure also shows a toast.
     */
    private void saveSleepByXutils(final String content) {
        HttpUtils httpUtils = new HttpUtils(20000);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("sleeps", content);
        String cookie = new InterfaceTool(this).getCookie();
        requestParams.addHeader("Cookie", cookie);
        httpUtils.send(HttpRequest.HttpMethod.POST, new InterfaceTool(this).getSaveSleepUrl(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                PubTool.showToast(BaseBleService.this, "数据上传失败，请重新上传！");
                Log.e("睡眠数据上传失败" + error.getMessage());
                pushData(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(responseInfo.result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Log.d("数据提交失败");
                        pushData(false);
                    } else {
                        if (mDayTraceArray.size() > 0) {
                            saveDayTraceServer();
                        } else {
                            if (mDaySleepArray.size() > 0) {
                                saveDaySleepServer();
                            } else {
                                pushData(true);
                            }

                        }
                    }
                } catch (JSONException e) {
                    pushData(false);
                }

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }

    /**
     * Builds the totals message and the "new since last sync" text, broadcasts the result, then
     * clears all collectors. If GlobalVar.stepInfo was 3000 and resultStep is 4200, the new count
     * is 1200 and the global becomes 4200; if resultStep is 0 it falls back to 3000, giving 0 new.
     */
    private void pushData(boolean sucess) {
        final DecimalFormat df = new DecimalFormat("#.##");
        resultStep = resultStep == 0 ? GlobalVar.stepInfo : resultStep;
        resultDis = resultDis == 0 ? GlobalVar.disInfo : resultDis;
        resultCal = resultCal == 0 ? GlobalVar.calInfo : resultCal;
        String msg = "完成步数:" + resultStep + "  步\n" + "完成路程:" + resultDis + "  米\n" + "消耗热量:"
                + df.format(resultCal) + "  千卡";
        // Differences are clamped at zero, so a lower total than last time reports no new
        // activity.
        int newStepInfo = resultStep - GlobalVar.stepInfo;
        int newSisInfo = resultDis - GlobalVar.disInfo;
        double newSalInfo = resultCal - GlobalVar.calInfo;
        newStepInfo = newStepInfo < 0 ? 0 : newStepInfo;
        newSisInfo = newSisInfo < 0 ? 0 : newSisInfo;
        newSalInfo = newSalInfo < 0 ? 0 : newSalInfo;
        GlobalVar.stepInfo = resultStep;
        GlobalVar.disInfo = resultDis;
        GlobalVar.calInfo = resultCal;
        GlobalVar.bulInfo = "新增步数:" + newStepInfo + "  步\n" + "新增路程:" + newSisInfo
                + "  米\n" + "新增消耗热量:" + df.format(newSalInfo) + "  千卡";
        Intent intent = getReturnIntent("cn.mivetro.ble.get_trace_and_sleep", sucess);
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
        clearData();
    }

    protected void getStepDate(byte[] datas) {
    }

    /**
     * Swaps in fresh containers and zeroes counters for the next sync. dataIndex, dataTotal,
     * startIndex, endIndex, startDataIndex and lastUploadCalendar are left unchanged.
     */
    public void clearData() {
        allSportJson = new JSONArray();

        allSleepJson = new JSONArray();
        sportJsonList = new JSONArray();
        sleepJsonList = new JSONArray();
        mDayTraceArray = new com.alibaba.fastjson.JSONArray();
        mDaySleepArray = new com.alibaba.fastjson.JSONArray();
        mSleepDataMap = new HashMap<String, ArrayList<Integer>>();
        mDayTrace = new DayTrace();
        mSqls = new ArrayList<>();
        mSqlDeletes=new ArrayList<>();
        currentSleepCount = 0;
        currentSleepPosition = 0;
        resultCal = (double) 0;
        resultDis = 0;
        resultStep = 0;
        mStepTemp = 0;
        mDisTemp = 0;
        mHeatTemp = 0;
        mLastHeat = 0;
        mLastDis = 0;
        mLastStep = 0;
        sleepDeepCount=0;

        mLastUploadDataTime = "";
        mLastUploadCalendar=null;

    }

    /**
     * Every result uses one broadcast action; receivers tell results apart by the return_action
     * extra and read the success flag.
     */
    protected Intent getReturnIntent(String action, boolean sucess) {
        Intent intent = new Intent("cn.mivetro.ble.return_result");
        intent.putExtra("cn.mivetro.ble.return_action", action);
        intent.putExtra("cn.mivetro.ble.return_sucess", sucess);
        return intent;
    }

    protected Handler handlerToShutDown = new Handler();
    protected Handler handlToReSendCommand = new Handler();
    /**
     * Broadcasts a failed send_comand result; calculateSleep removes it from handlerToShutDown
     * once a sync finishes.
     */
    protected Runnable shutDownConnect = new Runnable() {

        @Override
        public void run() {
            Log.d("命令未响应~~~~~！");
            sendBroadcast(getReturnIntent("cn.mivetro.ble.send_comand", false));
        }
    };

    /**
     * Returns a deadline 10 s ahead in the SystemClock.uptimeMillis time base that
     * Handler.postAtTime uses.
     */
    protected long getDoTime() {

        long lon = SystemClock.uptimeMillis();
        long newLon = lon + COMMAND_OVER_TIME;
        return newLon;
    }

    /**
     * Handles a day-total record when byte 1 is nonzero. Distance comes from bytes 6–8
     * (big-endian, × 10) and duration from bytes 9–10. Steps and kcal come from the slot sums, not
     * from this record. Bytes 0x00, 0x01, 0x2C give 300 × 10 = 3000 distance; bytes 0x00, 0x5A
     * give 90 minutes.
     */
    protected void disposeTotal(byte[] datas) {
        int hasMes = datas[1];
        if (hasMes != 0) {

            int dis1 = datas[6] & 0xFF;
            int dis2 = datas[7] & 0xFF;
            int dis3 = datas[8] & 0xFF;
            int disTotal = (dis1 * 256 * 256 + dis2 * 256 + dis3) * 10;
            int minute1 = datas[9] & 0xFF;
            int minute2 = datas[10] & 0xFF;
            int minute = minute1 * 256 + minute2;
            Log.e("minute:" + minute + ",dis:" + disTotal);
            mDayTrace.setNtraceDuration(minute);
            mDayTrace.setNtotalSteps(mStepTemp);
            mDayTrace.setNtotalDistance(disTotal);
            mDayTrace.setNtotalKcal(mHeatTemp);
            String year = Integer.toHexString(datas[3]);
            String month = String.format("%02d", Integer.valueOf(Integer.toHexString(datas[4])));
            String day = String.format("%02d", Integer.valueOf(Integer.toHexString(datas[5])));
            String date = "20" + year + "-" + month + "-" + day;
            mDayTrace.setDrecordDate(date);
            int goal = PreTool.getInt(Constants.PRE_KEY_DEVICE_TARGET, 10000, Constants.PRE_FILE_NAME_DEVICE_INFO, this);
            mDayTrace.setNgoal(goal);
            // Days with no counted steps are left out of the upload.
            if (mDayTrace.getNtotalSteps() != 0) {
                mDayTraceArray.add(mDayTrace);
            }

            // dataIndex 0 is today, the last day in the countdown, so the sync finishes; otherwise
            // the per-day state is reset and the next newer day is requested.
            if (dataIndex == 0) {
                FinishUpload();

            } else {
                // New arrays rather than clearing, because allSportJson and allSleepJson still
                // reference the previous day's arrays.
                sportJsonList = new JSONArray();
                sleepJsonList = new JSONArray();
                mDayTrace = new DayTrace();
                mStepTemp = 0;
                mDisTemp = 0;
                mHeatTemp = 0;
                dataIndex--;
                // With dataTotal 6 and dataIndex now 4, progress is 2 × 100 / 7 = 28; the + 1
                // keeps it below 100 while dataIndex is not negative.
                int iProgress = (dataTotal - dataIndex) * 100
                        / (dataTotal + 1);
                if (iProgress != 100) {
                    if (mUiCallBack != null) {
                        mUiCallBack.onGetProgress(iProgress);
                    }

                }
                this.getDay(dataIndex);
            }

        }
    }

    /**
     * In the background, writes the batched sleep samples, reads back a window of rows for the
     * user, and recomputes daily summaries into mDaySleepArray. On the main thread it then ends
     * the sync by uploading everything, or by calling pushData(true) when nothing was collected.
     */
    private void calculateSleep() {
        final String userName=PreTool.getString("user_name","","user_info",this);
        new AsyncTask<Void, Void, Boolean>() {


            @Override
            protected Boolean doInBackground(Void... params) {

                if (mSqls != null && mSqls.size() > 0) {
                    DbUtils dbUtils = DbUtils.create(BaseBleService.this);
                    try {
                        dbUtils.createTableIfNotExist(Sleep.class);
                        // Deletes run before inserts, so re-synced timestamps replace older rows
                        // instead of duplicating them.
                        for (StringBuilder sql : mSqlDeletes) {
                            StringBuilder exeSql = new StringBuilder(SQL_DELTE);
                            // Strips the trailing comma in place, so the same builders cannot be
                            // executed twice without rebuilding them.
                            sql.deleteCharAt(sql.length() - 1);
                            exeSql.append(sql).append(");");
                            dbUtils.execNonQuery(exeSql.toString());
                        }

                        for (StringBuilder sql : mSqls) {
                            StringBuilder exeSql = new StringBuilder(SQL);
                            sql.deleteCharAt(sql.length() - 1);
                            exeSql.append(sql).append(";");
                            dbUtils.execNonQuery(exeSql.toString());
                        }

                        // The window runs from tomorrow 00:00 back dataTotal + 2 days: with
                        // dataTotal 3, it starts at 00:00 four days before today.
                        Calendar cToday = Calendar.getInstance();
                        cToday.set(Calendar.HOUR_OF_DAY, 0);
                        cToday.set(Calendar.MINUTE, 0);
                        cToday.set(Calendar.SECOND, 0);
                        cToday.add(Calendar.DATE, 1);
                        Date dTomorrow = cToday.getTime();
                        cToday.add(Calendar.DATE, -(dataTotal + 2));
                        Date dLastDate = cToday.getTime();

                        // desc is false, so rows come oldest first, which calculateDaySleep needs
                        // for grouping.
                        List<Sleep> sleeps = dbUtils.findAll(Selector.from(Sleep.class).where(WhereBuilder.b("userName", "=", userName)
                                .and(" drecordDate", ">=", dLastDate.getTime()).and(" drecordDate", "<=", dTomorrow.getTime())).orderBy("drecordDate", false));
                        if (sleeps != null && sleeps.size() > 0) {
                            calculateDaySleep(sleeps);
                        }
                        return true;
                    } catch (DbException e) {
                        e.printStackTrace();
                        return false;
                    }

                }
                // With no new samples, nothing is recomputed and mDaySleepArray keeps what it had.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                Log.e(result);
                // Runs on the main thread after the background work, whatever its result; the
                // command timeout is removed because the sync has finished.
                liveFlag = false;
                handlerToShutDown.removeCallbacks(shutDownConnect);
                Log.e("运动数据长度：" + allSportJson.length());
                Log.e("睡眠数据长度：" + allSleepJson.length());
                Log.d(allSportJson.toString());
                Log.d(allSleepJson.toString());
                Log.d(mDaySleepArray.toString());
                Log.d(mDayTraceArray.toString());

                if (mUiCallBack != null) {
                    mUiCallBack.onGetProgress(100);
                }
                if (allSportJson.length() == 0 && allSleepJson.length() == 0
                        && mDayTraceArray.size() == 0 && mDaySleepArray.size() == 0) {
                    pushData(true);
                } else {
                    uploadAllData();

                }
            }
        }.execute();
    }

    /**
     * Groups samples by stored date. Samples before noon are appended; samples from noon on are
     * inserted at the front in arrival order, so each list runs evening, then the next morning.
     * Per date it also records the first evening time, the last morning time, and the index of
     * 06:02 in the combined list. It then finds sleep onset, wake-up and deep runs to build a
     * DaySleep.
     */
    private void calculateDaySleep(List<Sleep> sleeps) {
        int length = sleeps.size();
        SimpleDateFormat ymdFormate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat hmFormate = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat yMdHmsFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, ArrayList<Integer>> mSleepDataMap = new HashMap<String, ArrayList<Integer>>();
        Map<String, ArrayList<String>> mSleepDataTimeMap = new HashMap<String, ArrayList<String>>();
        //存储早上6:02的下标
        Map<String, Integer> mSleepSixPostion = new HashMap<String, Integer>();
        String lastDate = null;
        String wakeTimeTemp = null;
        Map<String, String> mSleepWakeMap = new HashMap<String, String>();
        Map<String, String> mSleepTimeMap = new HashMap<String, String>();
        int lastYestodayIndex = 0;
        int last6HourIndex = 0;
        for (int i = 0; i < length; i++) {
            Sleep sleep = sleeps.get(i);
            Date date = sleep.getDrecordDate();
            int quality = sleep.getNsleepRquality();
            Log.e("t:" + hmFormate.format(date) + ",q:" + quality);
            String ymd = ymdFormate.format(date);
            String hms = hmFormate.format(date);
            String[] hmss = hms.split(":");
            String ymdHms = ymd + " " + hms;
            int dhour = Integer.valueOf(hmss[0]);
            ArrayList<Integer> sleepQualitys = null;
            ArrayList<String> sleepTimes = null;
            if (mSleepDataMap.containsKey(ymd)) {
                sleepQualitys = mSleepDataMap.get(ymd);
                sleepTimes = mSleepDataTimeMap.get(ymd);
            } else {
                sleepQualitys = new ArrayList<Integer>();
                sleepTimes = new ArrayList<String>();
                mSleepDataMap.put(ymd, sleepQualitys);
                mSleepDataTimeMap.put(ymd, sleepTimes);
                // On a date change, the previous date's wake time, default sleep time and 06:02
                // index are stored; the same finishing steps run after the loop, so every date
                // gets a 06:02 entry.
                if (!TextUtils.isEmpty(lastDate)) {
                    if (!TextUtils.isEmpty(wakeTimeTemp)) {
                        mSleepWakeMap.put(lastDate, wakeTimeTemp);
                    }
                    if (!mSleepTimeMap.containsKey(lastDate)) {
                        mSleepTimeMap.put(lastDate, lastDate + " 00:00:00");
                    }
                    // last6HourIndex counted only morning samples when 06:02 was added, so adding
                    // the evening count and subtracting 1 gives its index. With 20 evening samples
                    // and 06:02 as the 182nd morning sample, p = 201. Without a 06:02 sample, p is
                    // the last evening index.
                    int p = last6HourIndex + lastYestodayIndex - 1;
                    p = p < 0 ? 0 : p;
                    mSleepSixPostion.put(lastDate, p);
                }
                last6HourIndex = 0;
                lastYestodayIndex = 0;
            }
            lastDate = ymd;
            if (dhour < 12) {
                sleepQualitys.add(quality);
                sleepTimes.add(ymdHms);
                if (hmss[0].equals("06") && hmss[1].equals("02")) {
                    last6HourIndex = sleepQualitys.size();
                }
                wakeTimeTemp = ymdHms;
            } else {
                if (lastYestodayIndex == 0) {
                    mSleepTimeMap.put(lastDate, ymdHms);
                }
                // lastYestodayIndex counts evening samples so far, so each is placed after the
                // earlier evening ones and before all morning ones.
                sleepQualitys.add(lastYestodayIndex, quality);
                sleepTimes.add(lastYestodayIndex, ymdHms);
                lastYestodayIndex++;
            }


        }
        if (!TextUtils.isEmpty(lastDate)) {
            if (!TextUtils.isEmpty(wakeTimeTemp)) {
                mSleepWakeMap.put(lastDate, wakeTimeTemp);
            }
            if (!mSleepTimeMap.containsKey(lastDate)) {
                mSleepTimeMap.put(lastDate, lastDate + " 00:00:00");
            }
            int p = last6HourIndex + lastYestodayIndex - 1;
            p = p < 0 ? 0 : p;
            mSleepSixPostion.put(lastDate, p);
        }


        Set<Map.Entry<String, ArrayList<Integer>>> entries = mSleepDataMap.entrySet();
        for (Map.Entry<String, ArrayList<Integer>> e : entries) {
            String date = e.getKey();
            ArrayList<Integer> sleepDataArray = e.getValue();
            ArrayList<String> sleepTimeArray = mSleepDataTimeMap.get(date);
            int sleeDataLength = sleepDataArray.size();
            int sleepTimeLength = sleepTimeArray.size();
            DaySleep daySleep = new DaySleep();
            daySleep.setDrecordDate(date);
            int sleepDeepDurationCount = 0;//实际深睡的时长
            int sleepDeepCount = 0;//连续深睡的时长
            int sleepCount = sleeDataLength;//总的睡眠时长
            int sleepEndPosition;
            // Deep counting stops at 06:02 when that index lies inside the list, else at the list
            // end.
            int sixPosiont = mSleepSixPostion.get(date);
            if (sixPosiont < sleeDataLength) {
                sleepEndPosition = sixPosiont;
            } else {
                sleepEndPosition = sleeDataLength;
            }
            int sleepCountTemp = 0;//连续低值的个数
            int intoSleepPosition = -1;
            int wakeUpPostion = -1;
            int totalQuality = 0;
            boolean isIntoSleepOver = false;
            String dayIntoSleepTime = null;
            String dayWakeUpTime = null;
            int[] sleepWakeDataTemp = new int[5];
            int sleepWakeUpIndex = 0;
            boolean isWakeUpOver = false;

            //获取入睡时间和起床时间
            for (int i = 0; i < sleeDataLength; i++) {
                int dotSleepQuality = sleepDataArray.get(i);
                Log.e("t:" + sleepTimeArray.get(i) + ",q:" + dotSleepQuality);
                if (!isIntoSleepOver) {
                    // Onset is the first sample of the first run of five consecutive samples at or
                    // below 5; any higher sample restarts the run.
                    if (dotSleepQuality <= 5) {
                        if (intoSleepPosition == -1) {
                            intoSleepPosition = i;
                        }
                        sleepCountTemp++;
                        if (sleepCountTemp == 5) {
                            sleepCountTemp = 0;
                            dayIntoSleepTime = sleepTimeArray.get(intoSleepPosition);
                            daySleep.setDsleepTime(dayIntoSleepTime);
                            isIntoSleepOver = true;
                        }
                    } else {
                        sleepCountTemp = 0;
                        intoSleepPosition = -1;
                    }
                }
                String time = sleepTimeArray.get(i);
                int hour = Integer.valueOf(time.substring(11, 13));
                // Wake-up uses a rolling sum of the last five samples between 05:00 and 11:59. It
                // fires at 300 and sets wake-up four samples earlier. The window starts zeroed, so
                // three samples of 100 already reach 300.
                if (hour >= 5 && hour < 12) {
                    if(!isWakeUpOver) {
                        sleepWakeDataTemp[sleepWakeUpIndex % 5] = dotSleepQuality;
                        sleepWakeUpIndex++;
                        int sumSleepWakeUpData = 0;
                        for (int j : sleepWakeDataTemp) {
                            sumSleepWakeUpData += j;
                        }
                        if (sumSleepWakeUpData >= 300) {
                            int index = i - 4;
                            index = index < 0 ? 0 : index;
                            wakeUpPostion = index;
                            dayWakeUpTime = sleepTimeArray.get(index);
                            isWakeUpOver = true;
                        }
                    }
                }
            }
            // Deep counting starts at index 40, or later at the onset index, and ends at the 06:02
            // index or the wake-up index, whichever is earlier.
            int countDeepStartPosition = 40;
            countDeepStartPosition = intoSleepPosition != -1 && intoSleepPosition > countDeepStartPosition ? intoSleepPosition : countDeepStartPosition;
            int countDeepEndPosition = sleepEndPosition;
            countDeepEndPosition = countDeepEndPosition <= 0 ? sleeDataLength : countDeepEndPosition;
            countDeepEndPosition = wakeUpPostion != -1 && wakeUpPostion < countDeepEndPosition ? wakeUpPostion : countDeepEndPosition;
            if (countDeepStartPosition < countDeepEndPosition) {
                for (int i = countDeepStartPosition; i < countDeepEndPosition; i++) {
                    int d = sleepDataArray.get(i);
                    totalQuality += d;
                    // Only runs of at least 10 consecutive samples below 8 count as deep; each
                    // sample is two minutes, so a run of 12 adds 24 minutes.
                    if (d < 8) {
                        sleepDeepCount++;
                    } else {
                        if (sleepDeepCount >= 10) {
                            sleepDeepDurationCount += sleepDeepCount;
                        }
                        sleepDeepCount = 0;
                    }
                }
                if (sleepDeepCount >= 10) {
                    sleepDeepDurationCount += sleepDeepCount;
                }
            }
            // A sum not above sleepEndPosition − 30 is treated as no sleep; with sleepEndPosition
            // 200, a sum of 170 or less gives zero durations.
            totalQuality = totalQuality <= (sleepEndPosition - 40 + 10) ? -1 : totalQuality;

            if (totalQuality == -1) {
                daySleep.setNdeepSleepDuration(0);
                daySleep.setNduration(0);
                daySleep.setNlightSleepDuration(0);
                daySleep.setDsleepTime("");
                mDaySleepArray.add(daySleep);
            } else {
                if (mSleepTimeMap.containsKey(date)) {
                    // Without a detected onset, the first evening sample is used, moved back two
                    // minutes to the start of its interval; the midnight default stays as is.
                    if (TextUtils.isEmpty(dayIntoSleepTime)) {
                        dayIntoSleepTime = mSleepTimeMap.get(date);
                        try {
                            Calendar cSleep = Calendar.getInstance();
                            cSleep.setTime(yMdHmsFormate.parse(dayIntoSleepTime));
                            if (!dayIntoSleepTime.endsWith("00:00:00")) {
                                cSleep.add(Calendar.MINUTE, -2);
                                dayIntoSleepTime = yMdHmsFormate.format(cSleep.getTime());
                            }
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        daySleep.setDsleepTime(dayIntoSleepTime);

                    }
                }
                if (TextUtils.isEmpty(dayWakeUpTime)) {
                    if (mSleepWakeMap.containsKey(date)) {
                        dayWakeUpTime = mSleepWakeMap.get(date);
                        daySleep.setDwakeUpTime(dayWakeUpTime);
                    }
                } else {
                    daySleep.setDwakeUpTime(dayWakeUpTime);
                }
                // Without both times, the duration falls back to the sample count, not minutes.
                int totalTime = sleepCount;
                if (!TextUtils.isEmpty(dayIntoSleepTime) && !TextUtils.isEmpty(dayWakeUpTime)) {
                    try {
                        Date dS = yMdHmsFormate.parse(dayIntoSleepTime);
                        Date dW = yMdHmsFormate.parse(dayWakeUpTime);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dS);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        // Stored morning samples were moved back a day in buildDayStep, but
                        // evening ones keep their own date. Moving a noon-or-later start back one
                        // day aligns the two: start 23:00 and wake 07:00 on the same stored date
                        // give 480 minutes.
                        if (hour >= 12) {
                            calendar.add(Calendar.DATE, -1);
                        }
                        dS = calendar.getTime();
                        totalTime = (int) ((dW.getTime() - dS.getTime()) / (60 * 1000));
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                }
                // Light sleep is whatever is left of the total after the deep minutes.
                int sleepLightTime = totalTime - sleepDeepDurationCount * 2;
                daySleep.setNdeepSleepDuration(sleepDeepDurationCount * 2);
                daySleep.setNduration(totalTime);
                daySleep.setNlightSleepDuration(sleepLightTime);
                mDaySleepArray.add(daySleep);
            }

        }

    }

    /**
     * Sends the day traces off the main thread; on success it moves on to day sleeps or
     * pushData(true). A cancelled task returns an empty string, and Android then calls onCancelled
     * instead of onPostExecute, so no result is reported for it.
     */
    private void saveDayTraceServer() {
        if(taskSaveDayTrace!=null&&(taskSaveDayTrace.getStatus()==AsyncTask.Status.RUNNING||taskSaveDayTrace.getStatus()==AsyncTask.Status.PENDING)){
            taskSaveDayTrace.cancel(true);
        }
        taskSaveDayTrace = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                if(isCancelled()){
                    return "";
                }
                return new InterfaceTool(BaseBleService.this).saveDayTrace(mDayTraceArray.toString());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Log.d("数据提交失败");
                        pushData(false);
                    } else {
                        if (mDaySleepArray.size() > 0) {
                            saveDaySleepServer();
                        } else {
                            pushData(true);
                        }

                    }
                } catch (JSONException e) {
                    pushData(false);
                }
            }
        };
        taskSaveDayTrace.execute();

    }

    /**
     * Sends the day sleep summaries and reports the result through pushData. This task is not kept
     * in a field, so onDestroy cannot cancel it.
     */
    private void saveDaySleepServer() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return new InterfaceTool(BaseBleService.this).saveDaySleep(mDaySleepArray.toString());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Log.d("数据提交失败");
                        pushData(false);
                    } else {
                        pushData(true);
                    }
                } catch (JSONException e) {
                    pushData(false);
                }
            }
        }.execute();

    }
    /**
     * Broadcasts the status and also stores it in preferences, so it can be read later without the
     * broadcast.
     */
    protected void synStatus(int status) {
        Intent intent = getReturnIntent("cn.mivetro.ble.syn_all_data", true);
        intent.putExtra("syn_status",
                status);
        sendBroadcast(intent);
        PreTool.putInt(Constants.PRE_KEY_DEVICE_SYN_STATUS, status, Constants.PRE_FILE_NAME_DEVICE_INFO, this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the day-trace task is cancelled here; taskSaveAllData and the other tasks keep
        // running.
        if(taskSaveDayTrace!=null){
            taskSaveDayTrace.cancel(true);
        }
    }

    /**
     * Sends the sport rows, sleep rows, day traces and day sleeps in one request, cancelling any
     * earlier run still pending or running. A reply without "success" counts as failure through
     * optBoolean's false default.
     */
    private void uploadAllData() {
        if(taskSaveAllData!=null&&(taskSaveAllData.getStatus()==AsyncTask.Status.RUNNING||taskSaveAllData.getStatus()==AsyncTask.Status.PENDING)){
            taskSaveAllData.cancel(true);
        }
        taskSaveAllData = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = new InterfaceTool(BaseBleService.this).uploadAllData(allSportJson.toString(), allSleepJson.toString(), mDayTraceArray.toString(), mDaySleepArray.toString());
                if(taskSaveAllData.isCancelled()){
                    result=null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.optBoolean("success",false);
                    if (!success) {
                        Log.d("数据提交失败");
                        pushData(false);
                    } else {
                        pushData(true);
                    }
                } catch (JSONException e) {
                    pushData(false);
                }
            }
        };
        taskSaveAllData.execute();

    }

}
