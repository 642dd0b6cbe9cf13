/*
 * Opens ShopComboDetailAcitivity for one package row. It passes the item's shop id, shop type,
 * name, type, price, package id, discount info and offer ids as extras under the keys shown, and
 * the receiving screen must read those same keys. The item is read from the adapter's list at
 * click time, so the list must still have an entry at that position.
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.model.Comment;
import com.cyteza.ui.ShopComboDetailAcitivity;

class ShopPackageClickListener implements View.OnClickListener {
	final ShopPackageAdapter adapter;

	private final int position;

	ShopPackageClickListener(ShopPackageAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(adapter.context, ShopComboDetailAcitivity.class);
		intent.putExtra("shop_id", ((Comment) adapter.items.get(position)).getShopId());
		intent.putExtra("shop_type", ((Comment) adapter.items.get(position)).getShopType());
		intent.putExtra("name", ((Comment) adapter.items.get(position)).getName());
		intent.putExtra("type", ((Comment) adapter.items.get(position)).getType());
		intent.putExtra("price", ((Comment) adapter.items.get(position)).getPrice());
		intent.putExtra("package_id", ((Comment)adapter.items.get(position)).getPackageId());
		
		intent.putExtra("discount_info", ((Comment)adapter.items.get(position)).getDiscountInfo());
		
		intent.putExtra("offer_ids", ((Comment)adapter.items.get(position)).getOfferIds());
		
		adapter.context.startActivity(intent);
	}

}
