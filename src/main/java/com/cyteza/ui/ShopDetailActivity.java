/*
 * Shows the detail page of one shop, whose id and type (1, 2 or 3) come from the launching intent.
 * onCreate runs initData, initView and setData in that order: the intent extras and the stored uid
 * are read first, then views are bound and labelled by shop type, then a summary request is posted
 * with the shop id and the item ids from the local car database. The HttpCallback onSuccess routes
 * each reply by its request tag, either filling the page or toggling the favorite state. The click
 * handlers other than back are attached only after a summary has been parsed. has_favorites, tel
 * and address are shared between the parsed reply and those handlers.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.model.Status;
import com.cyteza.common.EmojiTextView;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.common.StringUtils;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.image.ImageLoader;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.CircleImageView;
import com.cyteza.widget.XCRoundRectImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 4S店/品牌店/上门保养店详情
 */
public class ShopDetailActivity extends Activity implements OnClickListener,
		HttpCallback {
	Context context;
	private ImageView iv_line, iv_love, iv_combo_line;
	private RelativeLayout rl_combo, rl_combo_all, rl_evaluate_all,
			rl_progress, rl_back, rl_map, rl_tel;
	private LinearLayout ll_combo, ll_user, ll_order, ll_favorite;

	private CircleImageView iv_user;
	private XCRoundRectImageView iv_logo;
	private TextView tv_certifie, tv_evaluate_all, tv_combo, tv_time, tv_love,
			tv_address, tv_name, tv_head, tv_shop, tv_order;
	private EmojiTextView tv_user, tv_comment;
	private RatingBar ratingBar, rb_user;

	private HttpUtils httpUtils;// 网络请求

	/**
	 * shop_id, shop_type and shop_description come from the intent; shop_name and shop_pic are
	 * filled from the summary reply and later forwarded to the package detail screen.
	 */
	String shop_id, shop_type, shop_description, shop_name,shop_pic;
	private String uid, tel, address;

	/**
	 * 1 means the user has favorited this shop. It is set from the summary reply and flipped after
	 * each successful favorite or unfavorite call, and it picks which endpoint favorite() calls.
	 */
	private int has_favorites;

	private CarDao dbService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		initData();
		initView();
		setData();
	}

	public void initData() {
		context = this;
		// Empty string when nobody is logged in; the evaluate and favorite clicks read it again,
		// because the user may log in after this screen opens.
		uid = SharedPrefUtils.get(context, "uid", "").toString();// 获取用户uid
		// 4S店ID
		shop_id = getIntent().getStringExtra("shop_id");
		// 4S店、品牌连锁店或上门保养店
		shop_type = getIntent().getStringExtra("shop_type");
		shop_description = getIntent().getStringExtra("shop_description");
	}

	/**
	 * The httpUtils and dbService used by setData are created here, so initView must run before
	 * setData.
	 */
	public void initView() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		dbService = new CarDaoImpl(context);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_map = (RelativeLayout) findViewById(R.id.rl_map);
		ll_favorite = (LinearLayout) findViewById(R.id.ll_favorite);
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		rl_combo = (RelativeLayout) findViewById(R.id.rl_combo);
		rl_combo_all = (RelativeLayout) findViewById(R.id.rl_combo_all);
		rl_evaluate_all = (RelativeLayout) findViewById(R.id.rl_evaluate_all);
		ll_combo = (LinearLayout) findViewById(R.id.ll_combo);
	
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		iv_user = (CircleImageView) findViewById(R.id.iv_user);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		iv_logo = (XCRoundRectImageView) findViewById(R.id.iv_logo);
		iv_love = (ImageView) findViewById(R.id.iv_love);
		iv_combo_line = (ImageView) findViewById(R.id.iv_combo_line);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_certifie = (TextView) findViewById(R.id.tv_certifie);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_evaluate_all = (TextView) findViewById(R.id.tv_evaluate_all);
		tv_combo = (TextView) findViewById(R.id.tv_combo);
		tv_user = (EmojiTextView) findViewById(R.id.tv_user);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_comment = (EmojiTextView) findViewById(R.id.tv_comment);
		tv_love = (TextView) findViewById(R.id.tv_love);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		rb_user = (RatingBar) findViewById(R.id.rb_user);

		// shop_type must be a non-null extra or equals throws here; values other than "1", "2" and
		// "3" keep the headings from the layout.
		if (shop_type.equals("1")) {
			tv_head.setText("4S店");
			tv_shop.setText("4S");
		} else if (shop_type.equals("2")) {
			tv_head.setText("品牌连锁店");
			tv_shop.setText("品牌");
		} else if (shop_type.equals("3")) {
			tv_head.setText("上门保养店");
			tv_shop.setText("上门");
		}
		iv_user.setImageResource(R.drawable.iv_shop_logo);
		iv_logo.setImageResource(R.drawable.iv_shop_logo);
	}

	/**
	 * Called only at the end of a successful pullJsonData, so tel and address have been parsed
	 * before the map, phone or package rows can be tapped.
	 */
	public void setOnClick() {
		tv_evaluate.setOnClickListener(this);
		rl_map.setOnClickListener(this);
		ll_favorite.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		rl_combo.setOnClickListener(this);
		rl_combo_all.setOnClickListener(this);
		rl_evaluate_all.setOnClickListener(this);
	}

	/**
	 * Declared here but bound in initView with the other views.
	 */
	private TextView tv_evaluate;

	/**
	 * Shows the progress overlay and posts the summary request tagged "shop"; onSuccess hides the
	 * overlay again. It runs again after an evaluation screen returns result code 101.
	 */
	public void setData() {

		rl_progress.setVisibility(View.VISIBLE);
		// The cids value lets the server tailor the reply to the selected car; "0" is sent when no
		// car is selected.
		String cids = cids(dbService);
		
		// 下载商店详情接口
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_id", shop_id);
		params.put("cids", cids);
		httpUtils.post("shop", "http://app.autoshop.example/shop/summary", params, this);
	}

	/**
	 * "0" when no car is selected. Otherwise the ids come from the local database for the selected
	 * car, whose id and mileage (an integer string) are the key of the lookup; null when it has none.
	 */
	static String cids(CarDao dbService) {
		// The default stays "0" unless both a selected car and its id exist.
		String cids = "0";
		if (AppData.selectedCar != null && AppData.selectedCar.carId != null) {
			Status status = new Status();
			status.setCarId(AppData.selectedCar.carId);
			status.setMile(Integer.parseInt(AppData.selectedCar.mileage));
			cids = dbService.queryItemsFrom(status);
		}
		return cids;
	}

	/**
	 * No local state changes here; the icon, label and has_favorites are updated in
	 * pullJsonFavoriteData only after the server replies with a nonzero status.
	 */
	public void favorite() {
		// 收藏接口文档
		HashMap<String, String> params = new HashMap<String, String>();
		String url;
		// has_favorites == 1 calls the unfavorite endpoint, and any other value calls favorite.
		if (has_favorites == 1) {
			url = "http://app.autoshop.example/shop/unfavorite";
		} else {
			url = "http://app.autoshop.example/shop/favorite";
		}
		params.put("shop_id", shop_id);
		httpUtils.get("favorite", url, params, this);
	}

	/**
	 * Asks for confirmation before placing a call to tellNum, which is also shown in the dialog.
	 */
	public void showTel(final String tellNum) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is replaced, so the custom layout takes
		// the place of the default content that AlertDialog installs when it is created.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,activity_dialog_tel.xml文件中定义view内容
		window.setContentView(R.layout.activity_dialog_tel);
		TextView tv_tel = (TextView) window.findViewById(R.id.tv_tel);
		RelativeLayout rl_ensure = (RelativeLayout) window
				.findViewById(R.id.rl_ensure);
		RelativeLayout rl_cancle = (RelativeLayout) window
				.findViewById(R.id.rl_cancle);
		tv_tel.setText(tellNum);
		// 取消按钮关闭对话框
		rl_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// 确认按钮拨打电话
		rl_ensure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "clickPhone");
				Intent intent = new Intent();
				// ACTION_CALL places the call directly instead of opening the dialer, and it needs
				// the call-phone permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + tellNum));
				context.startActivity(intent);
				dlg.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:// 返回
			finish();
			break;
		case R.id.tv_evaluate:// 我要点评
			// uid is re-read at click time; an empty uid sends the user to the login screen
			// instead of the evaluation screen.
			uid = SharedPrefUtils.get(context, "uid", "").toString();// 获取用户uid
			if (uid.equals("")) {
				startActivity(new Intent(context, LoginActivity.class));
			} else {
				Intent evaluateIntent = new Intent(context,
						ShopEvaluateAcitivity.class);
				evaluateIntent.putExtra("shop_id", shop_id);// 商店ID
				// Request code 101 is passed here, while onActivityResult checks the result code
				// for 101.
				startActivityForResult(evaluateIntent, 101);
			}
			break;
		case R.id.ll_favorite:// 收藏
			uid = SharedPrefUtils.get(context, "uid", "").toString();// 获取用户uid
			if (uid.equals("")) {
				startActivity(new Intent(context, LoginActivity.class));
			} else {
				favorite();
			}
			break;
		case R.id.rl_map:// 地图
			Intent mapIntent=new Intent(context,ShopGpsActivity.class);
			mapIntent.putExtra("address",address);
			startActivity(mapIntent);
			break;
		case R.id.rl_tel:// 打电话
			MobclickAgent.onEvent(context, "4S_Call");
			// tel comes from the summary reply, so an empty number from the server gives a toast
			// instead of the dialog.
			if (tel.equals("")) {
				// 没有电话号码
				ToastUtils.showToast(context, "没有电话号码");
			} else {
				showTel(tel);
			}
			break;
		case R.id.rl_combo:// 适合我的
			Intent comboIntent = new Intent(context,
					ShopMyPackageActivity.class);
			comboIntent.putExtra("shop_id", shop_id);
			comboIntent.putExtra("shop_type", shop_type);
			startActivity(comboIntent);
			break;
		case R.id.rl_combo_all:// 全部套餐
			Intent comboAllIntent = new Intent(context,
					ShopAllPackageActivity.class);
			comboAllIntent.putExtra("shop_id", shop_id);
			comboAllIntent.putExtra("shop_tel", tel);
			comboAllIntent.putExtra("shop_type", shop_type);
			startActivity(comboAllIntent);
			break;
		case R.id.rl_evaluate_all:// 全部评论
			Intent evaluateAllIntent = new Intent(context,
					ShopEvaluateListAcitivity.class);
			evaluateAllIntent.putExtra("shop_id", shop_id);
			startActivity(evaluateAllIntent);
			break;
		}
	}

	@Override
	public void onSuccess(String msg, String name) {
		// The name argument is the tag passed to post or get: "shop" for the summary and
		// "favorite" for either favorite endpoint. A null msg is shown as a network error toast.
		if (name.equals("shop")) {
			rl_progress.setVisibility(View.GONE);
			if (null != msg) {
				pullJsonData(msg);
			} else {
				ToastUtils.showToast(context, "网络异常");
			}
		} else if (name.equals("favorite")) {
			if (null != msg) {
				pullJsonFavoriteData(msg);
			} else {
				ToastUtils.showToast(context, "网络异常");
			}
		}
	}

	/**
	 * 返回后重新拉取数据
	 * */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any returning screen that reports 101 reloads the summary
		// and refreshes the comment and rating sections.
		if (resultCode == 101) {
			setData();
		}
	}

	/**
	 * 服务商详情接口文档
	 * */
	public void pullJsonData(String msg) {
		try {
			JSONObject jsonObject = new JSONObject(msg);
			if (jsonObject.getInt("status") == 0) {
				ToastUtils.showToast(context, jsonObject.getString("error"));
			} else {
				JSONObject data = jsonObject.getJSONObject("data");
				tel = data.getString("tel");
				address = data.getString("address");
				String comment_num = data.getString("comment_num");
				shop_pic= data.getString("pic");
				shop_name= data.getString("name");
				has_favorites = data.getInt("has_favorites");
				int service_package_num = data.getInt("service_package_num");
				int all_packages_num = data.getInt("all_packages_num");
				int is_certified = data.getInt("is_certified");
				int can_order = data.getInt("can_order");
				String star = data.getString("star");
				
				if(can_order==1){
					tv_order.setVisibility(View.VISIBLE);
				}else{
					tv_order.setVisibility(View.GONE);
				}

				// An empty star leaves the rating bar at its current value, because
				// Float.parseFloat would throw on "".
				if (!star.equals("")) {
					ratingBar.setRating(Float.parseFloat(star));
				}
				// The logo is loaded at the width and height from its layout params, so those must
				// be fixed sizes in the layout.
				LayoutParams params = (LayoutParams) iv_logo.getLayoutParams();
				ImageLoader.load(context, iv_logo, shop_pic, params.width,
						params.height, true);
				tv_name.setText(shop_name);
				tv_address.setText(address);
				if (is_certified == 1) {
					tv_certifie.setVisibility(View.VISIBLE);
				}
				tv_certifie.setVisibility(View.GONE);

				// If both counts are 0, the whole package block is hidden; otherwise each row is
				// shown only when its own count is nonzero.
				if (service_package_num == 0 && all_packages_num == 0) {
					ll_order.setVisibility(View.GONE);
				} else {
					ll_order.setVisibility(View.VISIBLE);
					if (service_package_num == 0) {
						rl_combo.setVisibility(View.GONE);
					} else {
						rl_combo.setVisibility(View.VISIBLE);
						tv_combo.setText("适合我的（" + service_package_num + "）");
					}
					if (all_packages_num == 0) {
						rl_combo_all.setVisibility(View.GONE);
					} else {
						rl_combo_all.setVisibility(View.VISIBLE);
					}
				}
				if (has_favorites == 1) {
					iv_love.setBackgroundResource(R.drawable.icon_love);
					tv_love.setText("已收藏");
				} else {
					iv_love.setBackgroundResource(R.drawable.icon_love_on);
					tv_love.setText("收藏");
				}

				// comment_num is compared as a string; any value other than "0" expects a
				// "comment" object with score, content, public_time and a nested user.
				if (comment_num.equals("0")) {
					iv_line.setVisibility(View.GONE);
					ll_user.setVisibility(View.GONE);
					rl_evaluate_all.setVisibility(View.GONE);
				} else {
					iv_line.setVisibility(View.VISIBLE);
					ll_user.setVisibility(View.VISIBLE);
					rl_evaluate_all.setVisibility(View.VISIBLE);

					JSONObject comment = data.getJSONObject("comment");
					String score = comment.getString("score");
					String content = comment.getString("content");
					String public_time = comment.getString("public_time");
					JSONObject user = comment.getJSONObject("user");
					// 头像
					String avatar = user.getString("avatar");
					// 用户昵称
					String nickname = user.getString("name");
					// 用户名称
					tv_user.setText(StringUtils.replaceEmoji(nickname));
					// 评论内容
					tv_comment.setText(StringUtils.replaceEmoji(content));
					// 星
					rb_user.setRating(Float.parseFloat(score));
					// 图片
					ImageLoader.load(context, iv_user, avatar, 100, 100, true);
					
					// 时间
					Long longtime = Long.parseLong(public_time) * 1000;
					// public_time is in seconds, hence the * 1000 above. Formatting to minutes and
					// parsing back drops the seconds and milliseconds before the difference from
					// now is taken.
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyyMMddHHmm");
					String date = format.format(new Date(longtime));
					Date stdate;
					String time = null;
					try {
						stdate = format.parse(date);
						// stdate最初的那个字符串转换成date类型的

						Date current = new Date();
						// 获取当前时间
						long diff = current.getTime() - stdate.getTime();
						// 相差的毫秒数
						long days = diff / (86400000);
						// Example: with diff = 90,000,000 ms, days = 1, hours = 25 − 24 = 1 and
						// minutes = 1500 − 1440 − 60 = 0, so the text is "1天前". With diff =
						// 5,400,000, days = 0, hours = 1 and minutes = 30, so the text is "1小时前".
						long hours = diff / 3600000 - days * 24;
						long minutes = diff / 60000 - days * 24 * 60 - hours
								* 60;
						// Only the largest nonzero unit is shown; under one minute none match and
						// time stays null.
						if (new Long(days).intValue() > 0) {
							time = days + "天前";
						} else if (new Long(hours).intValue() > 0) {
							time = hours + "小时前";
						} else if (new Long(minutes).intValue() > 0) {
							time = minutes + "分钟前";
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					tv_time.setText(time);
				}
				// The packages array must be present. removeAllViews below clears rows from an
				// earlier load so that a reload does not duplicate them.
				JSONArray packages = data.getJSONArray("packages");
				if (packages.length() > 0) {
					ll_combo.removeAllViews();
					iv_combo_line.setVisibility(View.VISIBLE);
					for (int i = 0; i < packages.length(); i++) {
						View view = getLayoutInflater().inflate(
								R.layout.activity_shop_detail_item, ll_combo,
								false);
						final RelativeLayout rl_root = (RelativeLayout) view
								.findViewById(R.id.rl_root);
						// These locals shadow the fields iv_logo, iv_line and tv_name, so inside
						// the loop they refer to the package row's views, not the page header.
						XCRoundRectImageView iv_logo = (XCRoundRectImageView) view
								.findViewById(R.id.iv_logo);
						final ImageView iv_line = (ImageView) view
								.findViewById(R.id.iv_line);
						final TextView tv_name = (TextView) view
								.findViewById(R.id.tv_name);
						final TextView tv_price = (TextView) view
								.findViewById(R.id.tv_price);
						final TextView tv_costPrice = (TextView) view
								.findViewById(R.id.tv_costPrice);
						JSONObject object = packages.getJSONObject(i);
						// The divider is hidden on the last row only.
						if (i == packages.length() - 1) {
							iv_line.setVisibility(View.GONE);
						} else {
							iv_line.setVisibility(View.VISIBLE);
						}
						final int type = object.getInt("type");
						final String name = object.getString("name");
						object.getInt("shop_id");
						final String price = object.getString("price");
						String origin_price = object.getString("origin_price");
						String pic = object.getString("pic");
						final String offer_ids = object.getString("offer_ids");
						final int package_id = object.getInt("package_id");
						final String discount_info = object
								.getString("discount_info");

						LayoutParams pam = (LayoutParams) iv_logo
								.getLayoutParams();
						iv_logo.setImageResource(R.drawable.iv_shop_logo);
						ImageLoader.load(context, iv_logo, pic, pam.width,
								pam.height, true);
						tv_name.setText(name);
						// Type 1 shows a rounded price with a struck-through original price, type
						// 2 shows only the rounded price, and any other type shows discount_info
						// instead of a price.
						if (type == 1) {
							tv_costPrice.setVisibility(View.VISIBLE);
							tv_costPrice.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG);
							// Math.rint rounds halves to the even integer, so "12.5" becomes 12
							// and "13.5" becomes 14.
							int co = (int) Math.rint(Double
									.parseDouble(origin_price));
							int pr = (int) Math.rint(Double.parseDouble(price));
							tv_price.setText("￥" + pr);
							tv_costPrice.setText("原价:￥" + co);
						} else if (type == 2) {
							tv_costPrice.setVisibility(View.GONE);
							int pr = (int) Math.rint(Double.parseDouble(price));
							tv_price.setText("￥" + pr);
						} else {
							tv_costPrice.setVisibility(View.GONE);
							tv_price.setText(discount_info);
						}
						// The listener captures this row's final values, so each row opens the
						// package detail screen with its own name, type, offers, price and id.
						rl_root.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(context,
										ShopComboDetailAcitivity.class);
								intent.putExtra("shop_id", shop_id);
								intent.putExtra("shop_type", shop_type);
								intent.putExtra("shop_name", shop_name);
								intent.putExtra("shop_description", shop_description);
								intent.putExtra("shop_pic", shop_pic);
								intent.putExtra("name", name);// 套餐名称
								intent.putExtra("type", type);
								intent.putExtra("offer_ids", offer_ids);
								intent.putExtra("price", price);
								intent.putExtra("package_id",
										String.valueOf(package_id));
								intent.putExtra("discount_info", discount_info);
								startActivity(intent);

							}
						});
						ll_combo.addView(view);
					}
				} else {
					iv_combo_line.setVisibility(View.GONE);
				}
				// Attached only after the page is filled, so taps before the reply arrives do
				// nothing except back.
				setOnClick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 收藏接口文档
	 **/

	public void pullJsonFavoriteData(String msg) {
		// A status of 0 shows the server error and keeps the current state; any other status flips
		// has_favorites together with its icon and label.
		try {
			JSONObject jsonObject = new JSONObject(msg);
			if (jsonObject.getInt("status") == 0) {
				String error = jsonObject.getString("error");
				ToastUtils.showToast(context, error);
			} else {
				if (has_favorites == 1) {
					has_favorites = 0;
					iv_love.setBackgroundResource(R.drawable.icon_love_on);
					tv_love.setText("收藏");
					SharedPrefUtils.put(context, "shop_favorite", "true");
				} else {
					has_favorites = 1;
					iv_love.setBackgroundResource(R.drawable.icon_love);
					tv_love.setText("已收藏");
					SharedPrefUtils.put(context, "shop_favorite", "false");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks httpUtils to cancel its requests when the screen is destroyed, before a late reply
		// reaches onSuccess.
		if (httpUtils != null) {
			httpUtils.cancel();
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is started and paused together with this screen.
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
