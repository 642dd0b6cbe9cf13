/*
 * Sets a password for a phone number passed in by intent, either to register (any type other than
 * "pass") or to reset a forgotten password (type "pass"). The type decides which of two finish
 * buttons is visible and which endpoint submit posts to, with the tag "register" or "pass". submit
 * requires a non-empty password typed the same way twice and sends it AES-encrypted under
 * AesUtils.PASS_KEY. On status 1, pullJsonData closes RegisterActivity when it is open, stores the
 * returned user through PassLoginActivity.loggedIn and finishes itself, so a successful
 * registration or reset leaves the user signed in.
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
import com.cyteza.common.AesUtils;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置密码：注册（type=register）或忘记密码（type=pass）验证手机号之后
 */
public class SettingPassActivity extends Activity implements View.OnClickListener, HttpCallback {

	private Context context;
	private RelativeLayout rl_back, rl_progress;
	private EditText et_affirm_pass, et_reaffirm_pass;
	private Button bt_finish, bt_finishtwo;
	private HttpUtils httpUtils;
	/**
	 * Both values come from the launching intent. type must be present, because initView and
	 * submit call equals on it.
	 */
	private String type, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingpass);
		initView();
	}

	private void initView() {
		context = this;
		type = this.getIntent().getStringExtra("type");
		mobile = this.getIntent().getStringExtra("mobile");
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		et_affirm_pass = (EditText) findViewById(R.id.et_affirm_pass);
		et_reaffirm_pass = (EditText) findViewById(R.id.et_reaffirm_pass);
		bt_finish = (Button) findViewById(R.id.bt_finish);
		bt_finishtwo = (Button) findViewById(R.id.bt_finishtwo);
		rl_back.setOnClickListener(this);
		bt_finish.setOnClickListener(this);
		bt_finishtwo.setOnClickListener(this);
		// 注册用bt_finish，忘记密码用bt_finishtwo
		if (type.equals("pass")) {
			bt_finish.setVisibility(View.GONE);
			bt_finishtwo.setVisibility(View.VISIBLE);
		} else {
			bt_finish.setVisibility(View.VISIBLE);
			bt_finishtwo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.bt_finish:
		case R.id.bt_finishtwo:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 两次密码一致后提交，密码加密后发送
	 */
	public void submit() {
		String pass = et_affirm_pass.getText().toString();
		String repass = et_reaffirm_pass.getText().toString();
		// Only the first field is checked for emptiness. An empty second field then fails the
		// equality check instead.
		if ("".equals(pass)) {
			ToastUtils.showToast(context, "请填写密码");
			et_affirm_pass.requestFocus();
		} else if (!pass.equals(repass)) {
			ToastUtils.showToast(context, "两次输入的密码不一致");
			et_reaffirm_pass.requestFocus();
		} else {
			// The overlay stays until onSuccess hides it, whatever the reply.
			rl_progress.setVisibility(View.VISIBLE);
			HashMap params = new HashMap();
			params.put("mobile", mobile);
			try {
				params.put("password", AesUtils.encrypt(pass, AesUtils.PASS_KEY));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is the same type test as in initView, so the visible button and the endpoint
			// always agree.
			if (type.equals("pass")) {
				httpUtils.post("pass", "http://app.carservice.example/user/reset-password", params, this);
			} else {
				httpUtils.post("register", "http://app.carservice.example/user/register", params, this);
			}
		}
	}

	@Override
	public void onSuccess(String data, String method) {
		rl_progress.setVisibility(View.GONE);
		if (data == null) {
			ToastUtils.showToast(context, "网络异常");
		} else {
			pullJsonData(data);
		}
	}

	/**
	 * 成功后保存用户信息（即已登录），关闭注册页和登录页
	 */
	public void pullJsonData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Integer status = jsonObject.getInt("status");
			if (status == 1) {
				// The success message also follows the type: password changed for "pass",
				// registered otherwise.
				ToastUtils.showToast(context, type.equals("pass") ? "密码修改成功" : "注册成功");
				// RegisterActivity is closed here and LoginActivity inside loggedIn, so both
				// screens of the flow end along with this one.
				if (RegisterActivity.instance != null) {
					RegisterActivity.instance.finish();
				}
				PassLoginActivity.loggedIn(context, jsonObject.getJSONObject("data"));
				finish();
			} else {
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
