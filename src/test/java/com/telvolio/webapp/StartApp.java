/*
 * Runs one full start and prints what MainActivity shows. The splash is built, the guide is left
 * with onTouchLast, StartTest.nextStarted waits for the intent the splash starts, and MainActivity
 * is built from that intent. The nav title, each tab's title and the URL the current web fragment
 * loaded are then printed.
 */
package com.telvolio.webapp;

import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app in Robolectric from the launcher SplashActivity through
 * to MainActivity and prints what the main screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // onTouchLast is what the last guide page triggers, so calling it moves straight on to the
        // next screen.
        splash.onTouchLast();
        Intent next = StartTest.nextStarted(splash);
        // MainActivity is built from the exact intent the splash started, so any extras it carries
        // reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StartTest.idle();
        System.out.println("activity:  " + main.getClass().getSimpleName());
        System.out.println("nav title: " + main.title.getText());
        TabWidget tabs = main.mTabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ":     " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title)).getText());
        }
        System.out.println("loaded:    " + StartTest.loadedUrl(main));
    }
}
