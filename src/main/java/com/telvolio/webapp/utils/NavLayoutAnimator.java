/*
 * Collapses or expands a bar by animating its layout height over 300 ms with a ValueAnimator. Each
 * animated value is written into the bar's LayoutParams through setHeight. The collapse overload
 * also asks a root view to lay out again on every frame, while the expand overload first makes the
 * bar visible. Neither overload changes visibility at the end, so a collapsed bar stays VISIBLE at
 * height 0.
 */
package com.telvolio.webapp.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 导航栏/底部栏的收起与展开动画(改变高度)
 */
public class NavLayoutAnimator {

    private static final long DURATION = 300;

    /**
     * 把 bar 的高度从 height 收起到 0, 并让 rootView 随之重新布局
     */
    public static void animate(final View bar, final View rootView, int height) {
        ValueAnimator animator = ValueAnimator.ofInt(height, 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(bar, (Integer) animation.getAnimatedValue());
                // Requesting layout on the root each frame lets the surrounding views move into
                // the space the bar gives up.
                rootView.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * 显示 bar 并把高度从 0 展开到 height
     */
    public static void animate(final View bar, int height) {
        // Visibility is set before the first frame, so the bar is drawn growing from height 0.
        bar.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(bar, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private static void setHeight(View bar, int height) {
        // Reuses the bar's existing LayoutParams, so the bar must already have params, usually
        // from being attached to a parent.
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        lp.height = height;
        bar.setLayoutParams(lp);
    }
}
