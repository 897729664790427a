/*
 * Checks how a web tab shows loading and failure: the progress bar or the loading dialog chosen by
 * loadType, and a timeout dialog driven by loadingTime70 and loadingTime100. It also covers the
 * error page with its reload button, pull to refresh and the page's switch for it, and page
 * debugging in a non-debuggable build. Tests call the WebViewClient and WebChromeClient callbacks
 * held by the shadow WebView, as the engine would, and then inspect views by id. The web and
 * bridge helpers are shared with the other web-tab tests. The AppConfig singleton is cleared after
 * each test because tests set its fields before starting the activity.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.settings.AppConfig;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** A web tab's loading indicator, load timeout, error page and reload, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class WebTabLoadTest {

    private static final String HOME = "https://www.example.com/";

    @After
    public void resetConfig() {
        AppConfig.setInstance(null);
    }

    /**
     * The current fragment must be a WebFragment, or the cast fails. Other tests use this helper
     * after switching tabs or starting the activity.
     */
    static WebView web(MainActivity main) {
        return (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();
    }

    /**
     * Finds the bridge by the name under which it is registered as a JavaScript interface on the
     * tab's WebView.
     */
    static Bridge bridge(MainActivity main) {
        return (Bridge) shadowOf(web(main)).getJavascriptInterface("local_telvolio_obj");
    }

    /**
     * Fires started, progress and finished in the engine's order. Passing finished as false leaves
     * the page in progress, which is how the stalled and partial cases are built.
     */
    private static void pageLoads(WebView web, String url, int progress, boolean finished) {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, progress);
        if (finished) {
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
        }
    }

    @Test
    public void progressBarOrLoadingDialogShowUntilThePageIsReady() throws InterruptedException {
        MainActivity main = StartTest.startMain();
        WebView web = web(main);
        ProgressBar bar = main.findViewById(R.id.webProgress);

        // loadType 0: the progress bar follows the page and goes away once it reaches 100
        pageLoads(web, HOME, 40, false);
        // At 40 the bar is visible and shows 40. It is hidden only after 100 and page finished.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        pageLoads(web, HOME, 100, true);
        StartTest.idle();
        assertEquals(View.GONE, bar.getVisibility());

        // loadType 1: the loading dialog (its GIF) is up from page start to page ready
        AppConfig.getInstance(main).loadType = "1";
        shadowOf(web).getWebViewClient().onPageStarted(web, HOME, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
        ImageView gif = loading.findViewById(R.id.ivLoading);
        // The GIF loads asynchronously, so the loop polls every 100 ms for up to 120 rounds, about
        // 12 s, until the drawable is a GifDrawable.
        for (int i = 0; i < 120 && !(gif.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle(); // no clock change: the dialog's own 3 s close stays off
        }
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        // Page finished closes the loading dialog that page started opened.
        shadowOf(web).getWebViewClient().onPageFinished(web, HOME);
        assertFalse(loading.isShowing());
    }

    @Test
    public void aStalledPageShowsTheTimeoutDialogWhichReloads() throws InterruptedException {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        // Both limits are set before the activity starts. The test looks for no dialog about 1.5 s
        // in, then polls every 100 ms for up to 240 rounds until one appears.
        config.loadingTime70 = "1";
        config.loadingTime100 = "4";
        MainActivity main = StartTest.startMain();
        WebView web = web(main);
        pageLoads(web, HOME, 100, true);
        Thread.sleep(300); // the first page's timer sees it done

        // the next page stops at 80 %: past 70 % it gets loadingTime_100, not loadingTime_70
        shadowOf(web).getWebViewClient().onPageStarted(web, HOME + "next", null);
        Thread.sleep(200); // the engine reports progress a little later
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 80);
        Thread.sleep(1300);
        StartTest.idle();
        // At this point the shorter limit has passed but the longer one has not. That shows a page
        // at 80 % is timed by loadingTime100.
        assertNull(ShadowDialog.getLatestDialog());
        for (int i = 0; i < 240 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            StartTest.idle();
        }
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertNotNull(timeout);
        assertTrue(timeout.isShowing());
        assertEquals("数据加载失败", ((TextView) timeout.findViewById(R.id.tvConfirmMessage)).getText().toString());
        // The confirm button reloads the page once and closes the dialog.
        timeout.findViewById(R.id.btnConfirmOk).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(timeout.isShowing());
    }

    @Test
    public void errorPageShowsCodeAndMessageAndReloadBringsThePageBack() {
        MainActivity main = StartTest.startMain();
        WebView web = web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An error followed by page finished shows the code -2 with its message and hides the
        // WebView. Codes -2 and -7 give different messages.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", HOME);
        client.onPageFinished(web, HOME);
        View error = main.findViewById(R.id.errorCode);
        assertEquals("错误代码: -2", ((TextView) error).getText().toString());
        assertEquals("连接错误", ((TextView) main.findViewById(R.id.error)).getText().toString());
        assertEquals(View.GONE, web.getVisibility());

        // The reload button switches the cache mode to LOAD_NO_CACHE before reloading. A
        // successful load then shows the WebView again and hides the error block through its
        // parent.
        main.findViewById(R.id.reload).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        pageLoads(web, HOME, 100, true);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, ((View) error.getParent()).getVisibility());

        client.onReceivedError(web, -7, "timeout", HOME);
        assertEquals("网络连接超时", ((TextView) main.findViewById(R.id.error)).getText().toString());

        // without a network the page start says so and the error page names it
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, page start shows a toast. The same code -2 then gets a different
        // message than it did with a network.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onPageStarted(web, HOME, null);
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        client.onReceivedError(web, -2, "offline", HOME);
        assertEquals("网络错误", ((TextView) main.findViewById(R.id.error)).getText().toString());
    }

    /**
     * Presses at y=10 and drags straight down to y=400 in 30 px steps before releasing, all with
     * one timestamp.
     */
    private static void pullDown(View layout) {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void pullToRefreshReloadsAndFinishesAndThePageCanTurnItOff() {
        MainActivity main = StartTest.startMain();
        WebView web = web(main);
        View refresh = main.findViewById(R.id.refreshLayout);
        TextView header = main.findViewById(R.id.header);

        // One pull gives one reload. The header text then changes from refreshing to done once the
        // page finishes.
        pullDown(refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals("正在刷新...", header.getText().toString());
        pageLoads(web, HOME, 100, true);
        assertEquals("刷新完成", header.getText().toString());

        Bridge bridge = bridge(main);
        // downRefresh("0", ...) turns pulling off, so the count stays at 1. downRefresh("1", ...)
        // turns it back on and the count goes to 2.
        bridge.downRefresh("0", "0");
        pullDown(refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        bridge.downRefresh("1", "0");
        pullDown(refresh);
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    /** Records what the app asks of the page-debugging switch (Robolectric's WebView drops it). */
    @Implements(WebView.class)
    public static class PageDebugging extends ShadowWebView {
        /**
         * Holds the last value passed to the switch.
         */
        static boolean on;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            on = enabled;
        }
    }

    @Test
    @Config(shadows = PageDebugging.class)
    public void aReleaseBuildKeepsPageDebuggingOff() {
        // The debuggable flag is cleared before start, so the activity sees a release build when
        // it sets page debugging.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        StartTest.startMain();
        assertFalse(PageDebugging.on);
    }
}
