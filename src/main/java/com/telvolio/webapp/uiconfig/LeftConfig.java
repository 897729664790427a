/*
 * Holds the left menu settings read from the leftConfig element: text and background colours for
 * the normal and pressed states, a divider, a right icon, a text size and the list of left items.
 * The parser sets values through the setters and appends items to the list that getItems returns.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

public class LeftConfig {

    private String textNormalColor; //图解下文字未点击颜色(非选中状态)

    private String textPressColor; //图解下文字点击颜色(选中状态)

    private String itemNormalColor; //背景未点击颜色(非选中状态)

    private String itemPressColor; //背景点击颜色(选中状态)

    private String itemTextSize; //文字大小

    private String divider;//分割线

    private String rightIcon;//导航管理右侧小箭头

    private String textSize;// 字体大小

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public void setTextNormalColor(String textNormalColor) {
        this.textNormalColor = textNormalColor;
    }

    public void setTextPressColor(String textPressColor) {
        this.textPressColor = textPressColor;
    }

    public void setItemNormalColor(String itemNormalColor) {
        this.itemNormalColor = itemNormalColor;
    }

    public void setItemPressColor(String itemPressColor) {
        this.itemPressColor = itemPressColor;
    }

    /**
     * Returns the live list; the parser appends one LayoutItem per leftItem tag and then edits the
     * last one.
     */
    public List<LayoutItem> getItems() {
        return items;
    }

    /**
     * Starts empty so items can be appended before any other field is set.
     */
    private List<LayoutItem> items = new ArrayList<LayoutItem>();

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    @Override
    public String toString() {
        return "LeftConfig{" +
                "textNormalColor='" + textNormalColor + '\'' +
                ", textPressColor='" + textPressColor + '\'' +
                ", itemNormalColor='" + itemNormalColor + '\'' +
                ", itemPressColor='" + itemPressColor + '\'' +
                ", itemTextSize='" + itemTextSize + '\'' +
                ", divider='" + divider + '\'' +
                ", rightIcon='" + rightIcon + '\'' +
                ", textSize='" + textSize + '\'' +
                ", items=" + items +
                '}';
    }
}
