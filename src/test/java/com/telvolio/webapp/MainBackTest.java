/*
 * Checks the main screen's back and hardware-key handling. Back walks the web history first; then,
 * depending on exitMode, the exit step shows a toast or asks with a ConfirmDialog. The menu key
 * and system-dialog broadcasts reach the page as JavaScript calls. Config fields are changed
 * before start(), and reset drops the config afterwards.
 */
package com.telvolio.webapp;

import static com.telvolio.webapp.MainScreen.config;
import static com.telvolio.webapp.MainScreen.js;
import static com.telvolio.webapp.MainScreen.start;
import static com.telvolio.webapp.MainScreen.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.settings.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainBackTest {

    @After
    public void resetConfig() {
        AppConfig.setInstance(null);
    }

    @Test
    public void backWalksTheHistoryThenAsksTwiceOrConfirmsAndKeysReachThePage() {
        config().isExitDialog = true;
        config().exitType = "0";
        config().exitMode = "1";
        MainActivity main = start();
        // Two history entries leave one step back to take.
        shadowOf(web(main)).pushEntryToHistory("https://www.example.com/");
        shadowOf(web(main)).pushEntryToHistory("https://www.example.com/a");

        main.onBackPressed();
        StartTest.idle();
        // The first back steps back once and also tells the page through onBack.
        assertEquals(1, shadowOf(web(main)).getGoBackInvocations());
        assertEquals("javascript:onBack();", js(main));
        // With no history left, exitMode 1 shows a toast asking for a second press.
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // exit_mode 0: the second press within two seconds asks first
        config().exitMode = "0";
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        StartTest.idle();
        assertEquals("javascript:onTask();", js(main));
        // A home press arrives as a close-system-dialogs broadcast with reason homekey, and the
        // page hears it through onHome.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        StartTest.idle();
        assertEquals("javascript:onHome();", js(main));
        // Recents reaches the page the same way as the menu key, through onTask.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        StartTest.idle();
        assertEquals("javascript:onTask();", js(main));
    }

    @Test
    public void backTwiceQuicklyWalksTwoPagesAndWithoutExitDialogStillGoesBack() {
        config().isExitDialog = true;
        config().exitType = "1";
        config().exitMode = "0";
        MainActivity main = start();
        // Four entries give three steps back.
        for (String page : new String[]{"", "a", "b", "c"}) {
            shadowOf(web(main)).pushEntryToHistory("https://www.example.com/" + page);
        }
        main.onBackPressed();
        main.onBackPressed();
        // Two quick presses each step back once instead of being taken as an exit.
        assertEquals(2, shadowOf(web(main)).getGoBackInvocations());
        // No exit dialog was created while history remained.
        assertNull(ReflectionHelpers.getField(main, "quitDialog"));
        // Turning the exit dialog off must not change how back walks history.
        config().isExitDialog = false;
        main.onBackPressed();
        assertEquals(3, shadowOf(web(main)).getGoBackInvocations());
    }

    @Test
    public void backGoesBackInTheX5Engine() {
        // webType 1 switches the page to the X5 engine, whose inner view is a WebView under
        // Robolectric.
        config().webType = "1";
        config().x5VideoFull = false;
        config().isExitDialog = false;
        MainActivity main = start();
        WebView inner = (WebView) ((WebFragment) main.getCurrentFragment()).getX5Browser().getView();
        shadowOf(inner).pushEntryToHistory("https://www.example.com/");
        shadowOf(inner).pushEntryToHistory("https://www.example.com/a");
        main.onBackPressed();
        assertEquals(1, shadowOf(inner).getGoBackInvocations());
    }
}
