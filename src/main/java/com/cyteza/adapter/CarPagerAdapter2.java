/*
 * Builds the pages of a ViewPager from a list of Detail items. Each page shows either an "add"
 * panel, which opens brand selection through BrandsClickListener2, or a car summary, which opens
 * mileage details through CarClickListener. A page is inflated fresh in instantiateItem and
 * removed in destroyItem, and the inflated view itself serves as the page key checked in
 * isViewFromObject.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CarPagerAdapter2 extends PagerAdapter {

    private LayoutInflater inflater;

    Context context;
    List items;

    public CarPagerAdapter2(Context context, List items, LayoutInflater inflater) {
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
        ((ViewPager)container).removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = inflater.inflate(R.layout.car_item, container, false);
        RelativeLayout all = (RelativeLayout)view.findViewById(R.id.rl_all);
        RelativeLayout add = (RelativeLayout)view.findViewById(R.id.rl_add);

        // A list of exactly one item always shows the add panel, whatever that item holds; items
        // without a car id show it too.
        if (items.size() == 1) {
            add.setVisibility(View.VISIBLE);
            all.setVisibility(View.GONE);
        } else if (((Detail)items.get(position)).getCarId() == null) {
            add.setVisibility(View.VISIBLE);
            all.setVisibility(View.GONE);
        } else {
            add.setVisibility(View.GONE);
            all.setVisibility(View.VISIBLE);
            TextView carName = (TextView)view.findViewById(R.id.tv_carName);
            TextView carType = (TextView)view.findViewById(R.id.tv_carType);
            TextView millage = (TextView)view.findViewById(R.id.tv_millage);
            ImageView carImage = (ImageView)view.findViewById(R.id.iv_car);
            ImageView point = (ImageView)view.findViewById(R.id.iv_point);
            RelativeLayout carLayout = (RelativeLayout)view.findViewById(R.id.rl_car);
            RelativeLayout millageLayout = (RelativeLayout)view.findViewById(R.id.rl_millage);

            String name = ((Detail)items.get(position)).getBrandName() + ((Detail)items.get(position))
                    .getSeriesName();

            // Names longer than 8 characters are cut to 6 plus "...". A 10-character name shows as
            // 6 characters then "...", while 7 or 8 characters show whole.
            if (name.length() > 8) {
                name = name.substring(0, 6);
                carName.setText(name + "...");
            } else {
                carName.setText(name);
            }

            // The stored time must match this pattern, spaces at both ends included. If parsing
            // fails the exception is caught and the marker keeps its layout visibility.
            SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss ");
            String createTimeText = ((Detail)items.get(position)).getTime();

            try {
                Date createTime = sdf.parse(createTimeText);
                long now = new Date().getTime();
                long during = now - createTime.getTime();

                // mark entries older than a week
                if ((during) > (7 * 24 * 3600 * 1000)) {
                    point.setVisibility(View.VISIBLE);
                } else {
                    point.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            carType.setText("" + ((Detail)items.get(position)).getYear()
                    + "款" + ((Detail)items.get(position)).getDisplacement()
                    + ((Detail)items.get(position)).getTrim());
            carImage.setImageResource(R.drawable.iv_shop_logo);
            ViewGroup.LayoutParams params = carImage.getLayoutParams();
            ImageLoader.load(context, carImage, ((Detail)items.get(position)).getBrandUrl(),
                    params.width, params.height, true);
            // A null mileage is shown as "0".
            millage.setText("" + (((Detail)items.get(position)).getMileage() != null ? ((Detail)
                    items.get(position)).getMileage() : "0"));
            // Only car pages get this listener; the add panel gets BrandsClickListener2 below on
            // every page, visible or not.
            all.setOnClickListener(new CarClickListener(this, position));
        }

        ((ViewPager)container).addView(view, 0);
        add.setOnClickListener(new BrandsClickListener2(this));

        return view;
    }

}
