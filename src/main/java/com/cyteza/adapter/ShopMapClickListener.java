/*
 * Click handler for a shop row's map area, which opens ShopGpsActivity with that shop's address as
 * the "address" extra.
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.model.Goods;
import com.cyteza.ui.ShopGpsActivity;

class ShopMapClickListener implements View.OnClickListener {
    final ShopListAdapter adapter;
    private final int position;

    ShopMapClickListener(ShopListAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, ShopGpsActivity.class);
        // The address is read from the list when clicked, using the position captured when the row
        // was bound.
        intent.putExtra("address", ((Goods) adapter.items.get(position)).getAddress());
        adapter.context.startActivity(intent);
    }
}
