package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.settings.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the page's fingerprint check through FingerprintIdentify and Android's fingerprint manager. */
@RunWith(RobolectricTestRunner.class)
public class WebTabFingerprintTest {

    @After
    public void resetConfig() {
        AppConfig.setInstance(null);
    }

    private static ShadowFingerprintManager sensor(boolean hardware, boolean enrolled) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, hardware);
        ShadowFingerprintManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(hardware);
        sensor.setHasEnrolledFingerprints(enrolled);
        return sensor;
    }

    private static String answer(WebView web) {
        StartTest.idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void matchAnswersOneAndThreeWrongFingersLockOutWithZero() {
        ShadowFingerprintManager sensor = sensor(true, true);
        MainActivity main = StartTest.startMain();
        WebView web = (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();
        Bridge bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");

        bridge.fingerprint("onFinger");
        assertEquals("请按下指纹按钮识别", ShadowToast.getTextOfLatestToast());
        sensor.authenticationSucceeds();
        assertEquals("javascript:onFinger(\"1\")", answer(web));

        bridge.fingerprint("onFinger2");
        sensor.authenticationFails();
        assertEquals("还可以尝试2次", ShadowToast.getTextOfLatestToast());
        sensor.authenticationFails();
        assertEquals("还可以尝试1次", ShadowToast.getTextOfLatestToast());
        sensor.authenticationFails();
        assertEquals("javascript:onFinger2(\"0\")", answer(web));
    }

    @Test
    public void withoutAnEnrolledFingerOrSensorThePageGetsZeroAtOnce() {
        sensor(true, false);
        MainActivity main = StartTest.startMain();
        WebView web = (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();
        Bridge bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
        bridge.fingerprint("noFinger");
        assertEquals("javascript:noFinger(\"0\")", answer(web));

        // no sensor at all: Samsung Pass is asked next and answers not supported
        sensor(false, false);
        bridge.fingerprint("noSensor");
        assertEquals("javascript:noSensor(\"0\")", answer(web));
        bridge.checkFingerprint("canFinger");
        StartTest.idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.canFinger('0')"));
    }
}
