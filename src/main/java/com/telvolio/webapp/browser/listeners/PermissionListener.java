/*
 * Permission-request outcome callback. The requestCode tells apart several requests, and onDenied
 * lists the permissions that were refused.
 */
package com.telvolio.webapp.browser.listeners;

import java.util.List;

/**
 * 权限申请结果的回调
 */
public interface PermissionListener {
	void onGranted(int requestCode);

	void onDenied(List<String> deniedPermissions, int requestCode);
}
