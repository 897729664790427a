/*
 * Hosts one web page in an X5Browser, loading the URL passed as the "url" extra and styling an
 * optional navigation bar from the shared app configuration. initView sets up the window, picks a
 * layout, wires up the views and starts the load. The browser then reports page start, ready and
 * error events through the X5BrowserClientListener methods, which toggle the inherited loading
 * dialog and an error view that is inflated on first use. A long press on an image opens a bottom
 * sheet that can save the image, through ImageDownloader and a Handler that registers the file
 * with the media store, or scan it as a QR code. Back navigation walks the browser history before
 * closing the page.
 */
package com.telvolio.webapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.manager.AppManager;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ImageDownloader;
import com.telvolio.webapp.utils.ResourceUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.FileNotFoundException;
import java.util.List;

public class WebActivity extends BaseActivity implements View.OnLongClickListener,X5BrowserClientListener {

    private RelativeLayout navLayout;
    /**
     * Title passed in the extras; when it is empty, pageReadyListener falls back to the document's
     * own title.
     */
    private String titleText;
    private TextView navTitle;
    private ImageView backButton;
    private X5Browser browser;
    private String url;
    /**
     * Inflated from errorStub on first use and reused after that, since a ViewStub can be inflated
     * only once.
     */
    private View errorView;
    private ViewStub errorStub;
    /**
     * Replaced by a new dialog on every long press on an image.
     */
    private BottomSheetDialog longClickDialog;

    @Override
    public void initView() {
        super.initView();
        // A navBarAlphaValue that passes isTranslucentAlpha selects the full-screen layout; otherwise the
        // status bar is tinted. This window setup must run before setContentView, because
        // requestWindowFeature fails once content is set.
        if (AppUtils.isTranslucentAlpha(appConfig.navBarAlphaValue)){
            //设置全屏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(appConfig.statusBarColorInt);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
                //设置状态栏颜色
                SystemBarHelper.tintStatusBar(this, appConfig.statusBarColorInt);
            }
        }

        // Uses the same test as the window setup above, so the fullscreen window always gets the
        // full layout.
        if (AppUtils.isTranslucentAlpha(appConfig.navBarAlphaValue)){
            setContentView(R.layout.activity_web_full);
        }else {
            setContentView(R.layout.activity_web);
        }

        //加载网页的组件
        browser = (X5Browser) findViewById(R.id.browser);
        browser.setVideoFullView((FrameLayout) findViewById(R.id.frameLayout));
        navLayout = (RelativeLayout) findViewById(R.id.navLayout);
        errorStub = (ViewStub) findViewById(R.id.vsErrorLayout);
        Bundle bundle = getIntent().getExtras();

        // url stays null when no extras are given.
        if (bundle != null) {
            url = bundle.getString("url");
        }

        if (!appConfig.isNav){
            navLayout.setVisibility(View.GONE);
        }else {
            navTitle = (TextView) findViewById(R.id.navTitle);
            // titleTextSize is held as a string in the config, so a non-numeric value throws
            // NumberFormatException here.
            float textSize = Float.parseFloat(appConfig.titleTextSize);
            navTitle.setTextSize(textSize);
            navLayout.setBackgroundColor(appConfig.navColorInt);
            //设置导航栏透明度
            if (AppUtils.isTranslucentAlpha(appConfig.navBarAlphaValue)){
                //将String转换为Int
                int alpha = Integer.parseInt(appConfig.navBarAlphaValue);
                // The alpha is applied to the background drawable only, so the title text stays
                // opaque; Drawable alpha runs from 0 to 255.
                navLayout.getBackground().setAlpha(alpha);
            }

            titleText = bundle.getString("titleText");
            navTitle.setText(titleText);

            backButton = (ImageView) findViewById(R.id.ivBack);
            backButton.setImageResource(ResourceUtils.getResourceId(this,
                    appConfig.navBackIcon));
            backButton.setVisibility(View.VISIBLE);
            // The activity itself handles the click, and onClick dispatches on the view id.
            backButton.setOnClickListener(this);
        }

