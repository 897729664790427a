package com.telvolio.webapp.banner.transformer;

import android.view.View;

/**
 * 缩放比例 & 透明度渐变
 */
public class ZoomFadeTransformer extends BannerTransformer {

    private float minScale = 0.8f;

    @Override
    public void handleInvisiblePage(View view, float position) {
        com.a.a.a_2.a(view, 0);
    }

    /**
     * Left page always gets the same fixed values, so a reused page keeps nothing from an earlier
     * right-side state.
     */
    @Override
    public void handleLeftPage(View view, float position) {
        com.a.a.a_2.a(view, 1f);
        com.a.a.a_2.h(view, 0);
        com.a.a.a_2.f(view, 1f);
        com.a.a.a_2.g(view, 1f);
    }

    @Override
    public void handleRightPage(View view, float position) {
        com.a.a.a_2.a(view,  1-position);
        com.a.a.a_2.h(view, -( view.getWidth() * position));

        // Worked values: at position 0.5, scaleFactor is 0.8 + 0.2 * 0.5 = 0.9, and the first
        // value is 0.5.
        float scaleFactor = minScale
                + (1 - minScale) * (1 - position);

        com.a.a.a_2.f(view, scaleFactor);
        com.a.a.a_2.g(view, scaleFactor);
    }
}
