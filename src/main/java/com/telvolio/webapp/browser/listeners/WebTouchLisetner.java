package com.telvolio.webapp.browser.listeners;

/**
 * 网页上下滑动的回调
 */
public interface WebTouchLisetner {
	/**
	 * @param diffY  滑动的距离
	 * @param isStop 是否停止滑动
	 */
	void onTouchMoveWithCancel(float diffY, boolean isStop);
}
