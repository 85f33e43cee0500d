/*
 * Logging wrapper: d and i print only while XzConfig reports debug mode, while both e overloads
 * always print. String.valueOf turns a null message into "null" before it reaches Log.
 */
package com.belrimex.www.utils;

import android.util.Log;

import com.belrimex.www.data.XzConfig;

/**
 * 日志：debug/info 仅在 XzConfig 调试模式下输出，error 始终输出
 */
public class LogUtils {
    private static final String TAG = "XzLog";

    public static void d(String msg) {
        if (XzConfig.isDebugMode()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (XzConfig.isDebugMode()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
