/*
 * Provides an in-app browser on X5Browser with back, forward, refresh and close buttons. initView,
 * run from BaseActivity.onCreate, reads the "url" and "titleText" extras, sets up the optional
 * navigation bar, loads the url and registers this activity as both browser listeners. Page
 * callbacks then drive the UI. When a load starts, the loading dialog shows, or with no network a
 * toast and the error page appear. A finished page hides the dialog and error view, syncs the back
 * and forward buttons and fills in the title, while an error hides the dialog and shows the error
 * page.
 */
package com.telvolio.webapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ResourceUtils;

/**
 * 使用腾讯X5内核的WebView，带页面刷新按钮
 * 启动时传 "url" 和 "titleText"
 */
public class ThirdpartyActivity extends BaseActivity implements X5BrowserClientListener, X5ChromeClientListener {

    private X5Browser browser;
    /**
     * 上一页 下一页 刷新当前 页面关闭
     */
    private ImageView prevButton, nextButton, refreshButton, closeButton;
    private String url;
    /**
     * Inflated on the first error only; errorView keeps the result.
     */
    private ViewStub errorStub;
    private View errorView;
    private RelativeLayout navLayout;    //导航条布局
    private ImageView backView;//返回键
    private String titleText;       //webview加载的标题text
    private TextView titleView;

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.thirdparty_activity_web);
        prevButton = (ImageView) findViewById(R.id.img_pre);
        nextButton = (ImageView) findViewById(R.id.img_next);
        refreshButton = (ImageView) findViewById(R.id.img_refresh);
        closeButton = (ImageView) findViewById(R.id.img_close);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        browser = (X5Browser) findViewById(R.id.browser);
        browser.setVideoFullView((FrameLayout) findViewById(R.id.frameLayout));
        navLayout = (RelativeLayout) findViewById(R.id.navLayout);
        errorStub = (ViewStub) findViewById(R.id.vsErrorLayout);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // url stays null when the extras or the key are missing, and it is still passed to
            // loadBaseUrl.
            url = bundle.getString("url");
        }

        if (!appConfig.isNav) {
            navLayout.setVisibility(View.GONE);
        } else {
            titleView = (TextView) findViewById(R.id.navTitle);
            navLayout.setBackgroundColor(appConfig.navColorInt);
            // A non-empty titleText fixes the title; otherwise pageReadyListener fills it in from
            // the page.
            if (null != bundle) {
                titleText = bundle.getString("titleText");
                if (!TextUtils.isEmpty(titleText)) {
                    titleView.setText(titleText);
                }
            }
            backView = (ImageView) findViewById(R.id.ivBack);
            backView.setImageResource(ResourceUtils.getResourceId(this,appConfig.navBackIcon));
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(this);
        }
        browser.loadBaseUrl(url);
        browser.setBrowserLisetner(this);
        browser.setBrowserChromeClientListener(this);

    }


    private void showErrorPage() {
        // A ViewStub can be inflated only once, so later errors reuse the cached view and simply
        // show it again.
        if (null == errorView) {
            errorView = errorStub.inflate();
        }
        errorView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pre:
                // Back and forward do nothing when the history has no entry in that direction,
                // while refresh always reloads.
                if (browser.canGoBack()) {
                    browser.goBack();
                    browser.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_next:
                //前进
                if (browser.canGoForward()) {
                    browser.setVisibility(View.VISIBLE);
                    browser.goForward();
                }
                break;
            case R.id.img_refresh:
                browser.setVisibility(View.VISIBLE);
                browser.reload();
                break;
            case R.id.img_close:
                finish();
                break;
            case R.id.ivBack:
                //返回键
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // The browser is paused before the base class runs. The base class dismisses the dialog
        // only when it is showing, whereas this dismisses it unconditionally.
        if (browser != null) {
            browser.onPause();
        }
        super.onPause();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses any dialog still open when the screen returns.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (browser != null) {
            browser.onResume();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }


    @Override
    public void pageProgressListener(final X5Browser webView, final int newProgress) {
    }

    @Override
    public void receivedTitleListener(X5Browser view, String title) {

    }


    @Override
    public void pageBeforeStartListeners(X5Browser webview, String page) {


    }

    @Override
    public void pageErrorListener(X5Browser webView, String page, int errorCode) {
        // An error ends the load, so the dialog goes before the error page appears.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        showErrorPage();
    }


    @Override
    public void pageReadyListener(X5Browser webView, String page) {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The error view is hidden only while the browser itself is shown, so a successful reload
        // removes an earlier error page.
        if (webView.isShown()) {
            if (null != errorView) {
                errorView.setVisibility(View.GONE);
            }

        }

        // The buttons follow the history after each finished load; on the first page both are
        // disabled.
        if (browser.canGoBack()) {
            prevButton.setEnabled(true);
        } else {
            prevButton.setEnabled(false);
        }
        if (browser.canGoForward()) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        if (TextUtils.isEmpty(titleText)) {
            String pageTitle = webView.getTitle();
            // titleView is null when the navigation bar is hidden, so the page title is then
            // dropped.
            if (titleView != null) {
                titleView.setText(pageTitle);
            }
        }


    }

    @Override
    public void pageStartedListener(X5Browser webView, String page, Bitmap icon) {
        // Network type 0 is treated as offline: the user gets a toast and the error page instead
        // of the dialog.
        if (AppUtils.getNetworkType(this) == 0) {
            AppUtils.showToast(this, "暂无网络");
            showErrorPage();
        } else {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }

    }


}
