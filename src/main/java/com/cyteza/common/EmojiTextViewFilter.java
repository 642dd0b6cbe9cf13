/*
 * Input filter for EmojiTextView that maps the text's default-charset bytes to a code with
 * toEmojiCode and swaps it for [code] when a matching emoji drawable exists.
 */
package com.cyteza.common;

import android.text.InputFilter;
import android.text.Spanned;

class EmojiTextViewFilter implements InputFilter {

	final EmojiTextView textView;

	EmojiTextViewFilter(EmojiTextView textView) {
		this.textView = textView;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String sampleText = source.toString();
		byte[] bytes = sampleText.getBytes();
		String s = EmojiTextView.toEmojiCode(bytes);
		String ret = null;
		try {
			// Replace the input with a [code] tag when a matching emoji drawable exists
			if (textView.getContext().getResources()
					.getIdentifier("emoji_" + s, "drawable",
							textView.getContext().getPackageName()) != 0) {
				ret = "[" + s + "]";
			}
			return ret;
		} catch (Exception e) {
			return null;
		}
	}
}
