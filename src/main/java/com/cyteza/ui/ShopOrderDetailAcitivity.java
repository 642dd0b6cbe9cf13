/*
 * Shows one merchant order. The order id from the launching intent is posted to the order-detail
 * endpoint, and the JSON reply fills the order number, status, time, shop, package and price
 * views. The reply also supplies the shop id and type used to open the shop page, plus the action
 * button's label, URL and code, which commit() turns into a signed URL opened in a web view. The
 * order status decides whether the evaluate view opens the review screen or offers to call the
 * order's phone number. onCreate must run initData before setData, because the request sends the
 * id that initData reads.
 */
package com.cyteza.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.common.SignUtils;
import com.cyteza.image.ImageLoader;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.XCRoundRectImageView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商家订单详情
 *
 */
public class ShopOrderDetailAcitivity extends BaseActivity implements OnClickListener, HttpCallback{
	private RelativeLayout rl_back;
	private RelativeLayout rl_progress;
	private LinearLayout ll_shop;
	private HttpUtils httpUtils;
	Context context;
	private XCRoundRectImageView iv_car;
	private TextView tv_evaluate,tv_order,tv_type,tv_time,tv_shop,tv_name,tv_price,tv_button;
	
	/**
	 * Order id from the intent extra "oid"; it is sent both in the detail request and in
	 * commit()'s signed parameters.
	 */
	private String oid;
	/**
	 * Shop id and type stay null until a reply is parsed, so tapping the shop row earlier passes
	 * null extras.
	 */
	String shop_id;
	private String shop_type;
	/**
	 * Filled from the reply's button, url and code fields and read by commit(); an empty button
	 * name hides the button.
	 */
	private String buttonName,buttonUrl,buttonCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_order_detail);
		
		// Order matters: initView creates httpUtils and the views that setData uses, and setData
		// needs the oid read by initData.
		initData();
		initView();
		setData();
	}
	
	/**
	 * 获取数据
	 */
	public void initData(){
		oid = getIntent().getStringExtra("oid");
	}
	
	
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		context = this;
		// Created only once, so a reload from onActivityResult reuses the same client that
		// onDestroy cancels.
		if(httpUtils == null)
			httpUtils = new HttpUtils();
		
		ll_shop = (LinearLayout)findViewById(R.id.ll_shop);
		ll_shop.setOnClickListener(this);
		
		rl_progress = (RelativeLayout)findViewById(R.id.rl_progress);
		
		rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		
		tv_button = (TextView)findViewById(R.id.tv_button);
		tv_order = (TextView)findViewById(R.id.tv_order);
		tv_type = (TextView)findViewById(R.id.tv_type);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_evaluate = (TextView)findViewById(R.id.tv_evaluate);
		tv_shop = (TextView)findViewById(R.id.tv_shop);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_price = (TextView)findViewById(R.id.tv_price);
		iv_car = (XCRoundRectImageView)findViewById(R.id.iv_car);
		
		tv_button.setOnClickListener(this);
	}
	
	/**
	 * 请求数据
	 */
	public void setData(){
		// The progress view stays up until onSuccess hides it, whether the reply is null or real.
		rl_progress.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", oid);
		// The activity passes itself as the callback, so the reply arrives in onSuccess.
		httpUtils.post("",
				"http://app.autoshop.example/order/detail", params, this);
	}
		
		
	/**
	 * 接口返回
	 */
	@Override
	public void onSuccess(String result, String tag) {
		rl_progress.setVisibility(View.GONE);
		// A null result is treated as a network failure and only a toast is shown; the views keep
		// their previous content.
		if (result == null) {
			ToastUtils.showToast(context, "网络异常");
		} else {
			pullJsonData(result);
		}
		
		
	}	
	
	/**
	 * json解析
	 * @param result
	 */
	public void pullJsonData(String result){
		try{
			JSONObject jsonObject = new JSONObject(result);	
			// A status of 0 means the server refused the request and its error text is shown; any
			// other value is read as success.
			int resultStatus = jsonObject.getInt("status");
			
			if(resultStatus == 0){
				ToastUtils.showToast(context, jsonObject.getString("error"));
			}else{
				// getString and getJSONObject throw on a missing key, so any absent field ends
				// parsing in the catch below and leaves the later views unchanged.
				JSONObject data = jsonObject.getJSONObject("data");
				
				buttonName = data.getString("button");
				buttonUrl = data.getString("url");
				if(buttonName.equals("")){
					tv_button.setVisibility(View.GONE);
				}else{
					tv_button.setVisibility(View.VISIBLE);
					tv_button.setText(buttonName);
				}
				buttonCode = data.getString("code");
				
				JSONObject order = data.getJSONObject("order");
				String order_id = order.getString("oid");
				final String tel = order.getString("tel");
				
				// Captured as final by the evaluate listener below, so each parse installs a new
				// listener bound to that reply's status and phone number.
				final Integer status = order.getInt("status");
				String order_time = order.getString("created_at");
				
				//商家
				JSONObject shop = data.getJSONObject("shop");
				shop_id = shop.getString("id");
				shop_type = shop.getString("type");
				String shop_name = shop.getString("name");
				
				
				//套餐
				JSONObject pack = data.getJSONObject("package");
				Integer pack_type = pack.getInt("type");
				String discount_info = pack.getString("discount_info");
				String pic = pack.getString("pic");
				String title= pack.getString("name");
				String price = pack.getString("price");
				
				
				//资料填充界面
				tv_order.setText("订单编号："+order_id);
				
				
				// Statuses 0 to 4 map to cancelled, placed, in progress, completed and reviewed,
				// and only 3 (completed) labels the evaluate view as a review action. Any other
				// value sets null, which empties the status view, and leaves the evaluate label as
				// it was.
				String text = null;
				if(status == 0){
					text = "已取消";
					tv_evaluate.setText("咨询");
				}else if(status == 1){
					text = "已下单";
					tv_evaluate.setText("咨询");
				}else if(status == 2){
					text = "进行中";
					tv_evaluate.setText("咨询");
				}else if(status == 3){
					text = "已完成";
					tv_evaluate.setText("评价");
				}else if(status == 4){
					text = "已评价";
					tv_evaluate.setText("咨询");
				}
				tv_type.setText(text);
				
				
				// 格式化时间并显示
				Long time = Long.parseLong(order_time) * 1000;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = new Date(time);
				String string_date = format.format(date);
				
				tv_time.setText("下单时间："+string_date);
				
				tv_shop.setText(shop_name);
				
				tv_name.setText(title);
				
				// Package type 3 shows its discount text instead of a price; other types show the
				// price after a yen sign, so "99" is shown as ￥99.
				if(pack_type == 3){
					tv_price.setText(discount_info);
				}else{
					tv_price.setText("￥"+price);
				}
				
				//图片
				ViewGroup.LayoutParams lp = iv_car.getLayoutParams();
				ImageLoader.load(context, iv_car, pic, lp.width, lp.height, true);
				
				tv_evaluate.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A completed order opens the review screen for this shop with request
						// code 101.
						if(status == 3){//跳转至评价页面
							Intent intent = new Intent(context, ShopEvaluateAcitivity.class);
							intent.putExtra("shop_id", shop_id);
							startActivityForResult(intent, 101);
						}else{
							// Any other status offers a call, or shows a toast when the reply's
							// phone number is empty.
							if(tel.equals("")){
								ToastUtils.showToast(context, "没有电话号码");
							}else{
								showTel(tel);
							}
						}
						
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 显示联系电话
	 * @param tel
	 */
	public void showTel(final String tel) {
		// The dialog is shown first, then its window content is replaced with the custom layout,
		// and the views are looked up in that window.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.activity_dialog_tel);
		TextView tv_tel = (TextView) window.findViewById(R.id.tv_tel);
		RelativeLayout rl_ensure = (RelativeLayout) window
				.findViewById(R.id.rl_ensure);
		RelativeLayout rl_cancle = (RelativeLayout) window
				.findViewById(R.id.rl_cancle);
		tv_tel.setText(tel);
		rl_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		rl_ensure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 统计拨打电话的点击量
				MobclickAgent.onEvent(context, "clickPhone");
				Intent intent = new Intent();
				// ACTION_CALL dials right away rather than opening the dialer, which on Android
				// requires the call-phone permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + tel));
				context.startActivity(intent);
				dialog.dismiss();
			}
		});

	}
	
	@Override
	public Context getContext() {
		return context;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(httpUtils != null)
			httpUtils.cancel();
	}
	
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 101 reloads the details through setData; any other result keeps
		// what is shown.
		if(resultCode == 101){
			setData();
		}
		
	}
		
		
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.ll_shop:
			intent = new Intent(context,ShopDetailActivity.class);
			intent.putExtra("shop_id", shop_id);
			intent.putExtra("shop_type", shop_type);
			startActivity(intent);
			break;
		case R.id.tv_button:
			commit();
			break;
		default:
			break;
		}

	}
	/**
	 * 提交
	 */
	public void commit(){
		HashMap<String, String> sbParams = new HashMap<String, String>();
		sbParams.put("oid", oid);
		sbParams.put("code", buttonCode);
		sbParams.put("source", "android");
		sbParams.put("ver", "1.1");
		// The signature is computed over the four entries already in the map, so it must be added
		// last, and any new parameter must go in before it.
		sbParams.put("sign", SignUtils.sign(sbParams));
		RequestParams params = new RequestParams(sbParams);
		
		// The parameters' query-string form is appended after a '?' to the button URL, giving for
		// example url?oid=..&code=...
		String url = new StringBuilder(buttonUrl+"?").append(params).toString();
		
		Intent intent = new Intent(context,WebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
		
		
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause for Umeng session analytics.
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
	

}
