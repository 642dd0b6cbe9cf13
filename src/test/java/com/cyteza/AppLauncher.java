package com.cyteza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyteza.db.CarDaoImpl;
import com.cyteza.model.Detail;
import com.cyteza.common.SharedPrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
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
		if (System.getProperty("guide") == null) {
			SharedPrefUtils.put(app, "guide", "true");
		}
		if (System.getProperty("login") != null) {
			loginDemo();
		}
		if (System.getProperty("car") != null) {
			saveCar(System.getProperty("car"));
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = null;
		while (intent != null) {
			System.out.println("start " + intent.getComponent().getClassName());
			Class cls = Class.forName(intent.getComponent().getClassName());
			shown = (Activity) Robolectric.buildActivity(cls, intent).setup().get();
			intent = null;
			for (int i = 0; i < 500 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(5);
				intent = nextStarted();
			}
		}
		Activity content = shown instanceof ActivityGroup && ((ActivityGroup) shown).getCurrentActivity() != null
				? ((ActivityGroup) shown).getCurrentActivity() : shown;
		System.out.println("screen " + shown.getClass().getName()
				+ (content != shown ? " showing " + content.getClass().getName() : ""));
		System.out.println("texts " + texts(shown.getWindow().getDecorView()));
		View decor = shown.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File png = new File("target/screenshots/" + shown.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot " + png);
	}

	/** Saves the seed data's car model of that id, at 12000 km, as the add-car screens would. */
	private void saveCar(String id) throws Exception {
		JSONObject seed = new JSONObject(new String(
				getClass().getResourceAsStream("/api/seed.json").readAllBytes(), "UTF-8"));
		JSONArray series = seed.getJSONArray("series");
		for (int i = 0; i < series.length(); i++) {
			JSONArray models = series.getJSONObject(i).getJSONArray("models");
			for (int j = 0; j < models.length(); j++) {
				JSONArray m = models.getJSONArray(j);
				if (m.getString(0).equals(id)) {
					JSONObject s = series.getJSONObject(i);
					Detail car = new Detail();
					car.setTitle(s.getString("brand_id"));
					JSONArray brands = seed.getJSONArray("brands");
					for (int b = 0; b < brands.length(); b++) {
						if (brands.getJSONObject(b).getInt("id") == s.getInt("brand_id")) {
							car.setName(brands.getJSONObject(b).getString("name"));
						}
					}
					car.setLevel(server.base() + "/img/brand-" + s.getString("brand_id") + ".png");
					car.setType(s.getString("id"));
					car.setStatus(s.getString("cname"));
					car.setArea(id);
					car.setPrice(s.getString("cname") + " " + m.getString(1) + "款 " + m.getString(2) + " " + m.getString(3));
					car.setUrl(m.getString(3));
					car.setCount(m.getString(2));
					car.setDate(m.getString(1));
					car.setRemark("12000");
					new CarDaoImpl(app).insertCar(car);
					return;
				}
			}
		}
		throw new IllegalArgumentException("no car model " + id);
	}
}
