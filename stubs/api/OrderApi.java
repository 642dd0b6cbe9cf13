// Stands in for the app's backend: order endpoints of the API server (API.md 2.6).
package api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {

	/** order/create-package (1), create-offers (2), create-discount (3): a booking of the item at shop_id. */
	static Object create(Store s, Req r, int type) throws JSONException {
		JSONObject u = r.user(s);
		JSONObject item = ShopApi.item(s, r.p("package_id"), type);
		if (!item.getString("shop_id").equals(r.p("shop_id").trim())) {
			throw new Req.Fail("套餐不存在");
		}
		JSONObject o = new JSONObject();
		o.put("oid", s.newOid());
		o.put("uid", u.getInt("uid"));
		o.put("shop_id", item.getInt("shop_id"));
		o.put("item_id", item.getInt("id"));
		o.put("type", type);
		o.put("name", item.getString("name"));
		o.put("pic", "package-" + item.getInt("id"));
		o.put("discount_info", item.optString("discount_info"));
		if (type == 2) {
			List offers = s.chosenOffers(item, r.p("offer_ids"));
			JSONArray ids = new JSONArray();
			for (int i = 0; i < offers.size(); i++) {
				ids.put(((JSONObject) offers.get(i)).getInt("id"));
			}
			o.put("offer_ids", Store.joinIds(ids));
			o.put("price", Store.money(Store.offersPrice(offers)));
		} else {
			o.put("offer_ids", "");
			o.put("price", type == 1 ? Store.money(item.getDouble("price")) : "0");
		}
		String[] fields = { "real_name", "tel", "car_number", "car_km", "message", "address" };
		for (int i = 0; i < fields.length; i++) {
			o.put(fields[i], r.p(fields[i]));
		}
		long start;
		try {
			start = Long.parseLong(r.p("start_date").trim());
		} catch (NumberFormatException e) {
			start = 0;
		}
		o.put("start_date", start);
		o.put("created_at", Store.now());
		o.put("code", Long.toHexString(s.random.nextLong() & 0xffffffffL | 0x100000000L).substring(1));
		o.put("cancelled", false);
		o.put("commented", false);
		s.orders.add(o);
		JSONObject data = new JSONObject();
		data.put("oid", o.getString("oid"));
		return data;
	}

	/** The uid's orders, newest first. */
	static Object list(Store s, Req r) throws JSONException {
		JSONObject u = r.user(s);
		List mine = new java.util.ArrayList();
		for (int i = s.orders.size() - 1; i >= 0; i--) {
			JSONObject o = (JSONObject) s.orders.get(i);
			if (o.getInt("uid") == u.getInt("uid")) {
				mine.add(o);
			}
		}
		JSONArray array = new JSONArray();
		List page = r.page(mine);
		for (int i = 0; i < page.size(); i++) {
			JSONObject o = (JSONObject) page.get(i);
			JSONObject p = new JSONObject();
			p.put("name", o.getString("name"));
			p.put("pic", r.img(o.getString("pic")));
			JSONObject j = new JSONObject();
			j.put("oid", o.getString("oid"));
			j.put("status", Store.status(o));
			j.put("order_time", o.getString("created_at"));
			j.put("package", p);
			array.put(j);
		}
		JSONObject data = new JSONObject();
		data.put("order_list", array);
		return data;
	}

	static Object detail(Store s, Req r) throws JSONException {
		JSONObject u = r.user(s);
		JSONObject o = s.order(r.p("oid"));
		if (o == null || o.getInt("uid") != u.getInt("uid")) {
			throw new Req.Fail("订单不存在");
		}
		JSONObject shop = (JSONObject) s.shopById.get(Integer.valueOf(o.getInt("shop_id")));
		int status = Store.status(o);
		JSONObject data = new JSONObject();
		data.put("button", status == 1 ? "取消预约" : "");
		data.put("url", status == 1 ? r.base + "/order/cancel" : "");
		data.put("code", o.getString("code"));
		JSONObject order = new JSONObject();
		order.put("oid", o.getString("oid"));
		order.put("tel", shop.getString("tel"));
		order.put("status", status);
		order.put("created_at", o.getString("created_at"));
		data.put("order", order);
		JSONObject sj = new JSONObject();
		sj.put("id", shop.getString("id"));
		sj.put("type", shop.getString("shop_type"));
		sj.put("name", shop.getString("name"));
		data.put("shop", sj);
		JSONObject p = new JSONObject();
		p.put("type", o.getInt("type"));
		p.put("name", o.getString("name"));
		p.put("pic", r.img(o.getString("pic")));
		p.put("price", o.getString("price"));
		p.put("discount_info", o.getString("discount_info"));
		data.put("package", p);
		return data;
	}

	/** GET /order/cancel?oid&code: cancels a booking not yet started; the answer is a short page. */
	static String cancel(Store s, Req r) throws JSONException {
		JSONObject o = s.order(r.p("oid"));
		if (o == null || !o.getString("code").equals(r.p("code"))) {
			return ApiServer.html("取消预约", "订单不存在或校验码错误。");
		}
		if (Store.status(o) != 1) {
			return ApiServer.html("取消预约", "该预约已开始或已取消，无法取消。");
		}
		o.put("cancelled", true);
		return ApiServer.html("取消预约", "预约 " + o.getString("oid") + " 已取消。");
	}
}
