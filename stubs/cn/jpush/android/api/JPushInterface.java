package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK (not available here). There is no push server: a push
 * message arrives as the broadcast below (action ACTION_MESSAGE_RECEIVED, JSON payload in
 * extra EXTRA_EXTRA), sent by a test (HomeContentTest), and BcbPushReceiver handles it as it
 * would a real one.
 */
public class JPushInterface {

	/** Action of a custom push message. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** Extra holding the message's JSON payload. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** Extra holding the notification id (int). */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	/** Extra holding the connection state (boolean). */
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	public static void setDebugMode(boolean debugMode) {
	}

	public static void init(Context ctx) {
	}
}
