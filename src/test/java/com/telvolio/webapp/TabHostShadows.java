package com.telvolio.webapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow puts the tab indicators on the host instead of the TabWidget;
 * these empty shadows (named in robolectric.properties) let the real TabHost run.
 */
public class TabHostShadows {

    /**
     * These shadow nothing, so the real TabHost and TabSpec code runs.
     */
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
