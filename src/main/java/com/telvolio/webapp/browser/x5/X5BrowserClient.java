/*
 * WebViewClient for the X5 WebView. For each navigation it turns the browser's cache on or off and
 * sends non-web schemes to external apps. It answers requests that the ad filter matches with an
 * empty response and can serve page images and styles from assets. When a page finishes it syncs
 * cookies, reports the title and readiness to the optional listeners, and injects scripts that
 * hand the page's charset, and on the original URL its description, to window.local_telvolio_obj.
 * clearHistory is a one-shot flag that doUpdateVisitedHistory reads.
 */
package com.telvolio.webapp.browser.x5;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.telvolio.webapp.browser.ADFilterTool;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.Logger;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * X5内核的WebViewClient, 与系统内核的 LocalBrowserClient 做同样的事
 */
public class X5BrowserClient extends WebViewClient {
    private final X5Browser mBrowser;
    private final Context mContext;
    /**
     * When set, the back history is wiped at the next history update. It is then reset to false,
     * so it applies only once.
     */
    public boolean clearHistory = false;
    private X5BrowserClientListener browserClientListener;
    private X5ChromeClientListener x5ChromeClientListener;

    public void setX5BrowserClientListener(X5BrowserClientListener browserClientListener) {
        this.browserClientListener = browserClientListener;
    }

    public void setX5ChromeClientListener(X5ChromeClientListener x5ChromeClientListener) {
        this.x5ChromeClientListener = x5ChromeClientListener;
    }

    public X5BrowserClient(X5Browser browser) {
        this.mBrowser = browser;
        mContext = mBrowser.getContext();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Cache is on only for the browser's original URL or the WebView's own original URL. Every
        // other navigation turns it off, including links followed from the main page.
        if ((url.equals(mBrowser.getmOriginalUrl()) || url.equals(webView.getOriginalUrl()))) {
            mBrowser.cacheControl(true);
        } else if (webView.getOriginalUrl() != null && webView.getOriginalUrl().equals(mBrowser.getmOriginalUrl()) && !url.equals(webView.getOriginalUrl())) {
            mBrowser.cacheControl(false);
            Logger.logDebug("从 主url 跳转的 on cache");
        } else {
            Logger.logDebug("其他 no cache");
            mBrowser.cacheControl(false);
        }
        // Empty, http(s) and file URLs are left to the WebView; only other schemes reach the
        // external-app handling below.
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("file")) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        // With external intents allowed the URL is always consumed by returning true, whether or
        // not an app was started. The WebView therefore never tries to load the custom scheme
        // itself.
        if (AppConfig.getInstance(mContext).isIntentExternal) {
            // 支付宝、微信的链接只有开启支付时才打开
            if (AppConfig.getInstance(mContext).isPay || !(url.contains("alipay://") || url.contains("weixin://"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A scheme that no app handles is dropped without an exception. The catch covers
                // an app that disappears between the check and the start.
                if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        } else {
            // Without this feature the user sees a toast and the URL goes to the default handling.
            AppUtils.showToast(mContext, "您没有开通打开第三方软件的功能");
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String requestUrl) {
        // The URL is lowercased once for both the ad check and the asset lookup, so only lowercase
        // extraParams keys can ever match.
        String url = requestUrl.toLowerCase();
        // A matched ad address gets an empty response, with no type, encoding or data, in place of
        // the network request.
        if (ADFilterTool.hasAd(mContext, url)) {
            // 广告地址返回空内容
            return new WebResourceResponse(null, null, null);
        }
        if (AppConfig.getInstance(mContext).isReadResource) {
            // 用assets中的本地资源替换网页资源
            String[] splits = url.split(AppUtils.extractDomain(url));
            if (splits.length > 1 && AppGlobals.extraParams.size() != 0 && AppGlobals.extraParams.containsKey(splits[1])) {
                String mimeType = null;
                // Only image and web-resource URLs are replaced. They are declared image/png or
                // text/css whatever their real type, and any other match falls through to the
                // network.
                if (AppUtils.isImageFile(url)) {
                    mimeType = "image/png";
                } else if (AppUtils.isWebResource(url)) {
                    mimeType = "text/css";
                }
                if (mimeType != null) {
                    try {
                        InputStream stream = webView.getContext().getAssets().open(AppGlobals.extraParams.get(splits[1]));
                        return new WebResourceResponse(mimeType, "UTF-8", stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (browserClientListener != null) {
            browserClientListener.pageStartedListener((X5Browser) webView, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Creates the sync manager, which getInstance needs, and then flushes the page's cookies
        // to storage.
        CookieSyncManager.createInstance(webView.getContext());
        CookieSyncManager.getInstance().sync();
        // Turns automatic image loading back on if it was off, so the finished page shows its
        // images.
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        if (x5ChromeClientListener != null) {
            // The title is read from the WebView at finish time and reported through the chrome
            // listener.
            x5ChromeClientListener.receivedTitleListener((X5Browser) webView, webView.getTitle());
        }

        if (browserClientListener != null) {
            browserClientListener.pageReadyListener((X5Browser) webView, url);
        }

        // On the original URL, the first load defines descFunction, which returns the content of
        // the first meta named Description or description, or ''. The second load passes that
        // result to getDescription, so the definition must come first. After this block every page
        // gets charsetFunction in the same way. It returns the charset attribute or the http-equiv
        // content of the first meta that has either, or '', and the result goes to getCharset.
        if (TextUtils.equals(url, mBrowser.getmOriginalUrl())) {
            ((X5Browser) webView).loadBaseUrl(
                    "javascript:function descFunction()" +
                            "{var metas=document.getElementsByTagName('meta');" +
                            "for(i=0;i<metas.length;i++){" +
                            "if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){" +
                            "return metas[i].getAttribute('content');}}return ''}");

            ((X5Browser) webView).loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }
        ((X5Browser) webView).loadBaseUrl(
                "javascript:function charsetFunction()" +
                        " {var metas=document.getElementsByTagName('meta');" +
                        " for(i=0;i<metas.length;i++) { if(metas[i].hasAttribute('charset'))" +
                        "{return metas[i].getAttribute('charset');} if(metas[i].hasAttribute('http-equiv'))" +
                        "{ return metas[i].getAttribute('content');}}return '';}");
        ((X5Browser) webView).loadBaseUrl("javascript:window.local_telvolio_obj.getCharset(charsetFunction())");
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Clears the view so the failed page's content is not left showing, then passes the
        // failing URL and code to the listener.
        webView.clearView();
        if (browserClientListener != null) {
            browserClientListener.pageErrorListener((X5Browser) webView, failingUrl, errorCode);
        }
    }

    /**
     * The load is never allowed to proceed, and no listener is called.
     */
    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError sslError) {
        // a certificate error cancels the load
        handler.cancel();
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
        // This runs after super has recorded the new entry, so the wipe leaves the page just
        // loaded and Back cannot go past it.
        if (clearHistory) {
            webView.clearHistory();
            clearHistory = false;
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Long redirect chains are always followed, never cancelled.
        continueMsg.sendToTarget();
    }
}
