/*
 * Runs the home screen: a swipeable pager of the user's cars loaded from the local database, a row
 * of page dots under it, a header with the avatar and city, and tiles that open web pages or the
 * login screen. onCreate binds the views, then reads saved preferences and the selected car, then
 * loads the car list. initData draws into views bound by initView, and setData needs the dbService
 * that initData creates. The car on screen is shared through AppData.selectedCar: the page
 * listener writes it and onResume reads it back to restore the pager position. The preference
 * flags post and post_add trigger a reload or a jump to the newest car, and each is reset to false
 * once handled.
 */
package com.cyteza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.adapter.CarPagerAdapter;
import com.cyteza.model.Detail;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.image.ImageLoader;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.AutoScrollViewPager;
import com.cyteza.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.List;

public class PostActivity extends BaseActivity implements View.OnClickListener,
		HttpCallback {
	private Context context;
	private HttpUtils httpUtils;
	private CarDao dbService;
	private AutoScrollViewPager vp_car;
	/**
	 * Page dots, one per entry in list at the same index; setCarData rebuilds them.
	 */
	ImageView[] imageViews;
	ImageView imageView;
	private LinearLayout ll_maintain, ll_maintainknowledge, ll_brand,
			ll_ask, ll_look, ll_breakdown;
	private String uid;
	private String avatar;
	private ImageView iv_user;
	private TextView tv_city;
	private String region_id, region_name;

	private RelativeLayout rl_user, rl_city;
	private CarPagerAdapter pagerAdapter;
	/**
	 * Car entries read from the database, with possibly one blank Detail appended as the last
	 * page; its indexes match the pager pages and imageViews.
	 */
	private List list;
	private LinearLayout ll_point;
	/**
	 * Set in initData to the selected car's carId, or "0" when there is none.
	 */
	private String car_id;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
		// Order matters: initData draws into iv_user and tv_city, so the views must be bound
		// first, and setData uses the dbService that initData creates.
		initView();
		initData();
		setData();
	}

	public void initData() {
		context = this;
		httpUtils = new HttpUtils();
		dbService = new CarDaoImpl(context);
		// An empty uid means logged out; the click handlers branch on it.
		uid = SharedPrefUtils.get(context, "uid", "").toString();
		avatar = SharedPrefUtils.get(context, "avatar", "").toString();
		// These defaults apply until a city has been chosen and saved.
		region_id = SharedPrefUtils.get(context, "region_id", "52").toString();
		region_name = SharedPrefUtils
				.get(context, "region_name", "北京").toString();
		// With no stored avatar the bundled placeholder is shown; otherwise the image is loaded at
		// the view's layout size.
		if (avatar.equals("")) {
			iv_user.setImageResource(R.drawable.user_image);
		} else {
			ViewGroup.LayoutParams params = iv_user.getLayoutParams();
			ImageLoader
					.load(context, iv_user, avatar, params.width, params.height,
							true);
		}
		tv_city.setText(region_name);

		car_id = "0";
		// car_id stays "0" when no car is selected or the selected car's carId is null.
		if (AppData.selectedCar != null) {
			if (AppData.selectedCar.carId != null) {
				car_id = AppData.selectedCar.carId;
			}
		}
	}

	public void initView() {
		vp_car = (AutoScrollViewPager) findViewById(R.id.vp_car);

		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		iv_user = (CircleImageView) findViewById(R.id.iv_user);
		tv_city = (TextView) findViewById(R.id.tv_city);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_user = (RelativeLayout) findViewById(R.id.rl_user);
		ll_maintain = (LinearLayout) findViewById(R.id.ll_maintain);
		ll_maintain.setOnClickListener(this);
		ll_maintainknowledge = (LinearLayout) findViewById(R.id.ll_maintainknowledge);
		ll_maintainknowledge.setOnClickListener(this);
		ll_brand = (LinearLayout) findViewById(R.id.ll_brand);
		ll_brand.setOnClickListener(this);
		ll_breakdown = (LinearLayout) findViewById(R.id.ll_breakdown);
		ll_breakdown.setOnClickListener(this);
		ll_look = (LinearLayout) findViewById(R.id.ll_look);
		ll_look.setOnClickListener(this);
		ll_ask = (LinearLayout) findViewById(R.id.ll_ask);
		ll_ask.setOnClickListener(this);
		// Both header rows share this activity's onClick.
		rl_city.setOnClickListener(this);
		rl_user.setOnClickListener(this);
	}

	public void setData() {
		// Replaces list, so this also serves as the full reload that onResume triggers through the
		// post flag.
		list = dbService.getAllCars();
		setCarData();
	}

	public void setCarData() {
		// Fewer than five entries gets one blank Detail appended as an extra last page; five or
		// more gets none. For example, 3 stored cars become 4 entries.
		if (list.size() < 5) {
			Detail de = new Detail();
			list.add(de);
		}

		pagerAdapter = new CarPagerAdapter(context, list, getLayoutInflater());
		vp_car.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();

		// The array is recreated and old dots are removed, so repeated calls do not stack dots.
		imageViews = new ImageView[list.size()];
		ll_point.removeAllViews();

		for (int i = 0; i < list.size(); i++) {
			imageView = new ImageView(context);
			// Dots are 15 by 15 pixels, and margins shrink as entries grow: 9 px a side under 3
			// entries, 7 px for 3 or 4, 5 px for 5 or more. The 4-entry example gets 7 px.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					15, 15);
			if (list.size() < 3) {
				layoutParams.setMargins(9, 0, 9, 0);
			} else if (list.size() >= 3 && list.size() < 5) {
				layoutParams.setMargins(7, 0, 7, 0);
			} else {
				layoutParams.setMargins(5, 0, 5, 0);
			}
			imageView.setLayoutParams(layoutParams);
			imageViews[i] = imageView;
			// The first dot starts highlighted, matching the pager's initial page 0.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.point_orange);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point_gray);
			}
			// A single entry gets no visible dots, though the array is still filled.
			if (list.size() > 1) {
				ll_point.addView(imageView);
			}

		}

		// After a car is added, the newest car is selected. With 5 entries, index 4 is taken if it
		// has a carId (no blank was appended), else index 3; with any other size, the
		// second-to-last entry. In the 4-entry example, index 2, the third car, is selected.
		if (SharedPrefUtils.get(context, "post_add", "").equals("true")) {
			if (list.size() == 5) {
				Detail detail = (Detail) list.get(4);
				if (detail.getCarId() != null) {
					vp_car.setCurrentItem(list.size() - 1);
					AppData.selectedCar = (Detail) list.get(list.size() - 1);
				} else {
					vp_car.setCurrentItem(list.size() - 2);
					AppData.selectedCar = (Detail) list.get(list.size() - 2);
				}
			} else {
				vp_car.setCurrentItem(list.size() - 2);
				AppData.selectedCar = (Detail) list.get(list.size() - 2);
			}
			// Reset so the jump happens only once per added car.
			SharedPrefUtils.put(context, "post_add", "false");
		}

		// The setCurrentItem calls above run before this listener is attached, so they do not
		// recolor the dots.
		vp_car.setOnPageChangeListener(new MyListener());
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Paired with MobclickAgent.onPause in onPause to mark the analytics session.
		MobclickAgent.onResume(context);
		avatar = SharedPrefUtils.get(context, "avatar", "").toString();
		if (avatar.equals("")) {
			iv_user.setImageResource(R.drawable.user_image);
		} else {
			ViewGroup.LayoutParams params = iv_user.getLayoutParams();
			ImageLoader
					.load(context, iv_user, avatar, params.width, params.height,
							true);
		}

		// The city label is refreshed only when the stored region id differs from the one held
		// here.
		if (!SharedPrefUtils.get(context, "region_id", "52").equals(region_id)) {

			region_id = SharedPrefUtils
					.get(context, "region_id", "52").toString();
			region_name = SharedPrefUtils.get(context, "region_name",
					"北京").toString();
			tv_city.setText(region_name);
		}

		// The post flag forces a full reload. Otherwise the pager moves to the entry whose id
		// equals the selected car's id, or to the last page when that id is null.
		if (SharedPrefUtils.get(context, "post", "").equals("true")) {
			SharedPrefUtils.put(context, "post", "false");
			setData();
		} else {
			if (AppData.selectedCar != null) {
				if (AppData.selectedCar.id != null) {
					for (int i = 0; i < list.size(); i++) {
						if (AppData.selectedCar.id
								.equals(((Detail) list.get(i)).getId())) {
							vp_car.setCurrentItem(i);
						}
					}
				} else {
					vp_car.setCurrentItem(list.size() - 1);
				}
			}
		}
	}

	/**
	 * Keeps the dots and AppData.selectedCar in step with the visible page: the selected index
	 * turns red and all others gray.
	 */
	class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.point_red);
				AppData.selectedCar = (Detail) list.get(arg0);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.point_gray);
				}

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user:
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			// Logged-in users open their profile and others the login screen; both use request
			// code 104.
			if (!"".equals(uid)) { // 个人信息
				Intent intent = new Intent(context, UserInfoActivity.class);
				startActivityForResult(intent, 104);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, 104);
			}
			break;
		case R.id.rl_city: // 选择城市
			Intent intent = new Intent(context, CityActivity.class);
			startActivityForResult(intent, 101);
			break;

		case R.id.ll_maintain: // 车辆保养
			MobclickAgent.onEvent(context, "CarWiki_click");
			Intent intent1 = new Intent(context, WebViewActivity.class);
			intent1.putExtra("url",
					"http://info.carportal.example/index.php?m=app&a=lists&catid=18&page=1");
			startActivity(intent1);
			break;

		case R.id.ll_maintainknowledge: // 车辆知识
			MobclickAgent.onEvent(context, "Knowledge_click");
			Intent intent2 = new Intent(context, WebViewActivity.class);
			intent2.putExtra("url",
					"http://info.carportal.example/index.php?m=app&a=lists&catid=119&page=1");
			startActivity(intent2);
			break;


		case R.id.ll_brand: // 品牌百科
			MobclickAgent.onEvent(context, "BrandWiki_click");
			Intent intent3 = new Intent(context, WebViewActivity.class);
			intent3.putExtra("url",
					"http://info.carportal.example/index.php?m=app&a=lists&catid=13&page=1");
			startActivity(intent3);
			break;

		case R.id.ll_breakdown: // 车病自测
			MobclickAgent.onEvent(context, "SelfCheck_click");
			Intent intent4 = new Intent(context, WebViewActivity.class);
			intent4.putExtra("url",
					"http://info.carportal.example/index.php?m=app&a=lists&catid=10&page=1");
			startActivity(intent4);
			break;

		case R.id.ll_look: // 晒图逛逛
			MobclickAgent.onEvent(context, "GuangGuang_click");
			// uid is re-read on each click because a login may have happened since onCreate.
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			if ("".equals(uid)) {
				Intent intent11 = new Intent(context, WebViewActivity.class);
				intent11.putExtra("url", "http://qa.carportal.example/?/app/");
				startActivity(intent11);
			} else {
				try {
					Intent intent5 = new Intent(context, WebViewActivity.class);
					// Logged-in users go through the applogin URL with their uid, and the target
					// page is URL-encoded into the redirect parameter so its ? and / stay one
					// value.
					String url = "http://qa.carportal.example/?/account/applogin/?uid="
							+ uid + "&redirect=";
					intent5.putExtra(
							"url",
							url
									+ URLEncoder.encode(
											"http://qa.carportal.example/?/app/",
											"utf-8"));
					startActivity(intent5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.ll_ask: // 提问
			MobclickAgent.onEvent(context, "Ask_click");
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			if ("".equals(uid)) {
				Intent intent6 = new Intent(context, LoginActivity.class);
				startActivityForResult(intent6, 104);
			} else {
				Intent intent7 = new Intent(context, WebViewActivity.class);
				String url = "http://qa.carportal.example/?/account/applogin/?uid="
						+ uid + "&redirect=";
				// Only the encoding is guarded here; startActivity below runs in either case.
				try {
					intent7.putExtra("url",
							url
									+ URLEncoder
											.encode("http://qa.carportal.example/?/app/publish/ ",
													"utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(intent7);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Branches on the result code set by the child screen. A 101 result carries the chosen
		// city name, shown at once, and initData then re-reads the rest from preferences.
		if (resultCode == 101) {
			Bundle bundle = intent.getExtras();
			String name = bundle.getString("name");
			bundle.getString("id");
			tv_city.setText(name);
			initData();
		} else if (resultCode == 104) {
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			avatar = SharedPrefUtils.get(context, "avatar", "").toString();
			ViewGroup.LayoutParams params = iv_user.getLayoutParams();
			ImageLoader
					.load(context, iv_user, avatar, params.width, params.height,
							true);
		}
	}

	@Override
	public void onSuccess(String message, String type) {

	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Exiting takes two back presses within 2000 ms: the first shows a toast and records the
		// time. Presses at 10000 and 11500 ms exit; presses at 10000 and 12500 ms only show the
		// toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - mExitTime > 2000) {
				ToastUtils.showToast(context, "再按一次，退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				stopAndFinish();
			}
			// Returning true consumes the back key, so the default finish does not run.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 彻底停止并关闭
	 */
	private void stopAndFinish(){
		// The activity is finished first, then the whole process is ended.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
