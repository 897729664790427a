/*
 * Progress and title callbacks typed to X5Browser. X5BrowserClient reports the page title through
 * receivedTitleListener when a page finishes.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * X5内核网页进度和标题的回调
 */
public interface X5ChromeClientListener {
	void pageProgressListener(X5Browser browser, int progress);

	void receivedTitleListener(X5Browser browser, String title);
}
