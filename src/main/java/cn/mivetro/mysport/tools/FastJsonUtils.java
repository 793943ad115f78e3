/*
 * Parses JSON text into the given class, returning null for null or empty input and for any parse
 * exception.
 */
package cn.mivetro.mysport.tools;

import android.text.TextUtils;

import cn.mivetro.android.tools.log.Log;

import com.alibaba.fastjson.JSON;

/**
 * FastJson兼容包装类
 *
 */
public abstract class FastJsonUtils {

    public static <T> T parseObject(String content, Class<T> clazz) {
        if (TextUtils.isEmpty(content))
            return null;

        T t = null;
        try {
            t = JSON.parseObject(content, clazz);
        } catch (Exception e) {
            // Only a fixed message is logged; the exception itself is not.
            Log.e("FastJson 异常");
        }

        return t;
    }
}
