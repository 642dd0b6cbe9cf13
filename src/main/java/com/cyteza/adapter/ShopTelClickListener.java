/*
 * Click handler for a shop row's phone area. It reads that shop's number when clicked and asks the
 * adapter to show the confirm dialog; no call is made until confirmed.
 */
package com.cyteza.adapter;

import android.view.View;

import com.cyteza.model.Goods;

class ShopTelClickListener implements View.OnClickListener {

    final ShopListAdapter adapter;
    private final int position;

    ShopTelClickListener(ShopListAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;

    }

    @Override
    public void onClick(View v) {
        adapter.showTelDialog(((Goods)adapter.items.get(position)).getTel());
    }
}
