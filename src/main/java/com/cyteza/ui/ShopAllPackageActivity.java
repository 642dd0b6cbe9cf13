/*
 * Shows all of a shop's packages, discounts and offers, fetched from a server in one request and
 * built into three on-screen sections. onCreate runs initData, then initView, then setData: it
 * reads the intent extras, binds the views and helpers, and then posts the request. HttpUtils
 * reports back through onSuccess, which hides the spinner and hands the body to pullJsonData to
 * inflate one row per item. Package and discount rows open ShopComboDetailAcitivity with that
 * item's fields. Offer rows open a dialog that can dial the shop's phone, and onDestroy cancels
 * any pending request.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.image.ImageLoader;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.XCRoundRectImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back button and as the HttpCallback that receives the
 * list response.
 */
public class ShopAllPackageActivity extends Activity implements OnClickListener,HttpCallback{
	/**
	 * Set in initData and shared by the DAO, toasts, image loading, the dialog and the intents
	 * built here, so it must be assigned before initView runs.
	 */
	Context context;

	private HttpUtils httpUtils;

	private RelativeLayout rl_back,rl_progress;

	private TextView tv_packages;
	private TextView tv_discounts;
	private LinearLayout ll_packages,ll_packages_item,ll_discounts,ll_discounts_item;
	private LinearLayout ll_offers,ll_offers_item;
	private CarDao dbService;
	/**
	 * Copied from the launching intent in initData; shop_id goes into the request, shop_tel feeds
	 * the call dialog, and shop_id and shop_type are forwarded to the detail screen.
	 */
	String shop_id, shop_tel,shop_type;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_all_package);	
		// Order matters: initView builds the DAO from context set here, and setData uses
		// rl_progress and httpUtils created in initView.
		initData();
		initView();
		setData();
	}

	public void initData() {
		context = ShopAllPackageActivity.this;
		shop_id = getIntent().getStringExtra("shop_id");
		shop_tel = getIntent().getStringExtra("shop_tel");
		shop_type = getIntent().getStringExtra("shop_type");
	
	}

	public void initView() {
		// The null check keeps an existing HttpUtils if one is already set, so a repeated call
		// does not create a second client.
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		dbService = new CarDaoImpl(context);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		
		tv_packages = (TextView) findViewById(R.id.tv_packages);
		tv_discounts = (TextView) findViewById(R.id.tv_discounts);
		
		ll_packages = (LinearLayout) findViewById(R.id.ll_packages);
		ll_packages_item = (LinearLayout) findViewById(R.id.ll_packages_item);
		ll_discounts = (LinearLayout) findViewById(R.id.ll_discounts);
		ll_discounts_item = (LinearLayout) findViewById(R.id.ll_discounts_item);
		ll_offers = (LinearLayout) findViewById(R.id.ll_offers);
		ll_offers_item = (LinearLayout) findViewById(R.id.ll_offers_item);
		
	}
	public void setData() {
		rl_progress.setVisibility(View.VISIBLE);
		// The cids value comes from ShopDetailActivity using this DAO and is sent along with
		// shop_id, so both screens build it the same way.
		String cids = ShopDetailActivity.cids(dbService);
		HashMap<String , String> params = new HashMap<String , String>();
		params.put("shop_id", shop_id);
		params.put("cids", cids);
		// The empty tag is passed through to onSuccess, which ignores it; the spinner made visible
		// above stays up until that callback runs.
		httpUtils.post("", "http://app.carservice.example/package/list-all", params, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onSuccess(String content, String tag) {
		rl_progress.setVisibility(View.GONE);
		// A null body is reported with a toast and leaves every section as it was.
		if (content == null) {
			ToastUtils.showToast(context, "网络异常");
		} else {
			pullJsonData(content);
		}
	}

	/**
	 * Parses the response and fills the three sections in order: packages, discounts, offers. Any
	 * missing key or wrong type throws, and the catch below stops parsing at that point, so
	 * sections already built stay on screen and later ones are left untouched.
	 */
	public void pullJsonData(String jsonstring) {
		try {
			JSONObject json = new JSONObject(jsonstring);
			int status = json.getInt("status");
			// A status of 0 shows the server's error text; any other status is read as success and
			// the data object is parsed.
			if (status == 0) {
				ToastUtils.showToast(context, json.getString("error"));
			} else {
				JSONObject data = json.getJSONObject("data");
				JSONArray shop_packages = data.getJSONArray("shop_packages");
				// Old rows are cleared only when new items arrived; an empty array just hides the
				// whole section.
				if(shop_packages.length() > 0){
					ll_packages_item.removeAllViews();
					ll_packages.setVisibility(View.VISIBLE);
					// The header count is the array length in full-width brackets, e.g. three
					// packages give "（3）".
					tv_packages.setText("（"+shop_packages.length()+"）");
					for(int i=0;i<shop_packages.length();i++){
						JSONObject obj = shop_packages.getJSONObject(i);
						int type = obj.getInt("type");
						String name = obj.getString("name");
						String price = obj.getString("price");
						String serieses = obj.getString("serieses");
						String package_id = obj.getString("package_id");
						String discount_info = obj.getString("discount_info");
						String offer_ids = obj.getString("offer_ids");
						String pic = obj.getString("pic");
						LayoutInflater inflater = getLayoutInflater();
						// Inflated with the list as parent but not attached (false), so the row's
						// layout params apply, and the row is added only after it is filled.
						View child_view = inflater.inflate(R.layout.activity_shop_package_item, ll_packages_item, false);
						RelativeLayout rl_root = (RelativeLayout) child_view.findViewById(R.id.rl_root);
						ImageView iv_line = (ImageView) child_view.findViewById(R.id.iv_line);
						ImageView iv_line_bottom = (ImageView) child_view.findViewById(R.id.iv_line_bottom);
						TextView tv_name = (TextView) child_view.findViewById(R.id.tv_name);
						TextView tv_price = (TextView) child_view.findViewById(R.id.tv_price);
						TextView tv_car = (TextView) child_view.findViewById(R.id.tv_car);
						// Only the final row swaps its inner divider for the bottom line, e.g.
						// with three items rows 0 and 1 show iv_line and row 2 shows
						// iv_line_bottom.
						if(i==shop_packages.length()-1){
							iv_line.setVisibility(View.GONE);
							iv_line_bottom.setVisibility(View.VISIBLE);
						}else{
							iv_line.setVisibility(View.VISIBLE);
							iv_line_bottom.setVisibility(View.GONE);
						}
						XCRoundRectImageView iv_logo = (XCRoundRectImageView) child_view.findViewById(R.id.iv_logo);
						ViewGroup.LayoutParams p =  iv_logo.getLayoutParams();
						iv_logo.setImageResource(R.drawable.iv_shop_logo);
						// The default logo is set first so the row shows it unless the loader
						// replaces it; the target size comes from the logo's layout params.
						ImageLoader.load(context, iv_logo, pic, p.width, p.height, true);
						tv_name.setText(name);
						// For type 3 the price label shows discount_info; every other type shows
						// the price after a currency sign.
						if(type==3){
							tv_price.setText(discount_info);	
						}else{
							tv_price.setText("￥"+price);	
						}
						tv_car.setText("适合车型："+serieses);
						// Each listener captures this row's own values, so tapping a row opens the
						// detail screen for that item and not the last one parsed.
						rl_root.setOnClickListener(new ComboClickListener(name, discount_info, type, price, package_id, offer_ids));
						ll_packages_item.addView(child_view);
						
					}
				}else{
					ll_packages.setVisibility(View.GONE);
				}
				
				// Discount rows are built like package rows but from a separate layout, with no
				// car-model line and no offer_ids.
				JSONArray shop_discounts = data.getJSONArray("shop_discounts");
				if(shop_discounts.length() > 0){
					ll_discounts_item.removeAllViews();
					ll_discounts.setVisibility(View.VISIBLE);
					tv_discounts.setText("（"+shop_discounts.length()+"）");
					for(int i=0;i<shop_discounts.length();i++){
						JSONObject obj = shop_discounts.getJSONObject(i);
						int type = obj.getInt("type");
						String name = obj.getString("name");
						String price = obj.getString("price");
						String discount_info = obj.getString("discount_info");
						String package_id = obj.getString("package_id");
						String pic = obj.getString("pic");
						LayoutInflater inflater = getLayoutInflater();
						View child_view = inflater.inflate(R.layout.activity_shop_discounts_item, ll_discounts_item, false);
						RelativeLayout rl_root = (RelativeLayout) child_view.findViewById(R.id.rl_root);
						ImageView iv_line = (ImageView) child_view.findViewById(R.id.iv_line);
						ImageView iv_line_bottom = (ImageView) child_view.findViewById(R.id.iv_line_bottom);
						TextView tv_name = (TextView) child_view.findViewById(R.id.tv_name);
						TextView tv_price = (TextView) child_view.findViewById(R.id.tv_price);
						XCRoundRectImageView iv_logo = (XCRoundRectImageView) child_view.findViewById(R.id.iv_logo);
						ViewGroup.LayoutParams p =  iv_logo.getLayoutParams();
						iv_logo.setImageResource(R.drawable.iv_shop_logo);
						ImageLoader.load(context, iv_logo, pic, p.width, p.height, true);
						tv_name.setText(name);
						if(type==3){
							tv_price.setText(discount_info);	
						}else{
							tv_price.setText("￥"+price);	
						}
						if(i==shop_discounts.length()-1){
							iv_line.setVisibility(View.GONE);
							iv_line_bottom.setVisibility(View.VISIBLE);
						}else{
							iv_line.setVisibility(View.VISIBLE);
							iv_line_bottom.setVisibility(View.GONE);
						}
						rl_root.setOnClickListener(new DiscountClickListener(name, discount_info, type, price, package_id));
						ll_discounts_item.addView(child_view);
						
					}
				}else{
					ll_discounts.setVisibility(View.GONE);
				}
				
				// Offers have no header count and no type, so the price is always shown with the
				// currency sign.
				JSONArray shop_offers = data.getJSONArray("shop_offers");
				if(shop_offers.length() > 0){
					ll_offers_item.removeAllViews();
					ll_offers.setVisibility(View.VISIBLE);
					for(int i=0;i<shop_offers.length();i++){
						JSONObject obj = shop_offers.getJSONObject(i);
						String name = obj.getString("name");
						String price = obj.getString("price");
						obj.getString("part_brand");
						String pic = obj.getString("pic");
						LayoutInflater inflater = getLayoutInflater();
						View child_view = inflater.inflate(R.layout.activity_shop_offers_item, ll_offers_item, false);
						RelativeLayout rl_root = (RelativeLayout) child_view.findViewById(R.id.rl_root);
						ImageView iv_line = (ImageView) child_view.findViewById(R.id.iv_line);
						ImageView iv_line_bottom = (ImageView) child_view.findViewById(R.id.iv_line_bottom);
						TextView tv_name = (TextView) child_view.findViewById(R.id.tv_name);
						TextView tv_price = (TextView) child_view.findViewById(R.id.tv_price);
						XCRoundRectImageView iv_logo = (XCRoundRectImageView) child_view.findViewById(R.id.iv_logo);
						ViewGroup.LayoutParams p =  iv_logo.getLayoutParams();
						iv_logo.setImageResource(R.drawable.iv_shop_logo);
						ImageLoader.load(context, iv_logo, pic, p.width, p.height, true);
						// Names longer than 16 characters become their first 14 plus "...", e.g. a
						// 20-character name turns into 17 characters, while a 16-character name is
						// kept as is.
						if(name.length() > 16){
							 name = name.substring(0, 14)+"...";
						}
						if(i==shop_offers.length()-1){
							iv_line.setVisibility(View.GONE);
							iv_line_bottom.setVisibility(View.VISIBLE);
						}else{
							iv_line.setVisibility(View.VISIBLE);
							iv_line_bottom.setVisibility(View.GONE);
						}

									tv_name.setText(name);
								tv_price.setText("￥"+price);
						// Offer rows do not open a detail screen; every one of them opens the same
						// shop phone dialog.
						rl_root.setOnClickListener(new OfferClickListener());
						ll_offers_item.addView(child_view);
						
					}
				}else{
					ll_offers.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Opens the call dialog for the shop number taken from the intent, or shows a toast when that
	  * extra was not supplied.
	  */
	 class OfferClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (shop_tel != null) {
				showTel(shop_tel);
			} else {
				ToastUtils.showToast(context, "电话号码为空");
			}
		}
	}
	 /**
	  * Holds one discount row's values and starts ShopComboDetailAcitivity with them, plus the
	  * activity's shop_id and shop_type.
	  */
	 class DiscountClickListener implements OnClickListener {
			private final String name,discount_info,price,package_id;
			private final int type;
			public DiscountClickListener(String name, String discount_info,
					int type, String price, String package_id) {
				super();
				this.name = name;
				this.discount_info = discount_info;
				this.type = type;
				this.price = price;
				this.package_id = package_id;
			}
			@Override
			public void onClick(View v) {
				
				SharedPrefUtils.get(context, "uid", "").toString();
				Intent intent = new Intent(context, ShopComboDetailAcitivity.class);
				intent.putExtra("shop_id", shop_id);
				intent.putExtra("shop_type", shop_type);
				intent.putExtra("name", name);
				intent.putExtra("discount_info", discount_info);
				intent.putExtra("type", type);
				intent.putExtra("price", price);
				intent.putExtra("package_id", package_id);
				startActivity(intent);
				
			}
		}
	 /**
	  * Like DiscountClickListener, but also forwards offer_ids so the detail screen gets the
	  * package's offer list.
	  */
	 class ComboClickListener implements OnClickListener {
		 private final String name,discount_info, price, package_id, offer_ids;
		 private final int type;
			public ComboClickListener(String name, String discount_info,
					int type, String price, String package_id, String offer_ids) {
				super();
				this.name = name;
				this.discount_info = discount_info;
				this.type = type;
				this.price = price;
				this.package_id = package_id;
				this.offer_ids = offer_ids;
			}
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, ShopComboDetailAcitivity.class);
				intent.putExtra("shop_id", shop_id);
				intent.putExtra("shop_type", shop_type);
				intent.putExtra("name", name);
				intent.putExtra("discount_info", discount_info);
				intent.putExtra("type", type);
				intent.putExtra("price", price);
				intent.putExtra("package_id", package_id);
				intent.putExtra("offer_ids", offer_ids);
				startActivity(intent);
				
			}
		}
	/**
	 * Builds a confirm dialog showing the number, with cancel and call buttons wired to the
	 * listeners below.
	 */
	public void showTel(String shop_tel) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout on first show and would overwrite an earlier setContentView.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.activity_dialog_tel);
		TextView tv_tel = (TextView) window.findViewById(R.id.tv_tel);
		RelativeLayout rl_ensure = (RelativeLayout) window
				.findViewById(R.id.rl_ensure);
		RelativeLayout rl_cancle = (RelativeLayout) window
				.findViewById(R.id.rl_cancle);
		tv_tel.setText(shop_tel);
		rl_cancle.setOnClickListener(new DismissClickListener(dialog));
		// The call listener gets the dialog so it can close it after starting the call.
		rl_ensure.setOnClickListener(new CallClickListener(shop_tel, dialog));
	}

	 /**
	  * Closes the given dialog without dialing.
	  */
	 class DismissClickListener implements OnClickListener {
		private final AlertDialog dialog;
		public DismissClickListener(AlertDialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
	 /**
	  * Logs an analytics event, dials the captured number and closes the dialog.
	  */
	 class CallClickListener implements OnClickListener {
		private final String tel;
		private final AlertDialog dialog;
		public CallClickListener(String tel, AlertDialog dialog) {
			super();
			this.tel = tel;
			this.dialog = dialog;
		}
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(context, "clickPhone");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + tel));
				// ACTION_CALL dials at once rather than opening the dialer, and Android allows it
				// only when the app holds the CALL_PHONE permission.
				context.startActivity(intent);
				dialog.dismiss();
		}
	}
	@Override
	public Context getContext() {
		return context;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the outstanding request through the same HttpUtils instance that sent it in
		// setData.
		if (httpUtils != null) {
			httpUtils.cancel();
		}
	}

	
}
