package com.cyteza.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji in names and comments are sent and stored as "[xxxxx]" tags (the code point in five
 * lower-case hex digits, as EmojiEditText writes them), because the server keeps no four-byte
 * characters. These helpers turn text into that form and back.
 */
public class StringUtils {

	private static final Pattern EMOJI_TAG = Pattern.compile("\\[([0-9a-f]{5})\\]");

	/**
	 * Stored text for display: each tag becomes its character again: "ok[1f600]" gives
	 * "ok" and U+1F600.
	 */
	public static String toDisplayText(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = EMOJI_TAG.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String emoji = new String(Character.toChars(Integer.parseInt(m.group(1), 16)));
			m.appendReplacement(sb, Matcher.quoteReplacement(emoji));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String replaceEmoji(String text) {
		return toDisplayText(text);
	}

	/**
	 * The stored nickname (pref u_name) for display.
	 */
	public static String formatName(String name) {
		return toDisplayText(name);
	}

	/**
	 * The stored nickname for editing.
	 */
	public static String decodeNickname(String name) {
		return toDisplayText(name);
	}

	/**
	 * The nickname to send: emoji the edit box left as characters (four-byte ones) become tags,
	 * tags already typed stay: "ok" and U+1F600 give "ok[1f600]".
	 */
	public static String encodeNickname(String name) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); ) {
			int codePoint = name.codePointAt(i);
			if (Character.isSupplementaryCodePoint(codePoint)) {
				sb.append(String.format("[%05x]", codePoint));
			} else {
				sb.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}

	/**
	 * Comment text to send: four-byte characters left by the edit box are dropped, tags stay.
	 */
	public static String removeEmoji(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			if (!Character.isSupplementaryCodePoint(codePoint)) {
				sb.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}
}
