/*
 * Builds a request signature: sign adds ver=1.1 to the caller's map, sorts the keys, concatenates
 * key=value pairs, appends a fixed secret and returns the lowercased HashUtils digest of the UTF-8
 * bytes.
 */
package com.cyteza.common;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SignUtils {
	/**
	 * Puts the delimiter between elements but not after the last; an empty list gives "", and
	 * every element must be a String.
	 */
	public static String join(List list, String delimiter) {
		if (list.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int i;
		for (i = 0; i < list.size() - 1; i++) {
			sb.append((String) list.get(i) + delimiter);
		}
		sb.append((String) list.get(i));
		return sb.toString();
	}

	// Sorts the parameters by key, concatenates key=value pairs, appends the
	// secret and hashes the result
	public static String sign(Map param) {
		param.put("ver", "1.1");
		Object[] arrays = param.keySet().toArray();
		Arrays.sort(arrays);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < arrays.length; i++) {
			String key = (String) arrays[i];
			String encodedKey = key.replace("[]", "%5B%5D");
			String value = (String) param.get(key);
			list.add(encodedKey + "=" + value);
		}
		// For {b=2, a=1} this gives a=1b=2ver=1.1 before the secret is appended.
		String query = join(list, "");
		query += "YOUR_SIGN_SECRET";
		String sign = "";
		try {
			sign = HashUtils.digest(query.getBytes("UTF-8")).toLowerCase();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sign;
	}
}
