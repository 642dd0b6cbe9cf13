/*
 * Chooses where the startup screen goes. With an empty guideState it opens the guide page.
 * Otherwise an empty "uid" preference opens the login page, and a stored uid opens the main page.
 * Because every branch starts an activity and then finishes the start activity, Back does not
 * return to the start screen.
 */
package com.cyteza;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyteza.common.SharedPrefUtils;
import com.cyteza.ui.GuideActivity;
import com.cyteza.ui.MainActivity;
import com.cyteza.ui.StartLoginActivity;

class StartHandler extends Handler {

	final AppStartActivity activity;

	StartHandler(AppStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (!"".equals(activity.guideState)) {
			String uid = SharedPrefUtils.get(activity.context, "uid", "").toString();
			if (uid.equals("")) {
				Intent intent = new Intent(activity, StartLoginActivity.class);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(activity, GuideActivity.class);
			activity.startActivity(intent);
		}
		
		activity.finish();
	}
}
