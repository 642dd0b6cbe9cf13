/*
 * Entry screen for a signed-out user, offering sign-in or browsing without an account. The sign-in
 * view opens LoginActivity for a result, and result code 104, which the login screens set on
 * success, opens MainActivity and finishes this screen. Any other result keeps this screen
 * showing. Browsing opens MainActivity directly and finishes, so Back does not return here.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyteza.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动时未登录：去登录，或者直接进入主页
 */
public class StartLoginActivity extends Activity implements View.OnClickListener {

	private Context context;
	private ImageView iv_wechat;
	private RelativeLayout rl_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startlogin);
		initView();
	}

	private void initView() {
		context = this;
		iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		iv_wechat.setOnClickListener(this);
		rl_main.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_wechat: // 登录
			intent = new Intent(context, LoginActivity.class);
			startActivityForResult(intent, 104);
			break;
		case R.id.rl_main: // 随便看看
			intent = new Intent(context, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 登录成功后进入主页
		if (resultCode == 104) {
			startActivity(new Intent(context, MainActivity.class));
			finish();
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
