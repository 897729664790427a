package com.telvolio.webapp;

import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application for tests (robolectric.properties): Robolectric keeps the app's statics between
 * tests, so the config singleton, the buses that old screens registered on and the rapid-click time start afresh, as in a
 * new process, before MainApplication starts.
 */
public class TestApp extends MainApplication {

    @Override
    public void onCreate() {
        AppConfig.setInstance(null);
        // Nulling the static instances makes the next getDefault or getInstance build fresh ones.
        // Screens from earlier tests then get no events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        // The resets come before super.onCreate so MainApplication starts on them.
        super.onCreate();
    }
}
