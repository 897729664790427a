/*
 * Shrinks and fades side pages together. Scale falls with the offset but stops at minScale, alpha
 * is mapped linearly from that scale onto minAlpha..1, and a translation shifts the shrunken page
 * sideways.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 缩小透明度变化
 *    Description: 透明度以及大小比例都会发生变化
 */
public class ScaleFadeTransformer extends BannerTransformer {

    /**
     * Lower bound for scale: a page at -0.15 or beyond stays at 0.85, and so at alpha 0.65.
     */
    private float minScale = 0.85f;
    private float minAlpha = 0.65f;

    @Override
    public void handleInvisiblePage(View view, float position) {
        ViewHelper.setAlpha(view, 0);
    }

    @Override
    public void handleLeftPage(View view, float position) {
        // scale 大小变化
        float scaleFactor = Math.max(minScale, 1 + position);
        // 中心化 大小变化，把中心位置的变化算入 translationX
        float vMargin = view.getHeight() * (1 - scaleFactor) / 2;
        float hMargin = view.getWidth() * (1 - scaleFactor) / 2;

        // The page moves right by the horizontal shrink margin less a quarter of the vertical
        // shrink. At scaleFactor 0.9 on a 200×100 view that is 10 − 2.5 = 7.5.
        ViewHelper.setTranslationX(view, hMargin - vMargin / 2);
        ViewHelper.setScaleX(view, scaleFactor);
        ViewHelper.setScaleY(view, scaleFactor);

        // alpha
        ViewHelper.setAlpha(view, minAlpha + (scaleFactor - minScale)
                / (1 - minScale) * (1 - minAlpha));
    }

    @Override
    public void handleRightPage(View view, float position) {
        // Mirror of the left case with the translation sign flipped: at scale 0.9 on a 200×100
        // view the page moves 7.5 to the left.
        float scaleFactor = Math.max(minScale, 1 - position);
        ViewHelper.setTranslationX(view, -(view.getWidth() * (1 - scaleFactor) / 2) +
                (view.getHeight() * (1 - scaleFactor) / 2) / 2);
        ViewHelper.setScaleX(view, scaleFactor);
        ViewHelper.setScaleY(view, scaleFactor);
        // alpha
        ViewHelper.setAlpha(view, minAlpha + (scaleFactor - minScale)
                / (1 - minScale) * (1 - minAlpha));
    }
}
