/*
 * Maintenance calculator screen with a pager of saved cars plus a blank add-car page, the
 * categories the selected car can choose from, and two mileage fields. setData loads the cars and
 * settles AppData.selectedCar, setCarData builds the pager and its dot indicators, and
 * setRecordData fills the category rows for the selected car. Paging through MyListener changes
 * selectedCar and reruns setRecordData. Category picks collect in the shared AppData.carList,
 * which onDestroy clears, and commit checks the mileage range before opening RecordActivity.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.adapter.CounterPagerAdapter;
import com.cyteza.model.Detail;
import com.cyteza.model.Product;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.image.ImageLoader;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.AutoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintenance calculator. Shows saved cars in a pager, the categories offered for the selected
 * car id, and a mileage range that is passed on to RecordActivity.
 */
public class CounterActivity extends Activity implements View.OnClickListener {

	private Context context;
   
	private CarDao dbService;
	private CounterPagerAdapter pagerAdapter;
	
	private TextView tv_ensure;
	private AutoScrollViewPager vp_car;
	private EditText et_mile_large,et_mile_small;
	private RelativeLayout rl_back;
	private LinearLayout ll_car,ll_point,ll_categorie,ll_upkeep,ll_add;
	
	/**
	 * Detail cars read from the database, plus the trailing blank Detail that setCarData may
	 * append.
	 */
	private List list;
	/**
	 * Products offered for the selected car's car id, one row each in ll_categorie.
	 */
	private List categorieList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_counter);
		initView();
		setData();
	}

	public void initView() {
		context = this;
		dbService = new CarDaoImpl(context);
		et_mile_small = (EditText) findViewById(R.id.et_mile_small);
		et_mile_large = (EditText) findViewById(R.id.et_mile_large);
		ll_car = (LinearLayout) findViewById(R.id.ll_car);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		ll_categorie = (LinearLayout) findViewById(R.id.ll_categorie);
		ll_upkeep = (LinearLayout) findViewById(R.id.ll_upkeep);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		vp_car = (AutoScrollViewPager) findViewById(R.id.vp_car);
		tv_ensure = (TextView) findViewById(R.id.tv_ensure);
        tv_ensure.setOnClickListener(this);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

	}
	
	/**
	 * When the selected car has a car id, the pager jumps to the page whose id matches it. Without
	 * a car id it jumps to the last page, which is the blank add-car entry whenever fewer than five
	 * cars exist.
	 */
	public void setData(){
		// Each call rereads the database, so the blank page appended by setCarData is not
		// duplicated when onResume reloads.
		list = dbService.getAllCars();
		if(list.size()>0){
			// no car chosen yet: the pager opens on the first one
			if(AppData.selectedCar==null){
				AppData.selectedCar = (Detail) list.get(0);
			}
			// setCarData registers MyListener before the jumps below, so a jump that changes the
			// page also goes through onPageSelected.
			setCarData();
			if(AppData.selectedCar!=null&&AppData.selectedCar.carId!=null){
				for(int i =0;i<list.size();i++){
					// a car just added (MillageActivity) has no id yet: the last one of its model
					if(AppData.selectedCar.id==null?AppData.selectedCar.carId.equals(((Detail)list.get(i)).getCarId())
							:AppData.selectedCar.id.equals(((Detail)list.get(i)).getId())){
						vp_car.setCurrentItem(i);
					}
				}
			}else if(AppData.selectedCar!=null&&AppData.selectedCar.carId==null){
				// Example: three saved cars plus the blank entry make four pages, so item 3, the
				// add-car page, is shown.
				vp_car.setCurrentItem(list.size()-1);
			}
		}
	}
	
	public void setCarData(){
		// With five or more cars no blank page is added: four cars give five pages, and five cars
		// also give five pages, none of them blank.
		if(list.size()<5){
			// 添加新车图片
			Detail detail = new Detail();
			list.add(detail);
		}
		pagerAdapter = new CounterPagerAdapter(context, list,getLayoutInflater());
		vp_car.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		// One dot per page, kept in the same order as list so MyListener can index it by page
		// position.
		imageViews = new ImageView[list.size()];
		ll_point.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			imageView = new ImageView(context);
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					15, 15);
				// Dots are 15 by 15 pixels with side margins that shrink as pages grow: two pages
				// give 9, three or four give 7, five give 5.
				if (list.size() < 3) {
					margin.setMargins(9, 0, 9, 0);
				} else if(list.size()>=3&&list.size()<5){
					margin.setMargins(7, 0, 7, 0);
				}else{
					margin.setMargins(5, 0, 5, 0);
				}
			imageView.setLayoutParams(margin);
			imageViews[i] = imageView;
			// The first dot starts orange even when setData then jumps elsewhere; later selections
			// paint the chosen dot red.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.point_orange);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point_gray);
			}
			ll_point.addView(imageView);
		}
		vp_car.setOnPageChangeListener(new MyListener());
		// Fills the category rows for AppData.selectedCar, which setData has already set.
		setRecordData();
	}
	
    public void commit(){
    	String mile_small = et_mile_small.getText().toString();
    	String mile_large = et_mile_large.getText().toString();
    	// Empty fields default to the range 0 to 60000.
    	if(mile_small.equals("")){
    		mile_small = "0";
    	}
    	if(mile_large.equals("")){
    		mile_large = "60000";
    	}
    	// Integer.parseInt throws NumberFormatException on non-digit or out-of-range text, and
    	// nothing here catches it.
    	int small = Integer.parseInt(mile_small);
    	int large = Integer.parseInt(mile_large);
    	// Equal values fail too: 60000 and 60000 show the toast.
    	if(small>=large){
    		ToastUtils.showToast(context, "最小公里数不能等于大于最大公里数");
    		return;
    	}
    	// 输入校验
    	if(mile_small.length()>1&&mile_small.startsWith("0")){
    		ToastUtils.showToast(context, "最小公里数输入有误");
    		return;
    	}
    	if(mile_large.length()>1&&mile_large.startsWith("0")){
    		ToastUtils.showToast(context, "最大公里数输入有误");
    		return;
    	}
    	Intent intent = new Intent(context,RecordActivity.class);
    	// The mileage goes on as the validated strings, tagged with type "home".
    	intent.putExtra("type", "home");
    	intent.putExtra("mile_small", mile_small);
    	intent.putExtra("mile_large", mile_large);
    	startActivity(intent);
    }
	
	/**
	 * Needs AppData.selectedCar to be set. AppData.carList is rebuilt on every call, so switching
	 * cars clears the chosen categories. It stays null when the car has no car id.
	 */
	public void setRecordData(){
		String carId = AppData.selectedCar.getCarId();
		AppData.carList = null;
		if(carId!=null){
			// A real car shows the upkeep and car panels; the blank page (null car id) shows only
			// the add panel in the else branch.
			ll_add.setVisibility(View.GONE);
			ll_upkeep.setVisibility(View.VISIBLE);
			ll_car.setVisibility(View.VISIBLE);
			AppData.carList = new ArrayList<Integer>();
			categorieList = dbService.getOptionalCategories(carId);
			// Old rows are removed first so switching cars does not stack another car's
			// categories.
			ll_categorie.removeAllViews();
			if(categorieList.size()>0){
			for(int i =0;i<categorieList.size();i++){
				final Product product = (Product) categorieList.get(i);
				View view = getLayoutInflater().inflate(R.layout.activity_categorie_item, ll_categorie, false);
				RelativeLayout rl_check = (RelativeLayout) view.findViewById(R.id.rl_check);
				ImageView iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
				final ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				// Every row starts unchecked, matching the freshly emptied AppData.carList.
				iv_check.setBackgroundResource(R.drawable.icon_check);
				tv_name.setText(product.getName());
				ViewGroup.LayoutParams params = iv_logo.getLayoutParams();
				// The placeholder logo shows until ImageLoader fills in the product image at the
				// view's layout size.
				iv_logo.setImageResource(R.drawable.iv_shop_logo);
				ImageLoader.load(context, iv_logo, product.getImage(),params.width,params.height,true);
				ll_categorie.addView(view);
				rl_check.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Toggles the product's id in AppData.carList: tapping A then B gives [A,
						// B], and tapping A again gives [B] with A's check icon cleared.
						boolean unchosen = true;
						if(AppData.carList.size()>0){
							for(int i= 0;i<AppData.carList.size();i++){
								if(product.getId().equals(AppData.carList.get(i))){
									AppData.carList.remove(i);
									// 取消选中
									iv_check.setBackgroundResource(R.drawable.icon_check);
									unchosen = false;
								}
							}
							// 没有选中
							if(unchosen){
								AppData.carList.add(product.getId());
								iv_check.setBackgroundResource(R.drawable.icon_check_on);
							}
						}else{
							AppData.carList.add(product.getId());
							iv_check.setBackgroundResource(R.drawable.icon_check_on);
						}
					}
				});
			}
			}
		}else{
			ll_add.setVisibility(View.VISIBLE);
			ll_upkeep.setVisibility(View.GONE);
			ll_car.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// The flag is reset after the reload so later resumes keep the current page and picks.
		if(SharedPrefUtils.get(context, "counter", "").equals("true")){
			setData();
			SharedPrefUtils.put(context, "counter", "false");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
        	finish();
			break;
		case R.id.tv_ensure:
			MobclickAgent.onEvent(context, "MaintCalculator_shop_click");
			commit();
			break;
		}
	}
	
	
	class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				if (position == i) {
					imageViews[position].setBackgroundResource(R.drawable.point_red);
					// Selecting the blank add-car page makes selectedCar a Detail without car id,
					// so setRecordData switches to the add panel and leaves carList null.
					AppData.selectedCar = (Detail) list.get(position);
					setRecordData();
				} else if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.point_gray);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the chosen items are the calculator's own: Home's manual shows every item
		AppData.carList = null;
	}

	/**
	 * Dot views rebuilt by setCarData; MyListener reads imageViews, whose length equals the page
	 * count.
	 */
	ImageView imageView;
	ImageView[] imageViews;
}
