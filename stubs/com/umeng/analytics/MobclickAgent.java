package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK (not available here): keeps the page sessions and
 * events it is given in memory instead of reporting them.
 */
public class MobclickAgent {

	/** Every event id given to onEvent, in order. */
	public static final List events = new ArrayList();

	/** The context whose page is open, null between onPause and the next onResume. */
	public static Context current;

	public static void onResume(Context context) {
		current = context;
	}

	public static void onPause(Context context) {
		if (current == context) {
			current = null;
		}
	}

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}
}
