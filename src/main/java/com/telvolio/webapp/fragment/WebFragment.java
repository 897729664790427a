/*
 * Shows one tab's web page in either a LocalBrowser or an X5Browser, depending on
 * isLocalWebview(), and connects that page to the hosting MainActivity. The browser listeners
 * react to page start, progress, finish and error by driving the progress bar, the load-timeout
 * thread, the error stub and script injection. setConfig and control run on every progress tick to
 * re-apply navigation-bar and tab-bar styling for the current URL. Page script reaches native code
 * through the WebJsToNativeCallback methods; calls made with flag "1" are stored in the IS_LONG_*
 * fields so control() can restore them later. Long presses, uploads, activity results, local
 * broadcasts and fingerprint checks end in a menu, an upload result for the chrome client, or a
 * JavaScript callback posted into the page.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.systembar.SystemBarHelper;
import com.galdaria.fingerpirnt.FingerprintIdentify;
import com.galdaria.fingerpirnt.base.FingerprintHandler;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.dialog.FileUploadDialog;
import com.telvolio.webapp.eventbus.WebFragmentHook;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.PartItem;
import com.telvolio.webapp.utils.BrowserUtils;
import com.telvolio.webapp.utils.ImageDownloader;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.NavLayoutAnimator;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.ScreenshotMonitor;
import com.telvolio.webapp.utils.SpUtils;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.views.PopupMenu;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;
import droidninja.filepicker.utils.ImageCaptureManager;
import droidninja.filepicker.utils.Orientation;

import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One fragment serves as the listener for its own dialogs, long presses, menu items, browser
 * touches, the JS bridge, upload choices, tab reselection and pull-to-refresh. The activity it
 * attaches to must be a MainActivity, because onAttach casts the context and most methods reach
 * straight into that activity's views.
 */
