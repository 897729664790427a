/*
 * Adds nothing to DrawerLayout; both constructors pass straight through, and the AttributeSet one
 * lets layouts declare it in XML.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 主页侧滑菜单容器，第 0 个子 View 为内容，左侧抽屉放 LeftMenuFragment
 */
public class MyDrawerLayout extends DrawerLayout {

    public MyDrawerLayout(Context context) {
        super(context);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
