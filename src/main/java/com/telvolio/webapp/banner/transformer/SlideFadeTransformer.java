/*
 * Offsets side pages by −width × position and fades them out linearly with their distance, so
 * pages cross-fade instead of sliding.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class SlideFadeTransformer extends BannerTransformer {
    @Override
    public void handleInvisiblePage(View view, float position) {

    }

    @Override
    public void handleLeftPage(View view, float position) {

        ViewHelper.setTranslationX(view, - (view.getWidth() * position));

        // At -0.25 alpha is 0.75.
        ViewHelper.setAlpha(view, (1 + position));
    }

    @Override
    public void handleRightPage(View view, float position) {
        ViewHelper.setTranslationX(view, - (view.getWidth() * position));
        ViewHelper.setAlpha(view, 1 - position);
    }
}
