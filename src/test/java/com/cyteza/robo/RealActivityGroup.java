package com.cyteza.robo;

import android.app.ActivityGroup;
import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Removes Robolectric's ShadowActivityGroup (fake getCurrentActivity): the real code runs. */
@SuppressWarnings("deprecation")
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealParentActivity {
	/** Removes Robolectric's ShadowTabActivity (fake getTabHost/getTabWidget). */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {}
}
