/*
 * Static logging and check helpers; logVerbose writes to Log.v under TAG, which is public and can
 * be reassigned.
 */
package com.cyteza.widget;

import android.util.Log;

public class DebugUtil {
	public static String TAG = "AppDebug";

	private static boolean verboseEnabled = false;
	private static boolean traceEnabled = false;
	private static boolean debugEnabled = false;

	public static void logVerbose(String msg) {
		Log.v(TAG, msg);
	}

	public static boolean isNull(Object obj) {
		return obj == null;
	}

	/**
	 * True only when all bits of flag are set: flags 6 with flag 2 gives true, and flag 0 always
	 * gives true.
	 */
	public static boolean hasFlag(int flags, int flag) {
		return ((flags & flag) == flag);
	}
}
