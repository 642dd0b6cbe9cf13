/*
 * Grid adapter that shows one thumbnail for each path string in the list. Each position gets its
 * own view, inflated once, kept in cachedViews under that position and sized to a third of the
 * screen width. Loaded thumbnails are kept in the bitmaps array; ImageGridCallback fills it after
 * GalleryHelper loads a missing one.
 */
package com.cyteza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyteza.R;
import com.cyteza.image.BitmapListener;
import com.cyteza.image.GalleryHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	Context context;
	List items;
	// 图片集合
	public Bitmap[] bitmaps;
	// 图片加载器
	GalleryHelper imageLoader;
	// 记录Item的集合，当在此集合中存在item时，直接在集合中取出该item
	Map cachedViews;

	public ImageGridAdapter(Context context, List images) {
		this.context = context;
		this.items = images;
		// The array size is fixed from the list size at construction.
		this.bitmaps = new Bitmap[images.size()];
		this.imageLoader = new GalleryHelper(context);
		cachedViews = new HashMap();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView;
		ImageViewHolder holder;
		// 判断record集合中是否存在该position，存在则直接取出，不存在则创建item
		if (!cachedViews.containsKey(position)) {
			itemView = LayoutInflater.from(context).inflate(
					R.layout.image_item, null);
			holder = new ImageViewHolder();
			holder.imageView = (ImageView) itemView
					.findViewById(R.id.imageView1);
			itemView.setTag(holder);
			cachedViews.put(position, itemView);
			// 给imageView设置大小
			float screenWidth = ((WindowManager) this.context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth();
			android.view.ViewGroup.LayoutParams lp = holder.imageView
					.getLayoutParams();
			// Makes square cells a third of the screen wide; for example, a width of 1080 px gives
			// 360×360 cells.
			lp.width = (int) screenWidth / 3;
			lp.height = (int) screenWidth / 3;

			holder.imageView.setLayoutParams(lp);

		} else {
			itemView = (View) cachedViews.get(position);
			holder = (ImageViewHolder) itemView.getTag();
		}
		if (bitmaps[position] == null) {
			imageLoader.loadThumbnail(holder.imageView, new ImageGridCallback(
					position), (String) items.get(position));
		} else {
			holder.imageView.setImageBitmap(bitmaps[position]);
		}
		return itemView;
	}

	class ImageViewHolder {
		ImageView imageView;
	}

	/**
	 * An inner class, so it writes straight into the enclosing adapter's bitmaps array at its
	 * captured position.
	 */
	public class ImageGridCallback implements BitmapListener {
		int position;

		public ImageGridCallback(int position) {
			this.position = position;
		}

		@Override
		public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
			// 保存图片
			bitmaps[position] = bitmap;
			imageView.setImageBitmap(bitmap);
		}
	}
}
