/*
 * Robolectric tests for the web tab when AppConfig.webType is "1", which makes the fragment use
 * X5Browser. Setup, config access, request building and cleanup are shared with WebPageTest
 * through its static helpers. The system WebView behind X5Browser is taken from getView(). Its
 * shadow exposes the registered WebViewClient and WebChromeClient, and the tests call these
 * directly as the engine would. Effects are then checked on the activity's views, dialogs, started
 * activities and the callbacks the tests pass in.
 */
package com.telvolio.webapp;

import static com.telvolio.webapp.WebPageTest.config;
import static com.telvolio.webapp.WebPageTest.fragment;
import static com.telvolio.webapp.WebPageTest.request;
import static com.telvolio.webapp.WebPageTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.db.entity.IpEntry;
import com.telvolio.webapp.dialog.FileUploadDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The X5 engine (X5Browser with its clients) when webType is "1". Without the X5 core the Tencent SDK
 * runs on a system WebView (X5Browser.getView()), whose clients hand each call on to the X5 clients.
 */
@RunWith(RobolectricTestRunner.class)
public class WebX5Test {

    @After
    public void tearDown() {
        // Shares WebPageTest's cleanup, since start() and config() come from that class as well.
        WebPageTest.finish();
    }

    /**
     * webType must be set on the config before start(), because the engine is chosen when the
     * activity and fragment are built.
     */
    static MainActivity startX5() {
        config().webType = "1";
        return start();
    }

    /**
     * Checks the X5 page path from first load to error: user agent and mixed-content settings,
     * title and charset script after load, a tel: link handed to a dialer, a blocked host answered
     * with an empty body, the error view, and the SSL answer.
     */
    @Test
    public void x5PageLoadsAndItsClientFiltersInterceptsAndShowsErrors() {
        // Registers ads.example.com in the IP table; the intercept check below expects a request
        // to that host to come back with no data.
        MainApplication.ipDao.insert(new IpEntry(null, "ads.example.com", 1, 0));
        // userAgentType "1" is what produces the MicroMessenger suffix asserted on the next lines.
        config().userAgentType = "1";
        MainActivity main = startX5();
        X5Browser x5 = fragment(main).getX5Browser();
        WebView web = (WebView) x5.getView();
        assertTrue(web.getSettings().getUserAgentString().endsWith(" bsl/1.0 MicroMessenger/5.0.1"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://www.example.com/", null);
        client.onPageFinished(web, "https://www.example.com/");
        StartTest.idle();
        assertEquals("首页", main.title.getText().toString());
        // After a page finishes, the client loads a javascript: URL that passes the page's charset
        // to the JavaScript bridge object, so that URL becomes the last one loaded.
        assertEquals("javascript:window.local_telvolio_obj.getCharset(charsetFunction())", shadowOf(web).getLastLoadedUrl());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.phone";
        info.activityInfo.name = "Dialer";
        // A dialer is registered, so the tel: intent resolves. shouldOverrideUrlLoading then takes
        // the link itself (returns true) and starts that activity.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086")), info);
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:10086")));
        assertEquals(Uri.parse("tel:10086"), shadowOf(main).getNextStartedActivity().getData());

        assertNull(client.shouldInterceptRequest(web, request("https://ads.example.com/banner.js")).getData());
        assertEquals("text/css", client.shouldInterceptRequest(web, request("https://www.example.com/static/app.js")).getMimeType());

        // An error code of -2 hides the X5 view and writes the code into the errorCode text view.
        client.onReceivedError(web, -2, "host lookup", "https://www.example.com/");
        assertEquals(View.GONE, x5.getVisibility());
        assertEquals("错误代码: -2", ((TextView) main.findViewById(R.id.errorCode)).getText().toString());
        // SSL errors on the X5 client end in a cancel of the handler.
        assertEquals("cancel", WebPageTest.sslAnswer(web, client));
    }

    /**
     * Covers the chrome client: the alert's positive button confirms it, and the back key cancels
     * a confirm. It also checks the upload sheet's cancel answer, denial of a geolocation prompt,
     * and full-screen video with its orientation change.
     */
    @Test
    public void x5ChromeClientAnswersDialogsUploadsGeolocationAndShowsVideo() {
        MainActivity main = startX5();
        X5Browser x5 = fragment(main).getX5Browser();
        WebView web = (WebView) x5.getView();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        List<Boolean> confirmed = new ArrayList<>();
        JsResult alert = WebChromeTest.jsResult(confirmed);
        chrome.onJsAlert(web, "https://www.example.com/", "hello", alert);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.idle();
        assertEquals(1, confirmed.size());
        assertFalse(shadowOf(alert).wasCancelled());
        JsResult backed = WebChromeTest.jsResult(confirmed);
        chrome.onJsConfirm(web, "https://www.example.com/", "sure?", backed);
        ShadowDialog.getLatestDialog().cancel(); // the back key answers a confirm too
        StartTest.idle();
        assertTrue(shadowOf(backed).wasCancelled());

        // Camera and storage permissions are granted first, so the chooser request opens
        // FileUploadDialog straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<Uri[]> uploads = new ArrayList<>();
        chrome.onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                uploads.add(value);
            }
        }, WebChromeTest.params(WebChromeClient.FileChooserParams.MODE_OPEN));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FileUploadDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvUploadCancel).performClick();
        StartTest.idle();
        // Cancelling the sheet calls the page's callback exactly once, with null.
        assertEquals(1, uploads.size());
        assertNull(uploads.get(0));

        final List<String> geo = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("https://www.example.com", new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                geo.add(origin + " " + allow);
            }
        });
        // The geolocation prompt is a framework AlertDialog, so ShadowAlertDialog finds it. Its
        // negative button answers the origin with allow set to false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartTest.idle();
        assertEquals("https://www.example.com false", geo.get(0));

        View video = new View(main);
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
            }
        });
        FrameLayout full = main.findViewById(R.id.frameLayout);
        // Showing a custom view makes the frameLayout container visible and requests landscape;
        // onHideCustomView reverses both.
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        chrome.onHideCustomView();
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation()); // as before the video
    }
}
