/*
 * Holds the bottom tab bar settings that LayoutConfigParser reads from the bottomConfig element:
 * text and background colours for the normal and pressed states, text size, bar height, the
 * default selected index and one LayoutItem per bottomItem tag. Every value except defIndex stays
 * as the raw string from the XML, and the parser appends items to the live list that
 * getBottomItems returns.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

public class BottomConfig {

    /**
     * Starts empty so the parser can append to it at once; each bottomItem tag inside bottomConfig
     * adds one entry, in document order.
     */
    private List<LayoutItem> bottomItems = new ArrayList<LayoutItem>();

    private String textNormalColor; //图解下文字未点击颜色(非选中状态)

    private String textPressColor; //图解下文字点击颜色(选中状态)

    private String itemNormalColor; //背景未点击颜色(非选中状态)

    private String itemPressColor; //背景点击颜色(选中状态)

    private String itemTextSize; //文字大小

    private String viewHeight; //底部控件高度

    /**
     * Stays 0 when the XML has no defIndex or its text is not an integer, because the parser
     * catches the NumberFormatException and leaves the field alone.
     */
    private int defIndex; //默认选中项

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public void setTextNormalColor(String textNormalColor) {
        this.textNormalColor = textNormalColor;
    }

    public String getTextPressColor() {
        return textPressColor;
    }

    public void setTextPressColor(String textPressColor) {
        this.textPressColor = textPressColor;
    }

    public String getItemNormalColor() {
        return itemNormalColor;
    }

    public void setItemNormalColor(String itemNormalColor) {
        this.itemNormalColor = itemNormalColor;
    }

    public String getItemPressColor() {
        return itemPressColor;
    }

    public void setItemPressColor(String itemPressColor) {
        this.itemPressColor = itemPressColor;
    }

    public String getItemTextSize() {
        return itemTextSize;
    }

    public void setItemTextSize(String itemTextSize) {
        this.itemTextSize = itemTextSize;
    }



    public String getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(String viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getDefIndex() {
        return defIndex;
    }

    public void setDefIndex(int defIndex) {
        this.defIndex = defIndex;
    }

    /**
     * Returns the live list, not a copy; the parser appends items through it and then sets fields
     * on the last one.
     */
    public List<LayoutItem> getBottomItems() {
        return bottomItems;
    }

    /**
     * Replaces the list object, so references taken earlier from getBottomItems keep pointing at
     * the old list.
     */
    public void setBottomItems(List<LayoutItem> bottomItems) {
        this.bottomItems = bottomItems;
    }

    @Override
    public String toString() {
        return "BottomConfig{" +
                "textNormalColor='" + textNormalColor + '\'' +
                ", textPressColor='" + textPressColor + '\'' +
                ", itemNormalColor='" + itemNormalColor + '\'' +
                ", itemPressColor='" + itemPressColor + '\'' +
                ", itemTextSize='" + itemTextSize + '\'' +
                ", viewHeight='" + viewHeight + '\'' +
                ", defIndex='" + defIndex + '\'' +
                ", bottomItems=" + bottomItems +
                '}';
    }
}
