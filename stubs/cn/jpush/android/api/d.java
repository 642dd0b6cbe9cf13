package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK (not available here). There is no push server: a push
 * message arrives as the broadcast below (action h_2, JSON payload in extra x), sent by a test
 * (HomeContentTest), and BcbPushReceiver handles it as it would a real one.
 */
public class d {

	/** Action of a custom push message. */
	public static final String h_2 = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** Extra holding the message's JSON payload. */
	public static final String x = "cn.jpush.android.EXTRA";
	/** Extra holding the notification id (int). */
	public static final String y = "cn.jpush.android.NOTIFICATION_ID";
	/** Extra holding the connection state (boolean). */
	public static final String l_2 = "cn.jpush.android.CONNECTION_CHANGE";

	public static void a(boolean debugMode) {
	}

	public static void a(Context ctx) {
	}
}
