/*
 * Drives the web tab of a started MainActivity through Robolectric and checks how it answers
 * outside events: EventBus strings and messages, the drawer's share item, and bridge calls for the
 * gallery, location, screenshots, download progress, fingerprint, audio focus, orientation, push
 * token and step count. Each test reaches the WebView and the Bridge through the WebTabLoadTest
 * helpers and fires one event. It then reads the outcome from shadows: started intents, loaded
 * URLs, the last evaluated script, toasts and system-service state. Static state that the tests or
 * the app change (the AppConfig singleton, AppGlobals fields, ScreenshotMonitor.lastShotPath) is
 * put back after every test so the next one starts from the same values.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.ScreenshotMonitor;
import com.telvolio.webapp.utils.SpUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The web tab answers bus events, fingerprint, audio, orientation, push and step requests. */
@RunWith(RobolectricTestRunner.class)
public class WebTabEventsTest {

    /**
     * The same application the activity runs in, so shadows of its system services and package
     * manager are the ones the activity sees.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, so a test that changes config or leaves a callback or screenshot path
     * behind does not change the next test's outcome.
     */
    @After
    public void reset() {
        AppConfig.setInstance(null);
        AppGlobals.audioFocusMode = "1";
        AppGlobals.pendingCallback = null;
        ScreenshotMonitor.lastShotPath = null;
    }

    /**
     * Idles first so that work the bridge has queued runs before the script is read. Callers use
     * contains where the evaluated script holds more than the callback call.
     */
    private static String script(WebView web) {
        StartTest.idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /**
     * Shows that drawer clicks and plain EventBus strings reach the same tab: named strings clear
     * the cache, start the scanner, go back or reload, and any other string is loaded as a URL.
     */
    @Test
    public void drawerAndStringEventsShareScanClearAndNavigate() throws InterruptedException {
        MainActivity main = StartTest.startMain();
        WebView web = WebTabLoadTest.web(main);
        web.loadUrl("https://www.example.com/page");
        ListView drawer = main.findViewById(com.telvolio.kbppwfw.R.id.listView);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0); // 分享: "share"
        // The started activity is a chooser, and the send intent sits in its EXTRA_INTENT. Its
        // text ends with the URL loaded just before.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.example.com/page"));

        EventBus.getDefault().post("clearCache");
        StartTest.idle();
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000); // share and QR ignore a second tap within a second
        EventBus.getDefault().post("qrzxing");
        // The scanner screen is started for a result, with request code 1000.
        assertEquals(1000, shadowOf(main).getNextStartedActivityForResult().requestCode);

