/*
 * Static helpers shared by the main-screen tests: config() and start() set up the activity, while
 * web(), js(), url() and bridge() reach its current page through the shadow WebView to read what
 * was loaded or evaluated, or to call the page's bridge. Settings the activity reads while
 * starting must be made through config() before start().
 */
package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.settings.AppConfig;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the main-screen tests. */
final class MainScreen {

    private MainScreen() {
    }

    static AppConfig config() {
        return AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts MainActivity as the app does. */
    static MainActivity start() {
        return StartTest.startMain();
    }

    static WebView web(MainActivity main) {
        // Assumes the current fragment is a WebFragment whose browser is a WebView; any other
        // fragment fails the cast.
        return (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();
    }

    static String js(MainActivity main) {
        return shadowOf(web(main)).getLastEvaluatedJavascript();
    }

    static String url(MainActivity main) {
        return shadowOf(web(main)).getLastLoadedUrl();
    }

    /** The object the page calls as window.local_telvolio_obj. */
    static Bridge bridge(MainActivity main) {
        return (Bridge) shadowOf(web(main)).getJavascriptInterface("local_telvolio_obj");
    }

    /**
     * Sends only a down event at (1, 1) and returns whether the view consumed it.
     */
    static boolean touch(View view) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
