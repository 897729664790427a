/*
 * Flips side pages about the vertical axis as they move. Each side page is translated by −width ×
 * position and rotated by 180 × position degrees, then made invisible once it is more than half a
 * page out.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 翻转
 */
public class FlipTransformer extends BannerTransformer {

    @Override
    public void handleInvisiblePage(View view, float position) {

    }

    @Override
    public void handleLeftPage(View view, float position) {

        ViewHelper.setTranslationX(view, -view.getWidth() * position);
        ViewHelper.setRotationY(view, 180f * position);

        // At -0.5 the page has turned 90 degrees and is edge-on; from there on it is hidden.
        if (position > -0.5) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleRightPage(View view, float position) {
        ViewHelper.setTranslationX(view, -view.getWidth() * position);
        ViewHelper.setRotationY(view, 180f * position);

        if (position < 0.5) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
