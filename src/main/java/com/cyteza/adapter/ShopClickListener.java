/*
 * Click handler that opens ShopDetailActivity for one row. It copies fields of the Shop at its
 * captured position into extras, converts type and certified to strings, and fixes shop_can_order
 * at "0".
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.model.Shop;
import com.cyteza.ui.ShopDetailActivity;

class ShopClickListener implements View.OnClickListener {
	final ShopAdapter2 outerAdapter;
	private final int position;

	ShopClickListener(ShopAdapter2 outerAdapter, int position) {
		super();
		this.outerAdapter = outerAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(outerAdapter.context, ShopDetailActivity.class);
		// The list is read when the click happens, so if the list changed after binding, the
		// position may point to another shop or be out of range.
		intent.putExtra("shop_id", ((Shop) outerAdapter.items.get(position)).getId());
		intent.putExtra("shop_name", ((Shop) outerAdapter.items.get(position)).getName());
		intent.putExtra("shop_pic", ((Shop) outerAdapter.items.get(position)).getPic());
		intent.putExtra("shop_star", ((Shop) outerAdapter.items.get(position)).getStar());
		intent.putExtra("shop_type",
				String.valueOf(((Shop) outerAdapter.items.get(position)).getType()));
		intent.putExtra("shop_can_order", "0");
		intent.putExtra(
				"shop_is_certifie",
				String.valueOf(((Shop) outerAdapter.items.get(position)).getCertified()));
		outerAdapter.context.startActivity(intent);
	}
}
