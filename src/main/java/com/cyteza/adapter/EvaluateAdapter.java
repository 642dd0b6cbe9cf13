/*
 * List adapter that shows each Contact as a review row with a star rating from the score string,
 * the name and comment text, a relative "time ago" label built from a seconds timestamp, and an
 * avatar. Rows are recycled through a view holder kept in the view's tag. The avatar comes from
 * the shared BitmapCache when the URL is already there; otherwise LogoLoadTask downloads it over
 * HTTP. When the task finishes, it sets the image only if the holder still shows the same
 * position, then caches the bitmap by URL.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.model.Contact;
import com.cyteza.common.EmojiTextView;
import com.cyteza.common.StringUtils;
import com.cyteza.image.BitmapCache;
import com.cyteza.image.BitmapUtils;
import com.cyteza.image.StorageUtils;
import com.cyteza.widget.CircleImageView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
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

public class EvaluateAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each element is cast to Contact in getView, so the list must hold only Contact objects.
	 */
	private List items = null;
	private LayoutInflater inflater;
	

	public EvaluateAdapter(List items, Context context,
			LayoutInflater inflater) {
		super();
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
		// 在getView中进行findViewById操作
		if (convertView == null) {
			// Views are inflated and looked up only for new rows; recycled rows already carry
			// their holder in the tag.
			EvaluateViewHolder holder = new EvaluateViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_shop_evaluate_item, null);
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_root);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rb_user);
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.iv_user);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.commentView = (EmojiTextView) convertView.findViewById(R.id.tv_comment);
			holder.userView = (EmojiTextView) convertView.findViewById(R.id.tv_user);
			convertView.setTag(holder);
		}
		EvaluateViewHolder holder = (EvaluateViewHolder) convertView.getTag();
		// The current position is stored so that an async load finishing later can tell whether
		// this row now shows another item.
		holder.position = position;
		
		String rating=((Contact)items.get(position)).getScore();
		
		// A score that is not a number makes parseFloat throw, and the exception ends getView.
		holder.ratingBar.setRating(Float.parseFloat(rating));
		holder.userView.setText(StringUtils.toDisplayText(((Contact) items.get(position)).getName()));
		holder.commentView.setText(StringUtils.toDisplayText(((Contact) items.get(position)).getContent()));
		
		
		String dateStr = null;
		// createdAt holds seconds since the epoch as a string; it is multiplied by 1000 below to
		// get milliseconds.
		long seconds=Long.parseLong(((Contact)items.get(position)).getCreatedAt());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		
		//格式化时间戳
		Long oldTime = seconds*1000L;
		// Formatting and parsing again with a minute-precision pattern drops the seconds, so
		// 12:34:56 becomes 12:34:00 and the difference is measured from the start of that minute.
		String d = format.format(new Date(oldTime));
		
		//计算时间差
		try {
			Date old = format.parse(d);
			Date now = new Date();
			long diff = now.getTime() - old.getTime();

			// Example: a diff of 90,061,000 ms (1 day 1 h 1 min 1 s) gives day 1, hour 25-24=1 and
			// min 1501-1440-60=1.
			long day = diff / (1000 * 60 * 60 * 24);
			long hour = (diff / (1000 * 60 * 60) - day * 24);

			long min = ((diff / (60 * 1000)) - day * 24 * 60 - 60 * hour);

			// The largest nonzero unit wins, so the example above shows "1天前". Under one minute,
			// or for a future time, no branch matches and dateStr stays null, which leaves the
			// time view without text.
			if(new Long(day).intValue() > 0){
				dateStr = day + "天前";
			}else if(new Long(hour).intValue() > 0){
				dateStr = hour + "小时前";
			}else if(new Long(min).intValue() > 0){
				dateStr = min + "分钟前";
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		holder.timeView.setText(dateStr);
		
		// The placeholder is set first so that a recycled row does not keep the previous item's
		// avatar while the new one loads.
		holder.avatarView.setImageResource(R.drawable.iv_shop_logo);
		// 获取图片http地址
		String url =  ((Contact)items.get(position)).getAvatar();
		// 获取imageView的目标大小
		int targetWidth = holder.avatarView.getLayoutParams().width;
		int targetHeight = holder.avatarView.getLayoutParams().height;
		// 判断缓存中是否存在该图片

		Bitmap bitmap = BitmapCache.getInstance().get(url);
		if (bitmap != null) {
			holder.avatarView.setImageBitmap(bitmap);
		} else {
			// 读取文件中的该图片（结果未使用），然后异步下载
			BitmapUtils.loadBitmap(context, StorageUtils
					.getInstance().getFileName(url), "");
			// Every cache miss starts its own download task for this position.
			new LogoLoadTask(holder, position, holder.avatarView, context,
					targetWidth, targetHeight).execute(new String[]{url});
		}
		return convertView;
		
	}
	
	/**
	 * Downloads the avatar on a background thread and applies it on the UI thread. The view and
	 * context are held weakly so that the task does not keep them alive.
	 */
	class LogoLoadTask extends AsyncTask {
		private String imageUrl;
		private final WeakReference imageViewRef;
		private WeakReference contextRef;
		private int targetWidth;
		private int targetHeight;
		private EvaluateViewHolder holder;
		private final int position;

		public LogoLoadTask(EvaluateViewHolder holder, int position,
				ImageView imageView, Context context, int targetWidth,
				int targetHeight) {

			this.imageViewRef = new WeakReference(imageView);
			this.contextRef = new WeakReference(context);
			this.targetHeight = targetHeight;
			this.targetWidth = targetWidth;
			this.holder = holder;
			this.position = position;

		}

		@Override
		protected Object doInBackground(Object... params) {
			return downloadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object bitmap) {
			this.showBitmap((Bitmap) bitmap);
		}

		/**
		 * Returns null for a non-200 status or for any exception during the request or the decode.
		 */
		protected Bitmap downloadBitmap(String... params) {
			imageUrl = params[0];
			Bitmap bitmap = null;
			HttpClient client = new DefaultHttpClient();
			HttpGet getMethod = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(getMethod);
				final int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == HttpStatus.SC_OK) {

					HttpEntity entity = null;

					entity = response.getEntity();

					byte[] bytes = null;

					bytes = EntityUtils.toByteArray(entity);

					bitmap = BitmapUtils.decodeBitmapFromBytes(bytes,
							targetWidth, targetHeight, false);
				}

			} catch (Exception e) {

				e.printStackTrace();

			}

			return bitmap;
		}

		protected void showBitmap(Bitmap bitmap) {

			super.onPostExecute(bitmap);

			// 判断bitmap是否存在
			if (bitmap != null) {
				// 获取imageView实例
				ImageView imageView = null;
				Context context = null;
				imageView = (ImageView) imageViewRef.get();
				context = (Context) contextRef.get();
				// 判断当前的tag是否与其匹配
				if (holder.position == position && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
				// 存入缓存
				if (context != null) {
					BitmapCache.getInstance().put(imageUrl, bitmap);
				}

			}

		}
		
	}
	
	
	private class EvaluateViewHolder {
		public RatingBar ratingBar;
		public TextView timeView;
		public EmojiTextView userView;
		public EmojiTextView commentView;
		public CircleImageView avatarView;
		/**
		 * Rewritten on every bind and compared by LogoLoadTask against the position it captured.
		 */
		private int position;
		public RelativeLayout rootLayout;
	}
}
