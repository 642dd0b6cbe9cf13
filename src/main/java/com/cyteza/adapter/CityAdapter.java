/*
 * Lists Address entries grouped by letter. A letter header appears on the first entry of each
 * letter group, and row 0 also carries the current-location city and a strip of hot cities.
 * Section numbers are the character codes of each entry's uppercased first letter, so
 * getSectionForPosition and getPositionForSection work as a pair. Binding row 0 posts a signed
 * location request, and CityLocationCallback fills in the current city name. Tapping any city or
 * hot city hands its id and name to the owning CityActivity and stores them in shared preferences.
 */
package com.cyteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.model.Address;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.common.SignUtils;
import com.cyteza.util.HttpUtils;
import com.cyteza.ui.CityActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//包含首字母索引的自定义适配器，需要继承SectionIndexer并且重写相应方法，这些方法会调用到。

public class CityAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Must hold Address objects whose getLetter() is non-empty, since the section methods read its
	 * first character.
	 */
	private List cities = null;
	private int currentIndex = -1;
	Context context;
	CityActivity activity;
	private LayoutInflater inflater;
	
	public CityAdapter(List cities, Context context, LayoutInflater inflater) {
		this.cities = cities;	
		this.context = context;	
		this.inflater = inflater;
		// The context must be a CityActivity, or this cast throws. The click listeners call
		// setResult on it.
		this.activity = (CityActivity)context;
	}

	public int getCount() {
		return this.cities.size();
	}

	public Object getItem(int position) {
		return cities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		
		CityViewHolder holder = null;
		final Address city = (Address) cities.get(position);
		if (view != null) {
			holder = (CityViewHolder) view.getTag();
		} else {
			holder = new CityViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_city_item, null);
			holder.rootLayout = (LinearLayout) view
					.findViewById(R.id.ll_root);
			holder.hotCityLayout = (LinearLayout) view
					.findViewById(R.id.ll_hotCity);
			holder.currentCityLayout = (LinearLayout) view
					.findViewById(R.id.ll_currentCity);
			holder.currentLayout = (LinearLayout) view
					.findViewById(R.id.ll_current);
			holder.classifyView = (TextView) view.findViewById(R.id.tv_classify);
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.cityNameView = (TextView) view.findViewById(R.id.tv_cityName);
			holder.lineView = (ImageView) view.findViewById(R.id.iv_line);
			holder.classifyLayout = (RelativeLayout) view.findViewById(R.id.rl_classify);
			view.setTag(holder);
		}
		final CityViewHolder holder1 = (CityViewHolder) view.getTag();
		int section =getSectionForPosition(position);
		// True only for the first entry of its letter group. With letters A, A, B, positions 0 and
		// 2 get a header and position 1 gets a divider line.
		if(position==getPositionForSection(section)){  
			holder1.classifyView.setBackgroundResource(R.drawable.sort_bg); 
			holder1.classifyView.setVisibility(View.VISIBLE);
			holder1.classifyView.setText(((Address) cities.get(position)).getLetter());
			holder1.classifyLayout.setVisibility(View.VISIBLE);
			holder1.lineView.setVisibility(View.GONE);
		}else{  
			holder1.classifyView.setVisibility(View.GONE);
			holder1.classifyLayout.setVisibility(View.GONE);
			holder1.lineView.setVisibility(View.VISIBLE);
		} 
		
		if (position == 0) {
			// Blank until the location callback arrives, so a rebind does not keep an earlier
			// name.
			holder1.cityNameView.setText("");
			final String lng = SharedPrefUtils.get(context, "lng", "").toString();
			String lat = SharedPrefUtils.get(context, "lat", "").toString();
			HashMap map = new HashMap();
			map.put("source", "android");
			map.put("lat", lat);
			map.put("lng", lng);
			// The signature is computed over source, lat and lng before sign itself is added to
			// the map.
			String signed = SignUtils.sign(map);
			map.put("sign", signed);
			
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams(map);
			com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
			String url = HttpUtils.server(context, "http://app.carcare.example/regions/geo");
			client.post(url,  params,
					new CityLocationCallback(this, holder1));
			holder1.currentCityLayout.setVisibility(View.VISIBLE);
			// Emptied before refilling, so rebinding row 0 does not stack duplicate hot-city
			// entries.
			holder1.hotCityLayout.removeAllViews();
			ArrayList list =  new ArrayList();
			for (int i = 0; i < cities.size(); i++) {
				String hot = ((Address)cities.get(i)).getHot();
				// Only entries whose hot value is exactly "1" go into the strip.
				if (hot.equals("1")){
					list.add(cities.get(i));
				}
			}
			if (list.size()>0) {
				for (int j = 0; j < list.size(); j++) {
					final Address address = (Address) list.get(j);
					final View view1 = inflater.inflate(
							R.layout.activity_city_item_item, holder1.hotCityLayout,
							false);
					LinearLayout rootLayout1 = (LinearLayout) view1
							.findViewById(R.id.ll_root);
					TextView tvName = (TextView) view1.findViewById(R.id.tv_hotName);
					ImageView lineView = (ImageView) view1.findViewById(R.id.iv_line);
					tvName.setText(((Address) list.get(j)).getName());
					// The last hot city hides its divider.
					if (j == (list.size() - 1)) {
						lineView.setVisibility(View.GONE);	
					} else {
						lineView.setVisibility(View.VISIBLE);
					}
					
					holder1.hotCityLayout.addView(view1);
					rootLayout1.setOnClickListener(new HotCityClickListener(this, address));
				}
				
			}
		} else {
			// Without this, a recycled view that once showed row 0 would keep the location and
			// hot-city block.
			holder1.currentCityLayout.setVisibility(View.GONE);
		}
		
		 
		holder1.nameView.setText(((Address) cities.get(position)).getName());
		holder1.rootLayout.setOnClickListener(new CityNameClickListener(this, city));
		return view;
		 
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		 // Scans from the top and returns the first match, or -1 when no entry starts with that
		 // character.
		 for (int i = 0; i < getCount(); i++) {
			 String sortStr = ((Address)cities.get(i)).getLetter();
			 char firstChar = sortStr.toUpperCase().charAt(0);
			 if (firstChar == section) {
				 return i;
			 }
		} 
		return -1;
	}
	@Override
	public int getSectionForPosition(int position) {
		// Returns the uppercased first character as an int. For example, a letter starting with
		// 'b' maps to 66.
		return  ((Address)cities.get(position)).getLetter().toUpperCase().charAt(0);
	}

	class CityViewHolder {
		public TextView classifyView;	
		public TextView nameView;
		public TextView cityNameView;
		public ImageView lineView;
		public LinearLayout rootLayout;
		public LinearLayout currentLayout;
		public RelativeLayout   classifyLayout;	
		public LinearLayout hotCityLayout;
		public LinearLayout currentCityLayout;
	
		private CityViewHolder() {
		}
	}
	
}
