/*
 * Checks the nav bar of web tabs, first as restyled by URL patterns from the part configuration,
 * with defaults on pages that match none. It then checks the bridge calls a page uses to set
 * buttons, title, colour and alpha and to hide the bar while scrolling. progressOn loads a URL and
 * reports partial progress; the bar is checked after that report. Each test starts from a fresh
 * AppConfig because it is cleared after every test, and one test sets navBarAlpha before start.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.settings.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The nav bar of a web tab, per page from part_config and from the page's script. */
@RunWith(RobolectricTestRunner.class)
public class WebTabNavTest {

    @After
    public void resetConfig() {
        AppConfig.setInstance(null);
    }

    private static WebView web(MainActivity main) {
        return (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();
    }

    /**
     * Progress 30 is below 100, so the page is still loading when the nav bar is checked.
     */
    private static void progressOn(WebView web, String url) {
        web.loadUrl(url);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        StartTest.idle();
    }

    @Test
    public void partConfigRestylesMatchingPagesAndOtherPagesGetTheDefaults() {
        MainActivity main = StartTest.startMain();
        // Switches to the second tab before loading. The assertions that follow depend on that
        // tab's part configuration.
        main.mTabHost.setCurrentTab(1);
        StartTest.idle();
        WebView web = web(main);
        progressOn(web, "https://www.example.com/mine/orders");
        assertEquals("我的", main.title.getText().toString());
        assertEquals(Color.WHITE, main.title.getCurrentTextColor());
        assertEquals(View.VISIBLE, main.share.getVisibility());
        main.share.performClick(); // rightFunction 7: reload
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // a page no pattern matches: the configured right button (0, share the page) comes back
        progressOn(web, "https://www.example.com/news");
        // A page that matches no pattern brings back right function "0", and its share button asks
        // the page for share info.
        assertEquals("0", main.dynamicRightNavigation);
        main.share.performClick();
        StartTest.idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("webToNavite.onWebShareInfo"));
        ((WebJsToNative) shadowOf(web).getJavascriptInterface("webToNavite"))
                .onWebShareInfo("标题", "内容", "https://www.example.com/a.png");
        StartTest.idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("内容\nhttps://www.example.com/news", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageScriptSetsButtonsTitleColourAlphaAndHidesBarsOnScroll() {
        // The configured alpha 0.5 is overridden below by the page's setNavBarAlpha("0.2", ...),
        // which gives about 0.2 × 255 = 51, within 1.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).navBarAlpha = "0.5";
        MainActivity main = StartTest.startMain();
        WebView web = web(main);
        Bridge bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
        bridge.ctrlNavLeftBtnFun("6", "", "1"); // back, kept across pages
        bridge.ctrlNavRightBtnFun("none", "", "0"); // not a function: hidden
        bridge.setTitleName("脚本标题", "#FF0000");
        bridge.navbarColor("#00FF00", "1");
        StartTest.idle();
        bridge.setNavBarAlpha("0.2", "0");
        StartTest.idle();
        assertEquals(View.VISIBLE, main.mLeftMenu.getVisibility());
        assertEquals(View.GONE, main.share.getVisibility());
        assertEquals("脚本标题", main.title.getText().toString());
        assertEquals(Color.RED, main.title.getCurrentTextColor());
        ColorDrawable navBackground = (ColorDrawable) main.mNavigateLayout.getBackground();
        assertEquals(0x00FF00, navBackground.getColor() & 0xFFFFFF);
        assertEquals(0.2 * 255, navBackground.getAlpha(), 1);
        shadowOf(web).setCanGoBack(true);
        main.mLeftMenu.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // After moving to another page, the left button "6" stays because it was set with "1", and
        // the script-set green background stays too.
        progressOn(web, "https://www.example.com/news");
        assertEquals("6", main.dynamicLeftNavigation);
        assertEquals(0x00FF00, ((ColorDrawable) main.mNavigateLayout.getBackground()).getColor() & 0xFFFFFF);

        // scrolling the page down hides the nav bar once the page asked for it; scrolling up shows it
        bridge.controlNavBarHide("1");
        long now = SystemClock.uptimeMillis();
        // A drag from y=400 up to y=200 scrolls the page down and collapses the bar to height 0.
        // Moving to y=600 brings the height back above 0.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 200, 0));
        StartTest.idle();
        assertEquals(0, main.mNavigateLayout.getLayoutParams().height);
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 600, 0));
        StartTest.idle();
        assertTrue(main.mNavigateLayout.getLayoutParams().height > 0);
    }
}
