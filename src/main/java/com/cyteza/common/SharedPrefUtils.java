/*
 * Stores and reads single values in the private preferences file share_bcb, choosing the typed
 * SharedPreferences method from the runtime simple class name of the value or default.
 */
package com.cyteza.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

	public static void put(Context context, String key, Object object) {
		// Only String, Integer, Boolean, Float and Long are written; any other type matches no
		// branch, so commit runs with nothing new stored.
		String type = object.getClass().getSimpleName();

		SharedPreferences sp = context.getSharedPreferences("share_bcb",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}

		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultOb) {
		// The default's type picks the reader, e.g. passing 0 (an Integer) calls getInt; an
		// unsupported default type returns null.
		String type = defaultOb.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("share_bcb",
				Context.MODE_PRIVATE);

		if ("String".equals(type)) {
			return sp.getString(key, (String) defaultOb);
		} else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defaultOb);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defaultOb);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defaultOb);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defaultOb);
		}

		return null;
	}

}
