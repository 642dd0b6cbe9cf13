/*
 * Lets the user pick a city from an alphabetized list while also recording the device's
 * coordinates. onCreate binds the views, then fills the list from the local database or, when the
 * database holds no cities, from a network request. That request's JSON reply arrives in
 * onSuccess, and pullJsonData parses it, shows it and saves it. At the same time an AMap location
 * request starts: the first fix writes lng and lat into shared preferences and stops updates, and
 * a 12-second Handler callback to run stops them if no fix came. A pick is returned through
 * setResult(id, name), which ends the activity with result code 101.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.cyteza.R;
import com.cyteza.adapter.CityAdapter;
import com.cyteza.model.Address;
import com.cyteza.common.CharacterParser;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.CityComparator;
import com.cyteza.widget.ClearEditText;
import com.cyteza.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityActivity extends Activity implements View.OnClickListener,AMapLocationListener ,HttpCallback,Runnable{
	
	private Context context;
	private RelativeLayout rl_back;
	private HttpUtils httpUtils;
	private RelativeLayout rl_progress;
    private ClearEditText mClearEditText;
	private CarDao dbService;
	
	/**
	 * Raw list of Address items, replaced as a whole by setData or pullJsonData.
	 */
	private List cityList;
	private CityComparator pinyinComparator;
	CityAdapter adapter;
    private CharacterParser characterParser;
    private SideBar sideBar;
    private TextView tv_dl;
    ListView lv_city;
    /**
     * Static handle to the most recently created CityActivity, assigned in initView and not
     * cleared anywhere in this class.
     */
    public static CityActivity instance = null;
    private final int SECOND_REQUEST_CODE = 2;
    
    private LocationManagerProxy aMapLocManager = null;
    private AMapLocation aMapLocation;// 用于判断定位超时
    /**
     * Created with the activity on the main thread, so the delayed run callback also executes
     * there.
     */
    private Handler localHandler = new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_city);
    	initView();
    	setData();
    	initLocationManage();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(httpUtils!=null){
			httpUtils.cancel();
		}
	}

	private void initView() {
		context = this;
		instance = this;
		dbService = new CarDaoImpl(context);
		
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		lv_city = (ListView) findViewById(R.id.lv_city);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		tv_dl = (TextView) findViewById(R.id.tv_dl);
		sideBar.setTextView(tv_dl);
		// The side bar shows the touched letter in tv_dl, handed over just above, and asks the
		// adapter for that letter's first row.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter != null ? adapter.getPositionForSection(s.charAt(0)) : -1;
				// -1 means no list yet (the cities loading, or their load failed) or no city under the
				// touched letter, so the list keeps its position.
				if (position != -1) {
					lv_city.setSelection(position);
				}

			}
		});
    }

	private void setData() {
		// 首先从数据库获取
		cityList = dbService.getCities();
		// Only an empty database result sends the request, so cities saved once by pullJsonData
		// are reused on later visits without the network.
		if(cityList.size()>0){
			// 更新到listview
			adapter = new CityAdapter(cityList, context, getLayoutInflater());
			lv_city.setAdapter(adapter);
		}else{
			setCityData();
		}
	}
	
	private void setCityData(){
	    // The spinner stays up until onSuccess or pullJsonData hides it.
	    rl_progress.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		if(httpUtils==null){
			httpUtils = new HttpUtils();
		}
		// Posts with an empty parameter map; the reply comes back to onSuccess because this
		// activity is the HttpCallback.
		httpUtils.post("", "http://app.example/regions/list", map, this);
	}
	
	private void initLocationManage(){
		aMapLocManager = LocationManagerProxy.getInstance(context);
		// Asks the "lbs" provider for updates at most every 2000 ms or 10 m of movement, delivered
		// to onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates(
				"lbs", 2000L, 10.0F, this);
		localHandler.postDelayed(this, 12000L);// 设置超过12秒还没有定位到就停止定位
	}
	
	/**
	 * Reads each city's name, id, is_hot, pinyin_initial and letter into an Address. A missing field or bad JSON throws and is
	 * caught before the adapter is replaced, so the list on screen stays as it was. Cities are
	 * saved only after the whole array parses. The spinner is hidden either way.
	 */
	public void pullJsonData(String json){
	        try {
	            cityList = new ArrayList<Address>();
	            JSONObject jsonRoot = new JSONObject(json);
	            JSONArray jsonArray = (JSONArray) jsonRoot.get("data");
	            for(int i=0;i<jsonArray.length();i++){
	                JSONObject jsonCity = jsonArray.getJSONObject(i);
	                String name = jsonCity.getString("name");
	                String pinyin_initial = jsonCity.getString("pinyin_initial");
	                String id = jsonCity.getString("id");
	                String is_hot = jsonCity.getString("is_hot");
	                String letter = jsonCity.getString("letter");
	                Address address = new Address();
	                address.setName(name);
	                address.setId(id);
	                address.setHot(is_hot);
	                address.setPinyinInitial(pinyin_initial);
	                address.setLetter(letter);
	                cityList.add(address);
	            }
	            adapter = new CityAdapter(cityList, context, getLayoutInflater());
	            lv_city.setAdapter(adapter);
	            dbService.saveCities(cityList);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        rl_progress.setVisibility(View.GONE);
	 }
	
    public void back(View view) {
        finish();
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onSuccess(String json,String cache) {
		// Hidden here as well as in pullJsonData; a null reply only shows a toast, so the list
		// keeps whatever it had, which is nothing when the database was empty.
		rl_progress.setVisibility(View.GONE);
		if(json!=null){
            pullJsonData(json);
		}else{
			ToastUtils.showToast(context, "网络访问异常");
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_back:
			finish();
			break;
		}
		
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			aMapLocation = amapLocation;// 判断超时机制
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			String cityCode = "";
			String desc = "";
			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			// Coordinates are stored as strings, for example 116.39 becomes "116.39"; cityCode and
			// desc are read but not stored.
			SharedPrefUtils.put(context, "lng", String.valueOf(geoLng));
			SharedPrefUtils.put(context, "lat", String.valueOf(geoLat));
			// One fix is enough, so updates stop right after the first non-null location.
			stopLocation();// 销毁掉定位
		}
	}

	@Override
	public void run() {
		// aMapLocation stays null until a fix arrives, so the 12-second check stops updates only
		// when none came; after a fix, stopLocation has already run.
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}
	
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		// Nulling the manager makes a second stopLocation call, from run or a late fix, do
		// nothing.
		aMapLocManager = null;
	}
	
	/**
	 * Reuses the launching intent, adds the city's id and name as extras, returns them with result
	 * code 101 and closes the activity.
	 */
	public void setResult(String id,String name){
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("id",id);
		bundle.putString("name",name);
		intent.putExtras(bundle);
		setResult(101, intent);
		finish();
	}


}
