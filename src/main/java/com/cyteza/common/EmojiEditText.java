package com.cyteza.common;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose filter turns each typed emoji that has a drawable into its "[xxxxx]" tag, so the
 * text can be sent and stored without four-byte characters.
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new EmojiEditTextFilter(this) });
	}

	/**
	 * Same code as EmojiTextView.toEmojiCode.
	 */
	public static String toEmojiCode(byte[] bytes) {
		return EmojiTextView.toEmojiCode(bytes);
	}
}
