package com.cyteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.ApiServer;

import com.cyteza.common.SharedPrefUtils;
import com.cyteza.service.DownLoadRecordService;
import com.cyteza.ui.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as Android would under Robolectric: a fresh API server on 127.0.0.1 per test, the
 * "server" setting pointing at it, the record service bound for real, and the activities the app
 * starts followed one by one.
 */
public abstract class AppTestBase {

	protected Application app;
	protected ApiServer server;

	@Before
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
		server = ApiServer.start();
		SharedPrefUtils.put(app, "server", server.base());
		// the JVM keeps the app's static state between tests: start each one from a clean process
		AppData.selectedCar = null;
		AppData.carList = null;
		AppData.items = null;
		AppData.historyList.clear();
		AppData.pendingList.clear();
		ReflectionHelpers.setStaticField(com.cyteza.image.StringCache.class, "instance", null);
		ReflectionHelpers.setStaticField(com.cyteza.image.BitmapCache.class, "instance", null);
		// bindService reaches the real DownLoadRecordService
		DownLoadRecordService service = Robolectric.setupService(DownLoadRecordService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownLoadRecordService.class), service.onBind(null));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Puts the login prefs of the seed data's demo user, as a login does. */
	protected void loginDemo() {
		SharedPrefUtils.put(app, "uid", "1001");
		SharedPrefUtils.put(app, "u_name", "车主8000");
		SharedPrefUtils.put(app, "avatar", "");
		SharedPrefUtils.put(app, "u_mobile", "13800008000");
	}

	/** Opens MainActivity as StartHandler does, then the tab of that bottom radio; returns the tab's activity. */
	protected Activity tab(int radioId) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		}
		((android.widget.RadioButton) view(main, radioId)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		return main.getCurrentActivity();
	}

	protected MainActivity main;

	/** Runs the main looper until cond holds (background HTTP replies come in), at most 15 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.nanoTime() + 15_000_000_000L;
		while (!cond.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity of that class and starts it as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> cls) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** Finds the view of that id in the activity, failing when it is absent. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
		return (T) v;
	}

	/** Every shown text under the view, in order. */
	public static List texts(View v) {
		List out = new ArrayList();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
