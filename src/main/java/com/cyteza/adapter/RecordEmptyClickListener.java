/*
 * Opens ShopActivity with no extras, from the order button of a record row whose cart has no
 * product list.
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.ui.ShopActivity;

class RecordEmptyClickListener implements View.OnClickListener {

	RecordEmptyClickListener(RecordAdapter host) {
		this.host = host;
	}

	public void onClick(View view) {
		Intent intent = new Intent(host.context, ShopActivity.class);
		host.context.startActivity(intent);
	}

	final RecordAdapter host;
}
