/*
 * Root of the layout configuration: one BottomConfig, LeftConfig, TopLeftMenu and TopRightMenu
 * plus a list of float menu items, all filled in by LayoutConfigParser.parse.
 */
package com.telvolio.webapp.uiconfig;

import com.telvolio.webapp.modes.FloatMenuItem;

import java.util.ArrayList;
import java.util.List;

public class LayoutConfig {

    private BottomConfig bottomConfig;

    private LeftConfig leftConfig;

    public TopLeftMenu getTopLeftMenu() {
        return topLeftMenu;
    }

    public TopRightMenu getTopRightMenu() {
        return topRightMenu;
    }

    private TopLeftMenu topLeftMenu;

    private TopRightMenu topRightMenu;

    //浮动按钮样式
    private List<FloatMenuItem> floatMenuItems = new ArrayList<FloatMenuItem>();

    /**
     * Creates every section up front so the parser can reach each one through its getter without
     * null checks, even when the XML lacks that section.
     */
    public LayoutConfig() {
        bottomConfig = new BottomConfig();
        leftConfig = new LeftConfig();
        topLeftMenu = new TopLeftMenu();
        topRightMenu = new TopRightMenu();
    }

    public BottomConfig getBottomConfig() {
        return bottomConfig;
    }

    public LeftConfig getLeftConfig() {
        return leftConfig;
    }

    /**
     * Returns the live list; the parser appends one FloatMenuItem to it for each menuItem tag.
     */
    public List<FloatMenuItem> getFloatMenuItems() {
        return floatMenuItems;
    }
}
