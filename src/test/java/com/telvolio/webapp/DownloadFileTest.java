/*
 * Drives file downloads end to end. A page call on the JavaScript bridge makes the main screen
 * start the download service, the test runs that service with the started intent, and a
 * MockWebServer supplies the file or the failure. downloadFromThePage is the shared path; each
 * test then checks the callback the page got, the saved file, the notifications and any install
 * screen. The last test reaches the same service from the update check after the first page load
 * and a confirm dialog. reset clears the static config and callback so no state crosses tests.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.AppUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

    /**
     * A fresh server per test instance; each test enqueues its responses before starting it, and
     * reset shuts it down afterwards.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void reset() throws Exception {
        // Dropping the cached AppConfig makes the next test load its settings again instead of
        // seeing values a test changed.
        AppConfig.setInstance(null);
        AppGlobals.pendingCallback = null;
        server.shutdown();
    }

    /** The page asks for the file through the bridge; the service runs as the system would start it. */
    private static WebView downloadFromThePage(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the page asks, since the file is written
        // under external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = StartTest.startMain();
        final WebView page = (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();
        // The bridge is looked up by the name it is exposed under to page JavaScript; the first
        // argument is a JSON array of URLs and the second is the name of the page function to call
        // back.
        Bridge bridge = (Bridge) shadowOf(page).getJavascriptInterface("local_telvolio_obj");
        bridge.downloadFile("[\"" + url + "\"]", "onDownload");
        // Robolectric only records a started service, so the intent is taken from the queue and
        // run by hand, as the system would run it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadFileExcutorService.class.getName(), start.getComponent().getClassName());
        LaunchUpkeepTest.run(DownloadFileExcutorService.class, start);
        // The download finishes off the main thread, so this polls until the page has been handed
        // a script naming the callback.
        LaunchUpkeepTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String js = shadowOf(page).getLastEvaluatedJavascript();
                return js != null && js.contains("onDownload");
            }
        });
        return page;
    }

    @Test
    public void pageDownloadsAnApkWithProgressNotificationAndIsToldWhenDone() throws Exception {
        // 50000 zero bytes; the saved file must have exactly that length.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[50000])));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        String url = server.url("/files/app.apk").toString();
        WebView page = downloadFromThePage(url);
        // A success reaches the page as onDownload('1', url).
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("onDownload('1','" + url + "')"));
        // The file is saved in a folder named after the package on external storage, named by the
        // last path segment of the URL.
        File file = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/app.apk");
        assertEquals(50000, file.length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // A single notification remains, and it carries the completion text and the file name.
        assertEquals(1, shown.size());
        assertEquals("下载完成", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shown.get(0).extras.getString(Notification.EXTRA_TITLE).endsWith("app.apk"));
        // An .apk is handed on as a VIEW intent with the package-archive MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aFailedDownloadEndsItsNotificationAndTellsThePage() throws Exception {
        // The server drops the connection before answering, so the request fails before any byte
        // arrives.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.start();
        String url = server.url("/files/report.pdf").toString();
        WebView page = downloadFromThePage(url);
        // A failure reaches the page as onDownload('0', url).
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("onDownload('0','" + url + "')"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // the notice is ended even though the download never started (Android refuses one without an icon)
        assertNotNull(shadowOf(nm).getAllNotifications().get(0).getSmallIcon());
        assertEquals("下载失败", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aMissingFileTellsThePage() throws Exception {
        // An HTTP error status is reported to the page as a failure, the same as a dropped
        // connection.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        String url = server.url("/files/gone.zip").toString();
        assertTrue(shadowOf(downloadFromThePage(url)).getLastEvaluatedJavascript().contains("onDownload('0','" + url + "')"));
    }

    @Test
    public void aLongNameWithoutADotIsShortenedInTheNotice() throws Exception {
        server.enqueue(new MockResponse().setBody("data"));
        server.start();
        // 42 characters with no dot: the title keeps only the first 24, report0123456789abcdefgh,
        // after the fixed prefix and a slash, then adds five dots.
        String name = "report0123456789abcdefghijklmnopqrstuvwxyz";
        downloadFromThePage(server.url("/files/" + name).toString());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("正在下载-/" + name.substring(0, 24) + ".....",
                shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aStickyRestartWithoutAnIntentStartsNothing() {
        // Built and created but not started through the controller, so onStartCommand can be
        // called directly with the null intent the system passes on a sticky restart.
        DownloadFileExcutorService service = Robolectric.buildService(DownloadFileExcutorService.class).create().get();
        assertEquals(Service.START_STICKY_COMPATIBILITY, service.onStartCommand(null, 0, 1));
    }

    @Test
    public void theFirstPageLoadOffersANewerVersionAndYesDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int version = AppUtils.getVersionCode(app);
        // Two answers, one per launch: the first names the installed version code, the second one
        // higher with a different APK URL.
        server.enqueue(new MockResponse().setBody("{\"datas\":{\"version_code\":" + version + ",\"apk_url\":\"https://www.example.com/same.apk\"}}"));
        server.enqueue(new MockResponse().setBody("{\"datas\":{\"version_code\":" + (version + 1) + ",\"apk_url\":\"https://www.example.com/new.apk\"}}"));
        server.start();
        // Points the update check at the mock server.
        AppConfig.getInstance(app).apiUpdata = server.url("/update").toString();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // each start asks after its first page load; the first answer (the same version) offers nothing
        for (int launch = 0; launch < 2; launch++) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            StartTest.idle();
            WebView page = (WebView) ((WebFragment) main.get().getCurrentFragment()).getBrowser();
            // Finishing the first page load triggers the check; each request carries the installed
            // version code.
            shadowOf(page).getWebViewClient().onPageFinished(page, "https://www.example.com/");
            assertEquals("/update?version_code=" + version, server.takeRequest(20, TimeUnit.SECONDS).getPath());
            if (launch == 0) {
                // The first launch is torn down, so only the second one's screen is left to show a
                // dialog.
                main.pause().stop().destroy();
            }
        }
        LaunchUpkeepTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ConfirmDialog;
            }
        });
        // Exactly one dialog across both launches shows the same-version answer offered nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmOk).performClick();
        StartTest.idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadFileExcutorService.class.getName(), start.getComponent().getClassName());
        // Confirming starts the download service with the new APK as its only URL.
        assertEquals(Collections.singletonList("https://www.example.com/new.apk"), start.getStringArrayListExtra("urls"));
    }
}
