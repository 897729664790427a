/*
 * Connects the Tencent X5 web view to the host Activity. It shows JavaScript alert and confirm
 * dialogs, asks the user before granting location access, and moves HTML5 video into a landscape
 * fullscreen container and back. It also turns the page's file-input requests into camera,
 * recorder or picker intents. Pending upload callbacks are kept on the X5Browser (mUploadMessage,
 * mUploadCallback), and every path that answers one also clears it. The browser's context must be
 * an Activity, because most handlers cast mContext to one.
 */
package com.telvolio.webapp.browser.x5;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.utils.BitmapCompressor;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.UriUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class X5BrowserChromeClient extends WebChromeClient {

    private static final String TAG = "browserchromeclient";
    private final X5Browser mBrowser;
    /**
     * Taken from the browser and cast to Activity by most handlers, and to MainActivity by the
     * location request, so the browser must be created with such a context.
     */
    private final Context mContext;
    private String mCameraFilePath;
    /**
     * Non-null while a fullscreen view is shown; while it is set, another show request is refused.
     */
    private View mCustomView = null;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Orientation restored when the fullscreen view closes; each show overwrites it with the
     * Activity's current requested orientation before forcing landscape.
     */
    private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private FrameLayout mFullscreenContainer;
    private ValueCallback<Uri> mUploadMessage;
    private String mCameraPhotoPath;
    private boolean isMultipleUpload;
    /**
     * Uri of the file most recently prepared by createCameraIntent; the flag-1 result handler
     * falls back to it when the returned intent carries no data.
     */
    private Uri cameraUri;
    private X5ChromeClientListener x5ChromeClientListener;

    /**
     * Kept from the last geolocation prompt so that setGeoPermissionsCallback can answer it later.
     */
    private GeolocationPermissionsCallback geoPermissionsCallback;
    private String geoPermissonCallbackOrigin;


    /**
     * Sets no fullscreen container, so setVideoFullView must supply one before a custom view is
     * shown on Honeycomb or later; otherwise addView runs on null.
     */
    public X5BrowserChromeClient(X5Browser x5Browser) {
        mBrowser = x5Browser;
        mContext = x5Browser.getContext();
    }

    /**
     * 视频播放横屏显示
     *
     * @param browser
     * @param fullscreenContainer
     */
    public X5BrowserChromeClient(X5Browser browser, FrameLayout fullscreenContainer) {
        mBrowser = browser;
        mContext = browser.getContext();
        mFullscreenContainer = fullscreenContainer;

    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // An uncaught TypeError whose text begins with "Uncaught TypeError: BSL." is turned into a
        // toast. Other messages only go to the default handling, whose result is returned either
        // way.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR &&
                consoleMessage.message().startsWith("Uncaught TypeError: BSL.")) {
            Toast.makeText(mContext, "您调用的js方法不存在!", Toast.LENGTH_SHORT).show();
        }
        return super.onConsoleMessage(consoleMessage);
    }

    public boolean isMultipleUpload() {
        return isMultipleUpload;
    }

    public void setX5ChromeClientListener(X5ChromeClientListener x5ChromeClientListener) {
        this.x5ChromeClientListener = x5ChromeClientListener;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize,
                                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the size the page asked for, for example an estimate of 5 MB gives a 10 MB
        // quota, so a growing database is not stopped at every small step.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissionsCallback callback) {
        geoPermissionsCallback = callback;
        geoPermissonCallbackOrigin = origin;
        // super is not called: the X5 default grants the origin at once, before the user answers.
        // No dialog is shown on a finishing Activity, because showing one there fails.
        if (!((Activity) mContext).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("允许访问位置信息吗?");
            DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    if (DialogInterface.BUTTON_POSITIVE == button) {
                        // Without the app's fine-location permission, the system request (code
                        // 131) is started and the callback is not answered here.
                        // setGeoPermissionsCallback can answer it later from the saved fields.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((MainActivity)mContext,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 131);
                        } else {
                            // Passing retain=false grants only this request; the engine will ask
                            // again next time.
                            callback.invoke(origin, true, false);
                        }
                    } else if (DialogInterface.BUTTON_NEGATIVE == button) {
                        // The denial is also not retained. Dismissing the dialog in any other way
                        // invokes neither branch.
                        callback.invoke(origin, false, false);
                    }
                }
            };
            builder.setPositiveButton("允许", alertListener);
            builder.setNegativeButton("禁止", alertListener);
            builder.show();
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    /**
     * Grants the origin saved by the last prompt with retain=true, so the engine remembers it.
     * Does nothing if no callback was saved or the origin is empty.
     */
    public void setGeoPermissionsCallback() {
        if (geoPermissionsCallback != null && !TextUtils.isEmpty(geoPermissonCallbackOrigin)) {
            geoPermissionsCallback.invoke(geoPermissonCallbackOrigin, true, true);
        }
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Forwards to the three-argument version, which does the layout work, before the default
        // handling runs.
        this.onShowCustomView(view, mOriginalOrientation, callback);
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        // Only one fullscreen view at a time: a second one is closed at once through its own
        // callback, and the current view stays.
        if (this.mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // Below Honeycomb nothing is shown and no state changes.
        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            // Requires mFullscreenContainer to be set. The Activity's orientation is read before
            // it is forced to landscape, so onHideCustomView can restore it.
            mFullscreenContainer.addView(view);
            this.mCustomView = view;
            this.mCustomViewCallback = callback;
            this.mOriginalOrientation = ((Activity) mContext).getRequestedOrientation();
            ((ViewGroup) mBrowser.getParent()).setVisibility(View.INVISIBLE);
            mFullscreenContainer.setVisibility(View.VISIBLE);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onHideCustomView() {
        ((ViewGroup) mBrowser.getParent()).setVisibility(View.VISIBLE);
        // Undoes onShowCustomView in reverse: it removes the view, clears the marker, tells the
        // engine the view is hidden (any exception is ignored), then restores orientation and
        // clears fullscreen.
        if (this.mCustomView != null) {
            this.mCustomView.setVisibility(View.GONE);

            this.mFullscreenContainer.removeView(this.mCustomView);
            this.mCustomView = null;
            this.mFullscreenContainer.setVisibility(View.GONE);
            try {
                this.mCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {
            }

            ((Activity) mContext).setRequestedOrientation(mOriginalOrientation);
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    public void setVideoFullView(FrameLayout mFullscreenContainer) {
        // A null argument keeps the previous container instead of clearing it.
        if (mFullscreenContainer != null) {
            this.mFullscreenContainer = mFullscreenContainer;
        }
    }


    private File createImageFile() throws IOException {
        // The timestamp has one-second resolution. createTempFile adds its own random part between
        // prefix and suffix, so two calls in the same second still get different files in the
        // public Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDirectory);
    }


    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        // An empty capture keeps the media source at "filesystem" and skips the parsing of
        // capture= parameters.
        openFileChooser(valueCallback, acceptType, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // Only one legacy request can be pending. While mUploadMessage is set, a new request is
        // dropped and its callback is never called.
        if (mBrowser.mUploadMessage == null) {
            mBrowser.mUploadMessage = valueCallback;
            // The MIME type is the part before the first ';'. acceptType and capture must be
            // non-null, because both are dereferenced without checks.
            String mimeType = acceptType.split(";")[0];
            String[] acceptParts = acceptType.split(";");
            String mediaSource = "filesystem";
            if (capture.length() > 0) {
                mediaSource = capture;
            }

            if (capture.equals("filesystem")) {
                int partCount = acceptParts.length;

                for (int index = 0; index < partCount; ++index) {
                    String part = acceptParts[index];
                    String[] keyValue = part.split("=");
                    if (keyValue.length == 2 && "capture".equals(keyValue[0])) {
                        mediaSource = keyValue[1];
                    }
                }
            }

            // Cleared before intents are built; createCameraIntent sets it again whenever a camera
            // intent is part of the request.
            this.mCameraFilePath = null;
            Intent intent;
            if (mimeType.equals("image/*")) {
                if (mediaSource.equals("camera")) {
                    intent = this.createCameraIntent();
                    startActivity(intent, 0);
                } else {
                    // Without a direct capture source, the system chooser is shown. Its main
                    // intent is GET_CONTENT for the same type, and the capture intent is listed as
                    // an extra choice.
                    intent = this.createChooserIntent(new Intent[]{this.createCameraIntent()});
                    intent.putExtra("android.intent.extra.INTENT", this.createOpenableIntent("image/*"));
                    startActivity(intent, 0);
                }
            } else if (mimeType.equals("video/*")) {
                if (mediaSource.equals("camcorder")) {
                    intent = this.createCamcorderIntent();
                    startActivity(intent, 0);
                } else {
                    intent = this.createChooserIntent(new Intent[]{this.createCamcorderIntent()});
                    intent.putExtra("android.intent.extra.INTENT", this.createOpenableIntent("video/*"));
                    startActivity(intent, 0);
                }
            } else if (mimeType.equals("audio/*")) {
                if (mediaSource.equals("microphone")) {
                    intent = this.createSoundRecorderIntent();
                    startActivity(intent, 0);
                } else {
                    intent = this.createChooserIntent(new Intent[]{this.createSoundRecorderIntent()});
                    intent.putExtra("android.intent.extra.INTENT", this.createOpenableIntent("audio/*"));
                    startActivity(intent, 0);
                }
            } else {
                intent = this.createDefaultOpenableIntent();
                startActivity(intent, 0);
            }
        }

    }


    @Override
    @SuppressLint("NewApi")
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                     FileChooserParams fileChooserParams) {
        Logger.logError(fileChooserParams.getMode() + " input mode");
        // When the check fails, the callback gets null at once. The page's input is released, and
        // no callback is stored.
        boolean isPermitted = PermissionUtils.checkPermission((Activity) mContext, 1240, 124);
        if (!isPermitted) {
            valueCallback.onReceiveValue(null);
        } else {
            // The callback stays pending until uploadImage, cancelUpload or the flag-1 result
            // handler answers it; each of these also clears it.
            mBrowser.mUploadCallback = valueCallback;
            if(fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                isMultipleUpload = true;
                // The posted string tells EventBus subscribers whether one or several files may be
                // picked, and isMultipleUpload keeps the same choice for them to read.
                EventBus.getDefault().post("upload_file_multiple");
            }else{
                isMultipleUpload = false;
                EventBus.getDefault().post("upload_file_single");
            }
        }
        // Returns true in both branches, so the engine treats the request as handled and shows no
        // chooser of its own.
        return true;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String webAppName = "www.demo.example";
        try {
            // Uses the app's package name as the folder name; the literal above is used only when
            // the lookup throws.
            webAppName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: with package name p, the file is <external
        // storage>/p/browser-photos/<currentTimeMillis>.jpg. Each call replaces mCameraFilePath
        // and cameraUri, so only the most recent camera intent's file is remembered.
        mCameraFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + webAppName + "/browser-photos/" + System.currentTimeMillis() + ".jpg";

        File cameraFile = new File(mCameraFilePath);
        // A new path gets its parent folders created; an existing file at the path is deleted so
        // that the camera writes a fresh one.
        if (!cameraFile.exists()) {
            cameraFile.getParentFile().mkdirs();
        } else {
            if (cameraFile.exists()) {
                cameraFile.delete();
            }
        }
        cameraUri = Uri.fromFile(cameraFile);
        // With EXTRA_OUTPUT set, the camera writes to this file, and the result intent may carry
        // no data. Both result handlers fall back to this file or Uri for that reason.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        return cameraIntent;
    }

    private void startActivity(Intent intent, final int flag) {
        // The flag chooses which pending callback receives the result: 0 for the single-Uri
        // callback of openFileChooser, 1 for the Uri[] callback of onShowFileChooser.
        mBrowser.activityResult.start(intent, new ActivityResult.ActivityResultListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run(int resultCode, Intent data) {
                switch (flag) {
                    case 0:
                        if (mBrowser.mUploadMessage != null) {
                            // Cancelled or failed activities give null. A null is still delivered,
                            // so the page's input is released.
                            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                            // On success without data, the file from createCameraIntent is used if
                            // it exists, and a media-scanner broadcast adds it to the gallery.
                            if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                                File cameraFile = new File(mCameraFilePath);
                                if (cameraFile.exists()) {
                                    result = Uri.fromFile(cameraFile);
                                    ((Activity) mContext).sendBroadcast(new
                                            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                                }
                            }

                            mBrowser.mUploadMessage.onReceiveValue(result);
                            mBrowser.mUploadMessage = null;
                        }
                        break;
                    case 1:
                        if (mBrowser.mUploadCallback != null) {
                            Uri uri = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                            // Without a returned Uri, the camera file's Uri is used instead, even
                            // when the result was not RESULT_OK; the existence check below then
                            // decides.
                            if (uri == null) {
                                uri = cameraUri;
                            }
                            String filePath = UriUtils.getPathFromUri(mContext, uri);
                            // A path that cannot be resolved or a file that does not exist answers
                            // null and clears the callback, ending the request.
                            if (TextUtils.isEmpty(filePath) || !AppUtils.fileExists(filePath)) {
                                mBrowser.mUploadCallback.onReceiveValue(null);
                                mBrowser.mUploadCallback = null;
                                return;
                            }
                            //获取资源类型
                            if (TextUtils.isEmpty(AppUtils.getImageMimeType(filePath))) {//非图片类型不需要压缩
                                uri = Uri.fromFile(new File(filePath));
                            } else {
                                // Images are decoded downsampled and inserted into the MediaStore.
                                // The page receives the resulting content Uri, not the original
                                // file.
                                Bitmap bitmap = BitmapCompressor.decodeSampledBitmap(filePath);
                                String imagePath = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, null, null);
                                uri = Uri.parse(imagePath);
                            }
                            Uri[] result = {
                                    uri
                            };
                            mBrowser.mUploadCallback.onReceiveValue(result);
                            mBrowser.mUploadCallback = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private Intent createDefaultOpenableIntent() {
        // Accepts any type. The camera and sound-recorder intents are added as extra choices, so
        // building this also prepares a new camera file.
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("*/*");
        Intent chooser = this.createChooserIntent(new Intent[]{this.createCameraIntent(), this.createSoundRecorderIntent()});
        chooser.putExtra("android.intent.extra.INTENT", i);
        return chooser;
    }



    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
        // No dialog on a finishing Activity. Returning true tells the engine that this client
        // handles the alert; each button and a back-press complete the result once.
        if (!((Activity) mContext).isFinishing()) {
            new android.support.v7.app.AlertDialog.Builder(webView.getContext())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .setMessage(message)
                    .show();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult jsResult) {
        // Same dialog as onJsAlert: the positive button makes the page's confirm() return true,
        // and the negative button or a back-press makes it return false.
        if (!((Activity) mContext).isFinishing()) {
            new android.support.v7.app.AlertDialog.Builder(webView.getContext())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsResult.confirm();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsResult.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            jsResult.cancel();
                        }
                    })
                    .setMessage(message).show();
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    private Intent createChooserIntent(Intent... intents) {
        // INITIAL_INTENTS are listed in the chooser ahead of the apps for EXTRA_INTENT, which the
        // callers add afterwards.
        Intent chooser = new Intent("android.intent.action.CHOOSER");
        chooser.putExtra("android.intent.extra.INITIAL_INTENTS", intents);
        chooser.putExtra("android.intent.extra.TITLE", "选择文件上传");
        return chooser;
    }

    //基础Intent
    private Intent createOpenableIntent(String type) {
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType(type);
        return i;
    }

    //拍摄视频Intent
    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    //录制声音Intent
    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    public void cancelUpload() {
        // Answers both kinds of pending request with null, so the page's file input can be used
        // again, and clears both. Calling it with nothing pending does nothing.
        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(null);
            mBrowser.mUploadCallback = null;
        }
        if (mBrowser.mUploadMessage != null) {
            mBrowser.mUploadMessage.onReceiveValue(null);
            mBrowser.mUploadMessage = null;
        }
    }

    public void uploadImage(Uri[] results) {
        // Delivers only if a Uri[] request is pending, then clears it, so a second call does
        // nothing.
        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(results);
            mBrowser.mUploadCallback = null;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The view is cast to X5Browser, so progress (0 to 100) reaches the listener only for
        // views of that type; without a listener, only the default handling runs.
        if (x5ChromeClientListener != null) {
            x5ChromeClientListener.pageProgressListener((X5Browser) view, newProgress);
        }
    }
}
