package com.cyteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import api.ApiServer;

import com.cyteza.common.SharedPrefUtils;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.model.Detail;
import com.cyteza.service.DownLoadRecordService;
import com.cyteza.ui.MainActivity;
import com.cyteza.ui.StartLoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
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

	/** Saves those car models of the seed data at 8000 km, with the fields MillageActivity saves. */
	protected void saveCars(String... ids) {
		Object store = ReflectionHelpers.getField(server, "store");
		Map models = ReflectionHelpers.getField(store, "modelById");
		Map brands = ReflectionHelpers.getField(store, "brandById");
		Map series = ReflectionHelpers.getField(store, "seriesById");
		CarDaoImpl dao = new CarDaoImpl(app);
		for (String id : ids) {
			JSONObject m = (JSONObject) models.get(Integer.valueOf(id));
			Detail car = new Detail();
			car.setBrandId("" + m.optInt("brand_id"));
			car.setBrandName(((JSONObject) brands.get(m.optInt("brand_id"))).optString("name"));
			car.setBrandUrl(server.base() + "/img/brand-" + m.optInt("brand_id") + ".png");
			car.setSeriesId("" + m.optInt("series_id"));
			car.setSeriesName(((JSONObject) series.get(m.optInt("series_id"))).optString("cname"));
			car.setCarId(id);
			car.setCarName(m.optString("name"));
			car.setYear("" + m.optInt("year"));
			car.setTrim(m.optString("type"));
			car.setPicUrl(server.base() + "/img/car-" + id + ".png");
			car.setDisplacement(m.optString("engine_displacement"));
			car.setTime(" 2015-06-18 09:30:00 ");
			car.setMileage("8000");
			dao.insertCar(car);
		}
	}

	/**
	 * With the guide seen, logged in or not and those cars saved, starts the app from its launcher (a guest
	 * through the login choice) and waits for each car's plan; returns Home.
	 */
	protected Activity start(boolean login, String... ids) {
		SharedPrefUtils.put(app, "guide", "true");
		if (login) {
			loginDemo();
		}
		saveCars(ids);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(AppStartActivity.class, launcher).setup();
		if (!login) {
			view(next(StartLoginActivity.class), R.id.rl_main).performClick();
		}
		main = next(MainActivity.class);
		CarDaoImpl dao = new CarDaoImpl(app);
		for (String id : ids) {
			waitFor(() -> dao.getMileageSummary(id).getMile() > 0);
		}
		return main.getCurrentActivity();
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
	protected <T extends Activity> T next(Class<T> cls) {
		return open(cls).get();
	}

	/** As next, returning the controller that drives the activity's lifecycle. */
	protected static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup();
	}

	/** As next, then waits for the activity's spinner (rl_progress) to go. */
	protected <T extends Activity> T load(Class<T> cls) {
		final T a = next(cls);
		waitFor(() -> view(a, R.id.rl_progress).getVisibility() == View.GONE);
		return a;
	}

	/**
	 * The screen above a closed (closed, when given, must be finishing): Android pauses and resumes a,
	 * meanwhile handing closed's result to caller, the tab that asked for it, when given.
	 */
	protected static void back(Activity a, Activity caller, Activity closed) {
		if (closed != null) {
			assertTrue(closed.isFinishing());
		}
		Instrumentation ins = ShadowInstrumentation.getInstrumentation();
		ins.callActivityOnPause(a);
		if (caller != null) {
			result(caller, closed);
		}
		ins.callActivityOnResume(a);
	}

	/** Hands the closed activity's result code and data to the one that started it for a result. */
	protected static void result(Activity caller, Activity closed) {
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	/** Home with no car: its manual, booking and calculator tiles off, with their _none art, and the no-car text. */
	protected static void noCar(Activity home) {
		int[] tiles = {R.id.rl_record, R.id.rl_shop, R.id.rl_counter};
		int[] icons = {R.id.iv_record, R.id.iv_shop, R.id.iv_counter};
		int[] art = {R.drawable.keepfit_book_none, R.drawable.keepfit_order_none, R.drawable.keepfit_counter_none};
		for (int i = 0; i < 3; i++) {
			assertFalse(view(home, tiles[i]).isEnabled());
			assertEquals(art[i], shadowOf(((ImageView) view(home, icons[i])).getDrawable()).getCreatedFromResId());
		}
		assertEquals(View.VISIBLE, view(home, R.id.tv_nextkm_none).getVisibility());
		assertEquals(View.GONE, view(home, R.id.ll_nextkm).getVisibility());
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

	/** The text of that TextView under the view. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of that TextView of the activity, failing when it is absent. */
	protected static String text(Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/** Types the text into that EditText. */
	protected static void type(Activity a, int id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	/** Rows the list shows without its headers and footers (XListView's pull header and more footer); -1 without adapter. */
	protected static int rows(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Rows of that list of the activity, as rows(ListView). */
	protected static int rows(Activity a, int listId) {
		return rows((ListView) view(a, listId));
	}

	/** A new view of data row i of that list, made by its adapter. */
	protected static View row(Activity a, int listId, int i) {
		ListView lv = view(a, listId);
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** Frames of the activity's window: idles 16 ms and draws, as drawing drives scrollers. */
	protected static void pump(Activity a, int frames) {
		View decor = a.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888));
		for (int i = 0; i < frames; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	/** Drags the view with a finger from (x0, y0) to (x1, y1) in ten moves, 20 ms apart (a list's header grows by layout). */
	protected static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The saved setting of that key, or "". */
	protected static String pref(String key) {
		return SharedPrefUtils.get(RuntimeEnvironment.getApplication(), key, "").toString();
	}

	/** The text of the latest toast. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Confirms the call dialog; returns the number it showed after checking the dial intent. */
	protected static String dial() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String tel = text(dialog.getWindow().getDecorView(), R.id.tv_tel);
		dialog.findViewById(R.id.rl_ensure).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
		return tel;
	}

	/** The last code the server made for that mobile (it sends no SMS; it keeps and prints it). */
	protected String code(String mobile) {
		Object store = ReflectionHelpers.getField(server, "store");
		Map codes = ReflectionHelpers.getField(store, "captchas");
		waitFor(() -> {
			synchronized (store) {
				return codes.containsKey(mobile);
			}
		});
		synchronized (store) {
			return ((JSONObject) codes.get(mobile)).optString("code");
		}
	}
}
