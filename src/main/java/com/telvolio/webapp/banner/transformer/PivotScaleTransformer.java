/*
 * Squeezes side pages horizontally toward one edge. A left page scales about its right edge and a
 * right page about its left edge, so the edge nearest the current page stays put while width
 * shrinks with the offset.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Scale the page one side's pivot point
 */
public class PivotScaleTransformer extends BannerTransformer {

    @Override
    public void handleInvisiblePage(View view, float position) {

    }

    @Override
    public void handleLeftPage(View view, float position) {
        ViewHelper.setPivotX(view, view.getWidth());
        ViewHelper.setScaleX(view, 1 + position);
    }

    @Override
    public void handleRightPage(View view, float position) {
        ViewHelper.setPivotX(view, 0);
        ViewHelper.setScaleX(view, 1 - position);
    }
}
