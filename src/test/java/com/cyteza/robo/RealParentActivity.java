package com.cyteza.robo;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowActivity.getParent() returns only what a test set, so a child started by
 * LocalActivityManager would see null although Activity.attach() set mParent: fall back to it.
 */
@Implements(Activity.class)
public class RealParentActivity extends ShadowActivity {
	@RealObject private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity p = super.getParent();
		return p != null ? p : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
	}
}
