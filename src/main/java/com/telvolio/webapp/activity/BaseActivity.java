/*
 * Serves as the base for the app's activities. onCreate loads AppConfig first, registers the
 * activity with AppManager and applies any orientation stored under "js_orientation". It then runs
 * the initView, initTitle and initData hooks in that order, and creates a LoadingDialog last when
 * isLoading is set. Subclasses override only the hooks and WebViewJavaScripteCallback methods they
 * need, since every callback here is an empty default. onPause dismisses a showing dialog, and
 * onDestroy unregisters the activity from AppManager.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.manager.AppManager;
import com.telvolio.webapp.utils.SpUtils;

/**
 * @ 基础activity
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, WebViewJavaScripteCallback {

    /**
     * 上下文
     */
    protected Context context;
    /**
     * 加载提示
     */
    protected LoadingDialog loadingDialog = null;
    /**
     * JSON解析
     */
    protected Gson gson;
    /**
     * 默认的展示模式
     */
    protected boolean defaultFlag = true;
    /**
     * 配置文件
     */
    protected AppConfig appConfig;





    public BaseActivity() {
        super();
        // Created in the constructor, so gson exists before onCreate and every hook.
        gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and the hooks, so subclass initView code can read appConfig.
        appConfig = AppConfig.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        String orientation=(String)SpUtils.get(this,"js_orientation","");
        if (!TextUtils.isEmpty(orientation)){
           // "2" forces landscape and "1" forces portrait; an empty or any other stored value
           // leaves the orientation as declared.
           if ("2".equals(orientation)){
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

           }
            if ("1".equals(orientation)){
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }

        }


        // Assigned before the hooks because subclasses pass context to helpers inside initView.
        context = this;
        // Subclasses call setContentView in initView, so initTitle and initData, which run after
        // it, can look up views.
        initView();
        initTitle();
        initData();
        // The dialog exists only after all three hooks return, so it is still null inside them and
        // subclasses must null-check it.
        if (appConfig.isLoading){
            loadingDialog = new LoadingDialog(this);
        }

    }


    /**
     * 初始化控件
     */
    public void initView() {
    }

    /**
     * 初始化标题顶部
     */
    public void initTitle() {
    }

    /**
     * 初始化数据
     */
    public void initData() {
    }

    /**
     * 进行单击事件处理
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        AppManager.getInstance().removeActivity(this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog only when it is showing, so a paused screen never keeps a spinner
        // up.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    }

    /**
     * 开启或关闭半透明状态栏
     */
    protected void setTranslucentStatus(boolean on) {
        // Sets or clears only FLAG_TRANSLUCENT_STATUS: on ORs the bit in, off masks it out with
        // its complement, and all other flags stay as they were. The changed params take effect
        // only once they are written back with setAttributes.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Empty default, like every callback below; a subclass overrides only those it handles.
     */
    @Override
    public void onTabBarColor(String color, String callFuntion) {
    }

    @Override
    public void onImageClick(String url) {
    }

    /**
     * JS调用设置屏幕横竖向
     */
    @Override
    public void onCreenOrientation(String orientation) {

    }

    @Override
    public void onFingerprint(String function) {
    }

    @Override
    public void onHistoryBack() {
    }

    @Override
    public void onAwakeOtherBrowser(String bundleId) {
    }

    @Override
    public void onHideState(String state) {
    }

    @Override
    public void controlBottomTabLayout(boolean enable, String heightDp, String colorRGB) {
    }

    @Override
    public void onSetStateBarColor(String color, String function) {
    }

    @Override
    public void onSetDrawerLayout(String state) {
    }

    @Override
    public void onJsNavBarAlpha(String alpha, String callFuntion) {

    }

    @Override
    public void onJsTabbarAlpha(String alpha, String callFuntion) {
    }

    @Override
    public void onJsTitleName(String title_name, String callFuntion) {

    }

    @Override
    public void controlNavLeftMenu(String text, String color, String fontSize) {
    }

    @Override
    public void controlNavRightMenu(String postion, String text, String color) {
    }

    @Override
    public void controlNavigatorLayout(String positions, String colurRgb) {
    }

    @Override
    public void controlLeftMenuLayout(String postion) {
    }

    @Override
    public void onJsRefreshEnable(String state, String callFuntion) {

    }

    @Override
    public void onStepNum(String callback) {

    }

}
