/*
 * The same four load-lifecycle callbacks, typed to X5Browser. X5BrowserClient calls
 * pageStartedListener, pageReadyListener and pageErrorListener.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * X5内核网页加载过程的回调
 */
public interface X5BrowserClientListener {
	void pageBeforeStartListeners(X5Browser browser, String url);

	void pageStartedListener(X5Browser browser, String url, Bitmap favicon);

	void pageReadyListener(X5Browser browser, String url);

	void pageErrorListener(X5Browser browser, String failingUrl, int errorCode);
}
