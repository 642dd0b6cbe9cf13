/*
 * RecordAdapter turns each Cart into one timeline row. The row has a mileage label, a point
 * marker, a required-products block and a conditional-products block, and a vertical line sized to
 * match. Every height is counted in units of base, the mileage label's height divided by 24, and
 * summed while the item views are inflated. On the "home" page, the first bound row whose mileage
 * is above the selected car's mileage turns orange and is remembered in selectedPosition. Prices
 * show ￥0 when the row's mileage equals that of the summary cart read from CarDao on every bind.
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.db.CarDao;
import com.cyteza.model.Cart;
import com.cyteza.model.Product;
import com.cyteza.ui.RecordActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a mileage timeline: each Cart row splits its products into a required group (required 1) and
 * a conditional group, and sizes its views by hand.
 */
public class RecordAdapter extends BaseAdapter {
	/**
	 * Package-visible because the click listeners open activities through host.context.
	 */
	Context context;
	private List items = null;
	private LayoutInflater inflater;
	private RecordActivity activity;
	private CarDao recordRepository;
	private String recordId;
	private String pageType;

	/**
	 * -1 means no row has been highlighted yet; once a row claims it, nothing in this class resets
	 * it.
	 */
	private int selectedPosition = -1;

	public RecordAdapter(List items, Context context,
			LayoutInflater inflater, CarDao recordRepository,
			String recordId, String pageType) {
		super();
		this.items = items;
		this.context = context;
		this.inflater = inflater;
		// The context must be a RecordActivity; any other context makes this cast throw
		// ClassCastException.
		activity = (RecordActivity) context;
		this.recordRepository = recordRepository;
		this.recordId = recordId;
		this.pageType = pageType;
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
		RecordViewHolder holder = null;
		if (convertView == null) {
			holder = new RecordViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.record_item, null);
			holder.requireLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_require);
			holder.noRequireLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_noRequire);
			holder.mileageView = (TextView) convertView
					.findViewById(R.id.tv_mile);
			holder.lineView = (ImageView) convertView.findViewById(R.id.iv_line);
			holder.pointView = (ImageView) convertView
					.findViewById(R.id.iv_point);
			convertView.setTag(holder);
		}

		// The holder is read back from the tag in both cases, so a fresh row and a recycled row
		// take the same path from here.
		holder = (RecordViewHolder) convertView.getTag();
		holder.position = position;

		double noHeight = 0.0;
		double height = 0.0;

		int mile = ((Cart) items.get(position)).getMile();

		// Queried again on every getView with the same recordId; the result is only used to
		// compare its mileage with this row's.
		Cart cart = recordRepository.getMileageSummary(recordId);

		// On other pages pointView is not set in this block, so it keeps the image from the layout
		// or from the recycled row.
		if (pageType.equals("home")) {
			// The car's mileage is stored as a string; a non-numeric value makes Integer.valueOf
			// throw NumberFormatException.
			Integer maintenanceMileage = Integer
					.valueOf(AppData.selectedCar.getMileage());
			// With car mileage 5000 and rows at 5000, 10000 and 15000, the 10000 row turns orange
			// if it is bound before the 15000 row. The choice goes to whichever qualifying row is
			// bound first, not to the lowest position.
			if (mile > maintenanceMileage) {
				if (selectedPosition == -1) {
					holder.pointView
							.setImageResource(R.drawable.point_orange);
					selectedPosition = position;
				} else {
					holder.pointView.setImageResource(R.drawable.point_gray);
				}
			} else {
				holder.pointView.setImageResource(R.drawable.point_gray);
			}
		}
		// Keeps the chosen row orange when it is rebound after scrolling.
		if (selectedPosition == position) {
			holder.pointView.setImageResource(R.drawable.point_orange);
		}

		holder.mileageView.setText(String.valueOf(mile) + "km");
		LayoutParams layoutParams = (LayoutParams) holder.mileageView
				.getLayoutParams();
		// A 48 px mileage label gives a base of 2.0, so one item line of 30 base is 60 px.
		double base = layoutParams.height / 24.0;

		List<Product> requireProducts = new ArrayList<Product>();
		List<Product> noRequireProducts = new ArrayList<Product>();

		// A null item list goes to the placeholder branch at the end instead.
		if (((Cart) items.get(position)).getItems() != null) {

			if (((Cart) items.get(position)).getItems().size() > 0) {
				for (int i = 0; i < ((Cart) items.get(position)).getItems()
						.size(); i++) {
					// Only a required value of exactly 1 puts a product in the required group; any
					// other value sends it to the conditional checks.
					if (((Product) ((Cart) items.get(position)).getItems().get(i))
							.getRequired() == 1) {
						requireProducts.add((Product) ((Cart) items.get(position))
								.getItems().get(i));

					} else {
						// With a car list, a conditional item is kept only when an entry equals
						// its getId(), once per matching entry; without a list, every
						// conditional item is kept. An empty item list hides both groups.
						if (AppData.carList != null) {
							for (int j = 0; j < AppData.carList.size(); j++) {
								Integer productId = ((Product) ((Cart) items.get(position))
										.getItems().get(i)).getId();
								if (productId.equals(AppData.carList.get(j))) {
									noRequireProducts.add((Product) ((Cart) items
											.get(position)).getItems().get(i));
								}
							}
						} else {
							noRequireProducts.add((Product) ((Cart) items.get(position))
									.getItems().get(i));
						}
					}
				}
			}

			if (requireProducts.size() > 0) {
				holder.requireLayout.setVisibility(View.VISIBLE);
				// Clears the children added by an earlier bind of this recycled row before
				// inflating new ones.
				holder.requireLayout.removeAllViews();

				String requirePrice = null;

				Double priceN = 0.0;

				for (int i = 0; i < requireProducts.size(); i++) {

					View contentView = inflater.inflate(
							R.layout.record_item_item, holder.requireLayout,
							false);
					TextView titleView = (TextView) contentView
							.findViewById(R.id.tv_title);
					TextView itemView = (TextView) contentView
							.findViewById(R.id.tv_item);
					TextView priceView = (TextView) contentView
							.findViewById(R.id.tv_price);
					RelativeLayout orderButton = (RelativeLayout) contentView
							.findViewById(R.id.rl_order);
					ImageView lineView = (ImageView) contentView
							.findViewById(R.id.iv_line);

					String content = requireProducts.get(i).getName();

					itemView.setText(String.valueOf(i + 1) + "." + content);
					// Required height is 30 base per item, plus 32 for the title on the first item
					// and 47 for the price, line and button on the last. For two items that is 60
					// + 32 + 47 = 139 base.
					height += 30.0 * base;

					priceN = priceN + requireProducts.get(i).getPrice();

					if (i == 0) {
						height += 32.0 * base;
						titleView.setVisibility(View.VISIBLE);
						titleView.setText("必须保养项目");
					} else {
						titleView.setVisibility(View.GONE);
					}
					if (i == requireProducts.size() - 1) {
						priceView.setVisibility(View.VISIBLE);
						lineView.setVisibility(View.VISIBLE);
						orderButton.setVisibility(View.VISIBLE);

						// Math.rint rounds half to even, so a sum of 12.5 shows 12 and 13.5 shows
						// 14.
						int rintPrice = (int) Math.rint(priceN);

						requirePrice = String.valueOf(rintPrice);

						// The row whose mileage equals the summary cart's mileage shows ￥0 in
						// place of the summed price.
						if (cart.getMile() == mile) {
							priceView.setText("￥0");
						} else {
							priceView.setText("￥" + requirePrice);
						}
						height += 47.0 * base;
					} else {
						priceView.setVisibility(View.GONE);
						lineView.setVisibility(View.GONE);
						orderButton.setVisibility(View.GONE);
					}

					holder.requireLayout.addView(contentView);
					// Each required item gets a listener, but only the last item's order button is
					// visible.
					orderButton
							.setOnClickListener(new RecordItemClickListener(
									this));
				}
				LayoutParams requireLayoutParams = (LayoutParams) holder.requireLayout
						.getLayoutParams();
				// The cast truncates, so a height of 278.6 px becomes 278.
				requireLayoutParams.height = (int) height;
				holder.requireLayout.setLayoutParams(requireLayoutParams);
			} else {
				holder.requireLayout.setVisibility(View.GONE);
			}

			if (noRequireProducts.size() > 0) {
				holder.noRequireLayout.setVisibility(View.VISIBLE);
				holder.noRequireLayout.removeAllViews();
				String notRequirePrice = null;

				Double priceN = 0.0;

				// Conditional height is 30 base per item, plus 32 for the title and 20 for the
				// price line, with no order button. One item gives 30 + 32 + 20 = 82 base.
				for (int i = 0; i < noRequireProducts.size(); i++) {
					View contentView = inflater.inflate(
							R.layout.record_item_item_no,
							holder.noRequireLayout, false);
					TextView titleView = (TextView) contentView
							.findViewById(R.id.tv_title);
					TextView itemView = (TextView) contentView
							.findViewById(R.id.tv_item);
					TextView priceView = (TextView) contentView
							.findViewById(R.id.tv_price);
					RelativeLayout orderButton = (RelativeLayout) contentView
							.findViewById(R.id.rl_order);
					ImageView lineView = (ImageView) contentView
							.findViewById(R.id.iv_line);

					String content = noRequireProducts.get(i).getName();

					noHeight += 30.0 * base;
					itemView.setText(String.valueOf(i + 1) + "." + content);

					priceN = priceN + noRequireProducts.get(i).getPrice();

					lineView.setVisibility(View.GONE);
					orderButton.setVisibility(View.GONE);

					if (i == 0) {
						noHeight += 32.0 * base;
						titleView.setVisibility(View.VISIBLE);
						titleView.setText("视检查而定的项目");
					} else {
						titleView.setVisibility(View.GONE);
					}
					if (i == noRequireProducts.size() - 1) {
						noHeight += 20.0 * base;
						priceView.setVisibility(View.VISIBLE);

						int rintPrice = (int) Math.rint(priceN);

						notRequirePrice = String.valueOf(rintPrice);

						if (cart.getMile() == mile) {
							priceView.setText("￥0");
						} else {
							priceView.setText("￥" + notRequirePrice);
						}

					} else {
						priceView.setVisibility(View.GONE);
					}
					holder.noRequireLayout.addView(contentView);
				}
				LayoutParams layoutParams2 = (LayoutParams) holder.noRequireLayout
						.getLayoutParams();
				layoutParams2.height = (int) noHeight;
				holder.noRequireLayout.setLayoutParams(layoutParams2);

			} else {
				holder.noRequireLayout.setVisibility(View.GONE);
			}

			// The line spans both blocks minus an overlap. With 139 base required and 82 base
			// conditional it is 139 + 82 − 28 = 193 base. With no conditional items it is the
			// required height minus 40.
			if (noHeight == 0.0) {
				height = height - 40.0 * base;
			} else {
				height = height + noHeight - 28.0 * base;
			}
		} else {
			// Placeholder for a cart with no item list: one required entry priced ￥0 whose order
			// button opens the shop.
			holder.noRequireLayout.setVisibility(View.GONE);
			holder.requireLayout.setVisibility(View.VISIBLE);
			holder.requireLayout.removeAllViews();

			View contentView = inflater.inflate(R.layout.record_item_item,
					holder.requireLayout, false);
			TextView titleView = (TextView) contentView
					.findViewById(R.id.tv_title);
			TextView itemView = (TextView) contentView
					.findViewById(R.id.tv_item);
			TextView priceView = (TextView) contentView
					.findViewById(R.id.tv_price);
			priceView.setText("￥0");
			titleView.setText("必须保养项目");
			RelativeLayout orderButton = (RelativeLayout) contentView
					.findViewById(R.id.rl_order);

			holder.requireLayout.addView(contentView);

			// Fixed 112 base block; the line below ends up 112 − 40 = 72 base.
			height += 112.0 * base;
			LayoutParams requireLayoutParams = (LayoutParams) holder.requireLayout
					.getLayoutParams();
			requireLayoutParams.height = (int) height;
			holder.requireLayout.setLayoutParams(requireLayoutParams);
			orderButton.setOnClickListener(new RecordEmptyClickListener(this));

			height = height - 40.0 * base;

		}

		// The line is sized last, once both block heights for this row are known.
		LayoutParams layoutParams3 = (LayoutParams) holder.lineView
				.getLayoutParams();
		layoutParams3.height = (int) height;
		holder.lineView.setLayoutParams(layoutParams3);

		return convertView;
	}

	private class RecordViewHolder {
		public LinearLayout requireLayout;
		public LinearLayout noRequireLayout;
		public TextView mileageView;
		public ImageView lineView;
		public ImageView pointView;

		private int position;
	}

}
