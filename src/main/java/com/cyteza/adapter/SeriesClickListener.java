/*
 * Handles a tap on a series row in CarSizeAdapter, branching on the adapter's pageType. On the
 * home page it expands or collapses that series' model list and flips the arrow. Elsewhere it
 * opens ShopUpkeepAcitivity for the series.
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyteza.R;
import com.cyteza.model.Profile;
import com.cyteza.ui.ShopUpkeepAcitivity;

class SeriesClickListener implements View.OnClickListener {

	private final LinearLayout layout;
	final CarSizeAdapter adapter;
	private final ImageView view;
	private final Profile item;
	private final int index;
	
	SeriesClickListener(CarSizeAdapter adapter, LinearLayout layout,   ImageView view, Profile item, int index) {
		this.adapter = adapter;
		this.layout = layout;
		this.view = view;
		this.item = item;
		this.index = index;
	}
	@Override
	public void onClick(View arg0) {
		
		if (adapter.pageType.equals("home")) {
			if (layout.getVisibility() == View.GONE) {
				layout.setVisibility(View.VISIBLE);
				// The down arrow marks an open list and the right arrow a closed one, matching the
				// states getView sets at first.
				view.setBackgroundResource(R.drawable.icon_bottom);
			} else {
				layout.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.icon_right);
			}
		} else {
			Intent intent = new Intent(adapter.context, ShopUpkeepAcitivity.class);
			intent.putExtra("series_id", item.getId());
			intent.putExtra("series_name", item.getName());
			// index is the brand row's position at bind time, so the brand name and logo come from
			// adapter.items.
			intent.putExtra( "brand_name", ((Profile) adapter.items.get(index)).getName());
			intent.putExtra("brand_url", ((Profile) adapter.items.get(index)).getLogo());
			adapter.context.startActivity(intent);
		}
				
	}
}
