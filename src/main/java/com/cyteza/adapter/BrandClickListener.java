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
		intent.putExtra("isBrand","true");
		intent.putExtra("id",adapter.source);
		intent.putExtra("brandId", model.getCreateTime());
		intent.putExtra("brandName", model.getPayTime());
		intent.putExtra("brandUrl", model.getStatus());
		intent.putExtra("seriesid", model.getAddress());
		intent.putExtra("seriesname", model.getRemark());
		intent.putExtra("car_id", model.getOrderNo());
		intent.putExtra("carName", model.getTitle());
		intent.putExtra("type", model.getTotal());
		intent.putExtra("year", model.getQuantity());
		intent.putExtra("url", model.getPayType());
		intent.putExtra("engine_displacement", model.getPrice());
		adapter.context.startActivity(intent);
	}
	
}
