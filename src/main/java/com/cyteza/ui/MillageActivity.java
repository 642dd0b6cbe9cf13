/*
 * Lets the user enter or adjust a car's mileage, either for a stored car (when an id extra is
 * present) or for a new car described by intent extras. initData builds the new car and the
 * database access object, and initView then reads the views, so id, car_id and dbService are ready
 * first. The plus and minus buttons and growth of the root layout all recompute the kilometres
 * left until the next service from the local database. Committing a stored car updates it locally
 * and finishes. Committing a new car posts its id to a maintenance API, and pullJsonData saves the
 * returned service schedule and categories before inserting the car.
 */
package com.cyteza.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.model.Detail;
import com.cyteza.model.Product;
import com.cyteza.model.Status;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.common.Validator;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.service.DownLoadRecordService;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.IntSorter;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.ResizeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the HTTP callback for downLoadRecord, so onSuccess and getContext are invoked
 * with this screen's context.
 */
public class MillageActivity extends BaseActivity implements
		View.OnClickListener, HttpCallback {
	private Context context;
	private RelativeLayout rl_add, rl_subtract, rl_progress,rl_nextMile;
	private EditText et_mileage;
	private TextView tv_back, tv_commit;
	private String id, car_id, carName, engine_displacement, year, seriesname,
			brandId, brandName, brandUrl, seriesid, type, url;
	private Detail cytezaCars, cars;
	private CarDao dbService;
	private HttpUtils httpUtils;
	private String name;
	/**
	 * Status entries, one per service mileage. pullJsonData clears this list for each car in the
	 * response that has mileage entries, so only the last such car's entries remain.
	 */
	private List carMileList = new ArrayList();
	/**
	 * Product categories, cleared per car the same way as carMileList.
	 */
	private List categorieList = new ArrayList();
	/**
	 * Assigned in initView to the most recently created screen.
	 */
	public static MillageActivity instance;
	private TextView tv_nextkm;//与下次保养的剩余公里数
	private ResizeLayout rl_root;
	private static final int MSG_RESIZE = 1;
	private static final int HEIGHT_THREADHOLD = 30;
	/**
	 * BIGGER is sent whenever the new height is not smaller than the old one, equal heights
	 * included; SMALLER is sent only when the height shrank.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	InputHandler mHandler = new InputHandler(); //软键盘监听器
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				int type = msg.arg1;
				// Only growth triggers a recount, so shrinking the layout leaves the shown
				// distance unchanged.
				if (type == BIGGER) {
					editNextMile();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mileage);
		// downloadService is set only once onServiceConnected runs, which happens after this call
		// returns. The binding is released in onDestroy.
		bindService(new Intent(this, DownLoadRecordService.class), conn,
				Context.BIND_AUTO_CREATE);
		// Must precede initView, which uses dbService and id, and whose call to editNextMile uses
		// car_id.
		initData();
		initView();
	}

	boolean serviceBound = false;
	DownLoadRecordService downloadService;

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadService = ((DownLoadRecordService.LocalBinder) service).getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	private void initView() {
		context = this;
		instance = this;

		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_nextMile=(RelativeLayout) findViewById(R.id.rl_nextMile);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		rl_add.setOnClickListener(this);
		rl_subtract = (RelativeLayout) findViewById(R.id.rl_subtract);
		rl_subtract.setOnClickListener(this);
		et_mileage = (EditText) findViewById(R.id.et_mile);
		tv_nextkm = (TextView) findViewById(R.id.tv_nextkm);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
		
		// An id means an existing car is being edited: it is loaded and its stored mileage is
		// prefilled. Without an id, the next-service row is hidden.
		if(id != null){
			Detail query = new Detail();
			query.setId(id);
			cytezaCars = dbService.findCar(query);
			et_mileage.setText(cytezaCars.getMileage());
		}else{//添加汽车，隐藏相关的里程内容
			rl_nextMile.setVisibility(View.GONE);
		}
		
		editNextMile();
		
		rl_root = (ResizeLayout)findViewById(R.id.rl_root);
		rl_root.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// For example, a layout going from a height of 800 to 500 sends SMALLER, while 500
				// to 800 sends BIGGER.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
	}

	private void initData() {
		dbService = new CarDaoImpl(this);
		Intent intent = this.getIntent();
		// 添加汽车所需
		id = intent.getStringExtra("id");
		seriesid = intent.getStringExtra("seriesid");
		seriesname = intent.getStringExtra("seriesname");
		brandId = intent.getStringExtra("brandId");
		brandName = intent.getStringExtra("brandName");
		brandUrl = intent.getStringExtra("brandUrl");
		car_id = intent.getStringExtra("car_id");
		carName = intent.getStringExtra("carName");
		engine_displacement = intent.getStringExtra("engine_displacement");
		year = intent.getStringExtra("year");
		type = intent.getStringExtra("type");
		url = intent.getStringExtra("url");

		cars = new Detail();
		cars.setBrandId(brandId);// 品牌ID
		cars.setBrandName(brandName);// 品牌名称
		cars.setBrandUrl(brandUrl);// 品牌图标
		cars.setSeriesId(seriesid);// 车系ID
		cars.setSeriesName(seriesname);// 车系名称
		cars.setCarId(car_id);// 车型ID
		cars.setCarName(carName);
		cars.setYear(year);
		cars.setTrim(type);
		cars.setPicUrl(url);
		cars.setDisplacement(engine_displacement);
	}

	public void setData() {
		String mileage = et_mileage.getText().toString();
		// Blank or non-numeric input is rejected. Any value starting with 0 is rejected too, so
		// "0" and "0500" fail while "500" passes.
		if (Validator.isBlank(mileage) || !Validator.isNumber(mileage)) {
			ToastUtils.showToast(context, "里程不能为空");
			return;
		} else if (mileage.startsWith("0")) {
			ToastUtils.showToast(context, "输入有误");
			return;
		}
		cars.setMileage(mileage);
		// The pattern has a space at each end, so stored time strings begin and end with a space.
		SimpleDateFormat formatter = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// The edit path updates the database and AppData.selectedCar, sets the "home" and
		// "home_update" preferences, and finishes without any network call.
		if (id != null) {
			String str = formatter.format(curDate);
			cytezaCars.setTime(str);
			cytezaCars.setMileage(mileage);
			AppData.selectedCar.setMileage(mileage);
			dbService.updateCar(cytezaCars);
			SharedPrefUtils.put(context, "home", "true");
			SharedPrefUtils
					.put(context, "home_update", "true");
			this.finish();
			return;
		}
		String str = formatter.format(curDate);
		cars.setTime(str);
		cars.setMileage(mileage);
		// Back and commit stay disabled until the response arrives. onSuccess or pullJsonData
		// re-enables them when the car is not added.
		tv_back.setEnabled(false);
		rl_progress.setVisibility(View.VISIBLE);
		// Adding a new car closes the brand screen before the request is sent.
		BrandsActivity.instance.finish();
		SharedPrefUtils.put(context, "car_id", car_id);
		tv_commit.setEnabled(false);
		downLoadRecord(car_id);
	}

	// 拉取保养手册列表API
	public void downLoadRecord(String car_id) {
		// Created on first use and reused. onDestroy cancels it.
		if (null == httpUtils) {
			httpUtils = new HttpUtils();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("car_ids", car_id);
		String url = "http://api.maintenance.example/car/care";
		// Passing this makes the response arrive in onSuccess, which hands the body to
		// pullJsonData.
		httpUtils.post("", url, params, this);
	}

	// 增加里程数
	public void addMile() {
		// Empty text counts as 0. Below 999900 the value grows by 100; otherwise it is set to
		// 999999. For example, 999850 becomes 999950 and 999900 becomes 999999.
		Integer mileage = 0;
		if (!et_mileage.getText().toString().equals("")) {
			mileage = Integer.parseInt(et_mileage.getText().toString());
		}
		if (mileage < 999900) {
			et_mileage.setText(String.valueOf(mileage + DEFAULT_MILEAGE_STEP));
		} else {
			et_mileage.setText(MILEAGE_MAX + "");
		}
		editNextMile();
	}

	// 减少里程数
	public void subtracrMile() {
		Integer mileage = 0;
		if (!et_mileage.getText().toString().equals("")) {
			mileage = Integer.parseInt(et_mileage.getText().toString());
		}
		// Above 100 the value drops by 100; otherwise it becomes 0. For example, 150 becomes 50
		// and 100 becomes 0.
		if (mileage > DEFAULT_MILEAGE_STEP) {
			et_mileage.setText(String.valueOf(mileage - DEFAULT_MILEAGE_STEP));
		} else {
			et_mileage.setText("0");
		}
		editNextMile();
	}

	// 更新距下次保养的剩余里程
	public void editNextMile() {
		// Empty text counts as 0. The result is the service mileage the database returns for
		// car_id and the entered value, minus the entered value, with negatives shown as 0. For
		// example, 15000 and 12300 show 2700km.
		Integer entered = 0;
		if (!et_mileage.getText().toString().equals("")) {
			// 所输入的里程数
			entered = Integer.parseInt(et_mileage.getText().toString());
		}
		// 找最近的一次保养信息
		Status status = new Status();
		status.setCarId(car_id);
		status.setMile(entered);
		Integer mileage = dbService.queryNextMile(status);
		mileage = mileage - entered;// 剩余公里数
		if (mileage < 0) {
			mileage = 0;
		}
		tv_nextkm.setText(mileage + "km");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.finish();
			break;
		case R.id.rl_add:
			addMile();
			break;
		case R.id.rl_subtract:
			subtracrMile();
			break;
		case R.id.tv_commit:
			setData();
			break;
		}
	}

	@Override
	public void onSuccess(String result, String url) {
		// The spinner is hidden on every callback. A null result means the request failed, so both
		// buttons are re-enabled.
		rl_progress.setVisibility(View.GONE);
		if (result != null) {
			pullJsonData(result);
		} else {
			ToastUtils.showToast(context, "网络异常");
			tv_back.setEnabled(true);
			tv_commit.setEnabled(true);
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	private static final int MILEAGE_MAX = 999999;
	private static final int DEFAULT_MILEAGE_STEP = 100;

	/**
	 * Expects a "status" field and a "data" object keyed by car id. Each car has a "list" object
	 * keyed by mileage strings and a "categories" object keyed by numeric ids.
	 */
	public void pullJsonData(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			Integer status = jsonObj.getInt("status");
			// Any status other than 1 returns without saving, with back and commit enabled again.
			if (status != 1) {
				tv_back.setEnabled(true);
				tv_commit.setEnabled(true);
				ToastUtils.showToast(context, "该车无法添加");
				return;
			}
			JSONObject data = jsonObj.getJSONObject("data");
			// Iterator得到所有的迭代器
			Iterator iterator = data.keys();
			List carIds = new ArrayList();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				carIds.add(key);
			}
			// 遍历所有车辆
			if (carIds.size() > 0) {
				for (int s = 0; s < carIds.size(); s++) {
					Product product = new Product();
					Status status2 = new Status();
					String car_id = carIds.get(s).toString();
					product.setCarId(car_id);
					status2.setCarId(car_id);
					JSONObject carPlan = data.getJSONObject(car_id);
					JSONObject mileEntries = carPlan.getJSONObject("list");
					Iterator mileIterator = mileEntries.keys();
					List mileKeys = new ArrayList();
					while (mileIterator.hasNext()) {
						mileKeys.add(mileIterator.next());
					}
					// Mileage keys are parsed to ints and sorted ascending, so Status entries are
					// added in increasing mileage order. A non-integer key throws and reaches the
					// catch block.
					int[] sortedMiles = new int[mileKeys.size()];
					for (int k = 0; k < mileKeys.size(); k++) {
						sortedMiles[k] = Integer.parseInt((String) mileKeys.get(k));
					}
					IntSorter.binaryInsertionSortInPlace(sortedMiles);
					if (mileKeys.size() > 0) {
						carMileList.clear();
						for (int k = 0; k < sortedMiles.length; k++) {
							JSONObject mileEntry = mileEntries.getJSONObject(String
									.valueOf(sortedMiles[k]));
							Integer mile = mileEntry.getInt("mile");
							JSONArray items = mileEntry.getJSONArray("items");
							Status status3 = new Status();
							status3.setCarId(carIds.get(s).toString());
							status3.setMile(mile);
							// Items are joined with commas and no trailing comma, so
							// ["oil","filter"] becomes "oil,filter". An empty array leaves items
							// unset.
							if (items.length() > 0) {
								StringBuffer sb = new StringBuffer();
								for (int l = 0; l < items.length(); l++) {
									if (items.length() == 1) {
										sb.append(items.get(l));
									} else {
										if (l == items.length() - 1) {
											sb.append(items.get(l));
										} else {
											sb.append(items.get(l) + ",");
										}
									}
								}
								status3.setItems(sb.toString());
							}
							carMileList.add(status3);
						}
					}
					JSONObject categories = carPlan.getJSONObject("categories");
					Iterator categoryIterator = categories.keys();
					List categoryIds = new ArrayList();
					while (categoryIterator.hasNext()) {
						categoryIds.add(categoryIterator.next());
					}
					if (categoryIds.size() > 0) {
						categorieList.clear();
						for (int i = 0; i < categoryIds.size(); i++) {
							JSONObject cate = categories.getJSONObject((String) categoryIds
									.get(i));
							String name = cate.getString("name");
							String pic = cate.getString("pic");
							Double price = cate.getDouble("price");
							Integer require = cate.getInt("is_require");
							Product product2 = new Product();
							// The category key becomes the product id and must parse as an int.
							product2.setId(Integer.parseInt((String) categoryIds.get(i)));// 保养项目ID
							product2.setCarId(carIds.get(s).toString());// 车型ID
							product2.setName(name);// 保养项目名称
							product2.setRequired(require);// 是否必换
							product2.setImage(pic);// 保养项目图标
							product2.setPrice(price);// 市场价格
							categorieList.add(product2);
						}
					}
				}
			}
			// The car is inserted and made AppData.selectedCar only after both lists are non-empty
			// and saveCarDetails succeeds. If either list is empty, nothing is saved and the car is
			// reported as not addable. Copies are passed, so later clears do not touch what was saved.
			if (categorieList.size() > 0 && carMileList.size() > 0) {
				if (dbService.saveCarDetails(new ArrayList(categorieList),
						new ArrayList(carMileList))) {
					dbService.insertCar(cars);
					// 当保养记录下载成功之后，才将汽车的id至为当前点击的车型id
					AppData.selectedCar = cars;
					this.finish();
					tv_back.setEnabled(true);
					SharedPrefUtils.put(context, "home",
							"true");
					SharedPrefUtils.put(context, "mine",
							"true");
					SharedPrefUtils.put(context, "post",
							"true");
					SharedPrefUtils.put(context, "counter",
							"true");
					SharedPrefUtils.put(context, "home_add",
							"true");
					SharedPrefUtils.put(context, "post_add",
							"true");
				} else {
					ToastUtils.showToast(context, "保养手册下载失败");
					Detail car = new Detail();
					car.setCarId(car_id);
					tv_back.setEnabled(true);
					tv_commit.setEnabled(true);
				}
			} else {
				tv_back.setEnabled(true);
				tv_commit.setEnabled(true);
				ToastUtils.showToast(context, "该车无法添加");
			}
		} catch (Exception e) {
			e.printStackTrace();
			tv_back.setEnabled(true);
			tv_commit.setEnabled(true);
			ToastUtils.showToast(context, "该车无法添加");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request made through httpUtils, then releases the binding made in onCreate.
		if (null != httpUtils) {
			httpUtils.cancel();
		}
		unbindService(conn);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls are paired, resume here and pause in onPause.
		com.umeng.analytics.MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(context);
	}

}
