/*
 * Supplies the platform WebViewClient for a LocalBrowser. It picks a cache mode for each
 * navigation and hands non-web URL schemes to other apps when the config allows it. It answers ad
 * requests with an empty response, serves some images and stylesheets from app assets, and
 * forwards page start, finish and error events to optional listeners. After each page finishes it
 * syncs cookies and injects JavaScript that passes the page charset to window.local_telvolio_obj;
 * for the browser's original URL it also passes the meta description. The clearHistory flag is
 * one-shot: set it before a load to wipe the back history once, when the next history entry is
 * recorded.
 */
package com.telvolio.webapp.browser.local;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.webapp.browser.ADFilterTool;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;

public class LocalBrowserClient extends WebViewClient {
    private final LocalBrowser mBrowser;
    private final Context mContext;
    /**
     * Read in doUpdateVisitedHistory: when true, the next history update clears the back stack and
     * the flag drops back to false.
     */
    public boolean clearHistory = false;
    private LocalBrowserClientListener browserClientListener;
    private LocalChromeClientListener chromeClientListener;

    public void setLocalBrowserClientListener(LocalBrowserClientListener browserClientListener) {
        this.browserClientListener = browserClientListener;
    }

    public void setLocalChromeClientListener(LocalChromeClientListener chromeClientListener) {
        this.chromeClientListener = chromeClientListener;
    }

    /**
     * The browser given here supplies the original URL for cache decisions, so this client should
     * be installed on that same view.
     */
    public LocalBrowserClient(LocalBrowser browser) {
        this.mBrowser = browser;
        mContext = mBrowser.getContext();
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if ((url.equals(mBrowser.getmOriginalUrl()) || url.equals(webView.getOriginalUrl()))) {
            mBrowser.cacheControl(true);
        } else if (webView.getOriginalUrl() != null && webView.getOriginalUrl().equals(mBrowser.getmOriginalUrl()) && !url.equals(webView.getOriginalUrl())) {
            mBrowser.cacheControl(false);
            Logger.logDebug("从 主url 跳转的 on cache");
        } else {
            Logger.logDebug("其他 no cache");
            mBrowser.cacheControl(false);
        }
        // Empty, http(s) and file URLs get the default handling, so the WebView loads them itself;
        // only other schemes fall through to the app-launch logic.
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("file")) {
            return super.shouldOverrideUrlLoading(webView, url);
        }


