package com.cyteza.robo;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's fake ShadowTabHost (it only records TabSpecs, creates no indicator views
 * and never starts a tab's Intent): every TabHost method runs for real.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/** Same for TabHost.TabSpec (Robolectric's ShadowTabSpec fakes setIndicator/setContent). */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}
}
