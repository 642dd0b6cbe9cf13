/*
 * Drives the home screen. It reads the saved user, region and selected car from shared preferences
 * and fills a car pager from the local car database. Banner ads and recommendations come from a
 * string cache or, when the cache has nothing, from HTTP posts whose replies return through
 * onSuccess tagged "ad", "recommend" or "region". The car on show is kept in the shared
 * AppData.selectedCar, which updateNextKm reads to show the remaining kilometres and to turn the
 * maintenance buttons on or off. A background thread turns the ad pager every four seconds, and a
 * one-shot location request can offer to switch city.
 */
package com.cyteza.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.adapter.AdPagerAdapter;
import com.cyteza.adapter.CarPagerAdapter2;
import com.cyteza.adapter.RecommendAdapter;
import com.cyteza.model.Banner;
import com.cyteza.model.Detail;
import com.cyteza.model.Option;
import com.cyteza.model.Status;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.view.PageIndicator;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.image.ImageLoader;
import com.cyteza.image.StringCache;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.AutoScrollViewPager;
import com.cyteza.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

//首页
public class HomeActivity extends BaseActivity implements View.OnClickListener, com.amap.api.location.AMapLocationListener,
		HttpCallback, Runnable {

	/**
	 * Static reference set in onCreate so that other screens can reach the live home screen;
	 * nothing in this class clears it.
	 */
	public static HomeActivity instance;

	/**
	 * Stop flag for the ad auto-scroll thread; onDestroy sets it to true, and the loop ends at its
	 * next check.
	 */
	boolean thread_control = false;
	/**
	 * While true, the scroll thread posts a page change on each pass.
	 */
	boolean isContinue = true;
	/**
	 * Ad page index that the scroll thread sends next; it cycles 0, 1, 2, 3 and then wraps back to
	 * 0.
	 */
	AtomicInteger what = new AtomicInteger(0);
	Context context;

	private RelativeLayout rl_aq, rl_city, rl_user, rl_nextkm, rl_upkeep, rl_point;// 爱趣.切换城市.个人信息

	private AutoScrollViewPager vp_car;
	AutoScrollViewPager vp_ad;

	/**
	 * Car database access. It is created in setCarData and also used by updateNextKm, so
	 * setCarData must run before any mileage update.
	 */
	private CarDao dbService;
	private RelativeLayout rl_ownCar, rl_noCar, rl_record, rl_shop, rl_counter;

	private LinearLayout ll_recommend, ll_ad, ll_record, ll_nextkm, ll_reco, ll_point;

	private CarPagerAdapter2 carPagerAdapter;

	private AdPagerAdapter adPagerAdapter;

	private List recordList;

	/**
	 * Cars read from the database. When there are fewer than five, an empty Detail is appended as
	 * the trailing add-car page.
	 */
	private List list;
	/**
	 * Banner options parsed from the ad reply; a non-empty list lets the ad indicator follow
	 * scrolling.
	 */
	List adList;

	/**
	 * One dot per car page in ll_point, index-aligned with list.
	 */
	ImageView[] imageViews;
	ImageView imageView;

	TextView tv_city;

	private TextView tv_nextkm, tv_nextkm_none, tv_addCar;

	private String avatar, uid;

	private String region_id, region_name;

	/**
	 * Dot indicator for the ad pager; init_Indicator attaches it to rl_point once ads arrive.
	 */
	PageIndicator indicator;

	private HttpUtils httpUtils;

	private List recommendList;

	private RecommendAdapter recommendAdapter;

	private ImageView iv_record, iv_shop, iv_counter;

	private CircleImageView iv_user;

	private String car_id;

	/**
	 * Last fix from the location service; run() reads null as "no fix yet" when the timeout fires.
	 */
	private AMapLocation aMapLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		instance = this;

		indicator = new PageIndicator(this);
		context = HomeActivity.this;
		// Order matters here: initData loads uid and avatar, which initView reads, and setCarData
		// fills list and creates dbService, which setRecommendData and updateNextKm depend on.
		initData();
		initView();
		setCarData();
		setAdData();
		setRecommendData();
		// The flag is cleared before titleControl starts the thread, so the scroll loop runs.
		thread_control = false;
		titleControl();
		initLocationManage();
	}

	/**
	 * Reloads the cached user, region and car id from preferences; it is also called again after a
	 * city change and when the "home" flag is set.
	 */
	public void initData() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		avatar = SharedPrefUtils.get(context, "avatar", "").toString();
		uid = SharedPrefUtils.get(context, "uid", "").toString();
		// "52" and its name are the fallbacks used when no region has been saved.
		region_id = SharedPrefUtils.get(context, "region_id", "52").toString();
		region_name = SharedPrefUtils.get(context, "region_name", "北京").toString();
		// car_id stays "0" unless a selected car exists with a non-null carId.
		car_id = "0";
		if (AppData.selectedCar != null && AppData.selectedCar.carId != null) {
			car_id = AppData.selectedCar.carId;
		}
	}

	/**
	 * Binds views and click handlers, sizes the ad pager and loads the avatar; it relies on
	 * initData having set uid and avatar.
	 */
	public void initView() {

		// The lists are created here, before any network reply, so the parse methods and the page
		// listener find them ready.
		adList = new ArrayList();
		recommendList = new ArrayList();

		iv_user = (CircleImageView) findViewById(R.id.iv_user);
		ll_ad = (LinearLayout) findViewById(R.id.ll_ad);
		ll_record = (LinearLayout) findViewById(R.id.ll_record);
		ll_nextkm = (LinearLayout) findViewById(R.id.ll_nextkm);
		ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
		ll_reco = (LinearLayout) findViewById(R.id.ll_reco);

		rl_ownCar = (RelativeLayout) findViewById(R.id.rl_ownCar);
		rl_noCar = (RelativeLayout) findViewById(R.id.rl_noCar);
		rl_record = (RelativeLayout) findViewById(R.id.rl_record);
		rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);
		rl_counter = (RelativeLayout) findViewById(R.id.rl_counter);

		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		rl_point = (RelativeLayout) findViewById(R.id.rl_point);

		vp_car = (AutoScrollViewPager) findViewById(R.id.vp_car);
		vp_ad = (AutoScrollViewPager) findViewById(R.id.vp_ad);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_nextkm = (TextView) findViewById(R.id.tv_nextkm);
		tv_nextkm_none = (TextView) findViewById(R.id.tv_nextkm_none);
		tv_addCar = (TextView) findViewById(R.id.tv_addCar);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_user = (RelativeLayout) findViewById(R.id.rl_user);
		rl_aq = (RelativeLayout) findViewById(R.id.rl_aq);
		rl_nextkm = (RelativeLayout) findViewById(R.id.rl_nextkm);
		rl_upkeep = (RelativeLayout) findViewById(R.id.rl_upkeep);

		iv_record = (ImageView) findViewById(R.id.iv_record);
		iv_shop = (ImageView) findViewById(R.id.iv_shop);
		iv_counter = (ImageView) findViewById(R.id.iv_counter);

		tv_addCar.setOnClickListener(this);
		rl_city.setOnClickListener(this);
		rl_record.setOnClickListener(this);
		rl_shop.setOnClickListener(this);
		rl_counter.setOnClickListener(this);
		rl_user.setOnClickListener(this);
		rl_aq.setOnClickListener(this);
		rl_upkeep.setOnClickListener(this);

		vp_ad.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int location) {

			}

			@Override
			public void onPageScrolled(int location, float arg1, int arg2) {
				// Until an ad reply fills adList, the indicator has no dots to move, so scrolling
				// is ignored.
				if (adList.size() != 0) {
					indicator.setCurrentIndex(location);// 定位到指定id
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float width = display.getWidth();

		android.view.ViewGroup.LayoutParams params = vp_ad.getLayoutParams();
		params.width = (int) width;
		// Keeps a 108:29 width-to-height ratio; for example, a screen 1080 px wide gives a pager
		// 290 px tall.
		params.height = (int) (29.0F * width / 108.0F);
		vp_ad.setLayoutParams(params);

		// An empty uid means no user is logged in, so the avatar is not loaded.
		if (!uid.equals("")) {
			android.view.ViewGroup.LayoutParams params1 = iv_user.getLayoutParams();
			ImageLoader.load(context, iv_user, avatar, params1.width, params1.height, true);
		}

	}

	/**
	 * Reloads the cars from the database, rebuilds the car pager and its dots, and decides which
	 * entry becomes AppData.selectedCar.
	 */
	public void setCarData() {
		tv_city.setText(region_name);
		dbService = new CarDaoImpl(context);
		list = dbService.getAllCars();
		if (list.size() != 0) {
			rl_noCar.setVisibility(View.GONE);
			rl_ownCar.setVisibility(View.VISIBLE);
			// The appended Detail has a null carId; the recommendation builder and updateNextKm
			// use that null to treat it as the add-car page. With five or more cars, no such page
			// is added.
			if (list.size() < 5) {
				Detail car = new Detail();
				list.add(car);
			}
			carPagerAdapter = new CarPagerAdapter2(context, list, getLayoutInflater());
			vp_car.setAdapter(carPagerAdapter);
			carPagerAdapter.notifyDataSetChanged();

			imageViews = new ImageView[list.size()];
			// The dot row is rebuilt on every call; clearing it first stops dots from piling up
			// across reloads.
			ll_point.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);// 控制图片的大小
				params.setMargins(12, 0, 12, 0);// 四个参数按顺序分别是左上右下
				imageView.setLayoutParams(params);
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.point_orange);// 默认选中第一张图片
				} else {
					imageViews[i].setBackgroundResource(R.drawable.point_gray);// 其他图片都设置未选中状态
				}
				ll_point.addView(imageView);
			}

			// After a car is added, the pager jumps to the newest car. With five entries, a fifth
			// entry that has a carId is a real car at index 4; otherwise it is the add page, and
			// index 3 is chosen. Any other size takes index size-2, which is the last car when the
			// add page trails it; for example, 3 cars plus the add page give size 4, so index 2 is
			// chosen.
			if (SharedPrefUtils.get(context, "home_add", "").equals("true")) {
				if (list.size() == 5) {
					if (((Detail) list.get(4)).getCarId() != null) {
						vp_car.setCurrentItem(list.size() - 1);
						AppData.selectedCar = (Detail) list.get(list.size() - 1);
						updateNextKm();
					} else {
						vp_car.setCurrentItem(list.size() - 2);
						AppData.selectedCar = (Detail) list.get(list.size() - 2);
						updateNextKm();
					}
				} else {
					vp_car.setCurrentItem(list.size() - 2);
					AppData.selectedCar = (Detail) list.get(list.size() - 2);
					updateNextKm();
				}
				// The flag is reset so that the jump happens only once per add.
				SharedPrefUtils.put(context, "home_add", "false");
			} else if (SharedPrefUtils.get(context, "home_update", "").equals("true")) {
				SharedPrefUtils.put(context, "home_update", "false");
				updateNextKm();
			} else {
				AppData.selectedCar = (Detail) list.get(0);
				updateNextKm();
			}

			vp_car.setOnPageChangeListener(new MyListener());
		} else {
			rl_noCar.setVisibility(View.VISIBLE);
			rl_ownCar.setVisibility(View.GONE);
			AppData.selectedCar = new Detail();
			updateNextKm();
		}

	}

	/**
	 * Uses the in-memory cached reply if there is one; otherwise it posts with the flag "ad", and
	 * the reply reaches pullJsonAdData through onSuccess.
	 */
	public void setAdData() {
		String result = StringCache.getInstance().get("http://app.carhome.example/banner/list");
		if (result == null) {
			HashMap params = new HashMap();
			httpUtils.post("ad", "http://app.carhome.example/banner/list", params, this);
		} else {
			pullJsonAdData(result);
		}
	}

	public void setRecommendData() {
		// 你可能感兴趣的地方
		String result = StringCache.getInstance().get("http://app.carhome.example/recommend/list" + region_id);
		if (result == null) {
			StringBuffer sb = new StringBuffer();
			// Builds a comma-separated list of car ids and skips the add page; for example, cars 7
			// and 9 plus the add page give "7,9". This needs list, so it must follow setCarData.
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					// the add-car page has no car id
					if (((Detail) list.get(i)).getCarId() != null) {
						sb.append((sb.length() > 0 ? "," : "") + ((Detail) list.get(i)).getCarId());
					}
				}
			}
			HashMap params = new HashMap();
			params.put("car_ids", sb.toString());
			httpUtils.post("recommend", "http://app.carhome.example/recommend/list", params, this);
		} else {
			pullJsonRecommendData(result);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Each target screen is started with its own request code, from 101 to 106.
		switch (view.getId()) {
		case R.id.rl_user:
			// uid is read again so that a login made since the last load picks the user-info
			// screen.
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			if (!uid.equals(""))
				startActivityForResult(new Intent(context, UserInfoActivity.class), 104);
			else
				startActivityForResult(new Intent(context, LoginActivity.class), 104);
			break;
		case R.id.rl_city:
			startActivityForResult(new Intent(context, CityActivity.class), 101);
			break;
		case R.id.rl_record:
			MobclickAgent.onEvent(context, "MaintBook_click");
			intent = new Intent(context, RecordActivity.class);
			intent.putExtra("type", "home");
			startActivityForResult(intent, 102);
			break;
		case R.id.rl_shop:
			intent = new Intent(context, ShopActivity.class);
			startActivityForResult(intent, 105);
			break;
		case R.id.rl_counter:
			MobclickAgent.onEvent(context, "MaintCalculator_click");
			intent = new Intent(context, CounterActivity.class);
			startActivityForResult(intent, 106);
			break;
		case R.id.tv_addCar:
			intent = new Intent(context, BrandsActivity.class);
			intent.putExtra("type", "home");
			startActivityForResult(intent, 103);
			break;
		case R.id.rl_aq:// 爱趣
			MobclickAgent.onEvent(context, "QA_click");
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", "http://info.carhome.example/index.php?m=app");
			startActivity(intent);
			break;
		case R.id.rl_upkeep:// 爱保养
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", "http://info.carhome.example/index.php?m=app&a=lists&catid=18&page=1");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Branches on the result code that the child screen returns; code 101 is expected to carry
		// "name" and "id" extras.
		switch (resultCode) {
		case 101:
			Bundle bundle = data.getExtras();
			String name = bundle.getString("name");
			String id = bundle.getString("id");
			tv_city.setText(name);
			// Reloads preferences, cars and recommendations so that the new region takes effect on
			// this screen.
			initData();
			setCarData();
			setRecommendData();
			break;

		case 102:
			break;
		case 103:
			break;
		case 104:
			// After the user screen returns, the avatar is reloaded in case the login or profile
			// changed.
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			avatar = SharedPrefUtils.get(context, "avatar", "").toString();
			android.view.ViewGroup.LayoutParams params = iv_user.getLayoutParams();
			ImageLoader.load(context, iv_user, avatar, params.width, params.height, true);
			break;
		default:
			break;
		}
	}

	/**
	 * On each return to the screen, this refreshes the avatar, handles the "home" and
	 * "home_update" preference flags, moves the car pager to AppData.selectedCar and picks up any
	 * region change.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		avatar = SharedPrefUtils.get(context, "avatar", "").toString();
		if (avatar.equals(""))
			iv_user.setImageResource(R.drawable.user_image);
		else {
			android.view.ViewGroup.LayoutParams params = iv_user.getLayoutParams();
			ImageLoader.load(context, iv_user, avatar, params.width, params.height, true);
		}
		if (SharedPrefUtils.get(context, "home", "").equals("true")) {
			SharedPrefUtils.put(context, "home", "false");
			initData();
			setCarData();
		}
		if (SharedPrefUtils.get(context, "home_update", "").equals("true")) {
			SharedPrefUtils.put(context, "home_update", "false");
			updateNextKm();
		}
		if (AppData.selectedCar != null) {
			// Matches on id rather than carId. A selection with a null id, such as an empty
			// Detail, moves the pager to the last page, which is the add-car page when one is
			// present.
			if (AppData.selectedCar.id != null) {
				for (int i = 0; i < list.size(); i++) {
					if (AppData.selectedCar.id.equals(((Detail) list.get(i)).getId())) {
						vp_car.setCurrentItem(i);
						updateNextKm();
					}
				}
			} else {
				vp_car.setCurrentItem(list.size() - 1);
			}
		}

		// Compares the saved region with the one in memory, so a switch saved by the region dialog
		// or by another screen updates the city label here.
		if (!SharedPrefUtils.get(context, "region_id", "52").equals(region_id)) {
			region_id = SharedPrefUtils.get(context, "region_id", "52").toString();
			region_name = SharedPrefUtils.get(context, "region_name", "北京").toString();
			tv_city.setText(region_name);
		}

	}

	@Override
	public void onDestroy() {
		// Lets the scroll thread leave its loop at its next check.
		thread_control = true;
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	public void startAnimation() {
		Animator anim = AnimatorInflater.loadAnimator(context, R.anim.card_flip_right_out);
		anim.setTarget(iv_record);
		anim.start();

		Animator anim1 = AnimatorInflater.loadAnimator(context, R.anim.card_flip_right_out);
		anim1.setTarget(iv_shop);
		anim1.start();

		Animator anim2 = AnimatorInflater.loadAnimator(context, R.anim.card_flip_right_out);
		anim2.setTarget(iv_counter);
		anim2.start();
	}

	/**
	 * Car pager listener; selecting a page recolours the dots, sets AppData.selectedCar, refreshes
	 * the next-mileage panel and plays the icon animation.
	 */
	class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The selected dot turns red and every other dot turns gray; the first dot starts
			// orange, as set in setCarData.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.point_red);
				AppData.selectedCar = (Detail) list.get(position);
				updateNextKm();
				startAnimation();
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.point_gray);
				}
			}
		}

	}

	/**
	 * Needs a non-null AppData.selectedCar and a dbService created by setCarData.
	 */
	public void updateNextKm() {
		if (AppData.selectedCar.getCarId() != null) {
			// getMileage must hold a decimal integer string, or parseInt throws.
			Integer currentKm = Integer.parseInt(AppData.selectedCar.getMileage());
			Status status = new Status();
			status.setCarId(AppData.selectedCar.getCarId());
			status.setMile(currentKm);
			// Gets the next service mileage for this car at its current mileage from the database
			// and stores it back on the selected car.
			Integer nextKm = dbService.queryNextMile(status);
			AppData.selectedCar.setNextMile(String.valueOf(nextKm));
			// For example, a next mileage of 15000 and a current mileage of 12300 show "2700km";
			// if the service is already overdue, the result is clamped to 0.
			Integer result = nextKm - currentKm;
			if (result < 0)
				result = 0;
			tv_nextkm.setText(result + "km");

			ll_nextkm.setVisibility(View.VISIBLE);
			tv_nextkm_none.setVisibility(View.GONE);

			rl_record.setEnabled(true);
			rl_shop.setEnabled(true);
			rl_counter.setEnabled(true);

			iv_record.setImageResource(R.drawable.keepfit_book);
			iv_shop.setImageResource(R.drawable.keepfit_order);
			iv_counter.setImageResource(R.drawable.keepfit_counter);

		} else {
			// For the add page or an empty selection, the panel is hidden, the three buttons are
			// turned off and their icons swap to the "none" versions.
			ll_nextkm.setVisibility(View.GONE);
			tv_nextkm_none.setVisibility(View.VISIBLE);

			rl_record.setEnabled(false);
			rl_shop.setEnabled(false);
			rl_counter.setEnabled(false);

			iv_record.setImageResource(R.drawable.keepfit_book_none);
			iv_shop.setImageResource(R.drawable.keepfit_order_none);
			iv_counter.setImageResource(R.drawable.keepfit_counter_none);
		}
	}

	/**
	 * Starts the ad auto-scroll thread. Each pass sends the current index to viewHandler, then
	 * advances it with a wrap after 3, then sleeps 4 s, giving pages 0, 1, 2, 3, 0 and so on.
	 */
	public void titleControl() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (!thread_control) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						what.incrementAndGet();
						if (what.get() > 3) {
							what.getAndAdd(-4);
						}
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there, where the pager
	 * may be changed.
	 */
	Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				vp_ad.setCurrentItem(msg.what);
			}
		};
	};

	/**
	 * Sets up the ad dots (white, size 8, spacing 20, first dot current) for ad_count pages and
	 * adds the indicator to rl_point.
	 */
	private void init_Indicator(int ad_count) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		indicator.setLayoutParams(params);// 设置属性
		indicator.setIndicatorColor(Color.WHITE);
		indicator.setIndicatorCount(ad_count);
		indicator.setIndicatorSize(8.0f);
		indicator.setIndicatorSpacing(20.0f);
		indicator.setCurrentIndex(0);
		rl_point.addView(indicator);// 添加至layout
	}

	@Override
	public void onSuccess(String result, String flag) {
		if (flag.equals("ad")) {
			if (result != null)
				pullJsonAdData(result);
		} else if (flag.equals("recommend")) {
			if (result != null)
				pullJsonRecommendData(result);
		} else if (flag.equals("region")) {
			if (result != null)
				pullRegionJsonData(result);
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * Expects {"status":1,"data":[{id,name,img,url},...]}. Only status 1 with a non-empty array
	 * replaces adList. A missing key throws JSONException, which is caught and printed, and leaves
	 * the list partly filled.
	 */
	public void pullJsonAdData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			Integer status = jsonObject.getInt("status");
			if (status == 1) {
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {
					adList.clear();
					for (int i = 0; i < data.length(); i++) {

						JSONObject object = data.getJSONObject(i);
						Option option = new Option();

						Integer id = object.getInt("id");
						String name = object.getString("name");
						String img = object.getString("img");
						String url = object.getString("url");

						option.setId(id);
						option.setName(name);
						option.setImage(img);
						option.setUrl(url);
						adList.add(option);
					}
				}
			}
			// Whenever adList holds items, the reply is cached both in memory and in preferences,
			// and the ad pager gets a new adapter and becomes visible.
			if (adList.size() > 0) {
				init_Indicator(adList.size());
				StringCache.getInstance().put("http://app.carhome.example/banner/list", result);
				SharedPrefUtils.put(context, "http://app.carhome.example/banner/list", result);
				adPagerAdapter = new AdPagerAdapter(context, adList, getLayoutInflater());
				vp_ad.setAdapter(adPagerAdapter);
				vp_ad.setVisibility(View.VISIBLE);
				ll_ad.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reply format as the ad parser, with the fields id, title, image, content and url. The
	 * recommendation rows are rebuilt from scratch whenever the list is non-empty.
	 */
	public void pullJsonRecommendData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			Integer status = jsonObject.getInt("status");
			if (status == 1) {
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {
					recommendList.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject object = data.getJSONObject(i);
						Banner banner = new Banner();
						Integer id = object.getInt("id");
						String title = object.getString("title");
						String image = object.getString("image");
						String content = object.getString("content");
						String url = object.getString("url");
						banner.setId(id);
						banner.setTitle(title);
						banner.setImage(image);
						banner.setContent(content);
						banner.setUrl(url);
						recommendList.add(banner);
					}
				}
			}
			if (recommendList.size() > 0) {
				StringCache.getInstance().put("http://app.carhome.example/recommend/list" + region_id, result);
				SharedPrefUtils.put(context, "http://app.carhome.example/recommend/list" + region_id, result);
				ll_reco.setVisibility(View.VISIBLE);
				ll_recommend.removeAllViews();
				for (int i = 0; i < recommendList.size(); i++) {

					View view = getLayoutInflater().inflate(R.layout.recommend_item, ll_recommend, false);
					RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
					ImageView iv_line = (ImageView) view.findViewById(R.id.iv_line);
					tv_title.setText(((Banner) recommendList.get(i)).getTitle());
					tv_content.setText(((Banner) recommendList.get(i)).getContent());

					android.view.ViewGroup.LayoutParams params = iv_image.getLayoutParams();
					// A placeholder logo shows until ImageLoader fills in the remote image.
					iv_image.setImageResource(R.drawable.iv_shop_logo);
					ImageLoader.load(context, iv_image, ((Banner) recommendList.get(i)).getImage(), params.width,
							params.height, false);

					ll_recommend.addView(view);
					// The separator line is hidden under the last row only.
					if (i == recommendList.size() - 1) {
						iv_line.setVisibility(View.GONE);
					} else {
						iv_line.setVisibility(View.VISIBLE);
					}
					// Final copies are captured by the click listener, so each row opens its own
					// url and title.
					final String url = ((Banner) recommendList.get(i)).getUrl();
					final String title = ((Banner) recommendList.get(i)).getTitle();
					rl_root.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("title", title);
							startActivity(intent);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取经纬度开始
	private com.amap.api.location.LocationManagerProxy aMapLocManager = null;
	/**
	 * Runs the location timeout on the main thread by posting this activity as the Runnable.
	 */
	private Handler localHandler = new Handler();// 本地延时消息提醒

	/**
	 * Requests updates from the "lbs" provider every 2000 ms or 10 m, and schedules run() 12 s
	 * later as a timeout.
	 */
	private void initLocationManage() {
		aMapLocManager = com.amap.api.location.LocationManagerProxy.getInstance(context);
		aMapLocManager.requestLocationUpdates("lbs", 2000L, 10.0F, this);
		localHandler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
	}

	/**
	 * The platform Location callbacks are left empty; only the AMapLocation overload below does
	 * work.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	/**
	 * On the first non-null fix, this saves the latitude and longitude as strings in preferences,
	 * asks the server for the region, then stops updates so that only one fix is handled.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			aMapLocation = location;// 赋值全局变量
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String cityCode = "";
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			SharedPrefUtils.put(context, "lng", String.valueOf(geoLng));
			SharedPrefUtils.put(context, "lat", String.valueOf(geoLat));
			getRegionId(String.valueOf(geoLat), String.valueOf(geoLng));
			stopLocation();
		}
	}

	/**
	 * The timeout: it stops the location request only if no fix has arrived; after a fix,
	 * stopLocation has already run.
	 */
	@Override
	public void run() {
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}

	/**
	 * Can run more than once, for example from onPause after a fix; the null check skips a manager
	 * already destroyed.
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

	private void getRegionId(String lat, String lng) {
		HashMap params = new HashMap();
		// The reply comes back through onSuccess under the flag "region".
		httpUtils.post("region", "http://app.carhome.example/regions/geo", params, this);
	}

	/**
	 * Expects a data object with id and name; the switch dialog appears only when that id differs
	 * from the current region_id.
	 */
	public void pullRegionJsonData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			Integer status = jsonObject.getInt("status");
			if (status == 1) {
				JSONObject data = jsonObject.getJSONObject("data");
				String id = data.getString("id");
				String name = data.getString("name");
				if (!region_id.equals(id)) {
					showDialog(id, name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDialog(final String regionId, final String regionName) {
		// 首页弹出定位框
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The custom layout is set on the dialog window after show() has created it.
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.activity_dialog_region);
		RelativeLayout ensure = (RelativeLayout) window.findViewById(R.id.rl_ensure);
		RelativeLayout cancle = (RelativeLayout) window.findViewById(R.id.rl_cancle);
		TextView tv_name = (TextView) window.findViewById(R.id.tv_name);
		tv_name.setText("您当前的位置是" + regionName + "\n确定切换吗？");
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming saves the region id, and saves the name and updates the label only
				// when the name is non-empty; onResume later syncs the region_id field from
				// preferences.
				dialog.dismiss();
				SharedPrefUtils.put(context, "region_id", regionId);
				if (!regionName.equals("")) {
					SharedPrefUtils.put(context, "region_name", regionName);
					tv_city.setText(regionName);
				}
			}
		});
	}

	// 获取经纬度结束
	@Override
	public void onPause() {
		// Location updates stop whenever the screen leaves the foreground; only onCreate starts
		// them, so they do not resume here.
		super.onPause();
		stopLocation();
		MobclickAgent.onPause(context);
	}

	/**
	 * Time of the last back press, in milliseconds since the epoch.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2 s exit the app. The first press shows a toast and records its
		// time; for example, a press at 0 s toasts and a press at 1.5 s exits. The back key is
		// consumed in both cases.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtils.showToast(context, "再按一次，退出程序");

				mExitTime = System.currentTimeMillis();
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				stopAndFinish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Finishes the activity, then kills the process and exits the VM, which also ends the scroll
	 * thread.
	 */
	private void stopAndFinish() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

}
