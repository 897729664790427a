/*
 * Holds the app-wide settings as one shared object. Fields with XStreamAlias map to elements of a
 * "config" XML document, and fields with XStreamOmitField hold values derived from them or set at
 * runtime. getInstance creates the object and parses the layout config. init must come after it:
 * it filters the bottom and left menu items and falls back to a single main tab when none remain.
 * It then fills the derived alpha, color, drawable, cache-time and replace-parameter values. Other
 * code reads the public fields directly after init.
 */
package com.telvolio.webapp.settings;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.db.entity.IpEntry;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.GuideImages;
import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.uiconfig.LayoutConfigParser;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.PartConfig;
import com.telvolio.webapp.uiconfig.PartConfigParser;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields marked XStreamOmitField are skipped by XStream, so they keep their Java value until init
 * or runtime code sets them.
 */
@XStreamAlias("config")
public class AppConfig {
  /**
   * Volatile so the unsynchronized first check in getInstance sees a fully built object that was
   * published by another thread.
   */
  @XStreamOmitField
  private volatile static AppConfig instance;

  @XStreamOmitField
  public LayoutConfig layoutConfig;
  @XStreamOmitField
  public int leftBgImageId;
  @XStreamOmitField
  private Context context;

  @XStreamOmitField
  public String pageTitle = "";

  @XStreamOmitField
  public String charset = "utf-8";
  @XStreamOmitField
  public String pageUrl;
  @XStreamAlias("is_left_menu_top_image")
  public boolean isLeftMenuTopImage;
  @XStreamAlias("is_left_menu_top_image_circle")
  public boolean isLeftMenuTopImageCircle;
  @XStreamOmitField
  public ArrayList<String> pageImageUrls;
  @XStreamOmitField
  public ArrayList<String> guideUrls = new ArrayList<String>();
  @XStreamAlias("is_left_menu")
  public boolean isLeftMenu;
  @XStreamAlias("left_menu_type")
  public String leftMenuType;
  @XStreamAlias("is_bottom_menu")
  public boolean isBottomMenu;
  @XStreamAlias("is_nav")
  public boolean isNav;
  /**
   * Raw alpha text; init turns it into navBarAlphaValue through AppUtils.toAlphaValue, and
   * tabbarAlpha into tabbarAlphaValue the same way.
   */
  @XStreamAlias("NavBarAlpha")
  public String navBarAlpha;
  @XStreamOmitField
  public String navBarAlphaValue;
  @XStreamAlias("isNavTitle")
  public boolean isNavTitle = true;
  /**
   * Parsed into navColorInt by parseColors only when isNav is true; otherwise navColorInt keeps
   * its default of 0.
   */
  @XStreamAlias("nav_color")
  public String navColor;
  @XStreamOmitField
  public int navColorInt;
  @XStreamAlias("nav_text_color")
  public String navTextColor;
  @XStreamOmitField
  public int navTextColorInt;
  @XStreamAlias("nav_back_icon")
  public String navBackIcon;
  @XStreamAlias("title_text_size")
  public String titleTextSize;
  /**
   * Read as an int directly, unlike statusBarColor, which is text parsed into statusBarColorInt.
   */
  @XStreamAlias("stateBarTextColor")
  public int statusBarTextColor;
  @XStreamAlias("StatusBarColor")
  public String statusBarColor;
  @XStreamOmitField
  public int statusBarColorInt;
  @XStreamAlias("LeftBGImage")
  public String leftBgImage;
  @XStreamAlias("is_adve")
  public boolean isAdve;
  @XStreamAlias("adveType")
  public String adveType;
  @XStreamAlias("isGuideEvery")
  public boolean isGuideEvery;
  @XStreamAlias("is_guid_images")
  public boolean isGuideImages;
  @XStreamAlias("guide_images")
  public GuideImages guideImages;
  @XStreamAlias("api_adve")
  public String apiAdve;
  // 广告过滤列表的地址(UpdateFilterIpService)
  @XStreamAlias("api_filter")
  public String apiFilter;
  @XStreamAlias("api_updata2")
  public String apiUpdata2;
  @XStreamAlias("api_updata")
  public String apiUpdata;
  @XStreamAlias("is_swipe")
  public String isSwipe;
  @XStreamAlias("is_Refresh")
  public boolean isRefresh;
  @XStreamAlias("is_clear_cache")
  public boolean isClearCache;
  /**
   * Text form of cacheTimeMillis; parseCacheTime uses it only when isClearCache is set.
   */
  @XStreamAlias("CacheTime")
  public String cacheTime;
  /**
   * A positive parsed cacheTime, or -1 when clearing is off or the text is not a positive number.
   */
  @XStreamOmitField
  public long cacheTimeMillis;
  @XStreamAlias("CacheLimitSize")
  public int cacheLimitSize = 100;
  @XStreamAlias("enterType")
  public String enterType;
  @XStreamAlias("NavBarLeftBtnFunction")
  public String navBarLeftBtnFunction;
  @XStreamAlias("NavBarRightBtnFunction")
  public String navBarRightBtnFunction;
  @XStreamAlias("IsAutoClearCache")
  public boolean isAutoClearCache;
  @XStreamAlias("LeftBtn")
  public String leftBtn;
  @XStreamAlias("RightBtn")
  public String rightBtn;
  @XStreamAlias("controlHidenNavBar")
  public String navBarHidden;
  @XStreamAlias("isNetMethod")
  public boolean isNetMethod;
  @XStreamAlias("is_share")
  public boolean isShare;
  @XStreamAlias("isShareByPlatform")
  public boolean isShareByPlatform;
  @XStreamAlias("is_qrcode")
  public boolean isQrcode;
  @XStreamAlias("is_loading")
  public boolean isLoading;
  @XStreamAlias("load_animation")
  public String loadAnimation;
  @XStreamAlias("loadType")
  public String loadType;
  @XStreamAlias("webType")
  public String webType;
  @XStreamAlias("exit_type")
  public String exitType;
  @XStreamOmitField
  public String currentPage;
  @XStreamAlias("TabbarAlpha")
  public String tabbarAlpha;
  @XStreamOmitField
  public String tabbarAlphaValue;
  @XStreamAlias("controlHidenTabBar")
  public String controlHidenTabBar;

