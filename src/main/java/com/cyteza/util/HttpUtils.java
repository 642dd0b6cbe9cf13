/*
 * Sends signed API requests with loopj's async client. post and get read uid, region, coordinates
 * from shared preferences and the car id from AppData, add them with a source marker to the
 * caller's map, sign the map, let server() swap the host, and send with a fresh client and a 15 s
 * timeout. ResponseHandler hands the JSON body back as a string with the caller's tag, or null
 * when the request fails.
 */
package com.cyteza.util;

import android.content.Context;
import android.util.Log;

import com.cyteza.AppData;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.common.SignUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class HttpUtils {

	private com.loopj.android.http.AsyncHttpClient client = null;

	/**
	 * Mutates params: the shared keys and sign are put into the caller's map, overwriting
	 * same-named entries, so the map must be modifiable.
	 */
	public void post(String tag, String url, Map params, HttpCallback callback) {
		if (client != null) {
			client.cancelAllRequests(true);
		}

		String uid = SharedPrefUtils.get(callback.getContext(), "uid", "").toString();
		// An empty stored value becomes "0" so the field is always sent with a value, e.g. no
		// saved uid gives uid=0.
		uid = "".equals(uid) ? "0" : uid;
		String regionId = SharedPrefUtils.get(callback.getContext(), "region_id", "52").toString();
		regionId = "".equals(regionId) ? "0" : regionId;
		// Falls back to "0" when no car is selected or the selected car has no id.
		String carId = AppData.selectedCar != null && AppData.selectedCar.carId != null ? AppData.selectedCar.carId : "0";
		String lng = SharedPrefUtils.get(callback.getContext(), "lng", "").toString();
		lng = "".equals(lng) ? "0" : lng;
		String lat = SharedPrefUtils.get(callback.getContext(), "lat", "").toString();
		lat = "".equals(lat) ? "0" : lat;
		params.put("uid", uid);
		params.put("region_id", regionId);
		params.put("car_id", carId);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("source", "android");
		// Sign is added last, so the map handed to SignUtils already holds every shared field.
		params.put("sign", SignUtils.sign(params));
		url = server(callback.getContext(), url);
		
		Log.i("HttpUtils", "url: " + url + ",params: " + params.toString());

		RequestParams rp = new RequestParams(params);
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		// Timeout in milliseconds: 15 * 1000 = 15 seconds.
		client.setTimeout(15 * 1000);
		client.post(url, rp, new ResponseHandler(callback, tag));
	}

	/**
	 * Same steps as post, except an unset region_id preference defaults to "" and thus "0", and
	 * the request is a GET.
	 */
	public void get(String tag, String url, Map params, HttpCallback callback) {
		if (client != null) {
			client.cancelAllRequests(true);
		}

		String uid = SharedPrefUtils.get(callback.getContext(), "uid", "").toString();
		uid = "".equals(uid) ? "0" : uid;
		String regionId = SharedPrefUtils.get(callback.getContext(), "region_id", "").toString();
		regionId = "".equals(regionId) ? "0" : regionId;
		String carId = AppData.selectedCar != null && AppData.selectedCar.carId != null ? AppData.selectedCar.carId : "0";
		String lng = SharedPrefUtils.get(callback.getContext(), "lng", "").toString();
		lng = "".equals(lng) ? "0" : lng;
		String lat = SharedPrefUtils.get(callback.getContext(), "lat", "").toString();
		lat = "".equals(lat) ? "0" : lat;
		params.put("uid", uid);
		params.put("region_id", regionId);
		params.put("car_id", carId);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("source", "android");
		params.put("sign", SignUtils.sign(params));
		url = server(callback.getContext(), url);

		Log.i("HttpUtils", "url: " + url + ",params: " + params.toString());

		RequestParams rp = new RequestParams(params);
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		client.setTimeout(15 * 1000);
		client.get(url, rp, new ResponseHandler(callback, tag));
	}

	/**
	 * Points the url at the API server of the preference "server" (scheme://host[:port]) when it
	 * is set; the hosts written in the code are placeholders.
	 */
	public static String server(Context context, String url) {
		String server = SharedPrefUtils.get(context, "server", "").toString();
		return "".equals(server) ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
	}

	public void cancel() {
		if (client != null) {
			client.cancelAllRequests(true);
		}
	}

	/**
	 * Bridges loopj callbacks to HttpCallback, carrying the tag so one callback can tell its
	 * requests apart.
	 */
	public class ResponseHandler extends JsonHttpResponseHandler {
		private HttpCallback callback = null;
		private String tag = null;

		public ResponseHandler(HttpCallback callback, String tag) {
			super();
			this.callback = callback;
			this.tag = tag;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// Re-serialises the parsed JSON object to a string for the callback.
			callback.onSuccess(response.toString(), tag);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Failures, including those with an error body, reach the callback as onSuccess with a
			// null result, so callers must check for null.
			callback.onSuccess(null, tag);
		}
	}
}
