/*
 * Shows the maintenance summary for one car series: it posts series_id once on creation and fills
 * the header, warranty tips, average yearly cost, image and suggestion from the reply. Each entry
 * in car_cares becomes a row with its own price text, and tapping a row opens RecordActivity for
 * that car with the series and brand details. Tapping the suggestion row opens a full-screen
 * dialog with the detailed advice. A result code of 101 from another screen reloads the summary.
 */
package com.cyteza.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.image.ImageLoader;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopUpkeepAcitivity extends BaseActivity implements
		View.OnClickListener, HttpCallback {
	Context context;
	private RelativeLayout rl_back;
	private RelativeLayout rl_progress;
	private HttpUtils httpUtils;
	private String series_id;
	private String series_name;
	private TextView tv_car;
	private TextView tv_tips;
	private TextView tv_price;
	private RelativeLayout rl_suggest;
	private LinearLayout ll_care;
	private TextView tv_suggest;
	private String series_suggest;
	private String suggest_detail;
	private ImageView iv_car;
	String brand_name;
	String brand_url;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_upkeep);
		// The order matters: setData uses rl_progress and httpUtils, which initView creates.
		initData();
		initView();
		setData();
		

	}

	public void initData() {
		series_id = getIntent().getStringExtra("series_id");
		series_name = getIntent().getStringExtra("series_name");
		brand_url = getIntent().getStringExtra("brand_url");
		brand_name = getIntent().getStringExtra("brand_name");
	}

	private void initView() {
		context = this;
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_suggest = (RelativeLayout) findViewById(R.id.rl_suggest);
		ll_care = (LinearLayout) findViewById(R.id.ll_care);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_suggest = (TextView) findViewById(R.id.tv_suggest);
		tv_car = (TextView) findViewById(R.id.tv_car);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		iv_car = (ImageView) findViewById(R.id.iv_car);
	}
	public void setData(){
		rl_progress.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("series_id", series_id);
		// The flag is empty because this screen makes only one kind of request, and onSuccess does
		// not read it.
		httpUtils.post("", "http://app.autocare.example/care/summary", params, this);
	}

	@Override
	public void onSuccess(String json, String flag) {
		// The spinner is hidden on every reply, including a null one.
		rl_progress.setVisibility(View.GONE);
		if (json == null) {
			ToastUtils.showToast(context, "网络异常");
		} else {
			pullJsonData(json);
		}

	}

	public void pullJsonData(String json) {

		try {
			JSONObject jsonObject = new JSONObject(json);

			int status = jsonObject.getInt("status");
			// Only status 0 is treated as an error; any other status is parsed as a summary.
			if (status == 0) {
				ToastUtils.showToast(context, jsonObject.getString("error"));
			} else {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				final String seriesName = dataObject.getString("series_name");
				String seriesPic = dataObject.getString("series_pic");
				String seriesTips = dataObject.getString("series_tips");
				String average = dataObject.getString("average");
				series_suggest = dataObject.getString("series_suggest");
				suggest_detail = dataObject.getString("suggest_detail");
				
				tv_car.setText(seriesName);
				tv_tips.setText("质保期：" + seriesTips);
				tv_price.setText("年均保养花费：￥" + average);
				ViewGroup.LayoutParams lp = iv_car.getLayoutParams();
				ImageLoader.load(context, iv_car, seriesPic, lp.width, lp.height, false);
				tv_suggest.setText(series_suggest);
				JSONArray array = dataObject.getJSONArray("car_cares");
				int length = array.length();
				if (length > 0) {
					// Old rows are removed before rebuilding, so a reload after result 101 does
					// not duplicate them. An empty car_cares array keeps the rows already shown.
					ll_care.removeAllViews();
					for (int i = 0; i < length; i++) {
						JSONObject object = array.getJSONObject(i);
						// A final local is captured per iteration, so each row's listener opens
						// its own car_id.
						final String car_id = object.getString("car_id");
						String car_name = object.getString("car_name");
						String small_price = object.getString("small_price");
						String big_price = object.getString("big_price");
						View view = getLayoutInflater().inflate(
								R.layout.activity_shop_upkeep_item, ll_care,
								false);
						RelativeLayout rl_root = (RelativeLayout) view
								.findViewById(R.id.rl_root);
						TextView tv_carName = (TextView) view
								.findViewById(R.id.tv_carName);
						TextView tv_price = (TextView) view
								.findViewById(R.id.tv_price);
						ImageView iv_line = (ImageView) view
								.findViewById(R.id.iv_line);
						tv_carName.setText(car_name);
						// If either price is "0", the row shows the placeholder text instead of
						// both prices; for example big "0" and small "300" still shows the
						// placeholder.
						if (big_price.equals("0") || small_price.equals("0")) {
							tv_price.setText("收集中");
						} else {
							tv_price.setText("大保养:￥" + big_price + ", 小保养:￥"
									+ small_price);
						}
						// The last row hides its separator line.
						if (i == (length - 1)) {
							iv_line.setVisibility(View.GONE);
						}
						rl_root.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										RecordActivity.class);
								intent.putExtra("type", "service");
								intent.putExtra("car_id", car_id);
								intent.putExtra("series_name", seriesName);
								intent.putExtra("brand_name", brand_name);
								intent.putExtra("brand_url", brand_url);
								startActivity(intent);

							}
						});
						ll_care.addView(view);
					}
				}
			}
			// The suggestion row becomes clickable only after a reply has been parsed without an
			// exception, so the dialog never opens before the first reply arrives.
			rl_suggest.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	protected void onDestroy() {
		super.onDestroy();
		if (httpUtils != null) {
			httpUtils.cancel();
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with code 101 reloads the summary from the server.
		if(resultCode == 101){
			setData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_suggest:
			showDialog();
			
			break;
		}
	}
	public void showDialog(){
		// show() comes first so that the content view set on the window afterwards replaces the
		// dialog's own layout. The window is then stretched to the full display width and height.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();  
		dialog.show();
		Window window = dialog.getWindow();  
		window.setContentView(R.layout.activity_dialog_upkeep);  
		Display d = window.getWindowManager().getDefaultDisplay();   //为获取屏幕宽、高  
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值  
		p.width = d.getWidth();    //宽度设置为全屏  
		p.height = d.getHeight();     //高度设置为全屏  
		dialog.getWindow().setAttributes(p);
		TextView tv_suggest_detail = (TextView) window.findViewById(R.id.tv_suggest_detail);
		tv_suggest_detail.setText(suggest_detail);
		ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics resume and pause calls are paired with the activity lifecycle.
		com.umeng.analytics.MobclickAgent.onResume(context);
	}
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(context);
	}
	
}
