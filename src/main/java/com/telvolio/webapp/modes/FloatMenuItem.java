/*
 * A floating-menu button from the layout config, holding its function code, icon and the script or
 * link it runs.
 */
package com.telvolio.webapp.modes;

/**
 * 浮动菜单按钮(layout_config 中的 menuItem)
 */
public class FloatMenuItem {
    /**
     * Kept as a String code, so comparisons against "11" are text comparisons.
     */
    private String btnFunction;//按钮功能,同导航按钮的功能编号(11 执行btnJs)
    private String btnImage;//按钮图标
    private String btnJs;//按钮执行的js或链接

    public FloatMenuItem() {
    }

    public String getBtnFunction() {
        return btnFunction;
    }

    public void setBtnFunction(String btnFunction) {
        this.btnFunction = btnFunction;
    }

    public String getBtnImage() {
        return btnImage;
    }

    public void setBtnImage(String btnImage) {
        this.btnImage = btnImage;
    }

    public String getBtnJs() {
        return btnJs;
    }

    public void setBtnJs(String btnJs) {
        this.btnJs = btnJs;
    }
}
