package com.telvolio.webapp.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 手机品牌, 如 HUAWEI / Xiaomi
     */
    public static String getBrand() {
        // Returned as the device reports it, with no change of case.
        return Build.BRAND;
    }
}
