/*
 * Backs a list of brands, each a User, in which every row shows a name and a logo, and the first
 * row of each initial letter also shows a letter header. getView finds each row's header through
 * getSectionForPosition and getPositionForSection. It then looks for the logo in the BitmapCache,
 * then in a file on storage, and only then starts a BrandImageLoadTask. That task downloads the
 * image, shows it only if the row still belongs to the same position, and stores it in both caches
 * so later binds skip the download.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.model.User;
import com.cyteza.image.BitmapCache;
import com.cyteza.image.BitmapUtils;
import com.cyteza.image.StorageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BrandAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Holds views of a row.
     */
    private class BrandViewHolder {
        public LinearLayout rootLayout;
        public ImageView carImage;
        public ImageView lineImage;
        public TextView nameText;
        public TextView classifyText;
        public RelativeLayout classifyLayout;
        /**
         * Position this row was last bound to, rewritten on every getView, so a download that
         * finishes later can tell whether the recycled row now shows another brand.
         */
        private int index;
    }

    /**
     * Fetches one logo over HTTP off the UI thread, then on the UI thread puts it into the row and
     * the memory and file caches.
     */
    class BrandImageLoadTask extends AsyncTask {
        /**
         * Weak references let a slow download finish without keeping the ImageView or Context
         * alive; either may be gone by the time the result arrives.
         */
        private final WeakReference imageViewRef;
        private WeakReference contextRef;
        private int height;
        private int width;
        private String url;
        private BrandViewHolder holder;
        private final int position;

        public BrandImageLoadTask(BrandViewHolder holder, int position, ImageView iv,
                Context context, int width, int height) {
            imageViewRef = new WeakReference(iv);
            contextRef = new WeakReference(context);
            this.height = height;
            this.width = width;
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return downloadBitmap((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            displayBitmap((Bitmap)result);
        }

        /**
         * Returns null when the status is not 200 or any exception is thrown. Otherwise it decodes
         * the body bytes scaled to the row image's layout width and height.
         */
        protected Bitmap downloadBitmap(String... params) {
            url = params[0];
            Bitmap bitmap = null;
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(params[0]);

            try {
                HttpResponse response = client.execute(request);
                int status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    bitmap = BitmapUtils.decodeBitmapFromBytes(EntityUtils.toByteArray(response.getEntity()),
                            width, height, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        protected void displayBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                ImageView iv = (ImageView)imageViewRef.get();
                Context context = (Context)contextRef.get();

                // only show it if the row still belongs to this position
                if (holder.index == position && iv != null) {
                    iv.setImageBitmap(bitmap);
                }

                // Caching needs a live context. The file name comes from the same StorageUtils
                // mapping of the URL that getView uses, so the next bind of this brand loads from
                // memory or disk.
                if (context != null) {
                    BitmapCache.getInstance().put(url, bitmap);
                    BitmapUtils.saveBitmap(bitmap, "", StorageUtils.getInstance().getFileName(url), context);
                }
            }
        }
    }

    private List items = null;
    private int selectedSection = -1;
    private Context context;

    public BrandAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setSelectedSection(int selectedSection) {
        this.selectedSection = selectedSection;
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
        User brand = (User)items.get(position);
        BrandViewHolder holder;

        // A new row is inflated and its views are looked up once, then kept in the tag; a recycled
        // row reuses that holder.
        if (convertView == null) {
            holder = new BrandViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.brands_listview_item, null);
            holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.root); 
            holder.classifyText = (TextView)convertView.findViewById(R.id.tv_classify);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            holder.carImage = (ImageView)convertView.findViewById(R.id.iv_car);
            holder.lineImage = (ImageView)convertView.findViewById(R.id.iv_line);
            holder.classifyLayout = (RelativeLayout)convertView.findViewById(R.id.rl_classify);
            convertView.setTag(holder);
        } else {
            holder = (BrandViewHolder)convertView.getTag();
        }
        holder.index = position;


        // A row gets the header only if it is the first item with its letter. For example, with
        // letters A, A, B, rows 0 and 2 show headers and row 1 shows the divider line instead.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.classifyText.setVisibility(View.VISIBLE);
            holder.classifyText.setText(brand.getLetter());
            holder.classifyLayout.setVisibility(View.VISIBLE);
            holder.lineImage.setVisibility(View.GONE);
        } else {
            holder.classifyText.setVisibility(View.GONE);
            holder.classifyLayout.setVisibility(View.GONE);
            holder.lineImage.setVisibility(View.VISIBLE);
        }

        String imageUrl = brand.getLogo();
        holder.nameText.setText(((User)items.get(position)).getName());

        // The placeholder is set first so a recycled row never keeps the previous brand's logo
        // while the new one loads.
        holder.carImage.setImageResource(R.drawable.iv_shop_logo);
        ViewGroup.LayoutParams params = holder.carImage.getLayoutParams();

        // Lookup order is memory cache, then file on storage, then network. Only a miss in both
        // caches starts a download task.
        Bitmap bitmap = BitmapCache.getInstance().get(imageUrl);

        if (bitmap != null) {
            holder.carImage.setImageBitmap(bitmap);
        } else {
            bitmap = BitmapUtils.loadBitmap(context, StorageUtils.getInstance().getFileName(imageUrl), "");

            if (bitmap != null) {
                holder.carImage.setImageBitmap(bitmap);
            } else {
                // The holder and position are passed so the task can compare them with
                // holder.index before setting the image.
                BrandImageLoadTask task = new BrandImageLoadTask(holder, position, holder.carImage,
                        context, params.width, params.height);
                task.execute(new String[]{imageUrl});
            }
        }

        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the character code of the upper-cased first letter, so "b" and "B" both
        // give 66. An empty letter string would throw on charAt(0).
        return ((User)items.get(position)).getLetter().toUpperCase().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first item whose upper-cased letter matches the section. It returns
        // -1 when none matches, so it costs O(n) on every getView call.
        for (int i = 0; i < getCount(); i++) {
            String l = ((User)items.get(i)).getLetter().toUpperCase();
            char firstChar = l.charAt(0);

            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


}
