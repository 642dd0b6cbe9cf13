/*
 * Keeps one process-wide stack of activities behind a lazily created single instance. Push adds an
 * activity on top, currentActivity reads the top, and finishActivity takes a given activity out of
 * the stack and finishes it. The backing stack is static and is created on the first push.
 */
package com.cyteza;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity stack
 * 
 */
public class ActivityStack {

	private ActivityStack() {

	}

	private static Stack activities;
	private static ActivityStack instance;

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void push(Activity activity) {
		if (activities == null) {
			activities = new Stack();
		}
		activities.add(activity);
	}

	public Activity currentActivity() {
		// null before the first push and after the last activity left
		return activities == null || activities.isEmpty() ? null : (Activity) activities.lastElement();
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activity.finish();
		}

	}
}