  @XStreamAlias("mainUrl")
  public String mainUrl;
  @XStreamAlias("is_push_message")
  public boolean isPushMessage;
  @XStreamAlias("is_tag_push")
  public boolean isTagPush;
  @XStreamOmitField
  public String pushToken;
  @XStreamAlias("NavBarLineColor")
  public String navBarLineColor;
  @XStreamAlias("TabBarLineColor")
  public String tabBarLineColor;
  @XStreamAlias("is_js_navigator")
  public boolean isJsNavigator;
  @XStreamAlias("jsCallNativeNav")
  public boolean jsCallNativeNav;
  @XStreamAlias("is_js_BottomTab")
  public boolean isJsBottomTab;
  @XStreamAlias("is_js_LeftMenu")
  public boolean isJsLeftMenu;
  @XStreamAlias("is_js_screen")
  public boolean isJsScreen;
  @XStreamAlias("isPushSound")
  public boolean isPushSound;
  @XStreamAlias("is_location")
  public boolean isLocation;
  @XStreamAlias("is_pay")
  public boolean isPay;
  @XStreamAlias("is_login")
  public boolean isLogin;
  @XStreamAlias("isLongClick")
  public boolean isLongClick;
  @XStreamAlias("longClickSaveImage")
  public boolean longClickSaveImage;
  @XStreamAlias("longClickCopyImageUrl")
  public boolean longClickCopyImageUrl;
  @XStreamAlias("longClickCopyUrl")
  public boolean longClickCopyUrl;
  @XStreamAlias("is_portrait")
  public boolean isPortrait;
  @XStreamAlias("is_browser")
  public boolean isBrowser;
  @XStreamAlias("is_imei")
  public boolean isImei;
  @XStreamAlias("jsControlRefresh")
  public boolean jsControlRefresh;
  @XStreamAlias("keyListen")
  public boolean keyListen;
  @XStreamAlias("is_exit_dialog")
  public boolean isExitDialog;
  @XStreamAlias("exit_mode")
  public String exitMode;
  @XStreamAlias("jsDownloadFile")
  public boolean jsDownloadFile;
  @XStreamAlias("isCheckAppInstall")
  public boolean isCheckAppInstall;
  @XStreamAlias("splashAnimator")
  public int splashAnimator;
  @XStreamAlias("jsAudioSwitch")
  public boolean jsAudioSwitch;
  @XStreamAlias("start_page_time")
  public String startPageTime;
  @XStreamAlias("is_copyrightBtn")
  public boolean isCopyrightBtn;
  @XStreamAlias("copyrightUrl")
  public String copyrightUrl;
  @XStreamAlias("copyrightTitle")
  public String copyrightTitle;
  @XStreamAlias("is_timeout")
  public boolean isTimeout;
  @XStreamAlias("loadingTime_70")
  public String loadingTime70;
  @XStreamAlias("loadingTime_100")
  public String loadingTime100;
  @XStreamAlias("clear_load_animation")
  public String clearLoadAnimation;
  @XStreamAlias("isIntentExternal")
  public boolean isIntentExternal;
  @XStreamAlias("appoint_browser")
  public String appointBrowser;
  @XStreamAlias("jsButtonMethod")
  public String jsButtonMethod;
  @XStreamAlias("isRedPack")
  public boolean isRedPack;
  @XStreamAlias("isOpenStep")
  public boolean isOpenStep;
  @XStreamAlias("jsOpenXCX")
  public boolean jsOpenXcx;
  @XStreamAlias("x5_video_full")
  public boolean x5VideoFull;
  @XStreamAlias("isFinger")
  public boolean isFinger;
  @XStreamAlias("isJsScreenshot")
  public boolean isJsScreenshot;
  @XStreamAlias("interceptVideo")
  public boolean interceptVideo;
  @XStreamAlias("userAgentType")
  public String userAgentType;
  @XStreamAlias("CustomUA")
  public String customUa;
  @XStreamAlias("is_ssid")
  public boolean isSsid;
  @XStreamAlias("inid")
  public String appId;
  @XStreamAlias("isReadResource")
  public boolean isReadResource;
  @XStreamAlias("isReadContacts")
  public boolean isReadContacts;
  @XStreamAlias("isReadPhone")
  public boolean isReadPhone;
  /**
   * Filled lazily by getIpEntries from the database and reused on later calls.
   */
  @XStreamOmitField
  public List<IpEntry> ipEntries;

