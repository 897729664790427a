/*
 * JSON the page sends to change one bottom-menu item: its icons, title, font size, colors, style,
 * link, function and click event. It has getters only, so values come from the parser filling the
 * fields.
 */
package com.telvolio.webapp.modes;

/**
 * JS设置底部菜单某一项时传入的json(Bridge.setBottomMenu)
 */
public class BottomMenuItemModel {
    /**
     * An int with no initializer, so a JSON message without this field targets item 0.
     */
    private int itemId;//要修改的菜单下标
    /**
     * Keeps -1 when the JSON leaves the field out, which means no item is selected.
     */
    private int selectId = -1;//要选中的菜单下标,-1 不选中
    private String imageDefault;//未选中图标
    private String imageSelect;//选中图标
    private String title;//显示的标题
    /**
     * Same -1 default, which means leave the font size alone.
     */
    private int fontSize = -1;//字体大小,-1 不修改
    private String colorDefault;//未选中文字颜色
    private String colorSelect;//选中文字颜色
    /**
     * Kept as a String, so "1", "2" and "3" are compared as text, not numbers.
     */
    private String style;//1 图标和文字 2 只有图标 3 只有文字
    private String name;//菜单名称
    private String url;//菜单链接
    private String function;//菜单功能
    private String clickEvent;//点击事件

    public BottomMenuItemModel() {
    }

    public int getItemId() {
        return itemId;
    }

    public int getSelectId() {
        return selectId;
    }

    public String getImageDefault() {
        return imageDefault;
    }

    public String getImageSelect() {
        return imageSelect;
    }

    public String getTitle() {
        return title;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getColorDefault() {
        return colorDefault;
    }

    public String getColorSelect() {
        return colorSelect;
    }

    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFunction() {
        return function;
    }

    public String getClickEvent() {
        return clickEvent;
    }
}
