/*
 * Robolectric tests for finding shops against the base class's test server. They cover the
 * three-page shop pager (4S, brand, visit), the service tab's shop lists and tools, a shop's
 * detail with its comments, favourites, commenting, and paging when a load fails or the order
 * changes. The helpers read the pager's pages reflectively, turn a column of rows into numbers for
 * sort checks, and drive the sort menu and the list footer that loads the next page.
 */
package com.cyteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyteza.common.SharedPrefUtils;
import com.cyteza.ui.CounterActivity;
import com.cyteza.ui.LoginActivity;
import com.cyteza.ui.RecordActivity;
import com.cyteza.ui.Shop4SActivity;
import com.cyteza.ui.ShopActivity;
import com.cyteza.ui.ShopBrandActivity;
import com.cyteza.ui.ShopDetailActivity;
import com.cyteza.ui.ShopEvaluateAcitivity;
import com.cyteza.ui.ShopEvaluateListAcitivity;
import com.cyteza.ui.ShopFavoriteAcitivity;
import com.cyteza.ui.ShopGpsActivity;
import com.cyteza.ui.ShopListActivity;
import com.cyteza.ui.ShopVisitActivity;
import com.cyteza.ui.WebViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest extends AppTestBase {

	/** Located in Beijing (lat/lng prefs), starts the app with car 1101 if car; returns Home. */
	private Activity start(boolean login, boolean car) {
		// The location goes into the prefs before start, so the first lists load with a position.
		SharedPrefUtils.put(app, "lat", "39.91");
		SharedPrefUtils.put(app, "lng", "116.40");
		// car chooses between a one-car list and none.
		return start(login, car ? new String[] {"1101"} : new String[0]);
	}

	private Activity[] pages(ShopActivity shop) {
		// The pages sit in the pager's private "manager" field under their ids; the array is
		// ordered 4S, brand, visit, the classes the pager test asserts.
		LocalActivityManager lam = ReflectionHelpers.getField(shop, "manager");
		return new Activity[] {lam.getActivity("intent_4s"), lam.getActivity("intent_brand"), lam.getActivity("intent_visit")};
	}

	/** Each row's rating, or the amount of its "￥n" / "距离nkm" text (other texts: MAX_VALUE). */
	private static List column(Activity a, int listId, int id) {
		// Builds a raw list of Floats, one per row, in row order.
		List out = new ArrayList();
		for (int i = 0; i < rows(a, listId); i++) {
			View v = row(a, listId, i).findViewById(id);
			// A RatingBar yields its rating as text, e.g. "4.5"; any other view must be a
			// TextView.
			String s = v instanceof RatingBar ? "" + ((RatingBar) v).getRating() : ((TextView) v).getText().toString();
			// "￥128" becomes "128" and "距离1.2km" becomes "1.2"; other texts pass unchanged.
			s = s.replaceAll("^(￥|距离)([0-9.]+)(km)?$", "$2");
			// A text that is not a number, including an empty one, becomes MAX_VALUE, so it passes
			// an ascending check only at the end.
			out.add(s.matches("[0-9.]+") ? Float.parseFloat(s) : Float.MAX_VALUE);
		}
		return out;
	}

	private static void assertSorted(List values, boolean ascending) {
		// Compares adjacent pairs with ties allowed; empty or one-element lists always pass, and a
		// failure shows the whole list.
		for (int i = 1; i < values.size(); i++) {
			float a = (Float) values.get(i - 1), b = (Float) values.get(i);
			assertTrue(values.toString(), ascending ? a <= b : a >= b);
		}
	}

	/** Opens the sort menu and picks that order (rows hold views of the same ids). */
	private static void sort(Activity a, int id) {
		// rl_order opens the ll_item menu; picking an entry must close it again.
		view(a, R.id.rl_order).performClick();
		assertEquals(View.VISIBLE, view(a, R.id.ll_item).getVisibility());
		view(a, R.id.ll_item).findViewById(id).performClick();
		assertEquals(View.GONE, view(a, R.id.ll_item).getVisibility());
	}

	/** Taps the list's footer (load more). */
	private static void footer(Activity a, int listId) {
		ListView lv = view(a, listId);
		// The view getView builds for the last position is the footer; clicking it asks for the
		// next page.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	@Test
	public void shopPagerListsEachTypeSwitchesSortsRefreshesAndPages() {
		Activity home = start(true, true);
		view(home, R.id.rl_record).performClick();
		final Activity manual = open(RecordActivity.class).get();
		waitFor(() -> rows(manual, R.id.xlistview) > 0);
		// A manual record's rl_order starts the shop pager.
		row(manual, R.id.xlistview, 0).findViewById(R.id.rl_order).performClick();
		assertEquals(ShopActivity.class.getName(), nextStarted().getComponent().getClassName());
		view(home, R.id.rl_shop).performClick();
		ActivityController<ShopActivity> c = open(ShopActivity.class);
		final Activity[] p = pages(c.get());
		assertEquals(Shop4SActivity.class, p[0].getClass());
		assertEquals(ShopBrandActivity.class, p[1].getClass());
		assertEquals(ShopVisitActivity.class, p[2].getClass());
		// The first loads differ by type: all 2 dealers of the car's brand, the first page of 10
		// out of 12 brand shops, and all 6 visit shops.
		waitFor(() -> rows(p[0], R.id.xListView) == 2 && rows(p[1], R.id.xListView) == 10
				&& rows(p[2], R.id.xListView) == 6);
		// 4S: the dealers of the car's brand; brand shops with an item for its next service; visits with their intro
		assertEquals("推荐店铺(2家)", text(p[0], R.id.tv_number));
		assertTrue(text(row(p[0], R.id.xListView, 0), R.id.tv_name).contains("奥迪"));
		assertEquals("4S", text(row(p[0], R.id.xListView, 1), R.id.tv_shop));
		assertEquals("推荐店铺(12家)", text(p[1], R.id.tv_number));
		assertEquals("推荐店铺(6家)", text(p[2], R.id.tv_number));
		View visit = row(p[2], R.id.xListView, 0);
		assertEquals("上门", text(visit, R.id.tv_shop));
		// A visit row's tv_costPrice holds its intro, so it runs longer than a price.
		assertTrue(text(visit, R.id.tv_costPrice).length() > 5);

		ViewPager vp = view(c.get(), R.id.vp_content);
		// A right-to-left swipe moves the pager to page 1 and checks the matching radio.
		drag(vp, vp.getWidth() * 0.9f, 100, vp.getWidth() * 0.1f, 100);
		assertEquals(1, vp.getCurrentItem());
		assertTrue(((RadioButton) view(c.get(), R.id.rb_brand)).isChecked());
		// A radio tap moves the pager as well.
		view(c.get(), R.id.rb_visit).performClick();
		assertEquals(2, vp.getCurrentItem());

		Activity brand = p[1];
		// The brand list starts sorted by distance, nearest first.
		assertSorted(column(brand, R.id.xListView, R.id.tv_distance), true);
		footer(brand, R.id.xListView);
		// The footer loads the remaining two brand shops.
		waitFor(() -> rows(brand, R.id.xListView) == 12);
		// pulling the list down reloads its first page
		drag(view(brand, R.id.xListView), 50, 5, 50, 600);
		// Pulling down reloads only the first page of ten.
		waitFor(() -> rows(brand, R.id.xListView) == 10);
		sort(brand, R.id.tv_evaluate);
		assertEquals("好评优先", text(brand, R.id.tv_order));
		waitFor(() -> rows(brand, R.id.xListView) == 10);
		// 好评优先 sorts by rating, highest first.
		assertSorted(column(brand, R.id.xListView, R.id.ratingBar), false);
		sort(brand, R.id.tv_price);
		assertEquals("价格最低", text(brand, R.id.tv_order));
		waitFor(() -> rows(brand, R.id.xListView) == 10);
		// 价格最低 sorts by price, lowest first.
		assertSorted(column(brand, R.id.xListView, R.id.tv_price), true);

		// the pages live and end with the pager
		c.pause().stop().destroy();
		// The pages are hosted activities, so destroying the pager destroys them too.
		assertTrue(p[0].isDestroyed() && p[1].isDestroyed() && p[2].isDestroyed());
	}

	/** Opens the shop pager from Home and waits for its three pages' first lists. */
	private Activity[] shopPages(Activity home) {
		view(home, R.id.rl_shop).performClick();
		final Activity[] p = pages(open(ShopActivity.class).get());
		// All three lists must have rows before a test taps one.
		waitFor(() -> rows(p[0], R.id.xListView) > 0 && rows(p[1], R.id.xListView) > 0 && rows(p[2], R.id.xListView) > 0);
		return p;
	}

	/** Taps that row of a shop list and waits for the detail it opens to load. */
	private ShopDetailActivity detail(View row) {
		row.findViewById(R.id.rl_root).performClick();
		return load(ShopDetailActivity.class);
	}

	/** Taps ll_favorite and waits for the label to say so. */
	private static void favourite(final Activity d, final String label) {
		view(d, R.id.ll_favorite).performClick();
		// The label flips only after the server answers, hence the wait.
		waitFor(() -> label.equals(text(d, R.id.tv_love)));
	}

	@Test
	public void serviceTabListsShopsAroundDialsRoutesAndOpensTools() {
		start(true, false);
		Activity around = tab(R.id.rb_service);
		view(around, R.id.ll_calculator).performClick();
		// The calculator needs a car, so without one it only toasts.
		assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
		// saveCars gives the user car 1101 without restarting.
		saveCars("1101");
		view(around, R.id.ll_calculator).performClick();
		assertEquals(CounterActivity.class.getName(), nextStarted().getComponent().getClassName());
		view(around, R.id.ll_checkIllegal).performClick();
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith("http"));
		// From index 1 the tiles start ShopListActivity with type i + 1, so tyres "2" up to car
		// management "5"; the wash tile at index 0 is opened below instead.
		int[] tiles = {R.id.ll_washCar, R.id.ll_tireService, R.id.ll_beauty, R.id.ll_inSure, R.id.ll_carManage};
		for (int i = 1; i < tiles.length; i++) {
			view(around, tiles[i]).performClick();
			Intent list = nextStarted();
			assertEquals(ShopListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals("" + (i + 1), list.getStringExtra("type"));
		}

		view(around, R.id.ll_washCar).performClick();
		final Activity list = open(ShopListActivity.class).get();
		assertEquals("洗车", text(list, R.id.tv_head));
		waitFor(() -> rows(list, R.id.xListView) == 10);
		// The wash list has 16 shops; the first page shows 10.
		assertEquals("推荐店铺(16家)", text(list, R.id.tv_number));
		assertSorted(column(list, R.id.xListView, R.id.tv_distance), true);
		footer(list, R.id.xListView);
		waitFor(() -> rows(list, R.id.xListView) == 16);
		drag(view(list, R.id.xListView), 50, 5, 50, 600);
		// A pull-down drops the list back to its first page.
		waitFor(() -> rows(list, R.id.xListView) == 10);
		sort(list, R.id.tv_evaluate);
		assertEquals("好评优先", text(list, R.id.tv_order));
		waitFor(() -> rows(list, R.id.xListView) == 10);
		assertSorted(column(list, R.id.xListView, R.id.ratingBar), false);

		View row = row(list, R.id.xListView, 0);
		row.findViewById(R.id.rl_tel).performClick();
		// The row's phone icon dials a number beginning 010-.
		assertTrue(dial().startsWith("010-"));
		row.findViewById(R.id.rl_map).performClick();
		WebView route = view(open(ShopGpsActivity.class).get(), R.id.webview_partner);
		// The route page's URL carries the row's address, encoded as Uri.encode does, as the
		// destination.
		assertTrue(shadowOf(route).getLastLoadedUrl().contains("destination=" + Uri.encode(text(row, R.id.tv_address))));
	}

	@Test
	public void shopDetailShowsTheShopDialsRoutesAndPagesItsComments() throws Exception {
		Activity s4 = shopPages(start(true, true))[0];
		View r = row(s4, R.id.xListView, 0);
		// The row's stars are kept to compare with the detail.
		float stars = ((RatingBar) r.findViewById(R.id.ratingBar)).getRating();
		final ShopDetailActivity d = detail(r);
		assertEquals("4S店", text(d, R.id.tv_head));
		assertEquals(text(r, R.id.tv_name), text(d, R.id.tv_name));
		assertEquals(stars, ((RatingBar) view(d, R.id.ratingBar)).getRating(), 0);
		String address = text(d, R.id.tv_address);
		assertTrue(address.startsWith("北京市"));
		assertTrue(((ViewGroup) view(d, R.id.ll_combo)).getChildCount() > 0);
		// ll_combo's first price text begins with ￥.
		assertTrue(text(view(d, R.id.ll_combo), R.id.tv_price).startsWith("￥"));
		assertEquals(View.VISIBLE, view(d, R.id.ll_user).getVisibility());
		assertTrue(text(d, R.id.tv_comment).length() > 0);
		// The latest comment's time reads as days ago.
		assertTrue(text(d, R.id.tv_time).endsWith("天前"));
		// The logo starts as the iv_shop_logo placeholder and is replaced once the image loads.
		waitFor(() -> shadowOf(((ImageView) view(d, R.id.iv_logo)).getDrawable())
				.getCreatedFromResId() != R.drawable.iv_shop_logo);

		view(d, R.id.rl_tel).performClick();
		// dial() takes the dial intent so it does not linger.
		dial();
		view(d, R.id.rl_map).performClick();
		WebView route = view(open(ShopGpsActivity.class).get(), R.id.webview_partner);
		assertTrue(shadowOf(route).getLastLoadedUrl().contains("destination=" + Uri.encode(address)));

		// ten more comments by other users make two pages
		String shop = d.getIntent().getStringExtra("shop_id");
		for (int i = 1; i <= 10; i++) {
			// uid = 1001 + i % 7 + 1 runs from 1002 (i = 7) to 1008 (i = 6), so none of the ten
			// comments is by the logged-in user 1001.
			InputStream in = new URL(server.base() + "/shop/comment?uid=" + (1001 + i % 7 + 1) + "&shop_id=" + shop
					+ "&score=4&content=" + URLEncoder.encode("第" + i + "次来这家店保养", "UTF-8")).openStream();
			in.close();
		}
		view(d, R.id.rl_evaluate_all).performClick();
		final Activity comments = open(ShopEvaluateListAcitivity.class).get();
		waitFor(() -> rows(comments, R.id.xlistview) == 10);
		// Comments come newest first, so the tenth leads.
		assertEquals("第10次来这家店保养", text(row(comments, R.id.xlistview, 0), R.id.tv_comment));
		footer(comments, R.id.xlistview);
		// The footer loads the older comments on a second page.
		waitFor(() -> rows(comments, R.id.xlistview) > 10);
	}

	@Test
	public void favouriteAddsAndRemovesTheShopAndMinesListFollows() {
		Activity brand = shopPages(start(true, true))[1];
		ShopDetailActivity a = detail(row(brand, R.id.xListView, 0));
		String name = text(a, R.id.tv_name);
		favourite(a, "已收藏");
		ShopDetailActivity b = detail(row(brand, R.id.xListView, 1));
		favourite(b, "已收藏");
		// b is favourited and then unfavourited, so only a stays.
		favourite(b, "收藏");

		view(tab(R.id.rb_mine), R.id.rl_favorite).performClick();
		ActivityController<ShopFavoriteAcitivity> c = open(ShopFavoriteAcitivity.class);
		final Activity list = c.get();
		waitFor(() -> rows(list, R.id.xlistview) > 0);
		ShopDetailActivity again = detail(row(list, R.id.xlistview, 0));
		assertEquals(name, text(again, R.id.tv_name));
		// The list holds just a.
		assertEquals(1, rows(list, R.id.xlistview));
		// With the list stopped, the last favourite is removed from the detail; on restart the
		// list reloads and shows rl_empty.
		c.pause().stop();
		favourite(again, "收藏");
		c.restart().resume();
		waitFor(() -> view(list, R.id.rl_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void rowsReusedForShopsPagedAfterTheLocationCameShowTheirDistance() throws Exception {
		// The base start is called directly, so no location pref is set before the first pages
		// load.
		final Activity brand = shopPages(start(true, "1101"))[1];
		// Favouriting eleven shops through the server gives the favourites list one more than a
		// page.
		for (int i = 1; i <= 11; i++) {
			new URL(server.base() + "/shop/favorite?uid=1001&shop_id=" + i).openStream().close();
		}
		view(tab(R.id.rb_mine), R.id.rl_favorite).performClick();
		final Activity favourites = next(ShopFavoriteAcitivity.class);
		waitFor(() -> rows(favourites, R.id.xlistview) == 10);
		// The location arrives only after the first pages have loaded.
		SharedPrefUtils.put(app, "lat", "39.91");
		SharedPrefUtils.put(app, "lng", "116.40");
		Activity[] lists = {brand, favourites};
		int[] ids = {R.id.xListView, R.id.xlistview};
		int[] totals = {12, 11};
		for (int k = 0; k < 2; k++) {
			final Activity a = lists[k];
			final int id = ids[k], total = totals[k];
			// Row 0 was loaded without a location, so its distance is hidden.
			assertEquals(View.GONE, row(a, id, 0).findViewById(R.id.ll_distance).getVisibility());
			footer(a, id);
			waitFor(() -> rows(a, id) == total);
			// the list binds row 10 on the view row 0 scrolled out of
			ListView lv = view(a, id);
			// Position 10 is counted past the header views, and row 0's view is passed as
			// convertView, the way the list reuses a view scrolled out.
			View reused = lv.getAdapter().getView(10 + lv.getHeaderViewsCount(), row(a, id, 0), lv);
			// The reused view shows the distance of the shop paged after the location came, even
			// though its first binding had hidden it.
			assertEquals(View.VISIBLE, reused.findViewById(R.id.ll_distance).getVisibility());
			assertTrue(text(reused, R.id.tv_distance).matches("距离[0-9.]+km"));
		}
	}

	@Test
	public void commentGoesToTheShopAndShowsAsItsLatest() {
		Activity brand = shopPages(start(true, true))[1];
		int i = 0;
		// Finds the first brand shop with a comment count of （0）, so the new comment becomes its
		// only one.
		while (!"（0）".equals(text(row(brand, R.id.xListView, i), R.id.tv_num))) {
			i++;
		}
		final ShopDetailActivity d = detail(row(brand, R.id.xListView, i));
		// A shop without comments hides the link to all comments.
		assertEquals(View.GONE, view(d, R.id.rl_evaluate_all).getVisibility());
		view(d, R.id.tv_evaluate).performClick();
		final Activity e = open(ShopEvaluateAcitivity.class).get();
		((RatingBar) view(e, R.id.rb_user)).setRating(4);
		((EditText) view(e, R.id.tv_content)).setText("师傅很专业，服务周到");
		view(e, R.id.tv_commit).performClick();
		waitFor(() -> e.isFinishing());
		// result hands the comment screen's result back to the detail, which reloads its latest
		// comment.
		result(d, e);
		waitFor(() -> view(d, R.id.ll_user).getVisibility() == View.VISIBLE);
		assertEquals("师傅很专业，服务周到", text(d, R.id.tv_comment));
		assertEquals("车主8000", text(d, R.id.tv_user));
		assertEquals(4f, ((RatingBar) view(d, R.id.rb_user)).getRating(), 0);
		// With a comment in place, the link to all comments shows.
		assertEquals(View.VISIBLE, view(d, R.id.rl_evaluate_all).getVisibility());
	}

	@Test
	public void commentWithoutStarsOrOutsideFiveToHundredCharactersIsRefused() {
		Activity brand = shopPages(start(true, true))[1];
		view(detail(row(brand, R.id.xListView, 0)), R.id.tv_evaluate).performClick();
		final Activity e = open(ShopEvaluateAcitivity.class).get();
		EditText content = view(e, R.id.tv_content);
		content.setText("师傅很专业，服务周到");
		view(e, R.id.tv_commit).performClick();
		// Without stars the comment is refused first, even with valid text.
		assertEquals("请评定分数", ShadowToast.getTextOfLatestToast());
		((RatingBar) view(e, R.id.rb_user)).setRating(3);
		content.setText("还不错");
		view(e, R.id.tv_commit).performClick();
		// Three characters are under the minimum of five, so this is refused on the spot and the
		// button stays enabled.
		assertEquals("评论内容需在5-100字之间", ShadowToast.getTextOfLatestToast());
		assertTrue(view(e, R.id.tv_commit).isEnabled());
		// the layout's limit gives way to the emoji filter: the server refuses what is too long
		StringBuilder longText = new StringBuilder();
		// Four-character chunks are appended while the length is at most 100, ending at 104.
		while (longText.length() <= 100) {
			longText.append("服务很好");
		}
		content.setText(longText);
		ShadowToast.reset();
		view(e, R.id.tv_commit).performClick();
		// A text that long is sent, and the button is disabled while the request runs.
		assertFalse(view(e, R.id.tv_commit).isEnabled());
		waitFor(() -> view(e, R.id.tv_commit).isEnabled());
		// The server refuses it: the button comes back, the same toast shows, and the screen stays
		// open.
		assertEquals("评论内容需在5-100字之间", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
	}

	@Test
	public void guestFavouriteCommentOrFavouritesOpenLogin() {
		Activity s4 = shopPages(start(false, true))[0];
		ShopDetailActivity d = detail(row(s4, R.id.xListView, 0));
		// A guest's favourite tap opens login and leaves the label unchanged.
		view(d, R.id.ll_favorite).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("收藏", text(d, R.id.tv_love));
		view(d, R.id.tv_evaluate).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Mine's favourites list also needs login.
		view(tab(R.id.rb_mine), R.id.rl_favorite).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pagingRetriesAFailedPageStopsAfterAShortOneAndRestartsAfterAResort() {
		final Activity brand = shopPages(start(true, true))[1];
		final Activity around = tab(R.id.rb_service);
		view(around, R.id.ll_washCar).performClick();
		final Activity list = open(ShopListActivity.class).get();
		Activity[] lists = {brand, list};
		int[] totals = {12, 16};
		for (int k = 0; k < 2; k++) {
			final Activity a = lists[k];
			final int total = totals[k];
			// Both lists start on their first page of ten.
			waitFor(() -> rows(a, R.id.xListView) == 10);
			// a load that fails (the server out of reach) is asked for again by the next one
			ShadowToast.reset();
			// Pointing the server pref at /down makes the footer's load fail with 网络异常.
			SharedPrefUtils.put(app, "server", server.base() + "/down");
			footer(a, R.id.xListView);
			waitFor(() -> "网络异常".equals(toast()));
			SharedPrefUtils.put(app, "server", server.base());
			footer(a, R.id.xListView);
			// After the server pref is restored, the same footer loads the rest.
			waitFor(() -> rows(a, R.id.xListView) == total);
			ListView lv = view(a, R.id.xListView);
			// The last page was short, so the footer is hidden and paging stops.
			assertEquals(View.GONE, lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).getVisibility());
			// the list is scrolled while the new order loads
			synchronized (ReflectionHelpers.getField(server, "store")) {
				sort(a, R.id.tv_evaluate);
				drag(lv, 50, lv.getHeight() - 10, 50, lv.getHeight() - 60);
			}
			// The new order restarts the list at its first page of ten.
			waitFor(() -> rows(a, R.id.xListView) == 10);
			footer(a, R.id.xListView);
			// The footer works again after the resort and loads up to the total.
			waitFor(() -> rows(a, R.id.xListView) == total);
		}
	}
}
