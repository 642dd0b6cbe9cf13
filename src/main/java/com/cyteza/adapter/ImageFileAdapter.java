/*
 * Adapter for a list of image folders, where each item is a HashMap holding a name, a count and a
 * thumbnail path. Row views are kept in cachedViews, and loaded thumbnails in the bitmaps array,
 * indexed by position. A missing thumbnail is requested from GalleryHelper with an
 * ImageFileCallback, which fills the slot for that position so that later binds set the bitmap
 * directly.
 */
package com.cyteza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.image.GalleryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageFileAdapter extends BaseAdapter{
	Context context;
	List items;
	private int lastPosition=-1;
	// 图片集合
	Bitmap[] bitmaps;
	// 图片加载器
	GalleryHelper imageLoader;
	// 键名(图片动态数量)
	String countKey = "filecount";
	// 键名（图片名字）
	String nameKey = "filename";
	// 键名（图片路径）
	String pathKey = "imgpath";
	// 记录Item的集合，当在此集合中存在item时，直接在集合中取出该item
	List cachedViews;
	
	public ImageFileAdapter(Context context, List items){
		this.context = context;
		this.items = items;
		// The array size is fixed from the list size at construction, so positions beyond that
		// size would be out of range.
		this.bitmaps = new Bitmap[items.size()];
		imageLoader = new GalleryHelper(context);
		// 初始化记录Item的集合
		cachedViews = new ArrayList();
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
		View itemView;
		FileViewHolder holder;
		// 判断record集合中是否存在该position，存在则直接取出，不存在则创建item
		if(position != lastPosition && position>lastPosition){
			holder = new FileViewHolder();
			itemView = LayoutInflater.from(context).inflate(R.layout.imgfileadapter, null);
			holder.photoView = (ImageView) itemView.findViewById(R.id.filephoto_imgview);
			holder.countView = (TextView) itemView.findViewById(R.id.filecount_textview);
			holder.nameView = (TextView) itemView.findViewById(R.id.filename_textview);
			itemView.setTag(holder);
			// New views are appended to the list, and the else branch reads them back by position,
			// which assumes they were added in position order.
			cachedViews.add(itemView);
		}else{
			itemView = (View)cachedViews.get(position);
			holder = (FileViewHolder)itemView.getTag();
		}
		holder.nameView.setText((CharSequence)((HashMap)items.get(position)).get(nameKey));
		holder.countView.setText((CharSequence)((HashMap)items.get(position)).get(countKey));
		// A null slot means the thumbnail has not loaded yet; the path stored under pathKey is
		// passed to the loader.
		if(bitmaps[position]==null){
			imageLoader.loadThumbnail(holder.photoView, new ImageFileCallback(this,position), (String)((HashMap)items.get(position)).get(pathKey));
		}else{
			holder.photoView.setImageBitmap(bitmaps[position]);
		}
		return itemView;
	}
	
	// 存储控件的类
	class FileViewHolder{
		public ImageView photoView;
		public TextView countView;
		public TextView nameView;
	}

}
