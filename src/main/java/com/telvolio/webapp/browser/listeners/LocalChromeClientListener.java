/*
 * Progress and title callbacks for the system-kernel browser; each names the LocalBrowser that
 * raised it.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * 系统内核网页进度和标题的回调
 */
public interface LocalChromeClientListener {
	void pageProgressListener(LocalBrowser browser, int progress);

	void receivedTitleListener(LocalBrowser browser, String title);
}
