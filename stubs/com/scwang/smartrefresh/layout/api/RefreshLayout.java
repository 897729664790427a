// Stand-in for SmartRefreshLayout 1.x (not served here): the refresh layout as handed to OnRefreshListener.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, unlike the real interface, which declares finishRefresh and other methods.
 */
public interface RefreshLayout {
}