        // Marks the history as non-empty so that the goBack event has a page to return to.
        shadowOf(web).setCanGoBack(true);
        EventBus.getDefault().post("goBack");
        EventBus.getDefault().post("reload");
        // This string matches none of the named commands, so it becomes the last loaded URL.
        EventBus.getDefault().post("https://www.example.com/menu");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals("https://www.example.com/menu", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Location and storage permissions are granted before the activity is created, so it starts
     * with them already held.
     */
    @Test
    public void pageEventsGalleryLocationScreenshotAndDownloadProgress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = StartTest.startMain();
        WebView web = WebTabLoadTest.web(main);
        Bridge bridge = WebTabLoadTest.bridge(main);

        // Two image URLs, two titles and orientation "2" open ViewPagerActivity with a bundle
        // holding the URL list under list_image and the orientation string.
        bridge.showImages(new String[]{"https://www.example.com/1.png", "https://www.example.com/2.png"},
                new String[]{"一", "二"}, "2");
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals("com.telvolio.webapp.activity.ViewPagerActivity", gallery.getComponent().getClassName());
        Bundle pictures = gallery.getBundleExtra("bundle");
        assertEquals(Arrays.asList("https://www.example.com/1.png", "https://www.example.com/2.png"),
                pictures.getStringArrayList("list_image"));
        assertEquals("2", pictures.getString("orientation"));
        assertTrue(ShadowLog.getLogsForTag("EventBus").isEmpty()); // no subscriber failed

        // The network provider is enabled so that getLocation has a provider to register a
        // listener on.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        bridge.getLocation(3, "onPlace");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // The fix reaches the named callback as a JSON string with latitude and longitude as
        // quoted strings, for example 31.25 and 121.5.
        assertEquals("javascript:onPlace('{\"Latitude\":\"31.25\",\"Longitude\":\"121.5\"}')", script(web));
        bridge.getLocation(3, "onPlace"); // asked again: the new request replaces the old one
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        // A negative first argument removes the listener instead of adding one.
        bridge.getLocation(-1, "onPlace");
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // Turning the listener on sets startScreenshort and registers exactly one observer on
        // external image media. Turning it off clears both.
        bridge.screenshortLinstener(true, "onShot");
        assertTrue(main.startScreenshort);
        assertEquals(1, shadowOf(main.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        EventBusMessage shot = new EventBusMessage(); // what the observer posts for a new screenshot
        shot.eventName = "screenshort_send";
        shot.setObject("/sdcard/Pictures/Screenshots/s1.png");
        EventBus.getDefault().post(shot);
        // The posted path reaches window.onShot as a quoted string.
        assertTrue(script(web).contains("window.onShot('/sdcard/Pictures/Screenshots/s1.png')"));
        bridge.screenshortLinstener(false, "onShot");
        assertFalse(main.startScreenshort);
        assertTrue(shadowOf(main.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());

        bridge.downloadFile("http://127.0.0.1:9/file.zip", "onProgress");
        EventBusMessage progress = new EventBusMessage(); // what the download service posts
        progress.eventName = "js_download";
        progress.extraInt = 40;
        progress.setObject("http://127.0.0.1:9/file.zip");
        // The percent travels in extraInt and the URL in the object. The page callback gets both
        // as quoted strings, in that order: '40', then the URL.
        EventBus.getDefault().post(progress);
        assertTrue(script(web).contains("window.onProgress('40','http://127.0.0.1:9/file.zip')"));
    }

    /**
     * Sets both the package feature flag and the FingerprintManager shadow, so the two checks
     * agree. Returns the shadow so the test can report matches and failures.
     */
    private ShadowFingerprintManager sensor(boolean hardware, boolean enrolled) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, hardware);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(hardware);
        sensor.setHasEnrolledFingerprints(enrolled);
        return sensor;
    }


    @Test
    public void fingerprintAnswersOneOnAMatchAndZeroOnLockoutOrWithoutASensor() {
        // The sensor is configured before the activity starts.
        ShadowFingerprintManager sensor = sensor(true, true);
        MainActivity main = StartTest.startMain();
        WebView web = WebTabLoadTest.web(main);
        Bridge bridge = WebTabLoadTest.bridge(main);

        bridge.fingerprint("onFinger");
        assertEquals("请按下指纹按钮识别", ShadowToast.getTextOfLatestToast());
        sensor.authenticationSucceeds();
        StartTest.idle();
        // The result arrives through loadUrl as a javascript: URL with "1" in double quotes, not
        // through evaluateJavascript.
        assertEquals("javascript:onFinger(\"1\")", shadowOf(web).getLastLoadedUrl());

        bridge.fingerprint("onFinger");
        sensor.authenticationFails();
        // After the first failed try, the toast counts two more tries left. The third failure ends
        // the request with "0".
        assertEquals("还可以尝试2次", ShadowToast.getTextOfLatestToast());
        sensor.authenticationFails();
        sensor.authenticationFails();
        StartTest.idle();
        assertEquals("javascript:onFinger(\"0\")", shadowOf(web).getLastLoadedUrl());

        // no sensor: Samsung Pass is asked next and answers not supported
        sensor(false, false);
        bridge.fingerprint("noSensor");
        StartTest.idle();
        assertEquals("javascript:noSensor(\"0\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageDecidesWhetherItsAudioGoesOnInTheBackground() {
        // Built through a controller so the test can pause and resume the activity itself.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        StartTest.idle();
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        screen.pause(); // by default the page's audio may go on
        assertNull(audio.getLastAudioFocusRequest());
        screen.resume();

        WebTabLoadTest.bridge(screen.get()).audioBackstage("0");
        // After audioBackstage("0"), pausing asks for AUDIOFOCUS_GAIN_TRANSIENT. Resuming abandons
        // the focus through a listener.
        screen.pause(); // the app takes the focus, so the page's audio stops
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, audio.getLastAudioFocusRequest().durationHint);
        screen.resume(); // and hands it back
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void orientationPushTokenAndStepsAnswerThePage() {
        // The config fields are set before start, and the step counter is added to the sensor
        // manager before start. This gives the activity a counter to listen to when it is created.
        AppConfig config = AppConfig.getInstance(app);
        config.isOpenStep = true;
        config.isPushMessage = true;
        config.pushToken = "3";
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(stepCounter);
        MainActivity main = StartTest.startMain();
        WebView web = WebTabLoadTest.web(main);
        Bridge bridge = WebTabLoadTest.bridge(main);

        bridge.setScreenOrientation("2");
        // Orientation "2" requests landscape and is also stored under js_orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals("2", SpUtils.get(main, "js_orientation", ""));

        // the push stand-in answers at once with no token; a token from the push service reaches the same callback
        bridge.getToken("onToken");
        assertTrue(script(web).contains("window.onToken()"));
        // A local broadcast with action hw_push_callback carries the token in its token extra.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("hw_push_callback").putExtra("token", "tok-1"));
        assertTrue(script(web).contains("window.onToken('tok-1')"));

        // today's steps: the counter's readings since its first one of the day
        for (float total : new float[]{1000, 1025}) {
            // The readings are 1000 and then 1025, so today's count is 1025 - 1000 = 25. It is
            // sent to the callback as the string '25'.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                    .setValues(new float[]{total}).build());
        }
        bridge.getStepNum("onSteps");
        assertTrue(script(web).contains("window.onSteps('25')"));
    }
}
