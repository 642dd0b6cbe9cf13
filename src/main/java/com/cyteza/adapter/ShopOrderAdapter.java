/*
 * Lists orders from Coupon items. Each row shows the order time, the order number, a status label,
 * the package name and an image. The image is looked up first in the in-memory BitmapCache, then
 * in a stored file named for its URL, and then downloaded by an ImageLoadTask. On success the task
 * shows the image only if the row still shows the same position, and it stores the image in both
 * the cache and a file. Tapping a row opens the order detail through ShopOrderClickListener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.model.Coupon;
import com.cyteza.image.BitmapCache;
import com.cyteza.image.BitmapUtils;
import com.cyteza.image.StorageUtils;
import com.cyteza.widget.XCRoundRectImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ShopOrderAdapter extends BaseAdapter {
	Context context;
	List items = null;
	private LayoutInflater inflater;

	public ShopOrderAdapter(List items, Context context, LayoutInflater inflater) {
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

		// Only a new row is inflated and given a holder. A recycled row reuses the holder kept in
		// its tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_shop_order_list_detail, null);
			holder.rootView = (LinearLayout) convertView.findViewById(R.id.ll_root);
			holder.carView = (XCRoundRectImageView) convertView.findViewById(R.id.iv_car);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.orderView = (TextView) convertView.findViewById(R.id.tv_order);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Records which position this row now shows, so a task started for an earlier position can
		// tell that the row was reused.
		holder.position = position;
		// The order time is stored as seconds in a string and is multiplied by 1000 to get
		// milliseconds. For example, "60" becomes 60000. A null or non-numeric value makes
		// parseLong throw.
		Long dealtime= Long.parseLong(((Coupon) items.get(position)).getOrderTime())*1000;
		
		
		// SimpleDateFormat uses the device's default time zone and locale here.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(dealtime));
		holder.timeView.setText(time);
		
		holder.orderView.setText("订单编号："+((Coupon) items.get(position)).getOid());
	
		
		String orderStatus = null;
		// The Integer is unboxed in each comparison below, so a null status throws. Values 0 to 4
		// each get a label, and any other value leaves orderStatus null.
		Integer status = ((Coupon) items.get(position)).getStatus();
		if(status ==0){
			orderStatus = "已取消";
		}else if(status ==1){
			orderStatus = "已下单";
		}else if(status ==2){
			orderStatus = "进行中";
		}else if(status ==3){
			orderStatus = "已完成";
		}else if(status ==4){
			orderStatus ="已评价";
		}
		holder.typeView.setText(orderStatus);
		
		holder.nameView.setText(((Coupon)items.get(position)).getPackageName());
		
		// Resets the image to the default drawable first, so a recycled row does not keep the
		// previous row's image while this one loads.
		holder.carView.setImageResource(R.drawable.iv_shop_logo);
		
		String carLogoUrl = ((Coupon)items.get(position)).getPic();
		RelativeLayout.LayoutParams logoLp = (RelativeLayout.LayoutParams) holder.carView.getLayoutParams();
		Bitmap bitmap = BitmapCache.getInstance().get(carLogoUrl);
		
		if (bitmap != null) {
			holder.carView.setImageBitmap(bitmap);
		} else {
			// Second lookup: a bitmap previously saved to a file named by StorageUtils from the
			// same URL.
			Bitmap fileBitmap = BitmapUtils.loadBitmap(context,StorageUtils.getInstance().getFileName(carLogoUrl),"");
			
			
			if(null != fileBitmap){
				holder.carView.setImageBitmap(fileBitmap);
			}else{
				
			
			// The task gets the holder and the position so it can check whether the row was reused
			// before it sets the image. Each miss in both lookups starts a new download.
			new ImageLoadTask(holder, position, holder.carView, context, logoLp.width, logoLp.height)
					.execute(new String[] { carLogoUrl });
			}
		}
		
		holder.rootView.setOnClickListener(new ShopOrderClickListener(this,position));
		
		return convertView;
	}

	/**
	 * Downloads one image in the background, decodes it to the target width and height, and hands
	 * the result to showBitmap on the main thread.
	 */
	class ImageLoadTask extends AsyncTask {

		private String url;
		/**
		 * Weak references let the view and the context be collected while the download is still
		 * running. A cleared reference only skips the display or the caching step.
		 */
		private final WeakReference imageViewRef;
		private WeakReference contextRef;
		private int width;
		private int height;
		private ViewHolder holder;

		private final int position;

		public ImageLoadTask(final ViewHolder holder, final int position, ImageView imageView, Context context,
				int width, int height) {
			imageViewRef = new WeakReference(imageView);
			contextRef = new WeakReference(context);
			this.height = height;
			this.width = width;
			this.holder = holder;
			this.position = position;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			showBitmap(bitmap);
		}

		/**
		 * Returns the decoded bitmap only for an HTTP 200 response. It returns null for any other
		 * status or for any exception.
		 */
		protected Bitmap loadBitmap(String... values) {

			url = values[0];

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(values[0]);

			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] bytes = EntityUtils.toByteArray(httpEntity);

					Bitmap bitmap = BitmapUtils.decodeBitmapFromBytes(bytes, width, height, true);

					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void showBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			if (bitmap != null) {
				ImageView imageView = (ImageView) imageViewRef.get();
				Context context = (Context) contextRef.get();

				// If the row was recycled for another position, the bitmap is not shown there, but
				// it is still cached below.
				if (holder.position == position) {
					if (imageView != null)
						imageView.setImageBitmap(bitmap);
				}
				// Caching needs the context to still be alive. The bitmap goes both into memory
				// and into the file that the second lookup in getView reads.
				if (context != null){
					BitmapCache.getInstance().put(url, bitmap);
					BitmapUtils.saveBitmap(bitmap,"",StorageUtils.getInstance().getFileName(url),context);
					
				}
			}
		}
	}

	/**
	 * Holds a row's views so they are found only once. The position field is rewritten on every
	 * getView.
	 */
	private class ViewHolder {
		public LinearLayout rootView;
		public TextView orderView;
		public TextView nameView;
		public TextView timeView;
		public TextView typeView;
		public XCRoundRectImageView carView;

		private int position;
	}

}
