/*
 * Robolectric tests that drive the app's shop screens against the base class's test server. They
 * cover a shop's package lists, a package's detail, the two-step booking form and the order list
 * under Mine. The helpers chain together: start logs in with a car and a location, shop opens the
 * shop pager and the first shop of one page, and combo goes on to a named package. pick drives the
 * wheel dialog of the booking form, and orders reads what the server stored so a test can check
 * what a booking sent. Each test polls with waitFor after a tap whose result loads asynchronously,
 * so assertions only see settled screens.
 */
package com.cyteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyteza.common.SharedPrefUtils;
import com.cyteza.ui.LoginActivity;
import com.cyteza.ui.ShopActivity;
import com.cyteza.ui.ShopAllPackageActivity;
import com.cyteza.ui.ShopComboDetailAcitivity;
import com.cyteza.ui.ShopDetailActivity;
import com.cyteza.ui.ShopEvaluateAcitivity;
import com.cyteza.ui.ShopFavoriteAcitivity;
import com.cyteza.ui.ShopMyPackageActivity;
import com.cyteza.ui.ShopOrderDetailAcitivity;
import com.cyteza.ui.ShopOrderListAcitivity;
import com.cyteza.ui.ShopOrderOneActivity;
import com.cyteza.ui.ShopOrderTwoActivity;
import com.cyteza.ui.WebViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Packages of a shop, booking one, and the orders under Mine. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AppTestBase {

	/** Logs in with car 1101 (奥迪A4L) at 8000 km, starts the app from its launcher and waits for the car's plan. */
	private void start() {
		// The location goes into the prefs before start, so it is already there when the first
		// shop lists load.
		SharedPrefUtils.put(app, "lat", "39.91");
		SharedPrefUtils.put(app, "lng", "116.40");
		start(true, "1101");
	}

	/** Home's shop pager, the first shop of that page (the nearest), its detail loaded. */
	private ShopDetailActivity shop(int radio, String page) {
		// Tapping rl_shop on the main container's current screen opens the shop pager; next is
		// handed the class that tap is expected to start.
		view(main.getCurrentActivity(), R.id.rl_shop).performClick();
		ShopActivity sa = next(ShopActivity.class);
		view(sa, radio).performClick();
		// The pager hosts its pages in a LocalActivityManager kept in the private field "manager",
		// read reflectively; page is the id a page was registered under, such as "intent_4s".
		final Activity p = ((LocalActivityManager) ReflectionHelpers.getField(sa, "manager")).getActivity(page);
		// Lists load asynchronously, so the wait for at least one row keeps the tap below from
		// hitting an empty list.
		waitFor(() -> rows(p, R.id.xListView) > 0);
		// The tap goes to the row's rl_root child, the view these tests tap to open any row.
		row(p, R.id.xListView, 0).findViewById(R.id.rl_root).performClick();
		// load is handed the detail class; the tests read the detail's fields only after it
		// returns.
		return load(ShopDetailActivity.class);
	}

	/** The package of that name, opened from the 4S page's first shop (the nearest Audi dealer). */
	private ShopComboDetailAcitivity combo(String name) {
		// Always goes through the 4S page, so packages listed only on another page, such as the
		// visit page, are reached through shop instead, as the step-two test does.
		named(view(shop(R.id.rb_4s, "intent_4s"), R.id.ll_combo), name).findViewById(R.id.rl_root).performClick();
		return load(ShopComboDetailAcitivity.class);
	}

	/** The row of that list showing that name. */
	private static View named(ViewGroup rows, String name) {
		// Scans only the direct children and compares each one's tv_name text; with duplicate
		// names, the first row wins.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(text(rows.getChildAt(i), R.id.tv_name))) {
				return rows.getChildAt(i);
			}
		}
		// A missing row fails the test with the sought name as the message.
		throw new AssertionError(name);
	}

	/** In the open wheel dialog: drags the wheel up by that many rows (slowly, no fling), draws it and confirms. */
	private static void pick(int rows) {
		// Takes the latest dialog shown, so it must be called right after the tap that opened the
		// wheel.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Idling the main looper lets the dialog lay out first; with the wheel still at height
		// zero, dy below would be 0 and no row would move.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = dialog.getWindow().getDecorView();
		View wheel = dialog.findViewById(R.id.day);
		// One row is taken as a fifth of the wheel's height, multiplied before dividing so integer
		// rounding happens once; a 250 px wheel and rows = 1 give dy = 50, and rows = 0 gives 0,
		// so only the down and up events are sent and the middle row stays chosen.
		int dy = rows * wheel.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		// The finger goes down at (50, 150); every later event is measured from this y.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
		for (int y = 1; y <= dy; y++) {
			// Each move is one pixel higher and 100 ms later, so the drag runs at about 10 px per
			// second.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + y * 100, MotionEvent.ACTION_MOVE, 50, 150 - y, 0));
		}
		// The up event lands at the last move's y, 100 ms later, so the release adds no distance.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + dy * 100 + 100, MotionEvent.ACTION_UP, 50, 150 - dy, 0));
		// the wheel hands on the text of the row it drew in the middle
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		// The ensure button confirms the row just drawn; the assertion checks that confirming also
		// closed the dialog.
		dialog.findViewById(R.id.bt_ensure).performClick();
		assertFalse(dialog.isShowing());
	}

	/** The orders the server holds. */
	private List orders() {
		// The server keeps its orders in a list inside its private "store" object; both are read
		// reflectively, and callers cast the entries to JSONObject. The orders-list test locks
		// that store while it edits an entry.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "orders");
	}

	/**
	 * Sends a plain GET and returns the body as UTF-8, so a test can call server endpoints the way
	 * another client would; try-with-resources closes the stream even when reading fails.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void packagesOfAShopOpenTheirDetailFromEachList() {
		start();
		ShopDetailActivity d = shop(R.id.rb_4s, "intent_4s");
		ViewGroup combo = view(d, R.id.ll_combo);
		// The 4S shop's detail shows three packages.
		assertEquals(3, combo.getChildCount());
		combo.getChildAt(1).findViewById(R.id.rl_root).performClick();
		// The detail opened from the middle package carries that package's name.
		assertEquals(text(combo.getChildAt(1), R.id.tv_name), text(load(ShopComboDetailAcitivity.class), R.id.tv_name));

		// all packages: packages and bundles, discounts, single offers (these only call the shop)
		view(d, R.id.rl_combo_all).performClick();
		ShopAllPackageActivity all = load(ShopAllPackageActivity.class);
		// The section counts are shown in full-width brackets: four packages and bundles, one
		// discount.
		assertEquals("（4）", text(all, R.id.tv_packages));
		assertEquals("（1）", text(all, R.id.tv_discounts));
		ViewGroup offers = view(all, R.id.ll_offers_item);
		assertEquals(5, offers.getChildCount());
		offers.getChildAt(0).findViewById(R.id.rl_root).performClick();
		// A single offer has no detail screen; tapping it dials the shop's number, which dial()
		// returns.
		assertEquals("010-65761234", dial());
		View pack = ((ViewGroup) view(all, R.id.ll_packages_item)).getChildAt(0);
		// The package row lists the car models it suits after the "适合车型：" label.
		assertEquals("适合车型：奥迪A4L、奥迪A6L、奥迪Q7", text(pack, R.id.tv_car));
		pack.findViewById(R.id.rl_root).performClick();
		assertEquals(text(pack, R.id.tv_name), text(load(ShopComboDetailAcitivity.class), R.id.tv_name));

		// the packages for the car's next service
		view(d, R.id.rl_combo).performClick();
		final ShopMyPackageActivity mine = next(ShopMyPackageActivity.class);
		assertEquals("适合我的套餐", text(mine, R.id.tv_head));
		// This only waits until rows() gives a count, so the header can be checked against
		// whatever the list holds.
		waitFor(() -> rows(mine, R.id.xlistview) >= 0);
		// The detail's tv_combo must show the same count the car's package list holds.
		assertEquals("适合我的（" + rows(mine, R.id.xlistview) + "）", text(d, R.id.tv_combo));
		View top = row(mine, R.id.xlistview, 0);
		// The list's first row must show every text of the first package on the detail, in the
		// same order.
		assertEquals(texts(combo.getChildAt(0)), texts(top));
		top.findViewById(R.id.rl_root).performClick();
		assertEquals(text(top, R.id.tv_name), text(load(ShopComboDetailAcitivity.class), R.id.tv_name));
	}

	@Test
	public void comboDetailShowsAPackageABundleOrADiscountAndBooksItOnceLoggedIn() {
		start();
		ShopDetailActivity d = shop(R.id.rb_4s, "intent_4s");
		View first = named(view(d, R.id.ll_combo), "原厂小保养套餐");
		first.findViewById(R.id.rl_root).performClick();
		ShopComboDetailAcitivity c = load(ShopComboDetailAcitivity.class);
		// A plain package shows its name, unlike the bundle below, which hides its price field.
		assertEquals(View.VISIBLE, view(c, R.id.tv_name).getVisibility());
		assertEquals(List.of("原厂小保养套餐", text(first, R.id.tv_price), "更换原厂机油和机油滤清器，免费全车38项安全检测",
				"含原厂机油、原厂机油滤清器及工时费"), List.of(text(c, R.id.tv_name), text(c, R.id.tv_price),
				text(c, R.id.tv_package), text(c, R.id.tv_exinfo)));
		// tips "1,2,3,6": a full row of three, then one
		assertEquals(List.of("原厂配件保障", "支持到店付款", "预约免排队", "30天/三千公里质保"), texts(view(c, R.id.ll_tips)));
		// The vp_car pager holds two pages for this package.
		assertEquals(2, ((ViewPager) view(c, R.id.vp_car)).getAdapter().getCount());
		// the work days of the next seven (today only while a slot is left)
		assertTrue(AppData.pendingList.size() >= 6);
		// Each day reads as year 年, month 月 and day 日 with zero-padded digits.
		assertTrue(((String) AppData.pendingList.get(0)).matches("\\d{4}年\\d{2}月\\d{2}日"));

		// a bundle: a line per offer and their total; a discount: its days, hours and rates
		view(d, R.id.rl_combo_all).performClick();
		ShopAllPackageActivity all = load(ShopAllPackageActivity.class);
		View bundle = named(view(all, R.id.ll_packages_item), "机油机滤组合优惠");
		bundle.findViewById(R.id.rl_root).performClick();
		ShopComboDetailAcitivity b = load(ShopComboDetailAcitivity.class);
		assertEquals("机油机滤组合优惠", text(b, R.id.tv_name));
		// A bundle hides tv_price and lists a line per offer in ll_price instead.
		assertEquals(View.GONE, view(b, R.id.tv_price).getVisibility());
		assertEquals(List.of("原厂机油(4L)", "原厂机油滤清器"), List.of(text(((ViewGroup) view(b, R.id.ll_price)).getChildAt(0),
				R.id.tv_name), text(((ViewGroup) view(b, R.id.ll_price)).getChildAt(1), R.id.tv_name)));
		// The bundle's total must equal the price its row showed in the all-packages list.
		assertEquals(text(bundle, R.id.tv_price), text(b, R.id.tv_totalPrice));
		View discount = ((ViewGroup) view(all, R.id.ll_discounts_item)).getChildAt(0);
		discount.findViewById(R.id.rl_root).performClick();
		ShopComboDetailAcitivity disc = load(ShopComboDetailAcitivity.class);
		// For a discount, the detail shows weekdays, hours, the labour rate in tv_gongshi and the
		// pay rate in tv_pay.
		assertEquals(List.of("保养工时折扣", "周一至周五", "09:00-17:00", "8", "9.5"), List.of(text(disc, R.id.tv_name),
				text(disc, R.id.tv_date), text(disc, R.id.tv_time), text(disc, R.id.tv_gongshi), text(disc, R.id.tv_pay)));

		// a guest is sent to log in; logged in, the discount is booked to be settled at the shop
		SharedPrefUtils.put(app, "uid", "");
		// With uid emptied the app treats the user as a guest, so booking starts LoginActivity
		// instead of the form.
		view(disc, R.id.tv_order).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// After loginDemo the same button opens step one of the booking.
		loginDemo();
		view(disc, R.id.tv_order).performClick();
		ShopOrderOneActivity one = next(ShopOrderOneActivity.class);
		// tv_car joins the brand, the model (whose name already begins with the brand) and the
		// offer name. On this screen, tv_time carries the discount's name and tv_distance its
		// price.
		assertEquals(List.of("预约4S店", "奥迪奥迪A4L保养工时折扣", "到店结算", "保养工时折扣", text(discount, R.id.tv_price)),
				List.of(text(one, R.id.tv_head), text(one, R.id.tv_car), text(one, R.id.tv_type), text(one, R.id.tv_time),
						text(one, R.id.tv_distance)));
	}

	@Test
	public void withoutACarAFavouriteShopListsItsPackagesAndBooksThePackageAlone() {
		start();
		final ShopDetailActivity d = shop(R.id.rb_4s, "intent_4s");
		// The shop is made a favourite first, because the favourites list is the only way back to
		// it once the car is gone.
		view(d, R.id.ll_favorite).performClick();
		waitFor(() -> "已收藏".equals(text(d, R.id.tv_love)));
		// the last car goes in Mine's edit mode: Home has none
		Activity mine = tab(R.id.rb_mine);
		// rl_edit puts Mine into edit mode; iv_edit on the first car row removes that car.
		view(mine, R.id.rl_edit).performClick();
		((ViewGroup) view(mine, R.id.ll_car)).getChildAt(0).findViewById(R.id.iv_edit).performClick();
		// noCar checks that Home now shows no car.
		noCar(tab(R.id.rb_home));

		tab(R.id.rb_mine);
		// The favourites list is opened from the same Mine screen after switching back to its tab.
		view(mine, R.id.rl_favorite).performClick();
		final Activity list = next(ShopFavoriteAcitivity.class);
		waitFor(() -> rows(list, R.id.xlistview) > 0);
		row(list, R.id.xlistview, 0).findViewById(R.id.rl_root).performClick();
		ShopDetailActivity fav = load(ShopDetailActivity.class);
		view(fav, R.id.rl_combo).performClick();
		final ShopMyPackageActivity my = next(ShopMyPackageActivity.class);
		// Even with no car, the "my packages" list of the favourite shop has rows.
		waitFor(() -> rows(my, R.id.xlistview) > 0);
		view(fav, R.id.rl_combo_all).performClick();
		ShopAllPackageActivity all = load(ShopAllPackageActivity.class);
		named(view(all, R.id.ll_packages_item), "原厂小保养套餐").findViewById(R.id.rl_root).performClick();
		view(load(ShopComboDetailAcitivity.class), R.id.tv_order).performClick();
		ShopOrderOneActivity one = next(ShopOrderOneActivity.class);
		// With no car, tv_car holds just the package name.
		assertEquals("原厂小保养套餐", text(one, R.id.tv_car));
		type(one, R.id.et_name, "张先生");
		type(one, R.id.et_tel, "13800008000");
		view(one, R.id.tv_getcode).performClick();
		// code asks the test server for the code it issued to that phone.
		type(one, R.id.et_code, code("13800008000"));
		view(one, R.id.tv_next).performClick();
		ShopOrderTwoActivity two = next(ShopOrderTwoActivity.class);
		// With no car there is no mileage to prefill, so et_mile stays empty.
		assertEquals(List.of("原厂小保养套餐", ""), List.of(text(two, R.id.tv_car), text(two, R.id.et_mile)));
	}

	@Test
	public void bookingStepOneCountsDownAndRefusesABadPhoneAnEmptyFieldOrAWrongCode() {
		start();
		ShopComboDetailAcitivity c = combo("原厂小保养套餐");
		view(c, R.id.tv_order).performClick();
		final ShopOrderOneActivity one = next(ShopOrderOneActivity.class);
		assertEquals(List.of("预约4S店", "奥迪奥迪A4L原厂小保养套餐", text(c, R.id.tv_price)),
				List.of(text(one, R.id.tv_head), text(one, R.id.tv_car), text(one, R.id.tv_price)));
		// The checks run in order: name first, then phone, then code, so each toast shows the
		// first field still missing.
		view(one, R.id.tv_next).performClick();
		assertEquals("用户昵称不能为空", toast());
		type(one, R.id.et_name, "张先生");
		view(one, R.id.tv_next).performClick();
		assertEquals("手机号不能为空", toast());
		// Asking for a code with no phone is refused with its own message.
		view(one, R.id.tv_getcode).performClick();
		assertEquals("请填写手机号", toast());
		// A ten-digit number fails the format check, and the button stays enabled because no code
		// was sent.
		type(one, R.id.et_tel, "1380000800");
		view(one, R.id.tv_getcode).performClick();
		assertEquals("手机号格式不正确", toast());
		assertTrue(view(one, R.id.tv_getcode).isEnabled());
		type(one, R.id.et_tel, "13800008000");
		view(one, R.id.tv_next).performClick();
		assertEquals("请填写验证码", toast());

		// the code goes out; the button counts down from 60 s, then offers a new code
		view(one, R.id.tv_getcode).performClick();
		// Once a code goes out, the button is disabled for the countdown.
		assertFalse(view(one, R.id.tv_getcode).isEnabled());
		// A label in the fifties shows the countdown is ticking below 60.
		waitFor(() -> text(one, R.id.tv_getcode).matches("5\\d秒后重新获取"));
		assertFalse(view(one, R.id.tv_getcode).isEnabled());
		// Setting the private field "time" to 0 skips the rest of the countdown; the next tick
		// restores the label and enables the button.
		ReflectionHelpers.setField(one, "time", 0);
		waitFor(() -> text(one, R.id.tv_getcode).equals("获取短信验证码"));
		assertTrue(view(one, R.id.tv_getcode).isEnabled());

		String code = code("13800008000");
		// The wrong code always differs from the real one: if the real one is 000000, 111111 is
		// typed.
		type(one, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		view(one, R.id.tv_next).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code starts no screen.
		assertNull(nextStarted());
		type(one, R.id.et_code, code);
		view(one, R.id.tv_next).performClick();
		ShopOrderTwoActivity two = next(ShopOrderTwoActivity.class);
		// Step two prefills the car's 8000 km mileage.
		assertEquals(List.of("预约4S店", "奥迪奥迪A4L原厂小保养套餐", "8000"),
				List.of(text(two, R.id.tv_head), text(two, R.id.tv_car), text(two, R.id.et_mile)));
	}

	@Test
	public void bookingStepTwoSendsTheVisitAddressAndRefusesAMissingOrPastTimeOrPlate() throws Exception {
		start();
		// The visit page's shop is used, so step two shows the visit fields.
		ShopDetailActivity d = shop(R.id.rb_visit, "intent_visit");
		named(view(d, R.id.ll_combo), "上门三滤更换").findViewById(R.id.rl_root).performClick();
		view(load(ShopComboDetailAcitivity.class), R.id.tv_order).performClick();
		ShopOrderOneActivity one = next(ShopOrderOneActivity.class);
		type(one, R.id.et_name, "张先生");
		type(one, R.id.et_tel, "13800008000");
		view(one, R.id.tv_getcode).performClick();
		type(one, R.id.et_code, code("13800008000"));
		view(one, R.id.tv_next).performClick();
		final ShopOrderTwoActivity two = next(ShopOrderTwoActivity.class);
		// tv_visitName shows the shop's name from the detail.
		assertEquals(List.of("预约上门保养店", text(d, R.id.tv_name)), List.of(text(two, R.id.tv_head), text(two, R.id.tv_visitName)));
		// The address section is shown for a visit booking.
		assertEquals(View.VISIBLE, view(two, R.id.ll_address).getVisibility());

		view(two, R.id.tv_order).performClick();
		// Without a date, the booking is refused.
		assertEquals("请选择日期", toast());
		// Clearing the toasts ensures the next check sees a fresh toast, not the one just
		// asserted.
		ShadowToast.reset();
		view(two, R.id.tv_hour).performClick();
		// The hour wheel also refuses to open before a date is picked.
		assertEquals("请选择日期", toast());
		// the second work day, then its first free slot
		view(two, R.id.tv_day).performClick();
		// pick(1) moves the wheel one row down the list, to the second day in AppData.pendingList.
		pick(1);
		String day = (String) AppData.pendingList.get(1);
		// The field shows the day with 年 and 月 turned into dashes and 日 into a trailing space.
		assertEquals(day.replace("年", "-").replace("月", "-").replace("日", " "), text(two, R.id.tv_day));
		// AppData.historyList fills with that day's free slots asynchronously after the day is
		// picked.
		waitFor(() -> AppData.historyList.size() > 0);
		String slot = (String) AppData.historyList.get(0);
		view(two, R.id.tv_order).performClick();
		assertEquals("请选择时间", toast());
		view(two, R.id.tv_hour).performClick();
		// pick(0) keeps the middle row, the first slot.
		pick(0);
		assertEquals(slot, text(two, R.id.tv_hour));
		view(two, R.id.tv_order).performClick();
		// With date and time set, the plate is checked next, then the address.
		assertEquals("车牌号不能为空", toast());
		type(two, R.id.et_carNo, "京A12345");
		view(two, R.id.tv_order).performClick();
		assertEquals("地址不能为空", toast());
		type(two, R.id.et_address, "朝阳区望京街1号");
		type(two, R.id.et_message, "请电话联系");
		// a day that has passed while the screen stayed open, then a time the parse refuses: no order goes out
		String picked = text(two, R.id.tv_day);
		((TextView) view(two, R.id.tv_day)).setText(new SimpleDateFormat("yyyy-MM-dd ").format(new Date(
				System.currentTimeMillis() - 86400000)));
		view(two, R.id.tv_order).performClick();
		// A day before today is refused before any order is sent.
		assertEquals("预约时间不能小与当前时间", toast());
		((TextView) view(two, R.id.tv_day)).setText(picked);
		((TextView) view(two, R.id.tv_hour)).setText("9点");
		view(two, R.id.tv_order).performClick();
		// "9点" does not parse as a time, so this attempt is refused too.
		assertEquals("时间输入错误", toast());
		((TextView) view(two, R.id.tv_hour)).setText(slot);
		view(two, R.id.tv_order).performClick();
		// On success the rl_order panel replaces the fl_order form.
		waitFor(() -> view(two, R.id.rl_order).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(two, R.id.fl_order).getVisibility());
		// Booking also finishes step one.
		assertTrue(one.isFinishing());

		// Exactly one order reached the server, so none of the refused attempts sent anything.
		assertEquals(1, orders().size());
		JSONObject order = (JSONObject) orders().get(0);
		// start_date is in seconds, hence ×1000; formatting it back must equal the picked day and
		// slot, so the slot reads as HH:mm.
		assertEquals(day + " " + slot, new SimpleDateFormat("yyyy年MM月dd日 HH:mm")
				.format(new Date(order.getLong("start_date") * 1000)));
		assertEquals(List.of("张先生", "13800008000", "京A12345", "8000", "朝阳区望京街1号", "请电话联系", "上门三滤更换"),
				List.of(order.getString("real_name"), order.getString("tel"), order.getString("car_number"),
						order.getString("car_km"), order.getString("address"), order.getString("message"),
						order.getString("name")));
		// tv_success opens the order's detail and finishes step two.
		view(two, R.id.tv_success).performClick();
		ShopOrderDetailAcitivity detail = load(ShopOrderDetailAcitivity.class);
		assertEquals("订单编号：" + order.getString("oid"), text(detail, R.id.tv_order));
		assertTrue(two.isFinishing());
	}

	@Test
	public void mineListsOrdersByPageWhoseDetailDialsCancelsOrTakesAReview() throws Exception {
		start();
		Activity mine = tab(R.id.rb_mine);
		view(mine, R.id.rl_order).performClick();
		ShopOrderListAcitivity list = load(ShopOrderListAcitivity.class);
		// With no orders the list shows rl_empty and hides the list view.
		assertEquals(View.VISIBLE, view(list, R.id.rl_empty).getVisibility());
		assertEquals(View.GONE, view(list, R.id.xlistview).getVisibility());

		// eleven bookings; the newest has begun by now (finished)
		long start = System.currentTimeMillis() / 1000 + 2 * 86400;
		// Eleven orders make one more than a page of ten, so a second page carries one.
		for (int i = 0; i < 11; i++) {
			get(server.base() + "/order/create-package?uid=1001&shop_id=1&package_id=1&start_date=" + start
					+ "&real_name=a&tel=13800008000&car_number=1&car_km=1");
		}
		// The store is locked while an entry is edited, because the server reads it from its own
		// thread.
		Object store = ReflectionHelpers.getField(server, "store");
		synchronized (store) {
			((JSONObject) orders().get(10)).put("start_date", start - 3 * 86400);
		}
		view(mine, R.id.rl_order).performClick();
		final ShopOrderListAcitivity all = load(ShopOrderListAcitivity.class);
		// The first page holds ten rows.
		assertEquals(10, rows(all, R.id.xlistview));
		ListView lv = view(all, R.id.xlistview);
		// a load that fails (the server out of reach) is asked for again by the next one
		SharedPrefUtils.put(app, "server", server.base() + "/down");
		// The footer is the adapter's last position; the view getView builds for it asks for the
		// next page when clicked.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> "网络异常".equals(toast()));
		SharedPrefUtils.put(app, "server", server.base());
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		// After the server pref is restored, the retried load brings the eleventh row.
		waitFor(() -> rows(all, R.id.xlistview) == 11);
		// The list is newest first: row 0 is the eleventh order and row 1 the tenth, which is
		// orders().get(9).
		JSONObject order = (JSONObject) orders().get(9);
		View row = row(all, R.id.xlistview, 1);
		assertEquals(List.of("订单编号：" + order.getString("oid"), "已下单", "原厂小保养套餐", new SimpleDateFormat(
				"yyyy-MM-dd HH:mm").format(new Date(order.getLong("created_at") * 1000))), List.of(text(row, R.id.tv_order),
				text(row, R.id.tv_type), text(row, R.id.tv_name), text(row, R.id.tv_time)));
		row.findViewById(R.id.ll_root).performClick();
		ShopOrderDetailAcitivity d = load(ShopOrderDetailAcitivity.class);
		assertEquals(List.of("订单编号：" + order.getString("oid"), "已下单", "下单时间：" + text(row, R.id.tv_time),
				"北京华驰奥迪4S店", "原厂小保养套餐", "￥" + order.getString("price")), List.of(text(d, R.id.tv_order),
				text(d, R.id.tv_type), text(d, R.id.tv_time), text(d, R.id.tv_shop), text(d, R.id.tv_name), text(d, R.id.tv_price)));
		// For a placed order, tv_evaluate reads 咨询 and dials the shop.
		assertEquals("咨询", text(d, R.id.tv_evaluate));
		view(d, R.id.tv_evaluate).performClick();
		assertEquals("010-65761234", dial());

		// the server's button: its cancel page in the WebView
		view(d, R.id.tv_button).performClick();
		// tv_button opens a WebView for the page the server names.
		WebViewActivity web = next(WebViewActivity.class);
		String url = shadowOf((WebView) view(web, R.id.webview_content)).getLastLoadedUrl();
		// The URL is the server's cancel page for this order's oid.
		assertTrue(url, url.startsWith(server.base() + "/order/cancel?") && url.contains("oid=" + order.getString("oid")));
		// the page the WebView loads cancels the order
		get(url);
		// Reopening the list reloads it, so the cancel shows.
		view(mine, R.id.rl_order).performClick();
		list = load(ShopOrderListAcitivity.class);
		assertEquals("已取消", text(row(list, R.id.xlistview, 1), R.id.tv_type));

		// the finished one takes a review, then shows it was reviewed
		assertEquals("已完成", text(row(list, R.id.xlistview, 0), R.id.tv_type));
		// Row 0 is the order moved three days back, now one day past its start (e.g. now + 172800
		// − 259200 = now − 86400 s), so it shows as finished.
		row(list, R.id.xlistview, 0).findViewById(R.id.ll_root).performClick();
		final ShopOrderDetailAcitivity done = load(ShopOrderDetailAcitivity.class);
		assertEquals(List.of("已完成", "评价"), List.of(text(done, R.id.tv_type), text(done, R.id.tv_evaluate)));
		// A finished order has no server button, and tv_evaluate turns into the review button.
		assertEquals(View.GONE, view(done, R.id.tv_button).getVisibility());
		view(done, R.id.tv_evaluate).performClick();
		final ShopEvaluateAcitivity ev = next(ShopEvaluateAcitivity.class);
		((RatingBar) view(ev, R.id.rb_user)).setRating(4.5f);
		type(ev, R.id.tv_content, "保养很及时，服务周到");
		view(ev, R.id.tv_commit).performClick();
		// The review screen finishes once the server accepts the review.
		waitFor(() -> ev.isFinishing());
		// result hands the review screen's result back to the detail, which reloads.
		result(done, ev);
		waitFor(() -> "已评价".equals(text(done, R.id.tv_type)));
		// Once reviewed, the button goes back to 咨询.
		assertEquals("咨询", text(done, R.id.tv_evaluate));
	}
}
