/*
 * Robolectric tests of the main screen's navigation controls: the nav bar's right button and its
 * popup menu, the float menu, the built-in function codes run through menuItemClick, the left
 * drawer and the red-packet button. Each test sets the shared AppConfig through
 * MainScreen.config() before MainScreen.start(), because the activity reads it while starting.
 * resetConfig drops the instance after every test. Results are read back from Robolectric shadows:
 * the next started intent, the shadow WebView's reload, back and forward counts and its last URL
 * or script, toasts and dialogs. StartTest.idle() runs posted work between an action and its
 * check.
 */
package com.telvolio.webapp;

import static com.telvolio.webapp.MainScreen.bridge;
import static com.telvolio.webapp.MainScreen.config;
import static com.telvolio.webapp.MainScreen.js;
import static com.telvolio.webapp.MainScreen.start;
import static com.telvolio.webapp.MainScreen.url;
import static com.telvolio.webapp.MainScreen.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.component.QRCodeScanActivity;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainNavTest {

    /**
     * Clearing the singleton makes the next test's config() build a fresh AppConfig, so fields set
     * here, such as navBarRightBtnFunction or isRedPack, reach no later test.
     */
    @After
    public void resetConfig() {
        AppConfig.setInstance(null);
    }

    /** Lets the drawer's slide run to its end, as the frames would. */
    private static void settle(DrawerLayout drawer) {
        StartTest.idle();
        // The first idle runs the posted open or close, computeScroll advances the drawer's
        // scroller, and the second idle runs whatever that posts, so isDrawerOpen or
        // isDrawerVisible can be checked right after.
        drawer.computeScroll();
        StartTest.idle();
    }

    /**
     * Names what the activity last started: the component's class name for an explicit intent,
     * otherwise the intent's action (a chooser, for instance), or null when nothing was started.
     * getNextStartedActivity consumes the intent, so each call sees a newer one.
     */
    private static String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /**
     * Runs a built-in function the way a menu item does: a bare LayoutItem carries only the
     * function code and an optional URL and goes to menuItemClick, and idle lets posted work
     * finish before the caller asserts.
     */
    private static void run(MainActivity main, String function, String url) {
        LayoutItem item = new LayoutItem();
        item.setFunctionFlag(function);
        item.setUrl(url);
        main.menuItemClick(item);
        StartTest.idle();
    }

    @Test
    public void navBarTakesConfigColoursAndItsMenuItemRunsItsFunction() {
        // Set before start() so the right button is built with function 10, which the test then
        // sees opening the popup menu.
        config().navBarRightBtnFunction = "10";
        MainActivity main = start();
        assertEquals(config().navColorInt, ((ColorDrawable) main.mNavigateLayout.getBackground()).getColor());
        assertEquals(config().navTextColorInt, main.title.getCurrentTextColor());
        assertEquals(View.VISIBLE, main.share.getVisibility());

        main.share.performClick();
        // The popup is a private field, so it is read by reflection.
        PopupWindow menu = ReflectionHelpers.getField(main, "popupMenu");
        assertTrue(menu.isShowing());
        RecyclerView items = menu.getContentView().findViewById(R.id.navMenuList);
        // A RecyclerView binds no rows until it is measured and laid out; the 400 by 400 pass
        // gives it room for at least the second row used below.
        items.measure(400, 400);
        items.layout(0, 0, 400, 400);
        assertEquals("扫一扫", ((TextView) items.getChildAt(1).findViewById(R.id.text)).getText().toString());
        // Clicking row 1's rlView must both dismiss the popup and start QRCodeScanActivity.
        items.getChildAt(1).findViewById(R.id.rlView).performClick();
        StartTest.idle();
        assertFalse(menu.isShowing());
        assertEquals(QRCodeScanActivity.class.getName(), started(main));

        // the left button runs its function (9: the left menu) in the current tab
        main.mLeftMenu.performClick();
        settle(main.mDrawerLayout);
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void floatMenuShowsItsItemsAndAnItemRunsItsFunction() {
        MainActivity main = start();
        main.findViewById(R.id.floatMenu).performClick();
        PopupWindow menu = ReflectionHelpers.getField(main, "floatMenuPopup");
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) menu.getContentView();
        assertEquals(1, items.getChildCount());
        items.getChildAt(0).performClick();
        StartTest.idle();
        assertFalse(menu.isShowing());
        assertEquals(1, shadowOf(web(main)).getReloadInvocations());
    }

    @Test
    public void builtInFunctionsReachTheirTargets() {
        // The exit mode is fixed before start() so that the function 8 run below has a known
        // setting; with it, the test expects a dialog.
        config().exitMode = "0";
        MainActivity main = start();
        // Two history entries put the page where going back is possible, for the back and forward
        // counts checked below.
        shadowOf(web(main)).pushEntryToHistory("https://www.example.com/");
        shadowOf(web(main)).pushEntryToHistory("https://www.example.com/a");

        run(main, "2", null);
        assertEquals(AboutActivity.class.getName(), started(main));
        run(main, "3", null);
        assertTrue(shadowOf(web(main)).wasClearCacheCalled());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        run(main, "4", null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("browserListDialog") != null);
        // Functions 6 and 5 run back to back and must cause exactly one goBack and one goForward
        // on the shadow WebView.
        run(main, "6", null);
        run(main, "5", null);
        assertEquals(1, shadowOf(web(main)).getGoBackInvocations());
        assertEquals(1, shadowOf(web(main)).getGoForwardInvocations());
        run(main, "7", null);
        assertEquals(1, shadowOf(web(main)).getReloadInvocations());
        // A javascript: URL is evaluated, not loaded, and is wrapped in an immediately run
        // function: javascript:alert(1) becomes javascript:(!function(){javascript:alert(1)}()).
        // An ordinary URL goes to loadUrl instead, as the next call shows.
        run(main, "11", "javascript:alert(1)");
        assertEquals("javascript:(!function(){javascript:alert(1)}())", js(main));
        run(main, "11", "https://www.example.com/custom");
        assertEquals("https://www.example.com/custom", url(main));
        run(main, "9", null);
        settle(main.mDrawerLayout);
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.START));
        run(main, "8", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Function 0 starts a chooser intent, so started() returns ACTION_CHOOSER instead of a
        // class name.
        run(main, "0", null);
        assertEquals(Intent.ACTION_CHOOSER, started(main));

        // nav button function 1 shares the shareText setting
        config().navBarRightBtnFunction = "1";
        // The config change after start still takes effect, because the button's function is read
        // at click time. The chooser wraps the real share intent in EXTRA_INTENT, so the text is
        // read from that inner intent.
        main.share.performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("推荐一个好用的应用: https://www.example.com/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leftMenuListsItsItemsAndOpensAndClosesFromButtonAndPage() {
        LayoutItem link = new LayoutItem();
        link.setName("链接");
        link.setUrl("https://www.example.com/left");
        // One link item is added to the left config before start; the list then holds three
        // entries.
        config().layoutConfig.getLeftConfig().getItems().add(link);
        MainActivity main = start();
        DrawerLayout drawer = main.mDrawerLayout;
        ListView items = main.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_icon).getVisibility());
        assertEquals(3, items.getAdapter().getCount());

        main.mLeftMenu.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Positions are 0-based: position 1 starts AboutActivity, 2 is the added link and 0 starts
        // a chooser.
        items.performItemClick(null, 1, 1);
        assertEquals(AboutActivity.class.getName(), started(main));
        items.performItemClick(null, 2, 2);
        // The link loads in the page and closes the drawer; isDrawerVisible turns false only once
        // the slide has fully ended, hence the settle.
        settle(drawer);
        assertEquals("https://www.example.com/left", url(main));
        assertFalse(drawer.isDrawerVisible(Gravity.START));

        // The page can open ("1") and close ("0") the drawer through the bridge, the same as the
        // button.
        bridge(main).controlLeftMenuLayout("1");
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        bridge(main).controlLeftMenuLayout("0");
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        items.performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_CHOOSER, started(main));
    }

    @Test
    public void redPacketButtonOpensThePageTheServerNamed() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"datas\":{\"title\":\"红包\",\"url\":\"https://www.example.com/red\"}}"));
        server.start();
        String redPacketUrl = AppGlobals.redPacketUrl;
        // MockWebServer answers the red-packet request with a title and URL; the global endpoint
        // is pointed at it here and restored in finally.
        AppGlobals.redPacketUrl = server.url("/red").toString();
        try {
            config().isRedPack = true;
            config().navBarRightBtnFunction = "12";
            final MainActivity main = start();
            // Finishing a page load triggers the red-packet request; takeRequest waits up to 20
            // seconds for it and checks its path.
            shadowOf(web(main)).getWebViewClient().onPageFinished(web(main), "https://www.example.com/");
            assertEquals("/red", server.takeRequest(20, TimeUnit.SECONDS).getPath());
            // The response arrives asynchronously, so the button is clicked until a start is
            // recorded; peek leaves that intent for the getNextStartedActivity call after the
            // wait.
            LaunchUpkeepTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    main.share.performClick();
                    return shadowOf(main).peekNextStartedActivity() != null;
                }
            });
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("红包", next.getStringExtra("titleText"));
            assertEquals("https://www.example.com/red", next.getStringExtra("url"));
        } finally {
            // Resets the endpoint and the title and page URL that the response filled, so later
            // tests do not see them.
            AppGlobals.redPacketUrl = redPacketUrl;
            AppGlobals.redPacketTitle = "";
            AppGlobals.redPacketPageUrl = "";
            server.shutdown();
        }
    }
}
