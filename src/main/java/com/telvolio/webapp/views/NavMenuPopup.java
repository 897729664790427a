/*
 * Shows one navigation-bar menu in a popup, taking the left menu whenever it is non-null and the
 * right one otherwise. Items are listed vertically in a RecyclerView through MenuAdapter, using
 * the menu's text color. The popup takes a fixed width from resources, wraps its height, and uses
 * the menu's background color or white. It takes focus and closes on an outside touch.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.adapter.MenuAdapter;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.TopLeftMenu;
import com.telvolio.webapp.uiconfig.TopRightMenu;

import java.util.List;

/**
 * 导航栏左/右按钮的下拉菜单（传入其中一个，另一个为 null）。
 * 菜单项点击由 MenuAdapter 交给 context（MenuListener）。
 */
public class NavMenuPopup extends PopupWindow {

    public NavMenuPopup(Context context, TopLeftMenu leftMenu, TopRightMenu rightMenu) {
        super(context);
        List<LayoutItem> items;
        String textColor;
        String backgroundColor;
        // At least one menu must be non-null; with both null, the right-menu branch throws a
        // NullPointerException.
        if (leftMenu != null) {
            items = leftMenu.getItems();
            textColor = leftMenu.getTextColor();
            backgroundColor = leftMenu.getBackgroundColor();
        } else {
            items = rightMenu.getItems();
            textColor = rightMenu.getTextColor();
            backgroundColor = rightMenu.getBackgroundColor();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.popup_nav_menu, null);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.navMenuList);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new MenuAdapter(context, items, textColor));
        setContentView(view);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.nav_menu_popup_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A null or empty color gives white. Any other value goes to Color.parseColor, which
        // accepts "#RRGGBB", "#AARRGGBB" or a color name and throws IllegalArgumentException
        // otherwise; for example, "FF0000" without the '#' throws.
        setBackgroundDrawable(new ColorDrawable(TextUtils.isEmpty(backgroundColor)
                ? Color.WHITE : Color.parseColor(backgroundColor)));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
