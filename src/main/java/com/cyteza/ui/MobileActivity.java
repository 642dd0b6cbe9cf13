/*
 * Lets the user bind a new mobile number with an SMS code. Requesting a code validates the number,
 * disables the button, starts a once-per-second countdown from 60 on the shared Timer and sends
 * the request. Submitting validates number and code, shows progress and sends both to the update
 * endpoint. Both requests answer through onSuccess, told apart by the tags "send" and "check"; on
 * status 1 the number is returned to the caller with result code 2, saved as u_mobile and the
 * screen closes, otherwise the server's error text is shown.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cyteza.R;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.common.Validator;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 设置手机号码
 */
public class MobileActivity extends Activity implements View.OnClickListener,
		HttpCallback {
	/**
	 * Static handle to the live activity, set in initView and cleared in onDestroy only while it
	 * still points at this one.
	 */
	public static MobileActivity instance;
	private Context context;
	Button bt_getCode;
	private RelativeLayout rl_commit, rl_back, rl_progress;
	private EditText et_phone, et_code;
	private String mobile;
	private ImageButton ib_clear;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile);
		initView();
	}

	private void initView() {
		context = this;
		instance = this;
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		et_code = (EditText) findViewById(R.id.et_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		rl_commit = (RelativeLayout) findViewById(R.id.rl_commit);
		rl_commit.setOnClickListener(this);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);
		ib_clear = (ImageButton) findViewById(R.id.ib_clear);
		ib_clear.setOnClickListener(this);
	}

	public void sendCode() {
		mobile = et_phone.getText().toString().trim();

		if ("".equals(mobile)) {
			ToastUtils.showToast(context, "请填写手机号");
			return;
		}
		if (!Validator.isMobile(mobile)) {
			ToastUtils.showToast(context, "手机号格式不正确");
		} else {
			bt_getCode.setEnabled(false);
			// TimerTask runs on the timer's thread, so each tick posts its button updates to the
			// UI thread.
			task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Example: time starts at 60, so the ticks show 60 down to 1; on the
							// next tick time is 0, the button is re-enabled with its original text
							// and the task cancels itself.
							if (time <= 0) {
								bt_getCode.setEnabled(true);
								bt_getCode.setText("获取短信验证码");
								task.cancel();
							} else {
								bt_getCode
										.setBackgroundResource(R.drawable.bg_gray);
								bt_getCode
										.setTextColor(getResources()
												.getColor(
														R.color.series_child_txt));
								bt_getCode.setText(time + "秒后重新获取");
							}
							time--;
						}
					});
				}
			};
			// Set to 60 before scheduling with no delay, so the first tick shows 60 immediately.
			time = 60;
			timer.schedule(task, 0, 1000);
			getCode();
		}
	}

	private void getCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		String url = "http://app.autoservice.example/captcha/send";
		// The "send" tag comes back as the url argument of onSuccess.
		httpUtils.get("send", url, params, this);
	}

	public void commit() {
		// Progress is hidden before validation so a rejected input leaves no spinner showing.
		rl_progress.setVisibility(View.GONE);
		mobile = et_phone.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		// Each failed check shows a toast, moves focus to the offending field and returns without
		// a request.
		if ("".equals(mobile) || mobile == null) {
			ToastUtils.showToast(context, "手机号不能为空");
			et_phone.requestFocus();
			return;
		} else if (!Validator.isMobile(mobile)) {
			ToastUtils.showToast(context, "手机号格式不正确");
			et_phone.requestFocus();
			return;
		} else if ("".equals(code) || code == null) {
			ToastUtils.showToast(context, "请填写验证码");
			et_code.requestFocus();
			return;
		}
		rl_progress.setVisibility(View.VISIBLE);
		checkCode(code);
	}

	public void checkCode(String code) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("mobile", mobile);
		params.put("code", code);
		String url = "http://app.autoservice.example/user/update-mobile";
		// The "check" tag routes the reply to pullJsonData in onSuccess.
		httpUtils.get("check", url, params, this);
	}

	/** -------------- 倒计时 -------------- */
	TimerTask task;
	int time = 120;
	/**
	 * One Timer per activity, reused by every countdown and cancelled in onDestroy.
	 */
	private Timer timer = new Timer();

	@Override
	public void onSuccess(String json, String url) {
		rl_progress.setVisibility(View.GONE);
		// For the send request only a null reply is reported; any body is ignored.
		if (url.equals("send")) {
			if (json == null) {
				ToastUtils.showToast(context, "网络异常");
			}
		} else if (url.equals("check")) {
			rl_progress.setVisibility(View.GONE);
			if (json == null) {
				ToastUtils.showToast(context, "网络异常");
			} else {
				pullJsonData(json);
			}
		}
	}

	// 解析Json数据
	public void pullJsonData(String json) {
		JSONObject object;
		try {
			object = new JSONObject(json);
			// A missing status or error key throws JSONException, which is caught and only
			// printed.
			int status = object.getInt("status");
			if (status == 1) { // 返回结果已修改
				Intent i = getIntent();
				i.putExtra("mobile", mobile);
				// The mobile extra is added to the launching intent and returned with result code
				// 2.
				setResult(2, i); // 数据回传
				finish();
				SharedPrefUtils.put(context, "u_mobile", mobile);
				ToastUtils.showToast(context, "绑定成功");
			} else {
				ToastUtils.showToast(context, object.getString("error"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Context getContext() {

		return context;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_commit:
			commit();
			break;
		case R.id.bt_getCode:
			sendCode();
			break;
		case R.id.ib_clear:
			// The clear button empties only the code field, not the phone field.
			et_code.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops pending countdown ticks from touching the button after
		// destroy.
		timer.cancel();
		if (instance == this) {
			instance = null;
		}
	}

}
