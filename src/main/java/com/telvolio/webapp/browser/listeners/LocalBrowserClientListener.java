/*
 * Load-lifecycle callbacks for the system-kernel browser. Each passes the LocalBrowser that raised
 * it, so one listener can tell several browsers apart.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * 系统内核网页加载过程的回调
 */
public interface LocalBrowserClientListener {
	void pageBeforeStartListeners(LocalBrowser browser, String url);

	void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon);

	void pageReadyListener(LocalBrowser browser, String url);

	void pageErrorListener(LocalBrowser browser, String failingUrl, int errorCode);
}
