/*
 * Pages through Detail entries in a ViewPager. Each page shows either a car panel, with brand plus
 * series name and a picture, or a no-car panel. The choice depends on the list size and on whether
 * the entry's car id is null. The picture is fetched through ImageLoader at the ImageView's layout
 * size.
 */
package com.cyteza.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.model.Detail;
import com.cyteza.image.ImageLoader;

import java.util.List;

public class CounterPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private List items;
	Context context;
	
	public CounterPagerAdapter(Context context, List items, LayoutInflater inflater) {
		this.context = context;
		this.items = items;
		this.inflater = inflater;
	}
	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view.equals(obj);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.activity_counter_item, container, false);	
		
		RelativeLayout rlCar = (RelativeLayout) view
				.findViewById(R.id.rl_car);
		RelativeLayout rlNoCar = (RelativeLayout) view
				.findViewById(R.id.rl_noCar);
		
		// A list of exactly one entry always shows the no-car panel, whatever that entry holds.
		if(items.size() == 1) {
			rlNoCar.setVisibility(View.VISIBLE);
			rlCar.setVisibility(View.GONE);			
		}else {
			// With more than one entry, a null car id marks a slot without a car.
			if (((Detail)items.get(position)).getCarId() == null ) {
				rlNoCar.setVisibility(View.VISIBLE);
				rlCar.setVisibility(View.GONE);
			} else {
				rlNoCar.setVisibility(View.GONE);
				rlCar.setVisibility(View.VISIBLE);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				ImageView ivCar = (ImageView) view
						.findViewById(R.id.iv_car);
				tvName.setText(((Detail)items.get(position)).getBrandName() + ((Detail)items.get(position)).getSeriesName());
				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) ivCar
						.getLayoutParams();
				ImageLoader.load(context, ivCar,((Detail)items.get(position)).getPicUrl(),lp.width,lp.height,false);
							
			}
		}
		((ViewPager)container).addView( view, 0 );
		// Attached on every page, but it only responds where rlNoCar is visible, since a GONE view
		// takes no taps.
		rlNoCar.setOnClickListener(new BrandsClickListener3(this));
		return view;
	}

}
