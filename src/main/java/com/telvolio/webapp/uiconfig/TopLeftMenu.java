/*
 * Holds the top-left menu's background and text colours and its button items. The parser fills the
 * colours from the backgroundColorL and textColorL tags and appends one LayoutItem per
 * topLeftMenuItem tag to the list that getItems returns.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

public class TopLeftMenu {

    private String backgroundColor; // 左头部按钮颜色

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    private String textColor; // 左头部按钮文字颜色

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Starts empty and is returned live, so the parser's appends and its edits to the last item
     * land here.
     */
    private List<LayoutItem> items = new ArrayList<LayoutItem>();

    public List<LayoutItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "TopLeftMenu{" +
                "backgroundColorL='" + backgroundColor + "'" +
                "textColorL='" + textColor + "'" +
                ", topLeftMenuItems=" + items +
                '}';
    }
}
