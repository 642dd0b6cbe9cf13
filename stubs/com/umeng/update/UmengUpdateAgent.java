package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK (not available here). The app asks it once at start to
 * check for a newer version; there is no update server, so it never finds one.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
