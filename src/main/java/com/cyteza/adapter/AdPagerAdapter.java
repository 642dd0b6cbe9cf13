/*
 * Pages one full-width banner image per Option item. Each page is inflated, its image is sized to
 * the screen, the image is loaded from the item's URL, and the page is added to the ViewPager. The
 * page view itself is the key object, which is why isViewFromObject compares the view with the
 * object and destroyItem removes that object as a view.
 */
package com.cyteza.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyteza.R;
import com.cyteza.model.Option;
import com.cyteza.image.ImageLoader;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter {
	Context context;
	private LayoutInflater inflater;

	List items = null;

	public AdPagerAdapter(Context context, List items, LayoutInflater inflater) {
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
		View view = inflater.inflate(R.layout.ad_item, container, false);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		float screenWidth = wm.getDefaultDisplay().getWidth();

		// The height keeps a 108:29 width-to-height ratio. For example, a width of 1080 gives a
		// height of 290.
		float imageHeight = 29 * screenWidth / 108;

		ViewGroup.LayoutParams imageLp = imageView.getLayoutParams();
		imageLp.width = (int) screenWidth;
		imageLp.height = (int) imageHeight;

		imageView.setLayoutParams(imageLp);

		ImageLoader.load(context, imageView, ((Option) items.get(position)).getImage(), (int) screenWidth,
				(int) imageHeight, false);

		((ViewPager) container).addView(view, 0);

		// The listener is given the adapter and the page position, so a tap can be tied to the
		// item at that position.
		imageView.setOnClickListener(new WebViewClickListener(this, position));
		return view;
	}

}