  /**
   * Maps the keys "0" to "9" to built-in icon drawables; rebuilt by every init call.
   */
  @XStreamOmitField
  public Map<String, Integer> drawableIds;

  /**
   * Parsed from resources by init only while it is still null, so later init calls keep the first
   * theme.
   */
  @XStreamOmitField
  public PartConfig uiTheme;

  @XStreamAlias("SlideHideNavWithTabLayout")
  public boolean slideHideNavWithTabLayout;

  @XStreamAlias("slideHideNavWithTabBar")
  public boolean slideHideNavWithTabBar;

  @XStreamAlias("IsBrightness")
  public boolean isBrightness;

  // 导航按钮功能1(分享文字)分享的文字
  @XStreamAlias("shareText")
  public String shareText;

  @XStreamOmitField
  public String qrcodeSuccess;
  // 文件上传时预选的文件
  @XStreamOmitField
  public ArrayList<String> selectedFiles;
  // 相机权限授予后打开相机时传给 BrowserUtils.openCamera 的参数
  @XStreamOmitField
  public String cameraParams;

  /**
   * Replaces the shared object. Later getInstance calls return it, and init then checks this
   * replacement for null.
   */
  public static void setInstance(AppConfig instance) {
    AppConfig.instance = instance;
  }

  /**
   * The layout config is parsed here because initBottomTabs and initLeftMenu read and change it
   * during init.
   */
  private AppConfig(Context context) {
    this.context = context;
    layoutConfig = LayoutConfigParser.parse(context);
  }

  /**
   * The order matters. Menu filtering runs before the decisions that may turn isBottomMenu or
   * isLeftMenu off, and context is stored first because parseColors and loadReplaceConfig use it.
   * Returns this so it can be chained after getInstance.
   */
  public AppConfig init(Context context) {
    this.context = context;
    if (instance == null) {
      throw new IllegalStateException("先调用getInstance()方法");
    }
    if (uiTheme == null) {
      uiTheme = PartConfigParser.parse(context);
    }
    initBottomTabs(context);
    initLeftMenu(context);
    navBarAlphaValue = AppUtils.toAlphaValue(navBarAlpha);
    tabbarAlphaValue = AppUtils.toAlphaValue(tabbarAlpha);
    parseColors(context);
    initDrawableIds();
    parseCacheTime();
    loadReplaceConfig();
    return this;
  }

