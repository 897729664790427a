/*
 * Shows a bottom tab's sub-menus as a list of titles in a white popup as wide as one tab. Picking
 * an entry closes the popup and posts that entry's URL string on the default EventBus for
 * subscribers to handle. The popup takes focus and closes on an outside touch.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.modes.BottomMenu;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部标签（功能"10"）的子菜单，宽度与一个标签相同；点击子菜单项在当前网页中打开它的链接
 */
public class PopupMenu extends PopupWindow {

    public PopupMenu(Context context, final List<BottomMenu> subMenus, int tabCount) {
        super(context);
        // Titles keep the order of subMenus, so a clicked list position indexes straight back into
        // subMenus.
        List<String> titles = new ArrayList<String>();
        for (BottomMenu menu : subMenus) {
            titles.add(menu.getTitle());
        }
        View view = LayoutInflater.from(context).inflate(R.layout.popup_tab_menu, null);
        ListView list = (ListView) view.findViewById(R.id.tabMenuList);
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.popup_tab_menu_item, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dismiss();
                //以 http 开头的事件由 WebFragmentHook 在当前网页加载
                EventBus.getDefault().post(subMenus.get(position).getUrl());
            }
        });
        setContentView(view);
        // Integer division: for example, a 1080 px screen with 4 tabs gives 270 px. A tabCount of
        // 0 throws ArithmeticException.
        setWidth(context.getResources().getDisplayMetrics().widthPixels / tabCount);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
