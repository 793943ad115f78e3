/*
 * Turns epoch milliseconds and Date values into display text for chat times, calendar days and
 * clock durations. Each method creates its own SimpleDateFormat, so nothing is shared between
 * calls, and all of them format in the default time zone. getChatTime and isShowTime build on the
 * simpler formatters, and the converters turn seconds, minutes or hours into "H:M:S"-style text.
 */
package cn.mivetro.mysport.tools;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public abstract class TimeUtil {
    // 聊天显示时差
    public final static int inVisibleTime = 3;

    public static String getTime(long time) {
        // Two-digit year, e.g. "24-03-05 14:07:09".
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");// 可以方便地修改日期格式
        return sdf.format(new Date(time));
    }

    public static String getDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }

    public static String getHourAndMin(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date(time));
    }

    /*
     * 显示时间性状
      *
      *
      */
    public static String getChatTime(long timesamp) {
        String result = "";
        // The full date is compared with today and the two days before, e.g. the 15th against the
        // 14th of the same month gives 1, which shows "昨天".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        // The calendar starts at the current moment and moves back one day per pass. Only
        // formatted dates are compared, so the time of day is ignored: 00:05 today against 23:55
        // last night gives 1.
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        int temp = -1;
        for (int i = 0; i <= 2; i++) {
            if (sdf.format(cal.getTime()).equals(sdf.format(otherDay))) {
                temp = i;
                break;
            }
            // Going back across a month boundary works, e.g. 1 March steps to the last day of
            // February.
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }

        switch (temp) {
            case 0:
                result = "今天 " + getHourAndMin(timesamp);
                break;
            case 1:
                result = "昨天 " + getHourAndMin(timesamp);
                break;
            case 2:
                result = "前天 " + getHourAndMin(timesamp);
                break;

            // Timestamps older than two days, or in the future, leave temp at -1 and get the full
            // date and time.
            default:
                result = getTime(timesamp);
                break;
        }

        return result;
    }

    /**
     * 判断是否显示时间戳
     *
     * @param oneTime
     * @param lateTime
     * @return
     */
    public static boolean isShowTime(long oneTime, long lateTime) {

        // "mm" yields only the minute within the hour, from 0 to 59.
        SimpleDateFormat sdf = new SimpleDateFormat("mm");
        SimpleDateFormat sdfh = new SimpleDateFormat("yy-MM-dd-HH");

        Date nowDate = new Date(oneTime);
        Date lastDate = new Date(lateTime);

        // 分钟数相差达到inVisibleTime需要显示
        if (Integer.parseInt(sdf.format(nowDate)) - Integer.parseInt(sdf.format(lastDate)) >= inVisibleTime) {
            return true;
        }
        // 不是在同一个小时需要显示
        if (!sdfh.format(nowDate).equals(sdfh.format(lastDate))) {
            return true;
        }
        return false;
    }

    /**
     * 秒转时间
     *
     * @param seconds
     * @return
     */
    public static String secondsToTime(long seconds) {
        // Exactly 86400 still passes and gives "24:0:0". Parts are not zero-padded, so 3725 gives
        // "1:2:5".
        if (seconds > 86400) {
            return null;
        } else {
            int ss = (int) (seconds % 60);
            int mm = (int) (seconds / 60 % 60);
            int HH = (int) (seconds / 60 / 60);
            return HH + ":" + mm + ":" + ss;
        }
    }

    /**
     * 分钟转时间
     *
     * @param minute
     * @return
     */
    public static String minuteToTime(long minute) {
        if (minute > 1440) {
            return null;
        } else if (minute == 1440) {
            return "24:00:00";
        } else {
            // Hours and minutes are padded to two digits, e.g. 75 gives "01:15:00".
            int mm = (int) (minute % 60);
            int HH = (int) (minute / 60);
            String sMM;
            if (mm < 10) {
                sMM = 0 + "" + mm;
            } else {
                sMM = "" + mm;
            }
            String s1;
            if (HH < 10) {
                s1 = 0 + "" + HH;
            } else {
                s1 = "" + HH;
            }
            return s1 + ":" + sMM + ":00";
        }
    }

    /**
     * 格式化时间
     *
     * @param hour
     * @return
     */
    public static String formateTime(int hour) {
        String str;
        // Pads single-digit hours, e.g. 9 gives "09:00" and 13 gives "13:00".
        if (hour < 10) {
            str = "0" + hour;
        } else {
            str = "" + hour;
        }
        return str + ":00";
    }


    public static String getYmdTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(date);
    }


    public static String getYmdChinaTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy年M月d日", Locale.getDefault());
        return dateFormat.format(date);
    }


    public static String getPatternTime(Date date, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                pattern, Locale.getDefault());
        return dateFormat.format(date);
    }


}
