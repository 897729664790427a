/*
 * Extends the platform WebView so that every constructor applies one fixed configuration through
 * initBrowser and installs the app's web client, chrome client and download listener. It records
 * the vertical scroll offset in top and the last page URL in mOriginalUrl. It also exposes two
 * JavaScript bridges and listener setters that forward to the clients. Touch dispatch reports
 * vertical drag distance to a WebTouchLisetner and, when the isSwipe setting is "1", turns mostly
 * horizontal swipes into history back or forward; postJs runs scripts on the main thread.
 */
package com.telvolio.webapp.browser.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.download.LocalDownloadListener;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.AppUtils;

public class LocalBrowser extends WebView {
    /**
     * Instance initializers run after the WebView super constructor returns, so getContext() is
     * already set here.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());
    public LocalBrowserClient localBrowserClient;
    public LocalBrowserChromeClient localBrowserChromeClient;

    public  Context context;
    public  MainApplication application = null;

    /**
     * Latest vertical scroll offset in pixels, written by onScrollChanged.
     */
    public int top;

    /**
     * Last URL given to loadUrl, skipping null, empty and hideDiv() script loads; loadBaseUrl
     * never changes it.
     */
    private String mOriginalUrl;
    private WebTouchLisetner webTouchLisetner;

    // 左右滑动手势的起点
    private int startX;
    /**
     * Both are set on ACTION_DOWN in the touch listener and read on ACTION_UP to measure the
     * swipe.
     */
    private int startY;

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.top = t;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Script loads containing hideDiv() are left out so mOriginalUrl keeps the page URL;
        // loadUrl("javascript:hideDiv()") after loading a page leaves that page's URL stored.
        if (!TextUtils.isEmpty(url)){
            if (!url.contains("hideDiv()")) {
                this.mOriginalUrl = url;
            }
        }
    }

    /**
     * Calls super directly, so the URL loads without touching mOriginalUrl.
     */
    public void loadBaseUrl(String url){
        super.loadUrl(url);
    }

    public void initBrowser(Context context, AttributeSet attrs) {
        // Requires the application object to be a MainApplication; any other type fails the cast.
        application = (MainApplication) context.getApplicationContext();
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);// 启用JS
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动打开窗口
        webSettings.setSupportMultipleWindows(false);//设置不允许同时打开多个WebView
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is on only when the app's FLAG_DEBUGGABLE bit is
            // set.
            WebView.setWebContentsDebuggingEnabled(0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }

        if (Build.VERSION.SDK_INT >  Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
            this.removeJavascriptInterface("accessibility");
            this.removeJavascriptInterface("accessibilityTraversal");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            // Before Lollipop the CookieSyncManager singleton must be created for cookie
            // persistence; from Lollipop the next check allows third-party cookies for this view
            // instead.
            CookieSyncManager.createInstance(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this,true);
        }
        // Cache mode is chosen from the network state at construction time only; call cacheControl
        // again to re-evaluate it.
        cacheControl(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        // 1024 * 1024 * 20 is 20,971,520 bytes, a 20 MB app cache limit.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        webSettings.setGeolocationDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webSettings.setLoadsImagesAutomatically(true);
        }else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        String ua = webSettings.getUserAgentString();
        // The suffix stays in every case, since each branch below builds on ua.
        ua += " bsl/1.0";
        webSettings.setUserAgentString(ua);

        // Type "1" appends a fixed token, type "2" appends customUa only when it is non-empty, and
        // any other value keeps ua with just the suffix.
        if(AppConfig.getInstance(context).userAgentType.equals("1")){
            webSettings.setUserAgentString(ua+" MicroMessenger/6.2 TBS/043305");
        }else if (AppConfig.getInstance(context).userAgentType.equals("2")){
            String customUa = AppConfig.getInstance(context).customUa;
            if (!TextUtils.isEmpty(customUa)){
                webSettings.setUserAgentString(ua+" "+customUa);
            }
        }

        // webview内加载的页面自适应手机屏幕的大小显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }

        // Clients are created after all settings are applied; setVideoFullViewCallback,
        // setVideoFullView and the listener setters depend on these fields, which every
        // constructor fills by calling this method.
        localBrowserClient = new LocalBrowserClient(this);
        setWebViewClient(localBrowserClient);
        // mVideo_fullView has not been set yet during construction; setVideoFullView later hands
        // the real view to the chrome client.
        localBrowserChromeClient = new LocalBrowserChromeClient(this,mVideo_fullView);
        setWebChromeClient(localBrowserChromeClient);
        setDownloadListener(new LocalDownloadListener(context));
    }

    public void setVideoFullViewCallback(LocalBrowserChromeClient.VideoFullScreenCallback videoFullViewCallback){
        localBrowserChromeClient.setVideoFullScreenCallback(videoFullViewCallback);
    }

    public void setBridge(Activity context,WebViewJavaScripteCallback callBack) {
        Bridge bridge = new Bridge(context,this, callBack);
        // Page scripts reach the Bridge through the global name local_telvolio_obj once the next
        // page loads.
        addJavascriptInterface(bridge, "local_telvolio_obj");
    }

    public void setJsToNavite(Activity context,WebJsToNativeCallback callBack) {
        WebJsToNative webJsToNavite=new WebJsToNative(callBack);
        // Exposed to page scripts as webToNavite, visible from the next page load as well.
        addJavascriptInterface(webJsToNavite, "webToNavite");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history available the view goes back; inside MainActivity the key is also passed to
        // super and its result returned, elsewhere it is consumed with true. Without history super
        // decides alone.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack(); // goBack()表示返回WebView的上一页面
            if (context instanceof MainActivity){
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each constructor stores context before running the shared initBrowser setup.
     */
    public LocalBrowser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public LocalBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public LocalBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBrowser(context, attrs);
    }

    public LocalBrowser(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        this.context = context;
        initBrowser(context, attrs);
    }


    /**
     * Container for full-screen video, forwarded to the chrome client by setVideoFullView; that
     * setter needs initBrowser to have created the client.
     */
    private FrameLayout mVideo_fullView;

    public void setVideoFullView(FrameLayout mVideo_fullView) {
        this.mVideo_fullView = mVideo_fullView;
        localBrowserChromeClient.setVideoFullView(mVideo_fullView);
    }

    /**
     * 上传控件
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Callbacks for file upload in the single-Uri and Uri-array forms, held as public fields that
     * other classes can set and complete.
     */
    public ValueCallback<Uri[]> mUploadCallback;

    /**
     * Deletes the two WebView database files, then runs AppUtils.clearCache; any Exception is
     * printed and swallowed, so callers see no failure.
     */
    public static void clearCacheFolder(Context context) {
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            AppUtils.clearCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * online true with a non-zero network type uses LOAD_DEFAULT, online true with type 0 reads
     * only from cache, and online false bypasses the cache; the storage flags below are set in
     * every case.
     */
    public void cacheControl(boolean online) {
        WebSettings ws = this.getSettings();
        if (online) {
            if (AppUtils.getNetworkType(this.getContext())!=0) {
                // 有网络时使用默认缓存策略
                ws.setCacheMode(ws.LOAD_DEFAULT);
            } else {
                // 只从缓存取数据
                ws.setCacheMode(ws.LOAD_CACHE_ONLY);
            }
        } else {
            ws.setCacheMode(ws.LOAD_NO_CACHE);
        }
        ws.setAllowFileAccess(true); // 允许访问文件
        ws.setAppCacheEnabled(true);// 启用应用缓存
        ws.setDatabaseEnabled(true);// 应用可以有数据库
        ws.setDomStorageEnabled(true);
    }

    int mPointerId;
    /**
     * touchStartY is the Y of the last ACTION_DOWN and the baseline for every reported drag
     * distance.
     */
    float touchStartY;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                mPointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports its final offset flagged true.
                float dy =  event.getY() - touchStartY ;
                if (null!=webTouchLisetner) {
                    webTouchLisetner.onTouchMoveWithCancel(dy,true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Down at y=100 then a move to y=160 gives moveDy=60, positive for a downward
                // drag, reported with false.
                float moveDy =  event.getY() - touchStartY ;
                float tSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                if (null!=webTouchLisetner) {
                    webTouchLisetner.onTouchMoveWithCancel(moveDy,false);
                }
                break;
            default:
                break;
        }
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (AppConfig.getInstance(context).isSwipe.equals("1")){
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getX();
                            startY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            int endx = (int) event.getX();
                            int endy = (int) event.getY();

                            // Horizontal travel must exceed vertical travel: from (100,300) to
                            // (260,340) gives 160 > 40, so with history it goes back; a leftward
                            // swipe goes forward by the same test.
                            if (endx > startX && canGoBack()) {
                                int verticalDistance = Math.abs(startY - endy);
                                if ((endx - startX) > verticalDistance) {
                                    goBack();
                                }
                            } else if (endx < startX && canGoForward()) {
                                int verticalDistance = Math.abs(startY - endy);
                                if ((startX - endx) > verticalDistance) {
                                    goForward();
                                }
                            }
                            break;
                    }
                }
                // Returning false lets the WebView still handle every event, so scrolling and taps
                // work alongside the swipe.
                return false;
            }
        });
        // The OnTouchListener is invoked from within this super call, so the one just set already
        // sees the current event.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Null is allowed; dispatchTouchEvent checks it before each report.
     */
    public void setWebTouchLisetner(WebTouchLisetner webTouchLisetner){
        this.webTouchLisetner = webTouchLisetner;
    }

    public void setBrowserLisetner(LocalBrowserClientListener listener){
        if (null!=localBrowserClient){
            localBrowserClient.setLocalBrowserClientListener(listener);
        }
    }

    /**
     * The same listener goes to both clients; the null check covers the chrome client only, and
     * initBrowser creates both together.
     */
    public void setBrowserChromeClientListener(LocalChromeClientListener listener){
        if (null!=localBrowserChromeClient){
            localBrowserChromeClient.setLocalChromeClientListener(listener);
            localBrowserClient.setLocalChromeClientListener(listener);
        }
    }

    public LocalBrowserChromeClient getLocalBrowserChromeClient(){
        return localBrowserChromeClient;
    }

    /**
     * Posts to the main handler so it can be called from any thread. Before KitKat the script goes
     * through the loadUrl override above, so it also replaces mOriginalUrl unless it contains
     * hideDiv().
     */
    public void postJs(final String js){
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(js,null);
                } else {
                    loadUrl(js);
                }
            }
        });
    }


}
