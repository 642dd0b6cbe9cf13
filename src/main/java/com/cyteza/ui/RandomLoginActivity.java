/*
 * Signs a user in with phone number and SMS code. sendCode checks the number, disables the request
 * button, starts a one-second countdown on the shared Timer and asks the server to send a code.
 * submit checks the number and code and posts them. onSuccess tells the two requests apart by the
 * tag passed to HttpUtils. For "send" only a null body is reported; for "login" the controls are
 * restored and the body goes to pullJsonData, which reuses PassLoginActivity.loggedIn on status 1
 * and toasts the server error otherwise. onDestroy cancels both the timer and the HTTP helper.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyteza.R;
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
 * 手机号+短信验证码登录（登录页的第二个tab）
 */
public class RandomLoginActivity extends Activity implements View.OnClickListener, HttpCallback {

	private Context context;
	private EditText et_phone, et_code;
	private Button bt_getcode, bt_next;
	private RelativeLayout rl_progress;
	private HttpUtils httpUtils;
	private String mobile;
	/**
	 * One Timer lasts for the activity's life, and each countdown is a new TimerTask on it.
	 * Cancelling the Timer in onDestroy stops any task still scheduled.
	 */
	private Timer timer = new Timer();
	/**
	 * 倒计时器
	 */
	public TimerTask task;
	/**
	 * Seconds left in the countdown. sendCode resets it to 60 before scheduling, so this starting
	 * value is replaced on every countdown.
	 */
	int time = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_randomlogin);
		initView();
	}

	private void initView() {
		context = this;
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		bt_getcode = (Button) findViewById(R.id.bt_getcode);
		bt_next = (Button) findViewById(R.id.bt_next);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		bt_getcode.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getcode: // 获取验证码
			sendCode();
			break;
		case R.id.bt_next: // 登录
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void sendCode() {
		mobile = et_phone.getText().toString().trim();
		if ("".equals(mobile)) {
			ToastUtils.showToast(context, "请填写手机号");
		} else if (!Validator.isMobile(mobile)) {
			ToastUtils.showToast(context, "手机号格式不正确");
		} else {
			bt_getcode.setEnabled(false);
			task = new TimerTask() {
				@Override
				public void run() {
					// A TimerTask runs on the Timer's background thread, so the button changes are
					// posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Starting from 60, the label reads 60 down to 1 over the first 60
							// ticks. The next tick sees 0, enables the button again, restores its
							// label and cancels the task.
							if (time <= 0) {
								bt_getcode.setEnabled(true);
								bt_getcode.setText("获取短信验证码");
								task.cancel();
							} else {
								bt_getcode.setBackgroundResource(R.drawable.bg_gray);
								bt_getcode.setTextColor(getResources().getColor(R.color.series_child_txt));
								bt_getcode.setText(time + "秒后重新获取");
							}
							// The decrement comes after the check, so the first tick shows the
							// full 60.
							time--;
						}
					});
				}
			};
			time = 60;
			// With a delay of 0 and a period of 1000 ms, the first tick runs at once and then one
			// runs each second.
			timer.schedule(task, 0, 1000);
			// The code is requested right after the countdown starts. A null reply only shows a
			// toast and does not stop the countdown.
			getCode();
		}
	}

	private void getCode() {
		HashMap params = new HashMap();
		params.put("mobile", mobile);
		httpUtils.get("send", "http://app.carservice.example/captcha/send", params, this);
	}

	/**
	 * 提交手机号和验证码
	 */
	public void submit() {
		mobile = et_phone.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		if ("".equals(mobile)) {
			ToastUtils.showToast(context, "手机号不能为空");
			et_phone.requestFocus();
		} else if (!Validator.isMobile(mobile)) {
			ToastUtils.showToast(context, "手机号格式不正确");
			et_phone.requestFocus();
		} else if ("".equals(code)) {
			ToastUtils.showToast(context, "请填写验证码");
			et_code.requestFocus();
		} else {
			rl_progress.setVisibility(View.VISIBLE);
			bt_next.setEnabled(false);
			HashMap params = new HashMap();
			params.put("mobile", mobile);
			params.put("code", code);
			httpUtils.post("login", "http://app.carservice.example/user/login-code", params, this);
		}
	}

	@Override
	public void onSuccess(String data, String method) {
		// The tags given to get and post ("send", "login") choose the branch, and any other tag is
		// ignored.
		if (method.equals("send")) {
			if (data == null) {
				ToastUtils.showToast(context, "网络异常");
			}
		} else if (method.equals("login")) {
			rl_progress.setVisibility(View.GONE);
			bt_next.setEnabled(true);
			if (data == null) {
				ToastUtils.showToast(context, "网络异常");
			} else {
				pullJsonData(data);
			}
		}
	}

	/**
	 * 登录成功保存用户信息，登录页返回104
	 */
	public void pullJsonData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Integer status = jsonObject.getInt("status");
			if (status == 1) {
				ToastUtils.showToast(context, "登录成功");
				PassLoginActivity.loggedIn(context, jsonObject.getJSONObject("data"));
			} else {
				// Errors appear here as a toast, while the password tab shows them inline.
				ToastUtils.showToast(context, jsonObject.getString("error"));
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
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		if (httpUtils != null) {
			httpUtils.cancel();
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
}
