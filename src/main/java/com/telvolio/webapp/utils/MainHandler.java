/*
 * Lazily creates and caches one static Handler on the main Looper, for posting work to the UI
 * thread.
 */
package com.telvolio.webapp.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程handler保持静态
 */


public class MainHandler {

    /* 主线程的handler. */
    private static Handler mainHandler = null;

    private static Object lock = new Object();


    public static Handler getMainHandler() {


        if (mainHandler == null) {
            synchronized (lock) {
                // Rechecked under the lock so racing threads build only one Handler.
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return mainHandler;
    }
}
