package com.telvolio.webapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import com.flyco.systembar.SystemBarHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.local.LocalBrowserChromeClient;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.eventbus.MainActivityHook;
import com.telvolio.webapp.fragment.LeftMenuFragment;
import com.telvolio.webapp.fragment.TabReselectListener;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.manager.AppManager;
import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.ContactModel;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.BrowserUtils;
import com.telvolio.webapp.utils.ContactHelper;
import com.telvolio.webapp.utils.DeviceUtils;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.NavLayoutAnimator;
import com.telvolio.webapp.utils.PermissionHelper;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.ScreenshotMonitor;
import com.telvolio.webapp.utils.SelectorDrawables;
import com.telvolio.webapp.utils.SpUtils;
import com.telvolio.webapp.utils.StorageHelper;
import com.telvolio.webapp.views.FloatMenuPopup;
import com.telvolio.webapp.views.MenuListener;
import com.telvolio.webapp.views.MyDrawerLayout;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.telvolio.webapp.views.NavMenuPopup;
import com.telvolio.webapp.views.PopupMenu;
import com.nineoldandroids.view.ViewHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The implemented listener interfaces let fragments, browser clients and login or permission
 * components call back into this activity, so a caller only needs the activity and not its views.
 */
public class MainActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, ChangeBottomMenuListener,
        NetChangeListeners, PermissionListener, LocalBrowserChromeClient.VideoFullScreenCallback, LoginListener,
        MenuListener {

    /**
     * Tab tags are "tab" plus the item index, and getCurrentFragment looks fragments up by that
     * tag, so the tag format ties tab switching, onTabChanged and fragment lookup together.
     */
    public MyFragmentTabHost mTabHost;
    public MyDrawerLayout mDrawerLayout;
    /**
     * Status-bar spacer; it is looked up only in initView's KITKAT-and-above branch, and
     * onSetStateBarColor and onConfigurationChanged resize or recolour it later.
     */
    public View barHeight;

    public TextView title;
    public ImageView share;
    public ImageView mLeftMenu;

    public RelativeLayout mNavigateLayout;

    /**
     * Zero until onWindowFocusChanged reads the laid-out height; controlBottomTabLayout falls back
     * to 58dp while it is still zero.
     */
    public int tabHostHeight;

    /**
     * Function-code override for the left nav button. When empty, onClick copies
     * navBarLeftBtnFunction into it on the first click, and from then on that copied value is
     * used.
     */
    public String dynamicLeftNavigation;
    public String dynamicRightNavigation;

    /**
     * Used only on KITKAT and below, so returning to portrait adds the status bar height back once
     * after a landscape change rather than on every change.
     */
    public boolean isBarHeightVisiable = true;

    private NavMenuPopup popupMenu;
    private FloatMenuPopup floatMenuPopup;
    /**
     * Time of the last back press that opened the two-second "press again to exit" window in
     * handleBackExit; it starts at 0, so the first press always opens a new window.
     */
    private long lastBackPressTime;
    private ConfirmDialog quitDialog;
    private ConfirmDialog messageDialog;
    /**
     * Number of bottom items, set in initTabs and passed to every PopupMenu built by showTabPopup.
     */
    private int tabCount;
    private PopupMenu tabPopup;


    /**
     * While true, controlBottomTabLayout ignores every show or hide request.
     */
    public boolean touchHide;
    /**
     * Remembers the gone value from the last bottom-bar request marked as a JS call.
     */
    public boolean jsTabCallGone;
    public boolean jsNavCallGone;

    private ContactHelper contactHelper;
    public ContentObserver contentObserver;

    public FrameLayout tabhostParent;

    /**
     * onDestroy unregisters contentObserver from ScreenshotMonitor only when this flag is set.
     */
    public boolean startScreenshort;

    private String leftMenuFunction;
    private String rightMenuFunction;

    /**
     * Refreshed on each activity result that falls through to fragment delegation.
     */
    private WebFragment lastWebFragment;

    /**
     * Created in onCreate; gets the first chance to consume activity results and permission
     * results, and onDestroy notifies it before anything else is released.
     */
    private MainActivityHook mainHook;
    private StorageHelper storageHelper;
    private SystemDialogReceiver systemDialogReceiver;



    /**
     * The push set-up is a first-match chain. Each of the two brand branches first stops the
     * default push and then registers its own service. The last branch registers the default push
     * only if its app-key meta-data is present. pushToken records which branch ran, and when no
     * branch matches nothing is registered and pushToken keeps its old value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHook=new MainActivityHook();
        mainHook.onCreateActivity(this);

        String brand = DeviceUtils.getBrand();
        if (appConfig.isPushMessage) {

            // The app-id meta-data must be a positive integer, so a missing or zero id drops
            // through to the next branch even on a matching brand.
            if ("Huawei".equalsIgnoreCase(brand) && AppUtils.getMetaDataInt(this, "com.huawei.hms.client.appid", Integer.class) > 0) {
                PushComponent.stopJpush(this);
                appConfig.pushToken = "3";
                PushComponent.hwInit(this);
            } else if ("Xiaomi".equalsIgnoreCase(brand) && !TextUtils.isEmpty(getResources().getString(R.string.mi_app_id)) && !TextUtils.isEmpty(getResources().getString(R.string.mi_app_key))) {
                PushComponent.stopJpush(this);
                appConfig.pushToken = "2";
                int resource =
                        ResourceUtils.getResourceId(this, "test");
                PushComponent.registMiPush(this, appConfig.isPushSound, R.mipmap.ic_launcher, resource);
            } else if (!TextUtils.isEmpty(AppUtils.getMetaDataString(this, "JPUSH_APPKEY", String.class))) {
                appConfig.pushToken = "1";
                int resource =
                        ResourceUtils.getResourceId(this, "test");
                PushComponent.jpushInt(this, appConfig.isPushSound, R.mipmap.ic_launcher, resource);
            }
        }
        if (appConfig.keyListen) {//Home键与任务键事件监听
            // Registered only when keyListen is on. The receiver turns home-key and recent-apps
            // system broadcasts into onHome()/onTask() page calls, and onDestroy unregisters it
            // only when it is non-null.
            systemDialogReceiver = new SystemDialogReceiver();
            registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        if (appConfig.isOpenStep) {
            openStepCounter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        // The pay receiver is registered first so that a local PAY_ACTION broadcast reaches
        // returnResultToJs; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAY_ACTION);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(payReceiver, intentFilter);
        // Layout choice depends on two translucency flags: nav only gives activity_main_nav_alpha,
        // tab bar only gives activity_main_tab_alpha, both give activity_main_full and neither
        // gives activity_main. The third test is reached only after the first two failed, so it
        // matches the case where both are translucent.
        if (AppUtils.isTranslucentAlpha(appConfig.navBarAlphaValue) && !AppUtils.isTranslucentAlpha(appConfig.tabbarAlphaValue)) {
            setContentView(R.layout.activity_main_nav_alpha);
        } else if (!AppUtils.isTranslucentAlpha(appConfig.navBarAlphaValue) && AppUtils.isTranslucentAlpha(appConfig.tabbarAlphaValue)) {
            setContentView(R.layout.activity_main_tab_alpha);
        } else if (AppUtils.isTranslucentAlpha(appConfig.tabbarAlphaValue) && AppUtils.isTranslucentAlpha(appConfig.navBarAlphaValue)) {
            setContentView(R.layout.activity_main_full);
        } else {
            setContentView(R.layout.activity_main);
        }
        // This must be looked up before initTabHost, which hides this container when the bottom
        // menu is disabled, and before controlBottomTabLayout animates it.
        tabhostParent = (FrameLayout) findViewById(R.id.tabhostParent);

        initNavBar();
        //android 4.4以上需要预留出系统状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The spacer takes the status bar's height because immersiveStatusBar with alpha 0
            // lets content draw under the status bar.
            barHeight = findViewById(R.id.barHeight);
            SystemBarHelper.immersiveStatusBar(this, 0.0f);
            // When both bars are translucent, a second spacer of twice the status bar height is
            // shown; with a 24px status bar it becomes 48px.
            if (Float.parseFloat(appConfig.navBarAlpha) < 1.0f && Float.parseFloat(appConfig.tabbarAlpha) < 1.0f) {
                View barHeight2 = findViewById(R.id.barHeight2);
                ViewGroup.LayoutParams params = barHeight2.getLayoutParams();
                params.height = SystemBarHelper.getStatusBarHeight(this) * 2;
                barHeight2.setLayoutParams(params);
                barHeight2.setVisibility(View.VISIBLE);
            }
            barHeight.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = barHeight.getLayoutParams();
            params.height = SystemBarHelper.getStatusBarHeight(this);
            barHeight.setLayoutParams(params);
            barHeight.setBackgroundColor(appConfig.statusBarColorInt);
            // With a nav bar, the spacer uses the nav colour at navBarAlphaValue instead of
            // statusBarColorInt, so the status area matches the bar below it; the alpha is parsed
            // with Integer.parseInt.
            if (appConfig.isNav) {
                barHeight.setBackgroundColor(AppUtils.colorWithAlpha(appConfig.navColorInt, Integer.parseInt(appConfig.navBarAlphaValue)));
            }
            SystemBarHelper.setHeightAndPadding(this, barHeight);
            // Only the value 1 calls setStatusBarMode with true; any other value leaves the
            // window's status bar mode unchanged.
            if (appConfig.statusBarTextColor == 1) {
                AppUtils.setStatusBarMode(getWindow(), true);
            }
        } else {
            findViewById(R.id.barHeight).setVisibility(View.GONE);
        }
        // The order matters: tabs must exist before the drawer listener asks for the current
        // fragment, and storageHelper must be built before loadHomePage hands it the first URL.
        initCopyright();
        initTabHost();
        initDrawer();
        initFloatMenu();
        storageHelper = new StorageHelper(context);
        loadHomePage();
    }

    /**
     * The title colour is always applied. The nav layout, button functions and click listeners are
     * bound only when isNav is true, so with isNav false mNavigateLayout, share and mLeftMenu stay
     * unassigned.
     */
    private void initNavBar() {

        title = (TextView) findViewById(R.id.navTitle);
        title.setTextColor(appConfig.navTextColorInt);

        if (!appConfig.isNav) {
            findViewById(R.id.navLayout).setVisibility(View.GONE);
            findViewById(R.id.navLine).setVisibility(View.GONE);
        } else {
            // Colour parsing sits in a try block, so a bad navBarLineColor only logs a stack
            // trace. The line is hidden when the nav bar alpha is below 1, because a line under a
            // see-through bar would float over content.
            try {
                findViewById(R.id.navLine).setBackgroundColor(Color.parseColor(appConfig.navBarLineColor));
                if (Float.parseFloat(appConfig.navBarAlpha) < 1.0f) {
                    findViewById(R.id.navLine).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // navBarHidden "0" hides the layout, but the buttons below are still bound so dynamic
            // navigation can work if it is shown later.
            if (appConfig.navBarHidden.equals("0")) {
                findViewById(R.id.navLayout).setVisibility(View.GONE);
            }
            mNavigateLayout = (RelativeLayout) findViewById(R.id.navLayout);

            mNavigateLayout.setBackgroundColor(appConfig.navColorInt);
            // The alpha is applied to the background drawable rather than the view, so the title
            // and buttons stay fully opaque.
            if (AppUtils.isTranslucentAlpha(appConfig.navBarAlphaValue)) {
                mNavigateLayout.getBackground().setAlpha(Integer.parseInt(appConfig.navBarAlphaValue));
            }

            rightMenuFunction = appConfig.navBarRightBtnFunction;
            share = (ImageView) findViewById(R.id.share);
            share.setOnClickListener(this);
            // "-1" hides the button. Any other non-empty code shows it with the icon named by
            // rightBtn, looked up by resource name. An empty code leaves the visibility the layout
            // declares.
            if (!TextUtils.isEmpty(rightMenuFunction) && "-1".equals(rightMenuFunction)) {
                share.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(rightMenuFunction)) {

                share.setVisibility(View.VISIBLE);
                share.setImageResource(ResourceUtils.getResourceId(this, appConfig.rightBtn));
            }
            leftMenuFunction = appConfig.navBarLeftBtnFunction;
            mLeftMenu = (ImageView) findViewById(R.id.ivOpenLeft);
            mLeftMenu.setOnClickListener(this);
            // Same rule as the right button: "-1" hides it, another non-empty code shows the
            // leftBtn icon, and an empty code keeps the layout default.
            if (!TextUtils.isEmpty(leftMenuFunction) && "-1".equals(leftMenuFunction)) {
                mLeftMenu.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(leftMenuFunction)) {
                mLeftMenu.setImageResource(ResourceUtils.getResourceId(this, appConfig.leftBtn));
                mLeftMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The tab host height is only known after layout, so it is read when focus changes;
        // controlBottomTabLayout restores the bar to this height.
        tabHostHeight = mTabHost.getHeight();
    }

    private void initCopyright() {
        // The strip is shown only when isCopyrightBtn is set, and it takes the tab bar's alpha so
        // it matches the bar beside it.
        if (appConfig.isCopyrightBtn) {
            TextView copyrightView = (TextView) findViewById(R.id.copyright);
            if (AppUtils.isTranslucentAlpha(appConfig.tabbarAlphaValue)) {
                copyrightView.getBackground().setAlpha(Integer.parseInt(appConfig.tabbarAlphaValue));
            }
            copyrightView.setVisibility(View.VISIBLE);
            String title = "";
            String url = "";
            if (TextUtils.isEmpty(appConfig.copyrightTitle)) {
                title = appConfig.copyrightTitle;
                url = appConfig.copyrightUrl;
            } else {
                title = appConfig.copyrightTitle;
                url = appConfig.copyrightUrl;
            }
            copyrightView.setText(title);

            // Final copies are needed because the anonymous click listener captures them; a click
            // opens WebActivity with the titleText and url extras.
            final String finalTitle = title;
            final String finalUrl = url;
            copyrightView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("titleText", finalTitle);
                    intent.putExtra("url", finalUrl);
                    startActivity(intent);
                }
            });
        }
    }

    private void initDrawer() {
        // The scrim is transparent so the scaled content stays visible while sliding. isSwipe "2"
        // allows swiping the drawer open, and any other value locks it closed, though openLeftMenu
        // can still open it from code.
        mDrawerLayout = (MyDrawerLayout) findViewById(R.id.id_drawerLayout);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        if (appConfig.isSwipe.equals("2")) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        if (appConfig.isLeftMenu) {
            // The menu fragment, the optional background image and the slide animation are set up
            // only when isLeftMenu is true; otherwise the drawer stays locked and empty.
            getSupportFragmentManager().beginTransaction().add(R.id.left_menu_content, new LeftMenuFragment()).commit();
            if (appConfig.leftBgImageId > 0) {
                mDrawerLayout.setBackgroundResource(appConfig.leftBgImageId);
            }
            if (appConfig.isSwipe.equals("2")) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            initDrawerListener();
        }
    }

    private void initDrawerListener() {

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 of the drawer layout is the main content, and it is the view scaled and
                // moved behind the drawer.
                final View content = mDrawerLayout.getChildAt(0);
                // Worked example at slideOffset 0.5: scale is 0.5, rightScale is 0.9, leftScale is
                // 0.85, the drawer alpha is 0.8 and the content moves right by half its measured
                // width. Fully open (offset 1) gives content scale 0.8 and drawer scale 1.
                float scale = 1- slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                if (appConfig.leftMenuType.equals("0")) {
                    // Only the drawer tagged "LEFT" is animated in menu type "0"; getTag is called
                    // on the drawer view, so that view needs a tag.
                    if (drawerView.getTag().equals("LEFT")) {

                        WebFragment fragment = (WebFragment) getCurrentFragment();
                        // The browser switches to a software layer while it is scaled, and
                        // onDrawerClosed sets it back to LAYER_TYPE_NONE.
                        fragment.setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);
                        float leftScale = 1 - 0.3f * scale;

                        ViewHelper.setScaleX(drawerView, leftScale);
                        ViewHelper.setScaleY(drawerView, leftScale);
                        ViewHelper.setScaleX(content, rightScale);
                        ViewHelper.setScaleY(content, rightScale);
                        ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - scale));
                        ViewHelper.setTranslationX(content, content.getMeasuredWidth() * (1 - scale));
                        // The pivot is the left edge at half height, so the content shrinks
                        // towards its left side as it slides right.
                        ViewHelper.setPivotX(content, 0);
                        ViewHelper.setPivotY(content, content.getMeasuredHeight() / 2);

                        content.postInvalidate();

                    }
                } else if (appConfig.leftMenuType.equals("1")) {

                    // Menu type "1" only fades the drawer and moves the content, with no scaling;
                    // type "2" leaves both views untouched.
                    ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - scale));
                    ViewHelper.setTranslationX(content, content.getMeasuredWidth() * (1 - scale));
                    ViewHelper.setPivotX(content, 0);
                    ViewHelper.setPivotY(content, content.getMeasuredHeight() / 2);
                    content.invalidate();
                } else if (appConfig.leftMenuType.equals("2")) {

                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer returns the browser to no layer, ending the software layer
                // set during the type "0" slide.
                WebFragment fragment = (WebFragment) getCurrentFragment();
                fragment.setBrowserLayerType(View.LAYER_TYPE_NONE);
            }
        });
    }

    private void initTabHost() {

        // setup must run before initTabs calls addTab; the listener is attached first so tab
        // switches made during set-up also reach onTabChanged.
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);


        mTabHost.setOnTabChangedListener(this);

        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // setShowDividers exists only above this SDK level, so older devices keep the default
        // dividers.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        initTabs();
        // The default tab comes from the bottom config's defIndex, which is also the index whose
        // fragment gets isFirstLoad in initTabs.
        if (appConfig.layoutConfig.getBottomConfig() != null) {
            mTabHost.setCurrentTab(appConfig.layoutConfig.getBottomConfig().getDefIndex());
        } else {
            mTabHost.setCurrentTab(0);
        }
        try {
            findViewById(R.id.divide).setBackgroundColor(Color.parseColor(appConfig.tabBarLineColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the bottom menu disabled, the tabs and their fragments are still created but their
        // container and divider are hidden, so the default tab's page still loads.
        if (!appConfig.isBottomMenu) {
            tabhostParent.setVisibility(View.GONE);
            findViewById(R.id.divide).setVisibility(View.GONE);
        }
    }

    private void initTabs() {

        // true when every tab shows only text or every tab shows only an icon
        boolean isUniformStyle = false;

        // Styles as the code treats them: 2 is icon only (title hidden), 3 is text only, 1 shows
        // both. Example: four items all style 3 give isUniformStyle true; a mix of 1 and 3 leaves
        // it false, so text-only tabs keep their icon view visible.
        if (appConfig.isBottomMenu) {
            int iconCount = 0;
            int textCount = 0;

            for (LayoutItem item : appConfig.layoutConfig.getBottomConfig().getBottomItems()) {
                if (item.getStyle() == 3) {
                    textCount++;
                }
                if (item.getStyle() == 2) {
                    iconCount++;
                }
            }
            if (textCount == appConfig.layoutConfig.getBottomConfig().getBottomItems().size() || iconCount == appConfig.layoutConfig.getBottomConfig().getBottomItems().size()) {
                isUniformStyle = true;
            }

            // Stored for showTabPopup, which passes it to PopupMenu.
            tabCount = appConfig.layoutConfig.getBottomConfig().getBottomItems().size();

            // viewHeight is taken as dp and converted to pixels. A non-numeric value, or one that
            // converts to zero or less, falls back to 45dp, so the literal 45 here is always
            // replaced.
            int tabHeight = 45;
            try {
                tabHeight = AppUtils.dpToPx(this, Integer.parseInt(appConfig.layoutConfig.getBottomConfig().getViewHeight()));
                if (tabHeight <= 0) {
                    tabHeight = AppUtils.dpToPx(this, 45.0f);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                tabHeight = AppUtils.dpToPx(this, 45.0f);
            }
            ViewGroup.LayoutParams params = mTabHost.getLayoutParams();
            params.height = tabHeight;
            mTabHost.setLayoutParams(params);
            mTabHost.requestLayout();
        }


        // White is used when parsing fails. Both colours are parsed in one try block, so if only
        // the press colour is invalid the normal colour keeps its parsed value.
        int normalColor = Color.WHITE;
        int pressColor = Color.WHITE;

        try {
            normalColor = Color.parseColor(appConfig.layoutConfig.getBottomConfig().getItemNormalColor());
            pressColor = Color.parseColor(appConfig.layoutConfig.getBottomConfig().getItemPressColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When non-empty, the text size is parsed with Integer.parseInt for every tab and applied
        // in scaled pixels.
        String textSize = appConfig.layoutConfig.getBottomConfig().getItemTextSize();

        //初始化Tabhost
        int count = 0;
        for (LayoutItem item : appConfig.layoutConfig.getBottomConfig().getBottomItems()) {
            // The "tab" + index tag is what onTabChanged strips back to an index; e.g. the third
            // item gets "tab2".
            TabHost.TabSpec tab = mTabHost.newTabSpec("tab" + count);
            View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);

            if (appConfig.isBottomMenu) {

                // A new selector is built for each tab, so each indicator can take the tab bar
                // alpha on its own background.
                Drawable tabBg = SelectorDrawables.createColorSelector(normalColor, pressColor);

                tabIndicator.setBackgroundDrawable(tabBg);
                if (AppUtils.isTranslucentAlpha(appConfig.tabbarAlphaValue)) {
                    tabIndicator.getBackground().setAlpha(Integer.parseInt(appConfig.tabbarAlphaValue));
                }

                TextView title = (TextView) tabIndicator.findViewById(R.id.tab_title);

                ImageView tabIcon = (ImageView) tabIndicator.findViewById(R.id.ivTabIcon);
                if (!TextUtils.isEmpty(textSize)) {
                    title.setTextSize(Integer.parseInt(textSize));
                }

                if (item.getStyle() == 1 || item.getStyle() == 3) {
                    // A text-only tab hides its icon only when every tab shares one style, so
                    // mixed bars keep icon space and stay aligned.
                    if (isUniformStyle) {
                        tabIcon.setVisibility(View.GONE);
                    }
                    String textNormalColor = appConfig.layoutConfig.getBottomConfig().getTextNormalColor();
                    String textPressColor = appConfig.layoutConfig.getBottomConfig().getTextPressColor();
                    title.setTextColor(SelectorDrawables.createColorStateList(Color.parseColor(textNormalColor), Color.parseColor(textPressColor)));
                    title.setText(item.getName());

                }
                if (item.getStyle() == 1 || item.getStyle() == 2) {
                    // The icon is a square of half the tab host height minus 10px; a 45dp bar at
                    // density 2 is 90px, so the icon is 35px.
                    LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(mTabHost.getLayoutParams().height / 2 - 10, mTabHost.getLayoutParams().height / 2 - 10);
                    tabIcon.setLayoutParams(params);
                    tabIcon.setImageDrawable(SelectorDrawables.createSelector(this, item.getIconNormal(), item.getIconPress()));
                    if (item.getStyle() == 2) {
                        title.setVisibility(View.GONE);
                    }
                    if (item.getStyle() == 2) {
                        tabIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }

                }
            }
            tab.setIndicator(tabIndicator);


            // Each tab's content view is empty; the page comes from the WebFragment class that
            // addTab instantiates.
            tab.setContent(new TabHost.TabContentFactory() {

                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });
            Bundle args = new Bundle();

            // isFirstLoad is true for the default tab, and for every tab when the bottom menu is
            // off, since only the default tab can be reached then.
            args.putBoolean("isFirstLoad", count == appConfig.layoutConfig.getBottomConfig().getDefIndex() || !appConfig.isBottomMenu);
            args.putString("titleText", item.getTitle());
            // mainUrl wins over url when it is set.
            args.putString("url", TextUtils.isEmpty(item.getMainUrl()) ? item.getUrl() : item.getMainUrl());

            args.putInt("tab_index", count);
            // newInstance is used here only for its class; the tab host creates the fragment from
            // that class and the args bundle.
            mTabHost.addTab(tab, WebFragment.newInstance().getClass(), args);
            // The touch listener is attached to the indicator at this index with its item, so
            // function tabs can act on touch before the tab host selects them.
            mTabHost.getTabWidget().getChildAt(count).setOnTouchListener(new TabTouchListener(count, item));
            count++;
        }

    }

    @Override
    public void onClick(View v) {
        // A non-empty dynamic code overrides the configured one; if both are empty the click does
        // nothing. Code "10" opens the configured top menu popup when it has items, and any other
        // code goes to the current fragment's getFunction.
        switch (v.getId()) {
            case R.id.ivOpenLeft:

                if (TextUtils.isEmpty(dynamicLeftNavigation)) {

                    if (!TextUtils.isEmpty(appConfig.navBarLeftBtnFunction)) {
                        dynamicLeftNavigation = appConfig.navBarLeftBtnFunction;
                    } else {
                        break;
                    }
                }
                if (dynamicLeftNavigation.equals("10")) {
                    if (appConfig.layoutConfig.getTopLeftMenu() != null && appConfig.layoutConfig.getTopLeftMenu().getItems() != null) {

                        if (appConfig.layoutConfig.getTopLeftMenu().getItems().size() > 0) {
                            // NavMenuPopup takes the left menu as its second argument and null as
                            // its third; the right button passes them the other way round.
                            popupMenu = new NavMenuPopup(this, appConfig
                                    .layoutConfig.getTopLeftMenu(), null);

                            popupMenu.showAsDropDown(v, 0, 5);

                        }
                    }

                } else {
                    ((WebFragment) getCurrentFragment()).getFunction(dynamicLeftNavigation);
                }
                break;
            case R.id.share:

                if (TextUtils.isEmpty(dynamicRightNavigation)) {

                    if (!TextUtils.isEmpty(appConfig.navBarRightBtnFunction)) {
                        dynamicRightNavigation = appConfig.navBarRightBtnFunction;
                    } else {
                        break;
                    }
                }

                if (dynamicRightNavigation.equals("10")) {
                    if (appConfig.layoutConfig.getTopRightMenu() != null && appConfig.layoutConfig.getTopRightMenu().getItems() != null) {

                        if (appConfig.layoutConfig.getTopRightMenu().getItems().size() > 0) {
                            popupMenu = new NavMenuPopup(this, null,
                                    appConfig.layoutConfig.getTopRightMenu());

                            popupMenu.showAsDropDown(v, 0, 5);

                        }
                    }

                } else {
                    ((WebFragment) getCurrentFragment()).getFunction(dynamicRightNavigation);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onShowFull() {
        // Hides the nav bar while a page video is full screen; onHideFull brings it back.
        mNavigateLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHideFull() {
        mNavigateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeBottomMenu(final BottomMenuItemModel menuItem) {
        if (menuItem.getItemId() > (appConfig.layoutConfig.getBottomConfig().getBottomItems().size() - 1)) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                View v = mTabHost.getTabWidget().getChildTabViewAt(menuItem.getItemId());
                ImageView tabIcon = (ImageView) v.findViewById(R.id.ivTabIcon);
                TextView title = (TextView) v.findViewById(R.id.tab_title);

                if ((!TextUtils.isEmpty(menuItem.getImageDefault())) && (!TextUtils.isEmpty(menuItem.getImageSelect()))) {
                    // The icon size uses the tab host's current height rather than its layout
                    // params, with the same half-height minus 10px rule as initTabs.
                    LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(mTabHost.getHeight() / 2 - 10, mTabHost.getHeight() / 2 - 10);
                    tabIcon.setLayoutParams(params);

                    tabIcon.setImageDrawable(SelectorDrawables.createSelector(MainActivity.this, menuItem.getImageDefault(), menuItem.getImageSelect()));
                }

                if (!TextUtils.isEmpty(menuItem.getTitle())) {
                    title.setText(menuItem.getTitle());
                }

                // A font size of -1 means no change.
                if (menuItem.getFontSize() != -1) {
                    title.setTextSize(menuItem.getFontSize());
                }


                if ((!TextUtils.isEmpty(menuItem.getColorDefault())) && (!TextUtils.isEmpty(menuItem.getColorSelect()))) {
                    title.setTextColor(SelectorDrawables.createColorStateList(Color.parseColor(menuItem.getColorDefault()), Color.parseColor(menuItem.getColorSelect())));
                }
                // The style strings match initTabs: "1" shows icon and title, "2" icon only, "3"
                // title only; other values leave visibility alone.
                if (!TextUtils.isEmpty(menuItem.getStyle())) {
                    if (menuItem.getStyle().equals("1")) {
                        tabIcon.setVisibility(View.VISIBLE);
                        title.setVisibility(View.VISIBLE);
                    } else if (menuItem.getStyle().equals("2")) {
                        tabIcon.setVisibility(View.VISIBLE);
                        title.setVisibility(View.GONE);
                    } else if (menuItem.getStyle().equals("3")) {
                        tabIcon.setVisibility(View.GONE);
                        title.setVisibility(View.VISIBLE);
                    }
                }
                // The name is written into the item's title in the config model, and that title is
                // what onTabReselect and later readers of the model see.
                if (!TextUtils.isEmpty(menuItem.getName())) {
                    appConfig.layoutConfig.getBottomConfig().getBottomItems().get(menuItem.getItemId()).setTitle(menuItem.getName());
                }
                // A URL takes priority. When only a function is given, the URL is cleared so that
                // readers of the model, such as TabTouchListener, take the function path.
                if (!TextUtils.isEmpty(menuItem.getUrl())) {
                    appConfig.layoutConfig.getBottomConfig().getBottomItems().get(menuItem.getItemId()).setUrl(menuItem.getUrl());
                } else if (!TextUtils.isEmpty(menuItem.getFunction())) {
                    appConfig.layoutConfig.getBottomConfig().getBottomItems().get(menuItem.getItemId()).setUrl("");
                    appConfig.layoutConfig.getBottomConfig().getBottomItems().get(menuItem.getItemId()).setBtnFunction(menuItem.getFunction());
                }

                if (!TextUtils.isEmpty(menuItem.getClickEvent())) {
                    appConfig.layoutConfig.getBottomConfig().getBottomItems().get(menuItem.getItemId()).setBottomItemClickEvent(menuItem.getClickEvent());
                }
                // selectId must lie in the range from 0 to size minus 1. A target with a URL
                // becomes the current tab and gets onTabReselect with true. A target without a URL
                // runs its btnFunction with the same codes that TabTouchListener handles.
                if (menuItem.getSelectId() > -1 && menuItem.getSelectId() < appConfig.layoutConfig.getBottomConfig().getBottomItems().size()) {


                    if (!TextUtils.isEmpty(appConfig.layoutConfig.getBottomConfig().getBottomItems().get(menuItem.getSelectId()).getUrl())) {
                        mTabHost.setCurrentTab(menuItem.getSelectId());
                        Fragment fragment = getCurrentFragment();
                        if (fragment != null) {
                            if (fragment instanceof TabReselectListener) {
                                ((TabReselectListener) fragment).onTabReselect(appConfig.layoutConfig.getBottomConfig().getBottomItems().get(menuItem.getSelectId()), menuItem.getSelectId(), true);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(appConfig.layoutConfig.getBottomConfig().getBottomItems().get(menuItem.getSelectId()).getBtnFunction())) {
                            LayoutItem item = appConfig.layoutConfig.getBottomConfig().getBottomItems().get(menuItem.getSelectId());
                            // Codes 0, 1, 3, 5, 6 and 7 post a command string on the default
                            // EventBus; 2 opens AboutActivity, 4 opens another browser, 8 quits, 9
                            // opens the drawer and 10 shows the item's sub-menu under its tab
                            // view.
                            switch (item.getBtnFunction()) {
                                case "0":
                                    EventBus.getDefault().post("share");
                                    break;
                                case "1":
                                    EventBus.getDefault().post("qrzxing");
                                    break;
                                case "2":
                                    Intent launchIntent = new Intent(MainActivity.this, AboutActivity.class);
                                    startActivity(launchIntent);
                                    break;
                                case "3":
                                    EventBus.getDefault().post("clearCache");
                                    break;
                                case "4":
                                    openBrowser();
                                    break;
                                case "5":
                                    EventBus.getDefault().post("goForward");
                                    break;
                                case "6":
                                    EventBus.getDefault().post("goBack");
                                    break;
                                case "7":
                                    EventBus.getDefault().post("reload");
                                    break;
                                case "8":
                                    quit();
                                    break;
                                case "9":
                                    openLeftMenu();
                                    break;
                                case "10":
                                    View tabView = mTabHost.getTabWidget().getChildTabViewAt(menuItem.getSelectId());
                                    if (item.getSubMenus() != null && item.getSubMenus().size() > 0) {
                                        showTabPopup(tabView, item);
                                    }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onGranted(int requestCode) {
        // Request codes flow on as follows: 10121 opens the contacts picker, whose result returns
        // to onActivityResult as 10124. 10122 sends every contact as JSON to allContactsCallback.
        // 10125 saves the name and phone stored in AppGlobals when both are non-empty. 10131 sends
        // phone info to pendingCallback.
        switch (requestCode) {
            case 10121: {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 10124);
            }
            break;
            case 10122: {
                ContactHelper contactHelper = new ContactHelper(this);
                String contactInfo = gson.toJson(contactHelper.getAllContacts());

                callJs(AppGlobals.allContactsCallback, contactInfo);
            }
            break;
            case 10125: {
                if (!TextUtils.isEmpty(AppGlobals.contactName) && !TextUtils.isEmpty(AppGlobals.contactPhone)) {
                    AddContact contact = new AddContact();
                    contact.setName(AppGlobals.contactName);
                    contact.setPhone(AppGlobals.contactPhone);
                    ContactHelper helper = new ContactHelper(this);
                    if (helper.saveContact(contact)) {
                        // The toast reflects whether saveContact returned true or false.
                        AppUtils.showToast(this, "添加联系人成功");
                    } else {
                        AppUtils.showToast(this, "联系人信息有误");
                    }
                }
            }
            break;
            case 10131: // Bridge.setJsPhoneInfo
                callJs(AppGlobals.pendingCallback, gson.toJson(AppUtils.getPhoneInfo(this)));
                break;
        }
    }

    @Override
    public void onDenied(List<String> deniedPermission, int requestCode) {
        // Denial of 10121 or 10122 shows the read-contacts dialog and 10125 shows the
        // write-contacts one; denial of 10131 gets no handling here.
        switch (requestCode) {
            case 10121:
            case 10122: {
                PermissionHelper.showPermissionDialog(this, "读取联系人", -1);
            }
            break;

            case 10125: {
                PermissionHelper.showPermissionDialog(this, "修改联系人", -1);
            }
            break;
        }
    }

    private void callJs(String key, String json) {
        // The callback name and JSON are turned into a script by geneciCallbackFunction, which is
        // then posted to whichever browser type the current fragment uses.
        final String url = JavaScriptUtils.geneciCallbackFunction(key,
                json);
        if (AppUtils.isLocalWebview(this)) {
            JavaScriptUtils.postJsInWebView(this,
                    ((WebFragment) getCurrentFragment()).getLocalBrowser(), url);
        } else {
            JavaScriptUtils.postJsInWebView(this,
                    ((WebFragment) getCurrentFragment()).getX5Browser(), url);
        }
    }


    @Override
    public void onNetType(String netType) {
        // Network-type changes are sent only after a page has registered netListenCallback; while
        // it is empty they are dropped.
        if (!AppGlobals.netListenCallback.equals("")) {
            String url = JavaScriptUtils.geneciCallbackFunction(
                    AppGlobals.netListenCallback, netType);
            if (AppUtils.isLocalWebview(this)) {
                JavaScriptUtils.postJsInWebView(this,
                        ((WebFragment) getCurrentFragment()).getLocalBrowser(), url);
            } else {
                JavaScriptUtils.postJsInWebView(this,
                        ((WebFragment) getCurrentFragment()).getX5Browser(), url);
            }
        }
    }

    @Override
    public void menuItemClick(LayoutItem item) {
        // The nav popup is dismissed before the function runs, so actions such as opening another
        // activity do not leave it showing.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        runNativeFunction(item.getFunctionFlag(), item.getUrl());

    }

    public void menuItemClick(FloatMenuItem item) {
        if (floatMenuPopup != null) {
            floatMenuPopup.dismiss();
        }
        runNativeFunction(item.getBtnFunction(), item.getBtnJs());
    }

    /**
     * Only strings made entirely of digits are dispatched: "12" passes, while "1a" and "" do not.
     * Codes 0 to 9 match the tab table. "11" routes js by prefix: http URLs are posted on the
     * EventBus; tel, sms and mailto (mailto in any case) go to window.location.href; "BSL." and
     * "javascript:" text is wrapped in an immediately run function. Code 10 and unknown codes do
     * nothing.
     */
    private void runNativeFunction(String function, String js) {
        if (!TextUtils.isEmpty(function) && Pattern.matches("\\d+", function)) {
            switch (function) {
                case "0":
                    EventBus.getDefault().post("share");
                    break;
                case "1":
                    EventBus.getDefault().post("qrzxing");
                    break;
                case "2":
                    Intent launchIntent = new Intent(this, AboutActivity.class);
                    startActivity(launchIntent);
                    break;
                case "3":
                    EventBus.getDefault().post("clearCache");
                    break;
                case "4":
                    openBrowser();
                    break;
                case "5":
                    EventBus.getDefault().post("goForward");
                    break;
                case "6":
                    EventBus.getDefault().post("goBack");
                    break;
                case "7":
                    EventBus.getDefault().post("reload");
                    break;
                case "8":
                    quit();
                    break;
                case "9":
                    openLeftMenu();
                    break;
                case "11":
                    if (!TextUtils.isEmpty(js)) {
                        if (js.startsWith("http") || js.startsWith("https")) {
                            EventBus.getDefault().post(js);
                        } else if (js.startsWith("tel:") || js.startsWith("sms") || js.toLowerCase().startsWith("mailto:")) {
                            ((WebFragment) getCurrentFragment()).postJS("window.location.href = '" + js + "'");
                        } else if (js.startsWith("BSL.")) {
                            ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + js + "}())");
                        } else if (js.startsWith("javascript:")) {
                            ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + js + "}())");
                        }
                    }
                    break;
            }
        }
    }


    // 配置了悬浮菜单(menuItem)时, 右下角的悬浮按钮弹出它的各项
    private void initFloatMenu() {
        // With no float items, no button is added.
        final List<FloatMenuItem> items = appConfig.layoutConfig.getFloatMenuItems();
        if (items.isEmpty()) {
            return;
        }
        ImageView floatButton = new ImageView(this);
        floatButton.setId(R.id.floatMenu);
        floatButton.setImageResource(R.drawable.float_menu);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click from the same item list, and its selection
                // comes back through menuItemClick(FloatMenuItem).
                floatMenuPopup = new FloatMenuPopup(MainActivity.this, items);
                floatMenuPopup.showAsDropDown(v);
            }
        });
        // The button is 48dp square, placed bottom-right with a 24dp right margin and a 96dp
        // bottom margin, so it sits above the tab bar. addContentView lays it over the existing
        // layout.
        int size = AppUtils.dpToPx(this, 48);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
        params.setMargins(0, 0, size / 2, size * 2);
        addContentView(floatButton, params);
    }

    /**
     * Passes an empty string, leaving WebFragment to decide what to open.
     */
    public void openBrowser() {
        ((WebFragment) getCurrentFragment()).onAwakeOtherBrowser("");
    }

    private void showTabPopup(View v, LayoutItem item) {
        // Each call builds a new popup from the item's sub-menus and the tab count, and shows it
        // 5px below the tab view.
        tabPopup = new PopupMenu(this, item.getSubMenus(), tabCount);

        if (tabPopup != null) {
            tabPopup.showAsDropDown(v, 0, 5);
        }
    }

    /**
     * Returns null while no fragment with the current tab tag is attached, such as before the
     * first tab is committed.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    public WebFragment getWebFragment() {
        return (WebFragment) getCurrentFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // When keyListen is on, the menu key notifies the page's onTask(); the event always
            // goes on to the superclass as well.
            case KeyEvent.KEYCODE_MENU:
                if (appConfig.keyListen) {
                    getWebFragment().postJS("javascript:onTask();");
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Logger.logError("onbackpresed -----");
        // onBack() is only a notification; back handling carries on below whether or not the page
        // reacts.
        if (appConfig.keyListen) {
            getWebFragment().postJS("javascript:onBack();");
        }
        // With the exit dialog enabled and exitType "0", a back press first walks browser history,
        // but only while getNetworkType is non-zero; otherwise, or with another exitType, it goes
        // to handleBackExit. Without the exit dialog, no history or a zero network type exits at
        // once.
        if (appConfig.isExitDialog) {
            if (appConfig.exitType.equals("0")) {
                if (AppUtils.getNetworkType(this) != 0) {
                    if (((WebFragment) getCurrentFragment()).canGoback()) {
                        if (!AppUtils.isLocalWebview(this))
                            ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                        else
                            ((WebFragment) getCurrentFragment()).getLocalBrowser().goBack();
                    } else {
                        handleBackExit();
                    }
                } else {
                    handleBackExit();
                }
            } else {
                handleBackExit();
            }
        } else {
            if (AppUtils.getNetworkType(this) != 0) {
                if (((WebFragment) getCurrentFragment()).canGoback()) {
                    if (!AppUtils.isLocalWebview(this))
                        ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                    else
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().goBack();
                } else {
                    exitApp();
                }
            } else {
                exitApp();
            }
        }
    }

    /**
     * History still wins inside the window. Example with no history: a press at 10,000ms stores
     * the time; a press at 11,500ms is within 2,000ms and calls quit; a press at 12,500ms would
     * instead start a new window. The toast appears only when exitMode is "1".
     */
    private void handleBackExit() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000 || ((WebFragment) getCurrentFragment()).canGoback()) {
            if (((WebFragment) getCurrentFragment()).canGoback()) {
                if (AppUtils.isLocalWebview(this))
                    ((WebFragment) getCurrentFragment()).getLocalBrowser().goBack();
                else
                    ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                if ("1".equals(appConfig.exitMode)) {
                    Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            quit();
        }
    }

    public void quit() {
        // exitMode "0" asks for confirmation with a dialog built once and reused on later presses;
        // any other mode exits at once.
        if ("0".equals(appConfig.exitMode)) {
            if (quitDialog == null) {
                quitDialog = new ConfirmDialog(context, "确定退出吗？", "取消", "确定", null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitApp();
                    }
                });
            }
            quitDialog.show();
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        // The saved JS orientation is cleared so the next launch starts from the configured
        // orientation. All tracked activities are finished, then System.exit ends the process, so
        // nothing after this call runs.
        SpUtils.remove(this, "js_orientation");
        AppManager.getInstance().finishAll();
        System.exit(0);
    }


    public void error(String tag, Object value) {

    }

    private void openUrlOrAlert(String url) {
        // Text starting with "http" loads in the current browser. Any other scanned text is shown
        // as the dialog's message; the dialog is rebuilt on each call and its confirm button hides
        // it.
        if (url.startsWith("http")) {
            if (AppUtils.isLocalWebview(this))
                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadUrl(url);
            else
                ((WebFragment) getCurrentFragment()).getX5Browser().loadUrl(url);
        } else {
            messageDialog = new ConfirmDialog(this, url, "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.hide();
                }
            });
            messageDialog.show();
        }
    }

    // Escapes a value placed inside a single-quoted JavaScript string
    private static String escapeJsString(String value) {
        // Null passes straight through. Backslashes are doubled first, so those added for quotes
        // and newlines are not doubled again; e.g. a'b\c becomes a\'b\\c.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // Accepts a JavaScript function reference such as "name" or "obj.name"
    private static boolean isCallbackName(String name) {
        // Accepts a dotted chain of JavaScript identifiers: "onScan" and "app.onScan" pass, while
        // "", "a..b" and "alert(1)" fail, so only a plain function reference is spliced into the
        // script.
        return name != null
                && Pattern.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*", name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Share results go to TencentComponent, and processing continues afterwards.
        if (requestCode == 10103
                || requestCode == 10104
                || requestCode == 11101) {
            TencentComponent.handleShareResult(this, requestCode, resultCode, data);
        }


        // A picked contact is returned as JSON to singleContactsCallback. A cancelled pick has
        // null data and returns before every later handler.
        if (requestCode == 10124) {
            if (data == null)
                return;
            contactHelper = new ContactHelper(this);
            ContactModel contact = contactHelper.getContactFromIntent(data);
            String json = gson.toJson(contact);
            String jsStr = JavaScriptUtils.geneciCallbackFunction(AppGlobals.singleContactsCallback, json);
            JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getBrowser(), jsStr);
        }

        // These request codes are checked again after the user returns from elsewhere; a granted
        // one ends processing here.
        if (onActivityResutlForPermission(requestCode)) {
            return;
        }

        if (mainHook != null && mainHook.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Scan results return early. scanMode 1 loads or shows the text. Otherwise qrcodeSuccess
        // "0" calls the page callback, and any other value loads or shows the text. scanMode then
        // goes back to 1, so the next scan uses the default unless a page sets it again.
        if (requestCode == 1000 && data != null) {
            String callback = data.getStringExtra("callback");
            String url = data.getStringExtra("data");
            if (AppGlobals.scanMode == 1) {
                openUrlOrAlert(url);
            } else {
                if ("0".equals(appConfig.qrcodeSuccess)) {
                    if (isCallbackName(callback)) {
                        // Example: callback "app.onScan" and text it's give
                        // javascript:app.onScan('it\'s'). An invalid callback name sends nothing.
                        String js = "javascript:" + callback + "('" + escapeJsString(url) + "')";
                        JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), js);
                    }
                } else {
                    openUrlOrAlert(url);
                }
                AppGlobals.scanMode = 1;
            }
            return;
        }
        // Any other result is forwarded to the current fragment, then to WeiboComponent; code 2000
        // also clears the pending share image.
        lastWebFragment = (WebFragment) getCurrentFragment();
        if (lastWebFragment != null) {
            lastWebFragment.onActivityResult(requestCode, resultCode, data);
        }
        WeiboComponent.setLoginResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            AppGlobals.pendingShareImage = null;
        }
    }


    /**
     * Returns true only when the code is known and the permission is now granted. 1100 opens the
     * camera through the main handler, 1200 resumes storage set-up, and 1400 sends the device id
     * to the current page's callback. A still-denied permission returns false, so onActivityResult
     * keeps going.
     */
    public boolean onActivityResutlForPermission(int requestCode) {
        switch (requestCode) {
            case 1100: {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            BrowserUtils.openCamera(MainActivity.this, appConfig.cameraParams);
                        }
                    });
                    return true;
                }
            }
            break;

            case 1200: {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    storageHelper.onStorageGranted();
                    return true;
                }
            }
            break;
            case 1400: {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String url = "javascript:" + appConfig.getCurrentPage() + "('" + AppUtils.getDeviceId(this) + "')";
                    JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), url);
                    return true;
                }
            }
            break;
        }
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();

        Logger.logInfoWithTag("momo", "MainActivity onPause()");
    }

    @Override
    protected void onDestroy() {
        // mainHook is notified first, while the activity's state is still intact.
        mainHook.onDestory();

        super.onDestroy();
        if (storageHelper != null)
            storageHelper.release();

        // Dialogs and popups are dismissed so no window outlives the activity.
        if (quitDialog != null) {
            quitDialog.dismiss();
            quitDialog = null;
        }
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        // The key receiver is registered only when keyListen is on, which is why it is
        // null-checked.
        if (systemDialogReceiver != null)
            unregisterReceiver(systemDialogReceiver);
        if (startScreenshort && contentObserver != null) {
            ScreenshotMonitor.unregisterScreenshotObserver(getContentResolver(), contentObserver);
            contentObserver = null;
        }
    }

    /**
     * Turns the "code" extra of a pay broadcast into a page callback. Concatenating with "" turns
     * a missing extra into the text "null".
     */
    class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PAY_ACTION.equals(intent.getAction())) {
                String param = intent.getStringExtra("code");
                if (AppUtils.isLocalWebview(context))
                    returnResultToJs(param + "");
                else
                    returnResultToJs(param + "");
            }
        }
    }

    public static final String PAY_ACTION = "com.telvolio.webapp.activity.MainActivity.PAY";

    private PayResultReceiver payReceiver = new PayResultReceiver();


    /**
     * Static, so it is shared across instances. returnResultToJs reads it when its posted task
     * runs and clears it afterwards, so each stored callback fires once.
     */
    public static String jsCallbackMethod;

    private void loadHomePage() {
        // The home URL always comes from the first bottom item, not the default index, so the
        // bottom config needs at least one item.
        storageHelper.init(appConfig.layoutConfig.getBottomConfig().getBottomItems().get(0).getUrl());
    }


    public void openLeftMenu() {
        // Posting to the drawer defers the open until after pending layout. Nothing happens when
        // isLeftMenu is false.
        if (appConfig.isLeftMenu) {
            mDrawerLayout.post(new Runnable() {

                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    public void closeLeftMenu() {
        // The close is posted only when the left menu is enabled and the drawer is open.
        if (appConfig.isLeftMenu && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.post(new Runnable() {

                @Override
                public void run() {
                    mDrawerLayout.closeDrawers();
                }
            });
        }
    }

    /**
     * Shows or hides the bottom bar container. Example: with type "1" and gone false the container
     * gets tabHostHeight and is made visible; with gone true it animates only if its height is
     * already 0 or less. Type "0" animates with the fragment's root view when the container has
     * height. An empty type branches on whether the container is GONE.
     */
    public void controlBottomTabLayout(final boolean gone, final String type, boolean jsCall) {


        // The height is 0 until onWindowFocusChanged runs, so a 58dp default is used until then.
        if (tabHostHeight == 0) {
            tabHostHeight = AppUtils.dpToPx(this, 58.0f);
        }


        if (!touchHide) {
            if (jsCall) {
                jsTabCallGone = gone;
            }
            // The change is posted to the container, so it runs on the UI thread after any pending
            // layout, when getHeight reflects the current state.
            tabhostParent.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("0")) {
                            if (tabhostParent.getHeight() > 0) {
                                NavLayoutAnimator.animate(tabhostParent, ((WebFragment) getCurrentFragment()).getRootView(), tabHostHeight);
                            }
                        } else {
                            if (!gone) {

                                tabhostParent.getLayoutParams().height = tabHostHeight;
                                tabhostParent.requestLayout();


                                tabhostParent.setVisibility(View.VISIBLE);
                            } else {

                                if (tabhostParent.getHeight() <= 0) {
                                    NavLayoutAnimator.animate(tabhostParent, tabHostHeight);
                                }
                            }
                        }
                    } else {
                        if (tabhostParent.getVisibility() == View.GONE) {

                            if (!gone) {

                                tabhostParent.getLayoutParams().height = tabHostHeight;
                                tabhostParent.requestLayout();


                                tabhostParent.setVisibility(View.VISIBLE);
                            } else {
                                NavLayoutAnimator.animate(tabhostParent, tabHostHeight);
                            }

                        } else {
                            NavLayoutAnimator.animate(tabhostParent, ((WebFragment) getCurrentFragment()).getRootView(), tabHostHeight);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onSetStateBarColor(String color, String callback) {
        // Color.parseColor throws on text it cannot parse, such as a name without "#"; the
        // callback is not used.
        int themeColor = Color.parseColor(color);
        barHeight.setBackgroundColor(themeColor);
    }


    @Override
    public void onHideState(String state) {

    }

    @Override
    public void onJsTitleName(String titleName, String callback) {

    }

    @Override
    public void onTabChanged(String tabId) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (fragment instanceof TabReselectListener) {
                // The tag is turned back into an index, e.g. "tab2" gives 2. Only items with a URL
                // get onTabReselect with false, so function-only tabs are not reloaded on a
                // switch.
                String tabIndex = tabId.replace("tab", "");
                if (!TextUtils.isEmpty(appConfig.layoutConfig.getBottomConfig().getBottomItems().get(Integer.parseInt(tabIndex)).getUrl())) {

                    ((TabReselectListener) fragment).onTabReselect(appConfig.layoutConfig.getBottomConfig().getBottomItems().get(Integer.parseInt(tabIndex)), Integer.parseInt(tabIndex), false);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        // An open quit dialog is re-laid out for the new screen size.
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.updateLayout();
        }
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //处于横向
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Above KITKAT, landscape uses one status bar height and portrait uses two, e.g. 24px
            // and 48px.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                params.height = SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(params);

            }

            // On KITKAT and below, landscape sets one status bar height and clears the flag;
            // returning to portrait then adds one height, once, as the flag guards.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                isBarHeightVisiable = false;
                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                params.height = SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(params);
            }
        } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //处于竖向
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                params.height = SystemBarHelper.getStatusBarHeight(this) * 2;
                barHeight.setLayoutParams(params);
            }

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                if (!isBarHeightVisiable) {
                    isBarHeightVisiable = true;
                    ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                    params.height += SystemBarHelper.getStatusBarHeight(this);
                    barHeight.setLayoutParams(params);

                }
            }
        }


        super.onConfigurationChanged(conf);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Forwards each new intent to WeiboComponent.
        WeiboComponent.handleWeiboResponse(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mainHook sees the result first, and a consumed result stops here.
        if (mainHook.onActivityResutlForPermission(requestCode, permissions, grantResults)) {
            return;
        }
        if (requestCode == 125 && getWebFragment() != null) {// 截屏监听权限由WebFragmentHook向本Activity申请
            getWebFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // PermissionHelper receives this activity, which implements PermissionListener, so
        // onGranted and onDenied above answer the contact and phone-info codes. The switch below
        // handles the remaining codes.
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.handlePermissionResult(requestCode,
                permissions, grantResults, this);
        switch (requestCode) {

            // Only the first grant result is checked, and the length test skips an empty result
            // array. 110 opens the camera, 120 resumes storage, 131 completes the pending
            // geolocation callback and 140 sends the device id.
            case 110: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (AppUtils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                BrowserUtils.openCamera(MainActivity.this, appConfig.cameraParams);
                            }
                        });

                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {

                            @Override
                            public void run() {
                                BrowserUtils.openCamera(MainActivity.this, appConfig.cameraParams);
                            }
                        });

                    }
                }
            }
            break;
            case 120: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storageHelper.onStorageGranted();
                }
            }
            break;
            case 131: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (AppUtils.isLocalWebview(this))
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().getLocalBrowserChromeClient().setGeoPermissionsCallback();
                    else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().getX5BrowserChromeClient().setGeoPermissionsCallback();
                    }
                }
            }
            break;
            case 140: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 申请被打断时结果为空
                    // The callback name is read before posting, so the runnable uses the page that
                    // was current when the permission arrived.
                    final String callback = appConfig.getCurrentPage();
                    if (AppUtils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                String url = "javascript:" + callback + "('" + AppUtils.getDeviceId(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadUrl(url);
                            }
                        });

                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                String url = "javascript:" + callback + "('" + AppUtils.getDeviceId(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getX5Browser().loadUrl(url);
                            }
                        });

                    }
                }
            }
            break;
        }
    }

    private void returnResultToJs(final String result) {
        // Example: with jsCallbackMethod "onPay" and result "0" the page runs
        // javascript:onPay('0'). Nothing is sent while no callback is stored.
        if (!TextUtils.isEmpty(jsCallbackMethod)) {
            if (AppUtils.isLocalWebview(this)) {
                ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {

                    @Override
                    public void run() {
                        String url = "javascript:" + jsCallbackMethod + "('" + result + "')";
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().postJs(url);
                        jsCallbackMethod = null;
                    }
                });
            } else {
                ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {

                    @Override
                    public void run() {
                        String url = "javascript:" + jsCallbackMethod + "('" + result + "')";
                        ((WebFragment) getCurrentFragment()).getX5Browser().postJs(url);
                        jsCallbackMethod = null;
                    }
                });
            }
        }
    }

    /**
     * Acts on ACTION_DOWN only. Returning false lets the tab host select the tab as usual;
     * returning true consumes the touch, so function tabs run their action without becoming the
     * selected tab.
     */
    private class TabTouchListener implements View.OnTouchListener {

        private int position;
        private LayoutItem item;

        private TabTouchListener(int position, LayoutItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // With a URL: http(s) calls onTabReselect and lets selection go ahead; tel, sms
                // and mailto set window.location.href; "BSL." and "javascript:" text is wrapped in
                // an immediately run function and then falls through to return false.
                if (!TextUtils.isEmpty(item.getUrl())) {
                    if (item.getUrl().startsWith("http") || item.getUrl().startsWith("https")) {
                        Fragment fragment = null;
                        if ((fragment = getCurrentFragment()) != null) {
                            if (fragment instanceof TabReselectListener) {
                                ((TabReselectListener) fragment).onTabReselect(item, position, false);
                                return false;
                            }
                        }
                    } else if (item.getUrl().startsWith("tel:") || item.getUrl().startsWith("sms") || item.getUrl().toLowerCase().startsWith("mailto:")) {
                        ((WebFragment) getCurrentFragment()).postJS("window.location.href = '" + item.getUrl() + "'");
                        return false;
                    } else if (item.getUrl().startsWith("BSL.")) {
                        ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + item.getUrl() + "}())");
                    } else if (item.getUrl().startsWith("javascript:")) {
                        ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + item.getUrl() + "}())");
                    }

                } else {
                    // Without a URL, the same digit-only code table as runNativeFunction applies,
                    // and every known code consumes the touch; code 10 consumes it even when there
                    // is no sub-menu.
                    if (!TextUtils.isEmpty(item.getBtnFunction()) && Pattern.matches("\\d+", item.getBtnFunction())) {
                        switch (item.getBtnFunction()) {
                            case "0":
                                EventBus.getDefault().post("share");
                                return true;
                            case "1":
                                EventBus.getDefault().post("qrzxing");
                                return true;
                            case "2":
                                Intent launchIntent = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(launchIntent);
                                return true;
                            case "3":
                                EventBus.getDefault().post("clearCache");
                                return true;
                            case "4":
                                openBrowser();
                                return true;
                            case "5":
                                EventBus.getDefault().post("goForward");
                                return true;
                            case "6":
                                EventBus.getDefault().post("goBack");
                                return true;
                            case "7":
                                EventBus.getDefault().post("reload");
                                return true;
                            case "8":
                                quit();
                                return true;
                            case "9":
                                openLeftMenu();
                                return true;
                            case "10":
                                if (item.getSubMenus() != null && item.getSubMenus().size() > 0) {
                                    showTabPopup(v, item);
                                }
                                return true;
                        }

                    }
                }

            }
            return false;
        }
    }

    @Override
    public void loginSuccess(int code, String thirdUrl, String callback, SHARE_MEDIA type, String openId, Map<String, Object> userInfo) {
        try {
            if (!TextUtils.isEmpty(thirdUrl)) {
                StringBuilder sb = new StringBuilder(thirdUrl.trim());
                if (!thirdUrl.contains("?")) {
                    sb.append("?");
                } else {
                    // A URL that already has a query gets "&" only if it does not already end in
                    // one, so "a?x=1" becomes "a?x=1&" and "a?x=1&" stays the same.
                    char suffixChar = sb.charAt(sb.length() - 1);
                    if (suffixChar != '&') {
                        sb.append("&");
                    }
                }

                sb.append("platform").append("=").append(type.toString()).append("&");
                sb.append("openid").append("=").append(openId).append("&");

                Set<Map.Entry<String, Object>> params = userInfo.entrySet();
                for (Map.Entry<String, Object> entry : params) {
                    sb.append(entry.getKey()).append("=");
                    sb.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");
                }
                if (AppUtils.isLocalWebview(this))
                    getWebFragment().getLocalBrowser().loadUrl(sb.toString());
                else
                    getWebFragment().getX5Browser().loadUrl(sb.toString());
            } else {
                if (!TextUtils.isEmpty(callback)) {
                    // On the callback path, platform and openid are added into the same userInfo
                    // map before it is sent as JSON.
                    userInfo.put("platform", type.toString());
                    userInfo.put("openid", openId.toString());
                    String json = new Gson().toJson(userInfo);
                    String url = JavaScriptUtils.geneciCallbackFunction(
                            callback, json);
                    JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), url);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginError(String msg) {
        // The error message is shown as a short toast.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void openStepCounter() {
        // Started only from onCreate, when isOpenStep is set.
        SportStepCommponent.getStepInstance().openStep(this);
    }

    /**
     * Forwards the system-dialog close reasons to the page: "homekey" calls onHome() and
     * "recentapps" calls onTask(). A missing or other reason is ignored.
     */
    class SystemDialogReceiver extends BroadcastReceiver {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        // 任务键
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        // Home键
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        getWebFragment().postJS("javascript:onHome();");


                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        getWebFragment().postJS("javascript:onTask();");
                    }
                }
            }
        }
    }
}
