package com.telvolio.webapp;

import static com.telvolio.webapp.MainScreen.config;
import static com.telvolio.webapp.MainScreen.start;
import static com.telvolio.webapp.MainScreen.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.settings.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainFeaturesTest {

    @After
    public void resetConfig() {
        AppConfig.setInstance(null);
    }

    private static boolean fullscreen(MainActivity main) {
        // True only when the window carries FLAG_FULLSCREEN.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void copyrightOpensItsPageVideoHidesTheNavBarAndRotationSwitchesFullscreen() {
        config().isCopyrightBtn = true;
        MainActivity main = start();
        TextView copyright = main.findViewById(R.id.copyright);
        assertEquals(View.VISIBLE, copyright.getVisibility());
        assertEquals("版权所有", copyright.getText().toString());
        copyright.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.com/copyright", page.getStringExtra("url"));

        WebChromeClient chrome = shadowOf(web(main)).getWebChromeClient();
        // A page entering full-screen video hides the navigation layout and shows frameLayout;
        // hiding the video brings the navigation back.
        chrome.onShowCustomView(new View(main), new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
            }
        });
        assertEquals(View.GONE, main.mNavigateLayout.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameLayout).getVisibility());
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());

        // The status-bar spacer's height before rotation, kept to compare after the round trip.
        int spacer = main.barHeight.getLayoutParams().height;
        Configuration rotated = new Configuration(main.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape turns full screen on, and portrait turns it off while leaving the spacer at
        // its original height.
        main.onConfigurationChanged(rotated);
        assertTrue(fullscreen(main));
        rotated.orientation = Configuration.ORIENTATION_PORTRAIT;
        main.onConfigurationChanged(rotated);
        assertFalse(fullscreen(main));
        assertEquals(spacer, main.barHeight.getLayoutParams().height);
    }

    @Test
    public void pushAndPedometerStartAsConfigured() {
        config().isPushMessage = true;
        config().isOpenStep = true;
        Context app = RuntimeEnvironment.getApplication();
        // The app's metadata gets a JPUSH_APPKEY entry in the package info Robolectric serves
        // before the screen starts.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("JPUSH_APPKEY", "key");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A step-counter sensor is registered so the pedometer has one to open.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // The static singleton is cleared so this start builds the step component anew.
        ReflectionHelpers.setStaticField(SportStepCommponent.class, "instance", null);

        start();
        // After start, pushToken reads 1 and the step component reports itself open.
        assertEquals("1", config().pushToken);
        assertTrue(SportStepCommponent.getStepInstance().isOpenStport());
    }
}
