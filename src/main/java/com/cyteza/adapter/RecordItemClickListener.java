/*
 * Opens ShopActivity with no extras; RecordAdapter attaches one to each required product's order
 * button.
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.ui.ShopActivity;

class RecordItemClickListener implements View.OnClickListener {

	RecordItemClickListener(RecordAdapter host) {
		this.host = host;
	}

	public void onClick(View view) {
		Intent intent = new Intent(host.context, ShopActivity.class);
		host.context.startActivity(intent);
	}

	final RecordAdapter host;
}
