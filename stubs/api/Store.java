// Stands in for the app's backend data: the API server's in-memory state, seeded from seed.json.
package api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entities are kept as JSONObjects with the seed's field names (ids as ints); lists keep seed
 * order and maps look them up by id. Callers hold the lock (ApiServer synchronizes on the store).
 */
public class Store {

	TimeZone tz = TimeZone.getDefault();
	Random random = new Random();

	List cities = new ArrayList();
	List brands = new ArrayList();
	List series = new ArrayList();
	List categories = new ArrayList();
	List shops = new ArrayList();
	List users = new ArrayList();
	List comments = new ArrayList();
	List favorites = new ArrayList();
	List orders = new ArrayList();
	List banners = new ArrayList();
	List recommendations = new ArrayList();
	List messages = new ArrayList();
	Map brandById = new HashMap();
	Map seriesById = new HashMap();
	Map modelById = new HashMap();
	Map shopById = new HashMap();
	Map itemById = new HashMap();
	Map offerById = new HashMap();
	Map userById = new HashMap();
	/** mileage (Integer) -> category ids (List of Integer), one plan for every model */
	Map plan = new HashMap();
	List planMiles = new ArrayList();
	/** mobile -> {code, time} */
	Map captchas = new HashMap();
	/** uploaded image name -> bytes */
	Map uploads = new HashMap();
	Map uploadCount = new HashMap();
	/** yyyyMMdd -> last order sequence of that day */
	Map orderSeq = new HashMap();
	int nextUid;

	public Store() {
		try {
			load(new JSONObject(readSeed()));
		} catch (JSONException e) {
			throw new RuntimeException("bad seed.json", e);
		}
	}

