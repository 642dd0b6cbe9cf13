/*
 * Opens ShopDetailActivity for one shop row, copying the id, name, picture, description, star,
 * type, order flag and certification flag of the Goods at its position into intent extras.
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.model.Goods;
import com.cyteza.ui.ShopDetailActivity;

class ShopDetailClickListener implements View.OnClickListener {

	ShopDetailClickListener(ShopAdapter host, int position) {
		this.host = host;
		this.position = position;
	}

	public void onClick(View view) {
		Intent intent = new Intent(host.context, ShopDetailActivity.class);
		// Reads host.items when the click happens, so if the list changed after binding, the
		// extras come from whichever Goods is then at this position.
		intent.putExtra("shop_id", ((Goods) host.items.get(position)).getId());
		intent.putExtra("shop_name", ((Goods) host.items.get(position)).getName());
		intent.putExtra("shop_pic", ((Goods) host.items.get(position)).getPic());
		intent.putExtra("shop_description",
				((Goods) host.items.get(position)).getDescription());
		intent.putExtra("shop_star", ((Goods) host.items.get(position)).getStar());
		intent.putExtra("shop_type", ((Goods) host.items.get(position)).getType());
		intent.putExtra("shop_can_order",
				((Goods) host.items.get(position)).getCanOrder());
		intent.putExtra("shop_is_certifie",
				((Goods) host.items.get(position)).getCertified());
		host.context.startActivity(intent);
	}

	private final int position;
	final ShopAdapter host;
}
