/*
 * Fades banner pages by their offset: hidden pages go fully transparent, and side pages fade
 * linearly toward minAlpha.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class AlphaScaleTransformer extends BannerTransformer {
    private float minAlpha = 0.4f;

    @Override
    public void handleInvisiblePage(View view, float position) {
        ViewHelper.setAlpha(view, 0);
    }

    @Override
    public void handleLeftPage(View view, float position) {
        // At position 0 alpha is 1; at -0.5 it is 0.4 + 0.6 × 0.5 = 0.7.
        ViewHelper.setAlpha(view, minAlpha + (1 - minAlpha) * (1 + position));
    }

    @Override
    public void handleRightPage(View view, float position) {
        ViewHelper.setAlpha(view, minAlpha + (1 - minAlpha) * (1 - position));
    }
}
