/*
 * Offsets side pages by −width × position and scales them about their centre. A left page shrinks
 * as it moves away, while a right page grows with its offset. Opacity is all or nothing: it drops
 * to 0 only in the last 5% before a full page.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 左右滑动，左缩小到消失，右扩展
 * 落点偏移方向：随着 Page 本身偏移量，向中心聚拢，轴线为View外部中心，属于位移差来源于 自身偏移量
 * Description: 偏移量是 自身偏移量的 悬殊值 组合，
 */
public class ZoomSlideReverseTransformer extends BannerTransformer {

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
        // The right side scales by 1 + position, so at 0.5 the page is drawn 1.5 times full size,
        // not smaller.
        ViewHelper.setScaleX(view, 1 + position);
        ViewHelper.setScaleY(view, 1 + position);

        if (position > 0.95f) {
            ViewHelper.setAlpha(view, 0);
        } else {
            ViewHelper.setAlpha(view, 1);
        }
    }
}
