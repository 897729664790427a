/*
 * ViewPager page transformer that sorts each page by its position and hands it to one of three
 * subclass hooks. Position 0 is the current page, -1 is one page to the left and 1 is one page to
 * the right.
 */
package com.telvolio.webapp.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 轮播页切换动画的基类: 按页面位置把每一页交给左页、右页或不可见页处理。
 */
public abstract class BannerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // A page more than one page away on either side, for example at -1.5 or 2, is off screen.
        if (position < -1 || position > 1) {
            handleInvisiblePage(view, position);
        } else if (position <= 0) {
            handleLeftPage(view, position);
        } else {
            handleRightPage(view, position);
        }
    }

    public abstract void handleInvisiblePage(View view, float position);

    public abstract void handleLeftPage(View view, float position);

    public abstract void handleRightPage(View view, float position);
}
