package com.telvolio.webapp.views;

import android.widget.PopupWindow;

/**
 * 悬浮菜单弹窗；MainActivity 只在点击悬浮菜单项后关闭它（dismiss）
 */
public class FloatMenuPopup extends PopupWindow {
}
