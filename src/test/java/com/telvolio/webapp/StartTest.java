/*
 * Robolectric tests of launch and the main screen: first-launch guide pages, the later-launch
 * countdown, MainActivity's tabs, nav bar, page layout and left drawer. The class also holds
 * static helpers that the other test classes call. These advance the main looper, poll for the
 * screen the splash's timer thread starts, build MainActivity, and read the URL its current web
 * fragment loaded. Tests change AppConfig fields in place, and the @After hook clears the
 * singleton afterwards.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.SpUtils;
import com.telvolio.webapp.views.GuideViewPager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void resetConfig() {
        // Clearing the singleton keeps config edits such as startPageTime or navBarAlpha out of
        // the next test.
        AppConfig.setInstance(null);
    }

    static void idle() {
        // Advances simulated time by one second and runs each main-looper task due in that span,
        // so posted UI work completes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits (bounded) for the splash screen's timer thread to start the next screen. */
    static Intent nextStarted(SplashActivity splash) throws InterruptedException {
        // The next screen is started from another thread, so real time must pass. This checks up
        // to 200 times at 100 ms intervals, about 20 s. peek leaves the intent queued, get then
        // removes and returns it, and the result is null if none arrived.
        for (int i = 0; i < 200 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    static MainActivity startMain() {
        // setup drives create, start and resume, so the activity is fully shown before the idle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during setup before the caller makes assertions.
        idle();
        return main;
    }

    static String loadedUrl(MainActivity main) {
        // Assumes the current fragment is a WebFragment whose browser is a WebView; any other type
        // throws ClassCastException.
        WebView view = (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void firstLaunchShowsGuidePagesAndTheLastEntersTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GuideViewPager pager = splash.findViewById(R.id.page);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Two guide pages. Selecting index 1 and then calling onTouchLast acts as touching the
        // last page.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        splash.onTouchLast();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchCountsDownToMain() throws InterruptedException {
        // The version code under isfirst skips the guide, and startPageTime 1 gives a one-second
        // countdown.
        SpUtils.put(RuntimeEnvironment.getApplication(), "isfirst", AppUtils.getVersionCode(RuntimeEnvironment.getApplication()));
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).startPageTime = "1";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainShowsTabsAndNavAndEachTabLoadsItsUrl() {
        MainActivity main = startMain();
        // Three tabs, with the tab at index 1 showing the title checked here, the nav bar visible,
        // and the first tab's page loaded.
        assertEquals(3, main.mTabHost.getTabWidget().getTabCount());
        assertEquals("我的", ((TextView) main.mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.navLayout).getVisibility());
        assertEquals("首页", main.title.getText().toString());
        assertEquals("https://www.example.com/", loadedUrl(main));

        // Switching tabs makes the current fragment's browser load that tab's own URL.
        main.mTabHost.setCurrentTab(1);
        idle();
        assertEquals("https://www.example.com/mine", loadedUrl(main));
    }

    /** Top and bottom of a view in the window. */
    private static int[] span(View view) {
        // getLocationInWindow fills x then y, so index 1 is the top and adding the height gives
        // the bottom. For example, y 120 with height 300 spans 120 to 420.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[]{at[1], at[1] + view.getHeight()};
    }

    @Test
    public void pageSitsBetweenOpaqueBarsAndUnderASeeThroughNavBar() {
        // shipped config: NavBarAlpha 1 and TabbarAlpha 1
        MainActivity main = startMain();
        View page = ((WebFragment) main.getCurrentFragment()).getBrowser();
        // With both bars opaque, the page starts at or below the nav bar's bottom and ends at or
        // above the tab bar's top.
        assertTrue(span(page)[0] >= span(main.mNavigateLayout)[1]);
        assertTrue(span(page)[1] <= span(main.mTabHost.getTabWidget())[0]);
        // A WebActivity is built from BrowserScreensTest.open's intent, and its window must not
        // carry FLAG_FULLSCREEN.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, BrowserScreensTest.open(WebActivity.class, "https://www.example.com/", "")).setup().get();
        assertEquals(0, web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        // Both the raw alpha and the value AppUtils.toAlphaValue derives from it are set, so the
        // two config fields agree.
        config.navBarAlpha = "0.5";
        config.navBarAlphaValue = AppUtils.toAlphaValue("0.5");
        // A new MainActivity is needed to pick up the changed config.
        main = startMain();
        page = ((WebFragment) main.getCurrentFragment()).getBrowser();
        // With a see-through nav bar the page top now lies above the nav bar's bottom, so the page
        // extends under it, while the check against the tab bar is unchanged.
        assertTrue(span(page)[0] < span(main.mNavigateLayout)[1]);
        assertTrue(span(page)[1] <= span(main.mTabHost.getTabWidget())[0]);
    }

    @Test
    public void leftDrawerOpensWithMenuItems() {
        MainActivity main = startMain();
        ListView items = main.findViewById(R.id.listView);
        // Two menu entries in the drawer list, checked before the drawer is opened.
        assertEquals(2, items.getAdapter().getCount());
        main.openLeftMenu();
        idle();
        DrawerLayout drawer = main.mDrawerLayout;
        drawer.computeScroll(); // the frame that would run the slide animation
        assertTrue(drawer.isDrawerVisible(Gravity.START));
    }
}
