package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 卡片淡出
 *   Description: 左侧 Item 不做处理(保持 Settle 状态)，右侧 Item 随着 Item 向左偏移量，向左偏移，类似淡出。
 */
public class SlideOutTransformer extends BannerTransformer {

    @Override
    public void handleInvisiblePage(View view, float position) {

    }

    /**
     * Left page is left untouched, so it stays where the pager put it.
     */
    @Override
    public void handleLeftPage(View view, float position) {

    }

    @Override
    public void handleRightPage(View view, float position) {
        // Worked values: with a width of 400 at position 0.5, the shift is -200.
        ViewHelper.setTranslationX(view, -view.getWidth() * position);
    }
}
