package com.bellevan.dionline;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test-environment fix (named in robolectric.properties): Robolectric's built-in ShadowTabHost fakes
 * addTab() by adding the indicator to the TabHost itself instead of its TabWidget, so
 * getTabWidget().getChildTabViewAt(i) is null (HomeActivity.initTabHost). These shadows implement
 * nothing, so TabHost and TabSpec run their real framework code, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
