package com.telvolio.webapp.fragment;

import com.telvolio.webapp.uiconfig.LayoutItem;

public interface TabReselectListener {

    /**
     * isSelected tells the receiver whether the tab at index is currently selected.
     */
    void onTabReselect(LayoutItem layoutItem, int index, boolean isSelected);
}
