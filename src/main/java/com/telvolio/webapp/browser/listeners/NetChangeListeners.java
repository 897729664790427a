/*
 * Single callback that carries the new network type as a string.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * 网络类型变化的回调
 */
public interface NetChangeListeners {
	void onNetType(String netType);
}
