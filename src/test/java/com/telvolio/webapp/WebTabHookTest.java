package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.ScreenshotMonitor;
import com.tencent.map.geolocation.TencentLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the web tab's hook acts on the bus events of the drawer, the page and the services. */
@RunWith(RobolectricTestRunner.class)
public class WebTabHookTest {

    public static class Failures {
        final List<Throwable> seen = new ArrayList<>();

        @Subscribe
        public void onFailure(SubscriberExceptionEvent event) {
            seen.add(event.throwable);
        }
    }

    /**
     * Activities of earlier tests are never destroyed, so their hooks stay on the default bus and would
     * take the events first; each test starts on a bus of its own.
     */
    static void freshBus() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        freshBus();
    }

    @After
    public void reset() {
        AppConfig.setInstance(null);
        AppGlobals.pendingCallback = null;
        AppGlobals.pendingObject = null;
        ScreenshotMonitor.lastShotPath = null;
    }

    private static WebView web(MainActivity main) {
        return (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();
    }

    private static String lastScript(WebView web) {
        StartTest.idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void drawerAndStringEventsShareScanClearAndNavigate() throws InterruptedException {
        MainActivity main = StartTest.startMain();
        WebView web = web(main);
        web.loadUrl("https://www.example.com/page");
        ListView drawer = main.findViewById(com.telvolio.kbppwfw.R.id.listView);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0); // 分享: "share"
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.example.com/page"));

        EventBus.getDefault().post("clearCache");
        StartTest.idle();
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000); // share and QR ignore a second tap within a second
        EventBus.getDefault().post("qrzxing");
        assertEquals(1000, shadowOf(main).getNextStartedActivityForResult().requestCode);

        shadowOf(web).setCanGoBack(true);
        EventBus.getDefault().post("goBack");
        EventBus.getDefault().post("reload");
        EventBus.getDefault().post("https://www.example.com/menu");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals("https://www.example.com/menu", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageEventsGalleryLocationScreenshotAndDownloadProgress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the location stand-in keeps one instance per process; each test has a new application
        Field instance = TencentLocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        MainActivity main = StartTest.startMain();
        WebView web = web(main);
        Bridge bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");

        bridge.showImages(new String[]{"https://www.example.com/1.png", "https://www.example.com/2.png"},
                new String[]{"一", "二"}, "2");
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals("com.telvolio.webapp.activity.ViewPagerActivity", gallery.getComponent().getClassName());
        Bundle pictures = gallery.getBundleExtra("bundle");
        assertEquals(Arrays.asList("https://www.example.com/1.png", "https://www.example.com/2.png"),
                pictures.getStringArrayList("list_image"));
        assertEquals("2", pictures.getString("orientation"));
        EventBus.getDefault().unregister(failures);
        assertTrue(failures.seen.toString(), failures.seen.isEmpty());

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        bridge.getLocation(3, "onPlace");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        assertEquals("javascript:onPlace('{\"Latitude\":\"31.25\",\"Longitude\":\"121.5\"}')", lastScript(web));
        bridge.getLocation(-1, "onPlace");
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        bridge.screenshortLinstener(true, "onShot");
        assertTrue(main.startScreenshort);
        assertEquals(1, shadowOf(main.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        EventBusMessage shot = new EventBusMessage(); // what the observer posts for a new screenshot
        shot.flag1 = "screenshort_send";
        shot.setObject("/sdcard/Pictures/Screenshots/s1.png");
        EventBus.getDefault().post(shot);
        assertTrue(lastScript(web).contains("window.onShot('/sdcard/Pictures/Screenshots/s1.png')"));
        bridge.screenshortLinstener(false, "onShot");
        assertFalse(main.startScreenshort);
        assertTrue(shadowOf(main.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());

        bridge.downloadFile("http://127.0.0.1:9/file.zip", "onProgress");
        EventBusMessage progress = new EventBusMessage(); // what the download service posts
        progress.flag1 = "js_download";
        progress.flage2 = 40;
        progress.setObject("http://127.0.0.1:9/file.zip");
        EventBus.getDefault().post(progress);
        assertTrue(lastScript(web).contains("window.onProgress('40','http://127.0.0.1:9/file.zip')"));
    }
}
