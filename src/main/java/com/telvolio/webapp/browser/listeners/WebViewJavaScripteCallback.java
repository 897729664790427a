package com.telvolio.webapp.browser.listeners;

/**
 * LocalBrowser.setBridge hands an implementation to Bridge, which page script reaches as
 * local_telvolio_obj. Nearly every value arrives as a string as the page sent it, so
 * implementations parse flags such as Y/N themselves. controlBottomTabLayout is the one method
 * that takes a boolean.
 */
public interface WebViewJavaScripteCallback {

	/**
	 * 获取H5设置的状态栏颜色
	 * @param color
	 */
	void onSetStateBarColor(String color, String whiteText);
	/**获取H5拓展底部标题栏的颜色
	 * @param color
	 */
	void onTabBarColor(String color, String strWhiteText);
	/**
	 * 获取js的路由
	 * @param title
	 */
	void onJsTitleName(String title, String urls);
	/**H5控制地态栏是否显示
	 * @param hideState
	 */
	void onHideState(String hideState);
	void onAwakeOtherBrowser(String awake);
	/**定义返回的层级
	 * @param stepNum
	 */
	void onStepNum(String stepNum);
	/**获取js控制的标题栏透明度
	 * @param titleAlpha
	 */
	void onJsNavBarAlpha(String titleAlpha,String urls);
	/**获取js控制的底部竖条透明度
	 * @param tabAlpha
	 */
	void onJsTabbarAlpha(String tabAlpha,String urls);
	/**
	 * 点击图片
	 * @param imageUrl
	 */
	void onImageClick(String imageUrl);
	/**
	 * 指纹识别
	 * @param identity
	 */
	void onFingerprint(String identity);
    void onSetDrawerLayout(String barColor);
	/**设置刷新
	 * @param refreshEnable
	 */
	void onJsRefreshEnable(String refreshEnable,String urls);
	void onCreenOrientation(String orientation);
	void onHistoryBack();
	
	
	/**控制导航栏
	 * @param tag
	 * @param isShow, 是否显示 Y ：显示， N：不显示
	 */
	void controlNavigatorLayout(String tag, String isShow);
	
	/**控制左侧菜单
	 * @param items
	 */
	void controlLeftMenuLayout(String items);
	
	/**控制导航栏左侧按钮
	 * @param imgType 
	 * @param execfun
	 * @param updateid
	 */
	void controlNavLeftMenu(String imgType, String execfun, String updateid);
	
	/**控制导航栏右侧按钮
	 * @param imgType
	 * @param execfun
	 * @param updateid
	 */
	void controlNavRightMenu(String imgType, String execfun, String updateid);
	
	/**控制底部标签栏
	 * @param isShow 是否显示
	 * @param tabs
	 */
	void controlBottomTabLayout(boolean isShow, String tabs, String callback);

}
