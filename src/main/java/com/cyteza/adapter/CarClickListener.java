/*
 * Click handler for a filled car page in CarPagerAdapter2 that opens MillageActivity for the
 * Detail at the stored position.
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.model.Detail;
import com.cyteza.ui.MillageActivity;

class CarClickListener implements View.OnClickListener {
    final CarPagerAdapter2 adapter;
    private final int position;

    CarClickListener(CarPagerAdapter2 adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, MillageActivity.class);
        // The item is read from adapter.items at click time, so the position is resolved against
        // the list as it is then, not as it was when the page was built.
        intent.putExtra("id", ((Detail)adapter.items.get(position)).getId());
        intent.putExtra("car_id", ((Detail)adapter.items.get(position)).getCarId());
        adapter.context.startActivity(intent);
    }
}
