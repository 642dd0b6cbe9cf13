/*
 * Receives the JSON answer to the location request that CityAdapter starts when it binds row 0,
 * and writes the returned region name into that row's current-city label.
 */
package com.cyteza.adapter;

import com.cyteza.adapter.CityAdapter.CityViewHolder;

import org.apache.http.Header;
import org.json.JSONObject;

class CityLocationCallback extends com.loopj.android.http.JsonHttpResponseHandler  {
	
	private final CityViewHolder holder;
	final CityAdapter adapter;
	
	CityLocationCallback(CityAdapter adapter, CityViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
	
    @Override
    public void onStart() {
        // called before request is started
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jObject) {
    	try {
    		int status = jObject.getInt("status");
			// Only status 1 updates the label. Any other status, a missing key or a parse error
			// leaves the label blank, and exceptions are printed.
			if (status == 1) {
				JSONObject dataObj = jObject.getJSONObject("data");
				String id = dataObj.getString("id");
                String name = dataObj.getString("name");  
                holder.cityNameView.setText(name);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
}
