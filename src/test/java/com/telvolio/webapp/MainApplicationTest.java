/*
 * Checks what the application sets up at start: AppConfig loaded from the bundled config with its
 * tab and menu layouts, the API client's logging, the IP-entry table and one banner page
 * transformer. Each test reads the config through the singleton and resets it afterwards, so edits
 * such as turning off the bottom menu stay inside that test.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.banner.transformer.FlipTransformer;
import com.telvolio.webapp.db.entity.IpEntry;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @After
    public void resetConfig() {
        // Clearing the singleton makes the next getInstance load the config again.
        AppConfig.setInstance(null);
    }

    private AppConfig config() {
        return AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startLoadsAppConfigAndLayouts() {
        AppConfig config = config();
        // Expected values mirror the config bundled with the app, so editing that config means
        // editing these.
        assertEquals("https://www.example.com/", config.mainUrl);
        List<LayoutItem> tabs = config.layoutConfig.getBottomConfig().getBottomItems();
        assertEquals(3, tabs.size());
        assertEquals("首页", tabs.get(0).getName());
        // the selected tab carries mainUrl
        assertEquals(config.mainUrl, tabs.get(0).getMainUrl());
        assertEquals(2, config.layoutConfig.getLeftConfig().getItems().size());
        // an item's divider stays the item's and leaves the whole menu's alone
        assertTrue(config.layoutConfig.getLeftConfig().toString().contains("divider='null'"));
        assertTrue(config.isLeftMenu);
        // Colors are held as parsed ints, so they are compared with Color.parseColor of the same
        // hex.
        assertEquals(Color.parseColor("#3F51B5"), config.navColorInt);
        assertEquals(Color.parseColor("#303F9F"), config.statusBarColorInt);
        assertEquals("255", config.navBarAlphaValue);
        assertEquals(604800L, config.cacheTimeMillis);
        // drawableIds maps the key "0" to a drawable resource id.
        assertEquals(Integer.valueOf(R.drawable.js_share), config.drawableIds.get("0"));
        // A resolved resource id is positive, which is all that can be checked here.
        assertTrue(config.leftBgImageId > 0);
        assertEquals(2, config.guideImages.getItem().size());
        assertEquals(1, config.uiTheme.items.size());
    }

    @Test
    public void withoutBottomMenuOneUntitledTabCarriesMainUrl() {
        AppConfig config = config();
        config.isBottomMenu = false;
        // init runs again so the changed flag takes effect on the config already loaded.
        config.init(RuntimeEnvironment.getApplication());
        List<LayoutItem> tabs = config.layoutConfig.getBottomConfig().getBottomItems();
        assertEquals(1, tabs.size());
        assertEquals("", tabs.get(0).getTitle());
        assertEquals(config.mainUrl, tabs.get(0).getMainUrl());
    }

    @Test
    public void invalidTabsAndMenuItemsAreAllDropped() {
        AppConfig config = config();
        List<LayoutItem> tabs = config.layoutConfig.getBottomConfig().getBottomItems();
        // Blank items go in front of the tabs and at the end of the left menu.
        tabs.add(0, new LayoutItem());
        tabs.add(0, new LayoutItem());
        List<LayoutItem> left = config.layoutConfig.getLeftConfig().getItems();
        left.add(new LayoutItem());
        left.add(new LayoutItem());
        config.init(RuntimeEnvironment.getApplication());
        // The held list references shrink back, so init filters the existing lists in place rather
        // than replacing them.
        assertEquals(3, tabs.size());
        assertEquals("首页", tabs.get(0).getName());
        assertEquals(2, left.size());
    }

    @Test
    public void apiBodiesStayOutOfTheLogOfANonDebuggableApp() throws Exception {
        final StringBuilder log = new StringBuilder();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { log.append(record.getMessage()).append('\n'); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // OkHttp's JVM logging goes through java.util.logging under the OkHttpClient class name,
        // so a handler here sees any body it logs.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(handler);
        MockWebServer server = new MockWebServer();
        // red-secret is the marker that must not reach the log.
        server.enqueue(new MockResponse().setBody("{\"datas\":{\"title\":\"red-secret\"}}"));
        try {
            // execute runs the call synchronously, so any logging is over before the finally block
            // removes the handler.
            MainApplication.getServerAPI().getRedPacket(server.url("/red").toString()).execute();
        } finally {
            server.shutdown();
            // The handler is removed so later tests don't write into this log.
            Logger.getLogger(OkHttpClient.class.getName()).removeHandler(handler);
        }
        assertFalse(log.toString().contains("red-secret"));
    }

    @Test
    public void ipEntriesGoInAndComeBack() {
        // The entry is stored, loaded back with its host and match value, and seen by the config's
        // own IP-entry list.
        MainApplication.ipDao.insert(new IpEntry(null, "ads.example.com", 1, 0));
        List<IpEntry> all = MainApplication.ipDao.loadAll();
        assertEquals(1, all.size());
        assertEquals("ads.example.com", all.get(0).getHots());
        assertEquals(0, all.get(0).getMatch());
        assertEquals(1, config().getIpEntries().size());
    }

    @Test
    public void pageTransformerHandsPagesOnByPosition() {
        View page = new View(RuntimeEnvironment.getApplication());
        page.layout(0, 0, 100, 100);
        FlipTransformer flip = new FlipTransformer();
        // For a 100-pixel-wide page, translationX = -width × position: position -0.25 gives 25,
        // and the page stays visible.
        flip.transformPage(page, -0.25f);
        assertEquals(25f, page.getTranslationX(), 0.01f);
        assertEquals(View.VISIBLE, page.getVisibility());
        // Position 0.75 gives -75 and hides the page.
        flip.transformPage(page, 0.75f);
        assertEquals(-75f, page.getTranslationX(), 0.01f);
        assertEquals(View.INVISIBLE, page.getVisibility());
        // At 1.5 the translation stays at -75 from the previous call and the page is not visible,
        // so pages beyond 1 are not moved.
        flip.transformPage(page, 1.5f);
        assertEquals(-75f, page.getTranslationX(), 0.01f);
        assertFalse(page.getVisibility() == View.VISIBLE);
    }
}
