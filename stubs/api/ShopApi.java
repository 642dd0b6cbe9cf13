// Stands in for the app's backend: shop and package endpoints of the API server (API.md 2.4, 2.5).
package api;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopApi {

	static JSONObject shop(Store s, Req r) {
		JSONObject shop = s.shop(r.p("shop_id"));
		if (shop == null) {
			throw new Req.Fail("店铺不存在");
		}
		return shop;
	}

	/** Featured package: the cheapest suitable package or bundle, else the first suitable discount. */
	static JSONObject featured(Store s, JSONObject shop, Set cids, JSONObject car) {
		List list = s.suitableItems(shop, cids, car);
		return list.size() == 0 ? null : (JSONObject) list.get(0);
	}

	/**
	 * Sorts shops by distance (unknown last, then id), star (then comment count) or, with a map of
	 * featured packages, by their price (none or discount last).
	 */
	static void sort(final Store s, List shops, String order, final Req r, final Map featured) {
		final Map dist = new HashMap();
		final Map star = new HashMap();
		final Map count = new HashMap();
		for (int i = 0; i < shops.size(); i++) {
			JSONObject shop = (JSONObject) shops.get(i);
			Integer id = Integer.valueOf(shop.optInt("id"));
			dist.put(id, Double.valueOf(Store.distance(shop, r)));
			star.put(id, Double.valueOf(s.starValue(id.intValue())));
			count.put(id, Integer.valueOf(s.shopComments(id.intValue()).size()));
		}
		final String by = order;
		Collections.sort(shops, new Comparator() {
			public int compare(Object a, Object b) {
				Integer x = Integer.valueOf(((JSONObject) a).optInt("id"));
				Integer y = Integer.valueOf(((JSONObject) b).optInt("id"));
				int c = 0;
				if (by.equals("star")) {
					c = Double.compare(((Double) star.get(y)).doubleValue(), ((Double) star.get(x)).doubleValue());
					if (c == 0) {
						c = ((Integer) count.get(y)).intValue() - ((Integer) count.get(x)).intValue();
					}
				} else if (by.equals("price") && featured != null) {
					c = Double.compare(price(s, (JSONObject) featured.get(x)), price(s, (JSONObject) featured.get(y)));
				} else {
					c = Double.compare(key((Double) dist.get(x)), key((Double) dist.get(y)));
				}
				return c != 0 ? c : x.intValue() - y.intValue();
			}
		});
	}

	static double key(Double distance) {
		return distance.doubleValue() < 0 ? Double.MAX_VALUE : distance.doubleValue();
	}

	static double price(Store s, JSONObject item) {
		return item == null || item.optInt("type") == 3 ? Double.MAX_VALUE : s.itemPrice(item);
	}

	static String distanceText(JSONObject shop, Req r, String unknown) {
		double d = Store.distance(shop, r);
		return d < 0 ? unknown : Store.km2(d);
	}

	/** Shops of a type in the region; type 1 with a known car: its brand's dealers; with cids: shops with a suitable item. */
	static Object search(Store s, Req r) throws JSONException {
		Set cids = Store.cids(r.p("cids"));
		JSONObject car = s.model(r.p("car_id"));
		List list = new ArrayList();
		Map featured = new HashMap();
		for (int i = 0; i < s.shops.size(); i++) {
			JSONObject shop = (JSONObject) s.shops.get(i);
			if (!shop.getString("region_id").equals(r.p("region_id"))
					|| !shop.getString("shop_type").equals(r.p("shop_type"))) {
				continue;
			}
			if (shop.getInt("shop_type") == 1 && car != null
					&& !Store.contains(shop.getJSONArray("brand_ids"), car.getInt("brand_id"))) {
				continue;
			}
			JSONObject item = featured(s, shop, cids, car);
			if (cids != null && item == null) {
				continue;
			}
			list.add(shop);
			featured.put(Integer.valueOf(shop.getInt("id")), item);
		}
		sort(s, list, r.p("order"), r, featured);
		JSONArray shops = new JSONArray();
		List page = r.page(list);
		for (int i = 0; i < page.size(); i++) {
			JSONObject shop = (JSONObject) page.get(i);
			int id = shop.getInt("id");
			JSONObject j = new JSONObject();
			j.put("id", shop.getString("id"));
			j.put("name", shop.getString("name"));
			j.put("pic", r.img("shop-" + id));
			j.put("tel", shop.getString("tel"));
			j.put("type", shop.getString("shop_type"));
			j.put("can_order", shop.getString("can_order"));
			j.put("is_certified", shop.getString("is_certified"));
			j.put("address", shop.getString("address"));
			j.put("star", s.star(id));
			j.put("distance", distanceText(shop, r, "null"));
			j.put("comment_num", String.valueOf(s.shopComments(id).size()));
			j.put("description", shop.getString("intro"));
			JSONObject item = (JSONObject) featured.get(Integer.valueOf(id));
			if (item == null) {
				j.put("package", JSONObject.NULL);
			} else {
				JSONObject p = new JSONObject();
				p.put("type", item.getString("type"));
				p.put("price", Store.money(s.itemPrice(item)));
				p.put("origin_price", originPrice(s, item));
				p.put("discount_info", item.optString("discount_info"));
				p.put("offer_ids", Store.joinIds(item.optJSONArray("offer_ids")));
				j.put("package", p);
			}
			shops.put(j);
		}
		return pagerData(list.size(), shops);
	}

	static JSONObject pagerData(int total, JSONArray shops) throws JSONException {
		JSONObject pager = new JSONObject();
		pager.put("total", String.valueOf(total));
		JSONObject data = new JSONObject();
		data.put("pager", pager);
		data.put("shops", shops);
		return data;
	}

	/** A package's original price; a bundle's and a discount's are their price. */
	static String originPrice(Store s, JSONObject item) {
		return Store.money(item.optInt("type") == 1 ? item.optDouble("origin_price") : s.itemPrice(item));
	}

	/** Region shops offering a service (1 洗车 2 轮胎 3 美容 4 保险定损 5 车管). */
	static Object listRound(Store s, Req r) throws JSONException {
		Integer type = Store.id(r.p("type"));
		List list = new ArrayList();
		for (int i = 0; i < s.shops.size(); i++) {
			JSONObject shop = (JSONObject) s.shops.get(i);
			if (shop.getString("region_id").equals(r.p("region_id")) && type != null
					&& Store.contains(shop.getJSONArray("services"), type.intValue())) {
				list.add(shop);
			}
		}
		sort(s, list, r.p("order"), r, null);
		JSONArray shops = new JSONArray();
		List page = r.page(list);
		for (int i = 0; i < page.size(); i++) {
			JSONObject shop = (JSONObject) page.get(i);
			JSONObject j = new JSONObject();
			j.put("id", shop.getString("id"));
			j.put("name", shop.getString("name"));
			j.put("tel", shop.getString("tel"));
			j.put("address", shop.getString("address"));
			j.put("star", s.star(shop.getInt("id")));
			j.put("distance", distanceText(shop, r, "null"));
			shops.put(j);
		}
		return pagerData(list.size(), shops);
	}

	/** An item as shop/summary (numeric ids) and package/list-service (string ids) send it. */
	static JSONObject packageJson(Store s, JSONObject item, Req r, boolean numericIds) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("type", item.getInt("type"));
		j.put("name", item.getString("name"));
		if (numericIds) {
			j.put("shop_id", item.getInt("shop_id"));
		} else {
			j.put("shop_id", item.getString("shop_id"));
		}
		j.put("price", Store.money(s.itemPrice(item)));
		j.put("origin_price", originPrice(s, item));
		j.put("pic", r.img("package-" + item.getInt("id")));
		j.put("offer_ids", Store.joinIds(item.optJSONArray("offer_ids")));
		if (numericIds) {
			j.put("package_id", item.getInt("id"));
		} else {
			j.put("package_id", item.getString("id"));
		}
		j.put("discount_info", item.optString("discount_info"));
		return j;
	}

	static Object summary(Store s, Req r) throws JSONException {
		JSONObject shop = shop(s, r);
		int id = shop.getInt("id");
		List suitable = s.suitableItems(shop, Store.cids(r.p("cids")), s.model(r.p("car_id")));
		List comments = s.shopComments(id);
		Integer uid = Store.id(r.p("uid"));
		JSONObject data = new JSONObject();
		data.put("name", shop.getString("name"));
		data.put("pic", r.img("shop-" + id));
		data.put("tel", shop.getString("tel"));
		data.put("address", shop.getString("address"));
		data.put("star", s.star(id));
		data.put("comment_num", String.valueOf(comments.size()));
		data.put("has_favorites", uid != null && s.favorite(uid.intValue(), id) ? 1 : 0);
		data.put("service_package_num", suitable.size());
		data.put("all_packages_num", shop.getJSONArray("item_list").length() + shop.getJSONArray("offer_list").length());
		data.put("is_certified", shop.getInt("is_certified"));
		data.put("can_order", shop.getInt("can_order"));
		if (comments.size() > 0) {
			JSONObject c = (JSONObject) comments.get(0);
			JSONObject comment = new JSONObject();
			comment.put("score", Store.oneDecimal(c.getDouble("score")));
			comment.put("content", c.getString("content"));
			comment.put("public_time", c.getString("created_at"));
			comment.put("user", s.commenter(c.getInt("uid"), r.base));
			data.put("comment", comment);
		}
		JSONArray packages = new JSONArray();
		for (int i = 0; i < suitable.size() && i < 3; i++) {
			packages.put(packageJson(s, (JSONObject) suitable.get(i), r, true));
		}
		data.put("packages", packages);
		return data;
	}

	static Object favorite(Store s, Req r) throws JSONException {
		JSONObject u = r.user(s);
		JSONObject shop = shop(s, r);
		if (!s.favorite(u.getInt("uid"), shop.getInt("id"))) {
			JSONObject f = new JSONObject();
			f.put("uid", u.getInt("uid"));
			f.put("shop_id", shop.getInt("id"));
			f.put("time", Store.now());
			s.favorites.add(f);
		}
		return null;
	}

	static Object unfavorite(Store s, Req r) {
		JSONObject u = r.user(s);
		JSONObject shop = shop(s, r);
		for (int i = s.favorites.size() - 1; i >= 0; i--) {
			JSONObject f = (JSONObject) s.favorites.get(i);
			if (f.optInt("uid") == u.optInt("uid") && f.optInt("shop_id") == shop.optInt("id")) {
				s.favorites.remove(i);
			}
		}
		return null;
	}

	/** The uid's favourite shops, newest first. */
	static Object favorites(Store s, Req r) throws JSONException {
		JSONObject u = r.user(s);
		List list = new ArrayList();
		for (int i = s.favorites.size() - 1; i >= 0; i--) {
			JSONObject f = (JSONObject) s.favorites.get(i);
			if (f.getInt("uid") == u.getInt("uid")) {
				list.add(s.shopById.get(Integer.valueOf(f.getInt("shop_id"))));
			}
		}
		JSONArray array = new JSONArray();
		List page = r.page(list);
		for (int i = 0; i < page.size(); i++) {
			JSONObject shop = (JSONObject) page.get(i);
			int id = shop.getInt("id");
			JSONObject j = new JSONObject();
			j.put("id", shop.getString("id"));
			j.put("name", shop.getString("name"));
			j.put("pic", r.img("shop-" + id));
			j.put("type", shop.getInt("shop_type"));
			j.put("address", shop.getString("address"));
			j.put("star", s.star(id));
			j.put("comment_num", s.shopComments(id).size());
			j.put("distance", distanceText(shop, r, ""));
			j.put("is_certified", shop.getInt("is_certified"));
			array.put(j);
		}
		JSONObject data = new JSONObject();
		data.put("favorites", array);
		return data;
	}

	/** Stores a comment (score 1-5, 5-100 characters); the uid's oldest finished order there counts as commented. */
	static Object comment(Store s, Req r) throws JSONException {
		JSONObject u = r.user(s);
		JSONObject shop = shop(s, r);
		double score;
		try {
			score = Double.parseDouble(r.p("score"));
		} catch (NumberFormatException e) {
			score = 0;
		}
		if (!(score >= 1 && score <= 5)) {
			throw new Req.Fail("请评定分数");
		}
		String content = r.p("content").trim();
		int length = content.codePointCount(0, content.length());
		if (length < 5 || length > 100) {
			throw new Req.Fail("评论内容需在5-100字之间");
		}
		JSONObject c = new JSONObject();
		c.put("shop_id", shop.getInt("id"));
		c.put("uid", u.getInt("uid"));
		c.put("score", score);
		c.put("content", content);
		c.put("created_at", Store.now());
		s.comments.add(c);
		for (int i = 0; i < s.orders.size(); i++) {
			JSONObject o = (JSONObject) s.orders.get(i);
			if (o.getInt("uid") == u.getInt("uid") && o.getInt("shop_id") == shop.getInt("id")
					&& Store.status(o) == 3) {
				o.put("commented", true);
				break;
			}
		}
		return null;
	}

	static Object comments(Store s, Req r) throws JSONException {
		JSONObject shop = shop(s, r);
		JSONArray array = new JSONArray();
		List page = r.page(s.shopComments(shop.getInt("id")));
		for (int i = 0; i < page.size(); i++) {
			JSONObject c = (JSONObject) page.get(i);
			JSONObject j = new JSONObject();
			j.put("content", c.getString("content"));
			j.put("score", Store.oneDecimal(c.getDouble("score")));
			j.put("created_at", c.getString("created_at"));
			j.put("user", s.commenter(c.getInt("uid"), r.base));
			array.put(j);
		}
		JSONObject data = new JSONObject();
		data.put("comments", array);
		return data;
	}

	/** Free slot starts of a work day, "HH:mm": booked (status 1) and, today, past slots left out. */
	static Object workTime(Store s, Req r) throws JSONException {
		JSONArray data = new JSONArray();
		JSONObject shop = s.shop(r.p("shop_id"));
		Calendar day = s.day(r.p("work_date"));
		if (shop == null || day == null) {
			return data;
		}
		long now = Store.now();
		List slots = s.slots(shop, day);
		for (int i = 0; i < slots.size(); i++) {
			long start = ((Long) slots.get(i)).longValue();
			boolean booked = false;
			for (int k = 0; k < s.orders.size(); k++) {
				JSONObject o = (JSONObject) s.orders.get(k);
				if (o.getInt("shop_id") == shop.getInt("id") && o.getLong("start_date") == start
						&& Store.status(o) == 1) {
					booked = true;
				}
			}
			if (!booked && start > now) {
				data.put(s.format("HH:mm").format(new java.util.Date(start * 1000)));
			}
		}
		return data;
	}

	// ---- packages ------------------------------------------------------------------------

	/** The shop's full list: packages and bundles, discounts, single offers. */
	static Object listAll(Store s, Req r) throws JSONException {
		JSONObject shop = shop(s, r);
		JSONArray packages = new JSONArray();
		JSONArray discounts = new JSONArray();
		JSONArray items = shop.getJSONArray("item_list");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject j = new JSONObject();
			j.put("type", item.getInt("type"));
			j.put("name", item.getString("name"));
			j.put("price", Store.money(s.itemPrice(item)));
			if (item.getInt("type") != 3) {
				j.put("serieses", serieses(s, item));
			}
			j.put("package_id", item.getString("id"));
			j.put("discount_info", item.optString("discount_info"));
			if (item.getInt("type") != 3) {
				j.put("offer_ids", Store.joinIds(item.optJSONArray("offer_ids")));
			}
			j.put("pic", r.img("package-" + item.getInt("id")));
			(item.getInt("type") == 3 ? discounts : packages).put(j);
		}
		JSONArray offers = new JSONArray();
		JSONArray ol = shop.getJSONArray("offer_list");
		for (int i = 0; i < ol.length(); i++) {
			JSONObject o = ol.getJSONObject(i);
			JSONObject j = new JSONObject();
			j.put("name", o.getString("name"));
			j.put("price", Store.money(o.getDouble("price")));
			j.put("part_brand", o.getString("part_brand"));
			j.put("pic", r.img("offer-" + o.getInt("id")));
			offers.put(j);
		}
		JSONObject data = new JSONObject();
		data.put("shop_packages", packages);
		data.put("shop_discounts", discounts);
		data.put("shop_offers", offers);
		return data;
	}

	/** The item's series names joined by "、", or "全部车型". */
	static String serieses(Store s, JSONObject item) throws JSONException {
		JSONArray ids = item.getJSONArray("series_ids");
		if (ids.length() == 0) {
			return "全部车型";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject se = (JSONObject) s.seriesById.get(Integer.valueOf(ids.getInt(i)));
			sb.append(i > 0 ? "、" : "").append(se.getString("cname"));
		}
		return sb.toString();
	}

	static Object listService(Store s, Req r) throws JSONException {
		JSONObject shop = shop(s, r);
		List page = r.page(s.suitableItems(shop, Store.cids(r.p("cids")), s.model(r.p("car_id"))));
		JSONArray array = new JSONArray();
		for (int i = 0; i < page.size(); i++) {
			array.put(packageJson(s, (JSONObject) page.get(i), r, false));
		}
		JSONObject data = new JSONObject();
		data.put("packages", array);
		return data;
	}

	/** The item of the given id and type, else "套餐不存在". */
	static JSONObject item(Store s, String packageId, int type) {
		Integer id = Store.id(packageId);
		JSONObject item = id == null ? null : (JSONObject) s.itemById.get(id);
		if (item == null || item.optInt("type") != type) {
			throw new Req.Fail("套餐不存在");
		}
		return item;
	}

	/** package/detail-package (1), detail-offer (2), detail-discount (3). */
	static Object detail(Store s, Req r, int type) throws JSONException {
		JSONObject item = item(s, r.p("package_id"), type);
		JSONObject data = new JSONObject();
		data.put("name", item.getString("name"));
		if (type == 1) {
			data.put("description", item.getString("description"));
			data.put("price", Store.money(item.getDouble("price")));
		} else if (type == 2) {
			List offers = s.chosenOffers(item, r.p("offer_ids"));
			data.put("price", Store.money(Store.offersPrice(offers)));
			JSONArray array = new JSONArray();
			for (int i = 0; i < offers.size(); i++) {
				JSONObject o = (JSONObject) offers.get(i);
				JSONObject j = new JSONObject();
				j.put("id", o.getString("id"));
				j.put("name", o.getString("name"));
				j.put("price", Store.money(o.getDouble("price")));
				j.put("pic", r.img("offer-" + o.getInt("id")));
				array.put(j);
			}
			data.put("offers", array);
		}
		data.put("tips", item.getString("tips"));
		data.put("exinfo", item.getString("exinfo"));
		if (type == 3) {
			data.put("date_time", item.getString("date_time"));
			data.put("date_day", item.getString("date_day"));
			data.put("gongshi_discount", item.getString("gongshi_discount"));
			data.put("part_discount", item.getString("part_discount"));
		}
		JSONArray covers = new JSONArray();
		for (int i = 0; i < item.getJSONArray("covers").length(); i++) {
			covers.put(r.img(item.getJSONArray("covers").getString(i)));
		}
		data.put("cover", covers);
		JSONObject shop = (JSONObject) s.shopById.get(Integer.valueOf(item.getInt("shop_id")));
		JSONObject j = new JSONObject();
		j.put("id", shop.getString("id"));
		j.put("name", shop.getString("name"));
		j.put("pic", r.img("shop-" + shop.getInt("id")));
		j.put("intro", shop.getString("intro"));
		j.put("work_date", s.workDates(shop));
		data.put("shop", j);
		return data;
	}
}
