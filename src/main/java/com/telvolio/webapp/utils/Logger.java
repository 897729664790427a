/*
 * Thin wrappers over android.util.Log. Messages are written under the fixed "webapp" tag, or under
 * the caller's tag in logInfoWithTag.
 */
package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    private static final String TAG = "webapp";

    public static void logDebug(String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logInfoWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
