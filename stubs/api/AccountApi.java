// Stands in for the app's backend: captcha, account and message endpoints of the API server (API.md 2.1, 3).
package api;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

	/** The key the app encrypts passwords with (AesUtils, AES-128/CBC, zero IV). */
	static final String PASS_KEY = "cyteza-pass-key!";
	static final int CODE_SECONDS = 600;

	static Object captchaSend(Store s, Req r) throws JSONException {
		String code = String.format("%06d", Integer.valueOf(s.random.nextInt(1000000)));
		JSONObject c = new JSONObject();
		c.put("code", code);
		c.put("time", Store.now());
		s.captchas.put(r.p("mobile"), c);
		// no SMS gateway: the code is logged and returned
		System.out.println("captcha " + r.p("mobile") + " " + code);
		JSONObject data = new JSONObject();
		data.put("expire", CODE_SECONDS);
		data.put("code", code);
		return data;
	}

	/** The mobile's last code, while it has not expired. */
	static void checkCode(Store s, String mobile, String code) {
		JSONObject c = (JSONObject) s.captchas.get(mobile);
		if (c == null || !c.optString("code").equals(code)
				|| Store.now() - c.optLong("time") > CODE_SECONDS) {
			throw new Req.Fail("验证码错误");
		}
	}

	static Object captchaCheck(Store s, Req r) {
		checkCode(s, r.p("mobile"), r.p("code"));
		return null;
	}

	/** The plain password, or null when it does not decrypt. */
	static String decrypt(String password) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASS_KEY.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(new byte[16]));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(password)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	static Object login(Store s, Req r) throws JSONException {
		JSONObject u = s.userByMobile(r.p("mobile"));
		if (u == null) {
			throw new Req.Fail("该手机号未注册");
		}
		String plain = decrypt(r.p("password"));
		if (plain == null || u.getString("password").equals("") || !u.getString("password").equals(plain)) {
			throw new Req.Fail("手机号或密码错误");
		}
		return Store.userJson(u, r.base);
	}

	static Object loginCode(Store s, Req r) throws JSONException {
		checkCode(s, r.p("mobile"), r.p("code"));
		JSONObject u = s.userByMobile(r.p("mobile"));
		if (u == null) {
			u = s.addUser(r.p("mobile"), "");
		}
		return Store.userJson(u, r.base);
	}

	static String plainPassword(Req r) {
		String plain = decrypt(r.p("password"));
		if (plain == null) {
			throw new Req.Fail("密码格式错误");
		}
		return plain;
	}

	static Object register(Store s, Req r) throws JSONException {
		if (s.userByMobile(r.p("mobile")) != null) {
			throw new Req.Fail("该手机号已注册");
		}
		return Store.userJson(s.addUser(r.p("mobile"), plainPassword(r)), r.base);
	}

	static Object resetPassword(Store s, Req r) throws JSONException {
		JSONObject u = s.userByMobile(r.p("mobile"));
		if (u == null) {
			throw new Req.Fail("该手机号未注册");
		}
		u.put("password", plainPassword(r));
		return Store.userJson(u, r.base);
	}

	/** Changes only the fields given: name (verbatim), sex 0/1/2, avatar "" or one uploaded by this uid. */
	static Object update(Store s, Req r) throws JSONException {
		JSONObject u = r.user(s);
		String avatar = null;
		if (r.has("sex") && !r.p("sex").matches("[012]")) {
			throw new Req.Fail("性别参数错误");
		}
		if (r.has("avatar") && !r.p("avatar").equals("")) {
			String url = r.p("avatar");
			avatar = url.substring(url.lastIndexOf('/') + 1).replaceFirst("\\.png$", "");
			if (!avatar.startsWith("avatar-" + u.getString("uid") + "-") || !s.uploads.containsKey(avatar)) {
				throw new Req.Fail("头像地址无效");
			}
		}
		if (r.has("name")) {
			u.put("name", r.p("name"));
		}
		if (r.has("sex")) {
			u.put("sex", r.p("sex"));
		}
		if (r.has("avatar")) {
			u.put("avatar", avatar == null ? "" : avatar);
		}
		return Store.userJson(u, r.base);
	}

	static Object updateMobile(Store s, Req r) throws JSONException {
		JSONObject u = r.user(s);
		checkCode(s, r.p("mobile"), r.p("code"));
		JSONObject other = s.userByMobile(r.p("mobile"));
		if (other != null && other != u) {
			throw new Req.Fail("该手机号已被使用");
		}
		u.put("mobile", r.p("mobile"));
		return Store.userJson(u, r.base);
	}

	/** Stores the Base64 image as avatar-<uid>-<n> and makes it the avatar. */
	static Object uploadAvatar(Store s, Req r) throws JSONException {
		JSONObject u = r.user(s);
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(r.p("avatar"));
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length == 0) {
			throw new Req.Fail("头像上传失败");
		}
		Integer last = (Integer) s.uploadCount.get(u.getString("uid"));
		int n = last == null ? 1 : last.intValue() + 1;
		s.uploadCount.put(u.getString("uid"), Integer.valueOf(n));
		String name = "avatar-" + u.getString("uid") + "-" + n;
		s.uploads.put(name, bytes);
		u.put("avatar", name);
		JSONObject data = new JSONObject();
		data.put("avatar", r.img(name));
		return data;
	}

	static Object info(Store s, Req r) throws JSONException {
		return Store.userJson(r.user(s), r.base);
	}

	/** Broadcasts and the uid's own messages, newest first. */
	static Object messages(Store s, Req r) throws JSONException {
		String uid = r.p("uid").equals("") ? "0" : r.p("uid");
		List list = new ArrayList();
		for (int i = 0; i < s.messages.size(); i++) {
			JSONObject m = (JSONObject) s.messages.get(i);
			if (m.getString("uid").equals("0") || m.getString("uid").equals(uid)) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				JSONObject x = (JSONObject) a;
				JSONObject y = (JSONObject) b;
				int c = y.optString("start_at").compareTo(x.optString("start_at"));
				return c != 0 ? c : y.optInt("id") - x.optInt("id");
			}
		});
		JSONArray array = new JSONArray();
		list = r.page(list);
		for (int i = 0; i < list.size(); i++) {
			JSONObject m = (JSONObject) list.get(i);
			JSONObject j = new JSONObject();
			j.put("title", m.getString("title"));
			j.put("message", m.getString("message"));
			j.put("pic", r.img("message-" + m.getInt("id")));
			j.put("start_at", m.getString("start_at"));
			array.put(j);
		}
		JSONObject data = new JSONObject();
		data.put("messages", array);
		return data;
	}
}
