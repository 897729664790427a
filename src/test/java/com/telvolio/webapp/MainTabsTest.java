/*
 * Robolectric tests of the main screen's bottom tabs. They cover how layout config sets tab
 * titles, colours and icons, how tel: and javascript: tab URLs run inside the page, and how a
 * remotely loaded icon keeps its selected look. They also cover a tab's sub-menu popup, and how
 * the page rewrites tabs, hides the tab bar and colours the status bar through the bridge. Config
 * edits made before start() shape the tabs, and resetConfig drops the instance after each test.
 */
package com.telvolio.webapp;

import static com.telvolio.webapp.MainScreen.bridge;
import static com.telvolio.webapp.MainScreen.config;
import static com.telvolio.webapp.MainScreen.js;
import static com.telvolio.webapp.MainScreen.start;
import static com.telvolio.webapp.MainScreen.touch;
import static com.telvolio.webapp.MainScreen.url;
import static com.telvolio.webapp.MainScreen.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.SelectorDrawables;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @After
    public void resetConfig() {
        AppConfig.setInstance(null);
    }

    private static View tab(MainActivity main, int index) {
        return main.mTabHost.getTabWidget().getChildTabViewAt(index);
    }

    private static int textColor(View tab) {
        return ((TextView) tab.findViewById(R.id.tab_title)).getCurrentTextColor();
    }

    @Test
    public void tabsFollowLayoutConfigAndTelOrScriptTabsRunInThePage() {
        // Tab 1 gets a tel: URL before start; touching it must set window.location.href in the
        // page instead of loading the URL.
        config().layoutConfig.getBottomConfig().getBottomItems().get(1).setUrl("tel:10086");
        MainActivity main = start();
        assertEquals(0, main.mTabHost.getCurrentTab());
        assertEquals("首页", ((TextView) tab(main, 0).findViewById(R.id.tab_title)).getText().toString());
        // The current tab 0 takes the selected colour, while the others keep the default colour.
        assertEquals(Color.parseColor("#FF4081"), textColor(tab(main, 0)));
        assertEquals(Color.parseColor("#757575"), textColor(tab(main, 1)));
        assertNotNull(((ImageView) tab(main, 2).findViewById(R.id.ivTabIcon)).getDrawable());

        touch(tab(main, 1));
        StartTest.idle();
        assertEquals("window.location.href = 'tel:10086'", js(main));
        // Changing the URL after start still applies, so the URL is read when the tab is touched.
        config().layoutConfig.getBottomConfig().getBottomItems().get(1).setUrl("javascript:share()");
        touch(tab(main, 1));
        StartTest.idle();
        assertEquals("javascript:(!function(){javascript:share()}())", js(main));
    }

    private static void waitForStates(StateListDrawable icon, int count) throws InterruptedException {
        // Polls up to 200 times at 100 ms, about 20 seconds, running posted work each time, until
        // the selector holds count states, then asserts that it got there.
        for (int i = 0; i < 200 && icon.getStateCount() < count; i++) {
            Thread.sleep(100);
            StartTest.idle();
        }
        assertTrue(icon.getStateCount() >= count);
    }

    @Test
    public void remoteTabIconKeepsItsSelectedLookWhenTheNormalImageComesFirst() throws Exception {
        // The latch orders the two downloads: the selected image waits until the test releases it,
        // so the normal image lands first.
        final CountDownLatch normalIn = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The path without its leading slash names a file under the drawable resources; a
                // missing file gets a 404.
                String png = request.getPath().substring(1);
                // the selected image is held back until the normal one is in
                if (png.endsWith("_sel.png")) {
                    normalIn.await(20, TimeUnit.SECONDS);
                }
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable", png))));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        try {
            StateListDrawable icon = SelectorDrawables.createSelector(RuntimeEnvironment.getApplication(),
                    server.url("/tab_home.png").toString(), server.url("/tab_home_sel.png").toString());
            // One state is expected once the normal image is in, and four after the selected one
            // arrives.
            waitForStates(icon, 1);
            normalIn.countDown();
            waitForStates(icon, 4);
            icon.setState(new int[]{android.R.attr.state_selected});
            Drawable selected = icon.getCurrent();
            icon.setState(new int[0]);
            // Selected and plain states must resolve to different drawables even though the
            // selected image arrived second.
            assertNotSame(selected, icon.getCurrent());
        } finally {
            // A second countDown does nothing if the latch is already at zero, and it releases a
            // waiting dispatcher if an assertion failed early.
            normalIn.countDown();
            server.shutdown();
        }
    }

    @Test
    public void tabWithSubMenuOpensItsPopupAndAnItemOpensItsPage() {
        MainActivity main = start();
        // Tab 2 has a sub-menu, so the touch opens a popup with two items instead of switching
        // tabs.
        assertTrue(touch(tab(main, 2)));
        PopupWindow popup = ReflectionHelpers.getField(main, "tabPopup");
        assertTrue(popup.isShowing());
        ListView items = popup.getContentView().findViewById(R.id.tabMenuList);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("帮助", items.getAdapter().getItem(0));

        // Item 1 loads its page in the current tab, which stays 0, and closes the popup.
        items.performItemClick(null, 1, 1);
        StartTest.idle();
        assertFalse(popup.isShowing());
        assertEquals(0, main.mTabHost.getCurrentTab());
        assertEquals("https://www.example.com/about", url(main));
    }

    @Test
    public void pageRewritesABottomTab() {
        MainActivity main = start();
        // The JSON names the tab by itemId and sets its title, colours, style and URL; with style
        // 3 the icon is gone, and selectId 1 selects the tab, so the green selected colour applies
        // and its URL loads.
        bridge(main).setBottomMenu("{\"itemId\":1,\"title\":\"消息\",\"colorDefault\":\"#000000\",\"colorSelect\":\"#00FF00\","
                + "\"style\":\"3\",\"url\":\"https://www.example.com/msg\",\"selectId\":1}");
        StartTest.idle();
        assertEquals("消息", ((TextView) tab(main, 1).findViewById(R.id.tab_title)).getText().toString());
        assertEquals(View.GONE, tab(main, 1).findViewById(R.id.ivTabIcon).getVisibility());
        assertEquals(1, main.mTabHost.getCurrentTab());
        assertEquals(Color.GREEN, textColor(tab(main, 1)));
        assertEquals("https://www.example.com/msg", url(main));

        // a tab turned into a built-in function runs it when selected
        bridge(main).setBottomMenu("{\"itemId\":0,\"function\":\"2\",\"selectId\":0}");
        StartTest.idle();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // an item past the last tab changes nothing
        bridge(main).setBottomMenu("{\"itemId\":3,\"title\":\"x\"}");
        assertEquals(3, main.mTabHost.getTabWidget().getTabCount());
    }

    @Test
    public void pageHidesAndShowsTheTabBarAndColoursTheStatusBar() {
        MainActivity main = start();
        // the page's progress applies controlHidenTabBar ("1": shown)
        shadowOf(web(main)).getWebChromeClient().onProgressChanged(web(main), 50);
        StartTest.idle();
        assertTrue(main.tabhostParent.getHeight() > 0);
        // A first argument of "0" collapses the tab bar to zero height, and "1" restores it as
        // visible.
        bridge(main).controlBottomTabLayout("0", "0");
        StartTest.idle();
        assertEquals(0, main.tabhostParent.getHeight());
        bridge(main).controlBottomTabLayout("1", "0");
        StartTest.idle();
        assertTrue(main.tabhostParent.getHeight() > 0);
        assertEquals(View.VISIBLE, main.tabhostParent.getVisibility());

        // navbarColor paints the barHeight view with the parsed colour.
        bridge(main).navbarColor("#FF0000", "0");
        StartTest.idle();
        assertEquals(Color.RED, ((ColorDrawable) main.barHeight.getBackground()).getColor());
    }
}
