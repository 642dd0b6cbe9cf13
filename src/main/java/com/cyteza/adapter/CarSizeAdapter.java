/*
 * Builds a three-level expandable list. Each row shows one brand Profile from items with its logo.
 * Under it sit the series Profiles from the matching groups entry, and under each series sit the
 * model-year Orders taken from the lines of its items. getView rebuilds the nested views on every
 * bind and attaches HeaderClickListener, SeriesClickListener, ToggleClickListener and
 * BrandClickListener, which read the adapter's package-visible context, items, source and
 * pageType. A logo comes from BitmapCache first, then from a stored copy, and only then from a
 * CarImageTask download that fills the cache when it finishes.
 */
package com.cyteza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.model.Order;
import com.cyteza.model.Profile;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.image.BitmapCache;
import com.cyteza.image.BitmapUtils;
import com.cyteza.image.StorageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CarSizeAdapter extends BaseAdapter {
	
	
	private Listener listener = null;
	/**
	 * Brand Profiles, one per row. Whenever groups is non-empty, it must hold an ArrayList of
	 * series Profiles at the same index as each row.
	 */
	ArrayList items;
	private ArrayList groups;
	Context context;

	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * Cleared after the first row with series is shown expanded, so only that one row is ever
	 * forced open while this adapter lives.
	 */
	private boolean firstExpand = true;
	/**
	 * Same one-shot rule for the home page: only the first series that has models starts open with
	 * the down arrow.
	 */
	private boolean firstHomeItem = true;
	String source;
	String pageType;
	
	private CarDao dataService;
	public static interface Listener {
	}
	
	public CarSizeAdapter(ArrayList items, ArrayList groups, Context context,
			ListView listView, LayoutInflater inflater, String source, String pageType) {
		super();
		this.items = items;
		this.groups = groups;
		this.context = context;
		this.listView = listView;
		this.inflater = inflater;
		this.source = source;
		this.pageType = pageType;
		this.dataService = new CarDaoImpl(context);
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
	public View getView(int position, View view, ViewGroup arg2) {
		CarViewHolder holder = null;
		if (view != null) {
			holder = (CarViewHolder) view.getTag();
		} else {
			holder = new CarViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.carsize_listview_item, null);
			holder.rootLayout = (RelativeLayout) view
					.findViewById(R.id.rl_car);
			holder.childContainer = (LinearLayout) view
					.findViewById(R.id.ll_carList);
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.logoView = (ImageView) view.findViewById(R.id.iv_car);
			view.setTag(holder);
		}
		
		// remember the row this holder shows, so a finished image task can tell if it still matches
		holder.position = position;
		holder.nameView.setText(((Profile) items.get(position)).getName());
		// The placeholder is set first, so a recycled row never shows the previous brand's logo
		// while the lookups below run.
		holder.logoView.setImageResource(R.drawable.iv_shop_logo);
		
		// The logo view's layout size is handed to the download task as the decode target.
		ViewGroup.LayoutParams lp = holder.logoView.getLayoutParams();
		int width = lp.width;
		int height = lp.height;
		BitmapCache cache = BitmapCache.getInstance();
		Bitmap bitmap = cache.get(((Profile) items.get(position)).getLogo());
		if (bitmap != null ) {
			holder.logoView.setImageBitmap(bitmap);
		}
		else {
			StorageUtils su = StorageUtils.getInstance();
			String name = su.getFileName(((Profile) items.get(position)).getLogo());
			// Second lookup, under the file name StorageUtils derives from the logo URL. A
			// download starts only when this also returns null.
			Bitmap bitmap1 = BitmapUtils.loadBitmap(context, name, "");
			if (bitmap1 != null ) {
				holder.logoView.setImageBitmap(bitmap1);
			}
			else {
				CarImageTask task = new CarImageTask(holder, position, holder.logoView, context, width, height);
				task.execute(new String[]{((Profile) items.get(position)).getLogo()});
			}			
		}
		
		// a recycled row still holds the child rows of its previous position
		holder.childContainer.removeAllViews();
		// If groups is empty, rows show brand names and logos only. Otherwise groups.get(position)
		// must exist for every row.
		if (groups.size() > 0){
			final ArrayList groupList = (ArrayList) groups.get(position);
			if (groupList.size() > 0) {
				if (firstExpand == true) {
					holder.childContainer.setVisibility(View.VISIBLE);
					firstExpand = false;
				}
				for (int i = 0; i < groupList.size(); i++) {
					final Profile item = (Profile) groupList.get(i);
					final View child = inflater.inflate(R.layout.carsize_listview_item_item, holder.childContainer, false);

					LinearLayout llCarType = (LinearLayout) child
							.findViewById(R.id.ll_carType);
					RelativeLayout rlCarSize = (RelativeLayout) child
							.findViewById(R.id.rl_carSize);
					TextView tvName = (TextView) child.findViewById(R.id.tv_name);
					ImageView ivOpen = (ImageView) child.findViewById(R.id.iv_open);
					ImageView ivLine = (ImageView) child.findViewById(R.id.iv_line);
					tvName.setText(item.getName());
					ivOpen.setBackgroundResource(R.drawable.icon_right);
					
					// item.getItems() must not be null. Each Order in it supplies a getLines()
					// list, and a null lines list is skipped.
					ArrayList<Order> modelList1 = item.getItems();
					
					
					if (modelList1.size() > 0 ) {
						// Outside the home page every model list starts collapsed, because a
						// series tap there opens a new screen instead of expanding.
						if (pageType.equals("home")) {
							if (firstHomeItem == true) {
								llCarType.setVisibility(View.VISIBLE);
								ivOpen.setBackgroundResource(R.drawable.icon_bottom);
								firstHomeItem = false;
							}
							else {
								llCarType.setVisibility(View.GONE);
								ivOpen.setBackgroundResource(R.drawable.icon_right);
							}
						}
						else {
							llCarType.setVisibility(View.GONE);
							ivOpen.setBackgroundResource(R.drawable.icon_right);
						}
						for (int j = 0; j < modelList1.size(); j++) {
							ArrayList<Order> modelList2 = modelList1.get(j).getLines();
							if (modelList2 != null ) {
								for (int k = 0; k < modelList2.size(); k++) {
									final Order item1 = modelList2.get(k);
									final View itemItemItem = inflater.inflate(R.layout.carsize_listview_item_item_item_item, llCarType, false);
									RelativeLayout rlSelect = (RelativeLayout) itemItemItem
											.findViewById(R.id.rl_select);
									TextView tvName3 = (TextView) itemItemItem.findViewById(R.id.tv_name);
									ImageView ivLine1 = (ImageView) itemItemItem
											.findViewById(R.id.iv_line);
								
									// The label is the year, the 款 marker and the displacement,
									// with the trim appended only when it is non-empty.
									String title ;
									if (item1.getTrim().equals("")){
										title  = item1.getYear() + "款" + item1.getDisplacement();
									}
									else {
										title  = item1.getYear() + "款" + item1.getDisplacement() + item1.getTrim();
									}
									// Caps the label at 24 characters. A 30-character title keeps
									// its first 21 characters and gains "...", giving exactly 24.
									if (title.length() > 24) {
										title = title.substring(0, 21) + "...";
									}
									tvName3.setText(title);
									llCarType.addView(itemItemItem);
									// This is set again for each line, on the shared model list
									// rather than on the line, so tapping the list area toggles
									// the list.
									llCarType.setOnClickListener(new ToggleClickListener(this, llCarType));
									// Each line gets its own Order, so BrandClickListener passes
									// on that model's details.
									rlSelect.setOnClickListener(new BrandClickListener(this, item1));
								}
							}
						}
					}
					holder.childContainer.addView(child);
					// position is captured so the listener can look up this row's brand Profile.
					rlCarSize.setOnClickListener(new SeriesClickListener(this, llCarType, ivOpen, item,  position));
				}
			}
		}
		holder.rootLayout.setOnClickListener(new HeaderClickListener(this, holder));
		return view;
	}
	
	/**
	 * Caches the row's views in the view tag. position records which row was last bound into the
	 * holder.
	 */
	final static class CarViewHolder {
		LinearLayout childContainer;
		TextView nameView;
		RelativeLayout rootLayout;
		ImageView logoView;
		private int position;
	
	}
	
	/**
	 * Downloads one logo on a background thread. It shows the image only if the holder still
	 * displays the row that started the task.
	 */
	class CarImageTask extends AsyncTask {

		private String imageUrl;

		private final WeakReference imageViewRef;
		
		private WeakReference contextRef;

		private int height;
		
		private int width;

		private CarViewHolder  holder;
		private final int position;
		
		@Override
		protected Object doInBackground(Object... arg0) {
			
			return loadBitmap((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			
			displayBitmap((Bitmap) result);
		}
		
		public CarImageTask(CarViewHolder holder, int position,
				ImageView imageView, Context context, int width, int height) {

			imageViewRef = new WeakReference(imageView);
			contextRef = new WeakReference(context);
			this.height = height;
			this.width = width;
			this.holder = holder;
			this.position = position;

		}

		/**
		 * Runs off the UI thread. It returns null on any non-200 status or exception, and then the
		 * placeholder stays.
		 */
		protected Bitmap loadBitmap(String... params) {
			imageUrl = params[0];
			Bitmap bitmap = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(request);
				// 若状态码为200，即OK请求成功、
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 读取服务器返回的输入流，读写图片
					byte[] data = EntityUtils.toByteArray(httpResponse
							.getEntity());
					// Decodes to the logo view's layout size rather than to the image's full size.
					bitmap = BitmapUtils.decodeBitmapFromBytes(data, width,
							height, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		protected void displayBitmap(Bitmap result) {
			super.onPostExecute(result);
			
			if (result != null) {

				ImageView imageView = (ImageView) imageViewRef.get();

				Context context = (Context) contextRef.get();
				
				// If the holder was recycled for another row during the download, the image is not
				// applied there.
				if (holder.position == position){
					if (imageView != null) {
						imageView.setImageBitmap(result);
					}
				}
				
				// The bitmap is cached under its URL whenever the context is still alive, even if
				// the view was not updated, so the next bind of this row finds it in memory.
				if (context != null) {

					BitmapCache cache = BitmapCache.getInstance();
					cache.put(imageUrl, result);
				}				
			}

		}
	}
}
