package com.calriria.mall;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost and TabSpec run under Robolectric (robolectric.properties names
 * both). Robolectric's ShadowTabHost keeps the tab indicators out of the TabWidget, so
 * a tap on a tab, and MainActivity's own performClick on one, would select nothing.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
