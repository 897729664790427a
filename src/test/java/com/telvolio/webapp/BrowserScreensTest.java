/*
 * Robolectric tests for the in-app browser screens. Each test builds WebActivity or
 * ThirdpartyActivity from the same url/title intent and reaches the system WebView behind
 * X5Browser. It then feeds events to the browser's client objects or to the shadow WebView, and
 * checks visibility, dialogs, started activities and recorded navigation calls.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ThirdpartyActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.manager.AppManager;
import com.telvolio.webapp.settings.AppConfig;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserScreensTest {

    /**
     * Page URL for the WebActivity tests, compared with the shadow's last loaded URL to prove the
     * intent extra reached the page.
     */
    private static final String URL = "https://www.example.com/news";

    @After
    public void resetConfig() {
        // Runs after every test so that an AppConfig instance set during one test does not carry
        // into the next.
        AppConfig.setInstance(null);
    }

    /** The intent MainActivity and WebFragment start these screens with. */
    static Intent open(Class<?> screen, String url, String title) {
        // The extra keys must match the ones the screens read, or the load-URL and nav-title
        // assertions fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("url", url);
        intent.putExtra("titleText", title);
        return intent;
    }

    /** The system WebView the X5 view falls back to without the X5 core. */
    static WebView inner(X5Browser browser) {
        // The cast throws ClassCastException if getView returns anything but a WebView, so every
        // shadowOf check in these tests relies on this fallback.
        return (WebView) browser.getView();
    }

    @Test
    public void webActivityOpensTheUrlWithNavBarTitleErrorOverlayAndBack() {
        AppManager.getInstance().finishAll(); // screens of earlier tests; a deep link starts it alone
        // setup() drives create, start and resume, so the initial load has already happened before
        // the assertions run.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open(WebActivity.class, URL, "新闻")).setup().get();
        X5Browser browser = web.findViewById(R.id.browser);
        assertEquals(URL, shadowOf(inner(browser)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.navLayout).getVisibility());
        assertEquals("新闻", ((TextView) web.findViewById(R.id.navTitle)).getText().toString());

        browser.x5BrowserClient.onReceivedError(browser, -2, "offline", URL);
        // Index 1 relies on the browser sitting at index 0 of its parent, with the stub's inflated
        // layout placed after it.
        View error = ((ViewGroup) browser.getParent()).getChildAt(1); // inflated from vsErrorLayout
        assertEquals(View.VISIBLE, error.getVisibility());
        browser.x5BrowserClient.onPageFinished(browser, URL);
        assertEquals(View.GONE, error.getVisibility());
        // A second error after a finished page shows that the overlay can be shown again, not just
        // once.
        browser.x5BrowserClient.onReceivedError(browser, -2, "offline", URL);
        assertEquals(View.VISIBLE, error.getVisibility());

        // the only screen left: back opens the main screen
        web.findViewById(R.id.ivBack).performClick();
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity returns that intent.
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void webActivityFullScreenVideoShowsOverTheHiddenPage() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open(WebActivity.class, URL, "新闻")).setup().get();
        X5Browser browser = web.findViewById(R.id.browser);
        View video = new View(web);
        // The callback is left empty because this test never hides the video.
        browser.x5BrowserChromeClient.onShowCustomView(video, new IX5WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
            }
        });
        View full = web.findViewById(R.id.frameLayout);
        assertEquals(full, video.getParent());
        // INVISIBLE rather than GONE keeps the page's container in the layout while the video
        // covers it.
        assertEquals(View.INVISIBLE, ((View) browser.getParent()).getVisibility());
        // isShown also requires every ancestor to be visible, so this proves the full-screen frame
        // is actually on screen.
        assertTrue(full.isShown());
    }

    @Test
    public void longPressOnAnImageShowsTheSaveAndQrSheet() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open(WebActivity.class, URL, "新闻")).setup().get();
        WebView view = inner(web.findViewById(R.id.browser));
        // The fake hit-test result makes the long press look as if it landed on an image, which is
        // what selects the save and QR options.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "https://www.example.com/a.png"));
        // The registered listener is called directly instead of simulating a touch.
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.saveImage).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.qrCode).getVisibility());
        sheet.findViewById(R.id.cancel).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void thirdpartyBrowserGoesBackForwardReloadsAndCloses() {
        ThirdpartyActivity thirdparty = Robolectric.buildActivity(ThirdpartyActivity.class,
                open(ThirdpartyActivity.class, "https://www.example.com/a", "第三方")).setup().get();
        X5Browser browser = thirdparty.findViewById(R.id.browser);
        WebView view = inner(browser);
        assertEquals("https://www.example.com/a", shadowOf(view).getLastLoadedUrl());
        // the user followed a link to /b
        shadowOf(view).pushEntryToHistory("https://www.example.com/a");
        shadowOf(view).pushEntryToHistory("https://www.example.com/b");
        browser.x5BrowserClient.onPageFinished(browser, "https://www.example.com/b");
        assertTrue(thirdparty.findViewById(R.id.img_pre).isEnabled());
        assertFalse(thirdparty.findViewById(R.id.img_next).isEnabled());

        thirdparty.findViewById(R.id.img_pre).performClick();
        // The shadow only counts these calls, so each assertion checks that exactly one click
        // reached the WebView.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        thirdparty.findViewById(R.id.img_next).performClick();
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        thirdparty.findViewById(R.id.img_refresh).performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        thirdparty.findViewById(R.id.img_close).performClick();
        // Closing finishes the screen directly, with no start of another activity checked here.
        assertTrue(thirdparty.isFinishing());
    }
}
