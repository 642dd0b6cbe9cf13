/*
 * Prepares a Looper for this thread and runs its message loop, which keeps the thread alive until
 * the looper quits.
 */
package com.cyteza;

import android.os.Looper;

class LooperThread extends Thread {

	final CrashHandler crashHandler;

	LooperThread(CrashHandler crashHandler) {
		this.crashHandler = crashHandler;
	}

	@Override
	public void run() {
		Looper.prepare();
		Looper.loop();
	}
}
