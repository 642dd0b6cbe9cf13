package com.cyteza;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Application: installs the crash handler and gives the app's package info.
 */
public class AppContext extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Uncaught exceptions go to CrashHandler, which builds a report for the current activity.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
	}

	/**
	 * Version name and code of this app, as the package manager gives them; null if the package cannot be read.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
}
