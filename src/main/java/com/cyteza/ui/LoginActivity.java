/*
 * Hosts a two-tab login screen: a TabHost embeds PassLoginActivity and RandomLoginActivity, and a
 * RadioGroup above it picks which one shows. onCreate binds the views and listeners, then builds
 * the tabs. A check change switches the tab by tag, restyles the group and logs an analytics
 * event. A back row closes the screen and a register row opens RegisterActivity, while onResume
 * and onPause report the analytics session.
 */
package com.cyteza.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.cyteza.R;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends TabActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private TabHost tabhost;
	private RadioGroup radiogroup;
	private RadioButton rb_passlogin, rb_suijilogin;
	private Intent intent;
	private Context context;

	/**
	 * Public static handle to the most recently created LoginActivity, assigned in initView, so
	 * code outside this class can reach the live login screen.
	 */
	public static LoginActivity instance = null;
	private RelativeLayout rl_back;
	private RelativeLayout rl_register;
	private Button bt_login;
	boolean usernameEnable = false;
	boolean passwordEnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// getTabHost must run before initTabs, which adds to this host; the radio listener set in
		// initView only touches tabhost later, on a check change.
		tabhost = getTabHost();

		initTabs();

	}

	public void initView() {
		context = this;
		instance = this;

		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_register = (RelativeLayout) findViewById(R.id.rl_register);
		rl_back.setOnClickListener(this);
		rl_register.setOnClickListener(this);

		radiogroup = (RadioGroup) findViewById(R.id.rg_tab);
		rb_passlogin = (RadioButton) findViewById(R.id.rb_passlogin);
		rb_suijilogin = (RadioButton) findViewById(R.id.rb_suijilogin);
		radiogroup.setOnCheckedChangeListener(this);
	}

	/**
	 * The tags "pass_intent" and "random_intent" are the keys onCheckedChanged switches by, so
	 * renaming one here means renaming it there too. The first tab added is the one shown at
	 * start.
	 */
	private void initTabs() {
		tabhost.addTab(tabhost
				.newTabSpec("pass_intent")
				.setIndicator(
						getResources().getString(R.string.main_home),
						getResources().getDrawable(R.drawable.logo_none))
				.setContent(
						new Intent(this,PassLoginActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("random_intent")
				.setIndicator(
						getResources().getString(R.string.main_qtc),
						getResources().getDrawable(R.drawable.logo_none))
				.setContent(new Intent(this, RandomLoginActivity.class)));

	

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_passlogin:
			
			MobclickAgent.onEvent(context, "PhoneLogin_click");
			tabhost.setCurrentTabByTag("pass_intent");
			// The group's background swaps between a left-half and a right-half drawable and the
			// two labels swap colours, so the chosen side is marked by drawing as well as by the
			// check state.
			radiogroup.setBackgroundResource(R.drawable.tab_left);
			rb_passlogin.setTextColor(getResources().getColor(R.color.tv3));
			rb_suijilogin.setTextColor(getResources().getColor(R.color.tv7));
			break;
		case R.id.rb_suijilogin:
			
			MobclickAgent.onEvent(context, "RandomLogin_click");
			tabhost.setCurrentTabByTag("random_intent");
			radiogroup.setBackgroundResource(R.drawable.tab_right);
			rb_suijilogin.setTextColor(getResources().getColor(R.color.tv3));
			rb_passlogin.setTextColor(getResources().getColor(R.color.tv7));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;

		case R.id.rl_register:
			// Starts RegisterActivity with extra "type" set to "register"; this screen is not
			// finished, so it stays beneath the new one.
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("type", "register");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() { // 友盟，session
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

}
