/*
 * Robolectric tests of the WebChromeClient and download listener that MainActivity's local browser
 * registers, reached through the WebView shadow. They cover JavaScript alert and confirm dialogs,
 * console errors, the file chooser and its upload dialog, geolocation prompts tied to a runtime
 * permission request, downloads gated by storage permission and a config switch, and full-screen
 * custom views. Starting the activity, finding the browser and tearing down are shared with
 * WebPageTest, whose static controller holds the live activity. Each answer the page would get is
 * collected in a local list or counter, so the tests can check how often and with what it was
 * answered.
 */
package com.telvolio.webapp;

import static com.telvolio.webapp.WebPageTest.browser;
import static com.telvolio.webapp.WebPageTest.config;
import static com.telvolio.webapp.WebPageTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.dialog.FileUploadDialog;
import com.telvolio.webapp.service.DownloadFileExcutorService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web chrome client of the system-WebView engine (LocalBrowser in the WebFragment of MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebChromeTest {

    @After
    public void tearDown() {
        // start() stores the controller in WebPageTest, so that class's finish both destroys the
        // activity and clears the config.
        WebPageTest.finish();
    }

    /** Records each confirm() in answers (Robolectric's shadow records cancel() as wasCancelled). */
    static JsResult jsResult(final List<Boolean> answers) {
        // Each confirm() adds the result to answers. A cancel leaves answers unchanged and shows
        // only through wasCancelled, as the size checks after the negative button show.
        return new JsResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult result) {
                answers.add(result.getResult());
            }
        });
    }

    static void grant(String... permissions) {
        // Granted on the application's shadow, so permission checks made from the activity then
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void alertAndConfirmBecomeDialogsThatAnswerThePageOnce() {
        MainActivity main = start();
        LocalBrowser web = browser(main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Boolean> confirmed = new ArrayList<>();
        JsResult alert = jsResult(confirmed);
        // True tells the engine that the client shows its own dialog for the alert.
        assertTrue(chrome.onJsAlert(web, "https://www.example.com/", "hello", alert));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed.size());
        assertFalse(shadowOf(alert).wasCancelled()); // answered once, not confirmed then cancelled

        JsResult confirm = jsResult(confirmed);
        chrome.onJsConfirm(web, "https://www.example.com/", "sure?", confirm);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartTest.idle();
        // The negative button cancels the confirm. answers stays at one entry because the cancel
        // is recorded as wasCancelled, not through the receiver.
        assertTrue(shadowOf(confirm).wasCancelled());
        assertEquals(1, confirmed.size());

        // the back key answers a confirm too, so the page is not left waiting
        JsResult backed = jsResult(confirmed);
        chrome.onJsConfirm(web, "https://www.example.com/", "sure?", backed);
        ShadowDialog.getLatestDialog().cancel();
        StartTest.idle();
        assertTrue(shadowOf(backed).wasCancelled());

        // A console ERROR message of the "is not a function" kind makes the client show the toast
        // checked below.
        chrome.onConsoleMessage(new ConsoleMessage("Uncaught TypeError: BSL.nope is not a function",
                "https://www.example.com/", 3, ConsoleMessage.MessageLevel.ERROR));
        assertEquals("您调用的js方法不存在!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileInputShowsTheUploadDialogAndEveryChoiceAnswersThePage() {
        MainActivity main = start();
        LocalBrowser web = browser(main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        };

        // without camera and storage permission the page is answered at once
        assertTrue(chrome.onShowFileChooser(web, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN)));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once both permissions are granted, the same call opens FileUploadDialog instead of
        // answering straight away.
        chrome.onShowFileChooser(web, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FileUploadDialog);
        // Cancelling the dialog still answers the page with null, so a later file input is not
        // blocked by a pending callback.
        dialog.findViewById(R.id.tvUploadCancel).performClick();
        StartTest.idle();
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        // MODE_OPEN_MULTIPLE with the photo option starts a picker activity for a result.
        chrome.onShowFileChooser(web, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvUploadPhoto).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(main.getCacheDir(), "photo.jpg");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The picker returns file paths in SELECTED_PHOTOS, and the callback receives them as file
        // Uris: one path here gives one Uri.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        assertEquals(3, answers.size());
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, answers.get(2));
    }

    /**
     * Minimal chooser parameters: only the mode and the image accept type carry values, and the
     * rest return false or null.
     */
    static WebChromeClient.FileChooserParams params(final int mode) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void geolocationPromptAnswersTheOriginAndWaitsForThePermission() {
        MainActivity main = start();
        LocalBrowser web = browser(main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        final List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(origin + " " + allow + " " + retain);
            }
        };

        // The first prompt is refused, so the callback gets the origin with allow and retain both
        // false.
        chrome.onGeolocationPermissionsShowPrompt("https://www.example.com", callback);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("允许访问位置信息吗?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartTest.idle();
        assertEquals("https://www.example.com false false", answers.get(0));

        // no location permission yet: the activity asks, and the grant comes back to the prompt
        chrome.onGeolocationPermissionsShowPrompt("https://www.example.com", callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.idle();
        assertEquals(1, answers.size());
        // The activity's permission request carries code 131. The test replays the grant through
        // onRequestPermissionsResult with that same code.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(131, request.requestCode);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // Feeding the granted result back completes the pending prompt with allow and retain both
        // true.
        main.onRequestPermissionsResult(131, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("https://www.example.com true true", answers.get(1));

        // With location permission now held, allowing a new origin answers as soon as the positive
        // button is clicked.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com", callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.idle();
        assertEquals("https://maps.example.com true true", answers.get(2));
    }

    @Test
    public void downloadAsksForStorageThenRunsTheDownloadService() {
        MainActivity main = start();
        LocalBrowser web = browser(main);
        String url = "https://www.example.com/files/report.pdf";
        // The listener gets a PDF URL. Without storage permission it starts no service and
        // requests WRITE_EXTERNAL_STORAGE instead.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", "attachment", "application/pdf", 1024);
        StartTest.idle();
        assertNull(shadowOf(main).getNextStartedService());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Replaying the grant with the request's own code starts DownloadFileExcutorService, with
        // the URL as the first entry of its urls list.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(DownloadFileExcutorService.class.getName(), service.getComponent().getClassName());
        assertEquals(url, service.getStringArrayListExtra("urls").get(0));

        // With jsDownloadFile off, the listener starts nothing and shows a toast even though the
        // permission is now granted.
        config().jsDownloadFile = false;
        shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", "attachment", "application/pdf", 1024);
        StartTest.idle();
        assertNull(shadowOf(main).getNextStartedService());
        assertEquals("没有开启此功能!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenVideoHidesThePageAndNavAndHidingRestoresBoth() {
        MainActivity main = start();
        LocalBrowser web = browser(main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A one-element array lets the anonymous callback count how many times it was invoked.
        final int[] hidden = new int[1];
        WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden[0]++;
            }
        };
        View video = new View(main);
        // Showing the custom view changes the container, browser, nav bar, window flags and
        // orientation, and hiding it must undo each change and call the callback exactly once.
        chrome.onShowCustomView(video, callback);
        FrameLayout full = main.findViewById(R.id.frameLayout);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(full, video.getParent());
        // The browser's container becomes INVISIBLE rather than GONE, so it keeps its layout size
        // while hidden.
        assertEquals(View.INVISIBLE, ((ViewGroup) web.getParent()).getVisibility());
        assertEquals(View.GONE, main.mNavigateLayout.getVisibility());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        chrome.onHideCustomView();
        assertEquals(1, hidden[0]);
        assertEquals(View.GONE, full.getVisibility());
        // Hiding also removes the custom view from the full-screen container.
        assertEquals(0, full.getChildCount());
        assertEquals(View.VISIBLE, ((ViewGroup) web.getParent()).getVisibility());
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation()); // as before the video
    }
}
