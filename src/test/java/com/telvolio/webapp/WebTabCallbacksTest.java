package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Job 10: audio focus, screen orientation, push token and step count answer the page. */
@RunWith(RobolectricTestRunner.class)
public class WebTabCallbacksTest {

    @After
    public void reset() {
        AppConfig.setInstance(null);
        AppGlobals.audioFocusMode = "1";
        AppGlobals.pendingCallback = null;
    }

    private static WebView web(MainActivity main) {
        return (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();
    }

    private static Bridge bridge(MainActivity main) {
        return (Bridge) shadowOf(web(main)).getJavascriptInterface("local_telvolio_obj");
    }

    @Test
    public void pageDecidesWhetherItsAudioKeepsPlayingInTheBackground() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        StartTest.idle();
        MainActivity main = screen.get();
        ShadowAudioManager audio = shadowOf((AudioManager) main.getSystemService(Context.AUDIO_SERVICE));
        screen.pause(); // by default the page's audio may go on in the background
        assertNull(audio.getLastAudioFocusRequest());
        screen.resume();

        bridge(main).audioBackstage("0");
        screen.pause(); // the app takes the focus, so the page's audio stops
        assertNotNull(audio.getLastAudioFocusRequest());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, audio.getLastAudioFocusRequest().durationHint);
        screen.resume(); // and hands it back
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void orientationPushTokenAndStepsAnswerThePage() {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.isOpenStep = true;
        config.isPushMessage = true;
        config.pushToken = "3";
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensorShadow = shadowOf(sensors);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensorShadow.addSensor(stepCounter);
        MainActivity main = StartTest.startMain();
        WebView web = web(main);
        Bridge bridge = bridge(main);

        bridge.setScreenOrientation("2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals("2", SpUtils.get(main, "js_orientation", ""));

        // the push stand-in answers at once with no token; a token from the push service reaches the same callback
        bridge.getToken("onToken");
        StartTest.idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.onToken()"));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("hw_push_callback").putExtra("token", "tok-1"));
        StartTest.idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.onToken('tok-1')"));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.com.jsyh.pushlibrary.jpush.setTag")
                .putExtra("callback", "onTag").putExtra("result", "0"));
        StartTest.idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.onTag('0')"));

        // today's steps: counter readings since the first one of the day
        sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1000}).build());
        sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1025}).build());
        bridge.getStepNum("onSteps");
        StartTest.idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.onSteps('25')"));
    }
}
