/*
 * Opens BrandsActivity from the pager adapter's context, with the string extra "type" set to
 * "home".
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.ui.BrandsActivity;

class BrandsClickListener implements View.OnClickListener {

	BrandsClickListener(CarPagerAdapter host) {
		this.host = host;
	}

	public void onClick(View view) {
		Intent intent = new Intent(host.context, BrandsActivity.class);
		intent.putExtra("type", "home");
		host.context.startActivity(intent);
	}

	final CarPagerAdapter host;
}
