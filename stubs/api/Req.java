// Stands in for the app's backend: one request to the API server, its merged parameters and paging.
package api;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Req {

	/** A failure reply: {"status":0,"error":text,"msg":text}. */
	public static class Fail extends RuntimeException {
		public Fail(String text) {
			super(text);
		}
	}

	String path;
	String base;
	Map params = new HashMap();

	Req(String path, String base, String query, String body) {
		this.path = path;
		this.base = base;
		parse(query);
		parse(body);
	}

	void parse(String s) {
		if (s == null || s.length() == 0) {
			return;
		}
		String[] pairs = s.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0) {
				continue;
			}
			int eq = pairs[i].indexOf('=');
			try {
				String key = URLDecoder.decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
				params.put(key, value);
			} catch (Exception e) {
				// a badly encoded pair is left out
			}
		}
	}

	/** The parameter, "" when missing. */
	String p(String key) {
		String v = (String) params.get(key);
		return v == null ? "" : v;
	}

	boolean has(String key) {
		return params.containsKey(key);
	}

	String img(String name) {
		return Store.img(base, name);
	}

	/** The signed-in user: uid "0" or unknown is a failure. */
	JSONObject user(Store store) {
		JSONObject u = store.user(p("uid"));
		if (u == null) {
			throw new Fail("请先登录");
		}
		return u;
	}

	/** Items [(page-1)*num, page*num) of the list; bad page is 1, num defaults to 10, at most 50. */
	List page(List list) {
		Integer page = Store.id(p("page"));
		Integer num = Store.id(p("num"));
		int pg = page == null || page.intValue() < 1 ? 1 : page.intValue();
		int n = num == null || num.intValue() < 1 ? 10 : Math.min(num.intValue(), 50);
		List out = new ArrayList();
		for (long i = (long) (pg - 1) * n; i < (long) pg * n && i < list.size(); i++) {
			out.add(list.get((int) i));
		}
		return out;
	}
}
