/*
 * A WebView subclass from the imported SDK that sets up its settings, user agent, cache mode and
 * clients when it is built. It remembers the last non-script URL it loaded as its original URL,
 * exposes native objects to page JavaScript, and turns touches into drag distances and optional
 * swipe back/forward navigation. Every constructor calls initBrowser, which creates the
 * X5BrowserClient and X5BrowserChromeClient; the listener setters forward to those clients.
 * loadUrl updates the original URL, while loadBaseUrl loads scripts without touching it.
 */
package com.telvolio.webapp.browser.x5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.download.X5DownloadListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.AppUtils;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

public class X5Browser extends WebView {
    public final ActivityResult activityResult = new ActivityResult(getContext());
    public Context context;
    /**
     * Holds the last non-empty URL passed to loadUrl that does not contain "hideDiv()";
     * loadBaseUrl never changes it.
     */
    private String mOriginalUrl;
    public X5BrowserChromeClient x5BrowserChromeClient;
    public X5BrowserClient x5BrowserClient;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallback;
    /**
     * This is still null when initBrowser builds the chrome client, so that client gets a real
     * container only after setVideoFullView.
     */
    private FrameLayout mVideo_fullView;
    private int startX;
    private int startY;
    /**
     * The latest vertical scroll offset, updated in onScrollChanged.
     */
    public int top;
    /**
     * The Y position of the last ACTION_DOWN; move and cancel distances are measured from it.
     */
    float touchStartY;
    public boolean isQRCodeJSCallbakc;
    int mPointerId;

