/*
 * A Handler that holds the application context; its handleMessage body is empty, so messages sent
 * to it have no effect.
 */
package com.cyteza;

import android.os.Handler;
import android.os.Message;

/**
 * Global message handler
 * 
 */
class AppMessageHandler extends Handler {

	final AppContext appContext;

	AppMessageHandler(AppContext appContext){
		this.appContext = appContext;
	}
	@Override
	public void handleMessage(Message msg) {
	}
}
