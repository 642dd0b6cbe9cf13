/*
 * Click handler that opens BrandsActivity from the adapter's context and passes the extra "type"
 * with the value "home".
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.ui.BrandsActivity;

class BrandsClickListener3 implements View.OnClickListener {
	final CounterPagerAdapter adapter;


	BrandsClickListener3(CounterPagerAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this.adapter.context, BrandsActivity.class);
		intent.putExtra("type", "home");
		this.adapter.context.startActivity(intent);
	}
}
