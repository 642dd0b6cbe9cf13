/*
 * Drives the app from its launcher under Robolectric, on the test server that AppTestBase starts.
 * System properties first decide the preferences and saved cars. A loop then builds each activity
 * the app asks to start until none follows. The last screen's texts are printed and its window is
 * drawn into a PNG.
 */
package com.cyteza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyteza.common.SharedPrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: `mvn -q test -Dtest=AppLauncher [-Dguide=1] [-Dlogin=1] [-Dcar=1101]`.
 * Launches the manifest's launcher activity, follows each activity the app starts until a screen
 * stays, prints it and writes target/screenshots/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		// Without -Dguide the guide preference is set to true, as start in AppTestBase does, so
		// the launch begins from the state of a user who has already seen the guide.
		if (System.getProperty("guide") == null) {
			SharedPrefUtils.put(app, "guide", "true");
		}
		if (System.getProperty("login") != null) {
			loginDemo();
		}
		if (System.getProperty("car") != null) {
			// The -Dcar value is passed as a single id, so only one seed model is saved as a car
			// at 8000 km.
			saveCars(System.getProperty("car"));
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = null;
		while (intent != null) {
			System.out.println("start " + intent.getComponent().getClassName());
			Class cls = Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start and resume, so any activity the screen starts during
			// those steps is already queued for nextStarted.
			shown = (Activity) Robolectric.buildActivity(cls, intent).setup().get();
			intent = null;
			// Each round runs 10 ms of main-looper time, so a screen that starts nothing within
			// 500 rounds (5 s of looper time) counts as the one that stays. The intent then
			// remains null and the outer loop ends.
			for (int i = 0; i < 500 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(5);
				intent = nextStarted();
			}
		}
		// For an ActivityGroup such as a tab host, this names its current child activity. The
		// printed texts and the screenshot still cover the whole outer window.
		Activity content = shown instanceof ActivityGroup && ((ActivityGroup) shown).getCurrentActivity() != null
				? ((ActivityGroup) shown).getCurrentActivity() : shown;
		System.out.println("screen " + shown.getClass().getName()
				+ (content != shown ? " showing " + content.getClass().getName() : ""));
		System.out.println("texts " + texts(shown.getWindow().getDecorView()));
		View decor = shown.getWindow().getDecorView();
		// The bitmap takes the decor view's size after setup's layout, and ARGB_8888 keeps full
		// colour in the PNG.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File png = new File("target/screenshots/" + shown.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot " + png);
	}
}
