package com.cyteza.common;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose filter turns a text that is one known emoji into its "[xxxxx]" tag.
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new EmojiTextViewFilter(this) });
	}

	/**
	 * The code point of a text that is a single character, as five lower-case hex digits like the
	 * emoji_xxxxx drawables: U+1F600 gives "1f600", U+00A9 gives "000a9". A trailing variation
	 * selector (U+FE0F) is ignored. Any other text gives "", which names no drawable.
	 */
	public static String toEmojiCode(byte[] bytes) {
		// Decoded with the default charset that String.getBytes() encoded with.
		String text = new String(bytes);
		if (text.endsWith("\uFE0F")) {
			text = text.substring(0, text.length() - 1);
		}
		if (text.length() == 0 || text.codePointCount(0, text.length()) != 1) {
			return "";
		}
		return String.format("%05x", text.codePointAt(0));
	}
}
