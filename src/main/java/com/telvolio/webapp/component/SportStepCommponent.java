/*
 * Singleton step counter. openStep registers for the step-counter sensor. Each sensor event turns
 * the total since boot into today's count, using a per-day base kept in SharedPreferences, and
 * getCurrentTimeSportStep returns the latest count. openStep must run first, because
 * onSensorChanged reads the preferences it sets.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 计步: 使用系统计步传感器(TYPE_STEP_COUNTER, 开机以来的总步数),
 * 以当天第一次读数为基准算出今天的步数。
 */
public class SportStepCommponent implements SensorEventListener {

    private static final String SP_NAME = "sport_step";
    private static final String KEY_DAY = "day";
    private static final String KEY_BASE = "base";

    private static SportStepCommponent instance;

    private SharedPreferences preferences;
    private boolean open;
    /**
     * Stays -1 until the first sensor event after openStep.
     */
    private int todayStep = -1;

    private SportStepCommponent() {
    }

    public static synchronized SportStepCommponent getStepInstance() {
        if (instance == null) {
            instance = new SportStepCommponent();
        }
        return instance;
    }

    /**
     * 开始计步
     */
    public void openStep(Activity activity) {
        Context context = activity.getApplicationContext();
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            // open stays false on a device without a step counter, or when registration fails.
            open = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 是否已开启计步
     */
    public boolean isOpenStport() {
        return open;
    }

    /**
     * 今天的步数, 还没有读数时为 -1
     */
    public int getCurrentTimeSportStep() {
        return todayStep;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The counter reports a float total; it is truncated to an int.
        int total = (int) event.values[0];
        // The local date as yyyyMMdd; a change of this string is what starts a new day.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        int base = preferences.getInt(KEY_BASE, 0);
        // On the first event of a new date, or with no date stored, the current total becomes the
        // base and today's count starts at 0. For example, a total of 5000 gives base 5000 and 0
        // steps; a later 5300 gives 300.
        if (!today.equals(preferences.getString(KEY_DAY, ""))) {
            // 新的一天, 以当前读数为基准
            base = total;
            preferences.edit().putString(KEY_DAY, today).putInt(KEY_BASE, base).apply();
        } else if (total < base) {
            // 重启后传感器从0重新计数
            base = 0;
            // A total below the base means the counter restarted, for example after a reboot. The
            // base drops to 0 and the raw total counts: base 5000, then a total of 120, gives 120
            // steps, and steps before the restart are lost.
            preferences.edit().putInt(KEY_BASE, base).apply();
        }
        todayStep = total - base;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
