/*
 * Robolectric tests that start MainActivity and fetch the JavaScript object the web fragment's
 * WebView exposes as "local_telvolio_obj". They call its methods on a separate thread, as a page
 * would, and check the effects through what Robolectric records: the last script the WebView
 * evaluated, started activities and services, toasts, dialogs, window attributes and permission
 * requests. Several tests change the shared AppConfig before start() so MainActivity sees the
 * change during setup. reset tears the activity down and puts the static config, callback and scan
 * fields back, so no test's state reaches the next.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.Gravity;
import android.view.WindowManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.component.QRCodeScanActivity;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.BrowserUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Each group of Bridge's JavaScript methods, called as the page calls them on the tab's web view. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Set by start(); every test calls start() before it touches main, view or bridge.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView view;
    private Bridge bridge;

    @After
    public void reset() {
        if (controller != null) {
            controller.pause().stop().destroy(); // unregisters its receivers and event hooks
        }
        // AppConfig is shared: tests set its fields through config(), so the instance is cleared
        // to keep those changes from carrying into the next test.
        AppConfig.setInstance(null);
        // These static fields hold callback names and pending data between a bridge call and its
        // later answer, so leftovers could make a later test reply to the wrong callback.
        AppGlobals.pendingCallback = null;
        AppGlobals.scanCallback = "";
        AppGlobals.scanMode = 1;
        AppGlobals.pendingShareImage = null;
        AppGlobals.pendingObject = null;
        AppGlobals.netListenCallback = "";
        AppGlobals.singleContactsCallback = "";
        AppGlobals.allContactsCallback = "";
        AppGlobals.contactName = "";
        AppGlobals.contactPhone = "";
        BrowserUtils.shareCallback = null;
    }

    /**
     * Obtained from the application context; tests change its fields before start() so setup sees
     * the intended switches.
     */
    private static AppConfig config() {
        return AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    private void start() {
        // setup() drives the activity through create, start, resume and visible, so the web
        // fragment and its WebView exist by the next line.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        StartTest.idle();
        view = (WebView) main.getWebFragment().getBrowser();
        // The same object the page reaches as window.local_telvolio_obj.
        bridge = (Bridge) shadowOf(view).getJavascriptInterface("local_telvolio_obj");
    }

    /** Calls the bridge as the page does: on the web view's JavaBridge thread, not the main thread. */
    private static void page(Runnable call) {
        // One-slot array, because a lambda can only assign to an array element, not to a local
        // variable.
        final Throwable[] error = new Throwable[1];
        Thread thread = new Thread(call, "JavaBridge");
        // Without this handler an exception would only kill the helper thread; capturing it lets
        // the test thread rethrow it below.
        thread.setUncaughtExceptionHandler((t, e) -> error[0] = e);
        thread.start();
        try {
            // join makes the call finish before the test continues, but work the bridge posts to
            // the main looper still waits for idle().
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
    }

    /** Answers the app's permission request as the system does, which also ends that request. */
    private void answer(int requestCode, String permission, boolean granted) {
        // Granting first makes later permission checks in the app see the permission, as after a
        // real grant.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // The extras use the platform's own keys for the permission names and results that the
        // system permission screen returns.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // dispatchRequestPermissionsResult is hidden from the SDK, so it is invoked by reflection;
        // it forwards the result to the activity's onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, result));
    }

    /** The last script the web view was asked to run. */
    private String js() {
        // Main-looper work is drained first, so a reply the bridge posted has reached the WebView
        // before the script is read.
        StartTest.idle();
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    private void assertReply(String call) {
        String js = js();
        // The script is used as the failure message, so a mismatch shows what actually ran.
        assertTrue(js, js != null && js.contains(call));
    }

    /** Waits (bounded) for work on other threads to send the page this call. */
    private void awaitReply(String call) throws InterruptedException {
        // Polls up to 200 times, 100 ms apart, about 20 s in all. String.valueOf turns a missing
        // script into "null", so contains never throws.
        for (int i = 0; i < 200 && !String.valueOf(js()).contains(call); i++) {
            Thread.sleep(100);
        }
        assertReply(call);
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent intent = started();
        // Same bound as awaitReply, for activities started after work on other threads finishes.
        for (int i = 0; i < 200 && intent == null; i++) {
            Thread.sleep(100);
            intent = started();
        }
        return intent;
    }

    private Intent started() {
        StartTest.idle();
        // getNextStartedActivity removes the intent it returns, so each launch is seen once and
        // the next call returns the following launch or null.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pageBootstrapAndImages() {
        start();
        // Calling onPageFinished by hand stands in for a finished load, which the bridge calls
        // below rely on.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://www.example.com/"); // the page is ready
        page(() -> bridge.getDescription("页面描述"));
        assertEquals("页面描述", config().getPageTitle());
        // the page script that WebFragment injects before injectOk names the bridge BSL
        JavaScriptUtils.injectJSFile(main, view, "plz.js");
        String script = js();
        // The injected script carries the file as Base64 inside atob('...'). Skipping 6 characters
        // passes over "atob('", the text up to the next "')" is cut out, and it is decoded to
        // check what it contains.
        int start = script.indexOf("atob('") + 6;
        script = script.substring(start, script.indexOf("')", start));
        assertTrue(new String(Base64.decode(script, Base64.DEFAULT)).contains("window.BSL = window.local_telvolio_obj"));
        // injectOk answers by calling the page's window.appFinishiLoad.
        page(() -> bridge.injectOk());
        assertReply("window.appFinishiLoad()}");

        // Each readImageUrl adds to the page's image list in call order, which sets the gallery
        // list and index checked below.
        page(() -> bridge.readImageUrl("https://img.example.com/a.png"));
        page(() -> bridge.readImageUrl("https://img.example.com/b.png"));
        // The hit test reports that the touched element is image b, so openImage has a current
        // image matching the second URL read.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://img.example.com/b.png"));
        page(() -> bridge.openImage("https://img.example.com/b.png"));
        Intent gallery = started();
        assertEquals(ViewPagerActivity.class.getName(), gallery.getComponent().getClassName());
        Bundle images = gallery.getBundleExtra("bundle");
        assertEquals(Arrays.asList("https://img.example.com/a.png", "https://img.example.com/b.png"), images.getStringArrayList("list_image"));
        // Index 1 is b's position in the list of images read above.
        assertEquals(1, images.getInt("index"));

        // The titles array and the orientation string "2" are passed through unchanged as bundle
        // extras.
        page(() -> bridge.showImages(new String[]{"https://img.example.com/c.png"}, new String[]{"标题"}, "2"));
        images = started().getBundleExtra("bundle");
        assertEquals(Arrays.asList("标题"), images.getStringArrayList("image_titles"));
        assertEquals("2", images.getString("orientation"));
    }

    @Test
    public void shareGoesToTheShareSheetOrAnswersNotInstalled() throws Exception {
        // Storage is granted before start so share paths that save files to disk do not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        // With no platform named, the share goes to the system chooser. The inner intent's text is
        // the content, a newline, then the target URL.
        page(() -> bridge.share("{\"title\":\"标题\",\"content\":\"内容\",\"targetUrl\":\"https://www.example.com/a\"}"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("内容\nhttps://www.example.com/a", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A named platform answers the page through callbackMethod with '0' instead of opening a
        // chooser. shareMusic and shareVideo take the callback as a separate argument.
        page(() -> bridge.share("{\"platform\":\"WEIXIN\",\"title\":\"标题\",\"content\":\"内容\",\"callbackMethod\":\"onShare\"}"));
        assertReply("window.onShare('0')");
        page(() -> bridge.shareMusic("QQ", "t", "s", "https://www.example.com/m", "", "", "onMusic"));
        page(() -> bridge.shareVideo("WEIXIN", "t", "s", "https://www.example.com/v", "", "onVideo"));
        assertReply("window.onVideo('0')");

        // Four bodies are queued for the image downloads below: one each for the two single-image
        // shares and two for the two-item share.
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("png"));
        }
        server.start();
        try {
            String image = server.url("/a.png").toString();
            page(() -> bridge.shareImageByPlatform("QQ", image, "onImage"));
            // The image is fetched on another thread before the page is answered, so the test
            // polls instead of reading once.
            awaitReply("window.onImage('0')");
            page(() -> bridge.shareImage("{\"platform\":\"SINA\",\"imageurl\":\"" + image + "\",\"callbackMethod\":\"onPic\"}"));
            awaitReply("window.onPic('0')");
            page(() -> bridge.shareMultiImage(new String[]{image, image}, "两张图"));
            // The chooser starts only after both downloads; its inner intent is a multi-item send
            // carrying one stream per image.
            Intent send = awaitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        } finally {
            server.shutdown();
        }

        // A second interface, "webToNavite", also reaches the system chooser.
        WebJsToNative toNative = (WebJsToNative) shadowOf(view).getJavascriptInterface("webToNavite");
        page(() -> toNative.onWebShareInfo("页标题", "简介", ""));
        chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void loginPayPushAndMiniProgramAnswerFailure() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the device brand, an app-id entry in the manifest metadata and both push switches,
        // for the tag and token calls below.
        ShadowBuild.setBrand("Huawei");
        Bundle meta = new Bundle();
        meta.putInt("com.huawei.hms.client.appid", 1);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        config().isPushMessage = true;
        config().isTagPush = true;
        start();
        page(() -> bridge.login("{\"platform\":\"QQ\",\"callbackMethod\":\"onLogin\"}"));
        StartTest.idle();
        // This login's result shows only as a toast; the page's callback is not called.
        assertEquals("QQ 未登录", ShadowToast.getTextOfLatestToast());

        page(() -> bridge.pay("order=1", "ALIPAY", "onPay"));
        // The first pay path replies from another thread and so is polled. The second replies at
        // once. Each passes its code as the callback's argument.
        awaitReply("javascript:onPay('6001')");
        page(() -> bridge.pay("order=2", "WEIXIN", "onPay"));
        assertReply("javascript:onPay('-2')");

        page(() -> bridge.registerPushTag("t1,t2", "onTag"));
        // Tag registration answers '-1' in this setup.
        assertReply("window.onTag('-1')");

        page(() -> bridge.getToken("onToken"));
        // The existing comment explains the empty argument; the callback is still called so the
        // page is not left waiting.
        assertReply("window.onToken()"); // Huawei push is not registered: no token
        // Opening a mini program ends in a toast, with no callback.
        page(() -> bridge.openXCX("gh_1", "pages/index", "0", "onXcx"));
        StartTest.idle();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrScanCallsThePageBackOrOpensTheUrl() {
        start();
        // The scanner activity is started. Its result is simulated below with the callback name
        // and the scanned data as extras.
        page(() -> bridge.qrcoderWithCallback("onScan"));
        Intent scan = started();
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, MainActivity.RESULT_OK, new Intent().putExtra("callback", "onScan").putExtra("data", "abc'1"));
        // The single quote in "abc'1" is escaped as \' inside the generated JavaScript string; the
        // Java literal shows that backslash doubled.
        assertReply("javascript:onScan('abc\\'1')");

        // This time the scanned text is a URL, and the WebView loads it instead of calling the
        // page back.
        page(() -> bridge.qrcoder("onScan", "1"));
        scan = started();
        shadowOf(main).receiveResult(scan, MainActivity.RESULT_OK, new Intent().putExtra("callback", "onScan").putExtra("data", "https://www.example.com/qr"));
        StartTest.idle();
        assertEquals("https://www.example.com/qr", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void locationRepeatsUntilCancelledAndMapsAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before start so getLocation registers for updates right away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        start();
        // An interval of 1 starts repeated updates; each simulated fix produces a reply with that
        // fix's coordinates.
        page(() -> bridge.getLocation(1, "onLoc"));
        StartTest.idle();
        shadowOf(locations).simulateLocation(location(31.25, 121.5));
        assertReply("\"Latitude\":\"31.25\"");
        shadowOf(locations).simulateLocation(location(31.5, 121.75));
        assertReply("\"Longitude\":\"121.75\"");
        // -1 cancels the updates, so the later fix sends nothing and the last reply still carries
        // 31.5.
        page(() -> bridge.getLocation(-1, "onLoc"));
        StartTest.idle();
        shadowOf(locations).simulateLocation(location(40.0, 116.0));
        assertReply("\"Latitude\":\"31.5\"");

        page(() -> bridge.checkMap("onMap", "BDMap"));
        // With no map app installed, the check answers code 0.
        assertReply("window.onMap('{code:0,mapType:BDMap}')");
        // After the package and a launcher activity are registered, openMap launches that package
        // and answers code 1.
        installApp("com.autonavi.minimap");
        page(() -> bridge.openMap("onMap", "GDMap"));
        assertEquals("com.autonavi.minimap", started().getPackage());
        assertReply("window.onMap('{code:1,mapType:GDMap}')");
        page(() -> bridge.navMap("31.2", "121.5", "31.3", "121.6", "onMap", "GDMap"));
        // The route URI carries the start coordinates as slat and slon, in the order they were
        // passed.
        assertTrue(started().getDataString().startsWith("amapuri://route/plan/?sid=BGVIS1&slat=31.2&slon=121.5"));
        page(() -> bridge.navMap("31.2", "121.5", "31.3", "121.6", "onMap", "TXMap"));
        // For a map app that is not installed, navMap answers code 0 without launching anything.
        assertReply("window.onMap('{code:0,mapType:TXMap}')");
    }

    /**
     * Gives the fix a provider and current wall-clock and elapsed-realtime timestamps, along with
     * the coordinates.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Registers the package together with a MAIN/LAUNCHER activity, so lookups of the package and
     * of its launch activity both succeed.
     */
    private static void installApp(String packageName) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(pm).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
    }

    /** The contacts provider: one contact, and the rows a new contact inserts. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so tests can read what an instance created by Robolectric inserted;
         * contactsAfterThePermission clears it before use.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the same single row. Each projected column is filled from this
            // map by name, and columns the map lacks come back null.
            Map<String, Object> contact = new HashMap<>();
            contact.put(ContactsContract.Contacts._ID, "7");
            contact.put(ContactsContract.Contacts.DISPLAY_NAME, "张三");
            contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13800000000");
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = contact.get(projection[i]);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Each insert gets an id equal to the number of rows inserted so far.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactsAfterThePermission() {
        // Registers the fake under the contacts authority, so the app's contact queries and
        // inserts reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.inserted.clear();
        start();
        page(() -> bridge.getAllContacts("onAll"));
        StartTest.idle();
        // Without the permission, the first call only requests it, with request code 10122, and
        // nothing is answered yet.
        assertEquals(10122, shadowOf(main).getLastRequestedPermission().requestCode);
        // Write access is granted directly for addContact below; only the read permission goes
        // through answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Granting lets the app finish the pending read and reply with the single fake contact as
        // a JSON array.
        answer(10122, Manifest.permission.READ_CONTACTS, true);
        assertReply("window.onAll('[{\"name\":\"张三\",\"phone\":\"13800000000\"}]')");

        page(() -> bridge.getSingleContacts("onOne"));
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker returns the contact Uri with id 7, matching the fake's _ID.
        shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        assertReply("window.onOne('{\"name\":\"张三\",\"phone\":\"13800000000\"}')");

        page(() -> bridge.addContact("李四", "13900000000"));
        StartTest.idle();
        assertEquals("添加联系人成功", ShadowToast.getTextOfLatestToast());
        // Adding one contact makes three inserts: the name is in the second row and the phone
        // number in the third.
        assertEquals(3, Contacts.inserted.size());
        assertEquals("李四", Contacts.inserted.get(1).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("13900000000", Contacts.inserted.get(2).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    @Test
    public void deviceAndAppInfo() {
        Application app = RuntimeEnvironment.getApplication();
        // The telephony shadow supplies the device id that later replies must echo.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        config().isCheckAppInstall = true; // lets pages open other apps
        start();
        page(() -> bridge.setJsPhoneInfo("onPhone"));
        StartTest.idle();
        // Phone info first asks for the phone-state permission with request code 10131.
        assertEquals(10131, shadowOf(main).getLastRequestedPermission().requestCode);
        answer(10131, Manifest.permission.READ_PHONE_STATE, true);
        assertReply("\"imei\":\"860000000000001\"");
        page(() -> bridge.getDeviceIdentifier("onId"));
        // The permission is held now, so this call answers at once with the same id.
        assertReply("window.onId('860000000000001')");

        // getBuild returns its value directly instead of through a callback.
        assertEquals(app.getString(R.string.inside_version_code), bridge.getBuild());
        page(() -> bridge.getVersionName("onName"));
        assertReply("window.onName('" + AppUtils.getVersionName(app) + "')");
        page(() -> bridge.checkAppInstalled("onApp", "com.example.other"));
        // An absent package answers code 0. Below, an installed package answers 1, and openApp
        // launches its launcher activity and answers code 1.
        assertReply("window.onApp('{code:0,app:com.example.other}')");
        page(() -> bridge.checkWX("onWx"));
        assertReply("javascript:onWx(0);");
        installApp("com.eg.android.AlipayGphone");
        page(() -> bridge.checkZFB("onZfb"));
        assertReply("javascript:onZfb(1);");
        page(() -> bridge.openApp("com.eg.android.AlipayGphone", "onOpen"));
        assertEquals("com.eg.android.AlipayGphone", started().getComponent().getPackageName());
        assertReply("window.onOpen('{code:1,app:com.eg.android.AlipayGphone}')");
        page(() -> bridge.checkFingerprint("onFinger"));
        // The fingerprint check answers '0' in this environment.
        assertReply("window.onFinger('0')");
    }

    @Test
    public void networkAndClipboard() {
        start();
        page(() -> bridge.getWifiSSID("onSsid"));
        // The SSID comes back empty in this environment.
        assertReply("javascript:onSsid({\"ssid\":\"\"});");
        page(() -> bridge.netWorkState("onState"));
        assertReply("javascript:onState(1)");
        // The listener fires on each connectivity broadcast until closeNetListen removes it.
        page(() -> bridge.openNetListen("onNetChange"));
        StartTest.idle();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertReply("window.onNetChange('2G')"); // Robolectric's network: mobile, GPRS
        page(() -> bridge.closeNetListen());
        page(() -> bridge.getNetType("onType"));
        assertReply("window.onType('2G')");
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertReply("window.onType('2G')"); // the closed listener is silent
        page(() -> bridge.copyText("复制的'文字"));
        page(() -> bridge.getClipboardText("onClip"));
        // The quote in the copied text comes back escaped as \' in the reply.
        assertReply("javascript:onClip('复制的\\'文字')");
    }

    @Test
    public void mediaAndHardware() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        // Video interception and step counting are switched on before start, and a step-counter
        // sensor is added so the app has one to listen to.
        config().interceptVideo = true;
        config().isOpenStep = true;
        start();
        // A brightness of "51" on a 0–255 scale becomes 51/255 = 0.2 as the window's
        // screenBrightness.
        page(() -> bridge.setBrightness("51", "0"));
        page(() -> bridge.keepBright("1"));
        page(() -> bridge.controlScreenshot("1"));
        StartTest.idle();
        assertEquals(0.2f, main.getWindow().getAttributes().screenBrightness, 0.01f);
        int flags = main.getWindow().getAttributes().flags;
        // keepBright("1") and controlScreenshot("1") set the keep-screen-on and secure window
        // flags.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // "0.5" means half the music stream's maximum, integer-divided the same way as here.
        int half = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
        page(() -> bridge.setMusicVolume("0.5"));
        assertEquals(half, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        page(() -> bridge.getMusicVolume("onVolume"));
        assertReply("window.onVolume('" + half + "')");

        page(() -> bridge.vibrator());
        StartTest.idle();
        // Vibrator patterns alternate off and on durations in ms, so this is a 100 ms pause and
        // 400 ms buzz, repeated twice.
        assertTrue(Arrays.equals(new long[]{100, 400, 100, 400}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()));
        // The counter reports a running total, so readings of 1000 and then 1250 give the 250
        // steps answered.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1000}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1250}).build());
        page(() -> bridge.getStepNum("onStep"));
        assertReply("window.onStep('250')"); // steps since the first reading today
        page(() -> bridge.setScreenOrientation("2"));
        // "2" selects landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        page(() -> bridge.screenshortLinstener(true, "onShot"));
        StartTest.idle();
        assertTrue(main.startScreenshort);

        // openVideo starts the player activity with the URL and title as extras.
        page(() -> bridge.openVideo("https://v.example.com/a.mp4", "视频"));
        Intent video = started();
        assertEquals("com.galdaria.video.VideoActivity", video.getComponent().getClassName());
        assertEquals("https://v.example.com/a.mp4", video.getStringExtra("url"));
        assertEquals("视频", video.getStringExtra("title"));
        page(() -> bridge.openVideo("https://v.example.com/b.mp4", ""));
        assertNull(started()); // one player at a time
        // Once the player activity returns a result, another video may open.
        shadowOf(main).receiveResult(video, MainActivity.RESULT_OK, null);
        page(() -> bridge.openVideo("https://v.example.com/b.mp4", ""));
        assertEquals("https://v.example.com/b.mp4", started().getStringExtra("url"));
    }

    @Test
    public void downloadRunsTheServiceAndReportsToTheCallback() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("hello"));
        server.start();
        String url = server.url("/files/a.txt").toString();
        try {
            start();
            // The URLs are passed as a JSON array string.
            page(() -> bridge.downloadFile("[\"" + url + "\"]", "onDown"));
            StartTest.idle();
            Intent service = shadowOf(main).getNextStartedService();
            assertEquals(DownloadFileExcutorService.class.getName(), service.getComponent().getClassName());
            // Robolectric does not run started services, so the service is built from the recorded
            // intent and given a start command by hand.
            Robolectric.buildService(DownloadFileExcutorService.class, service).create().startCommand(0, 1);
            // The reply's arguments are '1' followed by the downloaded URL.
            awaitReply("window.onDown('1','" + url + "')");
            // an empty entry keeps the others in place and leaves no trailing comma
            assertTrue(JavaScriptUtils.geneciCallbackFunction("onDown", "0", null).contains("{window.onDown('0')}"));
            assertTrue(JavaScriptUtils.geneciCallbackFunction("onDown", "", url).contains("{window.onDown('','" + url + "')}"));
            // With no path given, the file is saved under a folder named after the package on
            // external storage.
            File saved = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + "/a.txt");
            assertEquals("hello", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

            // The three-argument form carries a target path, and the service intent records it
            // with type 2.
            page(() -> bridge.downloadFile("[\"" + url + "\"]", "Download/app", "onDown"));
            StartTest.idle();
            Bundle extras = shadowOf(main).getNextStartedService().getExtras();
            assertEquals(2, extras.getInt("type"));
            assertEquals("Download/app", extras.getString("path"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void uiControl() {
        start();
        // With "0" for both arguments, both calls hide their bar, which MainActivity records in
        // the two flags checked below.
        page(() -> bridge.controllNavigateLayout("0", "0"));
        page(() -> bridge.controlBottomTabLayout("0", "0"));
        StartTest.idle();
        assertTrue(main.jsNavCallGone);
        assertTrue(main.jsTabCallGone);
        page(() -> bridge.controlLeftMenuLayout("1"));
        StartTest.idle();
        // computeScroll advances the drawer's opening animation, so the drawer reports itself
        // visible.
        main.mDrawerLayout.computeScroll();
        assertTrue(main.mDrawerLayout.isDrawerVisible(Gravity.START));
        page(() -> bridge.controlSlide("1"));
        StartTest.idle();
        // controlSlide("1") locks the start drawer closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.mDrawerLayout.getDrawerLockMode(Gravity.START));

        page(() -> bridge.setTitleName("新标题", "#FF0000"));
        page(() -> bridge.navbarColor("#00FF00", "0"));
        StartTest.idle();
        assertEquals("新标题", main.title.getText().toString());
        // "#FF0000" sets the title to Color.RED, and "#00FF00" sets the bar's background to
        // Color.GREEN.
        assertEquals(Color.RED, main.title.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) main.mNavigateLayout.getBackground()).getColor());
        page(() -> bridge.ctrlNavRightBtnFun("2", "", "0")); // the right button now opens About
        StartTest.idle();
        // Clicking the right nav button now starts AboutActivity.
        main.share.performClick();
        assertEquals(AboutActivity.class.getName(), started().getComponent().getClassName());
        page(() -> bridge.controlNavBarHide("1"));
        // This flag is set during the call itself, so the assert needs no idle().
        assertTrue(config().slideHideNavWithTabLayout);
        page(() -> bridge.setBottomMenu("{\"itemId\":1,\"title\":\"发现\"}"));
        StartTest.idle();
        // The tab at itemId 1 shows the new title.
        assertEquals("发现", ((TextView) main.mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_title)).getText().toString());

        page(() -> bridge.openBrowser("onBrowser", "SYS", "https://www.example.com/x"));
        // "SYS" starts an activity with the URL as its data and answers '0'. "UC" answers '1'
        // instead.
        assertEquals(Uri.parse("https://www.example.com/x"), started().getData());
        assertReply("window.onBrowser('0')");
        page(() -> bridge.openBrowser("onBrowser", "UC", "https://www.example.com/x"));
        assertReply("window.onBrowser('1')");
        page(() -> bridge.awakeOtherWebview("https://www.example.com/y"));
        StartTest.idle();
        // awakeOtherWebview shows a dialog fragment tagged "browserListDialog".
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("browserListDialog"));
    }

    @Test
    public void cacheSizeAndClean() throws Exception {
        start();
        File cached = new File(main.getCacheDir(), "page.bin");
        Files.write(cached.toPath(), new byte[4096]);
        // The expected text comes from the same folder-size helper and system formatter, so it
        // matches whatever else is in the cache dir.
        String size = Formatter.formatFileSize(main, AppUtils.getFolderSize(main.getCacheDir()));
        page(() -> bridge.getCacheSize("onSize"));
        assertReply("javascript:onSize('" + size + "')");
        page(() -> bridge.cleanCache());
        StartTest.idle();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // cleanCache deletes the cached file and confirms with a toast.
        assertFalse(cached.exists());
    }

    @Test
    public void switchedOffFeaturesBadDataAndDeniedPermissions() {
        // With these switches off, each call below shows a toast and starts nothing.
        config().isQrcode = false;
        config().isShare = false;
        start();
        page(() -> bridge.qrcoder("onScan", "0"));
        assertToast("您没有开通扫一扫功能哦!");
        assertNull(started());
        page(() -> bridge.share("{\"title\":\"标题\",\"content\":\"内容\"}"));
        assertToast(main.getString(R.string.share_tip));
        config().isShare = true;
        // A share with a title but no content is refused with a toast, as are a login without a
        // platform and a pay call without a callback.
        page(() -> bridge.share("{\"title\":\"标题\"}"));
        assertToast("分享内容不能为空！");
        page(() -> bridge.login("{\"callbackMethod\":\"onLogin\"}"));
        assertToast("登录平台不能为空！");
        page(() -> bridge.pay("order=1", "ALIPAY", null));
        assertToast("支付完成之后回调方法不能为空！");

        page(() -> bridge.getAllContacts("onAll"));
        page(() -> bridge.getDeviceIdentifier("onId")); // while that request is open, Android answers this one empty
        // Denying the read permission shows an explanation dialog, and onAll is never answered.
        answer(10122, Manifest.permission.READ_CONTACTS, false);
        StartTest.idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("需要您开启读取联系人权限!", message.getText().toString());
        assertFalse(String.valueOf(js()).contains("onAll"));

        page(() -> bridge.getDeviceIdentifier("onId")); // asked before: leads to the app's settings
        StartTest.idle();
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("需要您开启电话权限!", message.getText().toString());
    }

    /**
     * Idles first so a toast posted to the main looper has been shown.
     */
    private static void assertToast(String text) {
        StartTest.idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
