/*
 * Builds a vertical column of square 44 dp icon buttons, one per FloatMenuItem, in list order,
 * each with 10 dp padding on every side. The column sits in a white popup sized to its content
 * that takes focus and closes on an outside touch. Each click passes its own item back to the
 * given MainActivity.
 */
package com.telvolio.webapp.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ResourceUtils;

import java.util.List;

/**
 * 悬浮菜单弹窗: layout_config 中 menuItem 的图标排成一列, 点击交给 MainActivity.menuItemClick(FloatMenuItem)
 */
public class FloatMenuPopup extends PopupWindow {

    public FloatMenuPopup(final MainActivity activity, List<FloatMenuItem> items) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int size = AppUtils.dpToPx(activity, 44);
        int padding = AppUtils.dpToPx(activity, 10);
        for (final FloatMenuItem item : items) {
            ImageView icon = new ImageView(activity);
            // The icon is looked up by name. Only a result above -1 is set as the image, so
            // otherwise the button stays blank but still takes clicks.
            int resId = ResourceUtils.getResourceId(activity, item.getBtnImage());
            if (resId > -1) {
                icon.setImageResource(resId);
            }
            icon.setPadding(padding, padding, padding, padding);
            // The loop variable is final, so each listener keeps its own item rather than the last
            // one.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.menuItemClick(item);
                }
            });
            list.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        // Focusable and outside-touchable, together with the non-null background set above, let
        // the popup close on a touch outside it or on Back.
        setOutsideTouchable(true);
    }
}
