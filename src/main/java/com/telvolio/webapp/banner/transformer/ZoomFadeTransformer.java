/*
 * Keeps pages on the left at full size and opacity. A page on the right is offset by −width ×
 * position, faded, and scaled up from minScale as it nears the centre.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 缩放比例 & 透明度渐变
 */
public class ZoomFadeTransformer extends BannerTransformer {

    private float minScale = 0.8f;

    @Override
    public void handleInvisiblePage(View view, float position) {
        ViewHelper.setAlpha(view, 0);
    }

    @Override
    public void handleLeftPage(View view, float position) {
        ViewHelper.setAlpha(view, 1f);
        ViewHelper.setTranslationX(view, 0);
        ViewHelper.setScaleX(view, 1f);
        ViewHelper.setScaleY(view, 1f);
    }

    @Override
    public void handleRightPage(View view, float position) {
        ViewHelper.setAlpha(view,  1-position);
        ViewHelper.setTranslationX(view, -( view.getWidth() * position));

        // At position 0.5 scale is 0.8 + 0.2 × 0.5 = 0.9 and alpha is 0.5.
        float scaleFactor = minScale
                + (1 - minScale) * (1 - position);

        ViewHelper.setScaleX(view, scaleFactor);
        ViewHelper.setScaleY(view, scaleFactor);
    }
}