  /**
   * Only when isReadResource is true, this reads the JSON asset "config/replace" into
   * AppGlobals.extraParams. The target type is the runtime class of the current extraParams. If
   * the JSON is malformed, the exception fires before the assignment, so the old extraParams
   * stays.
   */
  private void loadReplaceConfig() {
    if (isReadResource) {
      Gson gson = new Gson();
      String replaceParams = AppUtils.readAssetText(context, "config/replace");
      try {
        AppGlobals.extraParams = gson.fromJson(replaceParams, AppGlobals.extraParams.getClass());
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Example: cacheTime "3600" gives 3600 with no change of unit. "0", "-5", "abc" or null give -1;
   * null and "abc" are caught as NumberFormatException, which leaves the value at -1.
   */
  private void parseCacheTime() {
    if (isClearCache) {
      long parsedCacheTime = -1;
      try {
        parsedCacheTime = Long.parseLong(cacheTime);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      if (parsedCacheTime > 0) {
        cacheTimeMillis = parsedCacheTime;
      } else {
        cacheTimeMillis = -1;
      }
    } else {
      cacheTimeMillis = -1;
    }
  }

  /**
   * After filtering, if the bottom menu is off or no valid tabs remain, the list becomes one
   * selected tab with an empty title and mainUrl, and isBottomMenu is forced to false. The rest of
   * the app then always has exactly one tab to load the main page into. Otherwise mainUrl is put
   * on the default tab.
   */
  private void initBottomTabs(Context context) {
    filterBottomTabs();
    if (!isBottomMenu || (isBottomMenu && layoutConfig != null && layoutConfig.getBottomConfig().getBottomItems().isEmpty())) {
      List<LayoutItem> layoutItems = new ArrayList<LayoutItem>();
      LayoutItem mainTabItem = new LayoutItem();
      mainTabItem.setMainUrl(mainUrl);
      mainTabItem.setTitle("");
      layoutItems.add(mainTabItem);
      mainTabItem.setSelected(true);
      layoutConfig.getBottomConfig().setBottomItems(layoutItems);
      isBottomMenu = false;
    } else if (isBottomMenu && layoutConfig != null && !layoutConfig.getBottomConfig().getBottomItems().isEmpty()) {
      int selectedIndex = layoutConfig.getBottomConfig().getDefIndex();
      LayoutItem item = null;
      // Example: with 3 tabs and defIndex 5, index 5 exceeds 2, so tab 0 gets mainUrl; with
      // defIndex 2, the third tab gets it.
      if (selectedIndex <= layoutConfig.getBottomConfig().getBottomItems().size() - 1) {
        item = layoutConfig.getBottomConfig().getBottomItems().get(selectedIndex);
      } else {
        item = layoutConfig.getBottomConfig().getBottomItems().get(0);
      }
      item.setMainUrl(mainUrl);
    }
  }

  /**
   * The left menu is switched off whenever filtering leaves no items, even if the config asked for
   * it.
   */
  private void initLeftMenu(Context context) {
    filterLeftMenuItems();
    List<LayoutItem> layoutItems = layoutConfig.getLeftConfig().getItems();
    if (layoutItems.isEmpty()) {
      isLeftMenu = false;
    }
  }

  /**
   * Drops tabs that have neither a url nor a button function, and tabs missing either the normal
   * or the pressed icon. Runs only when the bottom menu is enabled and has items.
   */
  private void filterBottomTabs() {
    if (isBottomMenu && layoutConfig != null && !layoutConfig.getBottomConfig().getBottomItems().isEmpty()) {
      List<LayoutItem> layoutItems = layoutConfig.getBottomConfig().getBottomItems();
      List<Integer> removedIndexes = new ArrayList<Integer>();
      for (int i = 0; i < layoutItems.size(); i++) {
        LayoutItem layoutItem = layoutItems.get(i);
        if (TextUtils.isEmpty(layoutItem.getUrl()) && TextUtils.isEmpty(layoutItem.getBtnFunction())) {
          removedIndexes.add(i);
          // Decrementing i after removal makes the loop's i++ revisit the same index, which now
          // holds the next item. For [A, B] with A invalid, A is removed at i=0, i becomes -1 and
          // then 0, and B is checked.
          layoutConfig.getBottomConfig().getBottomItems().remove(i--);
        } else if (TextUtils.isEmpty(layoutItem.getIconNormal()) || TextUtils.isEmpty(layoutItem.getIconPress())) {
          removedIndexes.add(i);
          layoutConfig.getBottomConfig().getBottomItems().remove(i--);
        }
      }
    }

  }

  /**
   * Same in-place filtering as filterBottomTabs. An item is kept only if it has a url or a
   * function flag, and also a name.
   */
  private void filterLeftMenuItems() {
    if (isLeftMenu && layoutConfig != null && !layoutConfig.getLeftConfig().getItems().isEmpty()) {
      List<LayoutItem> layoutItems = layoutConfig.getLeftConfig().getItems();
      List<Integer> removedIndexes = new ArrayList<Integer>();
      for (int i = 0; i < layoutItems.size(); i++) {
        LayoutItem layoutItem = layoutItems.get(i);
        if (TextUtils.isEmpty(layoutItem.getUrl()) && TextUtils.isEmpty(layoutItem.getFunctionFlag())) {
          removedIndexes.add(i);
          layoutConfig.getLeftConfig().getItems().remove(i--);
        } else if (TextUtils.isEmpty(layoutItem.getName())) {
          removedIndexes.add(i);
          layoutConfig.getLeftConfig().getItems().remove(i--);
        }
      }
    }
  }


  /**
   * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
   * IllegalArgumentException for text it cannot parse. Any such exception propagates out of init.
   * The status bar color is parsed whether or not isNav is set.
   */
  private void parseColors(Context context) {
    if (isNav) {
      navColorInt = Color.parseColor(navColor);
      navTextColorInt = Color.parseColor(navTextColor);
    }
    statusBarColorInt = Color.parseColor(statusBarColor);
    // Turns the configured image name into a resource id through ResourceUtils.
    leftBgImageId = ResourceUtils.getResourceId(context, leftBgImage);
  }

  /**
   * Double-checked locking builds at most one instance. The context is used only by the call that
   * creates it; later calls ignore their argument.
   */
  public static AppConfig getInstance(Context context) {
    if (instance == null) {
      synchronized (AppConfig.class) {
        if (instance == null) {
          instance = new AppConfig(context);
        }
      }
    }
    return instance;
  }

  public void setCurrentPage(String currentPage) {
    this.currentPage = currentPage;
  }

  public String getCurrentPage() {
    return currentPage;
  }

  public String getPageTitle() {
    return pageTitle;
  }

  public void setPageTitle(String pageTitle) {
    this.pageTitle = pageTitle;
  }

  public void setCharset(String charset) {
    this.charset = charset;
  }

  public ArrayList<String> getPageImageUrls() {
    return pageImageUrls;
  }

  /**
   * On the first call, this loads every entry from MainApplication.ipDao and caches the list. If
   * loading throws, the method returns null and the cache stays null, so the next call tries
   * again. A returned empty list is cached like any other.
   */
  public List<IpEntry> getIpEntries() {
    List<IpEntry> ips = null;
    if (ipEntries != null) {
      ips = ipEntries;
    } else {
      try {
        ipEntries = MainApplication.ipDao.loadAll();
        ips = ipEntries;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ips;
  }


  /**
   * The keys are strings, so lookups must use "3" rather than the number 3.
   */
  private void initDrawableIds() {
    drawableIds = new HashMap<String, Integer>();
    drawableIds.put("0", R.drawable.js_share);
    drawableIds.put("1", R.drawable.js_qr);
    drawableIds.put("2", R.drawable.js_about);
    drawableIds.put("3", R.drawable.js_clear);
    drawableIds.put("4", R.drawable.js_link);
    drawableIds.put("5", R.drawable.js_go);
    drawableIds.put("6", R.drawable.js_back);
    drawableIds.put("7", R.drawable.js_refresh);
    drawableIds.put("8", R.drawable.js_close);
    drawableIds.put("9", R.drawable.js_slide);
  }
}
