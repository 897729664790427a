package com.telvolio.webapp.global;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局共享的静态数据
 */
public class AppGlobals {

	public static String textValue;
	public static int pendingIntMinusOne = -1;
	public static int pendingIntOne = 1;
	public static String pendingStringOne = "1";
	public static String pendingShareImage;
	public static String emptyTextH = "";
	public static String emptyTextI = "";
	public static String emptyTextJ = "";
	public static String emptyTextK = "";
	public static int pendingIntMinusOneL = -1;
	public static String emptyTextM = "";
	// JS回调方法
	public static String pendingCallback;
	public static Object pendingObject;
	public static String emptyTextN = "";
	public static Map<String, String> extraParams = new HashMap<>();
	public static String emptyTextP = "";
	public static String redPacketUrl = "https://www.service.example/index.php?g=port&m=appverify&a=redpackets";
	public static String emptyTextR = "";
	public static String emptyTextS = "";
}
