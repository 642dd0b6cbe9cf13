/*
 * Shows one shop bundle's detail page and starts booking from it. onCreate binds the views, reads
 * the bundle's ids and kind (type 1, 2 or 3) from the launching Intent, picks the endpoint and the
 * sections to show, then posts package_id, plus offer_ids unless type is 3. The reply arrives in
 * onSuccess, and pullJsonData checks its status and hands the data object to the parser for that
 * type. Each parser fills the banner pager, the tip rows, the texts and the shop fields, and
 * copies the shop's work dates into AppData.pendingList. Only a parse that reaches its end arms
 * the order button, which sends logged-in users to ShopOrderOneActivity with both Intent values
 * and reply values.
 */
package com.cyteza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.adapter.ComboPagerAdapter;
import com.cyteza.model.Option;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.image.ImageLoader;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopComboDetailAcitivity extends BaseActivity implements View.OnClickListener , HttpCallback{
	private Context context;
	private RelativeLayout rl_back;
	private RelativeLayout rl_progress;
	private HttpUtils httpUtils;
	private AutoScrollViewPager vp_ad;
	private TextView tv_exinfo,tv_price,tv_totalPrice,tv_package,tv_name,tv_date,tv_gongshi,tv_time,tv_pay;
	private RelativeLayout rl_ad;
	private RelativeLayout rl_price;
	private LinearLayout ll_exinfo;
	private LinearLayout ll_tips;
	private LinearLayout ll_price;
	private LinearLayout ll_package;
	private LinearLayout ll_discount;
	private LinearLayout ll_offer;
	private TextView tv_order;
	/**
	 * Banner entries, one Option per cover image string from the reply; a new ComboPagerAdapter is
	 * built over this same list after each parse.
	 */
	private List adList = new ArrayList(); 
	private String shop_id;
	private String shop_type;
	private String package_id;
	/**
	 * Selects endpoint, visible sections and parser: 1, 2 or 3. A missing extra gives 0, which
	 * matches none of them.
	 */
	private int type;
	private String url;
	private String name;
	private String price;
	/**
	 * Taken from the Intent, sent with the request for types 1 and 2, and forwarded unchanged when
	 * booking.
	 */
	private String offer_ids;
    private ImageView iv_line;
    private String discount_info;
    private ComboPagerAdapter adapter;
    /**
     * shop_name starts as the Intent value; like shop_id, shop_pic and shop_description, it is
     * overwritten from the reply's shop object.
     */
    private String shop_name;
    private String shop_pic;
	private String shop_description;
    /**
     * Set from the reply's name, unlike the name field, which keeps the Intent value.
     */
    private String package_name;
    private String mobile;
    /**
     * Tip codes in the reply are 1-based positions into items and images, so code n shows
     * items[n-1] with images[n-1]; both arrays must keep the same order and length.
     */
    private String[] items = {"原厂配件保障","支持到店付款","预约免排队","正品配件","先行赔付","30天/三千公里质保","旗舰店","预约上门服务","200万责任险","全程视频录像","现场结算"};
    private int[] images = {R.drawable.tip1,R.drawable.tip2,R.drawable.tip3,R.drawable.tip4,R.drawable.tip5,R.drawable.tip6,R.drawable.tip7,R.drawable.tip8,R.drawable.tip9,R.drawable.tip10,R.drawable.tip11};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_combo_detail);
		initView();
		initData();
		setData();
	}
	/**
	 * 初始化界面
	 */
	private void initView(){
		// Used for toasts, preferences, image loading, new Intents and getContext.
		context = ShopComboDetailAcitivity.this;
		if(httpUtils == null){
			httpUtils = new HttpUtils();
		}
		ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
		rl_price = (RelativeLayout) findViewById(R.id.rl_price);
		ll_exinfo = (LinearLayout) findViewById(R.id.ll_exinfo);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		ll_package = (LinearLayout) findViewById(R.id.ll_package);
		ll_discount = (LinearLayout) findViewById(R.id.ll_discount);
		ll_offer = (LinearLayout) findViewById(R.id.ll_offer);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		tv_package = (TextView) findViewById(R.id.tv_package);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_gongshi = (TextView) findViewById(R.id.tv_gongshi);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_exinfo = (TextView) findViewById(R.id.tv_exinfo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_order = (TextView) findViewById(R.id.tv_order);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		vp_ad = (AutoScrollViewPager) findViewById(R.id.vp_car);
		// The banner takes the full screen width and half of it as height, e.g. a 1080-pixel-wide
		// screen gives 1080x540. The rl_ad container gets the same size so the pager fills it.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		float width = wm.getDefaultDisplay().getWidth();
		float height = width/2;
		ViewGroup.LayoutParams params = vp_ad.getLayoutParams();
		params.width = (int) width;
		params.height= (int) height;
		vp_ad.setLayoutParams(params);
		ViewGroup.LayoutParams params1 = rl_ad.getLayoutParams();
		params1.width = (int) width;
		params1.height= (int) height;
		rl_ad.setLayoutParams(params1);
		
	}
	/**
	 * 设置点击事件
	 */
	public void setOnClick(){
		tv_order.setOnClickListener(this);
		tv_name.setVisibility(View.VISIBLE);
	}
	/**
	 * 接收界面数据
	 */
	public void initData(){
		// Missing string extras come back as null; missing type comes back as 0.
		shop_id = getIntent().getStringExtra("shop_id");
		shop_type = getIntent().getStringExtra("shop_type");
		package_id = getIntent().getStringExtra("package_id");
		type = getIntent().getIntExtra("type", 0);
		shop_name = getIntent().getStringExtra("shop_name");
		package_id = getIntent().getStringExtra("package_id");
		type = getIntent().getIntExtra("type", 0);
		name = getIntent().getStringExtra("name");
		price = getIntent().getStringExtra("price");
		offer_ids = getIntent().getStringExtra("offer_ids");
		discount_info = getIntent().getStringExtra("discount_info");
		// For any type other than 1, 2 or 3, url stays null and none of the type-specific sections
		// is shown.
		if(type == 1){
			url = "http://app.autoshop.example/package/detail-package";
			tv_price.setVisibility(View.VISIBLE);
			ll_package.setVisibility(View.VISIBLE);
		}else if(type == 2){
			url = "http://app.autoshop.example/package/detail-offer";
			tv_price.setVisibility(View.GONE);
			ll_offer.setVisibility(View.VISIBLE);
		}else if(type == 3){
			url = "http://app.autoshop.example/package/detail-discount";
			tv_price.setVisibility(View.GONE);
			ll_discount.setVisibility(View.VISIBLE);
			iv_line.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 调取接口
	 */
	public void setData(){
		// The spinner stays until onSuccess hides it.
		rl_progress.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("package_id", package_id);
		// A type 3 request carries only package_id.
		if(type != 3){
			params.put("offer_ids",offer_ids);
		}
		httpUtils.post("", url, params, this);
	}
	@Override
	public void onSuccess(String response, String tag) {
		// The spinner is hidden before checking the reply; a null reply is shown as a network
		// error toast.
		rl_progress.setVisibility(View.GONE);
		if(response == null){
			ToastUtils.showToast(context, "网络异常");
		}else{
			pullJsonData(response);
		}
	}
	/**
	 * 解析接口数据
	 * @param json
	 */
	public void pullJsonData(String json){
		try {
			// Status 0 means failure, with the message under "error"; any other status means the
			// reply's "data" object is handed to the parser for the current type. Any JSON error
			// here is printed and nothing on screen changes.
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			if (status ==0) {
				ToastUtils.showToast(context, jsonObject.getString("error"));
			} else {
				JSONObject jobj = jsonObject.getJSONObject("data");
				if(type == 1){
					pullJsonPackageData(jobj);
				}else if(type == 2){
					pullJsonOfferData(jobj);
				}else if(type == 3){
					pullJsonDiscountData(jobj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析组合套餐的数据
	 * @param jobj
	 */
	private void pullJsonPackageData(JSONObject jobj) {
		
		try {
			// getString throws when a key is missing, so every key read here must be present.
			// These locals shadow the name and price fields, which keep the Intent values that
			// onClick forwards.
			String name = jobj.getString("name");
			String description = jobj.getString("description");
			String price = jobj.getString("price");
			String tips = jobj.getString("tips");
			String exinfo = jobj.getString("exinfo");
			JSONArray covers = jobj.getJSONArray("cover");
			// adList is replaced only when covers is non-empty; an empty array keeps the earlier
			// entries.
			if (covers.length()>0) {
				adList.clear();
				for (int i = 0; i < covers.length(); i++) {
					Option option = new Option();
					option.setImage(covers.getString(i));
					adList.add(option);
				}
            }
			// The extra-info block is hidden when exinfo is an empty string.
			if(exinfo.equals("")){
				ll_exinfo.setVisibility(View.GONE);
			}else{
				tv_exinfo.setText(exinfo);
				ll_exinfo.setVisibility(View.VISIBLE);
			}
			
			// tips is a comma-separated list of codes, shown three per row. E.g. "1,4,7,2" splits
			// into 4 parts: size 1 and yu 1, so one full row with codes 1, 4 and 7, then a row
			// with code 2 in its first slot only. An empty tips string skips the block and leaves
			// ll_tips as it was.
			String[] data = tips.split(",");
			if(!tips.equals("")){
				int size = data.length/3;
				int yu = data.length%3;
				// Clearing first keeps rows from a previous reply from piling up.
				ll_tips.removeAllViews();
				for(int i = 0;i<size;i++){
					// A non-numeric code throws; the catch below then ends the whole parse, so the
					// fields after this block are not filled.
					int a = Integer.parseInt(data[i*3+0]);
					int b = Integer.parseInt(data[i*3+1]);
					int c = Integer.parseInt(data[i*3+2]);
					View v = getLayoutInflater().inflate(R.layout.activity_tips_item, ll_tips, false);
					ImageView iv1 = (ImageView) v.findViewById(R.id.iv_tips1);
					TextView tv1 = (TextView) v.findViewById(R.id.tv_tips1);
					ImageView iv2 = (ImageView) v.findViewById(R.id.iv_tips2);
					TextView tv2 = (TextView) v.findViewById(R.id.tv_tips2);
					ImageView iv3 = (ImageView) v.findViewById(R.id.iv_tips3);
					TextView tv3 = (TextView) v.findViewById(R.id.tv_tips3);
					iv1.setBackgroundResource(images[a-1]);
					tv1.setText(items[a-1]);
					iv2.setBackgroundResource(images[b-1]);
					tv2.setText(items[b-1]);
					iv3.setBackgroundResource(images[c-1]);
					tv3.setText(items[c-1]);
					ll_tips.addView(v);
				}
				// The last row gets the one or two codes left over, in its first slots; its third
				// slot keeps whatever the row layout shows.
				if(yu!=0){
					View v = getLayoutInflater().inflate(R.layout.activity_tips_item, ll_tips, false);
					ImageView iv1 = (ImageView) v.findViewById(R.id.iv_tips1);
					TextView tv1 = (TextView) v.findViewById(R.id.tv_tips1);
					ImageView iv2 = (ImageView) v.findViewById(R.id.iv_tips2);
					TextView tv2 = (TextView) v.findViewById(R.id.tv_tips2);
					ImageView iv3 = (ImageView) v.findViewById(R.id.iv_tips3);
					TextView tv3 = (TextView) v.findViewById(R.id.tv_tips3);
					if(yu == 1){
						int d = Integer.parseInt(data[size*3]);
						iv1.setBackgroundResource(images[d-1]);
						tv1.setText(items[d-1]);
					}else if(yu == 2){
						int d = Integer.parseInt(data[size*3]);
						int e = Integer.parseInt(data[size*3+1]);
						iv1.setBackgroundResource(images[d-1]);
						tv1.setText(items[d-1]);
						iv2.setBackgroundResource(images[e-1]);
						tv2.setText(items[e-1]);
					}
					ll_tips.addView(v);
				}
			}
			
			package_name = name;
			// The price is shown with a yuan sign in front, e.g. "99" becomes "￥99".
			tv_price.setText("￥"+price);
			tv_package.setText(description);
			tv_name.setText(name);
			
			// These overwrite the Intent's shop values; shop_type keeps the Intent value.
			JSONObject shop = jobj.getJSONObject("shop");
			shop_id = shop.getString("id");
			shop_name = shop.getString("name");
			shop_pic = shop.getString("pic");
			shop_description = shop.getString("intro");
			JSONArray array = shop.getJSONArray("work_date");
			// AppData.pendingList is shared across the app and is replaced only when work_date is
			// non-empty; an empty array leaves its earlier contents.
			if(array.length()>0){
				AppData.pendingList.clear();
				for(int j = 0;j<array.length();j++){
					String a =array.getString(j);
					AppData.pendingList.add(a);
				}
			}
			
			// The adapter is rebuilt here because adList may have just been refilled.
			adapter = new ComboPagerAdapter(context, adList, getLayoutInflater());
			vp_ad.setAdapter(adapter);
			setOnClick();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 解析单项套餐的数据
	 * @param jobj
	 */
	private void pullJsonOfferData(JSONObject jobj) {
		try {
			String name = jobj.getString("name");
			String price = jobj.getString("price");
			String tips = jobj.getString("tips");
			String exinfo = jobj.getString("exinfo");
			JSONArray covers = jobj.getJSONArray("cover");
			if (covers.length()>0) {
				adList.clear();
				for (int i = 0; i < covers.length(); i++) {
					Option option = new Option();
					option.setImage(covers.getString(i));
					adList.add(option);
				}
            }
			if(exinfo.equals("")){
				ll_exinfo.setVisibility(View.GONE);
			}else{
				tv_exinfo.setText(exinfo);
				ll_exinfo.setVisibility(View.VISIBLE);
			}
			// Writes the total price with a yuan sign in front.
			tv_totalPrice.setText("￥"+price);
			tv_name.setText(name);
			package_name = name;
			
			String[] data = tips.split(",");
			if(!tips.equals("")){
				int size = data.length/3;
				int yu = data.length%3;
				ll_tips.removeAllViews();
				for(int i = 0;i<size;i++){
					int a = Integer.parseInt(data[i*3+0]);
					int b = Integer.parseInt(data[i*3+1]);
					int c = Integer.parseInt(data[i*3+2]);
					View v = getLayoutInflater().inflate(R.layout.activity_tips_item, ll_tips, false);
					ImageView iv1 = (ImageView) v.findViewById(R.id.iv_tips1);
					TextView tv1 = (TextView) v.findViewById(R.id.tv_tips1);
					ImageView iv2 = (ImageView) v.findViewById(R.id.iv_tips2);
					TextView tv2 = (TextView) v.findViewById(R.id.tv_tips2);
					ImageView iv3 = (ImageView) v.findViewById(R.id.iv_tips3);
					TextView tv3 = (TextView) v.findViewById(R.id.tv_tips3);
					iv1.setBackgroundResource(images[a-1]);
					tv1.setText(items[a-1]);
					iv2.setBackgroundResource(images[b-1]);
					tv2.setText(items[b-1]);
					iv3.setBackgroundResource(images[c-1]);
					tv3.setText(items[c-1]);
					ll_tips.addView(v);
				}
				if(yu!=0){
					View v = getLayoutInflater().inflate(R.layout.activity_tips_item, ll_tips, false);
					ImageView iv1 = (ImageView) v.findViewById(R.id.iv_tips1);
					TextView tv1 = (TextView) v.findViewById(R.id.tv_tips1);
					ImageView iv2 = (ImageView) v.findViewById(R.id.iv_tips2);
					TextView tv2 = (TextView) v.findViewById(R.id.tv_tips2);
					ImageView iv3 = (ImageView) v.findViewById(R.id.iv_tips3);
					TextView tv3 = (TextView) v.findViewById(R.id.tv_tips3);
					if(yu == 1){
						int d = Integer.parseInt(data[size*3]);
						iv1.setBackgroundResource(images[d-1]);
						tv1.setText(items[d-1]);
					}else if(yu == 2){
						int d = Integer.parseInt(data[size*3]);
						int e = Integer.parseInt(data[size*3+1]);
						iv1.setBackgroundResource(images[d-1]);
						tv1.setText(items[d-1]);
						iv2.setBackgroundResource(images[e-1]);
						tv2.setText(items[e-1]);
					}
					ll_tips.addView(v);
				}
			}
			
			// Each offer needs id, name, price and pic. ll_price is cleared only when the array is
			// non-empty, so an empty array keeps the earlier rows.
			JSONArray array = jobj.getJSONArray("offers");
			if(array.length()>0){
				ll_price.removeAllViews();
				for(int i = 0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					String offer_id = object.getString("id");
					String offer_name = object.getString("name");
					String offer_price = object.getString("price");
					String offer_pic = object.getString("pic");
					View view = getLayoutInflater().inflate(R.layout.activity_shop_combo_detail_detail, ll_price, false);
					// These locals shadow the tv_name and tv_price fields, so the row's own views
					// are filled, not the page header.
					TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
					TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
					ImageView iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
					// Each row's logo is loaded from the offer's pic string.
					ImageLoader.load(context, iv_logo, offer_pic, 100, 100, true);
					tv_price.setText(offer_price);
					tv_name.setText(offer_name);
					ll_price.addView(view);
				}
			}
			
			JSONObject shop = jobj.getJSONObject("shop");
			shop_id = shop.getString("id");
			shop_name = shop.getString("name");
			shop_pic = shop.getString("pic");
			shop_description = shop.getString("intro");
			// The shop's work dates replace AppData.pendingList only when there is at least one;
			// reading stops at the first missing key.
			JSONArray array1 = shop.getJSONArray("work_date");
			if(array1.length()>0){
				AppData.pendingList.clear();
				for(int j = 0;j<array1.length();j++){
					String a =array1.getString(j);
					AppData.pendingList.add(a);
				}
			}
			// The pager shows the covers that were just read.
			adapter = new ComboPagerAdapter(context, adList, getLayoutInflater());
			vp_ad.setAdapter(adapter);
			setOnClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析折扣套餐的数据
	 * @param jobj
	 */
	private void pullJsonDiscountData(JSONObject jobj) {
		
		// Reads the discount-specific keys (date_time, date_day, gongshi_discount, part_discount)
		// in place of price and description. They are written to tv_time, tv_date, tv_gongshi and
		// tv_pay as given.
		try {
			String name = jobj.getString("name");
			String tips = jobj.getString("tips");
			String exinfo = jobj.getString("exinfo");
			String date_time = jobj.getString("date_time");
			String date_day = jobj.getString("date_day");
			String gongshi_discount = jobj.getString("gongshi_discount");
			String part_discount = jobj.getString("part_discount");
			JSONArray covers = jobj.getJSONArray("cover");
			if (covers.length()>0) {
				adList.clear();
				for (int i = 0; i < covers.length(); i++) {
					Option option = new Option();
					option.setImage(covers.getString(i));
					adList.add(option);
				}
            }
			
			// Tip rows are built the same way as in pullJsonPackageData, three codes per row, with
			// any remainder in a final partial row.
			String[] data = tips.split(",");
			if(!tips.equals("")){
				int size = data.length/3;
				int yu = data.length%3;
				ll_tips.removeAllViews();
				for(int i = 0;i<size;i++){
					int a = Integer.parseInt(data[i*3+0]);
					int b = Integer.parseInt(data[i*3+1]);
					int c = Integer.parseInt(data[i*3+2]);
					View v = getLayoutInflater().inflate(R.layout.activity_tips_item, ll_tips, false);
					ImageView iv1 = (ImageView) v.findViewById(R.id.iv_tips1);
					TextView tv1 = (TextView) v.findViewById(R.id.tv_tips1);
					ImageView iv2 = (ImageView) v.findViewById(R.id.iv_tips2);
					TextView tv2 = (TextView) v.findViewById(R.id.tv_tips2);
					ImageView iv3 = (ImageView) v.findViewById(R.id.iv_tips3);
					TextView tv3 = (TextView) v.findViewById(R.id.tv_tips3);
					iv1.setBackgroundResource(images[a-1]);
					tv1.setText(items[a-1]);
					iv2.setBackgroundResource(images[b-1]);
					tv2.setText(items[b-1]);
					iv3.setBackgroundResource(images[c-1]);
					tv3.setText(items[c-1]);
					ll_tips.addView(v);
				}
				if(yu!=0){
					View v = getLayoutInflater().inflate(R.layout.activity_tips_item, ll_tips, false);
					ImageView iv1 = (ImageView) v.findViewById(R.id.iv_tips1);
					TextView tv1 = (TextView) v.findViewById(R.id.tv_tips1);
					ImageView iv2 = (ImageView) v.findViewById(R.id.iv_tips2);
					TextView tv2 = (TextView) v.findViewById(R.id.tv_tips2);
					ImageView iv3 = (ImageView) v.findViewById(R.id.iv_tips3);
					TextView tv3 = (TextView) v.findViewById(R.id.tv_tips3);
					if(yu == 1){
						int d = Integer.parseInt(data[size*3]);
						iv1.setBackgroundResource(images[d-1]);
						tv1.setText(items[d-1]);
					}else if(yu == 2){
						int d = Integer.parseInt(data[size*3]);
						int e = Integer.parseInt(data[size*3+1]);
						iv1.setBackgroundResource(images[d-1]);
						tv1.setText(items[d-1]);
						iv2.setBackgroundResource(images[e-1]);
						tv2.setText(items[e-1]);
					}
					ll_tips.addView(v);
				}
			}
			// Name and discount texts are set only after the tips parse, so a bad tip code leaves
			// them unchanged.
			package_name = name;
			tv_name.setText(name);
        	tv_date.setText(date_day);
        	tv_time.setText(date_time);
        	tv_gongshi.setText(gongshi_discount);
        	tv_pay.setText(part_discount);
        	if(exinfo.equals("")){
				ll_exinfo.setVisibility(View.GONE);
			}else{
				tv_exinfo.setText(exinfo);
				ll_exinfo.setVisibility(View.VISIBLE);
			}
        	// Shop fields and work dates are handled the same way as in the other two parsers.
        	JSONObject shop = jobj.getJSONObject("shop");
			shop_id = shop.getString("id");
			shop_name = shop.getString("name");
			shop_pic = shop.getString("pic");
			shop_description = shop.getString("intro");
			JSONArray array1 = shop.getJSONArray("work_date");
			if(array1.length()>0){
				AppData.pendingList.clear();
				for(int j = 0;j<array1.length();j++){
					String a =array1.getString(j);
					AppData.pendingList.add(a);
				}
			}
			// Arming the order button last means booking opens only after a complete discount
			// reply.
			adapter = new ComboPagerAdapter(context, adList, getLayoutInflater());
			vp_ad.setAdapter(adapter);
			setOnClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public Context getContext() {
		return context;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		// Any request still pending on httpUtils is cancelled when the screen is destroyed.
		super.onDestroy();
		if(httpUtils != null){
			httpUtils.cancel();
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_back://返回
			finish();
			break;
		case R.id.tv_order://预约
			// notLoggedIn is true when no uid is stored, and that sends the user to the login screen.
			boolean notLoggedIn = SharedPrefUtils.get(context, "uid", "").toString().equals("");
			if (notLoggedIn) {//进入登录界面
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {//进入预约详情
				// shop_id, shop_name, shop_pic, shop_description and package_name come from the
				// reply. name, price, offer_ids, discount_info and shop_type are the values this
				// screen received, so the booking screen gets the same bundle identity.
				intent = new Intent(context,ShopOrderOneActivity.class);
				intent.putExtra("shop_id", shop_id);
				intent.putExtra("shop_type", shop_type);
				intent.putExtra("shop_name", shop_name);
				intent.putExtra("shop_description", shop_description);
				intent.putExtra("shop_pic", shop_pic);
				intent.putExtra("name", name);
				intent.putExtra("type", type);
				intent.putExtra("offer_ids", offer_ids);
				intent.putExtra("price", price);
				intent.putExtra("package_id", package_id);
				intent.putExtra("package_name", package_name);
				intent.putExtra("discount_info", discount_info);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is resumed here and paused in onPause, so each visible stretch of
		// this screen is counted once.
		com.umeng.analytics.MobclickAgent.onResume(context);
	}
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(context);
	}
	
}
