/*
 * Maps the navigation bar's pop-up menu configuration: a list of entries, each carrying only an
 * integer id that selects what the menu item does.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 导航栏弹出菜单的配置
 */
public class NavMenuConfig {
    private List<NavigtionMenu> navigtionMenu;

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {
        private int id;//100 分享网页 200 分享文字

        public int getId() {
            return id;
        }
    }
}
