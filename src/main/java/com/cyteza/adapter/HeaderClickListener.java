/*
 * Toggles a brand row's nested series container when its header is tapped. GONE becomes VISIBLE,
 * and any other state, including INVISIBLE, becomes GONE.
 */
package com.cyteza.adapter;

import android.view.View;

import com.cyteza.adapter.CarSizeAdapter.CarViewHolder;

class HeaderClickListener implements View.OnClickListener {

	private final CarViewHolder holder;
	final CarSizeAdapter adapter;
	
	HeaderClickListener(CarSizeAdapter adapter, CarViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
	@Override
	public void onClick(View arg0) {
		if (holder.childContainer.getVisibility() == View.GONE) {
			holder.childContainer.setVisibility(View.VISIBLE);
		} else {
			holder.childContainer.setVisibility(View.GONE);
		}
	}
	
}
