/*
 * Holds process-wide static values that other classes read and write directly, mostly JavaScript
 * callback names and values handed from one step to a later one.
 */
package com.telvolio.webapp.global;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局共享的静态数据
 */
public class AppGlobals {

	// 缓存目录(外部缓存目录,否则内部缓存目录)
	public static String cacheDir;
	public static int pendingIntMinusOne = -1;
	// 扫一扫结果: 1 打开或显示, 0 回调JS
	public static int scanMode = 1;
	public static String audioFocusMode = "1";
	/**
	 * Image url held while storage permission is requested for a long-image share.
	 */
	public static String pendingShareImage;
	public static String netListenCallback = "";
	public static String singleContactsCallback = "";
	public static String allContactsCallback = "";
	public static String stateBarHide = "";
	public static int pendingIntMinusOneL = -1;
	public static String audioBackstageCallback = "";
	// JS回调方法
	public static String pendingCallback;
	/**
	 * Untyped payload paired with pendingCallback; readers cast it to ShareItem or Integer, so its
	 * type depends on which handler set it last.
	 */
	public static Object pendingObject;
	public static String scanCallback = "";
	public static Map<String, String> extraParams = new HashMap<>();
	public static String contactName = "";
	public static String contactPhone = "";
	public static String redPacketUrl = "https://www.service.example/index.php?g=port&m=appverify&a=redpackets";
	public static String redPacketPageUrl = "";
	public static String redPacketTitle = "";
}
