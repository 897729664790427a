/*
 * Robolectric tests of the WebViewClient, settings and touch handling of MainActivity's local
 * browser. They cover config-driven WebSettings and user agent, page start, progress and finish
 * with the scripts issued after finish, offline cache mode, external schemes, request interception
 * for ad entries and asset-served paths, error and SSL handling, and drag and swipe gestures. The
 * class also keeps the started activity's controller in a static field, with helpers that
 * WebChromeTest imports to start, reach and tear down the activity. Config fields are set before
 * start, so the activity reads them during setup.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.db.entity.IpEntry;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The web view client of the system-WebView engine (LocalBrowser in the WebFragment of MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Static so that WebChromeTest, which calls start and finish from here, shares the same
     * controller. It is null while no activity is live.
     */
    static ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        finish();
    }

    /** Destroys the activity (its hooks leave the event bus) and resets the config. */
    static void finish() {
        // Skipped when no activity was started, so finish can run after any test.
        if (controller != null) {
            // Passes through pause and stop before destroy, in lifecycle order, so each teardown
            // hook runs.
            controller.pause().stop().destroy();
            controller = null;
        }
        AppConfig.setInstance(null);
    }

    static AppConfig config() {
        return AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    static MainActivity start() {
        // setup runs the full lifecycle from create to resume, and the controller is kept so
        // finish can tear it down.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StartTest.idle();
        return controller.get();
    }

    static WebFragment fragment(MainActivity main) {
        return (WebFragment) main.getCurrentFragment();
    }

    static LocalBrowser browser(MainActivity main) {
        return fragment(main).getLocalBrowser();
    }

    /** A main-frame GET request as the engine hands it to the client. */
    static WebResourceRequest request(final String url) {
        // Reports a main-frame GET made with a user gesture, with no headers and no redirect.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void pageLoadSetsUpTheViewFromConfigAndReportsStartProgressAndFinish() {
        // Set before start so setup applies them. With userAgentType 2, the check below expects
        // customUa after the bsl/1.0 suffix.
        config().userAgentType = "2";
        config().customUa = "Shell/2";
        config().isTimeout = false;
        MainActivity main = start();
        LocalBrowser web = browser(main);
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertTrue(settings.getUserAgentString().endsWith(" bsl/1.0 Shell/2"));
        // While online the page uses the default cache mode.
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());

        web.loadUrl("https://www.example.com/news");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client and chrome callbacks are invoked by hand, since the shadow WebView loads no
        // real page.
        client.onPageStarted(web, "https://www.example.com/news", null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        ProgressBar progress = main.findViewById(R.id.webProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(50, progress.getProgress());
        String pageTitle = web.getTitle(); // the shadow's title is its URL
        // After finish, the title bar shows the page title, the charset bridge call is loaded as a
        // javascript: URL, and an image-click script is evaluated.
        client.onPageFinished(web, "https://www.example.com/news");
        StartTest.idle();
        assertEquals(pageTitle, main.title.getText().toString());
        assertEquals("javascript:window.local_telvolio_obj.getCharset(charsetFunction())", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.local_telvolio_obj.openImage(this.src)"));

        // offline, the page comes from the cache only
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Running the override check while offline is what switches the cache mode to
        // LOAD_CACHE_ONLY.
        client.shouldOverrideUrlLoading(web, request("https://www.example.com/news"));
        assertEquals(WebSettings.LOAD_CACHE_ONLY, settings.getCacheMode());
    }

    @Test
    public void otherSchemesOpenOutsideOnlyWhenAllowed() {
        MainActivity main = start();
        LocalBrowser web = browser(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // https and file URLs stay in the WebView, so the override returns false.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.example.com/a")));
        assertFalse(client.shouldOverrideUrlLoading(web, request("file:///android_asset/www/a.html")));

        // Registers a resolving activity for each scheme so the package manager finds a handler.
        for (String url : new String[]{"tel:10086", "alipay://pay?id=1"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example.other";
            info.activityInfo.name = "Other";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
        }
        // When allowed, each URL opens outside through ACTION_VIEW with the URL as the intent
        // data.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:10086")));
        assertEquals(Uri.parse("tel:10086"), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, request("alipay://pay?id=1")));
        assertEquals(Uri.parse("alipay://pay?id=1"), shadowOf(main).getNextStartedActivity().getData());

        // With isPay off, the alipay URL is still consumed (true), but nothing is started.
        config().isPay = false;
        assertTrue(client.shouldOverrideUrlLoading(web, request("alipay://pay?id=1")));
        assertNull(shadowOf(main).getNextStartedActivity());

        // With isIntentExternal off, tel: is left to the WebView (false) and a toast is shown.
        config().isIntentExternal = false;
        assertFalse(client.shouldOverrideUrlLoading(web, request("tel:10086")));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("您没有开通打开第三方软件的功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adRequestsGetAnEmptyResponseAndListedPathsComeFromAssets() throws IOException {
        // The two entries differ in their last field. The checks below show that the host entry
        // matches any URL on that host regardless of case, while the URL entry matches only that
        // exact URL.
        MainApplication.ipDao.insert(new IpEntry(null, "ads.example.com", 1, 0));
        MainApplication.ipDao.insert(new IpEntry(null, "https://t.example.com/pixel.gif", 1, 1));
        MainActivity main = start();
        LocalBrowser web = browser(main);
        WebViewClient client = shadowOf(web).getWebViewClient();

        WebResourceResponse ad = client.shouldInterceptRequest(web, request("https://ADS.example.com/banner.js"));
        assertNotNull(ad);
        // A matched ad request gets a response with null data, so the page receives an empty body.
        assertNull(ad.getData());
        assertNull(client.shouldInterceptRequest(web, request("https://t.example.com/pixel.gif")).getData());
        // The same URL with a query string added does not match the URL entry.
        assertNull(client.shouldInterceptRequest(web, request("https://t.example.com/pixel.gif?x=1")));
        // Unlisted paths return null, which lets the engine load them normally.
        assertNull(client.shouldInterceptRequest(web, request("https://www.example.com/static/other.js")));

        // A listed path is answered from the asset at www/ plus the URL path, and its body must
        // equal that asset's text.
        WebResourceResponse local = client.shouldInterceptRequest(web, request("https://www.example.com/static/app.js"));
        assertEquals("text/css", local.getMimeType());
        assertEquals(AppUtils.readAssetText(main, "www/static/app.js"), read(local.getData()));
    }

    @Test
    public void pageErrorShowsTheErrorLayoutWithReloadAndSslErrorCancels() {
        MainActivity main = start();
        LocalBrowser web = browser(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client clears and hides the view, then fills the error layout with the message and
        // the error code.
        client.onReceivedError(web, -7, "timeout", "https://www.example.com/");
        assertTrue(shadowOf(web).wasClearViewCalled());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("网络连接超时", ((TextView) main.findViewById(R.id.error)).getText().toString());
        assertEquals("错误代码: -7", ((TextView) main.findViewById(R.id.errorCode)).getText().toString());
        // Reload reloads once and sets LOAD_NO_CACHE, so the retry does not come from the cache.
        main.findViewById(R.id.reload).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());

        // An untrusted certificate is cancelled rather than allowed to proceed.
        assertEquals("cancel", sslAnswer(web, client));
    }

    /** How the client answers a page's untrusted certificate. */
    static String sslAnswer(WebView web, WebViewClient client) {
        // A one-element array records which handler method ran; it stays null if neither did.
        final String[] answer = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answer[0] = "proceed"; }
            public void cancel() { answer[0] = "cancel"; }
        };
        // An SSL_UNTRUSTED error with no certificate object attached.
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED,
                (android.net.http.SslCertificate) null, "https://self-signed.example.com/"));
        return answer[0];
    }

    @Test
    public void verticalDragsHideAndShowTheNavAndSwipesGoBackWhenEnabled() {
        config().slideHideNavWithTabLayout = true;
        config().isSwipe = "1";
        MainActivity main = start();
        LocalBrowser web = browser(main);
        // The original nav height is saved so that showing the nav again can be checked against
        // it.
        int navHeight = main.mNavigateLayout.getLayoutParams().height;
        // A 200-pixel upward drag, y from 600 to 400, hides the nav: touchHide is set and the
        // height becomes 0.
        touch(web, MotionEvent.ACTION_DOWN, 100, 600);
        touch(web, MotionEvent.ACTION_MOVE, 100, 400);
        touch(web, MotionEvent.ACTION_UP, 100, 400);
        StartTest.idle();
        assertTrue(main.touchHide);
        assertEquals(0, main.mNavigateLayout.getLayoutParams().height);
        // A 200-pixel downward drag, y from 300 to 500, restores the nav's height.
        touch(web, MotionEvent.ACTION_DOWN, 100, 300);
        touch(web, MotionEvent.ACTION_MOVE, 100, 500);
        touch(web, MotionEvent.ACTION_UP, 100, 500);
        StartTest.idle();
        assertFalse(main.touchHide);
        assertEquals(navHeight, main.mNavigateLayout.getLayoutParams().height);

        // With back history, a mostly horizontal swipe (x from 50 to 400, 350 px right and 20 px
        // down) calls goBack once.
        shadowOf(web).setCanGoBack(true);
        touch(web, MotionEvent.ACTION_DOWN, 50, 300);
        touch(web, MotionEvent.ACTION_UP, 400, 320);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // isSwipe is changed after start and the same swipe then leaves the count at 1, so the
        // setting is read on each gesture.
        config().isSwipe = "0";
        touch(web, MotionEvent.ACTION_DOWN, 50, 300);
        touch(web, MotionEvent.ACTION_UP, 400, 320);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both set to now, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event comes from MotionEvent.obtain's pool, so it is recycled after dispatch.
        event.recycle();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks until read returns no more bytes. The whole output is decoded as
        // UTF-8 at the end, so a multi-byte character split across chunks stays whole.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
