/*
 * Adds nothing to FragmentTabHost; both constructors pass straight through, and the AttributeSet
 * one lets layouts declare it in XML.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 底部标签栏，每个标签承载一个 Fragment（@android:id/tabhost）
 */
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
