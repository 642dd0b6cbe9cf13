package com.cyteza.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cyteza.model.Product;
import com.cyteza.model.Status;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.IntSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bound service that posts car ids, parses the care-record reply into Status (mileage) and Product
 * (category) lists, and hands both to recordSaver.
 */
public class DownLoadRecordService extends Service implements HttpCallback{
	

	private HttpUtils requester;
	private List mileageItems;
	private List categoryItems;
	private CarDao recordSaver;
	

	private Context context;
	
	public DownLoadRecordService(){
		mileageItems = new ArrayList();
		categoryItems = new ArrayList();
	}
	private final LocalBinder binder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		recordSaver = new CarDaoImpl(this);
	}
	public void loadCareRecords(String productId,Context context) {
		if (requester == null) {
			requester = new HttpUtils();
		}
		this.context = context;
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("car_ids", productId);
		// The reply comes back through onSuccess, and the requester gets the context stored above
		// through getContext.
		requester.post("", "http://app.carservice.example/car/care", data, this);
	}
	public class LocalBinder extends Binder {
		public DownLoadRecordService getService() {
			return DownLoadRecordService.this;
		}
	}
	@Override
	public void onSuccess(String result, String url) {
		if(result != null){
			parseRecords(result);
		}
	}
	@Override
	public Context getContext() {
		return context;
	}
	/**
	 * Expects {"status":1,"data":{carId:{"list":{...},"categories":{...}}}}. A missing key or a
	 * non-numeric id throws, and the catch below swallows it, so nothing is saved.
	 */
	public void parseRecords(String result){
		try{
			JSONObject resultObject = new JSONObject(result);
			int status = Integer.valueOf(resultObject.getInt("status"));
			if(status == 1){
				JSONObject data =  resultObject.getJSONObject("data");
				Iterator<String> carIds = data.keys();
				List carIdList = new ArrayList();
				while(carIds.hasNext()){
					carIdList.add(carIds.next());
				}
				if(carIdList.size() > 0){
					for(int i = 0; i < carIdList.size(); i++){
						Product product = new Product();
						Status status2 = new Status();
						String carId = carIdList.get(i).toString();
						product.setCarId(carId);
						status2.setCarId(carId);
						JSONObject carDetail = data.getJSONObject(carId);
						JSONObject mileAgeList = carDetail.getJSONObject("list");
						Iterator<String> mileageIds = mileAgeList.keys();
						List mileage = new ArrayList();
						while(mileageIds.hasNext()){
							mileage.add(mileageIds.next());
						}
						// Mileage keys must parse as ints. They are sorted ascending so Status
						// entries follow key value, not JSON key order: keys "10000","5000" give
						// 5000, 10000.
						int mileageContainer[]  = new int[mileage.size()]; 
						for(int j = 0; j < mileage.size(); j++){
							mileageContainer[j] = Integer.parseInt((String) mileage.get(j));
						}
						
						IntSorter.binaryInsertionSortInPlace(mileageContainer);
						
						// Each car starts with empty lists, so a car without entries takes none of
						// the car before it.
						mileageItems.clear();
						if(mileage.size() > 0){
							for(int j = 0; j < mileageContainer.length; j++){
								JSONObject mileageDetail = mileAgeList.getJSONObject(String.valueOf(mileageContainer[j]));
								Integer mileage2 = mileageDetail.getInt("mile");
								JSONArray mileageItemArray = mileageDetail.getJSONArray("items");
								Status status3 = new Status();
								status3.setCarId((String) carIdList.get(i));
								status3.setMile(mileage2);
								if(mileageItemArray.length() > 0){
									// Joins the items with commas and no trailing comma, e.g.
									// ["a","b"] gives "a,b".
									StringBuffer buyString = new StringBuffer();
									for(int k=0;k<mileageItemArray.length();k++){
										if(mileageItemArray.length() == 1){
											buyString.append(mileageItemArray.get(k));
										}else{
											if(k == mileageItemArray.length() - 1){
												buyString.append(mileageItemArray.get(k));
											}else{
												buyString.append(mileageItemArray.get(k) + "," );
											}
										}
									}
									status3.setItems(buyString.toString());
								}
								mileageItems.add(status3);
							}
						}
						JSONObject categoryList = carDetail.getJSONObject("categories");
						Iterator<String> categoryId = categoryList.keys();
						List categoryIdList = new ArrayList();
						while(categoryId.hasNext()){
							categoryIdList.add(categoryId.next());
						}
						categoryItems.clear();
						if(categoryIdList.size() > 0){
							for(int j = 0;j<categoryIdList.size();j++){
								JSONObject categoryDetail = categoryList.getJSONObject((String) categoryIdList.get(j));
								String name = categoryDetail.getString("name");
								String pic = categoryDetail.getString("pic");
								Double price = categoryDetail.getDouble("price");
								Integer require = categoryDetail.getInt("is_require");
								Product product3 = new Product();
								// The category key is stored as the item id, so it must be
								// numeric.
								product3.setId(Integer.valueOf(Integer.parseInt((String) categoryIdList.get(j))));
								product3.setCarId((String) carIdList.get(i));
								product3.setName(name);
								product3.setRequired(require);
								product3.setImage(pic);
								product3.setPrice(price);
								categoryItems.add(product3);
							}
						}
						// Saves each car's lists while they hold only that car's entries, when both
						// are non-empty. Copies are passed, so a later clear() does not touch them.
						if(categoryItems.size() > 0 && mileageItems.size() > 0){
							recordSaver.saveCarDetails(new ArrayList(categoryItems),new ArrayList(mileageItems));
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
