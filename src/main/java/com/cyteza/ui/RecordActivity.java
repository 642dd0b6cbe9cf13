/*
 * Shows a car's maintenance schedule by reading car and mileage details either from the selected
 * car in AppData or from intent extras, then loading per-mileage rows from the local database.
 * When no mileage range was passed and the database has nothing for the car, it parses a stored
 * response or posts a request, saves the parsed mileage rows and categories through the DAO, and
 * reads them back. Every load path ends by posting a message to XListHandler, which binds the list
 * to a fresh adapter on the main thread: what=1 after a load, what=2 after a failure.
 * Pull-to-refresh clears the stored response and repeats the load.
 */
package com.cyteza.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.adapter.RecordAdapter;
import com.cyteza.model.Cart;
import com.cyteza.model.Product;
import com.cyteza.model.Status;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.image.ImageLoader;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.IntSorter;
import com.cyteza.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保养记录页面
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener,HttpCallback,XListView.OnXListViewListener {
	private ImageView iv_line,iv_car;
	/**
	 * Rows returned by getMileItems; setPrice casts each element to Cart, and the handler passes
	 * the list to the adapter.
	 */
	private List list;
	private XListView xListView;	
	private TextView tv_name,tv_mile,tv_price,tv_share;
	private RelativeLayout rl_back,rl_mile,rl_progress,rl_dialog;
	private Context context;	
	private HttpUtils httpUtils;
	private Handler handler;	
	private CarDao dbService;	
	private RecordAdapter adapter; //适配器
	private LayoutInflater inflater;
	/**
	 * type chooses where car data comes from, and is also handed to the adapter; "home" means the
	 * car selected in AppData.
	 */
	private String content,car_id,type;
	/**
	 * mile_small and mile_large are set only for the "home" entry; mile_small decides whether the
	 * mileage row is shown and whether the network fallback can run.
	 */
	private String series_name=null, brand_name=null,brand_url=null,mile_small=null,mile_large=null; //车系，品牌及里程数
	private Integer pageNo = 1;
	private Integer pageCount = 10;
	/**
	 * Filled by pullJsonData and written to the database together with categorieList in one
	 * saveCarDetails call.
	 */
	private List carMileList = new ArrayList();	
	private List categorieList = new ArrayList();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);		
		
		// Order matters: initData fills brand_url and mile_small for initView, and setData needs
		// the handler and rl_progress that initView creates.
		initData();
		initView();	
		setData();//获取数据
			
	}
	
	/**
	 * 提取上个页面传来的数据
	 */
	public void initData(){
		content ="分享";
		context = this;
		MobclickAgent.onEvent(context,"Solution_PV");
		dbService = new CarDaoImpl(context);
		type = this.getIntent().getStringExtra("type");
		// equals is called on the extra, so every caller must pass "type".
		if(type.equals("home")){//从首页进入
			car_id = AppData.selectedCar.getCarId();
			mile_small = this.getIntent().getStringExtra("mile_small");
			mile_large = this.getIntent().getStringExtra("mile_large");
			series_name =AppData.selectedCar.getSeriesName();	
			brand_url =AppData.selectedCar.getBrandUrl();	
			brand_name =AppData.selectedCar.getBrandName();	
		}else{
			// These extras carry no mileage range, so mile_small stays null and the whole schedule
			// is loaded.
			car_id = this.getIntent().getStringExtra("car_id");
			series_name = this.getIntent().getStringExtra("series_name");
			brand_name = this.getIntent().getStringExtra("brand_name");
			brand_url = this.getIntent().getStringExtra("brand_url");
		}
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		inflater = getLayoutInflater();
		list = new ArrayList();
		rl_progress = (RelativeLayout)findViewById(R.id.rl_progress);
		rl_mile = (RelativeLayout)findViewById(R.id.rl_mile);
		rl_dialog = (RelativeLayout)findViewById(R.id.rl_dialog);
		rl_dialog.setOnClickListener(this);
		iv_line = (ImageView)findViewById(R.id.iv_line1);
		iv_car = (ImageView)findViewById(R.id.iv_car);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_mile = (TextView)findViewById(R.id.tv_mile);
		tv_price = (TextView)findViewById(R.id.tv_price);
		tv_share =  (TextView)findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		handler = new XListHandler();
		xListView = (XListView)findViewById(R.id.xlistview);	
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.hideFooter();
		//图片缩放
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_car.getLayoutParams();
		// The logo is requested at the fixed width and height from iv_car's layout params.
		int width = params.width;//宽度
		int height = params.height;//高度
		ImageLoader.load(context, iv_car, brand_url, width, height, true);
		if(brand_name!=null){
			// Brand and series are joined without a separator, e.g. "A" and "B" show "AB".
			tv_name.setText(brand_name+series_name);
		}else{
			tv_name.setText(series_name);
		}
		
		if(mile_small!=null){
			rl_mile.setVisibility(View.VISIBLE);
			// E.g. 5000 and 10000 show "5000-10000km".
			tv_mile.setText(mile_small+"-"+mile_large+"km");
			iv_line.setVisibility(View.VISIBLE);
		}else{
			rl_mile.setVisibility(View.GONE);
			iv_line.setVisibility(View.GONE);
		}
		
	}	
	
	/**
	 * 获取数据
	 */	
	public void setData(){
		list = dbService.getMileItems(car_id,mile_small,mile_large);
		// With a mileage range the database result is shown as is, even when empty; only the full
		// schedule falls back to the network.
		if(mile_small==null){
			if(list.size()>0){
				setLocalData();
			}else{
				if(httpUtils == null){
					httpUtils = new HttpUtils();
				}
				rl_progress.setVisibility(View.VISIBLE);
				HashMap params = new HashMap();
				params.put("car_ids", car_id);
				// A response stored under the request address plus the car id is parsed instead of
				// posting; onRefresh resets this entry so the next load posts again.
				String cachedPlan = SharedPrefUtils.get(context, "http://app.carservice.example/car/care" + car_id, "").toString();
				if(cachedPlan.equals("")){
					// The "record" tag comes back as the method argument of onSuccess.
					httpUtils.post("record","http://app.carservice.example/car/care",params,this);	
				}else{			
					pullJsonData(cachedPlan);
				}				
			}
		}else{
			setLocalData();
		}		
	}	
	
	/**
	 * 获取本地缓存的数据
	 */		
	public void setLocalData(){		
		// setPrice reads AppData.carList, so the price label is only updated when that list
		// exists.
		if(AppData.carList!=null){			
			setPrice();
		}
		// The adapter is bound in handleMessage rather than here, so every load path updates the
		// list the same way.
		Message message = new Message();
		message.what=1;
		handler.sendMessage(message);		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rl_back: 
				//点击返回键
				this.finish();
				break;
			
			case R.id.tv_share://分享			
				Intent it = new Intent(context,ShareActivity.class);
				it.putExtra("content", content);
				it.putExtra("url", "http://www.baidu.com/");
				it.putExtra("imageType", "1");
				startActivity(it);
				
				break;
			case R.id.rl_dialog://弹框
				showDialog();
				break;
		}
	}

	@Override
	public void onSuccess(String data, String method) {
		// The spinner is hidden in both cases; a null body is treated as a failed request and
		// shows the network-error footer.
		rl_progress.setVisibility(View.GONE);
		if(data!=null){
			pullJsonData(data);
		}else{
			Message message = new Message();
			message.what=2;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 对网络数据进行解析
	 * @param data
	 */
	public void pullJsonData(String data){		
		try {
			// Expected shape: status, then data keyed by car id; each car holds "list" keyed by
			// mileage with mile and items, and "categories" keyed by numeric id with name, pic,
			// price and is_require.
			JSONObject jsonObject = new JSONObject(data);
			Integer status= jsonObject.getInt("status");	
			if(status == 1){
				jsonObject = jsonObject.getJSONObject("data");
				Iterator<String> iterator = jsonObject.keys();
		        List carIds = new ArrayList();		        
		        while(iterator.hasNext()){
		        	carIds.add(iterator.next());			        
		        }		       
		        if(carIds.size()>0){
		        	carMileList.clear();
		        	for (int i = 0; i < carIds.size(); i++) {
		        		Product pro = new Product();		        		
		        		Status sta = new Status();
		        		String strCarId = carIds.get(i).toString();
		        		pro.setCarId(strCarId);
		        		sta.setCarId(strCarId);
		        		JSONObject carPlan = jsonObject.getJSONObject(strCarId);
		        		JSONObject mileEntries = carPlan.getJSONObject("list");
		        		 Iterator<String> mileIterator = mileEntries.keys();
				         List mileKeys = new ArrayList();
				         while(mileIterator.hasNext()){
				        	 mileKeys.add(mileIterator.next());
				         }
				         // Mileage keys are parsed and sorted ascending so rows are stored in
				         // mileage order, e.g. keys "10000","5000" become [5000,10000]; a
				         // non-numeric key throws into the catch below.
				         int[] sortedMiles = new int[mileKeys.size()];
				         for(int j=0;j<mileKeys.size();j++){
				        	 sortedMiles[j] = Integer.parseInt((String) mileKeys.get(j));					        	
				         }
				         IntSorter.binaryInsertionSortInPlace(sortedMiles);
				         if(mileKeys.size()>0){
				        	 categorieList.clear();
				        	 for(int m=0; m<sortedMiles.length;m++){
				        		 JSONObject mileEntry = mileEntries.getJSONObject(String.valueOf(sortedMiles[m]));
				        		 Integer mile = mileEntry.getInt("mile");
				        		 JSONArray array = mileEntry.getJSONArray("items");	
				        		 Status sta2 = new Status();
				        		 sta2.setCarId(carIds.get(i).toString());
				        		 sta2.setMile(mile);
				        		 if(array.length()>0){
				        			 StringBuffer sb = new StringBuffer(); 
				        			 // Items are joined with commas, e.g. ["a","b"] gives "a,b"; a
				        			 // single item gets no comma and an empty array leaves items
				        			 // unset.
				        			 for(int n=0;n<array.length();n++){
				        				 if(array.length()==1){
				        					 sb.append(array.get(n));
				        				 }else{
				        					if(n == array.length()-1){
						        				sb.append(array.get(n));					        				
						        			}else{
						        				sb.append(array.get(n)+",");					        				
						        			}				
				        				 }					        			
				        			}
				        			sta2.setItems(sb.toString());
				        		 }
				        		 carMileList.add(sta2);
				        	 }					        	
				         }					         
				        					         
				         // Each category becomes a Product whose id is the parsed category key and
				         // whose required flag is is_require.
				         JSONObject categories = carPlan.getJSONObject("categories");
				         Iterator<String> categoryIterator = categories.keys();
				         List categoryIds = new ArrayList();
				         while(categoryIterator.hasNext()){
				        	 categoryIds.add(categoryIterator.next());
				        }
				         if(categoryIds.size()>0){
				        	 categorieList.clear();
				        	 for(int k=0;k<categoryIds.size();k++){
				        		 JSONObject category = categories.getJSONObject((String) categoryIds.get(k));
				        		 String name = category.getString("name"); //名称
				        		 String pic = category.getString("pic"); //图片
				        		 Double price = category.getDouble("price"); //价格
				        		 Integer is_require = category.getInt("is_require"); //是否必选
				        		 Product pro2 = new Product();
					        	 pro2.setId(Integer.parseInt((String) categoryIds.get(k)));
					        	 pro2.setCarId(carIds.get(i).toString());
								 pro2.setName(name);
		        				 pro2.setRequired(is_require);		        				
		        				 pro2.setImage(pic);
		        				 pro2.setPrice(price);
		        				 categorieList.add(pro2);
				        	 } 
				         }				         					          
					}
				}		
				//判断应该存的数据是否为空
				if(categorieList.size()>0&&carMileList.size()>0){						
					dbService.saveCarDetails(categorieList, carMileList); 
					rl_progress.setVisibility(View.GONE);
				}				
			}
		} catch (Exception e) {
			// Any JSON or number error posts what=2 and returns before the re-read, so list keeps
			// the earlier database result.
			e.printStackTrace();
			Message message = new Message();
			message.what=2;
			handler.sendMessage(message);
			return;
		}
		// A status other than 1 also reaches here; the adapter always shows rows read back from
		// the database, not the parsed lists.
		list = dbService.getMileItems(car_id,mile_small,mile_large);
		Message message = new Message();
		message.what=1;
		handler.sendMessage(message);			
	}
	
	@Override
	public Context getContext() {
		return context;
	}
	
	/**
	 * Created in initView on the main thread, so handleMessage runs on the UI thread even when
	 * pullJsonData is called from a network callback.
	 */
	class XListHandler extends Handler{
			
			@Override
			public void handleMessage(Message msg) {				
				switch(msg.what){					
				case 1: //服务器端返回数据后使用适配器加载数据						
					// Each message builds a new adapter that replaces the previous one; a null or
					// empty list shows the nothing footer.
					adapter = new RecordAdapter(list,context,inflater,dbService,car_id,type);					
					xListView.setAdapter(adapter);
					xListView.showNormalFooter();
					xListView.setVisibility(View.VISIBLE);
					xListView.stopRefresh();					
					if(list==null||list.size()==0){
						xListView.showNothingFooter();						
					}
					break;				 
				case 2: //请求失败
					// On failure the current list is still bound, so rows already in the database
					// stay visible.
					adapter = new RecordAdapter(list,context,inflater,dbService,car_id,type);					
					xListView.setAdapter(adapter);
					xListView.setVisibility(View.VISIBLE);
					xListView.stopRefresh();
					xListView.showNetworkErrorFooter();
					break;
					
				}
			}
			
	}

	@Override
	public void onRefresh() {
		// Refresh acts only after the list has been shown once by the handler; clearing
		// AppData.items and the stored response makes setData post a new request when the database
		// is empty.
		if (xListView.getVisibility() == View.VISIBLE) {	
			AppData.items = null;
			SharedPrefUtils.put(context, "http://app.carservice.example/car/care" + car_id, "");
			setData();
		}	
		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * 弹出对话框
	 */		
	public void showDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show() runs before setContentView so the custom layout is placed into the live dialog
		// window, which is then sized to the full display.
		dialog.show();
		 Window window = dialog.getWindow();  
		 window.setContentView(R.layout.activity_dialog_record);  
		 WindowManager windowManager = window.getWindowManager();  
		 Display display = windowManager.getDefaultDisplay();   
		  
		 WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();   
		  	 
		 lp.width = display.getWidth(); //设置宽度   
		 lp.height = display.getHeight();
		 dialog.getWindow().setAttributes(lp);  
		 
		 ImageView iv_close = (ImageView)window.findViewById(R.id.iv_close);
		 iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
	}
	
	/**
	 * 重置页面价格
	 */	
	public void setPrice(){
		// Sums prices over every item of every Cart row: required items (getRequired equals 1)
		// always count, optional ones only when their id is in AppData.carList, and items of the
		// row whose mile matches the summary cart count as zero.
		Double price_all = 0.0;
		Cart cart = dbService.getMileageSummary(car_id);
		for(int j=0;j<list.size();j++){
			if(((Cart)list.get(j)).getItems().size()>0){
				for(int i=0;i<((Cart)list.get(j)).getItems().size();i++){
					if(((Product)((Cart)list.get(j)).getItems().get(i)).getRequired().intValue() != 1){
						// An id listed twice in AppData.carList is added twice.
						for(int l=0;l<AppData.carList.size();l++){
							Integer itemId = ((Product)((Cart)list.get(j)).getItems().get(i)).getId();
							if(itemId.equals(AppData.carList.get(l))){
								Double price = 0.0;
								if(cart.getMile()==((Cart)list.get(j)).getMile()){										
									price = 0.00;
								}else{
									price = ((Product)((Cart)list.get(j)).getItems().get(i)).getPrice();
								}
								price_all = price_all + price;
							}
						}						
					}else{
						Double price = 0.0;
						if(cart.getMile()==((Cart)list.get(j)).getMile()){								
							price = 0.00;
						}else{
							price = ((Product)((Cart)list.get(j)).getItems().get(i)).getPrice();
						}
						price_all = price_all + price;
					}
				}
			}
		}
		// Math.rint rounds halves to the even integer, e.g. 350.5 shows "￥350" and 351.5 shows
		// "￥352".
		int rounded = (int) Math.rint(price_all);
		tv_price.setText("￥"+String.valueOf(rounded));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(httpUtils!=null){
			// A pending request is cancelled when the page closes.
			httpUtils.cancel();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 //统计时长
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}	
	
}