public class WebFragment extends BaseFragment implements DialogInterface.OnCancelListener, View.OnLongClickListener, AdapterView.OnItemClickListener, WebJsToNativeCallback, WebTouchLisetner, FileUploadDialog.UploadClickListener
        , TabReselectListener, OnRefreshListener {

    /**
     * Inflated from mErrorStub the first time a load fails; after that it is only switched between
     * VISIBLE and GONE.
     */
    private LinearLayout errorLayout;
    private ProgressBar webProgress;
    private ViewStub mErrorStub;
    private ClassicsHeader header;
    /**
     * Stays true until the first load finishes, fails or times out; whichever comes first posts
     * one CheckUpdate event and clears the flag. onCreate overwrites it from the arguments, where
     * a missing key reads as false.
     */
    private boolean isFirstLoad = true;
    /**
     * Title shown for the current page. It comes from the arguments, from a matched PartItem
     * title, or from the page's own title when no pattern supplied one.
     */
    private String titleText = "";
    /**
     * Start URL from the arguments. onTabReselect also replaces it with the tab item's url when a
     * pending mainUrl is consumed.
     */
    private String url;
    /**
     * Position of this fragment's entry in the bottom tab list. It is used to look up that item's
     * url, mainUrl and title, so it must be a valid index into getBottomItems().
     */
    private int index;
    public X5Browser x5Browser;
    private LocalBrowser localBrowser;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Seconds counted by the LoadTimerThread and reset from the UI thread, so both threads share
     * it through volatile reads and writes.
     */
    private volatile int timer = 0;
    /**
     * Latest progress reported by the chrome client, from 0 to 100; the timer thread reads it to
     * decide whether the page finished or stalled.
     */
    private volatile int loadProgress = 0;
    private int defaultTimeout = 20;//默认超时时间
    /**
     * Timeout budgets in seconds: the first applies while progress is below 70, the second while
     * it is below 100. initView sets both and falls back to defaultTimeout when the config is
     * empty.
     */
    private int loadingTime_70;//小于70%进度所允许的时间
    private int loadingTime_100;//大于等于70%进度所允许的时间
    private List<ResolveInfo> browserList;
    /**
     * Created again in each onCreateView call; it handles sharing, location, image viewing and the
     * first look at activity and permission results.
     */
    private WebFragmentHook hook;
    private FingerprintIdentify mFingerprintIdentify;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Function codes that getFunction runs when the nav bar's left or right button is clicked.
     * They are numeric strings, for example "7" to reload; "-1" leaves the click without effect.
     */
    private String leftBtnFunction;
    private String rightBtnFunction;
    private MainActivity mMainActivity;
    private PopupMenu popupMenu;
    /**
     * Last progress value pushed to webProgress; reset to 0 after the bar hides at 100.
     */
    private int webProgressPer = 0;
    /**
     * True while the current URL matched a uiTheme pattern in setConfig. While it is true,
     * control() does not restore defaults, and the page's own title is used only if the pattern
     * left titleText empty.
     */
    private boolean isPart = false;
    /**
     * The IS_LONG_* fields hold sticky values from JS calls made with flag "1". An empty string
     * means no value, and control() then falls back to the app configuration. A value stays until
     * another flag "1" call replaces it.
     */
    private String IS_LONG_REFRESH = "";
    private String IS_LONG_BOTTOM = "";
    private String IS_LONG_NAVIGATE = "";
    private String IS_LONG_NAV_ALPHA = "";
    private String IS_LONG_TAB_ALPHA = "";
    private String IS_LONG_LEFT_BUTTON_FUNCTION = "";
    private String IS_LONG_LEFT_BUTTON_IMG = "";
    private String IS_LONG_RIGHT_BUTTON_FUNCTION = "";
    private String IS_LONG_RIGHT_BUTTON_IMG = "";
    private String IS_LONG_NAVBAR_COLOR = "";
    private String IS_LONG_TABBAR_COLOR = "";
    /**
     * webError is set by a failed load; the local browser's finish handler uses it and clears it.
     * webLoadOk makes the per-load script injection run once and is reset in pageStarted.
     */
    boolean webError = false, webLoadOk = false;
    private int rootLayoutId;
    /**
     * True while a reload comes from pull-to-refresh or a tab reselect, so pageStarted does not
     * show the loading dialog; it is cleared when the page finishes.
     */
    private boolean isPullRefreshAction;

    /**
     * The fragment has no arguments. A caller that needs a url, title or tab index must set them
     * before the fragment is created, or url stays null and index stays 0.
     */
    public static WebFragment newInstance() {
        return new WebFragment();
    }

    public void setBrowserLayerType(int layerType) {
        // The mode check must match the one in initWebview, because only the browser for the
        // active mode is ever assigned.
        if (AppUtils.isLocalWebview(getContext())) {
            localBrowser.setLayerType(layerType, null);
        } else {
            x5Browser.setLayerType(layerType, null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every later use of mMainActivity, starting with the AudioManager in onCreate, depends on
        // this cast made in onAttach.
        mMainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the defaults stand: isFirstLoad true, titleText empty, url null,
        // index 0.
        Bundle in = getArguments();
        if (in != null) {
            isFirstLoad = in.getBoolean("isFirstLoad");
            titleText = in.getString("titleText");
            url = in.getString("url");
            index = in.getInt("tab_index");
        }
        // The listener below serves only as the handle that pairs requestAudioFocus in onPause
        // with abandonAudioFocus in onResume; it takes no action when focus changes.
        audioManager = (AudioManager) mMainActivity.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
    }

    @Override
    public  View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // The hook is built before the layout so that initLocation and the receiver below can use
        // it. onDestroyView and onDestroy shut it down.
        hook = new WebFragmentHook();
        hook.onCreateFragment(this);
        //初始化定位
        if (mAppConfig.isLocation) {
            // Location starts only when the app config enables it; onDestroy calls
            // hook.stopLocation either way.
            hook.initLocation();
        }
        // Registered on every onCreateView and unregistered in onDestroyView, so each view
        // lifetime holds exactly one registration, even when the root view is reused.
        broadcastReceiver = new WebBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.com.jsyh.pushlibrary.jpush.setTag");
        filter.addAction("com.telvolio.webapp.activity.MainActivity.Mi");
        filter.addAction("com.momo.zxing.utils.LongClickImage");
        filter.addAction("weibo_share_callback");
        filter.addAction("weibo_login_callback");
        filter.addAction("hw_push_callback");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
        // A kept root view is detached from its old parent and returned as it is, so initView and
        // the initial page load run only the first time.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            // The full-screen layouts are used when the nav bar is shown and translucent. webType
            // "1" picks the X5 layouts and any other value picks the local ones.
            if (AppUtils.isTranslucentAlpha(mAppConfig.navBarAlphaValue) && mAppConfig.isNav) {
                if ("1".equals(mAppConfig.webType)) {
                    rootLayoutId = R.layout.fragment_x5_web_full;
                } else {
                    rootLayoutId = R.layout.fragment_local_web_full;
                }
            } else {
                if ("1".equals(mAppConfig.webType)) {
                    rootLayoutId = R.layout.fragment_x5_web;
                } else {
                    rootLayoutId = R.layout.fragment_local_web;
                }
            }
            mRootView = inflater.inflate(rootLayoutId, container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfoWithTag("momo", "WebFragment : onResume()执行完毕");
        // Any loading dialog still shown from an earlier load is closed when the page comes back.
        if (loadingView != null) {
            loadingView.dismiss();
        }

        // Resumes the active browser's timers and media; onPause calls the matching pause.
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onResume();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onResume();
            }
        }
        // Takes a left-button function set on the activity while this page was paused, so the
        // click handler matches what the button now shows.
        if (!TextUtils.isEmpty(((MainActivity) getActivity()).dynamicLeftNavigation)) {
            leftBtnFunction = ((MainActivity) getActivity()).dynamicLeftNavigation;
        }

        // The screenshot observer belongs to the activity and is registered at most once, because
        // the null check guards it.
        if (mMainActivity.startScreenshort && mMainActivity.contentObserver == null) {
            mMainActivity.contentObserver = ScreenshotMonitor.registerScreenshotObserver(getActivity());
        }


        // Gives back the transient focus taken in onPause, unless audioFocusMode is "1".
        if (audioManager != null && !AppGlobals.audioFocusMode.equals("1")) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    public void onPause() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onPause();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onPause();
            }
        }
        // An identification still running would otherwise keep the sensor busy after the page
        // leaves the screen.
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancel();
        }

        if (audioManager != null && !AppGlobals.audioFocusMode.equals("1")) {
            // Requests transient music focus up to ten times and stops at the first grant; if all
            // ten fail, nothing more is done.
            for (int i = 0; i < 10; i++) {
                if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    continue;
                } else {
                    break;
                }
            }

        }
        // super.onPause() runs last, so the browser pause and the focus request happen while the
        // fragment still counts as resumed.
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        // Unregistering here pairs with the registration in onCreateView; the hook is ended before
        // the view goes away.
        hook.onDestory();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates end with the fragment, not with the view, because a kept root view can
        // outlive onDestroyView.
        hook.stopLocation();
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancel();
        }
        // The browser is destroyed after super.onDestroy(), once the view has already been torn
        // down.
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.destroy();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.destroy();
            }
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // The title view is hidden when titles are turned off. Otherwise titleTextSize must parse
        // as a float; a non-numeric value throws NumberFormatException.
        if (!mAppConfig.isNavTitle) {
            ((MainActivity) getActivity()).title.setVisibility(View.GONE);
        } else {
            float titleSize = Float.parseFloat(mAppConfig.titleTextSize);
            ((MainActivity) getActivity()).title.setTextSize(titleSize);
            ((MainActivity) getActivity()).title.setText(titleText);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    /**
     * Reads the timeout settings, finds the progress bar, error stub and refresh layout, sets the
     * refresh header and enable flag, then creates the browser and starts the first load through
     * initWebview.
     */
    @Override
    protected void initView(View rootView) {
        //设置加载超时时间
        if (TextUtils.isEmpty(mAppConfig.loadingTime70)) {
            loadingTime_70 = defaultTimeout;
        } else {
            // An empty setting uses defaultTimeout (20 s); a non-numeric one makes
            // Integer.parseInt throw.
            loadingTime_70 = Integer.parseInt(mAppConfig.loadingTime70);
        }

        if (TextUtils.isEmpty(mAppConfig.loadingTime100)) {
            loadingTime_100 = defaultTimeout;
        } else {
            loadingTime_100 = Integer.parseInt(mAppConfig.loadingTime100);
        }
        mErrorStub = (ViewStub) rootView.findViewById(R.id.vsErrorLayout);
        webProgress = (ProgressBar) rootView.findViewById(R.id.webProgress);
        webProgress.setMax(100);

        if (!mAppConfig.isLoading) {
            webProgress.setVisibility(View.GONE);
        }

        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        if (AppUtils.isTranslucentAlpha(mAppConfig.tabbarAlphaValue) && !AppUtils.isTranslucentAlpha(mAppConfig.navBarAlphaValue)) {
            // Runs only when the tab bar is translucent and the nav bar is not; the top padding
            // then keeps content below the status bar. Below API 21 the ternary picks twice the
            // height, since h < 2h, so 24 px becomes 48 px. From API 21 on, h < h is false and h
            // is kept.
            int statusBarHeight = SystemBarHelper.getStatusBarHeight(getContext());
            //5.0以下使用两倍的状态栏高度
            statusBarHeight = statusBarHeight < (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? SystemBarHelper.getStatusBarHeight(getContext()) * 2 : statusBarHeight) ?
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? SystemBarHelper.getStatusBarHeight(getContext()) * 2 : statusBarHeight : statusBarHeight;
            mRefreshLayout.setPadding(mRefreshLayout.getPaddingLeft(), statusBarHeight, mRefreshLayout.getPaddingRight(), mRefreshLayout.getPaddingBottom());
            mRefreshLayout.requestLayout();
        }

        header = (ClassicsHeader) rootView.findViewById(R.id.header);
        header.setPrimaryColor(Color.WHITE);
        // Pull-to-refresh follows the app config here; setConfig and control can change it later
        // for each URL.
        mRefreshLayout.setEnableRefresh(mAppConfig.isRefresh);//是否启用下拉刷新功能
        mRefreshLayout.setOnRefreshListener(this);
        initWebview(rootView);//初始化webview

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // WebView remote debugging is turned on only when the APK carries FLAG_DEBUGGABLE. The
            // static setter exists only from API 19, which the version check enforces.
            WebView.setWebContentsDebuggingEnabled(0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
    }


    private void initWebview(View rootView) {
        if (isLocalWebview()) {
            localBrowser = (LocalBrowser) rootView.findViewById(R.id.localBrowser);
            // This fragment is passed in as the JS-to-native callback, so bridge calls from the
            // page land in the WebJsToNativeCallback methods below.
            localBrowser.setBridge(getActivity(), this);
            localBrowser.setJsToNavite(getActivity(), this);
            // Returning false leaves every touch to the WebView's own handling.
            localBrowser.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            localBrowser.setVerticalScrollBarEnabled(false);
            // Full-screen video is shown in the activity's frameLayout, outside this fragment's
            // view tree.
            localBrowser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
            localBrowser.setVideoFullViewCallback(mMainActivity);
            initLocalBrowserListener();
            // The tab item's own url is loaded in place of the argument url when that item url is
            // non-empty, differs from url, and no mainUrl is pending. For example, with argument
            // "a", item url "b" and an empty mainUrl, "b" loads; with a mainUrl set, "a" loads.
            if(!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getUrl())
                    && !mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getUrl().equals(url)
                    && TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getMainUrl())){
                localBrowser.loadUrl(mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getUrl());
            }else{
                localBrowser.loadUrl(url);
            }
        } else {
            x5Browser = (X5Browser) rootView.findViewById(R.id.browser);
            x5Browser.setVisibility(View.VISIBLE);
            x5Browser.setBridge(getActivity(), this);
            x5Browser.setJsToNavite(getActivity(), this);
            x5Browser.getView().setVerticalScrollBarEnabled(false);
            x5Browser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
            initX5BrowserListener();
            if(!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getUrl())
                    && !mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getUrl().equals(url)
                    && TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getMainUrl())){
                x5Browser.loadUrl(mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getUrl());
            }else{
                x5Browser.loadUrl(url);
            }
            // 没有X5内核(退回系统WebView)时没有X5扩展
            if (mAppConfig.x5VideoFull && x5Browser.getX5WebViewExtension() != null) {
                // Applied only when x5VideoFull is on and the X5 extension exists; the bundle goes
                // unchanged to the extension's setVideoParams call.
                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", false);
                data.putBoolean("supportLiteWnd", false);
                data.putInt("DefaultVideoScreen", 2);
                x5Browser.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
            }
        }
    }


    private void initX5BrowserListener() {
        x5Browser.setWebTouchLisetner(this);
        // These callbacks and the chrome client below carry the whole load lifecycle for the X5
        // path; the local path in initLocalBrowserListener mirrors them.
        x5Browser.setBrowserLisetner(new X5BrowserClientListener() {
            @Override
            public void pageBeforeStartListeners(X5Browser browser, String url) {

            }

            @Override
            public void pageErrorListener(X5Browser browser, String url, int errorCode) {
                // A failed first load still counts as the first page for the one-time update
                // check.
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                // Stops any refresh spinner, then hides the browser and shows the error stub; the
                // stub's reload button leads to onClick and then reloadWeb.
                mRefreshLayout.finishRefresh(true);
                x5Browser.setVisibility(View.GONE);
                webError = true;
                // The stub can be inflated only once, so later errors reuse the view that is kept
                // in errorLayout.
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView errorText = (TextView) errorLayout.findViewById(R.id.error);
                TextView errorCodeText = (TextView) errorLayout.findViewById(R.id.errorCode);
                errorCodeText.setText("错误代码: " + errorCode);
                // Network type 0 reports a network error. Otherwise error code -7 is shown as a
                // timeout and every other code as a connection error.
                if (AppUtils.getNetworkType(getContext()) == 0) {
                    errorText.setText("网络错误");
                } else {
                    if (errorCode == -7)
                        errorText.setText("网络连接超时");
                    else
                        errorText.setText("连接错误");
                }
            }

            @Override
            public void pageReadyListener(X5Browser browser, String url) {
                // Clears the collected image list before the injected script fills it again
                // through readImageUrl, so onImageClick sees only this page's images.
                mAppConfig.pageImageUrls = new ArrayList<>();
                //查找带有bslImgClick的图片
                String injectImg = " javascript:(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()";
                // The first script sends the src of each img whose class contains bslImgClick to
                // readImageUrl. The second makes clicks on the same images call openImage with
                // that src.
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, injectImg);
                String injectImgClick = "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){ window.local_telvolio_obj.openImage(this.src);}" +
                        "} " +
                        "}" +
                        "})()";
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, injectImgClick);
                // The finished page counts as the first load, so the update check is posted once.
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                // The dialog is closed only while the fragment is resumed; onResume closes it
                // otherwise.
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void pageStartedListener(X5Browser browser, String url, Bitmap bitmap) {
                // Clearing the flag lets the progress handler inject the bridge script again for
                // this new load.
                webLoadOk = false;
                // With no network, only a toast is shown and the spinner stops; no loading dialog
                // and no timeout timer start.
                if (AppUtils.getNetworkType(context) == 0) {
                    AppUtils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    // loadType "1" means a modal loading dialog, which is skipped for
                    // pull-to-refresh reloads; loadType "0" uses the progress bar in the chrome
                    // client instead.
                    if (loadingView != null && !isPullRefreshAction && !TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("1")) {
                        loadingView.show();
                    }
                    //设置超时时间
                    if (mAppConfig.isTimeout) {
                        // start() replaces any running timer thread; the old thread sees it is no
                        // longer current and leaves its loop after its sleep.
                        start();
                    }
                }
                // A new load after an error hides the error view and brings the X5 browser back.
                if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    x5Browser.setVisibility(View.VISIBLE);
                }
            }
        });
        x5Browser.setBrowserChromeClientListener(new X5ChromeClientListener() {
            @Override
            public void pageProgressListener(X5Browser browser, int progress) {
                // setConfig runs on every progress tick, so styling for each URL follows redirects
                // and in-page navigation as soon as getUrl changes.
                setConfig(browser.getUrl());
                // Once per load, when progress reaches 90, plz.js is injected. One second later
                // injectOk is called in the page, and the video script is posted at once when
                // interceptVideo is on.
                if (browser.getProgress() >= 90 && !webLoadOk) {
                    webLoadOk = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JavaScriptUtils.injectJSFile(getContext(), x5Browser, "plz.js");
                            String plzinit = "javascript:(!function(){window.local_telvolio_obj.injectOk();}())";
                            JavaScriptUtils.postJsInWebView(getContext(), x5Browser, plzinit);
                        }
                    }, 1000);
                    if (mAppConfig.interceptVideo) {
                        JavaScriptUtils.postJsInWebView(context, x5Browser, JavaScriptUtils.videoJS);
                    }

                }

                // The timer thread reads this value each second to choose between finishing and
                // timing out.
                loadProgress = progress;
                //当进度条加载到100时就隐藏
                if (progress == 100 && !TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("0") && mAppConfig.isLoading) {
                    // With loadType "0" and the bar enabled, progress 100 hides the bar 800 ms
                    // later and resets the stored value. Any other value shows the bar at that
                    // progress, for example 45.
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                }
                //记录进度值
                else {
                    webProgressPer = progress;
                    //显示进度条
                    if (!TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("0") && mAppConfig.isLoading) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }

            @Override
            public void receivedTitleListener(X5Browser browser, String title) {
                if (mAppConfig.isNav) {
                    String url = browser.getUrl();
                    // The page title replaces titleText unless a matched pattern already gave a
                    // non-empty title. For example, isPart true with titleText "Shop" keeps
                    // "Shop".
                    if (!isPart || TextUtils.isEmpty(titleText)) {
                        titleText = title;
                        setTitleText(url);
                    }
                }
            }
        });
        // Long presses go to onLongClick, which decides from the hit-test result whether to show
        // the menu.
        x5Browser.setOnLongClickListener(this);

    }


    private void initLocalBrowserListener() {
        localBrowser.setWebTouchLisetner(this);
        // Same lifecycle as the X5 listeners. The differences are that the browser is restored in
        // pageReady instead of pageStarted, and injection happens at 80 percent with no delay.
        localBrowser.setBrowserLisetner(new LocalBrowserClientListener() {
            @Override
            public void pageBeforeStartListeners(LocalBrowser browser, String url) {

            }

            @Override
            public void pageErrorListener(LocalBrowser browser, String url, int errorCode) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true);
                localBrowser.setVisibility(View.GONE);
                webError = true;
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView errorText = (TextView) errorLayout.findViewById(R.id.error);
                TextView errorCodeText = (TextView) errorLayout.findViewById(R.id.errorCode);
                errorCodeText.setText("错误代码: " + errorCode);
                if (AppUtils.getNetworkType(getContext()) == 0) {
                    errorText.setText("网络错误");
                } else {
                    if (errorCode == -7)
                        errorText.setText("网络连接超时");
                    else
                        errorText.setText("连接错误");
                }
            }

            @Override
            public void pageReadyListener(LocalBrowser browser, String url) {
                // The list is reset so the injected script below fills it only with this page's
                // tagged images.
                mAppConfig.pageImageUrls = new ArrayList<>();
                //查找带有bslImgClick的图片
                String injectImg = " javascript:(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()";
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, injectImg);

                String injectImgClick = "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){ window.local_telvolio_obj.openImage(this.src);}" +
                        "} " +
                        "}" +
                        "})()";
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, injectImgClick);
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
                // The error view is hidden only when this load had no error, and webError is then
                // cleared. If the failed load also reports a finish, the error view stays up and
                // the next clean finish brings the browser back.
                if (!webError) {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    localBrowser.setVisibility(View.VISIBLE);
                }
                webError = false;
            }

            @Override
            public void pageStartedListener(LocalBrowser browser, String url, Bitmap bitmap) {
                // Cleared per load so the progress handler below injects the bridge script once
                // for this page.
                webLoadOk = false;
                if (AppUtils.getNetworkType(context) == 0) {
                    AppUtils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    if (loadingView != null && !isPullRefreshAction && !TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("1")) {
                        loadingView.show();
                    }
                    //设置超时时间
                    if (mAppConfig.isTimeout) {
                        start();
                    }
                }

            }
        });
        localBrowser.setBrowserChromeClientListener(new LocalChromeClientListener() {
            @Override
            public void pageProgressListener(LocalBrowser browser, int progress) {
                setConfig(browser.getUrl());

                // At 80 percent, once per load, plz.js and the injectOk call are posted together,
                // with the optional video script after them.
                if (browser.getProgress() >= 80 && !webLoadOk) {
                    webLoadOk = true;
                    JavaScriptUtils.injectJSFile(getContext(), localBrowser, "plz.js");
                    String plzinit = "javascript:(!function(){window.local_telvolio_obj.injectOk();}())";
                    JavaScriptUtils.postJsInWebView(getContext(), localBrowser, plzinit);
                    if (mAppConfig.interceptVideo) {
                        JavaScriptUtils.postJsInWebView(context, localBrowser, JavaScriptUtils.videoJS);
                    }
                }

                // Stored for LoadTimerThread. Unlike the X5 path, the hide at 100 does not check
                // isLoading.
                loadProgress = progress;
                //当进度条加载到100时就隐藏
                if (progress == 100 && !TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("0")) {
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                }
                //记录进度值
                else {
                    webProgressPer = progress;
                    //显示进度条
                    if (!TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("0") && mAppConfig.isLoading) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }

            @Override
            public void receivedTitleListener(LocalBrowser browser, String title) {
                if (mAppConfig.isNav) {
                    String url = browser.getUrl();
                    if (!isPart || TextUtils.isEmpty(titleText)) {
                        titleText = title;
                        setTitleText(url);
                    }
                }
            }
        });
        // Long presses on the local browser go through the same onLongClick as the X5 path.
        localBrowser.setOnLongClickListener(this);

    }

    /**
     * Applies the first uiTheme item whose pattern matches the URL: nav color and visibility,
     * title, left and right buttons, tab color and visibility, and refresh. All of it uses flag
     * "0", so nothing becomes sticky. On a match isPart ends true. With no match it ends false
     * only if some item had a non-empty pattern; otherwise it keeps its old value. control() then
     * restores defaults when isPart is false.
     */
    private void setConfig(String url) {
        //匹配配置
        if (mAppConfig.uiTheme != null && !TextUtils.isEmpty(url)) {
            for (PartItem item : mAppConfig.uiTheme.items) {
                if (!TextUtils.isEmpty(item.getPattern())) {
                    if (AppUtils.matchesPattern(item.getPattern().trim(), url)) {
                        if (mAppConfig.isNav) {
                            // Only colors that start with "#" are passed on; other values are
                            // skipped.
                            if (!TextUtils.isEmpty(item.getNavBg()) && item.getNavBg().startsWith("#")) {
                                onSetStateBarColor(item.getNavBg(), "0");
                            }
                            if (!TextUtils.isEmpty(item.getNavHide())) {
                                controlNavigatorLayout(item.getNavHide(), "0");
                            }
                            // The title and its color are applied together, and either can be
                            // empty on its own; only a non-empty title also updates titleText for
                            // later receivedTitle calls.
                            if (!TextUtils.isEmpty(item.getTitle()) || !TextUtils.isEmpty(item.getTitleColor())) {
                                onJsTitleName(item.getTitle(), item.getTitleColor());
                            }
                            if (!TextUtils.isEmpty(item.getTitle())) {
                                titleText = item.getTitle();
                            }

                            // "-2" restores the configured left button: it is shown with the
                            // leftBtn drawable unless the default function is empty or "-1", and
                            // the function goes back to the default. Any other value goes to
                            // controlNavLeftMenu.
                            if (!TextUtils.isEmpty(item.getLeftFunction())) {
                                if (!item.getLeftFunction().equals("-2")) {
                                    controlNavLeftMenu(item.getLeftFunction(), item.getLeftImg(), "0");
                                } else {
                                    if (!TextUtils.isEmpty(mAppConfig.navBarLeftBtnFunction) && !mAppConfig.navBarLeftBtnFunction.equals("-1")) {
                                        mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);
                                        int leftResId = ResourceUtils.getResourceId(getContext(), mAppConfig.leftBtn);
                                        mMainActivity.mLeftMenu.setImageResource(leftResId);
                                    } else {
                                        mMainActivity.mLeftMenu.setVisibility(View.GONE);
                                    }
                                    leftBtnFunction = mAppConfig.navBarLeftBtnFunction;
                                    mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                                }
                            }

                            // The right button follows the same "-2" rule, using rightBtn and
                            // navBarRightBtnFunction.
                            if (!TextUtils.isEmpty(item.getRightFunction())) {
                                if (!item.getRightFunction().equals("-2")) {
                                    controlNavRightMenu(item.getRightFunction(), item.getRightImg(), "0");
                                } else {
                                    if (!TextUtils.isEmpty(mAppConfig.navBarRightBtnFunction) && !mAppConfig.navBarRightBtnFunction.equals("-1")) {
                                        mMainActivity.share.setVisibility(View.VISIBLE);
                                        int rightResId = ResourceUtils.getResourceId(getActivity(), mAppConfig.rightBtn);
                                        mMainActivity.share.setImageResource(rightResId);
                                    } else {
                                        mMainActivity.share.setVisibility(View.GONE);
                                    }
                                    rightBtnFunction = mAppConfig.navBarRightBtnFunction;
                                    mMainActivity.dynamicRightNavigation = rightBtnFunction;
                                }
                            }
                        }
                        // Tab styling applies only when the bottom menu is enabled.
                        if (mAppConfig.isBottomMenu) {
                            if (!TextUtils.isEmpty(item.getTabBg()) && item.getTabBg().startsWith("#")) {
                                onTabBarColor(item.getTabBg(), "0");
                            }
                            if (!TextUtils.isEmpty(item.getTabHide())) {
                                controlBottomTabLayout(true, item.getTabHide(), "0");
                            }
                        }

                        // onJsRefreshEnable changes nothing unless the item's value is "1" or "0",
                        // so an item without the setting keeps the current refresh state.
                        onJsRefreshEnable(item.getIsRefresh(), "0");
                        isPart = true;
                        // The first match wins; later items are not tested.
                        break;
                    } else {
                        isPart = false;
                    }
                }
            }
        }

        // control() is called on every pass, but it acts only when isPart is false.
        control();
    }

    private void setTitleText(String url) {
        // The tab item's own title is shown when the page is exactly that item's url and the title
        // is non-empty; otherwise titleText is shown.
        if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getUrl())
                && mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getUrl().equals(url)
                && !TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getTitle())) {
            ((MainActivity) getActivity()).title.setText(mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getTitle());
        } else {
            ((MainActivity) getActivity()).title.setText(titleText);
        }
    }

    /**
     * Restores the default look when no pattern matched. Each setting uses its sticky IS_LONG_*
     * value if one is set, or else the app configuration. Sticky values are passed again with flag
     * "1", so they stay recorded.
     */
    private void control() {
        if (!isPart) {
            // Refresh is set directly, not posted, so it takes effect before the posted UI work
            // below.
            if (TextUtils.isEmpty(IS_LONG_REFRESH)) {
                mRefreshLayout.setEnableRefresh(mAppConfig.isRefresh);
            } else {
                onJsRefreshEnable(IS_LONG_REFRESH, "1");
            }
            // The remaining nav and tab work is posted to the main looper, so it runs after the
            // current callback returns.
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mAppConfig.isNav) {
                        if (TextUtils.isEmpty(IS_LONG_NAVBAR_COLOR)) {
                            onSetStateBarColor(mAppConfig.navColor, "0");
                        } else {
                            onSetStateBarColor(IS_LONG_NAVBAR_COLOR, "1");
                        }
                        // navTextColor must be a valid color string; Color.parseColor throws on
                        // anything else.
                        mMainActivity.title.setTextColor(Color.parseColor(mAppConfig.navTextColor));
                        // The left button is handled only when the leftBtn drawable resolves to an
                        // id above 0 and the activity has the view.
                        if (ResourceUtils.getResourceId(getContext(), mAppConfig.leftBtn) > 0 && ((MainActivity) getActivity()).mLeftMenu != null) {
                            if (TextUtils.isEmpty(IS_LONG_LEFT_BUTTON_FUNCTION)) {
                                if (!TextUtils.isEmpty(mAppConfig.navBarLeftBtnFunction) && !mAppConfig.navBarLeftBtnFunction.equals("-1")) {
                                    mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);
                                    int leftResId = ResourceUtils.getResourceId(getContext(), mAppConfig.leftBtn);
                                    mMainActivity.mLeftMenu.setImageResource(leftResId);
                                } else {
                                    mMainActivity.mLeftMenu.setVisibility(View.GONE);
                                }
                                // The click handler and the activity's stored function are reset
                                // to the default code together, so onResume picks up the same
                                // value.
                                leftBtnFunction = mAppConfig.navBarLeftBtnFunction;
                                mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                            } else {
                                controlNavLeftMenu(IS_LONG_LEFT_BUTTON_FUNCTION, IS_LONG_LEFT_BUTTON_IMG, "1");
                            }
                        }

                        // The right button follows the same rule as the left, using the rightBtn
                        // drawable and the share view.
                        if (ResourceUtils.getResourceId(getActivity(), mAppConfig.rightBtn) > 0 && ((MainActivity) getActivity()).share != null) {
                            if (TextUtils.isEmpty(IS_LONG_RIGHT_BUTTON_FUNCTION)) {
                                if (!TextUtils.isEmpty(mAppConfig.navBarRightBtnFunction) && !mAppConfig.navBarRightBtnFunction.equals("-1")) {
                                    mMainActivity.share.setVisibility(View.VISIBLE);
                                    int rightResId = ResourceUtils.getResourceId(getActivity(), mAppConfig.rightBtn);
                                    mMainActivity.share.setImageResource(rightResId);
                                } else {
                                    mMainActivity.share.setVisibility(View.GONE);
                                }
                                rightBtnFunction = mAppConfig.navBarRightBtnFunction;
                                mMainActivity.dynamicRightNavigation = rightBtnFunction;
                            } else {
                                controlNavRightMenu(IS_LONG_RIGHT_BUTTON_FUNCTION, IS_LONG_RIGHT_BUTTON_IMG, "1");
                            }
                        }

                        // Alpha is set only when navBarAlpha parses below 1, and a non-numeric
                        // value throws here; toAlphaValue converts the config value into the form
                        // onJsNavBarAlpha parses.
                        if (Float.parseFloat(mAppConfig.navBarAlpha) < 1f) {
                            if (!TextUtils.isEmpty(IS_LONG_NAV_ALPHA)) {
                                onJsNavBarAlpha(IS_LONG_NAV_ALPHA, "1");
                            } else {
                                onJsNavBarAlpha(AppUtils.toAlphaValue(mAppConfig.navBarAlpha), "0");
                            }
                        }
                        // An empty sticky value falls back to navBarHidden with flag "0", so that
                        // default is not recorded as sticky.
                        if (TextUtils.isEmpty(IS_LONG_NAVIGATE)) {
                            controlNavigatorLayout(mAppConfig.navBarHidden, "0");
                        } else {
                            controlNavigatorLayout(IS_LONG_NAVIGATE, "1");
                        }
                    }
                    if (mAppConfig.isBottomMenu) {
                        // Tab color falls back to the bottom config's normal item color.
                        if (TextUtils.isEmpty(IS_LONG_TABBAR_COLOR)) {
                            onTabBarColor(mAppConfig.layoutConfig.getBottomConfig().getItemNormalColor(), "0");
                        } else {
                            onTabBarColor(IS_LONG_TABBAR_COLOR, "1");
                        }
                        if (Float.parseFloat(mAppConfig.tabbarAlpha) < 1f) {
                            if (!TextUtils.isEmpty(IS_LONG_TAB_ALPHA)) {
                                onJsTabbarAlpha(IS_LONG_TAB_ALPHA, "1");
                            } else {
                                onJsTabbarAlpha(AppUtils.toAlphaValue(mAppConfig.tabbarAlpha), "0");
                            }
                        }
                        // Tab visibility goes through the activity, using the sticky value or
                        // controlHidenTabBar.
                        if (TextUtils.isEmpty(IS_LONG_BOTTOM)) {
                            mMainActivity.controlBottomTabLayout(false, mAppConfig.controlHidenTabBar, false);
                        } else {
                            mMainActivity.controlBottomTabLayout(false, IS_LONG_BOTTOM, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reached from the script that getFunction("0") injects. If the title, content or image URL is
     * empty, the hook builds the share itself; otherwise the current page URL is shared with the
     * fields the page sent.
     */
    @Override
    public void onWebShareInfo(final String title, final String content, final String imageUrl) {
        // Bridge calls can arrive off the UI thread, so the browser and the share board are used
        // only inside the posted runnable.
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(imageUrl)) {
                    hook.getShare();
                } else {
                    String url;
                    if (isLocalWebview()) {
                        url = localBrowser.getUrl();
                    } else {
                        url = x5Browser.getUrl();
                    }
                    ShareItem item = new ShareItem(title, content, imageUrl, url, "");
                    BrowserUtils.showShareBoard(context, item, 0);
                }
            }
        });
    }

    public View getRootView() {
        return mRootView;
    }


    /***
     * @param diffY  滑动的距离
     * @param isStop 是否停止滑动
     */
    @Override
    public void onTouchMoveWithCancel(float diffY, boolean isStop) {
        // A stop event does nothing. A swipe up of more than 150 (diffY below -150) animates the
        // nav bar and tab bar out once, tracked by the activity's touchHide. A swipe down of more
        // than 150 brings them back. Bars that a JS call hid (jsNavCallGone, jsTabCallGone) are
        // left alone.
        if (isStop) {
            return;
        }
        if (diffY < -150 && !mMainActivity.touchHide) {
            mMainActivity.touchHide = true;
            if (mAppConfig.isNav && mAppConfig.slideHideNavWithTabLayout && !mMainActivity.jsNavCallGone) {
                // 45 dp is the nav bar height used here and in controlNavigatorLayout for the
                // animation.
                int defaultNavHeight = AppUtils.dpToPx(getContext(), 45);
                NavLayoutAnimator.animate(mMainActivity.mNavigateLayout, mRootView, defaultNavHeight);
            }
            if (mAppConfig.isBottomMenu && mAppConfig.slideHideNavWithTabBar && !mMainActivity.jsTabCallGone) {
                int defaultTabHeight = mMainActivity.tabHostHeight;
                NavLayoutAnimator.animate(mMainActivity.tabhostParent, mRootView, defaultTabHeight);
            }
            // Forces a relayout so the root view resizes along with the bars it animates.
            mRootView.requestLayout();
        }

        // touchHide is cleared before the animations, which allows controlNavigatorLayout to act
        // again.
        if (diffY > 150 && mMainActivity.touchHide) {
            mMainActivity.touchHide = false;
            if (mAppConfig.isNav && mAppConfig.slideHideNavWithTabLayout && !mMainActivity.jsNavCallGone) {
                int defaultNavHeight = AppUtils.dpToPx(getContext(), 45);

                NavLayoutAnimator.animate(mMainActivity.mNavigateLayout, defaultNavHeight);
            }

            if (mAppConfig.isBottomMenu && mAppConfig.slideHideNavWithTabBar) {
                if (!mMainActivity.jsTabCallGone) {
                    int defaultTabHeight = mMainActivity.tabHostHeight;
                    NavLayoutAnimator.animate(mMainActivity.tabhostParent, defaultTabHeight);
                }

            }

        }
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Dismissing the upload dialog without a choice tells the chrome client the upload was
        // cancelled, so the page's file chooser gets an answer.
        cancelUpload();
    }

    /**
     * Type 0 opens the picker for images only and type 1 for videos only; any other value starts
     * the camera. The picker allows unlimited files when the page asked for multiple files, and 1
     * otherwise; its result returns with FilePickerConst.REQUEST_CODE_PHOTO.
     */
    @Override
    public void onUploadClick(int type) {
        if (type == 0) {
            boolean isMultipleSelect = isLocalWebview() ? localBrowser.getLocalBrowserChromeClient().isMultipleUpload() : x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            FilePickerBuilder.getInstance().setMaxCount(isMultipleSelect ? Integer.MAX_VALUE : 1)
                    .setSelectedFiles(AppConfig.getInstance(getContext()).selectedFiles)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(true)
                    .setCameraPlaceholder(R.drawable.custom_camera)
                    .withOrientation(Orientation.UNSPECIFIED)
                    .pickPhoto(this);
        } else if (type == 1) {
            boolean isMultipleSelect = isLocalWebview() ? localBrowser.getLocalBrowserChromeClient().isMultipleUpload() : x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            FilePickerBuilder.getInstance().setMaxCount(isMultipleSelect ? Integer.MAX_VALUE : 1)
                    .setSelectedFiles(AppConfig.getInstance(getContext()).selectedFiles)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableVideoPicker(true)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(false)
                    .setCameraPlaceholder(R.drawable.custom_camera)
                    .withOrientation(Orientation.UNSPECIFIED)
                    .pickPhoto(this);
        } else {
            try {
                // The FileProvider authority is the package name plus a fixed suffix; it must
                // match the provider the manifest declares for the capture URI.
                droidninja.filepicker.PickerManager.getInstance().setProviderAuthorities(context.getApplicationContext().getPackageName() + ".droidninja.filepicker.provider");
                // imageCaptureManager is created in onActivityCreated, so this branch needs that
                // step to have run. The capture result comes back as request 257.
                Intent intent = imageCaptureManager.dispatchTakePictureIntent(getContext());
                // Both a null intent and an IOException cancel the upload, so the page is not left
                // waiting.
                if (intent != null) {
                    startActivityForResult(intent, 257);
                } else {
                    cancelUpload();
                }
            } catch (IOException e) {
                e.printStackTrace();
                cancelUpload();
            }
        }
    }

    private ConfirmDialog customDialog = null;

    /**
     * Runs on the looper of the thread that builds the fragment and receives what=1 from
     * LoadTimerThread. It shows a retry dialog whose confirm button reloads the active browser; a
     * timeout also counts as the first load for the update check.
     */
    class LoadMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each timeout builds a new dialog and replaces the reference; the click
                    // listener hides whichever dialog is current.
                    customDialog = new ConfirmDialog(context, "title", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customDialog.hide();
                            if (isLocalWebview()) {
                                localBrowser.reload();
                            } else {
                                x5Browser.reload();
                            }
                        }
                    });
                    customDialog.setContent("数据加载失败", "取消", "重新加载");
                    customDialog.show();
                    if (isFirstLoad) {
                        EventBus.getDefault().post(new CheckUpdate(1));
                        isFirstLoad = false;
                    }
                    break;
            }
        }
    }

    /**
     * Built with the fragment, so the timer thread can send to it from the moment start() first
     * runs.
     */
    private LoadMessageHandler mLoadhandler = new LoadMessageHandler();

    /**
     * Polls once a second while it is still the fragment's current thread. For example, with
     * loadingTime_70 = 20 and progress stuck at 40, the dialog fires when timer reaches 20; with
     * loadingTime_100 = 30 and progress at 85, it fires at 30. Reaching 100 only stops timing.
     */
    public class LoadTimerThread extends Thread {

        public void run() {
            Thread thread = Thread.currentThread();
            super.run();
            // stopTiming() or a newer start() changes WebFragment.this.thread, which ends this
            // loop after the current sleep.
            while (WebFragment.this.thread == thread) {
                if (loadProgress == 100) {
                    // Timing stops without a message when the page completed.
                    stopTiming();
                } else if (loadProgress < 70 && timer >= loadingTime_70) {
                    stopTiming();
                    // The dialog is sent to the handler because this code runs on the timer
                    // thread, not the UI thread.
                    mLoadhandler.sendEmptyMessage(1);
                } else if (loadProgress < 100 && timer >= loadingTime_100) {
                    stopTiming();
                    mLoadhandler.sendEmptyMessage(1);
                }
                try {
                    // timer counts whole seconds because each pass sleeps 1000 ms after the
                    // checks.
                    timer++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both counters are reset for the new load; the next progress tick updates loadProgress.
     */
    private void start() {
        timer = 0;
        loadProgress = 0;
        thread = new LoadTimerThread();
        thread.start();
    }

    /**
     * Read by the timer thread on every loop, so it is volatile; null means no timing is active.
     */
    private volatile LoadTimerThread thread;

    private void stopTiming() {
        timer = 0;
        // Clearing the reference is the only way the loop is stopped; the thread is never
        // interrupted.
        thread = null;
    }

    /**
     * Handles the text decoded from a long-pressed QR image, delivered by WebBroadcastReceiver.
     */
    private void codeResult(String qrText) {
        // null means decoding failed and only a toast is shown.
        if (qrText == null) {
            Toast.makeText(context, "二维码识别失败", Toast.LENGTH_SHORT).show();
        } else {
            // Text starting with "http" loads in the active browser.
            if (qrText.startsWith("http")) {
                if (isLocalWebview()) {
                    localBrowser.loadUrl(qrText);
                } else {
                    x5Browser.loadUrl(qrText);
                }
            } else {
                // When isPay is off, non-link text is shown in a confirm dialog whose button only
                // hides it.
                if (mAppConfig.isPay) {
                    //支付类链接暂不处理
                    if (qrText.contains("alipay://")) {
                    } else if (qrText.contains("https://wx.tenpay.com/")) {
                    } else if (qrText.contains("weixin://")) {
                    }
                } else {
                    qrDialog = new ConfirmDialog(getContext(), qrText, "取消", "确定", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            qrDialog.hide();
                        }
                    });
                    qrDialog.show();
                }
            }
        }
    }

    private ConfirmDialog qrDialog;

    /**
     * Builds the long-press bottom sheet for a hit-test type. Each type returns without showing
     * anything when none of its options are enabled, and each disabled option's row is hidden. All
     * rows share one ImageMenuListener that carries the link and image URLs.
     */
    private void showWindow(int type, String imgUrl, String linkUrl) {
        // A new sheet and view are built on every call; bottomSheetDialog keeps the latest one for
        // ImageMenuListener to dismiss.
        bottomSheetDialog = new BottomSheetDialog(context);
        View v = LayoutInflater.from(context).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(v);
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            /*监测是否开启长按菜单*/
            if (!mAppConfig.longClickSaveImage && !mAppConfig.longClickCopyImageUrl && !mAppConfig.isQrcode) {
                // A plain image shows the menu only if saving, copying the image URL or QR
                // decoding is enabled.
                return;
            }
            /*监测是否开启识别二维码*/
            if (!mAppConfig.isQrcode) {
                v.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        /*监测图片超链接类型的长按事件*/
        if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            /*监测是否开启长按菜单*/
            if (!mAppConfig.longClickSaveImage && !mAppConfig.longClickCopyImageUrl && !mAppConfig.longClickCopyUrl && !mAppConfig.isBrowser && !mAppConfig.isQrcode) {
                return;
            }
            // Image links add the link rows in srcImageLayout to the image rows.
            v.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            /*监测是否开启识别二维码*/
            if (!mAppConfig.isQrcode) {
                v.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        // Plain links show srcImageLayout and hide the type1 rows, so only the link actions
        // remain.
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            /*监测是否开启长按菜单*/
            if (!mAppConfig.longClickCopyUrl && !mAppConfig.isBrowser) {
                return;
            }
            v.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.type1).setVisibility(View.GONE);
        }
        // Per-option switches apply to every hit type after the type checks above.
        if (!mAppConfig.longClickCopyImageUrl) {
            v.findViewById(R.id.copyImageUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.longClickCopyUrl) {
            v.findViewById(R.id.copyUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.isBrowser) {
            v.findViewById(R.id.openBrowser).setVisibility(View.GONE);
        }
        if (!mAppConfig.longClickSaveImage) {
            v.findViewById(R.id.saveImage).setVisibility(View.GONE);
        }
        ImageMenuListener listener = new ImageMenuListener(linkUrl, imgUrl);
        v.findViewById(R.id.cancel).setOnClickListener(listener);
        v.findViewById(R.id.copyImageUrl).setOnClickListener(listener);
        v.findViewById(R.id.copyUrl).setOnClickListener(listener);
        v.findViewById(R.id.openBrowser).setOnClickListener(listener);
        v.findViewById(R.id.saveImage).setOnClickListener(listener);
        v.findViewById(R.id.qrCode).setOnClickListener(listener);
        // Expands the sheet fully on show, so every row is visible without dragging.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    private BottomSheetDialog bottomSheetDialog;

    /**
     * Carries the URLs of one long press; linkUrl is null for plain images and imageUrl is null
     * for plain links.
     */
    class ImageMenuListener implements View.OnClickListener {
        String linkUrl, imageUrl;

        public ImageMenuListener(String linkUrl, String imageUrl) {
            this.linkUrl = linkUrl;
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View view) {
            // Each action first checks its config switch again; when the switch is off it shows a
            // toast and returns, leaving the sheet open. Otherwise the sheet is dismissed after
            // the switch.
            switch (view.getId()) {
                case R.id.saveImage:
                    if (!mAppConfig.longClickSaveImage) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The download runs only if the storage permission check passes. The saved
                    // path goes to handler as msg.obj, and handler then adds the file to the
                    // gallery.
                    if (PermissionUtils.checkPermission(getActivity(), true, 121, 1210)) {
                        ImageDownloader.downloadToPackageDir(context, imageUrl, new ImageDownloader.DownloadCallback() {
                            @Override
                            public void onImageDownloaded(String fileDir) {
                                AppUtils.showToast(context, "图片路径：" + fileDir);
                                Message msg = Message.obtain();
                                msg.obj = fileDir;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onAllDownloaded(List<String> listDir) {

                            }
                        });
                    }

                    break;
                case R.id.copyImageUrl:
                    if (!mAppConfig.longClickCopyImageUrl) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AppUtils.copyToClipboard(context, imageUrl);
                    break;
                case R.id.qrCode:
                    // QR decoding needs its own permission check; the result comes back through
                    // the LongClickImage broadcast.
                    if (PermissionUtils.checkPermission(getActivity(), true, 122, 1220)) {
                        QRCodeComponent.image(getActivity(), imageUrl);
                    }
                    break;
                case R.id.copyUrl:
                    if (!mAppConfig.longClickCopyUrl) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AppUtils.copyToClipboard(context, linkUrl);
                    break;
                case R.id.openBrowser:
                    if (!mAppConfig.isBrowser) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // ACTION_VIEW on the link opens whatever app handles it, usually a browser.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri linkUri = Uri.parse(linkUrl);
                    intent.setData(linkUri);
                    startActivity(intent);
                    break;
            }
            bottomSheetDialog.dismiss();
        }
    }


    /**
     * Main-thread handler with two roles. Messages without obj switch the nav buttons (0 shows
     * left, 1 hides left, 2 hides right, 3 shows right) or, for 6, open the image-link menu.
     * Messages with obj carry a saved image path to add to the gallery.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {
                switch (msg.what) {
                    case 0:
                        if (((MainActivity) getActivity()).mLeftMenu != null)
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        if (((MainActivity) getActivity()).mLeftMenu != null)
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.GONE);
                        break;
                    case 2:
                        if (((MainActivity) getActivity()).share != null)
                            ((MainActivity) getActivity()).share.setVisibility(View.GONE);
                        break;
                    case 3:
                        if (((MainActivity) getActivity()).share != null)
                            ((MainActivity) getActivity()).share.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        // For what=6, requestFocusNodeHref in onLongClick fills the message data
                        // with the url and src keys before sending it.
                        Bundle data = msg.getData();
                        String linkUrl = (String) data.get("url");
                        String imgUrl = (String) data.get("src");
                        showWindow(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, imgUrl, linkUrl);
                        break;
                }
            } else {
                String path = (String) msg.obj;
                // The file name is the last path segment; for example "/a/b/c.jpg" gives "c.jpg".
                String segments[] = path.split("/");
                String fileName = segments[segments.length - 1];
                try {
                    // The image is copied into MediaStore, then the scanner broadcast announces
                    // the original file.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), path, fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            }

        }
    };


    /**
     * Routes local broadcasts from push, QR and share/login components to the page or a component.
     * Most of them are turned into a JavaScript callback posted into the active browser.
     */
    class WebBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each action is tested on its own, not as else-if, although only one can match a
            // given intent.
            if ("com.com.jsyh.pushlibrary.jpush.setTag".equals(action)) {
                String callback = intent.getStringExtra("callback");
                String result = intent.getStringExtra("result");
                PushComponent.setJPushTagResult(context, getBrowser(), callback, result);
            }
            if ("com.telvolio.webapp.activity.MainActivity.Mi".equals(action)) {
                String regID = intent.getStringExtra("code");
                // Registration IDs and tokens are passed back through the callback name the page
                // stored in AppGlobals.pendingCallback.
                String backCall = JavaScriptUtils.geneciCallbackFunction(AppGlobals.pendingCallback, regID);
                JavaScriptUtils.postJsInWebView(context, getBrowser(), backCall);
            }
            if ("com.momo.zxing.utils.LongClickImage".equals(action)) {
                codeResult(intent.getStringExtra("result"));
            }

            if ("weibo_share_callback".equals(action)) {
                //交换0和1的结果码
                int code = intent.getIntExtra("code", -1);
                // Codes 0 and 1 are swapped before they go to the page. For example, 0 becomes 1,
                // and a missing extra stays -1.
                switch (code) {
                    case 0:
                        code = 1;
                        break;
                    case 1:
                        code = 0;
                        break;
                }
                // The result is sent only if the page registered a share callback.
                if (!TextUtils.isEmpty(BrowserUtils.weiboShareCallback)) {
                    String backCall = JavaScriptUtils.geneciCallbackFunction(BrowserUtils.weiboShareCallback, code + "");
                    JavaScriptUtils.postJsInWebView(context, getBrowser(), backCall);
                }
            }
            // Login results go to the component, not straight into the page.
            if ("weibo_login_callback".equals(action)) {
                Bundle extras = intent.getExtras();
                String token = extras.getString("token");
                String uid = extras.getString("uid");
                String refreshToken = extras.getString("refreshToken");
                WeiboComponent.handleLoginResult(mMainActivity, uid, token, refreshToken);
            }
            if ("hw_push_callback".equals(action)) {
                String token = intent.getStringExtra("token");

                String backCall = JavaScriptUtils.geneciCallbackFunction(AppGlobals.pendingCallback, token);
                JavaScriptUtils.postJsInWebView(context, getBrowser(), backCall);
            }
        }
    }


    private WebBroadcastReceiver broadcastReceiver;

    @Override
    public void onStepNum(String callback) {
        // The count is posted only when step counting is open and the count is 0 or more; errors
        // from the step source are caught and dropped.
        if (SportStepCommponent.getStepInstance().isOpenStport()) {
            try {
                int stepCount = SportStepCommponent.getStepInstance().getCurrentTimeSportStep();
                if (stepCount > -1) {
                    String backCall = JavaScriptUtils.geneciCallbackFunction(callback, stepCount + "");
                    JavaScriptUtils.postJsInWebView(context, getBrowser(), backCall);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * When long-click is off, the press is consumed by returning true. When it is on, images open
     * the sheet with the image URL, image links go through requestFocusNodeHref so handler case 6
     * gets both URLs, and plain links open the sheet with the link. Other hit types return false.
     */
    @Override
    public boolean onLongClick(View view) {
        if (mAppConfig.isLongClick) {
            if (isLocalWebview()) {
                WebView.HitTestResult result = localBrowser.getHitTestResult();
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    showWindow(type, result.getExtra(), null);
                    return true;
                } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // The link URL of an image link is not in the hit-test result, so it is read
                    // asynchronously through this message.
                    Message hrefMsg = handler.obtainMessage();
                    hrefMsg.what = 6;
                    localBrowser.requestFocusNodeHref(hrefMsg);
                    return true;
                } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    showWindow(type, null, result.getExtra());
                    return true;
                }
            } else {
                // The X5 result type is compared with the android.webkit constants, so both
                // browsers share showWindow's type checks.
                com.tencent.smtt.sdk.WebView.HitTestResult result = x5Browser.getHitTestResult();
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    showWindow(type, result.getExtra(), null);
                    return true;
                } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Message hrefMsg = handler.obtainMessage();
                    hrefMsg.what = 6; //在handler中取出链接后弹出菜单
                    x5Browser.requestFocusNodeHref(hrefMsg);
                    return true;
                } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    showWindow(type, null, result.getExtra());
                    return true;
                }
            }
            return false;
        }
        return true;
    }


    /**
     * A history-back request from the page reloads the current page; it does not navigate back.
     */
    @Override
    public void onHistoryBack() {
        if (isLocalWebview()) {
            localBrowser.reload();
        } else {
            x5Browser.reload();
        }
    }

    /**
     * State "1" shows the status-bar area and "0" hides it. For "1", API 19 and below only set the
     * height and padding once; newer APIs size barHeight to twice the status-bar height and choose
     * layout-fullscreen or non-fullscreen window flags from navBarAlpha. For "0", the bar height
     * shrinks to one status-bar height and the window goes fullscreen.
     */
    @Override
    public void onHideState(String state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(state)) {
                    // isBarHeightVisiable keeps the height-and-padding step on old APIs from
                    // running twice in a row.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !((MainActivity) getActivity()).isBarHeightVisiable) {
                        ((MainActivity) getActivity()).isBarHeightVisiable = true;
                        View barHeight = ((MainActivity) getActivity()).barHeight;
                        SystemBarHelper.setHeightAndPadding(getContext(), barHeight);
                    } else {
                        // Parse errors in the alpha settings are caught for state "1"; the "0"
                        // branch below parses without a catch.
                        try {
                            if (Float.parseFloat(mAppConfig.navBarAlpha) < 1f) {
                                View barHeight = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                barHeight.setLayoutParams(layoutParams);
                                ((MainActivity) getActivity()).barHeight.setVisibility(View.VISIBLE);
                            } else if (Float.parseFloat(mAppConfig.navBarAlpha) == 1f) {
                                View barHeight = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                barHeight.setLayoutParams(layoutParams);
                            }

                            // barHeight2 is sized only when both bars are translucent.
                            if (Float.parseFloat(mAppConfig.navBarAlpha) < 1f && Float.parseFloat(mAppConfig.tabbarAlpha) < 1f) {
                                View barHeight = mMainActivity.findViewById(R.id.barHeight2);
                                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                barHeight.setLayoutParams(layoutParams);
                            }
                            // An opaque nav bar keeps layout-fullscreen and hide-navigation layout
                            // flags; otherwise only FLAG_FULLSCREEN is cleared.
                            if (Float.parseFloat(mAppConfig.navBarAlpha) == 1f) {
                                mMainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                            } else {
                                mMainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                }
                if ("0".equals(state)) {
                    ((MainActivity) getActivity()).isBarHeightVisiable = false;
                    View barHeight = ((MainActivity) getActivity()).barHeight;
                    ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                    layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext());
                    barHeight.setLayoutParams(layoutParams);
                    // An opaque nav bar uses sticky immersive fullscreen; otherwise only
                    // FLAG_FULLSCREEN is added.
                    if (Float.parseFloat(mAppConfig.navBarAlpha) == 1f) {
                        mMainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    } else {
                        mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // barHeight2 receives the same LayoutParams object as barHeight; otherwise
                    // barHeight is hidden when the nav bar is translucent.
                    if (Float.parseFloat(mAppConfig.navBarAlpha) < 1f && Float.parseFloat(mAppConfig.tabbarAlpha) < 1f) {
                        mMainActivity.findViewById(R.id.barHeight2).setLayoutParams(layoutParams);
                    } else {
                        if (Float.parseFloat(mAppConfig.navBarAlpha) < 1f) {
                            ((MainActivity) getActivity()).barHeight.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Parses the color up front, so an invalid string is caught here and nothing is posted. The
     * color is rebuilt with Color.rgb, which drops any alpha: "#80FF0000" becomes opaque red. The
     * value is stored in navColorInt, and with flag "1" the original string is kept as the sticky
     * color.
     */
    @Override
    public void onSetStateBarColor(String bgColor, String flag) {
        try {
            int color = Color.parseColor(bgColor);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getActivity()).barHeight.setBackgroundColor(Color.rgb(red, green, blue));
                    mAppConfig.navColorInt = Color.rgb(red, green, blue);
                    if (mAppConfig.isNav) {
                        if ("1".equals(flag)) {
                            IS_LONG_NAVBAR_COLOR = bgColor;
                        }
                        ((MainActivity) getActivity()).mNavigateLayout.setBackgroundColor(mAppConfig.navColorInt);
                        // Setting a new background resets its alpha, so a translucent nav bar gets
                        // its alpha applied again with the same flag.
                        if (AppUtils.isTranslucentAlpha(AppUtils.toAlphaValue(mAppConfig.navBarAlpha))) {
                            onJsNavBarAlpha(AppUtils.toAlphaValue(mAppConfig.navBarAlpha), flag);
                        }
                    }
                }
            }, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns quietly on an unparseable color or an empty tab host. Unlike the nav color, the full
     * ARGB value is used, and alpha is then applied again when the tab bar is translucent.
     */
    @Override
    public void onTabBarColor(String tabColor, String flag) {
        int color;
        try {
            color = Color.parseColor(tabColor);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (mMainActivity.mTabHost.getChildCount() < 1) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(flag)) {
                    IS_LONG_TABBAR_COLOR = tabColor;
                }
                // Every tab view in the widget gets the same background color.
                for (int i = 0; i < mMainActivity.mTabHost.getTabWidget().getChildCount(); i++) {
                    //设置每个tab的背景色
                    mMainActivity.mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(color);
                }
            }
        }, 0);
        if (AppUtils.isTranslucentAlpha(AppUtils.toAlphaValue(mAppConfig.tabbarAlpha))) {
            onJsTabbarAlpha(AppUtils.toAlphaValue(mAppConfig.tabbarAlpha), flag);
        }
    }


    @Override
    public void onFingerprint(String callbackFunction) {
        initFingerprint(callbackFunction);
    }

    /**
     * With no appointBrowser mode, a chooser dialog is shown. Its URL is set in a runnable posted
     * to the browser, so it runs after show() has been called. Modes "0" to "3" open the first
     * resolved browser or a fixed package; any other mode does nothing.
     */
    @Override
    public void onAwakeOtherBrowser(String url) {
        String mode = mAppConfig.appointBrowser;
        // An empty url argument means the dialog receives the page's current URL.
        if (TextUtils.isEmpty(mode)) {
            final BrowserListDialog browserDialog = new BrowserListDialog();
            if (isLocalWebview()) {
                localBrowser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserDialog.setUrl(localBrowser.getUrl());
                        } else {
                            browserDialog.setUrl(url);
                        }
                    }
                });

            } else {
                x5Browser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserDialog.setUrl(x5Browser.getUrl());
                        } else {
                            browserDialog.setUrl(url);
                        }
                    }
                });

            }
            browserDialog.show(getFragmentManager(), "browserListDialog");
        } else {
            switch (mode) {
                case "0":
                    // Mode "0" takes the first entry queryBrowsers returns and checks again that
                    // its package is installed.
                    browserList = AppUtils.queryBrowsers(context);
                    if (browserList.size() > 0) {
                        boolean isPackageInstalled = AppUtils.isAppInstalled(context, browserList.get(0).activityInfo.packageName);
                        if (isPackageInstalled) {
                            openUrl(browserList.get(0).activityInfo.packageName, url);
                        } else {
                            AppUtils.showToast(context, "您的手机没有安装浏览器");
                        }

                    } else {
                        AppUtils.showToast(context, "您的手机没有安装浏览器");
                    }
                    break;
                case "1":
                    // Modes "1" to "3" each need one fixed package and show a toast when it is
                    // missing.
                    if (AppUtils.isAppInstalled(context, "com.UCMobile")) {
                        openUrl("com.UCMobile", url);
                    } else {
                        AppUtils.showToast(context, "您没有安装UC浏览器");
                    }
                    break;
                case "2":
                    if (AppUtils.isAppInstalled(context, "com.tencent.mtt")) {
                        openUrl("com.tencent.mtt", url);
                    } else {
                        AppUtils.showToast(context, "您没有安装QQ浏览器");
                    }
                    break;
                case "3":
                    if (AppUtils.isAppInstalled(context, "com.android.chrome")) {
                        openUrl("com.android.chrome", url);
                    } else {
                        AppUtils.showToast(context, "您没有安装谷歌浏览器");
                    }
                    break;
            }
        }
    }


    /**
     * Builds an ACTION_VIEW intent for url, or for the current page when url is empty, and pins it
     * to the package's launcher activity found through getLaunchIntentForPackage.
     */
    private void openUrl(final String packageName, final String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                if (TextUtils.isEmpty(url)) {
                    String currentUrl;
                    if (isLocalWebview()) {
                        currentUrl = localBrowser.getUrl();
                    } else {
                        currentUrl = x5Browser.getUrl();
                    }
                    intent.setData(Uri.parse(currentUrl));
                } else {
                    intent.setData(Uri.parse(url));
                }
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                String activityName = launchIntent.resolveActivity(packageManager).getClassName();
                // An explicit class name sends the intent to that app even when other apps also
                // handle the URL.
                intent.setClassName(packageName, activityName);
                startActivity(intent);
            }
        }, 0);
    }

    @Override
    public void onCreenOrientation(String direction) {
        //1是竖屏，2是横屏
        if ("2".equals(direction)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }
        // Any value other than "1" or "2" leaves orientation alone but is still saved under
        // js_orientation.
        if ("1".equals(direction)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SpUtils.put(context, "js_orientation", direction);
    }

    /**
     * The drawer opens for "1" and closes for "0", but only when the left menu is enabled; other
     * values do nothing.
     */
    @Override
    public void controlLeftMenuLayout(final String morefunction) {
        if (mAppConfig.isLeftMenu) {
            if ("1".equals(morefunction)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(morefunction)) {
                mMainActivity.closeLeftMenu();
            }

        }
    }

    /**
     * Ignored while a swipe has hidden the bars, or when the nav bar is off or missing. "0"
     * animates the bar out if it has height and marks it as hidden by JS; any other non-empty
     * value animates it in only if it has no height. An empty value toggles it by its GONE
     * visibility. Flag "1" records the value as sticky before the work is posted.
     */
    @Override
    public void controlNavigatorLayout(final String visiable, final String flag) {
        if (!((MainActivity) getActivity()).touchHide && mAppConfig.isNav && ((MainActivity) getActivity()).mNavigateLayout != null) {
            if (flag.equals("1")) {
                IS_LONG_NAVIGATE = visiable;
            }
            ((MainActivity) getActivity()).mNavigateLayout.post(new Runnable() {
                @Override
                public void run() {

                    if (!TextUtils.isEmpty(visiable)) {
                        if (visiable.equals("0")) {
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() > 0) {
                                NavLayoutAnimator.animate(((MainActivity) getActivity()).mNavigateLayout, mRootView, AppUtils.dpToPx(getContext(), 45));
                            }
                            mMainActivity.jsNavCallGone = true;
                        } else {
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() <= 0) {
                                ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                                NavLayoutAnimator.animate(((MainActivity) getActivity()).mNavigateLayout, AppUtils.dpToPx(getContext(), 45));
                                mMainActivity.jsNavCallGone = false;
                            }
                        }
                    } else {
                        if (((MainActivity) getActivity()).mNavigateLayout.getVisibility() == View.GONE) {
                            NavLayoutAnimator.animate(((MainActivity) getActivity()).mNavigateLayout, AppUtils.dpToPx(getContext(), 45));
                            mMainActivity.jsNavCallGone = false;
                        } else {
                            ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                            mMainActivity.jsNavCallGone = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Flag "1" records the value even when the bottom menu is off. touchHide is cleared so a
     * swipe-hidden state does not block the change.
     */
    @Override
    public void controlBottomTabLayout(boolean isUrl, final String visiable, final String flag) {
        if ("1".equals(flag)) {
            IS_LONG_BOTTOM = visiable;
        }
        if (mAppConfig.isBottomMenu) {
            mMainActivity.touchHide = false;
            mMainActivity.controlBottomTabLayout(true, visiable, true);
        }
    }

    /**
     * Only a string of digits counts as a function code: "3" passes, while "3a" or "" hide the
     * button through handler message 1. For a valid code, the button is shown, the code becomes
     * the click action, and Glide loads the icon with the drawable registered for that code as
     * placeholder (0 when none is registered).
     */
    @Override
    public void controlNavLeftMenu(final String function, final String icon, final String flag) {
        //是否是纯数字
        if (!TextUtils.isEmpty(function) && Pattern.matches("^\\d+$", function)) {
            handler.sendEmptyMessage(0);
            // Flag "1" makes both the function and the icon sticky, so control() can restore them.
            if (!TextUtils.isEmpty(flag) && flag.equals("1")) {
                IS_LONG_LEFT_BUTTON_FUNCTION = function;
                IS_LONG_LEFT_BUTTON_IMG = icon;
            }
            ((MainActivity) getActivity()).dynamicLeftNavigation = function;
            leftBtnFunction = function;
            final int resId = mAppConfig.drawableIds.containsKey(function) ? mAppConfig.drawableIds.get(function) : 0;
            ((MainActivity) getActivity()).mLeftMenu.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(icon).apply(new RequestOptions().placeholder(resId)).into(((MainActivity) getActivity()).mLeftMenu);
                }
            });
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Same rule as controlNavLeftMenu for the right button: a digit-only code shows it with
     * message 3, and anything else hides it with message 2.
     */
    @Override
    public void controlNavRightMenu(final String function, final String icon, final String flag) {
        if (!TextUtils.isEmpty(function) && Pattern.matches("^\\d+$", function)) {
            handler.sendEmptyMessage(3);
            if (!TextUtils.isEmpty(flag) && flag.equals("1")) {
                IS_LONG_RIGHT_BUTTON_FUNCTION = function;
                IS_LONG_RIGHT_BUTTON_IMG = icon;
            }
            ((MainActivity) getActivity()).dynamicRightNavigation = function;
            rightBtnFunction = function;
            final int resId = mAppConfig.drawableIds.containsKey(function) ? mAppConfig.drawableIds.get(function) : 0;
            ((MainActivity) getActivity()).share.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(icon).apply(new RequestOptions().placeholder(resId)).into(((MainActivity) getActivity()).share);
                }
            });
        } else {
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * Opens the image viewer on all images collected for this page, starting at the clicked image,
     * or at the first one when it is not in the list (indexOf returns -1).
     */
    @Override
    public void onImageClick(String imageEncode) {
        List<String> images = mAppConfig.getPageImageUrls();
        int position;
        if (images.indexOf(imageEncode) > -1) {
            position = images.indexOf(imageEncode);
        } else {
            position = 0;
        }
        hook.showWebImage(mAppConfig.getPageImageUrls(), null, position, 1);
    }

    /**
     * An empty title or color leaves that part alone; an invalid color is caught and ignored.
     */
    @Override
    public void onJsTitleName(final String title, final String color) {
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(title)) {
                    mMainActivity.title.setText(title);
                }
                if (!TextUtils.isEmpty(color)) {
                    try {
                        int colorOut = Color.parseColor(color);
                        ((MainActivity) getActivity()).title.setTextColor(colorOut);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only "1" and "0" change refresh; with flag "1" even another value is stored as sticky.
     */
    @Override
    public void onJsRefreshEnable(String refreshEnable, String flag) {
        if ("1".equals(flag)) {
            IS_LONG_REFRESH = refreshEnable;
        }
        if ("1".equals(refreshEnable)) {
            mRefreshLayout.setEnableRefresh(true);
        } else if ("0".equals(refreshEnable)) {
            mRefreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * alpha must be an integer string, since it goes to Drawable.setAlpha, which takes 0 to 255.
     * The nav divider is hidden whenever the configured navBarAlpha is below 1, whatever value is
     * passed here.
     */
    @Override
    public void onJsNavBarAlpha(final String alpha, final String flag) {
        if (flag.equals("1")) {
            IS_LONG_NAV_ALPHA = alpha;
        }
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.mNavigateLayout.getBackground().setAlpha(Integer.parseInt(alpha));
                mMainActivity.barHeight.getBackground().setAlpha(Integer.parseInt(alpha));
                try {
                    if (Float.parseFloat(mAppConfig.navBarAlpha) < 1f) {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.GONE);
                    } else {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The sticky value is recorded inside the posted runnable, and alpha is applied to as many tab
     * views as the bottom config has items.
     */
    @Override
    public void onJsTabbarAlpha(final String alpha, final String flag) {
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (flag.equals("1")) {
                    IS_LONG_TAB_ALPHA = alpha;
                }
                for (int i = 0; i < mAppConfig.layoutConfig.getBottomConfig().getBottomItems().size(); i++) {
                    ((MainActivity) getActivity()).mTabHost.getTabWidget().getChildTabViewAt(i).getBackground().setAlpha(Integer.parseInt(alpha));
                }

            }
        });
    }

    @Override
    public void onSetDrawerLayout(final String mode) {
        // Only "2" unlocks the drawer; every other value locks it closed.
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                //0为解锁，1为锁定关闭
                if (mode.equals("2")) {
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        });
    }

    /**
     * Runs a nav-button function code; "-1" and unknown codes do nothing.
     */
    public void getFunction(String function) {
        switch (function) {
            case "0":
                // Code "0" reads the first BSLimg, BSLTitle and BSLContent elements and calls
                // onWebShareInfo. If any of them is missing, it passes empty strings, which makes
                // the hook build the share.
                String imageUrlTag = "javascript:(!function(){var imageUrlClass = document.getElementsByClassName('BSLimg')[0];var titleClass = document.getElementsByClassName('BSLTitle')[0];var contentClass = document.getElementsByClassName('BSLContent')[0];if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined){   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);   }else{javascript:window.webToNavite.onWebShareInfo('','','')}}())";
                JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), imageUrlTag);
                break;
            case "1":
                BrowserUtils.shareText(getContext(), mAppConfig.shareText);
                break;
            case "2":
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case "3":
                // "3" shares a screenshot of the active browser view; "4" opens the current URL in
                // another browser through onAwakeOtherBrowser.
                ViewGroup viewGroup = isLocalWebview() ? localBrowser : x5Browser;
                BrowserUtils.shareScreenshot(context, viewGroup);
                break;
            case "4":
                onAwakeOtherBrowser(isLocalWebview() ? localBrowser.getUrl() : x5Browser.getUrl());
                break;
            // "5" and "6" move forward or back only when history allows; "7" reloads, "8" quits
            // the activity and "9" opens the drawer.
            case "5":
                if (isLocalWebview()) {
                    if (localBrowser.canGoForward()) {
                        localBrowser.goForward();
                    }
                } else {
                    if (x5Browser.canGoForward()) {
                        x5Browser.goForward();
                    }
                }
                break;
            case "6":
                if (isLocalWebview()) {
                    if (localBrowser.canGoBack()) {
                        localBrowser.goBack();
                    }
                } else {
                    if (x5Browser.canGoBack()) {
                        x5Browser.goBack();
                    }
                }
                break;
            case "7":
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            case "8":
                mMainActivity.quit();
                break;
            case "9":
                mMainActivity.openLeftMenu();
                break;
            case "11":
                // tel:, sms and mailto: (case-insensitive only for mailto) set location.href. BSL.
                // and javascript: bodies are wrapped in an immediately invoked function; for
                // example "BSL.a()" becomes "javascript:(!function(){BSL.a()}())". A leading
                // "javascript:" inside the body parses as a JavaScript label. Other strings are
                // ignored.
                if (!TextUtils.isEmpty(mAppConfig.jsButtonMethod)) {
                    if (mAppConfig.jsButtonMethod.startsWith("tel:") || mAppConfig.jsButtonMethod.startsWith("sms") || mAppConfig.jsButtonMethod.toLowerCase().startsWith("mailto:")) {
                        postJS("window.location.href = '" + mAppConfig.jsButtonMethod + "'");
                    } else if (mAppConfig.jsButtonMethod.startsWith("BSL.")) {
                        postJS("javascript:(!function(){" + mAppConfig.jsButtonMethod + "}())");
                    } else if (mAppConfig.jsButtonMethod.startsWith("javascript:")) {
                        postJS("javascript:(!function(){" + mAppConfig.jsButtonMethod + "}())");
                    }
                }
                break;
            case "12":
                if (mAppConfig.isRedPack) {
                    // The red-packet page opens in WebActivity only when the feature is on and
                    // both its title and URL are set.
                    if (!TextUtils.isEmpty(AppGlobals.redPacketTitle) && !TextUtils.isEmpty(AppGlobals.redPacketPageUrl)) {
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("titleText", AppGlobals.redPacketTitle);
                        intent.putExtra("url", AppGlobals.redPacketPageUrl);
                        startActivity(intent);
                    }
                }
                break;
            case "-1":
                break;

        }
    }

    public X5Browser getX5Browser() {
        return x5Browser;
    }

    public LocalBrowser getLocalBrowser() {
        return localBrowser;
    }

    /**
     * Returns null before initWebview has run for the active mode.
     */
    public ViewGroup getBrowser() {
        return isLocalWebview() ? getLocalBrowser() : getX5Browser();
    }

    /**
     * Returns null when the active browser does not exist yet.
     */
    public String getUrl() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.getUrl();
            }
        } else {
            if (x5Browser != null) {
                return x5Browser.getUrl();
            }
        }
        return null;
    }

    public void loadUrl(final String url) {
        if (isLocalWebview()) {
            localBrowser.loadUrl(url);
        } else {
            x5Browser.loadUrl(url);
        }
    }

    /**
     * Only sets the active client's clearHistory flag; history is not cleared in this call.
     */
    public void clearHistoryAll() {
        if (isLocalWebview()) {
            localBrowser.localBrowserClient.clearHistory = true;
        } else {
            x5Browser.x5BrowserClient.clearHistory = true;
        }
    }


    public void postJS(final String url) {
        // Chooses by which field is non-null, not by isLocalWebview(). In local mode x5Browser is
        // never assigned here, so the local browser receives the script.
        if (x5Browser != null) {
            x5Browser.postJs(url);
        } else {
            localBrowser.postJs(url);
        }
    }

    /***
     * 在浏览器所在线程中加载js
     */
    public void localBrowserPost(final String script) {
        // Does nothing when the local browser was never created; posting moves loadUrl onto the
        // view's UI queue, so callers on any thread can use it.
        if (localBrowser != null) {
            localBrowser.post(new Runnable() {
                @Override
                public void run() {
                    localBrowser.loadUrl(script);
                }
            });
        }
    }

    /***
     * 在浏览器所在线程中加载js
     */
    public void x5BrowserPost(final String script) {
        // Does nothing when the X5 browser was never created; otherwise the script runs from the
        // view's UI queue.
        if (x5Browser != null) {
            x5Browser.post(new Runnable() {
                @Override
                public void run() {
                    x5Browser.loadUrl(script);
                }
            });
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here and not in onCreate; the camera branch of onUploadClick and result code 257
        // depend on it.
        imageCaptureManager = new ImageCaptureManager(getContext());
    }


    /**
     * Cancels any earlier identification, then calls callbackFunction in the page with "1" on
     * success and "0" on an error, when no sensor is available, or on lockout. For example,
     * callback "onFp" yields javascript:onFp("1"). Each retry shows the number of attempts left.
     */
    private void initFingerprint(final String callbackFunction) {
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancel();
        }
        mFingerprintIdentify = new FingerprintIdentify(getActivity(), new FingerprintHandler.Callback() {
            @Override
            public void onError(Throwable error) {
                Log.e("tag", "Exception：" + error.getLocalizedMessage());
                String js = "javascript:" + callbackFunction + "(\"" + 0 + "\")";
                if (isLocalWebview()) {
                    localBrowserPost(js);
                } else {
                    x5BrowserPost(js);
                }
            }
        });
        // When no sensor is available, the page gets "0" at once and no prompt is shown.
        if (!mFingerprintIdentify.isAvailable()) {
            String js = "javascript:" + callbackFunction + "(\"" + 0 + "\")";
            if (isLocalWebview()) {
                localBrowserPost(js);
            } else {
                x5BrowserPost(js);
            }
        } else {
            Toast.makeText(context, "请按下指纹按钮识别", Toast.LENGTH_SHORT).show();
            mFingerprintIdentify.identify(3, new FingerprintHandler.AuthListener() {
                @Override
                public void onSucceeded() {
                    String js = "javascript:" + callbackFunction + "(\"" + 1 + "\")";
                    if (isLocalWebview()) {
                        localBrowserPost(js);
                    } else {
                        x5BrowserPost(js);
                    }
                }

                @Override
                public void onRetry(int countLeft) {
                    Toast.makeText(context, "还可以尝试" + countLeft + "次", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLockout() {
                    String js = "javascript:" + callbackFunction + "(\"" + 0 + "\")";
                    if (isLocalWebview()) {
                        localBrowserPost(js);
                    } else {
                        x5BrowserPost(js);
                    }
                }
            });
        }

    }

    private ImageCaptureManager imageCaptureManager;

    /**
     * The hook gets the first look; only when it returns false are the camera (257), picker and
     * browser results handled here. Both upload cases end in uploadImageOk or cancelUpload, so the
     * page's pending chooser always gets an answer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!hook.onActivityResult(requestCode, resultCode, data)) {
            switch (requestCode) {
                case 257:
                    //拍摄图片回调
                    if (resultCode == Activity.RESULT_OK) {
                        // The photo path comes from the capture manager that started the intent
                        // and is turned into an image URI.
                        String photoPath = imageCaptureManager.getCurrentPhotoPath();
                        results = new Uri[1];
                        results[0] = AppUtils.getOrInsertMediaUri(getContext(), photoPath, true);
                        uploadImageOk(results);
                    } else {
                        cancelUpload();
                    }
                    break;
                case FilePickerConst.REQUEST_CODE_PHOTO:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // Each picked path becomes a media URI: video files are stored as videos
                        // and all others as images. An empty selection gives an empty array.
                        ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        results = new Uri[paths.size()];
                        for (int a = 0; a < paths.size(); a++) {
                            if (AppUtils.isVideoFile(paths.get(a))) {
                                results[a] = AppUtils.getOrInsertMediaUri(getContext(), paths.get(a), false);
                            } else {
                                results[a] = AppUtils.getOrInsertMediaUri(getContext(), paths.get(a), true);
                            }
                        }
                        uploadImageOk(results);
                    } else {
                        cancelUpload();
                    }
                    break;
                // Any other request code goes to the active browser's own activityResult handler.
                default:
                    if (isLocalWebview()) {
                        localBrowser.activityResult.run(requestCode, resultCode, data);
                    } else {
                        x5Browser.activityResult.run(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    /**
     * Holds the URIs from the most recent camera or picker result.
     */
    private Uri[] results;

    private void uploadImageOk(Uri[] results) {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().uploadImage(results);
        } else {
            x5Browser.getX5BrowserChromeClient().uploadImage(results);
        }
    }

    /**
     * Tells the active chrome client that the pending upload ended without files.
     */
    private void cancelUpload() {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().cancelUpload();
        } else {
            x5Browser.getX5BrowserChromeClient().cancelUpload();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the hook; its return value does not change anything here.
        if (hook.onActivityResutlForPermission(requestCode, permissions, grantResults)) {

        }
    }

    /**
     * With no network, the spinner stops and a toast is shown. Otherwise the reload is marked as a
     * pull refresh, which suppresses the loading dialog, and it bypasses the cache through
     * reloadWeb.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (AppUtils.getNetworkType(context) == 0) {
            AppUtils.showToast(context, "暂无网络");
            mRefreshLayout.finishRefresh(true);
        } else {
            isPullRefreshAction = true;
            reloadWeb();
        }
    }

    /**
     * Acts only when the browser exists and the reselected position is this fragment's tab.
     * forceLoad loads the item url. A pending mainUrl makes the tab load its own url once and
     * clears mainUrl. Otherwise the item's click event decides: 0 re-applies styling, 1 reloads, 2
     * loads the item url only when the current page differs.
     */
    @Override
    public void onTabReselect(LayoutItem item, int position, boolean forceLoad) {
        boolean isNull = isLocalWebview() ? (localBrowser == null) : (x5Browser == null);
        if (isNull) {
            return;
        }
        if (position == index) {
            final String currentUrl;
            if(isLocalWebview()){
                currentUrl = localBrowser.getUrl();
            }else{
                currentUrl = x5Browser.getUrl();
            }
            if (forceLoad) {
                loadUrl(item.getUrl());
            } else {
                if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getMainUrl())) {
                    url = mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).getUrl();
                    // mainUrl is cleared before loading, so the next reselect follows the
                    // click-event rules.
                    mAppConfig.layoutConfig.getBottomConfig().getBottomItems().get(index).setMainUrl("");
                    loadUrl(url);
                } else {
                    switch (String.valueOf(item.getBottomItemClickEvent())) {
                        case "0":
                            setConfig(currentUrl);
                            break;
                        case "1":
                            if (isLocalWebview()) {
                                localBrowser.reload();
                            } else {
                                x5Browser.reload();
                            }
                            break;
                        case "2":
                            if (!TextUtils.isEmpty(currentUrl) && !item.getUrl().equals(currentUrl)) {
                                // Marked as a refresh, so pageStarted skips the loading dialog for
                                // this tab jump.
                                isPullRefreshAction = true;
                                if (isLocalWebview()) {
                                    localBrowser.loadUrl(item.getUrl());
                                } else {
                                    x5Browser.loadUrl(item.getUrl());
                                }
                            } else {
                                setConfig(currentUrl);
                            }
                            break;
                    }
                }
            }
        }
    }

    private void reloadWeb() {
        if (isLocalWebview()) {
            // cacheControl(false) is set before reload, so both the error-screen button and
            // pull-to-refresh fetch fresh content.
            localBrowser.cacheControl(false);
            localBrowser.reload();
        } else {
            x5Browser.cacheControl(false);
            x5Browser.reload();
        }
    }

    /**
     * The error stub's reload button reloads the page; the left and right nav buttons run their
     * current function codes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                reloadWeb();
                break;
            case R.id.ivOpenLeft:
                getFunction(leftBtnFunction);
                break;
            case R.id.share:
                getFunction(rightBtnFunction);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Menu id 100 shares through the hook and 200 shares the configured text; the popup is
        // dismissed afterwards in either case.
        switch (mNavMenuConfig.getNavigtionMenu().get(position).getId()) {
            case 100:
                hook.getShare();
                break;
            case 200:
                BrowserUtils.shareText(getContext(), mAppConfig.shareText);
                break;
        }
        popupMenu.dismiss();
    }

    /**
     * Returns false when the active browser does not exist or has no back history.
     */
    public boolean canGoback() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                if (localBrowser.canGoBack()) {
                    return true;
                }
            }
        } else {
            if (x5Browser != null) {
                if (x5Browser.canGoBack()) {
                    return true;
                }
            }
        }
        return false;
    }
}
