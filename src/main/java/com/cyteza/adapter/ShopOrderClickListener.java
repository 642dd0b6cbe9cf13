/*
 * Opens ShopOrderDetailAcitivity for one order row and passes that order's oid as the "oid" extra.
 * The item is read from the adapter's list at click time, so the list must still have an entry at
 * that position.
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.model.Coupon;
import com.cyteza.ui.ShopOrderDetailAcitivity;

class ShopOrderClickListener implements View.OnClickListener {
	final ShopOrderAdapter adapter;

	private final int position;

	ShopOrderClickListener(ShopOrderAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(adapter.context, ShopOrderDetailAcitivity.class);
		intent.putExtra("oid", ((Coupon) adapter.items.get(position)).getOid());
		adapter.context.startActivity(intent);
	}
}