    public MainApplication application = null;

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    public X5Browser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public X5Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public X5Browser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBrowser(context, attrs);
    }

    public X5Browser(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        this.context = context;
        initBrowser(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        System.currentTimeMillis();

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        top = t;
    }

    @Override
    public void loadUrl(final String url) {
        super.loadUrl(url);
        if (!TextUtils.isEmpty(url)) {
            // URLs containing "hideDiv()" are treated as script calls and leave mOriginalUrl as it
            // was.
            if (url.contains("hideDiv()")) {

            } else {
                mOriginalUrl = url;
            }
        }
    }

    /**
     * Loads without recording the URL, so injected javascript: calls keep the page's original URL.
     */
    public void loadBaseUrl(final String url) {
        super.loadUrl(url);
    }

    public void initBrowser(final Context context, AttributeSet attrs) {
        // The application class must be MainApplication, otherwise this cast throws
        // ClassCastException.
        this.application = (MainApplication) context.getApplicationContext();

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Below API 18, this removes three interface names that older system WebViews exposed to
        // page script.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        //获取本地网络状态
        cacheControl(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 20 = 20,971,520 bytes, which is 20 MB of application cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 20);
        settings.setGeolocationDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)//判断系统的版本号，如果大于等于19就是4.4了，直接设置true即可
        {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        //混合内容模式http/https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, HTTPS pages do not load HTTP subresources.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The user agent starts as the SDK string with its browser marker removed and " bsl/1.0"
        // added, set as the base before any extra token. userAgentType "1" appends a fixed
        // messenger token. Type "2" appends customUa when it is not empty; for example, "Foo/1"
        // gives base + " Foo/1". Any other type keeps the base.
        String userAgentString = settings.getUserAgentString();
        userAgentString = userAgentString.replace("MQQBrowser", "") + " bsl/1.0";
        settings.setUserAgent(userAgentString);
        if (AppConfig.getInstance(context).userAgentType.equals("1")) {
            settings.setUserAgentString(userAgentString + " MicroMessenger/5.0.1");
        } else if (AppConfig.getInstance(context).userAgentType.equals("2")) {
            ResourceUtils.getString(context, "CustomUA");
            String customUa = AppConfig.getInstance(context).customUa;
            if (!TextUtils.isEmpty(customUa)) {
                settings.setUserAgentString(userAgentString + " " + customUa);
            }
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The clients are created after all settings and kept in fields; setBrowserLisetner and
        // setBrowserChromeClientListener reach them through those fields.
        x5BrowserClient = new X5BrowserClient(this);
        setWebViewClient(x5BrowserClient);
        x5BrowserChromeClient = new X5BrowserChromeClient(this, mVideo_fullView);
        setWebChromeClient(x5BrowserChromeClient);
        this.setDownloadListener(new X5DownloadListener(context));
    }

    public void setBridge(Activity activity, WebViewJavaScripteCallback webViewJavaScripteCallback) {
        // Page script reaches this bridge as window.local_telvolio_obj, the name the injected
        // charset and description scripts call.
        this.addJavascriptInterface(new Bridge(activity, this, webViewJavaScripteCallback), "local_telvolio_obj");
    }

    public void setJsToNavite(Activity activity, WebJsToNativeCallback callback) {
        // Exposed to page script as window.webToNavite.
        this.addJavascriptInterface(new WebJsToNative(callback), "webToNavite");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history available, Back goes one page back. Inside MainActivity the key is also
        // passed to super; elsewhere it is consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();   //后退
            if (context instanceof MainActivity) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setVideoFullView(FrameLayout mVideo_fullView) {
        this.mVideo_fullView = mVideo_fullView;
        // The container is also passed to the chrome client, which exists because every
        // constructor runs initBrowser.
        x5BrowserChromeClient.setVideoFullView(mVideo_fullView);
    }

    public static void clearCacheFolder(Context context) {
        try {
            // Deletes two WebView database names, the external cache directory and whatever
            // AppUtils.clearCache removes; any exception is printed and ignored.
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            File file = context.getExternalCacheDir();
            if (file != null) file.delete();
            AppUtils.clearCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制是否加载缓存
     */
    public void cacheControl(boolean cacheControl) {
        // A network type of 0 counts as offline, which selects LOAD_CACHE_ONLY.
        WebSettings settings = getSettings();
        if (cacheControl) {
            //使用缓存的逻辑
            if (AppUtils.getNetworkType(getContext()) != 0) {
                //如果当前有网络，就使用默认策略
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                //如果当前没网络，直接使用缓存，可能没缓存就没内容了咯
                settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // 设置可以访问文件
        settings.setAllowFileAccess(true);
        // 开启application Cache功能
        settings.setAppCacheEnabled(true);
        // Each call re-enables file access, app cache and database storage along with setting the
        // cache mode.
        settings.setDatabaseEnabled(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // MOVE and CANCEL report the vertical distance from the last DOWN, with the cancel flag
        // false or true. For example, a DOWN at y=100 and a MOVE at y=160 report 60; positive
        // means the finger moved down.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                mPointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_OUTSIDE:

                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                float delY = ev.getY() - touchStartY;
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(delY, false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                float cancelDelY = ev.getY() - touchStartY;
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(cancelDelY, true);
                }
                break;
            default:
                break;
        }
        // A new touch listener is set on every dispatched event, replacing the previous one. It
        // returns false, so the WebView still handles the event.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swipe navigation runs only when isSwipe is "1".
                if (AppConfig.getInstance(context).isSwipe.equals("1")) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getX();
                            startY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            // A swipe counts only when its horizontal distance is larger than its
                            // vertical one. For example, start (100,200) and stop (300,250) give
                            // 200 > 50, so it goes back if it can. A leftward swipe goes forward.
                            int stopX = (int) event.getX();
                            int stopY = (int) event.getY();

                            if (stopX > startX) {   //向右滑动
                                if (canGoBack()) {
                                    if ((stopX - startX) > (Math.abs(startY - stopY))) {
                                        goBack();
                                    }
                                }
                            } else if (stopX < startX) {    //向左滑动
                                if (canGoForward()) {
                                    if ((startX - stopX) > (Math.abs(startY - stopY))) {
                                        goForward();
                                    }
                                }
                            }
                            break;
                    }
                }
                return false;
            }
        });
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {


        return super.onTouchEvent(event);
    }

    private WebTouchLisetner webTouchLisetner;

    /**
     * While this is null, touch distances are not reported.
     */
    public void setWebTouchLisetner(WebTouchLisetner webTouchLisetner) {
        this.webTouchLisetner = webTouchLisetner;
    }

    /**
     * Does nothing if the client does not exist yet.
     */
    public void setBrowserLisetner(X5BrowserClientListener x5BrowserClientListener) {
        if (x5BrowserClient != null) {
            x5BrowserClient.setX5BrowserClientListener(x5BrowserClientListener);
        }
    }

    public void setBrowserChromeClientListener(X5ChromeClientListener x5BrowserChromeClientListener) {
        if (x5BrowserChromeClient != null) {
            x5BrowserChromeClient.setX5ChromeClientListener(x5BrowserChromeClientListener);
            // The same chrome listener goes to both clients, so each of them can report to it.
            x5BrowserClient.setX5ChromeClientListener(x5BrowserChromeClientListener);
        }
    }

    public X5BrowserChromeClient getX5BrowserChromeClient() {
        return this.x5BrowserChromeClient;
    }


    /**
     * Posts the script to the main handler. On API 19 and up, evaluateJavascript runs it and drops
     * the result. Older versions use loadUrl, which also records the script as mOriginalUrl unless
     * it contains "hideDiv()".
     */
    public void postJs(final String js) {
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(js, null);
                } else {
                    loadUrl(js);
                }
            }
        });
    }
}