	static String readSeed() {
		try {
			InputStream in = Store.class.getResourceAsStream("/api/seed.json");
			if (in == null) {
				throw new RuntimeException("api/seed.json not on the class path");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	void load(JSONObject seed) throws JSONException {
		long now = now();
		addAll(cities, null, seed.getJSONArray("cities"));
		addAll(brands, brandById, seed.getJSONArray("brands"));
		addAll(categories, null, seed.getJSONArray("categories"));
		addAll(banners, null, seed.getJSONArray("banners"));
		addAll(recommendations, null, seed.getJSONArray("recommendations"));
		addAll(messages, null, seed.getJSONArray("messages"));
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject u = us.getJSONObject(i);
			users.add(u);
			userById.put(Integer.valueOf(u.getInt("uid")), u);
			nextUid = Math.max(nextUid, u.getInt("uid") + 1);
		}

		// series with their models: [id, year, engine_displacement, type, price_factor]
		JSONArray ss = seed.getJSONArray("series");
		for (int i = 0; i < ss.length(); i++) {
			JSONObject s = ss.getJSONObject(i);
			series.add(s);
			seriesById.put(Integer.valueOf(s.getInt("id")), s);
			JSONArray ms = s.getJSONArray("models");
			List list = new ArrayList();
			for (int j = 0; j < ms.length(); j++) {
				JSONArray m = ms.getJSONArray(j);
				JSONObject model = new JSONObject();
				model.put("id", m.getInt(0));
				model.put("series_id", s.getInt("id"));
				model.put("brand_id", s.getInt("brand_id"));
				model.put("year", m.getInt(1));
				model.put("engine_displacement", m.getString(2));
				model.put("type", m.getString(3));
				model.put("price_factor", m.getDouble(4));
				model.put("name", s.getString("cname") + " " + m.getInt(1) + "款 " + m.getString(2) + " "
						+ m.getString(3));
				list.add(model);
				modelById.put(Integer.valueOf(m.getInt(0)), model);
			}
			s.put("model_list", new JSONArray(list));
		}

		// the plan: every step km, the categories whose interval divides the mileage
		JSONObject p = seed.getJSONObject("plan");
		for (int mile = p.getInt("step"); mile <= p.getInt("max_mile"); mile += p.getInt("step")) {
			List cids = new ArrayList();
			for (int i = 0; i < categories.size(); i++) {
				JSONObject c = (JSONObject) categories.get(i);
				if (mile % c.getInt("interval_km") == 0) {
					cids.add(Integer.valueOf(c.getInt("id")));
				}
			}
			if (cids.size() > 0) {
				planMiles.add(Integer.valueOf(mile));
				plan.put(Integer.valueOf(mile), cids);
			}
		}

		// shops, and the items and offers each shop that takes orders gets from its type's templates
		JSONObject defaults = seed.getJSONObject("shop_defaults");
		JSONObject itemTemplates = seed.getJSONObject("item_templates");
		JSONObject offerTemplates = seed.getJSONObject("offer_templates");
		JSONArray sh = seed.getJSONArray("shops");
		int itemId = 1;
		int offerId = 1;
		for (int i = 0; i < sh.length(); i++) {
			JSONObject shop = sh.getJSONObject(i);
			Iterator keys = defaults.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				if (!shop.has(key)) {
					shop.put(key, defaults.get(key));
				}
			}
			int id = shop.getInt("id");
			shops.add(shop);
			shopById.put(Integer.valueOf(id), shop);
			shop.put("item_list", new JSONArray());
			shop.put("offer_list", new JSONArray());
			if (shop.getInt("can_order") != 1) {
				continue;
			}
			double factor = 0.9 + (id % 4) * 0.05;
			String type = shop.getString("shop_type");
			JSONArray ots = offerTemplates.getJSONArray(type);
			List shopOffers = new ArrayList();
			for (int j = 0; j < ots.length(); j++) {
				JSONObject t = ots.getJSONObject(j);
				JSONObject o = new JSONObject();
				o.put("id", offerId++);
				o.put("shop_id", id);
				o.put("name", t.getString("name"));
				o.put("price", half(t.getDouble("price") * factor));
				o.put("part_brand", t.getString("part_brand"));
				o.put("cid", t.getInt("cid"));
				offerById.put(Integer.valueOf(o.getInt("id")), o);
				shop.getJSONArray("offer_list").put(o);
				shopOffers.add(o);
			}
			JSONArray its = itemTemplates.getJSONArray(type);
			for (int j = 0; j < its.length(); j++) {
				JSONObject t = its.getJSONObject(j);
				JSONObject item = new JSONObject(t.toString());
				item.put("id", itemId++);
				item.put("shop_id", id);
				JSONArray covers = new JSONArray();
				for (int k = 1; k <= t.getInt("covers"); k++) {
					covers.put("cover-" + item.getInt("id") + "-" + k);
				}
				item.put("covers", covers);
				JSONArray seriesIds = new JSONArray();
				Object rule = t.opt("series");
				if ("brand".equals(rule)) {
					for (int k = 0; k < series.size(); k++) {
						JSONObject s = (JSONObject) series.get(k);
						if (contains(shop.getJSONArray("brand_ids"), s.getInt("brand_id"))) {
							seriesIds.put(s.getInt("id"));
						}
					}
				} else if (rule instanceof JSONArray) {
					seriesIds = (JSONArray) rule;
				}
				item.put("series_ids", seriesIds);
				if (t.getInt("type") == 1) {
					item.put("price", half(t.getDouble("price") * factor));
					item.put("origin_price", half(t.getDouble("origin_price") * factor));
				} else if (t.getInt("type") == 2) {
					// a bundle's categories are its offers'; its price is their sum, worked out on read
					JSONArray ids = new JSONArray();
					JSONArray cids = new JSONArray();
					for (int k = 0; k < t.getJSONArray("offers").length(); k++) {
						JSONObject o = (JSONObject) shopOffers.get(t.getJSONArray("offers").getInt(k));
						ids.put(o.getInt("id"));
						cids.put(o.getInt("cid"));
					}
					item.put("offer_ids", ids);
					item.put("cids", cids);
				}
				itemById.put(Integer.valueOf(item.getInt("id")), item);
				shop.getJSONArray("item_list").put(item);
			}
		}

		// comments by rule: shop n (n % 5 != 0) gets 1 + n % 4 of them
		JSONObject cs = seed.getJSONObject("comments");
		JSONArray commenters = cs.getJSONArray("commenters");
		JSONArray texts = cs.getJSONArray("texts");
		for (int i = 0; i < shops.size(); i++) {
			int n = ((JSONObject) shops.get(i)).getInt("id");
			if (n % 5 == 0) {
				continue;
			}
			for (int k = 0; k < 1 + n % 4; k++) {
				JSONArray t = texts.getJSONArray((3 * n + k) % texts.length());
				JSONObject c = new JSONObject();
				c.put("shop_id", n);
				c.put("uid", commenters.getInt((n + k) % commenters.length()));
				c.put("score", t.getDouble(0));
				c.put("content", t.getString(1));
				c.put("created_at", now - (k * 5 + n % 7 + 1) * 86400L - n * 600L);
				comments.add(c);
			}
		}
	}

	static void addAll(List list, Map byId, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
			if (byId != null) {
				byId.put(Integer.valueOf(array.getJSONObject(i).getInt("id")), array.getJSONObject(i));
			}
		}
	}

