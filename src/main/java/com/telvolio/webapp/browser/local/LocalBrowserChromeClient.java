/*
 * Bridges a LocalBrowser's web page to the Android UI. It answers storage-quota requests,
 * geolocation prompts, JavaScript alert and confirm dialogs, page progress and console errors, and
 * swaps a fullscreen video view into a separate container. File-chooser requests are stored on the
 * browser's mUploadCallback or mUploadMessage fields and announced with an EventBus string; the
 * host later resolves them through uploadImage or cancelUpload, or through an activity result
 * routed by startActivity. Geolocation grants that need a runtime permission finish only when the
 * host calls setGeoPermissionsCallback after that permission is granted.
 */
package com.telvolio.webapp.browser.local;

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
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.BitmapCompressor;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.UriUtils;

import java.io.File;

/**
 * The browser's context is cast to Activity throughout, so every callback here expects the browser
 * to live in an Activity.
 */
public class LocalBrowserChromeClient extends WebChromeClient {
    private final LocalBrowser mBrowser;
    private final Context mContext;
    /**
     * Must be set by the second constructor or setVideoFullView before a video goes fullscreen,
     * because onShowCustomView adds the view to it directly.
     */
    private FrameLayout mFullscreenContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Non-null exactly while a fullscreen view is showing; it blocks a second show and makes
     * onHideCustomView skip teardown.
     */
    private View mCustomView = null;
    /**
     * Restored when fullscreen ends and overwritten with the activity's current orientation on
     * each show; the two-argument onShowCustomView also passes it on as the requested orientation.
     */
    private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Receives only page-progress updates, from onProgressChanged.
     */
    private LocalChromeClientListener chromeClientListener;

    public LocalBrowserChromeClient(LocalBrowser browser) {
        mBrowser = browser;
        mContext = browser.getContext();
    }

    public LocalBrowserChromeClient(LocalBrowser browser, FrameLayout mFullscreenContainer) {
        mBrowser = browser;
        mContext = browser.getContext();
        this.mFullscreenContainer = mFullscreenContainer;
    }

    /**
     * 注册 监听
     *
     * @param listener listener
     */
    public void setLocalChromeClientListener(LocalChromeClientListener listener) {
        // Replaces any earlier listener; passing null stops progress callbacks.
        chromeClientListener = listener;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) { //Enlarge the local storage database quota
        // Doubles the estimate, e.g. an estimated 5 MB database is granted a 10 MB quota.
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) { //Enlarge the app cache quota
        // Grants twice the requested space, e.g. 2 MB needed gives a 4 MB quota.
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }

    /**
     * Kept so setGeoPermissionsCallback can grant later; each new prompt overwrites both fields,
     * so only the latest origin can be answered that way.
     */
    private GeolocationPermissions.Callback geoPermissionsCallback;
    private String geoPermissonCallbackOrigin;

