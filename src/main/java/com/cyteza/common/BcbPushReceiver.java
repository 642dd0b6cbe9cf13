/*
 * Handles JPush broadcasts: every intent is logged with its extras, and a custom message whose
 * extra JSON has a url field opens WebViewActivity on that url, while other actions are only
 * logged.
 */
package com.cyteza.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyteza.ui.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BcbPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("BcbPush",
				"[BcbPushReceiver] onReceive - " + intent.getAction()
						+ ", extras: " + dumpExtras(bundle));

		if (intent.getAction().equals(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED)) {
			JSONObject extras = null;
			String message = null;
			String url = null;

			if (bundle.keySet().contains(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA)) {
				message = bundle.getString(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA);

				// The push payload is JSON carrying the page to open
				try {
					extras = new JSONObject(message);
					// getString throws JSONException when url is missing, so no activity starts
					// and the stack trace is printed instead.
					url = extras.getString("url");

					Intent webviewIntent = new Intent(context,
							WebViewActivity.class);
					webviewIntent.putExtra("url", url);
					// A receiver's context is not an Activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					webviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(webviewIntent);
					Log.d("BcbPush", "[BcbPushReceiver] find url -"
							+ url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds one log line per extra, reading the notification id as an int, the connection-change
	 * flag as a boolean and every other key as a string.
	 */
	private static String dumpExtras(Bundle b) {
		StringBuilder sb = new StringBuilder();
		for (String key : b.keySet()) {
			if (key.equals(cn.jpush.android.api.JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + b.getInt(key));
			} else if (key.equals(cn.jpush.android.api.JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + b.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + b.getString(key));
			}
		}
		return sb.toString();
	}
}
