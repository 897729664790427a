package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.settings.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Job 6: the long-press sheet on an image or a link of a web tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so the QR code in the image can be read
public class WebTabLongPressTest {

    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        AppConfig.setInstance(null);
        if (server != null) {
            server.shutdown();
        }
    }

    private static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static Dialog longPress(WebFragment tab, WebView web, int type, String extra) {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        assertTrue(tab.onLongClick(web));
        StartTest.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void waitFor(Runnable idle, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            Thread.sleep(100);
            idle.run();
        }
    }

    @Test
    public void imageAndLinkSheetsReachTheirResults() throws Exception {
        server = new MockWebServer();
        byte[] png = qrPng("https://www.example.com/from-qr");
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        server.start();
        final String image = server.url("/code.png").toString();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = StartTest.startMain();
        WebFragment tab = (WebFragment) main.getCurrentFragment();
        final WebView web = (WebView) tab.getBrowser();
        Runnable idle = new Runnable() {
            public void run() {
                StartTest.idle();
            }
        };

        Dialog sheet = longPress(tab, web, WebView.HitTestResult.IMAGE_TYPE, image);
        assertEquals(View.GONE, sheet.findViewById(R.id.srcImageLayout).getVisibility());
        sheet.findViewById(R.id.copyImageUrl).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(image, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // save image: downloaded into the app's folder on external storage, then handed to the media scanner
        longPress(tab, web, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.saveImage).performClick();
        waitFor(idle, () -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(png.length, saved.length());
        assertEquals("图片路径：" + saved.getPath(), ShadowToast.getTextOfLatestToast());

        // QR code in the image: decoded, and its http text opened in the tab
        longPress(tab, web, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.qrCode).performClick();
        waitFor(idle, () -> "https://www.example.com/from-qr".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("https://www.example.com/from-qr", shadowOf(web).getLastLoadedUrl());

        String link = "https://www.example.com/link";
        sheet = longPress(tab, web, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        assertEquals(View.GONE, sheet.findViewById(R.id.type1).getVisibility());
        sheet.findViewById(R.id.copyUrl).performClick();
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(tab, web, WebView.HitTestResult.SRC_ANCHOR_TYPE, link).findViewById(R.id.openBrowser).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link), view.getData());
    }

    @Test
    public void configDecidesWhatTheSheetOffers() {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        MainActivity main = StartTest.startMain();
        WebFragment tab = (WebFragment) main.getCurrentFragment();
        WebView web = (WebView) tab.getBrowser();
        config.isQrcode = false;
        Dialog sheet = longPress(tab, web, WebView.HitTestResult.IMAGE_TYPE, "https://www.example.com/a.png");
        assertEquals(View.GONE, sheet.findViewById(R.id.qrCode).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.saveImage).getVisibility());
        sheet.dismiss();

        // a link with neither copy nor browser allowed: no sheet; long press switched off: no sheet either
        config.longClickCopyUrl = false;
        config.isBrowser = false;
        assertSame(sheet, longPress(tab, web, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://www.example.com/l"));
        config.isLongClick = false;
        assertSame(sheet, longPress(tab, web, WebView.HitTestResult.IMAGE_TYPE, "https://www.example.com/a.png"));
        config.isLongClick = true;
        config.longClickCopyUrl = true;
        assertNotSame(sheet, longPress(tab, web, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://www.example.com/l"));
    }
}
