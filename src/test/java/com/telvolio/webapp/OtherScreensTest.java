/*
 * Robolectric tests of the screens around the main one: the about page, the image gallery, the
 * deep-link entry activity and the orientation the page requests. Each test builds its activity
 * with Robolectric.buildActivity and an intent shaped as the app sends it, then checks views or
 * the next started intent. The orientation test shows that a value set through the main page's
 * bridge is applied by activities created afterwards. resetConfig drops the AppConfig instance
 * after each test.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.HtmlOpenApp;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.views.image.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @After
    public void resetConfig() {
        AppConfig.setInstance(null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", ((TextView) about.findViewById(R.id.navTitle)).getText().toString());
        String version = ((TextView) about.findViewById(R.id.tv_code)).getText().toString();
        // The version text only has to contain V1.0, so surrounding text is allowed.
        assertTrue(version.contains("V1.0"));
    }

    /**
     * Writes a blank 200 by 100 PNG into the cache dir and returns its path, giving the gallery
     * real files to decode.
     */
    private static String image(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void galleryShowsIndexAndTitleAndZooms() throws Exception {
        // the bundle WebFragmentHook.showWebImage sends
        Bundle bundle = new Bundle();
        // Three images with matching titles; index 1 opens on the second image, shown as 2/3
        // because the label is 1-based.
        bundle.putStringArrayList("list_image", new ArrayList<>(Arrays.asList(image("a.png"), image("b.png"), image("c.png"))));
        bundle.putStringArrayList("image_titles", new ArrayList<>(Arrays.asList("一", "二", "三")));
        bundle.putString("orientation", "1");
        bundle.putInt("index", 1);
        Intent intent = new Intent(app(), ViewPagerActivity.class).putExtra("bundle", bundle);
        ViewPagerActivity gallery = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        TextView index = gallery.findViewById(R.id.imageIndex);
        TextView title = gallery.findViewById(R.id.imageTitle);
        assertEquals("2/3", index.getText().toString());
        assertEquals("二", title.getText().toString());
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        PhotoView photo = null;
        // ViewPager keeps neighbouring pages as children, so the page on screen is the child whose
        // left edge equals the scroll position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                photo = pager.getChildAt(i).findViewById(R.id.imageView);
            }
        }
        // Images decode asynchronously, so the test waits up to 200 times 50 ms for a drawable
        // before reading the scale.
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
            Thread.sleep(50);
            StartTest.idle();
        }
        float before = scale(photo);
        long now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart at the same point form a double tap, which must multiply the
        // matrix scale by 2.5.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now + 150, now + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now + 150, now + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(before * 2.5f, scale(photo), 0.01f);

        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
        assertEquals("三", title.getText().toString());
    }

    /**
     * The nine values are the 3 by 3 image matrix, and MSCALE_X picks its horizontal scale.
     */
    private static float scale(PhotoView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void deepLinkOpensItsUrlInTheAppOrStartsTheApp() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse(app().getPackageName() + "://url=https://www.example.com/p?from=http://a.example.org/"));
        // Checks that the manifest routes this scheme to HtmlOpenApp.
        assertEquals(HtmlOpenApp.class.getName(),
                app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        HtmlOpenApp open = Robolectric.buildActivity(HtmlOpenApp.class, link).setup().get();
        Intent web = shadowOf(open).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/p?from=http://a.example.org/", web.getExtras().getString("url"));
        // HtmlOpenApp forwards the URL to WebActivity and finishes itself.
        assertTrue(open.isFinishing());

        // A link without url= starts the app from its splash screen.
        Intent plain = new Intent(Intent.ACTION_VIEW, Uri.parse(app().getPackageName() + "://home"));
        open = Robolectric.buildActivity(HtmlOpenApp.class, plain).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageRequestedOrientationAppliesToEveryScreen() {
        MainActivity main = StartTest.startMain();
        WebView page = (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();
        Bridge bridge = (Bridge) shadowOf(page).getJavascriptInterface("local_telvolio_obj");
        // Orientation "2" gives landscape on the main screen, and About and WebActivity, created
        // afterwards, request landscape too.
        bridge.setScreenOrientation("2");
        StartTest.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, about.getRequestedOrientation());
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                BrowserScreensTest.open(WebActivity.class, "https://www.example.com/", "")).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
    }
}
