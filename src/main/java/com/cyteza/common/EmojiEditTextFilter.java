/*
 * Input filter for EmojiEditText that maps the typed text's default-charset bytes to a code with
 * toEmojiCode and swaps the input for [code] when a matching emoji drawable exists.
 */
package com.cyteza.common;

import android.text.InputFilter;
import android.text.Spanned;

class EmojiEditTextFilter implements InputFilter {

	final EmojiEditText editText;

	EmojiEditTextFilter(EmojiEditText editText) {
		this.editText = editText;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String sampleText = source.toString();
		byte[] bytes = sampleText.getBytes();
		String s = EmojiEditText.toEmojiCode(bytes);
		String ret = null;
		try {
			// Replace the input with a [code] tag when a matching emoji drawable exists
			if (editText.getContext().getResources()
					.getIdentifier("emoji_" + s, "drawable",
							editText.getContext().getPackageName()) != 0) {
				ret = "[" + s + "]";
			}
			return ret;
		} catch (Exception e) {
			return null;
		}
	}
}
