/*
 * A bound service that fetches care records for a string of car ids and stores them through
 * CarDao. A client binds, gets this instance from LocalBinder.getService, and calls
 * loadCareRecords, which posts the ids and registers this service as the HTTP callback. onSuccess
 * passes the response body to parseRecords, which builds Status rows from each car's "list" and
 * Product rows from its "categories". It saves them one car at a time. The two list fields are
 * shared buffers that are cleared and refilled for every car, and getContext hands the HTTP helper
 * the context from the last load call.
 */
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

public class DownLoadRecordService extends Service implements HttpCallback{
	

	private HttpUtils requester;
	/**
	 * Holds the Status rows of the car currently being parsed; categoryItems does the same for
	 * Product rows.
	 */
	private List mileageItems;
	private List categoryItems;
	/**
	 * Created in onCreate, which the system runs before any client can bind, so parseRecords can
	 * save through it.
	 */
	private CarDao recordSaver;
	

	/**
	 * Taken from the latest loadCareRecords call and returned from getContext; it stays null until
	 * that first call.
	 */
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
	/**
	 * The HTTP helper is created on the first call and reused after that. The ids go out as a
	 * single "car_ids" form field, and the reply comes back through onSuccess.
	 */
	public void loadCareRecords(String carIds,Context context) {
		if (requester == null) {
			requester = new HttpUtils();
		}
		this.context = context;
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("car_ids", carIds);
		requester.post("", "http://app.carservice.example/car/care", data, this);
	}
	/**
	 * Lets a client in the same process reach this service instance and call loadCareRecords on it
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public DownLoadRecordService getService() {
			return DownLoadRecordService.this;
		}
	}
	@Override
	public void onSuccess(String result, String tag) {
		// A null body is ignored, so nothing is parsed or saved.
		if(result != null){
			parseRecords(result);
		}
	}
	@Override
	public Context getContext() {
		return context;
	}
	/**
	 * Expects
	 * {"status":1,"data":{carId:{"list":{key:{"mile","items"}},"categories":{key:{"name","pic","price","is_require"}}}}}.
	 * Any other status does nothing.
	 */
	public void parseRecords(String result){
		try{
			JSONObject resultObject = new JSONObject(result);
			int status = resultObject.getInt("status");
			if(status == 1){
				JSONObject data =  resultObject.getJSONObject("data");
				Iterator<String> carIds = data.keys();
				// Keys are copied into a list so each car can be reached by index.
				List carIdList = new ArrayList();
				while(carIds.hasNext()){
					carIdList.add(carIds.next());
				}
				if(carIdList.size() > 0){
					for(int i = 0; i < carIdList.size(); i++){
						String carId = carIdList.get(i).toString();
						JSONObject carDetail = data.getJSONObject(carId);
						JSONObject mileageList = carDetail.getJSONObject("list");
						Iterator<String> mileageIds = mileageList.keys();
						List mileage = new ArrayList();
						while(mileageIds.hasNext()){
							mileage.add(mileageIds.next());
						}
						// Mileage keys must parse as ints. They are sorted descending so Status
						// entries follow key value, not JSON key order: keys "5000","10000" give
						// 10000, 5000.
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
								JSONObject mileageDetail = mileageList.getJSONObject(String.valueOf(mileageContainer[j]));
								Integer mile = mileageDetail.getInt("mile");
								JSONArray mileageItemArray = mileageDetail.getJSONArray("items");
								Status mileRow = new Status();
								mileRow.setCarId((String) carIdList.get(i));
								mileRow.setMile(mile);
								// Joins the entries with commas, so ["a","b"] becomes "a,b" and
								// ["a"] becomes "a". An empty array leaves the row's items unset.
								if(mileageItemArray.length() > 0){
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
									mileRow.setItems(buyString.toString());
								}
								mileageItems.add(mileRow);
							}
						}
						// Every car needs a "categories" object, even an empty one; if it is
						// missing, getJSONObject throws.
						JSONObject categoryList = carDetail.getJSONObject("categories");
						Iterator<String> categoryIds = categoryList.keys();
						List categoryIdList = new ArrayList();
						while(categoryIds.hasNext()){
							categoryIdList.add(categoryIds.next());
						}
						categoryItems.clear();
						if(categoryIdList.size() > 0){
							for(int j = 0;j<categoryIdList.size();j++){
								JSONObject categoryDetail = categoryList.getJSONObject((String) categoryIdList.get(j));
								String name = categoryDetail.getString("name");
								String pic = categoryDetail.getString("pic");
								Double price = categoryDetail.getDouble("price");
								Integer require = categoryDetail.getInt("is_require");
								Product product = new Product();
								// The category key is stored as the item id, so it must be
								// numeric.
								product.setId(Integer.valueOf((String) categoryIdList.get(j)));
								product.setCarId((String) carIdList.get(i));
								product.setName(name);
								product.setRequired(require);
								product.setImage(pic);
								product.setPrice(price);
								categoryItems.add(product);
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
			// A missing key or a bad number stops the remaining cars, but cars handled earlier
			// have already been saved.
			e.printStackTrace();
		}
	}
}
