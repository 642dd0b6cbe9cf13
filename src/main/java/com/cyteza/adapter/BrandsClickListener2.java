/*
 * Click handler for the "add" panel of CarPagerAdapter2 pages, which opens BrandsActivity with the
 * extra "type" set to "home".
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.ui.BrandsActivity;

class BrandsClickListener2 implements View.OnClickListener {
    final CarPagerAdapter2 adapter;

    BrandsClickListener2(CarPagerAdapter2 adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The adapter's context starts the activity, so the adapter must keep a context that can
        // launch activities.
        Intent intent = new Intent(adapter.context, BrandsActivity.class);
        intent.putExtra("type", "home");
        adapter.context.startActivity(intent);
    }
}
