/*
 * Pages one car per Detail item. Each page shows either the car layout or the no-car layout. The
 * car layout has the brand and series name, a brand logo and a car picture. The no-car layout is
 * shown when the list has exactly one item or the item has no car id, and tapping it goes to a
 * BrandsClickListener given this adapter. As in other pagers, the page view is its own key object,
 * so it is compared and removed directly.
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

public class CarPagerAdapter extends PagerAdapter {
	Context context;
	private LayoutInflater inflater;

	private List items = null;

	public CarPagerAdapter(Context context, List items, LayoutInflater inflater) {
		this.context = context;
		this.items = items;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.activity_post_item, container, false);

		RelativeLayout carLayout = (RelativeLayout) view.findViewById(R.id.rl_car);
		RelativeLayout noCarLayout = (RelativeLayout) view.findViewById(R.id.rl_noCar);

		// With a single item, that item is always shown as the no-car page, even when it has a car
		// id.
		if (items.size() == 1) {
			noCarLayout.setVisibility(View.VISIBLE);
			carLayout.setVisibility(View.GONE);
		} else if (((Detail) items.get(position)).getCarId() == null) {
			noCarLayout.setVisibility(View.VISIBLE);
			carLayout.setVisibility(View.GONE);
		} else {
			noCarLayout.setVisibility(View.GONE);
			carLayout.setVisibility(View.VISIBLE);

			TextView nameView = (TextView) view.findViewById(R.id.tv_name);
			ImageView brandView = (ImageView) view.findViewById(R.id.iv_brand);
			ImageView carView = (ImageView) view.findViewById(R.id.iv_car);

			// The brand and series names are joined with no separator between them.
			nameView.setText(((Detail) items.get(position)).getBrandName() + ((Detail) items.get(position)).getSeriesName());

			// The car view's layout size is used as the target size for both the brand logo and
			// the car picture.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) carView.getLayoutParams();

			ImageLoader.load(context, brandView, ((Detail) items.get(position)).getBrandUrl(), lp.width, lp.height,
					true);

			// Sets the default drawable before the picture is requested, so the view has an image
			// until the load sets one.
			carView.setImageResource(R.drawable.iv_shop_logo);
			ImageLoader.load(context, carView, ((Detail) items.get(position)).getPicUrl(), lp.width, lp.height, false);

		}

		((ViewPager) container).addView(view, 0);

		// The listener is attached on every page, but on car pages this layout is GONE and cannot
		// be tapped.
		noCarLayout.setOnClickListener(new BrandsClickListener(this));

		return view;
	}

}
