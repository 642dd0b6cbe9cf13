/*
 * Tests the car flows of the app from end to end against the seed data of the local API server.
 * The flows covered are picking a brand, series and model, committing a mileage, editing and
 * deleting cars, the maintenance manual, the calculator, sharing, and upkeep by series. Each test
 * builds the activities the app asks for through the AppTestBase helpers. It consumes every
 * started intent in order, because next and open assert that the next queued intent is of the
 * expected class. Assertions read the shown texts, the database through CarDaoImpl, and the static
 * AppData that AppTestBase resets before each test.
 */
package com.cyteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.cyteza.common.SharedPrefUtils;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.model.Detail;
import com.cyteza.model.Product;
import com.cyteza.model.Status;
import com.cyteza.ui.BrandsActivity;
import com.cyteza.ui.CounterActivity;
import com.cyteza.ui.MillageActivity;
import com.cyteza.ui.RecordActivity;
import com.cyteza.ui.ShareActivity;
import com.cyteza.ui.ShopActivity;
import com.cyteza.ui.ShopUpkeepAcitivity;
import com.cyteza.widget.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CarsTest extends AppTestBase {

	/**
	 * Set by the private start, or directly by a test after it saves cars. Tests that read it
	 * without either would hit null.
	 */
	CarDaoImpl dao;

	/** Logged in with those cars (series/list model ids) saved, starts the app; returns Home. */
	private Activity start(String... ids) {
		// A new dao is made after the startup state is set up, then the shared start logs the demo
		// user in and saves the cars.
		dao = new CarDaoImpl(app);
		return start(true, ids);
	}

	/** The screens above finish: Android pauses and resumes the one below, then its posted work runs. */
	private static void back(Activity a) {
		// Idling after the resume lets work the resumed screen posted, such as reloading its cars,
		// finish before assertions.
		back(a, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view of data row i. */
	private static View row(ListView lv, int i) {
		// Unlike the base class's row, this returns the view the list is showing now. It is null
		// when that row is scrolled out of view, which is why tests scroll back to the top before
		// using it.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** The first view of that id that a shown page of the pager shows. */
	private static View page(ViewGroup pager, int id) {
		// A ViewPager keeps neighbouring pages as children as well, so the first child that has
		// the id and is shown is taken.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no page shows " + pager.getResources().getResourceEntryName(id));
	}

	private static View in(View root, int id) {
		return root.findViewById(id);
	}

	/**
	 * Consumes the started intent and checks that it opens the brand list in home mode, so that
	 * later calls to next see the intent after it.
	 */
	private static Intent opensBrands() {
		Intent i = nextStarted();
		assertEquals(BrandsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("home", i.getStringExtra("type"));
		return i;
	}

	/** Taps the brand of that row, waits for its series in the drawer; returns the drawer's list. */
	private static XListView series(BrandsActivity brands, int brand) {
		XListView xl = view(brands, R.id.xl_brands);
		// Ten rows is the seed data's brand count once the server's list has replaced any cached
		// one.
		waitFor(() -> rows(xl) == 10);
		// Position and id are brand + 1 because the list has one pull header before the data rows.
		xl.performItemClick(row(xl, brand), brand + 1, brand + 1);
		XListView sizes = view(brands, R.id.xl_carSize);
		waitFor(() -> rows(sizes) > 0);
		// Thirty 16 ms frames are drawn so that the drawer's open animation, driven by drawing,
		// completes before its state is checked.
		pump(brands, 30);
		View drawer = view(brands, R.id.rl_carSize);
		assertTrue(drawer.getVisibility() == View.VISIBLE && ((DrawerLayout) view(brands, R.id.drawer_layout)).isDrawerOpen(drawer));
		return sizes;
	}

	/** Picks the first model of the brand's first series, commits that mileage and waits for its plan. */
	private void addCar(BrandsActivity brands, int brand, String mileage) {
		// The first group row holds the brand's series list, and the first series holds its model
		// rows. The first model's select button opens MillageActivity.
		View models = in(in(row(series(brands, brand), 0), R.id.ll_carList), R.id.ll_carType);
		in(((ViewGroup) models).getChildAt(0), R.id.rl_select).performClick();
		MillageActivity mill = next(MillageActivity.class);
		((EditText) view(mill, R.id.et_mile)).setText(mileage);
		view(mill, R.id.tv_commit).performClick();
		waitFor(() -> mill.isFinishing());
		// A successful commit closes the brand list as well as the mileage screen.
		assertTrue(brands.isFinishing());
	}

	@Test
	public void addACarFromHomeThenFromTheCalculator() {
		// a stale brand list in the cache until a pull reloads it
		SharedPrefUtils.put(app, "http://app.carcare.example/brand/list", "{\"status\":1,\"data\":[{\"id\":\"99\",\"name\":\"旧品牌\","
				+ "\"letter\":\"J\",\"logo\":\"" + server.base() + "/img/brand-99.png\"}]}");
		// The Mine tab's car entry should open the brand list. Its intent is consumed here so the
		// Home flow below starts from an empty queue.
		view(tab(R.id.rb_mine), R.id.rl_car).performClick();
		opensBrands();
		Activity home = tab(R.id.rb_home);
		view(home, R.id.tv_addCar).performClick();
		BrandsActivity brands = next(BrandsActivity.class);
		XListView xl = view(brands, R.id.xl_brands);
		// The stale cached list with its single brand shows first, before the pull.
		assertEquals(1, rows(xl));
		// Dragging 400 px down from the top pulls the list's header far enough to reload from the
		// server, which replaces the single cached brand with ten.
		drag(xl, 100, 50, 100, 450);
		waitFor(() -> rows(xl) == 10);
		shadowOf(Looper.getMainLooper()).idle();
		List shown = texts(xl);
		assertEquals(Arrays.asList("A", "奥迪", "B", "别克", "奔驰"), shown.subList(shown.indexOf("A"), shown.indexOf("A") + 5));
		// the side bar jumps to a letter
		View bar = view(brands, R.id.sidrbar);
		// The touch goes 1.5/27 of the bar's height down, and the next assertion expects that
		// position to jump the list to the B section.
		float b = bar.getHeight() * 1.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, b, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, b, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("B", "别克"), texts(xl.getChildAt(0)));
		// Scrolling back to the top puts brand row 0 on screen for the series helper, which reads
		// visible child views.
		xl.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		// the drawer (hidden by the pull) shows the brand's groups, series and models; headers fold them
		XListView sizes = series(brands, 0);
		View group = row(sizes, 0);
		View seriesRow = ((ViewGroup) in(group, R.id.ll_carList)).getChildAt(0);
		View models = in(seriesRow, R.id.ll_carType);
		assertEquals(Arrays.asList("一汽-大众奥迪", "奥迪A4L", "2015款1.8T自动舒适型", "2015款2.0T自动豪华型", "2014款1.8T自动舒适型"),
				texts(group).subList(0, 5));
		in(seriesRow, R.id.rl_carSize).performClick();
		assertEquals(View.GONE, models.getVisibility());
		in(seriesRow, R.id.rl_carSize).performClick();
		assertEquals(View.VISIBLE, models.getVisibility());
		in(group, R.id.rl_car).performClick();
		assertEquals(View.GONE, in(group, R.id.ll_carList).getVisibility());
		in(group, R.id.rl_car).performClick();

		// commit downloads car/care, saves the car and its plan, closes the brand list
		addCar(brands, 0, "8000");
		dao = new CarDaoImpl(app);
		Detail car = (Detail) dao.getAllCars().get(0);
		assertEquals(Arrays.asList("1101", "8000", "奥迪", "奥迪A4L", "2015"), Arrays.asList(car.getCarId(), car.getMileage(), car.getBrandName(), car.getSeriesName(), car.getYear()));
		// The saved plan for model 1101 holds 24 mileage items, the same count the manual later
		// lists as rows.
		assertEquals(24, dao.getMileItems("1101", null, null).size());

		// Home's carousel with its next-service km, Mine's strip, Post's and Counter's carousels
		back(main);
		// The carousel has 2 pages: the one car and the add page found through rl_add.
		ViewPager cars = view(home, R.id.vp_car);
		assertEquals(2, cars.getAdapter().getCount());
		assertTrue(texts(page(cars, R.id.rl_all)).containsAll(Arrays.asList("奥迪奥迪A4L", "2015款1.8T自动舒适型", "8000")));
		// The car is at 8000 km and the next plan mileage is 10000, so 10000 - 8000 gives 2000km.
		assertEquals("2000km", text(home, R.id.tv_nextkm));
		page(cars, R.id.rl_add).performClick();
		opensBrands();
		Activity mine = tab(R.id.rb_mine);
		LinearLayout strip = view(mine, R.id.ll_car);
		assertEquals(Arrays.asList("奥迪奥迪A4L", "添加车型"), texts(strip));
		in(strip.getChildAt(1), R.id.iv_car).performClick();
		opensBrands();
		Activity post = tab(R.id.rb_post);
		ViewPager postCars = view(post, R.id.vp_car);
		assertEquals(2, postCars.getAdapter().getCount());
		assertEquals("奥迪奥迪A4L", ((TextView) page(postCars, R.id.tv_name)).getText().toString());
		page(postCars, R.id.rl_noCar).performClick();
		opensBrands();
		// The package tab is a web view, so its car picker is reached by calling selCar on the
		// object registered under that JavaScript name.
		Object js = shadowOf((WebView) view(tab(R.id.rb_package), R.id.webview_content)).getJavascriptInterface("baoyang");
		ReflectionHelpers.callInstanceMethod(js, "selCar");
		opensBrands();

		// a second car from the calculator's add page shows there, selected
		view(tab(R.id.rb_home), R.id.rl_counter).performClick();
		CounterActivity counter = next(CounterActivity.class);
		ViewPager counterCars = view(counter, R.id.vp_car);
		assertEquals(2, counterCars.getAdapter().getCount());
		page(counterCars, R.id.rl_noCar).performClick();
		// The counter's add page starts the brand list through the app, so it is built from the
		// queued intent and checked first by opensBrands.
		addCar(Robolectric.buildActivity(BrandsActivity.class, opensBrands()).setup().get(), 1, "3000");
		back(counter);
		// After the second car there are 3 pages, two cars plus the add page. The new car at index
		// 1 is selected.
		assertEquals(3, counterCars.getAdapter().getCount());
		assertEquals(1, counterCars.getCurrentItem());
		assertEquals("英朗", AppData.selectedCar.getSeriesName());
		assertEquals(11, ((ViewGroup) view(counter, R.id.ll_categorie)).getChildCount());
	}

	@Test
	public void brandListTakesTouchesBeforeItLoadsAndKeepsNoRefusal() {
		// The brand list is built directly, without the app starting it.
		Intent intent = new Intent(app, BrandsActivity.class).putExtra("type", "home");
		BrandsActivity brands;
		// The activity is built and the side bar touched while the test holds the store's monitor,
		// before any brand list has arrived. The lock is released before waiting, so the reply can
		// come in afterwards.
		synchronized (ReflectionHelpers.getField(server, "store")) {
			// the server has not answered yet: the side bar does nothing
			brands = Robolectric.buildActivity(BrandsActivity.class, intent).setup().get();
			View bar = view(brands, R.id.sidrbar);
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 2f, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, bar.getHeight() / 2f, 0));
		}
		waitFor(() -> rows(brands, R.id.xl_brands) == 10);
		// a refused reload keeps the list saved for the next visit
		brands.onSuccess("{\"status\":0,\"error\":\"服务器忙\"}", "brands");
		// A fresh brand list still shows ten rows, so the refused reply did not overwrite the list
		// saved earlier.
		assertEquals(10, rows(Robolectric.buildActivity(BrandsActivity.class, intent).setup().get(), R.id.xl_brands));
	}

	@Test
	public void aCarTheServerCannotPlanMayBeCommittedAgain() {
		// The plan mileages and the model are removed from the live server store to make it
		// refuse, then restored from these copies.
		Object store = ReflectionHelpers.getField(server, "store");
		List miles = ReflectionHelpers.getField(store, "planMiles");
		Map models = ReflectionHelpers.getField(store, "modelById");
		List plan = new ArrayList(miles);
		Object audi = models.get(1101);
		view(tab(R.id.rb_home), R.id.tv_addCar).performClick();
		BrandsActivity brands = next(BrandsActivity.class);
		View cars = in(in(row(series(brands, 0), 0), R.id.ll_carList), R.id.ll_carType);
		in(((ViewGroup) cars).getChildAt(0), R.id.rl_select).performClick();
		ActivityController<MillageActivity> c = open(MillageActivity.class);
		MillageActivity mill = c.get();
		type(mill, R.id.et_mile, "8000");
		// no plan for the model yet (an empty one), then the model unknown (status 0)
		miles.clear();
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				models.remove(1101);
			}
			// The toast shadow is cleared each round so that toast() reports this attempt and not
			// the previous one.
			ShadowToast.reset();
			view(mill, R.id.tv_commit).performClick();
			waitFor(() -> view(mill, R.id.rl_progress).getVisibility() == View.GONE);
			assertEquals("该车无法添加", toast());
			// After each refusal both buttons are enabled again, so the user can retry or leave.
			assertTrue(view(mill, R.id.tv_back).isEnabled() && view(mill, R.id.tv_commit).isEnabled());
		}
		// With the plan and the model back, the same screen's third commit succeeds and saves car
		// 1101.
		miles.addAll(plan);
		models.put(1101, audi);
		view(mill, R.id.tv_commit).performClick();
		waitFor(() -> mill.isFinishing());
		assertEquals("1101", ((Detail) new CarDaoImpl(app).getAllCars().get(0)).getCarId());
		// closed, it lets the record service go
		c.pause().stop().destroy();
		// The connection field of the activity must appear among the unbound connections once it
		// is destroyed.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains((ServiceConnection) ReflectionHelpers.getField(mill, "conn")));
	}

	@Test
	public void editACarsMileageFromItsHomeCard() {
		Activity home = start("1101");
		// The car at 8000 km with the next service at 10000 gives 2000km, as on the card.
		assertEquals("2000km", text(home, R.id.tv_nextkm));
		ViewPager cars = view(home, R.id.vp_car);
		page(cars, R.id.rl_all).performClick();
		MillageActivity mill = next(MillageActivity.class);
		EditText et = view(mill, R.id.et_mile);
		assertEquals("8000", et.getText().toString());
		assertEquals("2000km", text(mill, R.id.tv_nextkm));
		view(mill, R.id.rl_add).performClick();
		// Add raises the mileage by 100: 8100 leaves 10000 - 8100 = 1900km.
		assertEquals("1900km", text(mill, R.id.tv_nextkm));
		view(mill, R.id.rl_subtract).performClick();
		view(mill, R.id.rl_subtract).performClick();
		assertEquals("7900", et.getText().toString());
		// Two subtracts give 8100 - 200 = 7900, leaving 10000 - 7900 = 2100km.
		assertEquals("2100km", text(mill, R.id.tv_nextkm));
		et.setText("12000");
		view(mill, R.id.tv_commit).performClick();
		assertTrue(mill.isFinishing());
		back(main);
		// At 12000 km the next plan mileage is 15000, so 15000 - 12000 = 3000km shows on Home
		// after the resume.
		assertEquals("3000km", text(home, R.id.tv_nextkm));
		assertTrue(texts(page(cars, R.id.rl_all)).contains("12000"));
		assertEquals("12000", ((Detail) dao.getAllCars().get(0)).getMileage());
	}

	@Test
	public void deleteACarInMinesEditModeThenEditAgain() {
		start("1101", "1201");
		Activity post = tab(R.id.rb_post);
		Activity mine = tab(R.id.rb_mine);
		LinearLayout strip = view(mine, R.id.ll_car);
		// The strip lists the two cars saved in order, then the add entry.
		assertEquals(Arrays.asList("奥迪奥迪A4L", "奥迪奥迪A6L", "添加车型"), texts(strip));
		view(mine, R.id.rl_edit).performClick();
		assertEquals("完成", text(mine, R.id.tv_edit));
		in(strip.getChildAt(0), R.id.iv_edit).performClick();
		// In edit mode, tapping the first car's edit icon deletes it from the database. Car 1201
		// remains.
		assertEquals(1, dao.getAllCars().size());
		assertEquals("1201", ((Detail) dao.getAllCars().get(0)).getCarId());
		assertEquals(Arrays.asList("奥迪奥迪A6L", "添加车型"), texts(strip));
		assertEquals("编辑", text(mine, R.id.tv_edit));
		// a second tap on 编辑 enters edit mode again
		view(mine, R.id.rl_edit).performClick();
		assertEquals("完成", text(mine, R.id.tv_edit));
		assertTrue(in(strip.getChildAt(0), R.id.iv_edit).isShown());
		view(mine, R.id.rl_edit).performClick();
		assertTrue(!in(strip.getChildAt(0), R.id.iv_edit).isShown());
		// A long press on a car also enters edit mode and shows the edit icons.
		in(strip.getChildAt(0), R.id.iv_car).performLongClick();
		assertTrue(in(strip.getChildAt(0), R.id.iv_edit).isShown());
		ViewPager homeCars = view(tab(R.id.rb_home), R.id.vp_car);
		assertEquals(2, homeCars.getAdapter().getCount());
		// With car 1101 gone, the selected car is the remaining 1201, and the Home and Post
		// carousels each have one car page plus the add page.
		assertEquals("1201", AppData.selectedCar.getCarId());
		tab(R.id.rb_post);
		assertEquals(2, ((ViewPager) view(post, R.id.vp_car)).getAdapter().getCount());
	}

	@Test
	public void maintenanceManualOfTheSelectedCar() {
		Activity home = start("1101");
		view(home, R.id.rl_record).performClick();
		RecordActivity record = next(RecordActivity.class);
		XListView xl = view(record, R.id.xlistview);
		// 24 rows is the plan's item count for model 1101.
		waitFor(() -> rows(xl) == 24);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("奥迪奥迪A4L", text(record, R.id.tv_name));
		// the lowest mileage is free; items numbered, required then conditional, with their prices
		assertEquals(Arrays.asList("5000km", "必须保养项目", "1.机油", "2.机油滤清器", "￥0"), texts(row(xl, 0)).subList(0, 5));
		assertEquals(Arrays.asList("10000km", "必须保养项目", "1.机油", "2.机油滤清器", "￥488"), texts(row(xl, 1)).subList(0, 5));
		assertEquals(Arrays.asList("视检查而定的项目", "1.空气滤清器", "2.空调滤清器", "￥272"), texts(in(row(xl, 1), R.id.ll_noRequire)));
		// the car is at 8000 km: 10000 is its next service
		assertEquals(R.drawable.point_gray, shadowOf(((ImageView) in(row(xl, 0), R.id.iv_point)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.point_orange, shadowOf(((ImageView) in(row(xl, 1), R.id.iv_point)).getDrawable()).getCreatedFromResId());
		view(record, R.id.rl_dialog).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getWindow().findViewById(R.id.iv_close).performClick();
		assertTrue(!dialog.isShowing());
		page((ViewGroup) in(row(xl, 1), R.id.ll_require), R.id.rl_order).performClick();
		assertEquals(ShopActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Platform.shared collects the share params that are sent. It is cleared so that only the
		// four shares below are counted.
		Platform.shared.clear();
		view(record, R.id.tv_share).performClick();
		ShareActivity share = next(ShareActivity.class);
		for (int id : new int[] {R.id.rl_sina, R.id.rl_weixinhaoyou, R.id.rl_weixinpengyouquan, R.id.rl_weixinshoucang}) {
			view(share, id).performClick();
		}
		assertEquals("分享成功", toast());
		assertTrue(share.isFinishing());
		List got = new ArrayList();
		for (Object o : Platform.shared) {
			Platform.ShareParams p = (Platform.ShareParams) o;
			// Each share must carry the same link and image data. The platform, title and text are
			// then compared in the order of the taps.
			assertTrue(p.url.equals("http://www.baidu.com/") && p.imageData != null);
			got.add(p.platform + "|" + p.title + "|" + p.text);
		}
		assertEquals(Arrays.asList("SinaWeibo|优途分享|分享  http://www.baidu.com/ ", "Wechat|优途分享|分享",
				"WechatMoments|分享|分享", "WechatFavorite|优途分享|分享"), got);
	}

	@Test
	public void maintenanceCalculatorPricesARangeWithChosenItems() {
		Activity home = start("1101");
		view(home, R.id.rl_counter).performClick();
		ActivityController<CounterActivity> c = open(CounterActivity.class);
		CounterActivity counter = c.get();
		// One car page plus the add page.
		assertEquals(2, ((ViewPager) view(counter, R.id.vp_car)).getAdapter().getCount());
		ViewGroup items = view(counter, R.id.ll_categorie);
		assertEquals(11, items.getChildCount());
		assertEquals("空气滤清器", ((TextView) in(items.getChildAt(0), R.id.tv_name)).getText().toString());
		in(items.getChildAt(0), R.id.rl_check).performClick();
		in(items.getChildAt(1), R.id.rl_check).performClick();
		in(items.getChildAt(0), R.id.rl_check).performClick();
		// Item 0 is tapped on, item 1 on, and item 0 off again, so only item 1's id, 4, stays
		// chosen.
		assertEquals(Arrays.asList(4), AppData.carList);
		((EditText) view(counter, R.id.et_mile_small)).setText("5000");
		((EditText) view(counter, R.id.et_mile_large)).setText("20000");
		view(counter, R.id.tv_ensure).performClick();
		RecordActivity record = next(RecordActivity.class);
		XListView xl = view(record, R.id.xlistview);
		// The range 5000 to 20000 covers the plan mileages 5000, 10000, 15000 and 20000, four
		// rows.
		waitFor(() -> rows(xl) == 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5000-20000km", text(record, R.id.tv_mile));
		// required at 10000, 15000, 20000 (3 x 488) and the chosen 空调滤清器 at 10000 and 20000 (2 x 144)
		assertEquals("￥1752", text(record, R.id.tv_price));
		assertEquals(Arrays.asList("视检查而定的项目", "1.空调滤清器", "￥144"), texts(in(row(xl, 1), R.id.ll_noRequire)));

		// the calculator closed, Home's manual shows every item again
		view(counter, R.id.rl_back).performClick();
		// The calculator's back closes it, and the controller runs the rest of its lifecycle so
		// its chosen items no longer apply to Home's manual.
		c.pause().stop().destroy();
		view(home, R.id.rl_record).performClick();
		XListView all = view(next(RecordActivity.class), R.id.xlistview);
		waitFor(() -> rows(all) == 24);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("视检查而定的项目", "1.空气滤清器", "2.空调滤清器", "￥272"), texts(in(row(all, 1), R.id.ll_noRequire)));
	}

	@Test
	public void calculatorWithNoCarChosenYetThenACarWithoutItems() {
		// Without start, no car is selected and no activity chain exists. The counter is built
		// directly.
		saveCars("1101", "1201");
		// A plan is saved only for 1101, with item 1 required and item 3 not.
		new CarDaoImpl(app).saveCarDetails(Arrays.asList(item(1, "机油", 1, 100), item(3, "空气滤清器", 0, 50)),
				Arrays.asList(mile(5000, "1,3")));
		CounterActivity counter = Robolectric.buildActivity(CounterActivity.class).setup().get();
		ViewGroup items = view(counter, R.id.ll_categorie);
		assertEquals("1101", AppData.selectedCar.getCarId());
		// The one row matches the single saved item with required 0.
		assertEquals(1, items.getChildCount());
		// 1201's plan is not saved yet: its page lists no items
		((ViewPager) view(counter, R.id.vp_car)).setCurrentItem(1);
		assertEquals("1201", AppData.selectedCar.getCarId());
		// 1201 has no saved plan, so switching the pager to it selects it and empties the item
		// list.
		assertEquals(0, items.getChildCount());
	}

	@Test
	public void upkeepBySeriesFromTheServiceTab() {
		// Service mode is set by the tab's intent extra. In it, tapping a series opens upkeep
		// instead of showing its models.
		view(tab(R.id.rb_service), R.id.ll_selectAll).performClick();
		Intent intent = nextStarted();
		assertEquals("service", intent.getStringExtra("type"));
		BrandsActivity brands = Robolectric.buildActivity(BrandsActivity.class, intent).setup().get();
		View group = row(series(brands, 0), 0);
		View seriesRow = ((ViewGroup) in(group, R.id.ll_carList)).getChildAt(0);
		assertTrue(!in(seriesRow, R.id.ll_carType).isShown());
		in(seriesRow, R.id.rl_carSize).performClick();
		ShopUpkeepAcitivity upkeep = next(ShopUpkeepAcitivity.class);
		ViewGroup cares = view(upkeep, R.id.ll_care);
		// Four rows are expected for the models of the first series.
		waitFor(() -> cares.getChildCount() == 4);
		assertEquals(Arrays.asList("奥迪A4L", "年均保养花费：￥1295", "推荐使用全合成机油"),
				Arrays.asList(text(upkeep, R.id.tv_car), text(upkeep, R.id.tv_price), text(upkeep, R.id.tv_suggest)));
		assertEquals(Arrays.asList("奥迪A4L 2015款 1.8T 自动舒适型", "大保养:￥5704, 小保养:￥488"), texts(cares.getChildAt(0)));
		view(upkeep, R.id.rl_suggest).performClick();
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).get(1).toString().startsWith("A4L的EA888"));
		in(cares.getChildAt(0), R.id.rl_root).performClick();
		RecordActivity record = next(RecordActivity.class);
		XListView xl = view(record, R.id.xlistview);
		waitFor(() -> rows(xl) == 24);
		assertEquals("一汽-大众奥迪奥迪A4L", text(record, R.id.tv_name));
		// with no car of one's own, 预约保养 lists the shops for any car
		row(record, R.id.xlistview, 0).findViewById(R.id.rl_order).performClick();
		// ShopActivity hosts its lists as child activities in a LocalActivityManager. Both the 4S
		// and brand lists must load rows.
		LocalActivityManager lam = ReflectionHelpers.getField(next(ShopActivity.class), "manager");
		Activity s4 = lam.getActivity("intent_4s"), brand = lam.getActivity("intent_brand");
		waitFor(() -> rows(s4, R.id.xListView) > 0 && rows(brand, R.id.xListView) > 0);
	}

	/**
	 * Builds a plan item for car 1101 with the given id, name, required flag and price, for
	 * saveCarDetails.
	 */
	private Product item(int id, String name, int required, double price) {
		Product p = new Product();
		p.setCarId("1101");
		p.setId(id);
		p.setName(name);
		p.setRequired(required);
		p.setPrice(price);
		p.setImage(server.base() + "/img/category-" + id + ".png");
		return p;
	}

	/**
	 * Builds a plan mileage for car 1101, listing the ids of its items separated by commas.
	 */
	private static Status mile(int mile, String items) {
		Status s = new Status();
		s.setCarId("1101");
		s.setMile(mile);
		s.setItems(items);
		return s;
	}

	@Test
	public void refusesBadMileagesAndRangesAndCountsChosenItemsOfAnyId() {
		Activity home = start("1101");
		page((ViewPager) view(home, R.id.vp_car), R.id.rl_all).performClick();
		MillageActivity mill = next(MillageActivity.class);
		EditText et = view(mill, R.id.et_mile);
		// An empty field gives the empty-mileage toast, and a leading zero gives the input-error
		// toast. Neither commits.
		for (String bad : new String[] {"", "08000"}) {
			et.setText(bad);
			ShadowToast.reset();
			view(mill, R.id.tv_commit).performClick();
			assertEquals(bad.startsWith("0") ? "输入有误" : "里程不能为空", toast());
		}
		assertTrue(!mill.isFinishing());
		assertEquals("8000", ((Detail) dao.getAllCars().get(0)).getMileage());

		// a plan without mileages is not saved and leaves no transaction open; then one whose
		// optional item has an id above 127
		assertFalse(dao.saveCarDetails(Arrays.asList(item(1, "机油", 1, 100)), new ArrayList()));
		// Item 200 is outside the range that Integer.valueOf caches, so the chosen-item toggle
		// below works only if ids are compared by value.
		dao.saveCarDetails(Arrays.asList(item(1, "机油", 1, 100), item(200, "空调清洗", 0, 50)),
				Arrays.asList(mile(5000, "1"), mile(10000, "1,200")));
		view(home, R.id.rl_counter).performClick();
		CounterActivity counter = next(CounterActivity.class);
		EditText from = view(counter, R.id.et_mile_small);
		EditText to = view(counter, R.id.et_mile_large);
		// Each row gives from, to and the expected toast: an equal pair, a from with an empty to,
		// and a leading zero.
		String[][] bad = {{"20000", "20000", "最小公里数不能等于大于最大公里数"}, {"70000", "", "最小公里数不能等于大于最大公里数"}, {"05000", "", "最小公里数输入有误"}};
		for (String[] b : bad) {
			from.setText(b[0]);
			to.setText(b[1]);
			ShadowToast.reset();
			view(counter, R.id.tv_ensure).performClick();
			assertEquals(b[2], toast());
			// None of the bad ranges may open the record screen.
			assertNull(nextStarted());
		}
		View check = in(((ViewGroup) view(counter, R.id.ll_categorie)).getChildAt(0), R.id.rl_check);
		check.performClick();
		check.performClick();
		check.performClick();
		// Three taps turn the item on, off and on again, so id 200 is chosen once.
		assertEquals(Arrays.asList(200), AppData.carList);
		from.setText("");
		view(counter, R.id.tv_ensure).performClick();
		RecordActivity record = next(RecordActivity.class);
		XListView xl = view(record, R.id.xlistview);
		waitFor(() -> rows(xl) == 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Both fields are empty, so the range defaults to 0-60000km and covers the plan's 5000 and
		// 10000 mileages as two rows.
		assertEquals("0-60000km", text(record, R.id.tv_mile));
		// The lowest mileage is free, so 5000 adds 0. 10000 adds the required 100 plus the chosen
		// 50, for 150.
		assertEquals("￥150", text(record, R.id.tv_price));
		assertEquals(Arrays.asList("视检查而定的项目", "1.空调清洗", "￥50"), texts(in(row(xl, 1), R.id.ll_noRequire)));
	}
}
