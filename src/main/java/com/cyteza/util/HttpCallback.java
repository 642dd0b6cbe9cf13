/*
 * Lets HttpUtils read preferences via getContext and return tagged results.
 */
package com.cyteza.util;

import android.content.Context;

public interface HttpCallback {

	void onSuccess(String result, String tag);

	Context getContext();
}
