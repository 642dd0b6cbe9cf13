// Stands in for the app's backend: city, home page and car data endpoints of the API server (API.md 2.2, 2.3).
package api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarApi {

	/** The nearest seeded city. */
	static Object geo(Store s, Req r) throws JSONException {
		Double lat = Store.coord(r.p("lat"));
		Double lng = Store.coord(r.p("lng"));
		if (lat == null || lng == null) {
			throw new Req.Fail("无法定位");
		}
		JSONObject best = null;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < s.cities.size(); i++) {
			JSONObject c = (JSONObject) s.cities.get(i);
			double d = Store.km(lat.doubleValue(), lng.doubleValue(), c.getDouble("lat"), c.getDouble("lng"));
			if (d < min) {
				min = d;
				best = c;
			}
		}
		JSONObject data = new JSONObject();
		data.put("id", best.getString("id"));
		data.put("name", best.getString("name"));
		return data;
	}

	/** All cities by letter, then pinyin. */
	static Object regions(Store s, Req r) throws JSONException {
		List list = new ArrayList(s.cities);
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				JSONObject x = (JSONObject) a;
				JSONObject y = (JSONObject) b;
				int c = x.optString("letter").compareTo(y.optString("letter"));
				return c != 0 ? c : x.optString("pinyin_initial").compareTo(y.optString("pinyin_initial"));
			}
		});
		JSONArray data = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject c = (JSONObject) list.get(i);
			JSONObject j = new JSONObject();
			j.put("id", c.getString("id"));
			j.put("name", c.getString("name"));
			j.put("pinyin_initial", c.getString("pinyin_initial"));
			j.put("letter", c.getString("letter"));
			j.put("is_hot", c.getString("is_hot"));
			data.put(j);
		}
		return data;
	}

	/** The 4 banners by position. */
	static Object banners(Store s, Req r) throws JSONException {
		List list = new ArrayList(s.banners);
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				return ((JSONObject) a).optInt("position") - ((JSONObject) b).optInt("position");
			}
		});
		JSONArray data = new JSONArray();
		for (int i = 0; i < list.size() && i < 4; i++) {
			JSONObject b = (JSONObject) list.get(i);
			JSONObject j = new JSONObject();
			j.put("id", b.getInt("id"));
			j.put("name", b.getString("name"));
			j.put("img", r.img("banner-" + b.getInt("id")));
			j.put("url", r.base + "/page/banner-" + b.getInt("id"));
			data.put(j);
		}
		return data;
	}

	/** Items of the region or of all regions, those of the cars' brands first, at most 5. */
	static Object recommends(Store s, Req r) throws JSONException {
		final Set brands = new HashSet();
		List cars = Store.ids(r.p("car_ids"));
		for (int i = 0; i < cars.size(); i++) {
			JSONObject m = (JSONObject) s.modelById.get(cars.get(i));
			if (m != null) {
				brands.add(Integer.valueOf(m.getInt("brand_id")));
			}
		}
		List list = new ArrayList();
		for (int i = 0; i < s.recommendations.size(); i++) {
			JSONObject c = (JSONObject) s.recommendations.get(i);
			if (c.getString("region_id").equals("0") || c.getString("region_id").equals(r.p("region_id"))) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				boolean x = brands.contains(Integer.valueOf(((JSONObject) a).optInt("brand_id")));
				boolean y = brands.contains(Integer.valueOf(((JSONObject) b).optInt("brand_id")));
				return x == y ? 0 : x ? -1 : 1;
			}
		});
		JSONArray data = new JSONArray();
		for (int i = 0; i < list.size() && i < 5; i++) {
			JSONObject c = (JSONObject) list.get(i);
			JSONObject j = new JSONObject();
			j.put("id", c.getInt("id"));
			j.put("title", c.getString("title"));
			j.put("image", r.img("recommend-" + c.getInt("id")));
			j.put("content", c.getString("content"));
			j.put("url", r.base + "/page/recommend-" + c.getInt("id"));
			data.put(j);
		}
		return data;
	}

	/** Brands by letter, then name. */
	static Object brands(Store s, Req r) throws JSONException {
		List list = new ArrayList(s.brands);
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				JSONObject x = (JSONObject) a;
				JSONObject y = (JSONObject) b;
				int c = x.optString("letter").toUpperCase().compareTo(y.optString("letter").toUpperCase());
				return c != 0 ? c : x.optString("name").compareTo(y.optString("name"));
			}
		});
		JSONArray data = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject b = (JSONObject) list.get(i);
			JSONObject j = new JSONObject();
			j.put("id", b.getString("id"));
			j.put("name", b.getString("name"));
			j.put("letter", b.getString("letter").toUpperCase());
			j.put("logo", r.img("brand-" + b.getInt("id")));
			data.put(j);
		}
		return data;
	}

	/** The brand's maker groups, their series and each series' models keyed by year, newest first. */
	static Object series(Store s, Req r) throws JSONException {
		JSONArray data = new JSONArray();
		Integer brandId = Store.id(r.p("brand_id"));
		JSONObject brand = brandId == null ? null : (JSONObject) s.brandById.get(brandId);
		if (brand == null) {
			return data;
		}
		JSONArray groups = brand.getJSONArray("groups");
		for (int g = 0; g < groups.length(); g++) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < s.series.size(); i++) {
				JSONObject se = (JSONObject) s.series.get(i);
				if (se.getInt("brand_id") == brand.getInt("id") && se.getInt("group") == g) {
					list.put(seriesJson(se, r));
				}
			}
			JSONObject group = new JSONObject();
			group.put("brand_id", brand.getString("id"));
			group.put("name", groups.getString(g));
			group.put("series", list);
			data.put(group);
		}
		return data;
	}

	static JSONObject seriesJson(JSONObject se, Req r) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("id", se.getString("id"));
		j.put("brand_id", se.getString("brand_id"));
		j.put("cname", se.getString("cname"));
		List models = new ArrayList();
		JSONArray ml = se.getJSONArray("model_list");
		for (int i = 0; i < ml.length(); i++) {
			models.add(ml.getJSONObject(i));
		}
		Collections.sort(models, new Comparator() {
			public int compare(Object a, Object b) {
				return ((JSONObject) b).optInt("year") - ((JSONObject) a).optInt("year");
			}
		});
		JSONObject carlist = new JSONObject();
		for (int i = 0; i < models.size(); i++) {
			JSONObject m = (JSONObject) models.get(i);
			JSONObject car = new JSONObject();
			car.put("id", m.getString("id"));
			car.put("year", m.getString("year"));
			car.put("engine_displacement", m.getString("engine_displacement"));
			car.put("type", m.getString("type"));
			car.put("name", m.getString("name"));
			car.put("pic", r.img("car-" + m.getInt("id")));
			if (!carlist.has(m.getString("year"))) {
				carlist.put(m.getString("year"), new JSONArray());
			}
			carlist.getJSONArray(m.getString("year")).put(car);
		}
		j.put("carlist", carlist.length() == 0 ? JSONObject.NULL : carlist);
		return j;
	}

	/** A category's price for the model: base price times the model's factor. */
	static double price(JSONObject category, JSONObject model) {
		return Store.round2(category.optDouble("base_price") * model.optDouble("price_factor"));
	}

	static JSONObject category(Store s, int id) {
		for (int i = 0; i < s.categories.size(); i++) {
			if (((JSONObject) s.categories.get(i)).optInt("id") == id) {
				return (JSONObject) s.categories.get(i);
			}
		}
		return null;
	}

	/** Per known model its plan and categories at the model's prices. */
	static Object care(Store s, Req r) throws JSONException {
		JSONObject data = new JSONObject();
		List ids = Store.ids(r.p("car_ids"));
		for (int i = 0; i < ids.size(); i++) {
			JSONObject m = (JSONObject) s.modelById.get(ids.get(i));
			if (m == null) {
				continue;
			}
			JSONObject list = new JSONObject();
			Set used = new HashSet();
			for (int k = 0; k < s.planMiles.size(); k++) {
				Integer mile = (Integer) s.planMiles.get(k);
				List cids = (List) s.plan.get(mile);
				JSONObject entry = new JSONObject();
				entry.put("mile", mile.intValue());
				entry.put("items", new JSONArray(cids));
				list.put(mile.toString(), entry);
				used.addAll(cids);
			}
			JSONObject categories = new JSONObject();
			for (int k = 0; k < s.categories.size(); k++) {
				JSONObject c = (JSONObject) s.categories.get(k);
				if (used.contains(Integer.valueOf(c.getInt("id")))) {
					JSONObject j = new JSONObject();
					j.put("name", c.getString("name"));
					j.put("pic", r.img("category-" + c.getInt("id")));
					j.put("price", price(c, m));
					j.put("is_require", c.getInt("is_require"));
					categories.put(c.getString("id"), j);
				}
			}
			JSONObject car = new JSONObject();
			car.put("list", list);
			car.put("categories", categories);
			data.put(m.getString("id"), car);
		}
		if (data.length() == 0) {
			throw new Req.Fail("车型不存在");
		}
		return data;
	}

	/** Cost of each service of the model's plan. */
	static List costs(Store s, JSONObject m) {
		List list = new ArrayList();
		for (int k = 0; k < s.planMiles.size(); k++) {
			List cids = (List) s.plan.get(s.planMiles.get(k));
			double sum = 0;
			for (int i = 0; i < cids.size(); i++) {
				sum += price(category(s, ((Integer) cids.get(i)).intValue()), m);
			}
			list.add(Double.valueOf(sum));
		}
		return list;
	}

	/** Per model of the series the cheapest and dearest service, and the series' mean service cost. */
	static Object summary(Store s, Req r) throws JSONException {
		Integer id = Store.id(r.p("series_id"));
		JSONObject se = id == null ? null : (JSONObject) s.seriesById.get(id);
		if (se == null) {
			throw new Req.Fail("车系不存在");
		}
		JSONArray cares = new JSONArray();
		double total = 0;
		int count = 0;
		JSONArray ml = se.getJSONArray("model_list");
		for (int i = 0; i < ml.length(); i++) {
			JSONObject m = ml.getJSONObject(i);
			List costs = costs(s, m);
			long small = 0;
			long big = 0;
			if (costs.size() > 0) {
				small = Math.round(((Double) Collections.min(costs)).doubleValue());
				big = Math.round(((Double) Collections.max(costs)).doubleValue());
			}
			for (int k = 0; k < costs.size(); k++) {
				total += ((Double) costs.get(k)).doubleValue();
				count++;
			}
			JSONObject j = new JSONObject();
			j.put("car_id", m.getString("id"));
			j.put("car_name", m.getString("name"));
			j.put("small_price", String.valueOf(small));
			j.put("big_price", String.valueOf(big));
			cares.put(j);
		}
		JSONObject data = new JSONObject();
		data.put("series_name", se.getString("cname"));
		data.put("series_pic", r.img("series-" + se.getInt("id")));
		data.put("series_tips", se.getString("tips"));
		data.put("average", String.valueOf(count == 0 ? 0 : Math.round(total / count)));
		data.put("series_suggest", se.getString("suggest"));
		data.put("suggest_detail", se.getString("suggest_detail"));
		data.put("car_cares", cares);
		return data;
	}
}