	// ---- lookups -------------------------------------------------------------------------

	static Integer id(String s) {
		try {
			return Integer.valueOf(Integer.parseInt(s.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	JSONObject shop(String id) {
		Integer i = id(id);
		return i == null ? null : (JSONObject) shopById.get(i);
	}

	JSONObject model(String id) {
		Integer i = id(id);
		return i == null ? null : (JSONObject) modelById.get(i);
	}

	JSONObject user(String uid) {
		Integer i = id(uid);
		return i == null ? null : (JSONObject) userById.get(i);
	}

	JSONObject userByMobile(String mobile) {
		for (int i = 0; i < users.size(); i++) {
			JSONObject u = (JSONObject) users.get(i);
			if (u.optString("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	JSONObject addUser(String mobile, String password) throws JSONException {
		JSONObject u = new JSONObject();
		u.put("uid", nextUid++);
		u.put("mobile", mobile);
		u.put("password", password);
		u.put("name", "车主" + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : mobile));
		u.put("sex", "0");
		u.put("avatar", "");
		users.add(u);
		userById.put(Integer.valueOf(u.getInt("uid")), u);
		return u;
	}

	/** Ids from a list like "12,13,14null,": each token's leading digits. */
	static List ids(String s) {
		List list = new ArrayList();
		String[] tokens = s.split(",");
		for (int i = 0; i < tokens.length; i++) {
			String t = tokens[i].trim();
			int end = 0;
			while (end < t.length() && Character.isDigit(t.charAt(end))) {
				end++;
			}
			if (end > 0 && end < 10) {
				list.add(Integer.valueOf(t.substring(0, end)));
			}
		}
		return list;
	}

	/** cids as a set, or null for no filter (absent, "", "0", "null"). */
	static Set cids(String s) {
		if (s.equals("") || s.equals("0") || s.equals("null")) {
			return null;
		}
		Set set = new HashSet(ids(s));
		return set.isEmpty() ? null : set;
	}

	static boolean contains(JSONArray array, int value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optInt(i) == value) {
				return true;
			}
		}
		return false;
	}

	// ---- values --------------------------------------------------------------------------

	/**
	 * Unix seconds now. Read through Date: under Robolectric, System.currentTimeMillis() in the
	 * sandbox's classes gives the paused test clock, while the app's own new Date() is real time.
	 */
	static long now() {
		return new Date().getTime() / 1000;
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static double half(double v) {
		return Math.round(v * 2) / 2.0;
	}

	/** Decimal string without trailing zeros: 268, 99.5. */
	static String money(double v) {
		return new BigDecimal(String.valueOf(round2(v))).stripTrailingZeros().toPlainString();
	}

	static String oneDecimal(double v) {
		return String.format(Locale.US, "%.1f", Double.valueOf(v));
	}

	static String img(String base, String name) {
		return base + "/img/" + name + ".png";
	}

	/** Parsed coordinate, or null when missing, "0" or bad. */
	static Double coord(String s) {
		try {
			double d = Double.parseDouble(s.trim());
			return d == 0 || Double.isNaN(d) || Double.isInfinite(d) ? null : Double.valueOf(d);
		} catch (Exception e) {
			return null;
		}
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Distance to the shop in km, or -1 when the location is unknown. */
	static double distance(JSONObject shop, Req req) {
		Double lat = coord(req.p("lat"));
		Double lng = coord(req.p("lng"));
		if (lat == null || lng == null) {
			return -1;
		}
		return km(lat.doubleValue(), lng.doubleValue(), shop.optDouble("lat"), shop.optDouble("lng"));
	}

	static String km2(double d) {
		return String.format(Locale.US, "%.2f", Double.valueOf(d));
	}

	// ---- shops and items -----------------------------------------------------------------

	List shopComments(int shopId) {
		List list = new ArrayList();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JSONObject c = (JSONObject) comments.get(i);
			if (c.optInt("shop_id") == shopId) {
				list.add(c);
			}
		}
		// newest first; the newest added first among equal times
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				long x = ((JSONObject) a).optLong("created_at");
				long y = ((JSONObject) b).optLong("created_at");
				return x > y ? -1 : x < y ? 1 : 0;
			}
		});
		return list;
	}

	double starValue(int shopId) {
		List list = shopComments(shopId);
		if (list.size() == 0) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += ((JSONObject) list.get(i)).optDouble("score");
		}
		return Math.round(sum / list.size() * 10) / 10.0;
	}

	String star(int shopId) {
		double v = starValue(shopId);
		return v == 0 ? "0" : oneDecimal(v);
	}

	/** Category ids of an item: a bundle's come from its offers. */
	static JSONArray itemCids(JSONObject item) {
		return item.optJSONArray("cids");
	}

	/** Price of an item: package price, a bundle's offers summed, "0" for a discount. */
	double itemPrice(JSONObject item) {
		int type = item.optInt("type");
		if (type == 1) {
			return item.optDouble("price");
		}
		if (type == 2) {
			return offersPrice(bundleOffers(item));
		}
		return 0;
	}

	List bundleOffers(JSONObject item) {
		List list = new ArrayList();
		JSONArray ids = item.optJSONArray("offer_ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			list.add(offerById.get(Integer.valueOf(ids.optInt(i))));
		}
		return list;
	}

	/** The given offer ids if all are offers of the item's shop, else the bundle's own. */
	List chosenOffers(JSONObject item, String offerIds) {
		List given = ids(offerIds);
		List list = new ArrayList();
		for (int i = 0; i < given.size(); i++) {
			JSONObject o = (JSONObject) offerById.get(given.get(i));
			if (o == null || o.optInt("shop_id") != item.optInt("shop_id")) {
				return bundleOffers(item);
			}
			list.add(o);
		}
		return list.size() > 0 ? list : bundleOffers(item);
	}

	static double offersPrice(List list) {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += ((JSONObject) list.get(i)).optDouble("price");
		}
		return round2(sum);
	}

