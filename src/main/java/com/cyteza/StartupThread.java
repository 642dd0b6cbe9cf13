package com.cyteza;

/**
 * Keeps the start screen up for the splash time, then lets StartHandler route on.
 */
class StartupThread extends Thread {

	// Long enough for the record service bind in onCreate to complete first.
	private static final long SPLASH_TIME = 2500;

	final AppStartActivity activity;

	StartupThread(AppStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(SPLASH_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(0);
	}
}
