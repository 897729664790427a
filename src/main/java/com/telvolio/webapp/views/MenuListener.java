package com.telvolio.webapp.views;

import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * 导航菜单点击回调，MainActivity 实现，MenuAdapter 把宿主 Context 转成它
 */
public interface MenuListener {

    /**
     * Receives the item the user tapped in a MenuAdapter list.
     */
    void menuItemClick(LayoutItem item);
}
