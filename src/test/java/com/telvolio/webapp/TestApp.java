package com.telvolio.webapp;

import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.settings.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application for tests (robolectric.properties): Robolectric keeps the app's statics between
 * tests, so the config singleton and the buses that old screens registered on start afresh, as in a
 * new process, before MainApplication starts.
 */
public class TestApp extends MainApplication {

    @Override
    public void onCreate() {
        AppConfig.setInstance(null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        super.onCreate();
    }
}
