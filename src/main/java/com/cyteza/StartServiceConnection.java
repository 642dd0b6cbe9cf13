/*
 * Links the startup activity to DownLoadRecordService. On connect, it takes the service from the
 * local binder, marks the binding as bound and runs saveCarIds. The service must be stored before
 * that call, because saveCarIds uses it. On disconnect it clears the flag, so onDestroy skips
 * unbinding.
 */
package com.cyteza;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyteza.service.DownLoadRecordService;

class StartServiceConnection implements ServiceConnection {

	final AppStartActivity activity;

	StartServiceConnection(AppStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		this.activity.recordService = ((DownLoadRecordService.LocalBinder) service).getService();
		this.activity.serviceBound = true;
		this.activity.saveCarIds();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		this.activity.serviceBound = false;
	}
}
