/*
 * Hosts a web page in a WebView and passes it the stored user, location, city and car data through
 * a JavaScript call. setData loads the page. When onPageFinished runs with no error recorded,
 * success shows the WebView and initData calls getNative. onResume and the page's reqNative
 * callback send the same data again. The page calls back through the "baoyang" bridge to open the
 * car, city, login or order screens. Links are routed three ways: tel: links open a call dialog,
 * the page's own host loads in place, and other hosts go to an external viewer. Two back presses
 * within two seconds end the process.
 */
package com.cyteza.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.AppData;
import com.cyteza.R;
import com.cyteza.model.Detail;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("JavascriptInterface")
public class PackageActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_network;
	private RelativeLayout rl_progress, rl_network;
	private WebView webView;
	Context context = this;
	/**
	 * Cleared by onReceivedError and set again only by setData, so a failed load keeps the retry
	 * panel up until the user taps it.
	 */
	boolean loadOk = true;
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * toast.
	 */
	private long mExitTime;
	private String uid, tel, avatar;
	private String lng, lat;
	private String km;
	private CarDao dbService;
	private List list;
	private StringBuffer carid;
	private String cityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package);
		initView();
		setData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initView() {
		dbService = new CarDaoImpl(context);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_network = (RelativeLayout) findViewById(R.id.rl_network);
		tv_network = (TextView) findViewById(R.id.tv_network);
		webView = (WebView) findViewById(R.id.webview_content);
		tv_network.setOnClickListener(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);

		// 同步cookie
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		// Session cookies are dropped before the page loads, so the page starts without a leftover
		// web session.
		CookieManager.getInstance().removeSessionCookie();

		webView.clearCache(true);// 清除网页访问留下的缓存
		webView.clearHistory();

		// The page's scripts reach this object as window.baoyang; only methods marked
		// @JavascriptInterface can be called from the page.
		webView.addJavascriptInterface(new ClassBeBindedToJS(), "baoyang");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The number is whatever follows the first four characters. For example,
				// "tel:4008001234" gives "4008001234".
				if (url.contains("tel:")) {
					showTel(url.substring(4, url.length()));
				} else if ("package.baoyangdaquan.com".equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					// other sites get no bridge or user data: the browser opens them
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
				}
				// Every URL returns true, so the WebView never navigates by itself; the page's
				// host is loaded again explicitly above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 在这里显示 WebView
				if (loadOk) {
					// onPageFinished also runs after a failed load; this guard stops success from
					// covering the retry panel shown by network.
					success();
					initData();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadOk = false;
				network();
			}
		});
		progress();
	}

	public void initData() {
		uid = SharedPrefUtils.get(context, "uid", "0").toString();
		avatar = SharedPrefUtils.get(context, "avatar", "0").toString();
		tel = SharedPrefUtils.get(context, "u_mobile", "0").toString();
		lng = SharedPrefUtils.get(context, "lng", "").toString();
		lat = SharedPrefUtils.get(context, "lat", "").toString();
		cityid = SharedPrefUtils.get(context, "region_id", "52").toString();
		// the add-car page has no id: no selected car then
		String selected = AppData.selectedCar != null ? AppData.selectedCar.getCarId() : null;
		if (selected != null) {

			km = AppData.selectedCar.getMileage();
		} else {
			km = "0";
		}
		list = dbService.getAllCars();
		carid = new StringBuffer();
		if (selected != null) {
			carid.append(selected);
		}
		// The other stored cars follow, with the selected one skipped. For example, selected "7"
		// and stored cars 3, 7, 9 give "7,3,9"; with none selected, the result is "3,7,9".
		for (int i = 0; i < list.size(); i++) {
			if (!((Detail) list.get(i)).getCarId().equals(selected)) {
				carid.append((carid.length() > 0 ? "," : "") + ((Detail) list.get(i)).getCarId());
			}
		}
		Log.v("params", uid + "," + tel + "," + lat + "," + lng + "," + km
				+ "," + cityid + "," + carid);
		// The fields are joined by commas in a fixed order: uid, tel, avatar, lat, lng, km,
		// cityid, then the car ids, which contain commas of their own. The page must split the
		// string in that order, and the car ids take up all the remaining fields.
		webView.loadUrl("javascript:getNative('" + uid + "," + tel + "," + avatar
				+ "," + lat + "," + lng + "," + km + "," + cityid + "," + carid
				+ "')");
	}

	public void pageback() {
		webView.loadUrl("javascript:pageback()");
	}

	private class ClassBeBindedToJS {

		// 选择车型
		@JavascriptInterface
		public void selCar() {
			Intent intent = new Intent(context, BrandsActivity.class);
			intent.putExtra("type", "home");
			startActivity(intent);
		}

		// 选择城市
		@JavascriptInterface
		public void selCity() {
			Log.v("selCity", "selCity");
			Intent intent = new Intent(context, CityActivity.class);
			startActivity(intent);
		

		}

		@JavascriptInterface
		public void isHomepage() {

		}

		// 订单列表，未登录时先跳转登录
		@JavascriptInterface
		public void visBill() {
			String uid = SharedPrefUtils.get(context, "uid", "").toString();
			if (uid.equals("")) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context,
						ShopOrderListAcitivity.class);
				startActivity(intent);
			}
		}

		// 刷新
		@JavascriptInterface
		public void reqNative() {
			// called on the JavaBridge thread; the WebView only on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			});
		}

	}

	public class JavaScriptInterface {
		private Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

	}

	protected void setData() {
		loadOk = true;
		getIntent().getStringExtra("url");
		webView.loadUrl("http://package.baoyangdaquan.com/index_bcb.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_network:
			setData();
			break;
		}
	}

	/**
	 * Steps back through the page history first; only when no history is left does the two-press
	 * exit apply.
	 */
	public void onBackClick() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			onClose();
		}
	}

	public void onClose() {
		// A press at t shows the toast and stores t; a second press at t+1500 ms exits, while one
		// at t+2500 ms shows the toast again.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			ToastUtils.showToast(context, "再按一次，退出程序");
			mExitTime = System.currentTimeMillis();
		} else {
			stopAndFinish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean rt;
		// The hardware back key goes straight to the exit check and skips the WebView history that
		// onBackClick uses.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (System.currentTimeMillis() - mExitTime > 2000) {
				ToastUtils.showToast(context, "再按一次，退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				stopAndFinish();
			}
			rt = true;
		} else {
			rt = super.onKeyDown(keyCode, event);
		}
		return rt;
	}

	/**
	 * After finish, the process is killed, so every other activity and service in it ends too.
	 */
	private void stopAndFinish() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends the stored values again each time the activity returns to the front, such as after
		// the screens opened from the bridge.
		initData();
	}

	public void showTel(final String phone) {
		final android.app.AlertDialog dialog = new AlertDialog.Builder(context)
				.create();
		// The AlertDialog is shown before its window content is replaced, because the dialog sets
		// up its own content when it is shown.
		dialog.show();
		final Window win = dialog.getWindow();
		win.setContentView(R.layout.activity_dialog_tel);
		TextView tv_tel = (TextView) win.findViewById(R.id.tv_tel);
		RelativeLayout rl_ensure = (RelativeLayout) win
				.findViewById(R.id.rl_ensure);
		RelativeLayout rl_cancel = (RelativeLayout) win
				.findViewById(R.id.rl_cancle);
		tv_tel.setText(phone);
		rl_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		rl_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(context, "clickPhone");
				Intent intent = new Intent();
				// ACTION_CALL dials at once instead of opening the dialer, so the app needs the
				// CALL_PHONE permission.
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel:" + phone));
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * progress, network and success each show exactly one of the three views and hide the other
	 * two.
	 */
	public void progress() {
		webView.setVisibility(View.GONE);
		rl_network.setVisibility(View.GONE);
		rl_progress.setVisibility(View.VISIBLE);
	}

	public void network() {
		webView.setVisibility(View.GONE);
		rl_network.setVisibility(View.VISIBLE);
		rl_progress.setVisibility(View.GONE);
	}

	public void success() {
		webView.setVisibility(View.VISIBLE);
		rl_network.setVisibility(View.GONE);
		rl_progress.setVisibility(View.GONE);
	}
}
