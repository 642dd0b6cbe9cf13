/*
 * Builds the "mine" screen: on create it reads the stored user id, name and avatar from shared
 * preferences, fills the header, then rebuilds a row of saved cars from the local car database.
 * Each car tile can be long-pressed to reveal its delete button, and the edit toggle shows or
 * hides those buttons across tiles, with notEditing tracking the mode. After the car tiles are
 * added, a trailing tile that opens the brand picker is appended when the row holds fewer than
 * five children. onResume reloads the user fields and rebuilds the car row only when the "mine"
 * preference flag reads "true"; message, order and favorite rows open the login screen when no uid
 * is stored.
 */
package com.cyteza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.adapter.CarPagerAdapter2;
import com.cyteza.model.Detail;
import com.cyteza.common.EmojiTextView;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.common.StringUtils;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.image.ImageLoader;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/*-----------------------------------------------------------------------------------------
 * 我的
 * ----------------------------------------------------------------------------------------*/

public class MineActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_user, rl_car, rl_favorite, rl_message, rl_order,
			rl_about, rl_root, rl_delete, rl_edit;
	private LinearLayout ll_car;
	private EmojiTextView tv_user;
	private TextView tv_carName, tv_edit;
	private String car_id, uid, u_name, avatar;
	private CircleImageView iv_user;
	private LayoutInflater inflater;
	private CarDao dbService;
	/**
	 * Raw list of Detail objects from getAllCars; child i of ll_car is built from element i, and
	 * delete relies on that match.
	 */
	private List list;
	Context context;
	private String isAddCar;
	private CarPagerAdapter2 adapter;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at zero, so
	 * the first press always shows the hint.
	 */
	private long mExitTime;

	/**
	 * True while delete buttons are hidden; edit() flips it and cancleEdit() forces it back to
	 * true.
	 */
	public boolean notEditing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		context = this;
		// initData must run before initView, which reads uid, u_name and avatar to fill the
		// header.
		initData();
		initView();
		setCarData();
	}

	// 初始化数据
	public void initData() {
		car_id = SharedPrefUtils.get(context, "car_id", "").toString();
		uid = SharedPrefUtils.get(context, "uid", "").toString();
		u_name = SharedPrefUtils.get(context, "u_name", "").toString();
		avatar = SharedPrefUtils.get(context, "avatar", "").toString();
	}

	// 初始化视图
	public void initView() {

		inflater = getLayoutInflater();

		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		rl_root.setOnClickListener(this);

		rl_user = (RelativeLayout) findViewById(R.id.rl_user);
		rl_user.setOnClickListener(this);

		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_about.setOnClickListener(this);

		rl_edit = (RelativeLayout) findViewById(R.id.rl_edit);
		rl_edit.setOnClickListener(this);

		rl_car = (RelativeLayout) findViewById(R.id.rl_car);
		rl_car.setOnClickListener(this);

		rl_favorite = (RelativeLayout) findViewById(R.id.rl_favorite);
		rl_favorite.setOnClickListener(this);

		rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		rl_message.setOnClickListener(this);

		rl_order = (RelativeLayout) findViewById(R.id.rl_order);
		rl_order.setOnClickListener(this);

		ll_car = (LinearLayout) findViewById(R.id.ll_car);

		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);

		tv_edit = (TextView) findViewById(R.id.tv_edit);

		tv_user = (EmojiTextView) findViewById(R.id.tv_user);
		tv_carName = (TextView) findViewById(R.id.tv_carName);

		iv_user = (CircleImageView) findViewById(R.id.iv_user);

		tv_edit.setTextColor(getResources().getColor(R.color.tv3));

		// An empty stored uid is treated as logged out, so the car label is hidden and the name
		// shows the login prompt.
		if (uid.equals("")) {
			tv_user.setText("请登录");
			tv_carName.setVisibility(View.GONE);
		} else {
			tv_carName.setVisibility(View.VISIBLE);
			tv_user.setText(StringUtils.formatName(u_name));
			ImageLoader.load(context, iv_user, avatar, 150, 150, true);
			// The car label shows brand plus series only when a car is selected and its carId is
			// non-null; both other cases show the choose-a-car prompt.
			if (AppData.selectedCar == null) {
				tv_carName.setText("请选择车型");
			} else if (AppData.selectedCar.carId != null) {
				tv_carName.setText(AppData.selectedCar.getBrandName()
						+ AppData.selectedCar.getSeriesName());
			} else {
				tv_carName.setText("请选择车型");
			}
		}

	}

	// 车型
	public void setCarData() {
		// 初始化设置添加车辆的状态
		SharedPrefUtils.put(context, "addCar", "false");

		// 查询所有车型
		dbService = new CarDaoImpl(context);
		list = dbService.getAllCars();

		// With an empty list nothing here runs, so the row keeps whatever visibility the layout or
		// delete() left it in.
		if (list.size() > 0) {
			// Old tiles are cleared first so that repeated calls from onResume or delete do not
			// duplicate them.
			ll_car.removeAllViews();
			rl_car.setVisibility(View.GONE);
			ll_car.setVisibility(View.VISIBLE);
			rl_delete.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				// The loop position is captured for the delete listener, so each tile deletes the
				// list entry at its build-time index.
				final int index = i;
				View convertView = getLayoutInflater().inflate(R.layout.image,
						ll_car, false);
				ImageView iv_car = (ImageView) convertView
						.findViewById(R.id.iv_car);
				TextView tv_car = (TextView) convertView
						.findViewById(R.id.tv_car);
				final ImageView iv_edit = (ImageView) convertView
						.findViewById(R.id.iv_edit);
				tv_car.setText(((Detail) list.get(i)).getBrandName()
						+ ((Detail) list.get(i)).getSeriesName());
				ImageLoader.load(context, iv_car,
						((Detail) list.get(i)).getBrandUrl(), 150, 150, true);

				// The long press only reveals this tile's delete button; returning false leaves
				// the event unconsumed.
				iv_car.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						iv_edit.setVisibility(View.VISIBLE);
						return false;
					}
				});

				// 删除车辆
				iv_edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delete(index);
					}
				});
				ll_car.addView(convertView);
			}

			// Counts children after the car tiles are added: with 3 cars the count is 3, so the
			// add tile makes 4; with 5 cars no add tile is appended.
			if (ll_car.getChildCount() < 5) {
				addCarView();
			}
		}
	}

	// 添加车型
	public void addCarView() {
		View convertView = getLayoutInflater().inflate(R.layout.image,
				ll_car, false);//inflater返回的是一个布局视图给convertView
		ImageView iv_car = (ImageView) convertView.findViewById(R.id.iv_car);
		TextView tv_car = (TextView) convertView.findViewById(R.id.tv_car);
		tv_car.setText("添加车型");
		iv_car.setBackgroundResource(R.drawable.add_car);
		iv_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, BrandsActivity.class);
				intent.putExtra("type", "home");
				context.startActivity(intent);
			}
		});
		ll_car.addView(convertView);
	}

	// 删除车辆
	public void delete(int index) {
		// A fresh Detail carrying only the carId and id of the chosen entry is passed to
		// deleteCar.
		String carId = ((Detail) list.get(index)).getCarId();
		Detail car = new Detail();
		car.setCarId(carId);
		car.setId(((Detail) list.get(index)).getId());
		boolean isSuccess = dbService.deleteCar(car);
		// On success other screens are flagged through the "home" and "post" preferences; on
		// failure nothing on screen changes.
		if (isSuccess) {
			// 标记其他页面需要刷新
			SharedPrefUtils.put(context, "home", "true");
			SharedPrefUtils.put(context, "post", "true");
			// Reloads from the database so the list reflects the deletion before a new selected
			// car is picked.
			list = dbService.getAllCars();
			// When cars remain, the last one in the reloaded list becomes AppData.selectedCar and
			// the label is updated from it.
			if (list.size() > 0) {
				// 选择最后一辆车型作为选中车型
				AppData.selectedCar = (Detail) list.get(list.size() - 1);
				if (AppData.selectedCar == null) {
					tv_carName.setText("请选择车型");
				} else if (AppData.selectedCar.carId != null) {
					tv_carName.setText(AppData.selectedCar.getBrandName()
							+ AppData.selectedCar.getSeriesName());
				} else {
					tv_carName.setText("请选择车型");
				}
			} else {
				tv_carName.setText("请选择车型");
			}
			// Removes the tile at the same index the deleted entry had.
			if (ll_car.getChildAt(index) != null) {
				ll_car.removeViewAt(index);
			}
			if (list.size() == 4) {
				addCarView();
			}
			// With no cars left the tile row is swapped for the single add-car row; setCarData
			// skips an empty list, so this state stays.
			if (list.size() == 0) {
				ll_car.setVisibility(View.GONE);
				rl_car.setVisibility(View.VISIBLE);
				rl_delete.setVisibility(View.GONE);
			}
			// Clears and rebuilds the whole row from the reloaded list, reindexing every delete
			// listener.
			setCarData();//刷新
			// Hides the delete buttons on the freshly built tiles and resets the toggle label.
			cancleEdit();
		}
	}

	// 编辑
	public void edit() {
		if (notEditing) {
			notEditing = false;
			tv_edit.setText("完成");
			tv_edit.setTextColor(getResources().getColor(R.color.header));
			// Loops over list.size() children only, so the trailing add tile, built from the same
			// layout, keeps its delete button hidden.
			for (int i = 0; i < list.size(); i++) {
				ImageView iv_edit = (ImageView) ll_car.getChildAt(i)
						.findViewById(R.id.iv_edit);
				iv_edit.setVisibility(View.VISIBLE);
			}
		} else {
			notEditing = true;
			tv_edit.setText("编辑");
			tv_edit.setTextColor(getResources().getColor(R.color.tv3));
			for (int i = 0; i < list.size(); i++) {
				ImageView iv_edit = (ImageView) ll_car.getChildAt(i)
						.findViewById(R.id.iv_edit);
				iv_edit.setVisibility(View.GONE);
			}
		}
	}

	public void cancleEdit() {
		notEditing = true;
		tv_edit.setText("编辑");
		tv_edit.setTextColor(getResources().getColor(R.color.tv3));
		// Walks every child, including the add tile, since each inflated tile has an iv_edit view.
		for (int i = 0; i < ll_car.getChildCount(); i++) {
			ImageView iv_edit = (ImageView) ll_car.getChildAt(i).findViewById(
					R.id.iv_edit);
			iv_edit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		// 车型
		case R.id.rl_car:
			intent = new Intent(context, BrandsActivity.class);
			intent.putExtra("type", "home");
			context.startActivity(intent);
			break;

		// 登录
		case R.id.rl_user:
			// Uid is reread on each click because a login may have happened since onCreate.
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			if (uid.equals("")) {
				intent = new Intent(context, LoginActivity.class);
				// Login is started for a result with code 104, which onActivityResult handles.
				startActivityForResult(intent, 104);
			} else {
				intent = new Intent(context, UserInfoActivity.class);
				context.startActivity(intent);
			}

			break;

		// 空白
		case R.id.rl_root:
			// Tapping the empty background leaves edit mode.
			cancleEdit();
			break;

		// 编辑
		case R.id.rl_edit:
			edit();
			break;

		// 消息
		case R.id.rl_message:
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			if (uid.equals("")) {
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(context, MessageActivity.class);
				context.startActivity(intent);
			}
			break;

		// 订单
		case R.id.rl_order:
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			if (uid.equals("")) {
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(context, ShopOrderListAcitivity.class);
				context.startActivity(intent);
			}
			break;

		// 商城收藏夹
		case R.id.rl_favorite:
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			if (uid.equals("")) {
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(context, ShopFavoriteAcitivity.class);
				context.startActivity(intent);
			}
			break;

		// 关于
		case R.id.rl_about:
			intent = new Intent(context, AboutActivity.class);
			intent.putExtra("url", "http://app.autoservice.example/about/index");
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to this screen leaves edit mode first.
		cancleEdit();
		MobclickAgent.onResume(context);
		uid = SharedPrefUtils.get(context, "uid", "").toString();
		u_name = SharedPrefUtils.get(context, "u_name", "").toString();
		avatar = SharedPrefUtils.get(context, "avatar", "").toString();
		// An empty avatar shows the default drawable; otherwise the image is loaded at the view's
		// layout width and height.
		if (avatar.equals("")) {
			iv_user.setImageResource(R.drawable.user_image);
		} else {
			ViewGroup.LayoutParams params = iv_user.getLayoutParams();
			ImageLoader.load(context, iv_user, avatar, params.width,
					params.height, true);
		}
		if (uid.equals("")) {
			tv_user.setText("请登录");
			tv_carName.setVisibility(View.GONE);
		} else {
			tv_carName.setVisibility(View.VISIBLE);
			tv_user.setText(StringUtils.formatName(u_name));
			if (AppData.selectedCar == null) {
				tv_carName.setText("请选择车型");
			} else if (AppData.selectedCar.carId != null) {
				tv_carName.setText(AppData.selectedCar.getBrandName()
						+ AppData.selectedCar.getSeriesName());
			} else {
				tv_carName.setText("请选择车型");
			}
		}

		// The "mine" flag is reset to "false" before rebuilding, so one set flag causes exactly
		// one rebuild.
		String car = SharedPrefUtils.get(context, "mine", "").toString();
		if (car.equals("true")) {
			SharedPrefUtils.put(context, "mine", "false");
			setCarData();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks every touch that reaches the activity as handled.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 104 refreshes the avatar, rereading uid and avatar from preferences.
		switch (resultCode) {
		case 104:
			uid = SharedPrefUtils.get(context, "uid", "").toString();
			avatar = SharedPrefUtils.get(context, "avatar", "").toString();
			ViewGroup.LayoutParams params = iv_user.getLayoutParams();
			ImageLoader.load(context, iv_user, avatar, params.width,
					params.height, true);
			break;
		default:
			break;
		}
	}

	// 两秒内连按两次返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: mExitTime is 0 on the first press, so the gap exceeds 2000 and the hint
			// shows; a second press 1500 ms later takes the else branch and ends the process.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtils.showToast(context, "再按一次，退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				stopAndFinish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes the activity, then terminates the whole process.
	 */
	private void stopAndFinish() {
		finish();
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the analytics onResume call so the session is closed on each pause.
		MobclickAgent.onPause(context);
	}

}
