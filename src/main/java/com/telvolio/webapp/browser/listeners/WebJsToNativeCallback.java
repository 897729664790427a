package com.telvolio.webapp.browser.listeners;

/**
 * 网页js回调到原生
 */
public interface WebJsToNativeCallback {
	/**
	 * 网页提供的分享信息
	 */
	void onWebShareInfo(String title, String content, String imageUrl);
}
