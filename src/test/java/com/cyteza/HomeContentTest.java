/*
 * Drives the app's main screens under Robolectric and checks what they show and start: the home
 * banner pager and recommendations, location fixes and the city picker, the Post and Package tabs,
 * push broadcasts, the message list and the About page. Each test opens a tab or activity and
 * feeds it input such as a simulated location fix, touch events, WebViewClient callbacks,
 * reflective bridge calls or broadcasts. It then runs the main looper and asserts on views,
 * preferences, dialogs and started intents. Several tests point the "server" preference at a path
 * under /none so that requests fail, then restore it to test the success path on the same screen.
 */
package com.cyteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.cyteza.common.SharedPrefUtils;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.ui.AboutActivity;
import com.cyteza.ui.BrandsActivity;
import com.cyteza.ui.CityActivity;
import com.cyteza.ui.LoginActivity;
import com.cyteza.ui.MessageActivity;
import com.cyteza.ui.ShopOrderListAcitivity;
import com.cyteza.ui.WebViewActivity;
import com.cyteza.view.PageIndicator;
import com.cyteza.widget.XListView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home's banners and recommendations, location and city, the Post and Package tabs, push, messages, about. */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest extends AppTestBase {

	/** The platform reports a network fix to the activity's LocationManager. */
	private void fix(Activity a, double lat, double lng) {
		// The network provider is enabled before the fix is simulated, and the fix is stamped with
		// the current wall-clock and elapsed time so that it reads as a fresh reading.
		LocationManager lm = (LocationManager) a.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		// Idling the main looper runs the location callbacks posted there, so the caller can
		// assert on their effects right after this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView web(Activity a, int id) {
		return view(a, id);
	}

	private static String url(Activity a, int id) {
		// This is the last URL given to loadUrl as recorded by the shadow, which also covers the
		// javascript: URLs the screens inject after a page finishes.
		return shadowOf(web(a, id)).getLastLoadedUrl();
	}

	/** The next started activity: its class, and its "url" extra. */
	private static String startedUrl(Class cls) {
		Intent i = nextStarted();
		// The test fails if the next intent targets another class. The result is null when the
		// intent has no "url" extra, and several tests assert that null to check a plain start of
		// the login, city or order screen.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i.getStringExtra("url");
	}

	private static Object call(Object bridge, String method) {
		// The no-argument method is invoked by reflection on the JavaScript interface object, the
		// same way the page's script would call it, without any JavaScript engine.
		return ReflectionHelpers.callInstanceMethod(bridge, method);
	}

	@Test
	public void bannersFillTheAdPagerThatAdvancesAndOpensTheirPage() {
		Activity home = tab(R.id.rb_home);
		ViewPager ad = view(home, R.id.vp_ad);
		// The adapter is set only after the banner data arrives, so the test waits for it before
		// counting pages.
		waitFor(() -> ad.getAdapter() != null);
		assertEquals(4, ad.getAdapter().getCount());
		ViewGroup point = view(home, R.id.rl_point);
		// The page indicator is taken to be the last child of rl_point. Its indicatorCount must
		// match the pager's page count, and it starts on index 0.
		PageIndicator dots = (PageIndicator) point.getChildAt(point.getChildCount() - 1);
		assertEquals(4, (int) ReflectionHelpers.getField(dots, "indicatorCount"));
		assertEquals(0, (int) ReflectionHelpers.getField(dots, "currentIndex"));
		// every 4 s the next page; the dots follow the scroll
		waitFor(() -> {
			// Each round pumps the main scheduler, then checks that the pager has left page 0 and
			// that the indicator's currentIndex equals the pager's page.
			pump(main, 1);
			int page = ad.getCurrentItem();
			return page > 0 && page == (int) ReflectionHelpers.getField(dots, "currentIndex");
		});
		// tap the page shown (it goes on advancing)
		int shown = ad.getCurrentItem();
		// The pager's children are not in page order, so the child whose LayoutParams position
		// equals the current item is the one on screen, and only its image is clicked.
		for (int i = 0; i < ad.getChildCount(); i++) {
			if ((int) ReflectionHelpers.getField(ad.getChildAt(i).getLayoutParams(), "position") == shown) {
				ad.getChildAt(i).findViewById(R.id.iv_img).performClick();
			}
		}
		WebViewActivity page = next(WebViewActivity.class);
		// Banner pages are numbered from 1. For example, shown = 2 opens /page/banner-3 and the
		// title bar shows names[2].
		assertEquals(server.base() + "/page/banner-" + (shown + 1), url(page, R.id.webview_content));
		String[] names = {"夏季空调养护季", "新用户首单立减50元", "4S店原厂保养8折", "上门保养免服务费"};
		assertEquals(names[shown], ((TextView) view(page, R.id.tv_head)).getText().toString());
	}

	@Test
	public void recommendationsForTheSavedCarsAndTheFixedPagesOpenInWebView() {
		// five cars fill the carousel; the last one's brand (BMW) still counts
		saveCars("1101", "1102", "1201", "1202", "2101");
		Activity home = tab(R.id.rb_home);
		ViewGroup reco = view(home, R.id.ll_recommend);
		waitFor(() -> reco.getChildCount() > 0);
		// One row is expected for each of the five saved cars.
		assertEquals(5, reco.getChildCount());
		List texts = texts(reco);
		assertEquals("奥迪车主保养指南", texts.get(0));
		assertEquals("宝马保养提示怎么看", texts.get(2));
		reco.getChildAt(1).findViewById(R.id.rl_root).performClick();
		WebViewActivity page = next(WebViewActivity.class);
		// The opened page's URL carries the recommendation id, and the title bar takes the clicked
		// recommendation's title.
		assertEquals(server.base() + "/page/recommend-6", url(page, R.id.webview_content));
		assertEquals("宝马保养提示怎么看", ((TextView) view(page, R.id.tv_head)).getText().toString());

		// These two entries open fixed URLs that do not depend on the saved cars.
		view(home, R.id.rl_aq).performClick();
		assertEquals("http://info.carhome.example/index.php?m=app", startedUrl(WebViewActivity.class));
		view(home, R.id.rl_upkeep).performClick();
		assertEquals("http://info.carhome.example/index.php?m=app&a=lists&catid=18&page=1",
				startedUrl(WebViewActivity.class));
	}

	@Test
	public void aFixInAnotherCityOffersToSwitchTheRegion() {
		Activity home = tab(R.id.rb_home);
		fix(home, 31.23, 121.47);
		// The fix's coordinates are stored as strings in the shared preferences before any city
		// lookup finishes.
		assertEquals("31.23", pref("lat"));
		assertEquals("121.47", pref("lng"));
		// The dialog appears only after the fix has been resolved to a city, so the test waits for
		// it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您当前的位置是上海\n确定切换吗？", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
		dialog.findViewById(R.id.rl_ensure).performClick();
		assertFalse(dialog.isShowing());
		// Confirming stores both the region id and the name, and updates the home city label
		// without reopening the tab.
		assertEquals("321", pref("region_id"));
		assertEquals("上海", pref("region_name"));
		assertEquals("上海", ((TextView) view(home, R.id.tv_city)).getText().toString());
	}

	@Test
	public void noFixWithinTwelveSecondsLeavesLocationAndCityAsTheyAre() {
		Activity home = tab(R.id.rb_home);
		// The looper is idled for 12 seconds before any fix arrives, so the later fix comes after
		// the wait has run out. Nothing is stored, no dialog opens, and the city stays 北京.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		fix(home, 31.23, 121.47);
		assertEquals("", pref("lat"));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("北京", ((TextView) view(home, R.id.tv_city)).getText().toString());
	}

	@Test
	public void cityPickerListsCitiesByLetterAndEachTabShowsTheChoice() {
		// Coordinates are preset so that the picker's current-city lookup has a position to
		// resolve.
		SharedPrefUtils.put(app, "lat", "39.91");
		SharedPrefUtils.put(app, "lng", "116.40");
		Activity home = tab(R.id.rb_home);
		view(home, R.id.rl_city).performClick();
		CityActivity city = next(CityActivity.class);
		Intent asked = city.getIntent();
		ListView list = view(city, R.id.lv_city);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// The loaded list of 28 cities is also written to the database, and the Post section below
		// relies on that copy.
		assertEquals(28, list.getAdapter().getCount());
		assertEquals(28, new CarDaoImpl(app).getCities().size());
		View first = list.getChildAt(0);
		// current city (regions/geo), hot cities, then 北京 under its letter
		waitFor(() -> ((TextView) first.findViewById(R.id.tv_cityName)).getText().length() > 0);
		assertEquals("北京", ((TextView) first.findViewById(R.id.tv_cityName)).getText().toString());
		assertEquals(7, ((ViewGroup) first.findViewById(R.id.ll_hotCity)).getChildCount());
		assertEquals("B", ((TextView) first.findViewById(R.id.tv_classify)).getText().toString());
		// Rows are inflated directly with a null convertView, so off-screen positions can be
		// checked. Row 1 starts a new letter group and shows its header, while row 2 shares that
		// letter and hides it.
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("成都", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, second.findViewById(R.id.rl_classify).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.rl_classify).getVisibility());
		// touching N on the side bar jumps to 南京
		View side = view(city, R.id.sidrbar);
		// The side bar is split into 27 equal bands, and y is the centre of band 13, which the
		// test expects to show N. For example, a height of 270 gives y = 135.
		float y = (13 + 0.5f) / 27 * side.getHeight();
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("N", ((TextView) view(city, R.id.tv_dl)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// The jump puts position 14 at the top of the list, so child 0 is now that city's row.
		assertEquals(14, list.getFirstVisiblePosition());
		list.getChildAt(0).findViewById(R.id.ll_root).performClick();
		assertTrue(city.isFinishing());
		// Picking a city saves region_id and finishes with result code 101.
		assertEquals(101, shadowOf(city).getResultCode());
		assertEquals("220", pref("region_id"));
		// Robolectric does not route the result back on its own, so the picker's result intent is
		// handed to home by hand, and only then does the label change.
		shadowOf(home).receiveResult(asked, 101, shadowOf(city).getResultIntent());
		assertEquals("南京", ((TextView) view(home, R.id.tv_city)).getText().toString());

		// Post: the cities now come from the database; a hot city
		Activity post = tab(R.id.rb_post);
		view(post, R.id.rl_city).performClick();
		city = next(CityActivity.class);
		asked = city.getIntent();
		ListView saved = view(city, R.id.lv_city);
		// On the second opening the adapter is full at once and the progress view is gone, because
		// the cities come from the database instead of the network.
		assertEquals(28, saved.getAdapter().getCount());
		assertEquals(View.GONE, view(city, R.id.rl_progress).getVisibility());
		// After idling, the fifth button in the header's hot-city row is clicked, and the test
		// expects it to be 上海.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) saved.getChildAt(0).findViewById(R.id.ll_hotCity)).getChildAt(4).findViewById(R.id.ll_root)
				.performClick();
		shadowOf(post).receiveResult(asked, 101, shadowOf(city).getResultIntent());
		assertEquals("上海", ((TextView) view(post, R.id.tv_city)).getText().toString());

		Activity service = tab(R.id.rb_service);
		// The Service tab shows the choice made on Post before anything is picked there.
		assertEquals("上海", ((TextView) view(service, R.id.tv_city)).getText().toString());
		view(service, R.id.rl_city).performClick();
		city = next(CityActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) view(city, R.id.lv_city)).getChildAt(0).findViewById(R.id.ll_root).performClick();
		shadowOf(service).receiveResult(city.getIntent(), 101, shadowOf(city).getResultIntent());
		assertEquals("北京", ((TextView) view(service, R.id.tv_city)).getText().toString());
	}

	@Test
	public void citySideBarWhenTheCitiesFailedToLoad() {
		// With the server pointed at /none, the city request fails and shows the network-error
		// toast.
		SharedPrefUtils.put(app, "server", server.base() + "/none");
		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		waitFor(() -> "网络访问异常".equals(toast()));
		View side = view(city, R.id.sidrbar);
		// The side bar still reacts after the failure. The same band-13 touch shows N in tv_dl,
		// and rows() reports -1 for the list.
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, (13 + 0.5f) / 27 * side.getHeight(), 0));
		assertEquals("N", ((TextView) view(city, R.id.tv_dl)).getText().toString());
		assertEquals(-1, rows(city, R.id.lv_city));
	}

	@Test
	public void postTabCarouselAndInfoLinks() throws Exception {
		saveCars("1101", "2101");
		loginDemo();
		tab(R.id.rb_home);
		Activity post = tab(R.id.rb_post);
		ViewPager cars = view(post, R.id.vp_car);
		// Two saved cars give three pages and three dots. The Package test calls the page after
		// the cars the add page.
		assertEquals(3, cars.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) view(post, R.id.ll_point)).getChildCount());
		cars.setCurrentItem(1);
		// Turning to page 1 makes the second saved car the selected one.
		assertEquals("2101", AppData.selectedCar.getCarId());

		String wiki = "http://info.carportal.example/index.php?m=app&a=lists&catid=";
		int[] ids = {R.id.ll_maintain, R.id.ll_maintainknowledge, R.id.ll_brand, R.id.ll_breakdown};
		String[] cats = {"18", "119", "13", "10"};
		// Each wiki entry carries its own category id: maintain 18, maintenance knowledge 119,
		// brand 13, breakdown 10.
		for (int i = 0; i < ids.length; i++) {
			view(post, ids[i]).performClick();
			assertEquals(wiki + cats[i] + "&page=1", startedUrl(WebViewActivity.class));
		}
		// With a uid set, the Q&A links go through applogin, carrying the uid and the URL-encoded
		// target. The publish target ends with a space, which URLEncoder encodes as "+".
		String login = "http://qa.carportal.example/?/account/applogin/?uid=1001&redirect=";
		view(post, R.id.ll_look).performClick();
		assertEquals(login + URLEncoder.encode("http://qa.carportal.example/?/app/", "utf-8"),
				startedUrl(WebViewActivity.class));
		view(post, R.id.ll_ask).performClick();
		assertEquals(login + URLEncoder.encode("http://qa.carportal.example/?/app/publish/ ", "utf-8"),
				startedUrl(WebViewActivity.class));

		// With an empty uid, "look" opens its target directly, while "ask" starts the login screen
		// with no url extra.
		SharedPrefUtils.put(app, "uid", "");
		view(post, R.id.ll_look).performClick();
		assertEquals("http://qa.carportal.example/?/app/", startedUrl(WebViewActivity.class));
		view(post, R.id.ll_ask).performClick();
		assertNull(startedUrl(LoginActivity.class));
	}

	@Test
	public void packageTabPageAndItsJsBridge() throws Exception {
		saveCars("1101", "2101");
		loginDemo();
		SharedPrefUtils.put(app, "lat", "39.91");
		SharedPrefUtils.put(app, "lng", "116.40");
		Activity home = tab(R.id.rb_home);
		Activity pkg = tab(R.id.rb_package);
		WebView web = web(pkg, R.id.webview_content);
		// The progress view stays visible until onPageFinished, which shows the WebView and hides
		// the progress.
		assertEquals(View.VISIBLE, view(pkg, R.id.rl_progress).getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, "http://package.baoyangdaquan.com/index_bcb.html");
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, view(pkg, R.id.rl_progress).getVisibility());
		// The injected getNative call takes comma-separated values: uid 1001, a further value, an
		// empty field, lat, lng, mileage 8000, region 52, then the car ids.
		assertEquals("javascript:getNative('1001,13800008000,,39.91,116.40,8000,52,1101,2101')",
				shadowOf(web).getLastLoadedUrl());

		Object bridge = shadowOf(web).getJavascriptInterface("baoyang");
		// selCar starts BrandsActivity with type "home". selCity starts the city picker and
		// visBill starts the order list, neither with a url.
		call(bridge, "selCar");
		Intent car = nextStarted();
		assertEquals(BrandsActivity.class.getName(), car.getComponent().getClassName());
		assertEquals("home", car.getStringExtra("type"));
		call(bridge, "selCity");
		assertNull(startedUrl(CityActivity.class));
		call(bridge, "visBill");
		assertNull(startedUrl(ShopOrderListAcitivity.class));
		// reqNative comes on the JavaBridge thread: the page is called back on the UI thread
		SharedPrefUtils.put(app, "region_id", "321");
		// reqNative runs on a thread named JavaBridge and is joined. The page still shows region
		// 52 at first, because the callback is posted to the main looper, and only after idling
		// does it carry 321.
		Thread bridgeThread = new Thread(() -> call(bridge, "reqNative"), "JavaBridge");
		bridgeThread.start();
		bridgeThread.join();
		assertTrue(shadowOf(web).getLastLoadedUrl().contains(",52,"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web).getLastLoadedUrl().contains(",321,1101,2101')"));
		// Home's last car goes first; on its add page there is no car: mileage 0
		ViewPager cars = view(home, R.id.vp_car);
		// Selecting car 2101 on Home puts 2101 first in the list sent to the page, along with its
		// mileage.
		cars.setCurrentItem(1);
		client.onPageFinished(web, "http://package.baoyangdaquan.com/index_bcb.html");
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(",8000,321,2101,1101')"));
		// Page 2 is the add page, so the mileage is 0 and the cars keep their saved order.
		cars.setCurrentItem(2);
		client.onPageFinished(web, "http://package.baoyangdaquan.com/index_bcb.html");
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(",0,321,1101,2101')"));

		// a tel: link asks before dialling
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:01088886666"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("01088886666", ((TextView) dialog.findViewById(R.id.tv_tel)).getText().toString());
		// Nothing is dialled until the dialog is confirmed, and confirming starts ACTION_CALL with
		// the tel: URI.
		assertNull(nextStarted());
		dialog.findViewById(R.id.rl_ensure).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:01088886666", dial.getDataString());
		// the package site's links stay in the page; another site's go to the browser, without the bridge
		client.shouldOverrideUrlLoading(web, "http://package.baoyangdaquan.com/list.html");
		assertEquals("http://package.baoyangdaquan.com/list.html", shadowOf(web).getLastLoadedUrl());
		// A link to another site returns true and opens an ACTION_VIEW intent, while the WebView's
		// last URL stays on the package page.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/news.html"));
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/news.html", browser.getDataString());
		assertEquals("http://package.baoyangdaquan.com/list.html", shadowOf(web).getLastLoadedUrl());

		// With an empty uid, visBill starts the login screen instead of the order list.
		SharedPrefUtils.put(app, "uid", "");
		call(bridge, "visBill");
		assertNull(startedUrl(LoginActivity.class));
	}

	@Test
	public void packagePageErrorShowsTheRetryThatReloadsIt() {
		Activity pkg = tab(R.id.rb_package);
		WebView web = web(pkg, R.id.webview_content);
		String page = "http://package.baoyangdaquan.com/index_bcb.html";
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An error reported before onPageFinished makes the finish show the network layout and
		// hide the WebView.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page);
		client.onPageFinished(web, page);
		assertEquals(View.VISIBLE, view(pkg, R.id.rl_network).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		// Retry reloads the same page. The next clean finish shows the WebView again, so the error
		// state is cleared when the retry starts.
		view(pkg, R.id.tv_network).performClick();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, page);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, view(pkg, R.id.rl_network).getVisibility());
	}

	@Test
	public void aPushWithAUrlOpensItsPage() throws Exception {
		String url = server.base() + "/page/banner-1";
		// The broadcast uses the push library's message action with the app's package as its
		// category, and its JSON extra carries the url.
		Intent push = new Intent(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName());
		push.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, new JSONObject().put("url", url).toString());
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		WebViewActivity page = next(WebViewActivity.class);
		// The page is started from a receiver context, so the intent needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((page.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(url, url(page, R.id.webview_content));

		// a payload without a url opens nothing
		push.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, "{\"title\":\"保养提醒\"}");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
	}

	private List messages() {
		// The test server's message list is reached by reflection through its store field, so
		// tests can add to it or clear it before the screen loads.
		Object store = ReflectionHelpers.getField(server, "store");
		return (List) ReflectionHelpers.getField(store, "messages");
	}

	private MessageActivity openMessages() {
		loginDemo();
		Activity mine = tab(R.id.rb_mine);
		view(mine, R.id.rl_message).performClick();
		return next(MessageActivity.class);
	}

	@Test
	public void messagesLoadMoreOnTheFooterAndRefreshOnPull() throws Exception {
		// Eight messages, ids 10 to 17 for uid 0, are added. The first page shows 10 rows and
		// load-more brings the total to 12, so the server held 4 before.
		for (int i = 10; i < 18; i++) {
			messages().add(new JSONObject().put("id", i).put("uid", 0).put("title", "通知" + i)
					.put("message", "消息" + i).put("start_at", "2015-05-" + i + " 08:00"));
		}
		MessageActivity msgs = openMessages();
		XListView list = view(msgs, R.id.xlistview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, rows(list));
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(1);
		// The row shows the message's start time split into a date field and a time field.
		assertEquals("2015-06-18", ((TextView) row.findViewById(R.id.tv_start_at)).getText().toString());
		assertEquals("09:30", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("端午节期间合作门店正常营业，欢迎预约。", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
		// load more: the footer; a failed one asks the same page again next time
		View footer = ReflectionHelpers.getField(list, "footer");
		String base = server.base();
		// A failed load-more shows a toast. The next click asks for the same page again and
		// reaches 12 rows, after which the footer hides because nothing is left.
		SharedPrefUtils.put(app, "server", base + "/none");
		int toasts = ShadowToast.shownToastCount();
		footer.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		SharedPrefUtils.put(app, "server", base);
		footer.performClick();
		waitFor(() -> rows(list) == 12);
		assertEquals(View.GONE, footer.getVisibility());
		// pull down past the header: page 1 again, the list kept till it comes and when it fails
		SharedPrefUtils.put(app, "server", base + "/none");
		// A failed pull keeps the 12 rows. A successful pull shows the header progress and keeps
		// the 12 rows until page 1 replaces them with 10.
		pull(list);
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
		assertEquals(12, rows(list));
		SharedPrefUtils.put(app, "server", base);
		pull(list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		assertEquals(12, rows(list));
		waitFor(() -> rows(list) == 10);
	}

	private static void pull(XListView list) {
		// The list is scrolled to the top first. A DOWN at y 10 and eight MOVEs 50 px apart, 16 ms
		// each, drag 400 px past the header, and then the UP releases it.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		for (int y = 10; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 50, 410, 0));
	}

	@Test
	public void noMessagesShowsTheEmptyState() {
		// With no messages on the server, the empty view replaces the list container.
		messages().clear();
		MessageActivity msgs = openMessages();
		waitFor(() -> view(msgs, R.id.rl_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(msgs, R.id.ll_xListView).getVisibility());
	}

	@Test
	public void aboutLoadsItsPageAndShowsTheVersion() {
		Activity mine = tab(R.id.rb_mine);
		view(mine, R.id.rl_about).performClick();
		AboutActivity about = next(AboutActivity.class);
		WebView web = web(about, R.id.webview_about);
		String page = shadowOf(web).getLastLoadedUrl();
		// The About URL carries ver=1.1. After the page finishes, the version is injected through
		// setVersionFun and the progress view is hidden.
		assertTrue(page, page.startsWith(server.base() + "/about/index?"));
		assertTrue(page, page.contains("ver=1.1"));
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		assertEquals("javascript:setVersionFun('Version: 1.1')", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, view(about, R.id.rl_progress).getVisibility());
	}
}
