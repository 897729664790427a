/*
 * Robolectric tests that drive the web tab's two bottom sheets through a started MainActivity. The
 * long-press sheet is reached by faking the WebView's hit-test result and calling the fragment's
 * onLongClick. The upload sheet is reached by calling the chrome client's onShowFileChooser with a
 * recording callback. Each sheet entry is clicked, and its effect is read back from Robolectric
 * shadows: the clipboard, broadcast intents, toasts, the last loaded URL and activities started
 * for a result. A MockWebServer serves a generated QR-code PNG to the image entries, and because
 * their work finishes later, the test polls with waitFor.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web tab's long-press sheet and its file-upload sheet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so the QR code in an image can be read
public class WebTabSheetsTest {

    /**
     * The Robolectric application whose shadow grants permissions and records the broadcasts that
     * the save entry sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per test method, so each test gets its own server; only the
     * long-press test starts it.
     */
    private MockWebServer server = new MockWebServer();
    /**
     * Set to true only by the callback that fileInput builds. It tells "the page was answered with
     * null" apart from "the page was never answered", since files is null in both cases.
     */
    private boolean answered;
    /**
     * The Uri array the page's callback last received; it is reset to null by each fileInput call.
     */
    private Uri[] files;

    @Before
    public void setUp() {
        // Storage and camera permissions are granted before every test, for the save-to-storage
        // and camera paths the tests reach.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        // Drops the shared AppConfig instance, because the long-press test switches several of its
        // fields off in place.
        AppConfig.setInstance(null);
        server.shutdown();
    }

    /**
     * Paints the QR bit matrix pixel by pixel: a set module (matrix.get(x, y) true) becomes
     * Color.BLACK and any other becomes Color.WHITE. The 200x200 bitmap is then encoded as PNG, so
     * the quality value 100 makes no difference to the lossless output.
     */
    private static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * Puts a hit-test result of the given type and extra on the shadow WebView, which makes the
     * fragment's onLongClick treat the press as landing on that image or link. The assertion
     * requires onLongClick to return true even in the cases at the end where no sheet opens. The
     * returned dialog is simply the latest one, which may be an older dialog.
     */
    private static Dialog longPress(MainActivity main, int type, String extra) {
        WebView web = WebTabLoadTest.web(main);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        assertTrue(((WebFragment) main.getCurrentFragment()).onLongClick(web));
        StartTest.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the condition before each wait and otherwise sleeps 100 ms and drains the main
     * looper, for at most 200 rounds (about 20 s). It returns quietly on timeout, so the caller's
     * next assertion is what reports the failure.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(100);
            StartTest.idle();
        }
    }

    /**
     * Walks each long-press entry, then switches AppConfig flags off on the same live instance.
     * Because longPress returns the latest dialog even when none opens, assertSame against the
     * dismissed sheet is how the test sees that no new sheet was shown.
     */
    @Test
    public void longPressSheetReachesEachResult() throws Exception {
        byte[] png = qrPng("https://www.example.com/from-qr");
        // Two copies of the PNG are queued, one for each request the test expects from the save
        // and QR entries. MockWebServer answers queued responses in order, whatever path is asked
        // for.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        server.start();
        // The URL can only be built after start(), since the port is chosen then.
        String image = server.url("/code.png").toString();
        MainActivity main = StartTest.startMain();
        WebView web = WebTabLoadTest.web(main);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        longPress(main, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.copyImageUrl).performClick();
        assertEquals(image, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // save: downloaded into the app's folder on external storage, then handed to the media scanner
        longPress(main, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.saveImage).performClick();
        // Saving finishes off the test thread, so the test waits for the media-scanner broadcast
        // to be recorded.
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // A file length equal to the PNG's byte count shows the whole response body was written to
        // the scanned path.
        assertEquals(png.length, new File(scan.getData().getPath()).length());
        assertEquals("图片路径：" + scan.getData().getPath(), ShadowToast.getTextOfLatestToast());
        // the QR code in the image is read and its http text opened in the tab
        longPress(main, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.qrCode).performClick();
        // Reading the QR code needs the second download first, so the test waits until the decoded
        // URL is what the tab loaded last.
        waitFor(() -> "https://www.example.com/from-qr".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("https://www.example.com/from-qr", shadowOf(web).getLastLoadedUrl());

        String link = "https://www.example.com/link";
        Dialog sheet = longPress(main, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        // A link press shows the same sheet with type1 hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.type1).getVisibility());
        sheet.findViewById(R.id.copyUrl).performClick();
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(main, WebView.HitTestResult.SRC_ANCHOR_TYPE, link).findViewById(R.id.openBrowser).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link), view.getData());

        // config gates the entries; a link with nothing allowed, or long press off, gives no sheet
        AppConfig config = AppConfig.getInstance(app);
        // Config is read on each press, so edits to the live instance take effect without
        // restarting the activity.
        config.isQrcode = false;
        sheet = longPress(main, WebView.HitTestResult.IMAGE_TYPE, image);
        assertEquals(View.GONE, sheet.findViewById(R.id.qrCode).getVisibility());
        sheet.dismiss();
        config.longClickCopyUrl = false;
        config.isBrowser = false;
        // With both link entries off, a link press opens nothing, and the latest dialog is still
        // the one dismissed above.
        assertSame(sheet, longPress(main, WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        config.isLongClick = false;
        // With isLongClick off, no sheet opens even for an image.
        assertSame(sheet, longPress(main, WebView.HitTestResult.IMAGE_TYPE, image));
    }

    /** The page's file input asks the engine for files: the chrome client gets the chooser request. */
    private Dialog fileInput(WebView web, int mode) {
        // Both fields are reset so that a callback from an earlier chooser request can't satisfy
        // this call's assertions.
        answered = false;
        files = null;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                answered = true;
                files = value;
            }
        }, WebChromeTest.params(mode));
        StartTest.idle();
        // The upload sheet that the chooser request opened.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Covers the three upload entries in turn: the file picker, whose returned path is mapped back
     * to the media-store Uri; the camera, whose cancelled capture answers the page with null; and
     * the cancel entry, which also answers with null.
     */
    @Test
    public void uploadSheetPicksFilesOrTheCameraAndAnswersThePage() {
        // a photo in the media store, as the picker hands it back (by its path)
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.MediaColumns.DISPLAY_NAME, "a.jpg");
        photo.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The photo is inserted into Robolectric's media store, so a content Uri exists for the
        // path the picker hands back.
        Uri photoUri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        Cursor cursor = app.getContentResolver().query(photoUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        // The DATA column gives the file path. The picker result below carries this path, and the
        // sheet must turn it back into photoUri for the assertion at the end of this step.
        String photoPath = cursor.getString(0);
        cursor.close();
        MainActivity main = StartTest.startMain();
        WebView web = WebTabLoadTest.web(main);

        fileInput(web, WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE).findViewById(R.id.tvUploadPhoto).performClick();
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("droidninja.filepicker.FilePickerActivity", picker.intent.getComponent().getClassName());
        // For MODE_OPEN_MULTIPLE the picker is asked for Integer.MAX_VALUE items, so no count
        // limit applies.
        assertEquals(Integer.MAX_VALUE, picker.intent.getIntExtra("MAX_COUNT", 0));
        // receiveResult delivers the result to the activity's onActivityResult, as a returning
        // picker would.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photoPath))));
        assertArrayEquals(new Uri[]{photoUri}, files);

        // the camera gets a file shared through the app's FileProvider; backing out answers no files
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A camera activity is registered, so an ACTION_IMAGE_CAPTURE intent resolves on the
        // shadow package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        fileInput(web, WebChromeClient.FileChooserParams.MODE_OPEN).findViewById(R.id.tvUploadCamera).performClick();
        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from a FileProvider whose authority is the application id followed
        // by ".droidninja.filepicker.provider".
        assertEquals("com.telvolio.kbppwfw.droidninja.filepicker.provider", output.getAuthority());
        // A cancelled capture with no data must still call the page's callback, here with null.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered);
        assertNull(files);

        // The cancel entry answers the page with null as well.
        fileInput(web, WebChromeClient.FileChooserParams.MODE_OPEN).findViewById(R.id.tvUploadCancel).performClick();
        StartTest.idle();
        assertTrue(answered);
        assertNull(files);
    }
}
