/*
 * Offsets side pages by −width × position and shrinks them about their centre as they move away,
 * with scale falling from 1 to 0 over a full page on either side. Opacity is all or nothing near
 * the end.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 看起来是，重叠滑动
 * 视觉比例：左右滑动，左缩小到消失，右扩展
 * 落点偏移方向：随着 Page 本身偏移量，做左右偏移，轴线为View内部，属于相对偏移
 * Description: 偏移量是根据，View 自身偏移量 做运算
 */
public class ZoomSlideTransformer extends BannerTransformer {

    @Override
    public void handleInvisiblePage(View view, float position) {

    }

    @Override
    public void handleLeftPage(View view, float position) {
        ViewHelper.setTranslationX(view, -view.getWidth() * position);

        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
        ViewHelper.setScaleX(view, 1 + position);
        ViewHelper.setScaleY(view, 1 + position);

        // Opacity stays 1 until the page is within 5% of a full page away, then snaps to 0. At
        // -0.96 the page, already scaled to 0.04, is hidden.
        if (position < -0.95f) {
            ViewHelper.setAlpha(view, 0);
        } else {
            ViewHelper.setAlpha(view, 1);
        }
    }

    @Override
    public void handleRightPage(View view, float position) {
        ViewHelper.setTranslationX(view, -view.getWidth() * position);

        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
        ViewHelper.setScaleX(view, 1 - position);
        ViewHelper.setScaleY(view, 1 - position);

        if (position > 0.95f) {
            ViewHelper.setAlpha(view, 0);
        } else {
            ViewHelper.setAlpha(view, 1);
        }
    }
}