        //设置长按事件
        browser.setOnLongClickListener(this);
        browser.loadUrl(url);
        browser.setBrowserLisetner(this);
    }

    private void showErrorView()
    {
        if (null == errorView)
        {
            errorView = errorStub.inflate();
        }
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                closePage();
                break;
            default:
                break;

        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Closes the loading dialog when the page leaves the foreground; it is shown again only
        // when the next page starts loading.
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * 如果返回时有上一页 返回上一页,否则关闭当前页面
     */
    @Override
    public void onBackPressed()
    {
        if (browser.canGoBack())
        {
            browser.goBack();
        } else
        {
            closePage();
        }
    }

    private void closePage()
    {
        // When this is the only activity AppManager counts, MainActivity is started first so the
        // app still has a screen after this page finishes. For a count of 3 the page just
        // finishes, and a count of 0 is handled the same way.
        int count = AppManager.getInstance().getActivityCount();
        if (count == 1)
        {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (count > 1 || count == 0)
        {
            finish();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only a hit on an image opens the sheet, and getExtra supplies that image's URL.
        WebView.HitTestResult result = browser.getHitTestResult();
        int type = result.getType();
        if(type == WebView.HitTestResult.IMAGE_TYPE){
            final String imageUrl = result.getExtra();
            showLongClickDialog(imageUrl);
            // Both branches return false, so the long press is not marked as consumed and the
            // browser still receives it.
            return false;
        }
        return false;
    }

    private void showLongClickDialog(final String imageUrl){
        //底部弹框
        longClickDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.longclick_dialog, null);
        longClickDialog.setContentView(view);

        //取消
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                longClickDialog.dismiss();
            }
        });
        //保存图片
        view.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each downloaded path is shown in a toast and posted to imageSaveHandler, which
                // inserts the image into the media store; onAllDownloaded does nothing.
                ImageDownloader.downloadToPackageDir(WebActivity.this, imageUrl, new ImageDownloader.DownloadCallback() {
                    @Override
                    public void onImageDownloaded(String path) {
                        AppUtils.showToast(WebActivity.this,"图片路径："+path);
                        Message msg = Message.obtain();
                        msg.obj = path;
                        imageSaveHandler.sendMessage(msg);
                    }

                    @Override
                    public void onAllDownloaded(List<String> list) {

                    }
                });

                // The sheet closes right away, without waiting for the download to finish.
                longClickDialog.dismiss();
            }
        });
        // When QR scanning is off in the config the option is hidden; its listener is still set
        // below but cannot be reached.
        if (!appConfig.isQrcode){
            view.findViewById(R.id.qrCode).setVisibility(View.GONE);
        }
        //识别二维码
        view.findViewById(R.id.qrCode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                QRCodeComponent.image(WebActivity.this, imageUrl);
                longClickDialog.dismiss();
            }
        });

        //弹出动画
        longClickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                // Opens the sheet fully when it is shown, instead of stopping at its peek height.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (longClickDialog.isShowing()) {
            longClickDialog.dismiss();
        } else {
            longClickDialog.show();
        }
    }

    /**
     * Created with no looper argument while the activity is being built, so it is bound to the
     * main thread and handleMessage runs there.
     */
    Handler imageSaveHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String imagePath = (String) msg.obj;
            // The file name is the last path segment, so "/a/b/pic.jpg" gives "pic.jpg"; a path
            // with no slash gives the whole string.
            String [] imagePathList =imagePath.split("/");
            String fileName = imagePathList[imagePathList.length-1];
            try {
                // Copies the file into the media store with the file name as its title and no
                // description; a missing file is only logged.
                MediaStore.Images.Media
                        .insertImage(getContentResolver(),
                                imagePath, fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + imagePath)));
        }
    };


    @Override
    public void pageBeforeStartListeners(X5Browser browser, String url) {

    }

    @Override
    public void pageErrorListener(X5Browser browser, String url, int errorCode) {
        // Both error and ready close the loading dialog that pageStartedListener opened.
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
        showErrorView();
    }

    @Override
    public void pageReadyListener(X5Browser browser, String url) {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
        // The error view is hidden only while the browser itself is visible.
        if (browser.isShown())
        {
            // 加载成功后，隐藏错误页面
            if (null != errorView)
            {
                errorView.setVisibility(View.GONE);
            }
        }

        // 如果动态获取不到标题就取页面的标题
        if (TextUtils.isEmpty(titleText))
        {
            // Falls back to the page's own title only when no title came with the extras, and sets
            // it only if the nav bar exists, because navTitle is assigned only in that branch.
            String staticTitle = browser.getTitle();
            if (navTitle != null)
            {
                navTitle.setText(staticTitle);
            }
        }
    }

    @Override
    public void pageStartedListener(X5Browser browser, String url, Bitmap bitmap) {
        //判断有没有网络，如果没有就显示错误页面
        if (AppUtils.getNetworkType(this) == 0) {
            // A network type of 0 counts as no connection: a toast is shown and the error view
            // covers the page, but the load itself is not cancelled.
            AppUtils.showToast(this, "暂无网络");
            showErrorView();
        } else {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
    }
}
