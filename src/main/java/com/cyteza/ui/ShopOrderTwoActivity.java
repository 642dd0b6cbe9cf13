/*
 * Books a service appointment at one shop and shows a confirmation once the server accepts it.
 * initData copies the Intent extras into fields, and initView then uses shop_type and type to set
 * up the screen and pick the submit endpoint, so initData must run first. Picking a day loads that
 * shop's working times, from StringCache or a "time" request, into AppData.historyList, and the
 * hour picker needs that list. commit checks the form and turns the chosen slot into epoch
 * seconds. setData then sends a "data" request, and pullJsonData stores the returned oid that the
 * success button opens.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.time.WheelDateDialog;
import com.cyteza.image.ImageLoader;
import com.cyteza.image.StringCache;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopOrderTwoActivity extends Activity implements View.OnClickListener, HttpCallback {
	private Context context;
	private RelativeLayout rl_back;
	private RelativeLayout rl_order;
	private RelativeLayout rl_progress;
	private TextView tv_head;
	private String car_number;
	private String car_km;
	String shop_id;
	private String start_date;
	TextView tv_day;
	TextView tv_hour;
	private TextView tv_order;
	private TextView tv_success;
	private String shop_type;
	private String shop_name;
	private String shop_description;
	private TextView tv_car;
	private TextView tv_type;
	private TextView tv_price;
	private TextView tv_distance;
	private TextView tv_time;
	private TextView tv_visitName;
	private TextView tv_visitDescription;
	private EditText et_carNo;
	private EditText et_address;
	private EditText et_mile;
	private EditText et_message;
	private String shop_pic;
	private HttpUtils httpUtils;
	private String package_id;
	private String name;
	private String tel;
	private String username;
	private String package_name;
	private String price;
	private String address = "";
	private String message;
	private String oid;
	private FrameLayout fl_order;
	private LinearLayout ll_root;
	private int type;
	private final int DATE_DIALOG = 1;
	private final int TIME_DIALOG = 2;
	// 获取当前时间
	Calendar calendar;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private String offer_ids;
	private String url;
	private RelativeLayout rl_visit;
	private ImageView iv_visit;
	private String discount_info;
	private LinearLayout ll_brand;
	private LinearLayout ll_distance;
	private LinearLayout ll_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_order_two);
		// Must follow initData: initView calls equals on shop_type, so a missing "shop_type" extra
		// throws here.
		initData();
		initView();
		
	}
	
	public void initData() {

		shop_id = getIntent().getStringExtra("shop_id");
		package_id = getIntent().getStringExtra("package_id");
		package_name = getIntent().getStringExtra("package_name");
		shop_type = getIntent().getStringExtra("shop_type");
		shop_name = getIntent().getStringExtra("shop_name");
		shop_description = getIntent().getStringExtra("shop_description");
		shop_pic = getIntent().getStringExtra("shop_pic");
		type = getIntent().getIntExtra("type", 0);
		name = getIntent().getStringExtra("name");
		tel = getIntent().getStringExtra("tel");
		price = getIntent().getStringExtra("price");
		offer_ids = getIntent().getStringExtra("offer_ids");
		username = getIntent().getStringExtra("username");
		discount_info = getIntent().getStringExtra("discount_info");
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		context = this;
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		fl_order = (FrameLayout) findViewById(R.id.fl_order);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		rl_order = (RelativeLayout) findViewById(R.id.rl_order);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_visitDescription = (TextView) findViewById(R.id.tv_visitDescription);
		tv_visitName = (TextView) findViewById(R.id.tv_visitName);
		tv_car = (TextView) findViewById(R.id.tv_car);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_order.setOnClickListener(this);
		tv_success = (TextView) findViewById(R.id.tv_success);
		tv_success.setOnClickListener(this);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_hour = (TextView) findViewById(R.id.tv_hour);
		et_carNo = (EditText) findViewById(R.id.et_carNo);
		et_mile = (EditText) findViewById(R.id.et_mile);
		et_address = (EditText) findViewById(R.id.et_address);
		et_message = (EditText) findViewById(R.id.et_message);
		iv_visit = (ImageView) findViewById(R.id.iv_visit);
		rl_visit = (RelativeLayout) findViewById(R.id.rl_visit);
		ll_brand = (LinearLayout) findViewById(R.id.ll_brand);
		ll_distance = (LinearLayout) findViewById(R.id.ll_distance);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		// Shop type "3" is the home-visit case. It shows the visit card and the address row and
		// hides the brand row. commit requires an address only in this case, and setData sends it
		// only in this case.
		if(shop_type.equals("3")){
			rl_visit.setVisibility(View.VISIBLE);
			ll_brand.setVisibility(View.GONE);
			tv_head.setText("预约上门保养店");
			tv_visitName.setText(shop_name);
			tv_visitDescription.setText(shop_description);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_visit.getLayoutParams();
			
			// The target size is the image view's declared layout width and height, each minus one
			// pixel.
			ImageLoader.load(context, iv_visit, shop_pic, lp.width - 1,
					lp.height - 1, true);
			ll_address.setVisibility(View.VISIBLE);
			
		}else{
			// With no selected car, or one without a carId, only the package name is shown.
			// Otherwise brand, series and package name are joined with no separator.
			tv_car.setText(AppData.selectedCar == null || AppData.selectedCar.carId == null ? package_name
					: AppData.selectedCar.getBrandName() + AppData.selectedCar.getSeriesName() + package_name);
			if (shop_type.equals("1")) {
				tv_head.setText("预约4S店");
			} else if (shop_type.equals("2")) {
				tv_head.setText("预约品牌连锁店");
			}
		}
		// type picks the submit endpoint and the price block: 3 shows discount_info and name and
		// hides the price, 1 and 2 show the package price. Any other type leaves url unset.
		if (type == 3) {
			url = "http://app.autocare.example/order/create-discount";
			ll_distance.setVisibility(View.VISIBLE);
			tv_price.setVisibility(View.GONE);
			tv_type.setText("到店结算");
			tv_distance.setText(discount_info);
			tv_time.setText(name);
			
		} else {
			ll_distance.setVisibility(View.GONE);
			tv_price.setVisibility(View.VISIBLE);
			tv_type.setText("套餐总价：");
			tv_price.setText("￥" + price);
			if (type == 1) {
				url = "http://app.autocare.example/order/create-package";
			} else if (type == 2) {
				url = "http://app.autocare.example/order/create-offers";
			}
		}

		// The mileage field is prefilled from the shared car selection, when there is one, and can be
		// edited before submitting.
		if (AppData.selectedCar != null) {
			et_mile.setText(AppData.selectedCar.getMileage());
		}
		// These placeholder texts double as the "nothing chosen" markers: commit compares the
		// labels to these exact strings. The day callback restores the hour text in the same way,
		// so all three places must change together.
		tv_day.setText("请选择日期");
		tv_hour.setText("请选择时间");
		tv_day.setOnClickListener(this);
		tv_hour.setOnClickListener(this);
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: date chosen, time chosen,
	 * slot parses and is not in the past, mileage, plate, and address for home visits. Only when
	 * every check passes is setData called.
	 */
	public void commit() {
		String work_date = tv_day.getText().toString();
		if (work_date.equals("请选择日期")) {
			ToastUtils.showToast(context, "请选择日期");
			return;
		}
		String work_time = tv_hour.getText().toString();
		if (work_time.equals("请选择时间")) {
			ToastUtils.showToast(context, "请选择时间");
			return;
		}
		String time = work_date + " " + work_time;
		try {

			// The day label must be yyyy-MM-dd and the hour label HH:mm, joined by one space.
			// Parsing uses the device's default time zone.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.parse(time);
			// start_date is kept as whole epoch seconds, which is the value setData sends. Only a
			// slot strictly earlier than now is rejected, so a slot in the current second passes.
			start_date = Long.toString(date.getTime() / 1000);
			long current_time = new Date().getTime() / 1000;
			int currentTime = Integer.parseInt(Long.toString(current_time));
			int startTime = Integer.parseInt(start_date);
			if (currentTime > startTime) {
				ToastUtils.showToast(context, "预约时间不能小与当前时间");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(context, "时间输入错误");
			return;
		}
		car_km = et_mile.getText().toString();
		// Only an empty string is rejected here; whitespace-only input passes, and the same holds
		// for the plate number.
		if (car_km.equals("")) {
			ToastUtils.showToast(context, "公里数不能为空");
			return;
		}
		car_number = et_carNo.getText().toString();
		if (car_number.equals("")) {
			ToastUtils.showToast(context, "车牌号不能为空");
			return;
		}
		address = et_address.getText().toString();
		if (shop_type.equals("3") && address.equals("")) {
			ToastUtils.showToast(context, "地址不能为空");
			return;
		}
		// The form values are kept in fields because setData reads them from there rather than
		// taking parameters.
		message = et_message.getText().toString();
		setData();

	}

	/**
	 * Builds the order request from the Intent extras and the values commit checked. address is
	 * added only for shop type "3" and offer_ids only for type 2. The reply comes back to
	 * onSuccess tagged "data".
	 */
	public void setData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("package_id", package_id);
		params.put("real_name", username);
		params.put("tel", tel);
		params.put("shop_id", shop_id);
		params.put("start_date", start_date);
		params.put("car_number", car_number);
		params.put("car_km", car_km);
		if (shop_type.equals("3")) {
			params.put("address", address);
		}

		params.put("message", message);
		if (type == 2) {
			params.put("offer_ids", offer_ids);
		}

		httpUtils.get("data", url, params, this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_order:
			commit();
			break;
		case R.id.tv_success:
			// oid is set only by a successful pullJsonData, which is also the only place the
			// confirmation view holding this button is made visible.
			intent = new Intent(context, ShopOrderDetailAcitivity.class);
			intent.putExtra("oid", oid);
			startActivity(intent);
			finish();
			break;
		// The day wheel offers the entries in AppData.pendingList. Choosing a day resets the hour
		// label and clears historyList, so times loaded for the previous day cannot be picked.
		case R.id.tv_day: {
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeigh = dm.heightPixels;
			WheelDateDialog dateTimeDialog = new WheelDateDialog(this, new WheelDateDialog.OnDateSelectListener() {
				
				@Override
				public void refreshPriorityUI(String param) {

					tv_day.setText(param);
					tv_hour.setText("请选择时间");
					AppData.historyList.clear();
					// cached work times for this shop and day, if any
					String ret = StringCache.getInstance().get(shop_id+tv_day.getText().toString());
					if(ret != null){
						pullJsonTimeData(ret);
					}else{
						getTime(param);
					}
				
					
				}
			}, screenWidth,screenHeigh,"选择日期",AppData.pendingList);

			Window window = dateTimeDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogstyle);
			dateTimeDialog.setCancelable(true);
			dateTimeDialog.show();
			break;
		}

		case R.id.tv_hour:
			// historyList is filled only by a successful time response with a non-empty list.
			// Choosing an hour clears it again, so changing the hour a second time means choosing
			// the day again.
			if(AppData.historyList.size() > 0){
				DisplayMetrics dm = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeigh = dm.heightPixels;
				WheelDateDialog dateTimeDialog = new WheelDateDialog(this,new WheelDateDialog.OnDateSelectListener() {
					
					@Override
					public void refreshPriorityUI(String param) {
						tv_hour.setText(param);
						AppData.historyList.clear();
					}
				},screenWidth,screenHeigh ,"选择时间",AppData.historyList );
				
				Window window = dateTimeDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.dialogstyle);
				dateTimeDialog.setCancelable(true);
				dateTimeDialog.show();
			}else{
				ToastUtils.showToast(context, "请选择日期");
			}
			break;

		}
	}
	
	/**
	 * The reply is routed back by the flag "time" and parsed by pullJsonTimeData.
	 */
	public void getTime(String date){
		Map<String, String> params = new HashMap<String, String>();
		params.put("shop_id", shop_id);
		params.put("work_date", date);
		httpUtils.post("time", "http://app.autocare.example/shop/work-time",params, this);
	}
	
	@Override
	public void onSuccess(String json, String flag) {
		// Replies are told apart only by the flag given to the request. A null order reply shows a
		// network toast, while a null time reply is ignored and leaves the hour list empty.
		if (flag.equals("data")) {
			if (json == null) {
				ToastUtils.showToast(context, "网络异常");
			} else {

				pullJsonData(json);
			}
		}else if(flag.equals("time")){
			
			if (json == null) {
				
			} else {
				pullJsonTimeData(json);
			}
		}
	}

	/**
	 * Only status 1 replies are cached, under shop_id plus the day label read when the reply is
	 * parsed. An empty data array leaves historyList as the day callback cleared it. Parse errors
	 * are only logged.
	 */
	public void pullJsonTimeData(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				StringCache.getInstance().put(shop_id+tv_day.getText().toString(), json);
				JSONArray array = jsonObject.getJSONArray("data");
				int length = array.length();
				if(length>0){
					AppData.historyList.clear();
					
					for(int i = 0;i<length;i++){
						String bookData = array.getString(i);
						AppData.historyList.add(bookData);
					}
				}
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * Cancels the requests made through httpUtils when the screen goes away.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (httpUtils != null) {
			httpUtils.cancel();
		}
	}

	/**
	 * On status 1 the form is hidden, the confirmation is shown and the new order id is kept for
	 * the success button. Any other status shows the server's "error" text. Parse errors are only
	 * logged.
	 */
	public void pullJsonData(String json) {

		try {
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				fl_order.setVisibility(View.GONE);
				rl_order.setVisibility(View.VISIBLE);
				JSONObject dataObject = jsonObject.getJSONObject("data");
				oid = dataObject.getString("oid");
				
				// Finishes the earlier booking step through its static instance, so it is no
				// longer on the back stack behind this screen.
				ShopOrderOneActivity.instance.finish();
				
				
			
			} else {
				String error = jsonObject.getString("error");
				ToastUtils.showToast(context, error);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
