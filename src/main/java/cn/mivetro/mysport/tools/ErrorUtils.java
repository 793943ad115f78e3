/*
 * Builds a log message that names the code calling getErrorMsg, then appends details of the extra
 * object. The caller is found by walking a fresh stack trace past this class's own frames. A
 * Throwable adds its full stack trace, an array adds its length and first element, null adds
 * nothing, and any other object adds its string form.
 */
package cn.mivetro.mysport.tools;

import android.util.Log;

import java.lang.reflect.Array;

/**
 * app层错误处理
 */
public class ErrorUtils {

    /**
     * Full class name, compared with each frame's class to skip frames from this class.
     */
    private static String THIS_CLASS = ErrorUtils.class.getName();


    public static String getErrorMsg(Object extra) {
        // 打印调用我的位置
        String[] caller = getCaller();
        String tag = caller[0];
        // Line number comes first, then the method in brackets. If no caller frame is found, every
        // part is null and this reads "null[null]".
        String msg = caller[2] + '[' + caller[1] + ']';

        if (extra == null || extra instanceof Throwable)
            if (extra != null) {
                Throwable error = (Throwable) extra;
                msg += '\n' + Log.getStackTraceString(error);
            }
            else
                ;
        else if (extra.getClass().isArray()) {
            int len = Array.getLength(extra);
            String clsSub = extra.getClass().getSimpleName();
            // The simple name of an array type ends in "[]", so this puts the length inside the
            // brackets. For example, new int[]{7, 8} becomes "int[2]" and then "int[2]: 7".
            clsSub = clsSub.substring(0, clsSub.length() - 1) + len + "]";

            msg += clsSub;

            if (len > 0) {
                Object obj0 = Array.get(extra, 0);
                if (obj0 != null)
                    msg += ": " + obj0.toString();
            }
        }
        else
            msg += String.valueOf(extra);

        return msg;
    }

    private static String[] getCaller() {
        Throwable thr = new Throwable();
        StackTraceElement[] elms = thr.getStackTrace();

        // Frames below index 2 are never examined. After that, frames of this class are skipped.
        for (int i = 2; i < elms.length; i++) {
            String clsName = elms[i].getClassName();

            if (!THIS_CLASS.equals(clsName)) {// 跳过本类的栈帧，找调用位置
                // Drops the package and any nested or anonymous class suffix, so
                // "a.b.MainActivity$1" gives "MainActivity". The check is > 0, so a name that
                // starts with '$' keeps its suffix.
                clsName = clsName.substring(clsName.lastIndexOf('.') + 1);
                if (clsName.indexOf('$') > 0)
                    clsName = clsName.substring(0, clsName.indexOf('$'));// 去掉$符号类名
                return new String[] { clsName, elms[i].getMethodName(), String.valueOf(elms[i].getLineNumber()) };
            }
        }

        return new String[3];
    }

}
