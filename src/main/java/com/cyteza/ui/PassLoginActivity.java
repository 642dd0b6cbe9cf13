/*
 * Signs a user in with phone number and password and, on success, records the user in shared
 * preferences and closes the hosting login screen. login checks the fields in order (empty phone,
 * phone format, empty password) and stops at the first failure with a toast and focus on that
 * field. Only valid input shows the progress overlay, disables the button and posts the encrypted
 * password. onSuccess restores the controls and passes the body to pullJsonData, which treats
 * status 1 as success and otherwise shows the server's error text inline. loggedIn is static so
 * the code-login and set-password screens store the same user keys and end the login screen the
 * same way.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.common.AesUtils;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.common.Validator;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号+密码登录（登录页的第一个tab）
 */
public class PassLoginActivity extends Activity implements View.OnClickListener, HttpCallback {

	private Context context;
	private EditText et_phone, et_pass;
	private TextView tv_passerror, tv_forgetPass;
	private Button bt_login;
	private RelativeLayout rl_progress;
	/**
	 * Created once in initView and cancelled in onDestroy. Its replies come back through onSuccess
	 * together with the tag given to post.
	 */
	private HttpUtils httpUtils;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passlogin);
		initView();
	}

	private void initView() {
		context = this;
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pass = (EditText) findViewById(R.id.et_pass);
		tv_passerror = (TextView) findViewById(R.id.tv_passerror);
		tv_forgetPass = (TextView) findViewById(R.id.tv_forgetPass);
		bt_login = (Button) findViewById(R.id.bt_login);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		tv_forgetPass.setOnClickListener(this);
		bt_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login: // 登录
			login();
			break;
		case R.id.tv_forgetPass: // 忘记密码
			Intent intent = new Intent(context, RegisterActivity.class);
			intent.putExtra("type", "pass");
			// Passes the typed number along, with type "pass", which is the same value
			// SettingPassActivity checks to choose password reset over registration.
			intent.putExtra("mobile", et_phone.getText().toString().trim());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交手机号和密码，密码加密后发送
	 */
	public void login() {
		mobile = et_phone.getText().toString().trim();
		// The password is not trimmed, unlike the phone number, so leading and trailing spaces
		// count as part of it.
		String pass = et_pass.getText().toString();
		if ("".equals(mobile)) {
			ToastUtils.showToast(context, "请填写手机号");
			et_phone.requestFocus();
		} else if (!Validator.isMobile(mobile)) {
			ToastUtils.showToast(context, "手机号格式不正确");
			et_phone.requestFocus();
		} else if ("".equals(pass)) {
			ToastUtils.showToast(context, "请填写密码");
			et_pass.requestFocus();
		} else {
			// Hides any error text left from a previous attempt before the new request starts.
			tv_passerror.setVisibility(View.GONE);
			rl_progress.setVisibility(View.VISIBLE);
			// Disabling the button blocks a second submit while the request is in flight;
			// onSuccess enables it again.
			bt_login.setEnabled(false);
			HashMap params = new HashMap();
			params.put("mobile", mobile);
			try {
				params.put("password", AesUtils.encrypt(pass, AesUtils.PASS_KEY));
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpUtils.post("login", "http://app.carservice.example/user/login", params, this);
		}
	}

	@Override
	public void onSuccess(String data, String method) {
		rl_progress.setVisibility(View.GONE);
		// The controls are restored before parsing, so the user can retry after any outcome. That
		// includes a null body, which is reported as a network error.
		bt_login.setEnabled(true);
		if (data == null) {
			ToastUtils.showToast(context, "网络异常");
		} else {
			pullJsonData(data);
		}
	}

	/**
	 * 登录成功保存用户信息，登录页返回104
	 */
	public void pullJsonData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// A missing or non-numeric "status" throws JSONException. The catch below only logs
			// it, so the screen stays as it is.
			Integer status = jsonObject.getInt("status");
			if (status == 1) {
				ToastUtils.showToast(context, "登录成功");
				loggedIn(context, jsonObject.getJSONObject("data"));
			} else {
				tv_passerror.setText(jsonObject.getString("error"));
				tv_passerror.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存登录用户信息；tab里的结果传不出去，由登录页返回104并关闭
	 */
	static void loggedIn(Context context, JSONObject user) throws JSONException {
		SharedPrefUtils.put(context, "uid", user.getString("uid"));
		SharedPrefUtils.put(context, "u_name", user.getString("name"));
		SharedPrefUtils.put(context, "avatar", user.getString("avatar"));
		SharedPrefUtils.put(context, "u_mobile", user.getString("mobile"));
		// The tab cannot return a result itself, so it sets 104 on the hosting LoginActivity
		// through its static instance and finishes it. When the instance is null, only the
		// preferences are written.
		if (LoginActivity.instance != null) {
			LoginActivity.instance.setResult(104);
			LoginActivity.instance.finish();
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
