package com.telvolio.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.dialog.FileUploadDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.settings.AppConfig;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: a page's file input, through the upload sheet, the picker or the camera, back to the page. */
@RunWith(RobolectricTestRunner.class)
public class WebTabUploadTest {

    private boolean answered;
    private Uri[] files;

    @Before
    public void setUp() throws ReflectiveOperationException {
        WebTabHookTest.freshBus();
    }

    @After
    public void resetConfig() {
        AppConfig.setInstance(null);
    }

    /** The page's file input asks the engine for files: the chrome client gets the chooser request. */
    private FileUploadDialog fileInput(WebView web, final int mode) {
        answered = false;
        files = null;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                answered = true;
                files = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        StartTest.idle();
        FileUploadDialog sheet = (FileUploadDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void pickedFilesOrACancelAnswerThePage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // a photo already in the media store, as a picker hands it back (by its path)
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.MediaColumns.DISPLAY_NAME, "a.jpg");
        photo.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri photoUri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        Cursor cursor = app.getContentResolver().query(photoUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        String photoPath = cursor.getString(0);
        cursor.close();
        MainActivity main = StartTest.startMain();
        WebView web = (WebView) ((WebFragment) main.getCurrentFragment()).getBrowser();

        fileInput(web, WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE).findViewById(R.id.tvUploadPhoto).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("droidninja.filepicker.FilePickerActivity", picker.intent.getComponent().getClassName());
        assertTrue(picker.intent.getBooleanExtra("SHOW_IMAGES", false));
        assertEquals(Integer.MAX_VALUE, picker.intent.getIntExtra("MAX_COUNT", 0));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photoPath))));
        assertArrayEquals(new Uri[]{photoUri}, files);

        // a single-file input picking videos: one at most; the picker cancelled answers nothing
        fileInput(web, WebChromeClient.FileChooserParams.MODE_OPEN).findViewById(R.id.tvUploadVideo).performClick();
        picker = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(picker.intent.getBooleanExtra("SHOW_VIDEOS", false));
        assertEquals(1, picker.intent.getIntExtra("MAX_COUNT", 0));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered);
        assertNull(files);

        // the camera writes into a file shared through the app's FileProvider
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        fileInput(web, WebChromeClient.FileChooserParams.MODE_OPEN).findViewById(R.id.tvUploadCamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.telvolio.kbppwfw.droidninja.filepicker.provider", output.getAuthority());
        assertFalse(answered);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered);
        assertNull(files);

        // the sheet's cancel answers the page with no files
        fileInput(web, WebChromeClient.FileChooserParams.MODE_OPEN).findViewById(R.id.tvUploadCancel).performClick();
        StartTest.idle();
        assertTrue(answered);
        assertNull(files);
    }
}