    /**
     * 申请定位的权限
     *
     * @param origin   origin
     * @param callback callback
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        geoPermissionsCallback = callback;
        geoPermissonCallbackOrigin = origin;
        // No dialog is shown while the activity is finishing, but the callback and origin are
        // still stored above.
        if (!((Activity) mContext).isFinishing()) {
            // 需要alert询问用户
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("允许访问位置信息吗?");
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If the runtime permission is still missing, the callback is not invoked
                    // here, and the page waits until setGeoPermissionsCallback runs.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 131; the context must be a MainActivity here, and the
                            // web callback stays pending until setGeoPermissionsCallback runs.
                            ActivityCompat.requestPermissions(((MainActivity) mContext), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 131);
                        } else {
                            // Passing true for both arguments allows access and asks WebView to
                            // remember the decision for this origin.
                            callback.invoke(origin, true, true);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Denies without retaining, so the same origin is prompted again on its
                        // next request.
                        callback.invoke(origin, false, false);
                    }
                }
            };
            builder.setPositiveButton("允许", listener);
            builder.setNegativeButton("禁止", listener);
            builder.show();
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    /**
     * Grants and retains for the last prompted origin; it does nothing before any prompt, and
     * since the callback is not cleared, repeated calls invoke it again.
     */
    public void setGeoPermissionsCallback() {
        if (geoPermissionsCallback != null && !TextUtils.isEmpty(geoPermissonCallbackOrigin)) {
            geoPermissionsCallback.invoke(geoPermissonCallbackOrigin, true, true);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        ///< To be compatible with older versions, eventually will call older method
        this.onShowCustomView(view, mOriginalOrientation, callback);
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // A second show while one view is up is refused by reporting the new view as hidden at
        // once; the current view stays.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
        } else {
            // Below Honeycomb nothing is recorded, so a later hide finds mCustomView null and
            // skips teardown.
            if (AppUtils.getSdkVersion() < android.os.Build.VERSION_CODES.HONEYCOMB) {
                return;
            }
            if (videoFullScreenCallback != null) {
                videoFullScreenCallback.onShowFull();
            }
            mFullscreenContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            // Read before switching to landscape so onHideCustomView can restore the page's
            // original orientation.
            mOriginalOrientation = ((Activity) mContext).getRequestedOrientation();
            ((ViewGroup) mBrowser.getParent()).setVisibility(View.INVISIBLE);
            mFullscreenContainer.setVisibility(View.VISIBLE);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onHideCustomView() {
        // The listener is notified and the parent shown even when no custom view was active.
        if (videoFullScreenCallback != null) {
            videoFullScreenCallback.onHideFull();
        }
        ((ViewGroup) mBrowser.getParent()).setVisibility(View.VISIBLE);
        if (mCustomView == null) {
            return;
        } else {
            mCustomView.setVisibility(View.GONE);
            mFullscreenContainer.removeView(mCustomView);
            mCustomView = null;
            mFullscreenContainer.setVisibility(View.GONE);
            // If the WebView's callback throws, the listener gets onHideFull a second time;
            // orientation and fullscreen flag are still restored afterwards.
            try {
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                if (videoFullScreenCallback != null) {
                    videoFullScreenCallback.onHideFull();
                }
            }

            ((Activity) mContext).setRequestedOrientation(mOriginalOrientation);
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only error-level messages starting with that prefix trigger the toast; every message
        // still goes to super.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            if (consoleMessage.message().startsWith("Uncaught TypeError: BSL.")) {
                Toast.makeText(mContext, "您调用的js方法不存在!", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * 调起摄像头和图片时需要的变量:
     */
    private String mCameraFilePath;
    private final static String TAG = "browserchromeclient";

    /**
     * 全屏时才能被加载，如视频
     *
     * @param fullview fullview
     */
    public void setVideoFullView(FrameLayout fullview) {
        // A null argument is ignored, so the previous container stays in use.
        if (fullview != null) {
            this.mFullscreenContainer = fullview;
        }
    }

    private ValueCallback<Uri> mUploadMessage;

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, "*/*");
    }

    /**
     * Reflects the mode of the most recent chooser request, set in onShowFileChooser or
     * openFileChooser.
     */
    public boolean isMultipleUpload() {
        return isMultipleUpload;
    }

    private boolean isMultipleUpload = false;

    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // If the permission check fails, the request is answered with null right away, so the
        // page's chooser closes empty.
        if (!PermissionUtils.checkPermissions(((Activity) mContext), 1240, 124)) {
            callback.onReceiveValue(null);
        } else {
            // The host receives the posted string and later answers this stored callback through
            // uploadImage or cancelUpload.
            mBrowser.mUploadCallback = callback;
            ///< 检测是单选还是多选
            if (params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                isMultipleUpload = true;
                EventBus.getDefault().post("upload_file_multiple");
            } else {
                isMultipleUpload = false;
                EventBus.getDefault().post("upload_file_single");
            }
        }
        // Returns true on both paths; on the denied path the callback has already been answered.
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        openFileChooser(valueCallback, acceptType, "");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // Legacy requests always count as single uploads and use the browser's single-Uri field.
        mBrowser.mUploadMessage = valueCallback;
        isMultipleUpload = false;
        EventBus.getDefault().post("upload_file_single");
    }

    /**
     * Builds a capture intent whose output is external
     * storage/<package>/browser-photos/<millis>.jpg, e.g. a time of 1700000000000 gives
     * .../browser-photos/1700000000000.jpg, and records both the path and cameraUri as a side
     * effect.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Fallback directory name, used only if looking up this app's own package fails.
        String name = "www.appbsl.com";
        try {
            name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mCameraFilePath = Environment.getExternalStorageDirectory().getPath()
                + "/" + name + "/browser-photos/" + System.currentTimeMillis() + ".jpg";
        File cameraFile = new File(mCameraFilePath);
        // Missing file: create its parent directories; existing file: delete it so the camera
        // writes a fresh one.
        if (!cameraFile.exists()) {
            cameraFile.getParentFile().mkdirs();
        } else {
            if (cameraFile.exists()) {
                cameraFile.delete();
            }
        }
        cameraUri = Uri.fromFile(cameraFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        return cameraIntent;
    }

    /**
     * Fallback for the multi-file branch when the result carries no URI.
     */
    private Uri cameraUri;

    /**
     * Flag 0 answers the single-Uri callback and flag 1 the array callback; any other flag is
     * ignored.
     */
    private void startActivity(Intent intent, final int flag) {
        mBrowser.activityResult.start(intent, new ActivityResult.ActivityResultListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run(int resultCode, Intent data) {
                switch (flag) {
                    case 0:
                        //单个文件回调
                        if (mBrowser.mUploadMessage != null) {
                            // RESULT_OK with data gives its URI; RESULT_OK with null data, as a
                            // camera writing to EXTRA_OUTPUT may return, falls through to the
                            // saved camera file.
                            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                            if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                                File cameraFile = new File(mCameraFilePath);
                                if (cameraFile.exists()) {
                                    result = Uri.fromFile(cameraFile); // as Uri
                                    // Broadcast to the media scanner that we have a new photo
                                    // so it will be added into the gallery for the user.
                                    ((Activity) mContext).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                                }
                            }
                            // The callback is always answered, possibly with null, and then
                            // cleared so it cannot be answered twice.
                            mBrowser.mUploadMessage.onReceiveValue(result);
                            mBrowser.mUploadMessage = null;
                        }
                        break;
                    case 1:
                        //多个文件回调
                        if (mBrowser.mUploadCallback != null) {
                            Uri result = null;
                            if (data != null && resultCode == Activity.RESULT_OK) {
                                result = data.getData();
                            }
                            // A cancelled or data-less result falls back to cameraUri; if that
                            // file does not exist, the page receives null below.
                            if (result == null) {
                                result = cameraUri;
                            }
                            String filePath = UriUtils.getPathFromUri(mContext, result);
                            // An empty path or a missing file ends the request with null.
                            if (TextUtils.isEmpty(filePath) || !AppUtils.fileExists(filePath)) {
                                mBrowser.mUploadCallback.onReceiveValue(null);
                                mBrowser.mUploadCallback = null;
                                return;
                            }
                            Uri uri;
                            // Files with no image MIME type are sent as file URIs; images are
                            // decoded with sampling, inserted into the MediaStore, and the
                            // returned content URI is sent instead.
                            if (TextUtils.isEmpty(AppUtils.getImageMimeType(filePath))) {
                                uri = Uri.fromFile(new File(filePath));
                            } else {
                                Bitmap bitmap = BitmapCompressor.decodeSampledBitmap(filePath);
                                String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, null, null);
                                uri = Uri.parse(path);
                            }
                            // The array callback always receives exactly one URI on this path.
                            Uri[] results = new Uri[]{uri};
                            mBrowser.mUploadCallback.onReceiveValue(results);
                            mBrowser.mUploadCallback = null;
                        }
                        break;
                }
            }
        });
    }

    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // action plus the camera and sound recorder.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Calling this also runs createCameraIntent, which updates mCameraFilePath and cameraUri
        // and may create directories.
        Intent chooser = createChooserIntent(createCameraIntent(), createSoundRecorderIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returns true even when no dialog is shown because the activity is finishing.
        if (!((Activity) mContext).isFinishing()) {
            new android.support.v7.app.AlertDialog.Builder(view.getContext()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons and back-cancellation resolve the result, so the page's blocked
                    // alert call returns however the dialog closes.
                    result.confirm();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            }).show();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {
        if (!((Activity) mContext).isFinishing()) {
            new android.support.v7.app.AlertDialog.Builder(view.getContext()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming makes the page's confirm() return true; the negative button and
                    // back-cancellation make it return false.
                    jsResult.confirm();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jsResult.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jsResult.cancel();
                }
            }).setMessage(message).show();
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    // Create a chooser intent to select which set of actions to display.
    private Intent createChooserIntent(Intent... intents) {
        // Only the initial intents and title are set here; createDefaultOpenableIntent adds
        // EXTRA_INTENT afterwards.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件上传");
        return chooser;
    }

    // Create an intent to begin the file-picker activity.
    private Intent createOpenableIntent(String type) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        return i;
    }


    // Create an intent which represents the Camcorder app.
    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    // Create an intent which represents the Sound Recorder app.
    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * 获取webview的title
     *
     * @param view  view
     * @param title title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    /**
     * 获取webview 打开地址的进度，0-100
     *
     * @param view        view
     * @param newProgress newProgress
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (chromeClientListener != null) {
            // The view is cast to LocalBrowser, so this client must be attached to one; progress
            // runs from 0 to 100.
            chromeClientListener.pageProgressListener((LocalBrowser) view, newProgress);
        }
    }


    /// >>>>>>>>>>>>>>>>>>>>>回调<<<<<<<<<<<<<<<<<<<<<<<

    // 取消上传图片
    public void cancelUpload() {
        // The SDK level chooses which pending callback is answered with null: the array callback
        // from Lollipop, otherwise the single-Uri one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mBrowser.mUploadCallback != null) {
                mBrowser.mUploadCallback.onReceiveValue(null);
                mBrowser.mUploadCallback = null;
            }
        } else {
            if (mBrowser.mUploadMessage != null) {
                mBrowser.mUploadMessage.onReceiveValue(null);
                mBrowser.mUploadMessage = null;
            }
        }
    }

    // 上传图片
    public void uploadImage(Uri[] uris) {
        // Expects a pending request; from Lollipop the whole array is delivered, otherwise only
        // uris[0], so the array must be non-empty there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBrowser.mUploadCallback.onReceiveValue(uris);
            mBrowser.mUploadCallback = null;
        } else {
            mBrowser.mUploadMessage.onReceiveValue(uris[0]);
            mBrowser.mUploadMessage = null;
        }
    }

    public void setVideoFullScreenCallback(VideoFullScreenCallback videoFullScreenCallback) {
        // Notified when a video enters and leaves fullscreen.
        this.videoFullScreenCallback = videoFullScreenCallback;
    }

    private VideoFullScreenCallback videoFullScreenCallback;

    /**
     * onShowFull runs before the view is added; onHideFull runs whenever a hide is requested, even
     * with no view shown.
     */
    public interface VideoFullScreenCallback {
        void onShowFull();

        void onHideFull();
    }
}
