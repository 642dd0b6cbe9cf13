/*
 * Handles a tap in the hot-city strip of CityAdapter's first row the same way as a city-row tap:
 * it reports the id and name to the CityActivity and stores region_id and region_name.
 */
package com.cyteza.adapter;

import android.view.View;

import com.cyteza.common.SharedPrefUtils;
import com.cyteza.model.Address;

class HotCityClickListener implements View.OnClickListener {
	
	private final Address city;
	final CityAdapter adapter;
	HotCityClickListener(CityAdapter adapter, Address city) {
		this.adapter = adapter;
		this.city = city;
	}
	@Override
	public void onClick(View arg0) {
		adapter.activity.setResult(city.getId(), city.getName());
		SharedPrefUtils.put(adapter.context, "region_id", city.getId());
		SharedPrefUtils.put(adapter.context, "region_name", city.getName());
		 
	}
	
}