        // When isIntentExternal is off, a toast is shown and the default handling runs.
        if (AppConfig.getInstance(mContext).isIntentExternal) {
            // The two payment schemes tested here are launched only when isPay is set; any other
            // scheme is launched whenever isIntentExternal is on. Every path in this branch
            // returns true, so the WebView never loads the scheme itself, even when no app
            // resolves it.
            if (AppConfig.getInstance(mContext).isPay || !(url.contains("alipay://") || url.contains("weixin://"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The resolveActivity check skips apps that cannot be found; the catch also covers
                // an activity that vanishes between the check and startActivity.
                if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        mContext.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        return true;
                    }
                }
                return true;
            } else {
                return true;
            }
        } else {
            AppUtils.showToast(mContext, "您没有开通打开第三方软件的功能");
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String requestUrl) {
        WebResourceResponse response;
        // The lowercased URL is used for the ad check, the asset lookup and the default call, so
        // extraParams keys only match when written in lowercase.
        String url = requestUrl.toLowerCase();
        if (!ADFilterTool.hasAd(mContext, url)) {
            if (AppConfig.getInstance(mContext).isReadResource) {
                String[] splits = url.split(AppUtils.extractDomain(url));
                if (splits.length > 1 && com.telvolio.webapp.global.AppGlobals.extraParams.size() != 0) {
                    // A matching image is served as image/png and a matching web resource as
                    // text/css, whatever the file really is. If the asset cannot be opened, null
                    // is returned and the WebView fetches the URL normally.
                    if (com.telvolio.webapp.global.AppGlobals.extraParams.containsKey(splits[1]) && AppUtils.isImageFile(url)) {
                        try {
                            InputStream stream = webView.getContext().getAssets().open(com.telvolio.webapp.global.AppGlobals.extraParams.get(splits[1]));
                            response = new WebResourceResponse("image/png", "UTF-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                            response = null;
                        }
                    } else if (com.telvolio.webapp.global.AppGlobals.extraParams.containsKey(splits[1]) && AppUtils.isWebResource(url)) {
                        try {
                            InputStream stream = webView.getContext().getAssets().open(com.telvolio.webapp.global.AppGlobals.extraParams.get(splits[1]));
                            response = new WebResourceResponse("text/css", "UTF-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                            response = null;
                        }
                    } else {
                        response = super.shouldInterceptRequest(webView, url);
                    }
                } else {
                    response = super.shouldInterceptRequest(webView, url);
                }

            } else {
                response = super.shouldInterceptRequest(webView, url);
            }
        } else {
            // An ad URL gets a response with no MIME type, encoding or data, so nothing is fetched
            // for it.
            response = new WebResourceResponse(null, null, null);
        }
        return response;
    }

    /**
     * The default implementation of this overload forwards to the string overload above, so the ad
     * filter and asset mapping still apply on newer platforms.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {

        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
    }


    /**
     * Matches an extension anywhere in the lowercased URL, including the query string; for
     * example, "page.jsp" matches ".js".
     */
    private boolean filter(String url) {
        return url.toLowerCase().contains(".jpg")
                || url.toLowerCase().contains(".jpeg")
                || url.toLowerCase().contains(".png")
                || url.toLowerCase().contains(".css")
                || url.toLowerCase().contains(".js")
                || url.toLowerCase().contains(".woff");
    }

    @Override
    public void onPageStarted(WebView webView, final String url, Bitmap favicon) {
        if (browserClientListener != null) {
            browserClientListener.pageStartedListener((LocalBrowser) webView, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView webView, final String url) {
        // createInstance must come before getInstance; sync then flushes the session's cookies to
        // storage.
        CookieSyncManager.createInstance(webView.getContext());
        CookieSyncManager.getInstance().sync();
        // If image loading was disabled at setup, it is switched on here so images load after the
        // page content.
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        if (chromeClientListener != null) {
            chromeClientListener.receivedTitleListener((LocalBrowser) webView, webView.getTitle());
        }

        if (browserClientListener != null) {
            browserClientListener.pageReadyListener((LocalBrowser) webView, url);
        }

        // Each script pair first defines a function and then calls the bridge with that function's
        // result, so the order matters. descFunction returns the content of a meta named
        // Description or description, or '' if there is none. charsetFunction returns the first
        // charset attribute, or the content of the first http-equiv meta it meets, or ''.
        if (TextUtils.equals(url, mBrowser.getmOriginalUrl())) {
            ((LocalBrowser) webView).loadBaseUrl(
                    "javascript:function descFunction()" +
                            "{var metas=document.getElementsByTagName('meta');" +
                            "for(i=0;i<metas.length;i++){" +
                            "if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){" +
                            "return metas[i].getAttribute('content');}}return ''}");

            ((LocalBrowser) webView).loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }
        ((LocalBrowser) webView).loadBaseUrl(
                "javascript:function charsetFunction()" +
                        " {var metas=document.getElementsByTagName('meta');" +
                        " for(i=0;i<metas.length;i++) { if(metas[i].hasAttribute('charset'))" +
                        "{return metas[i].getAttribute('charset');} if(metas[i].hasAttribute('http-equiv'))" +
                        "{ return metas[i].getAttribute('content');}}return '';}");
        ((LocalBrowser) webView).loadBaseUrl("javascript:window.local_telvolio_obj.getCharset(charsetFunction())");

    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, final String failingUrl) {
        // The view is blanked before the listener receives the failing URL and error code.
        webView.clearView();
        if (browserClientListener != null) {
            browserClientListener.pageErrorListener((LocalBrowser) webView, failingUrl, errorCode);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler handler, final SslError sslError) {
        // a certificate error cancels the load
        handler.cancel();
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
        // The clear runs after super records the new entry, so only the current page stays in
        // history.
        if (clearHistory) {
            webView.clearHistory();
            clearHistory = false;
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Redirect loops are always continued, never cancelled.
        continueMsg.sendToTarget();
    }
}
