/*
 * Robolectric tests of how the app starts. Each test starts AppStartActivity from the launcher
 * intent, then uses next() to follow the activities it starts. The prefs a test sets before launch
 * choose the path: the first-run guide, the login choice for a guest, or MainActivity with its
 * tabs for a logged-in user. Other tests cover the crash handler's hand-off to the system handler
 * and the plan download for cars already saved.
 */
package com.cyteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.cyteza.common.SharedPrefUtils;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.model.Cart;
import com.cyteza.ui.GuideActivity;
import com.cyteza.ui.HomeActivity;
import com.cyteza.ui.LoginActivity;
import com.cyteza.ui.MainActivity;
import com.cyteza.ui.MineActivity;
import com.cyteza.ui.PackageActivity;
import com.cyteza.ui.PostActivity;
import com.cyteza.ui.ShopAroundActivity;
import com.cyteza.ui.StartLoginActivity;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	/**
	 * Checks that the launcher intent names AppStartActivity before building it. A changed
	 * launcher entry then fails here, not as a timeout in a later next().
	 */
	private Activity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppStartActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(AppStartActivity.class, launcher).setup().get();
	}

	@Test
	public void firstStartShowsTheGuideOnceThenTheLoginChoice() {
		// Without the "guide" pref the app is expected to open the guide first.
		launch();
		GuideActivity guide = next(GuideActivity.class);
		ViewPager pager = view(guide, R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps to the fourth and last page (index 3) without animation, so that page's iv4 button
		// can be clicked. The click must save "guide" as "true", start the login choice and finish
		// the guide.
		pager.setCurrentItem(3, false);
		view(guide, R.id.iv4).performClick();
		assertEquals("true", SharedPrefUtils.get(app, "guide", ""));
		next(StartLoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void startWithoutUidLeadsToLoginOrIntoTheApp() {
		SharedPrefUtils.put(app, "guide", "true");
		Activity start = launch();
		StartLoginActivity choice = next(StartLoginActivity.class);
		assertTrue(start.isFinishing());
		// nextStarted() takes the LoginActivity intent off the queue without building it. The next
		// started intent is then the one from rl_main, and next(MainActivity.class) reads that
		// one.
		view(choice, R.id.iv_wechat).performClick();
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		view(choice, R.id.rl_main).performClick();
		Activity home = next(MainActivity.class).getCurrentActivity();
		assertTrue(choice.isFinishing());
		// no car yet: the car's tiles are off
		noCar(home);
	}

	@Test
	public void startWithUidShowsEachTabAndDoubleBackExits() {
		SharedPrefUtils.put(app, "guide", "true");
		loginDemo();
		launch();
		main = next(MainActivity.class);
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		assertEquals(PostActivity.class, tab(R.id.rb_post).getClass());
		assertEquals(PackageActivity.class, tab(R.id.rb_package).getClass());
		assertEquals(MineActivity.class, tab(R.id.rb_mine).getClass());
		assertEquals(ShopAroundActivity.class, tab(R.id.rb_service).getClass());
		Activity home = tab(R.id.rb_home);
		assertEquals(HomeActivity.class, home.getClass());
		assertTrue(home.findViewById(R.id.rl_record) != null);

		// The first back press must leave MainActivity running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!main.isFinishing());
		SecurityManager old = System.getSecurityManager();
		// Turns System.exit into a SecurityException carrying the status, so the JVM running the
		// tests survives. checkPermission accepts everything, so other checks still pass,
		// including the one when the old manager is put back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			// The second back press is expected to call System.exit(0) and finish MainActivity.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void aCrashWithOrWithoutAScreenReachesTheSystemHandler() {
		List seen = new ArrayList();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Every exception the crash handler passes on to the default handler is recorded in seen.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
		try {
			Thread.UncaughtExceptionHandler crash = CrashHandler.getInstance();
			RuntimeException ex = new RuntimeException("crash");
			// An empty activity stack makes the first crash happen with no screen open. tab() then
			// opens MainActivity and its Post tab for the second crash.
			ReflectionHelpers.setStaticField(ActivityStack.class, "activities", new Stack());
			crash.uncaughtException(Thread.currentThread(), ex);
			tab(R.id.rb_post);
			crash.uncaughtException(Thread.currentThread(), ex);
			// Both crashes must reach the default handler, in order, as the same exception.
			assertEquals(Arrays.asList(ex, ex), seen);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	@Test
	public void startWithSavedCarsDownloadsEachCarsPlan() {
		SharedPrefUtils.put(app, "guide", "true");
		CarDaoImpl dao = new CarDaoImpl(app);
		// No login here: seed cars 1101 and 1201 are saved at 8000 km before launch.
		saveCars("1101", "1201");
		launch();
		waitFor(() -> dao.getMileageSummary("1201").getMile() > 0);
		waitFor(() -> dao.getMileageSummary("1101").getMile() > 0);
		// The "carids" pref must list the saved ids in this order, joined by commas.
		assertEquals("1101,1201", SharedPrefUtils.get(app, "carids", ""));
		assertTrue(dao.getMileItems("1101", null, null).size() > 1);
		assertTrue(dao.getOptionalCategories("1201").size() > 0);
	}
}
