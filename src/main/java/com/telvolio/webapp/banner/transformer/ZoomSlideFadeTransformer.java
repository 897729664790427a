/*
 * Offsets side pages by −width × position, then shrinks them about their centre and fades them as
 * they move away. Scale and alpha both fall linearly, from 1 at position 0 to 0 at a full page.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 看起来是，重叠滑动
 * 视觉比例：左右滑动，左缩小消失，右扩展
 * 落点偏移方向：随着 Page 本身偏移量，做左右偏移，轴线为View外部中心，属于位移差来源于 自身偏移量
 * 透明度：左右透明度变化
 * Description:  透明度 1～ 0，1～ 0， 因为左滑是负数，所以用 自身偏移量，运算走势是 1 ～0
 */
public class ZoomSlideFadeTransformer extends BannerTransformer {

    @Override
    public void handleInvisiblePage(View view, float position) {

    }

    @Override
    public void handleLeftPage(View view, float position) {

        ViewHelper.setTranslationX(view, -view.getWidth() * position);

        // Scaling about the centre keeps the shrinking page centred. At -0.3 it is drawn at 70%
        // size and 70% opacity.
        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
        ViewHelper.setScaleX(view, 1 + position);
        ViewHelper.setScaleY(view, 1 + position);

        ViewHelper.setAlpha(view, 1 + position);
    }

    @Override
    public void handleRightPage(View view, float position) {

        ViewHelper.setTranslationX(view, -view.getWidth() * position);

        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
        ViewHelper.setScaleX(view, 1 - position);
        ViewHelper.setScaleY(view, 1 - position);

        ViewHelper.setAlpha(view, 1 - position);
    }
}
