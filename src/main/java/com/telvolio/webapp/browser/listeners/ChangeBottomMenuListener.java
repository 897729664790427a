/*
 * One-method callback that hands a single BottomMenuItemModel to whatever draws the bottom menu.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.modes.BottomMenuItemModel;

/**
 * JS修改底部菜单的回调
 */
public interface ChangeBottomMenuListener {
	void changeBottomMenu(BottomMenuItemModel item);
}
