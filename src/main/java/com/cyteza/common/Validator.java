/*
 * Regex-based checks for blank, numeric and mobile-number strings; every pattern check goes
 * through matches, which returns false for null or empty input.
 */
package com.cyteza.common;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

	public final static boolean isBlank(String str) {
		// Whitespace-only text and "null" in any letter case also count as blank.
		return str == null || "".equals(str.trim())
				|| "null".equals(str.toLowerCase());
	}

	public final static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	public final static boolean isInteger(String value) {
		// Only an optional plus sign is allowed, so "-5" fails here though isDecimal accepts it.
		return matches(value, "^[+]?\\d+$");
	}

	public final static boolean isNumber(String value) {
		return isDecimal(value) || isInteger(value);
	}

	public final static boolean isDecimal(String value) {
		return matches(value, "^[-\\+]?\\d+(\\.\\d+)?$");
	}

	public static final boolean isMobile(String mobiles) {
		// Input must be non-null; the pattern accepts 11 digits starting with 13, 15 or 18.
		if (mobiles.length() != 11) {
			return false;
		}
		return matches(mobiles,
				"^(((13[0-9]{1})|(15[0-9]{1})|(18[0-9]{1}))+\\d{8})$");
	}

	private static final boolean matches(String value, final String regex) {
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(regex))
			return false;
		Pattern mPattern = Pattern.compile(regex);
		Matcher match = mPattern.matcher(value);
		return match.matches();
	}

}
