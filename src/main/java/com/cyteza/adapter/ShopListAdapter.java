/*
 * Lists shops (Goods) with name, star rating, address and distance. Each row's phone and map areas
 * get listeners bound to the row's position. The phone listener calls back into showTelDialog,
 * which opens a confirm dialog whose buttons either dial through CallClickListener or close it
 * through DismissClickListener2. Listeners reach the context and items through the package-visible
 * fields.
 */
package com.cyteza.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.model.Goods;

import java.text.DecimalFormat;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	Context context;
	List items = null;

	public ShopListAdapter(List items, Context context,LayoutInflater inflater) {

		this.items = items;
		this.context = context;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are looked up only when a row is first inflated. Later binds reuse the holder
		// stored in the tag.
		if (convertView == null) {
			ShopViewHolder holder = new ShopViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_shop_list_item, null);
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_root);
			holder.mapLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_map);
			holder.telLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_tel);
			holder.colorLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_color);
			holder.line = (ImageView) convertView.findViewById(R.id.iv_line);
			holder.distanceLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_distance);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.number = (TextView) convertView.findViewById(R.id.tv_num);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			convertView.setTag(holder);

		}

		ShopViewHolder holder = (ShopViewHolder) convertView.getTag();
		holder.position = position;
		final String title = ((Goods)items.get(position)).getName();
		holder.name.setText(title);

		// The first row hides the color strip and divider line, and every other row shows them;
		// both are set each time because rows are recycled.
		if(position == 0){
			holder.colorLayout.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}else{
			holder.colorLayout.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
		}
		String rating = ((Goods)items.get(position)).getStar();
		// An empty star string gives a rating of 0. Any other value is parsed as a float.
		if(!rating.equals("")){
			holder.ratingBar.setRating(Float.parseFloat(rating));
		}else{
			holder.ratingBar.setRating(0);
		}
		String address = ((Goods)items.get(position)).getAddress();
		holder.address.setText(address);
		
	
		// an unknown distance arrives as the text "null"
		if (!((Goods)items.get(position)).getDistance().equals("null")){
			holder.distanceLayout.setVisibility(View.VISIBLE);
			Double distances = 0.0;
			// Formatted with one decimal, so "3.456" shows as "3.5km" and "0.04" as "0.0km".
			distances =  Double.valueOf(((Goods)items.get(position)).getDistance());
			DecimalFormat d = new DecimalFormat("#0.0");
			holder.distance.setText(d.format(distances) + "km");
		} else {
			holder.distanceLayout.setVisibility(View.GONE);
		}

		// New listeners are created on every bind, so a recycled row always acts on its current
		// position.
		holder.telLayout.setOnClickListener(new ShopTelClickListener(this, position));

		holder.mapLayout.setOnClickListener(new ShopMapClickListener(this, position));


		return convertView;
	}

	private class ShopViewHolder {
		public RelativeLayout rootLayout;
		public RelativeLayout telLayout;
		public RelativeLayout mapLayout;
		public LinearLayout colorLayout;
		public LinearLayout distanceLayout;
		public RatingBar ratingBar;
		public ImageView line;
		public TextView name;
		public TextView number;
		public TextView distance;
		public TextView address;
		/**
		 * Position of the last bind, written in getView.
		 */
		private int position;
	}

	/**
	 * The dialog is shown before its window content is replaced with the custom layout. The number
	 * is displayed, and the confirm and cancel areas are wired to dial or just close.
	 */
	public void showTelDialog(String number) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.activity_dialog_tel);
		TextView tel = (TextView) window.findViewById(R.id.tv_tel);
		RelativeLayout yes = (RelativeLayout) window.findViewById(R.id.rl_ensure);
		RelativeLayout no = (RelativeLayout) window.findViewById(R.id.rl_cancle);
		tel.setText(number);
		no.setOnClickListener(new DismissClickListener2(this, dialog));
		yes.setOnClickListener(new CallClickListener(this, number, dialog));

	}


}
