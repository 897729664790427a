package com.telvolio.webapp;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Bugly's crash-report service can't be reached from tests: its start does nothing here
 * (named in robolectric.properties).
 */
@Implements(CrashReport.class)
public class BuglyShadow {

    /**
     * Empty on purpose, so the crash-report start-up does nothing while tests run.
     */
    @Implementation
    public static void initCrashReport(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
    }
}
