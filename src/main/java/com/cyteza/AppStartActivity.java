/*
 * Runs the startup screen. onCreate checks for updates, starts push, shows the start layout, binds
 * DownLoadRecordService, reads the "guide" preference into guideState and then starts a
 * StartupThread given this activity. When the binding completes, StartServiceConnection stores the
 * service and calls saveCarIds. StartHandler later reads guideState and the "uid" preference to
 * choose the next screen. Both collaborators are created in the constructor, so they exist before
 * onCreate uses them.
 */
package com.cyteza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.cyteza.model.Detail;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.service.DownLoadRecordService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

/**
 * App start activity, show options below:
 * 
 * 1. Guide page 
 * 2. Login page 
 * 3. Main page
 * 
 */
public class AppStartActivity extends Activity {

	Context context = this;
	DownLoadRecordService recordService;

	String guideState;

	boolean serviceBound = false;
	private ServiceConnection serviceConnection;
	Handler handler;
	private List records;
	private CarDao recordDao;

	/**
	 * The connection and handler hold this activity, so they must be built here, before
	 * bindService in onCreate needs the connection.
	 */
	public AppStartActivity() {
		this.serviceConnection = new StartServiceConnection(this);
		this.handler = new StartHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UmengUpdateAgent.update(this);

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);

		this.recordDao = new CarDaoImpl(context);

		Intent serviceIntent = new Intent(this, DownLoadRecordService.class);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		// StartHandler reads this value to choose between the guide page and the login or main
		// page, so it is set before the thread starts.
		guideState = SharedPrefUtils.get(context, "guide", "").toString();

		new StartupThread(this).start();
	}

	/**
	 * Joins the car ids of all stored cars with commas and no trailing comma. For example, ids 3,
	 * 7 and 9 give "3,7,9". The result is saved under "carids" and passed to the service. With no
	 * cars, nothing is saved and the service is not called. This needs recordService, which
	 * StartServiceConnection sets just before calling it.
	 */
	public void saveCarIds() {
		records = recordDao.getAllCars();
		StringBuffer carIdsBuffer = new StringBuffer();
		if (records.size() > 0) {
			for (int i = 0; i < records.size(); i++) {
				if (i == records.size() - 1)
					carIdsBuffer.append(((Detail) records.get(i)).getCarId());
				else
					carIdsBuffer.append(((Detail) records.get(i)).getCarId() + ",");
			}

			SharedPrefUtils.put(context, "carids", carIdsBuffer.toString());

			recordService.loadCareRecords(carIdsBuffer.toString(), context);
		}

	}

	@Override
	public void onDestroy() {
		// Unbind only while the connection reports bound, because StartServiceConnection clears
		// the flag on disconnect.
		if (serviceBound)
			unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
