/*
 * Opens MillageActivity for one model line picked in the CarSizeAdapter list. It copies the
 * Order's brand, series, car, trim, year, picture and displacement into intent extras, then starts
 * the activity through the adapter's context. The adapter's source string travels as the "id"
 * extra.
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.model.Order;
import com.cyteza.ui.MillageActivity;

class BrandClickListener implements View.OnClickListener {

	
	private final Order model;
	final CarSizeAdapter adapter;
	
	BrandClickListener(CarSizeAdapter adapter, Order model) {
		this.adapter = adapter;
		this.model = model;
	}
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent(adapter.context, MillageActivity.class);
		// The flag travels as the string "true", so the receiving screen must read it as a String
		// extra, not a boolean.
		intent.putExtra("isBrand","true");
		intent.putExtra("id",adapter.source);
		intent.putExtra("brandId", model.getBrandId());
		intent.putExtra("brandName", model.getBrandName());
		intent.putExtra("brandUrl", model.getBrandUrl());
		intent.putExtra("seriesid", model.getSeriesId());
		intent.putExtra("seriesname", model.getSeriesName());
		intent.putExtra("car_id", model.getCarId());
		intent.putExtra("carName", model.getTitle());
		intent.putExtra("type", model.getTrim());
		intent.putExtra("year", model.getYear());
		intent.putExtra("url", model.getPic());
		intent.putExtra("engine_displacement", model.getDisplacement());
		adapter.context.startActivity(intent);
	}
	
}
