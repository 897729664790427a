/*
 * Records the X position where each touch starts and compares it with the X position where it
 * ends. When a leftward swipe longer than the system touch slop ends on the last page, it calls
 * the LastPageListener. Every event is still passed on to ViewPager, so normal paging and dragging
 * are unchanged.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 引导页 ViewPager：在最后一页继续向左滑动时回调 LastPageListener
 */
public class GuideViewPager extends ViewPager {

    public interface LastPageListener {
        void onTouchLast();
    }

    private LastPageListener lastPageListener;
    private float downX;
    private int touchSlop;

    public GuideViewPager(Context context) {
        this(context, null);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLastPagerListener(LastPageListener listener) {
        this.lastPageListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is not masked, so only the plain DOWN and UP actions match; events from a
        // second finger carry other action values and are ignored.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                //最后一页向左滑
                if (getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1
                        && downX - ev.getX() > touchSlop && lastPageListener != null) {
                    // For example, a touch that goes down at x=500 and up at x=300 is a 200 px
                    // leftward swipe. It fires when 200 exceeds the slop, the current item is
                    // count - 1, and a listener is set.
                    lastPageListener.onTouchLast();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