	static String joinIds(JSONArray ids) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			sb.append(i > 0 ? "," : "").append(ids.optInt(i));
		}
		return sb.toString();
	}

	/** Suitable: (no cids, or a shared category) and (car unknown, or all series, or the car's series). */
	static boolean suitable(JSONObject item, Set cids, JSONObject car) {
		if (cids != null) {
			boolean hit = false;
			JSONArray ic = itemCids(item);
			for (int i = 0; ic != null && i < ic.length(); i++) {
				if (cids.contains(Integer.valueOf(ic.optInt(i)))) {
					hit = true;
				}
			}
			if (!hit) {
				return false;
			}
		}
		JSONArray ss = item.optJSONArray("series_ids");
		return car == null || ss == null || ss.length() == 0 || contains(ss, car.optInt("series_id"));
	}

	/** The shop's suitable items: types 1 and 2 by price, then discounts (list-service order). */
	List suitableItems(JSONObject shop, Set cids, JSONObject car) {
		List list = new ArrayList();
		JSONArray all = shop.optJSONArray("item_list");
		for (int i = 0; i < all.length(); i++) {
			if (suitable(all.optJSONObject(i), cids, car)) {
				list.add(all.optJSONObject(i));
			}
		}
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				JSONObject x = (JSONObject) a;
				JSONObject y = (JSONObject) b;
				boolean dx = x.optInt("type") == 3;
				boolean dy = y.optInt("type") == 3;
				if (dx || dy) {
					return dx == dy ? 0 : dx ? 1 : -1;
				}
				return Double.compare(itemPrice(x), itemPrice(y));
			}
		});
		return list;
	}

	boolean favorite(int uid, int shopId) {
		for (int i = 0; i < favorites.size(); i++) {
			JSONObject f = (JSONObject) favorites.get(i);
			if (f.optInt("uid") == uid && f.optInt("shop_id") == shopId) {
				return true;
			}
		}
		return false;
	}

	// ---- days, slots and orders ----------------------------------------------------------

	Calendar calendar() {
		return Calendar.getInstance(tz, Locale.CHINA);
	}

	SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
		f.setTimeZone(tz);
		return f;
	}

	/** The day of "2015-06-18 " or "2015年06月18日" at midnight, or null. */
	Calendar day(String s) {
		s = s.trim();
		String[] patterns = { "yyyy-MM-dd", "yyyy年MM月dd日" };
		for (int i = 0; i < patterns.length; i++) {
			try {
				SimpleDateFormat f = format(patterns[i]);
				f.setLenient(false);
				Date d = f.parse(s);
				Calendar c = calendar();
				c.setTime(d);
				return c;
			} catch (Exception e) {
			}
		}
		return null;
	}

	static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	boolean workDay(JSONObject shop, Calendar day) {
		// Calendar: Sunday 1 .. Saturday 7; seed: Monday 1 .. Sunday 7
		int dow = day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : day.get(Calendar.DAY_OF_WEEK) - 1;
		return contains(shop.optJSONArray("work_days"), dow);
	}

	/** Slot start times (unix seconds) of a day: open to close by slot_minutes, on work days. */
	List slots(JSONObject shop, Calendar day) {
		List list = new ArrayList();
		if (!workDay(shop, day)) {
			return list;
		}
		int step = shop.optInt("slot_minutes", 60);
		int close = minutes(shop.optString("close"));
		for (int m = minutes(shop.optString("open")); m + step <= close; m += step) {
			Calendar c = (Calendar) day.clone();
			c.set(Calendar.HOUR_OF_DAY, m / 60);
			c.set(Calendar.MINUTE, m % 60);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			list.add(Long.valueOf(c.getTimeInMillis() / 1000));
		}
		return list;
	}

	static Calendar midnight(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Work days among the next 7 (today only while a slot is ahead), as "yyyy年MM月dd日"; never empty. */
	JSONArray workDates(JSONObject shop) {
		JSONArray dates = new JSONArray();
		long now = now();
		SimpleDateFormat f = format("yyyy年MM月dd日");
		for (int d = 0; d < 7 || (dates.length() == 0 && d < 14); d++) {
			Calendar day = midnight(calendar());
			day.add(Calendar.DAY_OF_MONTH, d);
			List slots = slots(shop, day);
			if (slots.size() == 0 || (d == 0 && ((Long) slots.get(slots.size() - 1)).longValue() <= now)) {
				continue;
			}
			dates.put(f.format(day.getTime()));
		}
		return dates;
	}

	/** 0 cancelled, 1 before its start, 4 commented after, else 3. */
	static int status(JSONObject order) {
		if (order.optBoolean("cancelled")) {
			return 0;
		}
		if (now() < order.optLong("start_date")) {
			return 1;
		}
		return order.optBoolean("commented") ? 4 : 3;
	}

	String newOid() {
		String day = format("yyyyMMdd").format(new Date());
		Integer last = (Integer) orderSeq.get(day);
		int seq = last == null ? 1 : last.intValue() + 1;
		orderSeq.put(day, Integer.valueOf(seq));
		return day + String.format("%06d", Integer.valueOf(seq));
	}

	JSONObject order(String oid) {
		for (int i = 0; i < orders.size(); i++) {
			JSONObject o = (JSONObject) orders.get(i);
			if (o.optString("oid").equals(oid)) {
				return o;
			}
		}
		return null;
	}

	// ---- users ---------------------------------------------------------------------------

	static JSONObject userJson(JSONObject u, String base) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("uid", u.getString("uid"));
		j.put("name", u.getString("name"));
		j.put("avatar", u.getString("avatar").equals("") ? "" : img(base, u.getString("avatar")));
		j.put("mobile", u.getString("mobile"));
		j.put("sex", u.getString("sex"));
		return j;
	}

	/** Name and avatar of a commenter; the default avatar image when it has none. */
	JSONObject commenter(int uid, String base) throws JSONException {
		JSONObject u = (JSONObject) userById.get(Integer.valueOf(uid));
		JSONObject j = new JSONObject();
		j.put("name", u == null ? "车主" : u.getString("name"));
		String avatar = u == null ? "" : u.getString("avatar");
		j.put("avatar", img(base, avatar.equals("") ? "avatar-default" : avatar));
		return j;
	}
}
