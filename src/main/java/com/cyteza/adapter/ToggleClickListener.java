/*
 * Shows or hides one series' model-line list on tap. GONE becomes VISIBLE, and any other
 * visibility becomes GONE.
 */
package com.cyteza.adapter;

import android.view.View;
import android.widget.LinearLayout;

class ToggleClickListener implements View.OnClickListener {

	private final LinearLayout layout;
	final CarSizeAdapter adapter;
	
	ToggleClickListener(CarSizeAdapter adapter, LinearLayout layout) {
		this.adapter = adapter;
		this.layout = layout;
	}
	@Override
	public void onClick(View arg0) {
		if (layout.getVisibility() == View.GONE) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}			
	}
	
}
