/*
 * Collects a contact name, phone number and SMS code for a shop booking, verifies the code with
 * the server, then hands the booking on to ShopOrderTwoActivity. onCreate reads the booking
 * details from the launching Intent and then fills the screen from them. Tapping the code button
 * validates the phone, starts a one-second countdown on a Timer and requests an SMS. Tapping next
 * validates all fields and sends a check request. HttpUtils reports back through onSuccess, keyed
 * by the tag string passed with each request, and a status of 1 from the check opens the next step
 * with every extra carried forward plus the entered name and phone.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.AppData;
import com.cyteza.common.Validator;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.image.ImageLoader;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ShopOrderOneActivity extends Activity implements
		View.OnClickListener, HttpCallback {
	/**
	 * Points at the most recently created instance; it is assigned in initView and never cleared
	 * here.
	 */
	public static ShopOrderOneActivity instance;
	private Context context;
	private RelativeLayout rl_progress;
	private HttpUtils httpUtils;

	private RelativeLayout rl_back;

	private RelativeLayout rl_visit;

	private LinearLayout ll_brand;

	private TextView tv_head;

	private TextView tv_visitDescription;

	private TextView tv_visitName;

	private TextView tv_car;

	private TextView tv_type;

	private TextView tv_price;

	private LinearLayout ll_distance;

	private TextView tv_distance;

	private TextView tv_time;

	private TextView tv_next;

	private TextView tv_getcode;

	private EditText et_name;

	private EditText et_tel;

	private EditText et_code;

	private ImageView iv_visit;

	private String shop_id;

	private String shop_type;

	private String shop_name;

	private String shop_description;

	private String shop_pic;

	private String package_id;

	private String price;

	/**
	 * Package kind from the Intent, 0 when the extra is absent; 3 selects the pay-at-store layout,
	 * which shows a discount line instead of a price.
	 */
	private int type;

	private String name;

	private String offer_ids;

	private String username;

	private String mobile;

	private String package_name;

	private String discount_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_order_one);
		// initView reads shop_type, type and price, so the extras must be loaded first.
		initData();
		initView();

	}

	public void initData() {
		shop_id = getIntent().getStringExtra("shop_id");
		shop_type = getIntent().getStringExtra("shop_type");
		shop_name = getIntent().getStringExtra("shop_name");
		shop_description = getIntent().getStringExtra("shop_description");
		shop_pic = getIntent().getStringExtra("shop_pic");
		package_id = getIntent().getStringExtra("package_id");
		type = getIntent().getIntExtra("type", 0);
		name = getIntent().getStringExtra("name");
		price = getIntent().getStringExtra("price");
		offer_ids = getIntent().getStringExtra("offer_ids");
		discount_info = getIntent().getStringExtra("discount_info");
		package_name = getIntent().getStringExtra("package_name");
	}

	public void initView() {
		instance = this;
		context = ShopOrderOneActivity.this;
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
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
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		tv_getcode.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_code = (EditText) findViewById(R.id.et_code);
		iv_visit = (ImageView) findViewById(R.id.iv_visit);
		rl_visit = (RelativeLayout) findViewById(R.id.rl_visit);
		ll_brand = (LinearLayout) findViewById(R.id.ll_brand);
		ll_distance = (LinearLayout) findViewById(R.id.ll_distance);
		// Needs a shop_type extra. "3" shows the shop card, and any other value shows the selected
		// car, when there is one, plus the package name, titled only for "1" and "2".
		if (shop_type.equals("3")) {
			rl_visit.setVisibility(View.VISIBLE);
			ll_brand.setVisibility(View.GONE);
			tv_head.setText("预约上门保养店");
			tv_visitName.setText(shop_name);
			tv_visitDescription.setText(shop_description);
			RelativeLayout.LayoutParams aLayoutParams = (RelativeLayout.LayoutParams) iv_visit
					.getLayoutParams();
			// Passes the image view's layout width and height to the loader along with the picture
			// address.
			ImageLoader.load(context, iv_visit, shop_pic, aLayoutParams.width,
					aLayoutParams.height, true);
		} else {
			// With no selected car, or one whose carId is null, only the package name shows;
			// otherwise brand, series and package name are joined with no separator, so brand A,
			// series B and package C give ABC.
			tv_car.setText(AppData.selectedCar == null || AppData.selectedCar.carId == null ? package_name
					: new StringBuilder(String.valueOf(AppData.selectedCar
					.getBrandName() + AppData.selectedCar.getSeriesName())).append(package_name).toString());
			if (shop_type.equals("1")) {
				tv_head.setText("预约4S店");
			} else if (shop_type.equals("2")) {
				tv_head.setText("预约品牌连锁店");
			}
		}
		if (type == 3) {
			ll_distance.setVisibility(View.VISIBLE);
			tv_price.setVisibility(View.GONE);
			tv_type.setText("到店结算");
			tv_distance.setText(discount_info);
			tv_time.setText(name);
		} else {
			ll_distance.setVisibility(View.GONE);
			tv_price.setVisibility(View.VISIBLE);
			tv_type.setText("套餐总价：");
			int roundedPrice;
			// price must be a number string here, or parseDouble throws and onCreate fails.
			// Math.rint rounds halves to the even neighbour, so "128.5" shows 128 and "129.5"
			// shows 130.
			roundedPrice = (int) Math.rint(Double.parseDouble(price));
			tv_price.setText("￥" + roundedPrice);
		}

	}

	public void setData() {
		HashMap<String, String> aHashMap = new HashMap<String, String>();
		httpUtils.post("shop", "https://app.carcare.example/shop/summary", aHashMap, this);
	}

	@Override
	public void onClick(View v) {
		// Handles taps from the back area, the code button and the next button, the three views
		// given this listener in initView.
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_getcode:
			sendCode();
			break;
		case R.id.tv_next:
			submit();
			break;
		default:
			break;
		}

	}

	/**
	 * One Timer per activity, shared by every countdown and cancelled in onDestroy. time holds the
	 * seconds left and is read and changed only on the UI thread inside the task.
	 */
	private Timer timer = new Timer();
	public TimerTask task;
	int time = 120;

	public void sendCode() {
		// 1发送验证码
		mobile = et_tel.getText().toString().trim();
		if ("".equals(mobile)) {
			ToastUtils.showToast(context, "请填写手机号");
		} else if (!Validator.isMobile(mobile)) {
			ToastUtils.showToast(context, "手机号格式不正确");
		} else {
			// Stays disabled until the countdown reaches zero, so another tap cannot start a
			// second request while it runs.
			tv_getcode.setEnabled(false);
			task = new java.util.TimerTask() {
				@Override
				public void run() {
					// A TimerTask runs on the Timer's background thread, so the view updates and
					// the decrement are posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							// For example, time starts at 60 and the first tick shows 60 at once,
							// then 59 and so on each second. The tick that finds 0 re-enables the
							// button, restores its text and cancels the task, about 60 seconds
							// after the tap.
							if (time <= 0) {
								tv_getcode.setEnabled(true);
								tv_getcode.setText("获取短信验证码");
								task.cancel();
							} else {
								tv_getcode.setBackgroundResource(R.drawable.bg_gray);
								tv_getcode.setTextColor(getResources().getColor(
										R.color.series_child_txt));
								tv_getcode.setText(time + "秒后重新获取");
							}
							time--;
						}
					});
				}
			};
			// Reset before scheduling, so each countdown starts at 60 rather than at the field's
			// initial 120.
			time = 60;
			timer.schedule(task, 0, 1000);
			// The countdown runs whether or not the SMS request succeeds.
			getCode();
		}
	}

	private void getCode() {
		HashMap<String, String> aHashMap = new HashMap<String, String>();
		aHashMap.put("mobile", mobile);
		// The reply arrives in onSuccess under the tag send.
		httpUtils.get("send", "https://app.carcare.example/captcha/send", aHashMap, this);
	}

	public void submit() {
		// 2检验验证码
		mobile = et_tel.getText().toString().trim();
		username = et_name.getText().toString();
		String code = et_code.getText().toString();
		// Checks run in order, and the first failure shows a message and focuses its field, so
		// only one problem is reported at a time. The phone is trimmed, but the name and code are
		// not.
		if ("".equals(username) || username == null) {
			ToastUtils.showToast(context, "用户昵称不能为空");
			et_name.requestFocus();
		} else if ("".equals(mobile) || mobile == null) {
			ToastUtils.showToast(context, "手机号不能为空");
			et_tel.requestFocus();
		} else if (!Validator.isMobile(mobile)) {
			ToastUtils.showToast(context, "手机号格式不正确");
			et_tel.requestFocus();
		} else if ("".equals(code) || code == null) {
			ToastUtils.showToast(context, "请填写验证码");
			et_code.requestFocus();
		} else {
			checkCode(code);
		}
	}

	public void checkCode(String code) {
		// The progress overlay stays up until onSuccess receives the check reply.
		rl_progress.setVisibility(View.VISIBLE);
		HashMap<String, String> aHashMap = new HashMap<String, String>();
		aHashMap.put("mobile", mobile);
		aHashMap.put("code", code);
		httpUtils.get("check", "https://app.carcare.example/captcha/check", aHashMap, this);
	}

	@Override
	public void onSuccess(String result, String tag) {
		// The tag says which request answered. For send, only a null result is reported, and a
		// non-null reply is not inspected.
		if (tag.equals("send")) {
			if (result == null) {
				ToastUtils.showToast(context, "网络异常");
			}
		} else if (tag.equals("check")) {
			// Hidden before the null check, so the overlay goes away on both outcomes.
			rl_progress.setVisibility(View.GONE);
			if (result == null) {
				ToastUtils.showToast(context, "网络异常");
			} else {
				pullJsonData(result);
			}
		}
	}

	public void pullJsonData(String result) {
		try {
			JSONObject aJsonObject = new JSONObject(result);
			// getInt and getString throw if a key is missing or the text is not JSON. The catch
			// below logs the error and the user sees no message.
			int status = aJsonObject.getInt("status");
			if (status == 1) {
				Intent aIntent = new Intent(context, ShopOrderTwoActivity.class);
				aIntent.putExtra("shop_id", shop_id);
				aIntent.putExtra("shop_type", shop_type);
				aIntent.putExtra("shop_name", shop_name);
				aIntent.putExtra("shop_pic", shop_pic);
				aIntent.putExtra("shop_description", shop_description);
				aIntent.putExtra("name", name);
				aIntent.putExtra("type", type);
				aIntent.putExtra("price", price);
				// The phone goes under the key tel, not mobile.
				aIntent.putExtra("tel", mobile);
				aIntent.putExtra("offer_ids", offer_ids);
				aIntent.putExtra("username", username);
				aIntent.putExtra("package_id", package_id);
				aIntent.putExtra("package_name", package_name);
				aIntent.putExtra("discount_info", discount_info);
				startActivity(aIntent);
			} else {
				ToastUtils.showToast(context, aJsonObject.getString("error"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no more ticks are posted to a destroyed activity, then calls
		// cancel on httpUtils.
		timer.cancel();
		if (httpUtils != null) {
			httpUtils.cancel();
		}
	}

	@Override
	public Context getContext() {
		// Returns the context set in initView, which is null if asked before initView has run.
		return context;
	}
}
