package com.telvolio.webapp.fragment;

import com.telvolio.webapp.uiconfig.LayoutItem;

public interface TabReselectListener {

    /**
     * forceLoad makes the receiver load the item's url instead of its usual reselect action.
     */
    void onTabReselect(LayoutItem layoutItem, int index, boolean forceLoad);
}
