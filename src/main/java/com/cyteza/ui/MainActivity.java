/*
 * Runs the app's main screen: a title-less TabActivity whose TabHost embeds five child activities
 * (home, post, package, mine and ShopAround), switched by a bottom RadioGroup. Each radio id maps
 * to one tab tag and one analytics page-view event, and the home event is also logged once in
 * onCreate. The back key is intercepted so the app exits only on a second press within two
 * seconds, which kills the whole process. onResume and onPause report the analytics session.
 */
package com.cyteza.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.cyteza.R;
import com.cyteza.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{

	private TabHost tabhost;
	private RadioButton rb_package;
	private Context context;
	private RadioGroup rg_tab;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it is 0 until the
	 * first press, so the first press always passes the 2000 ms check.
	 */
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		context=this;
		tabhost = getTabHost();
		initTabs();
		MobclickAgent.onEvent(context, "Maint_PV");
		rg_tab=(RadioGroup)findViewById(R.id.tab);
		rb_package=(RadioButton)findViewById(R.id.rb_package);
		rg_tab.setOnCheckedChangeListener(this);
	}

	/**
	 * Tags given here must match the ones onCheckedChanged switches to. Insertion order fixes the
	 * tab indices, and the home tab, added first, is the one shown at start.
	 */
	private void initTabs() {
		
		tabhost.addTab(tabhost
				.newTabSpec("home_intent")
				.setIndicator(
						getResources().getString(R.string.main_home),
						getResources().getDrawable(R.drawable.logo_none))
				.setContent(
						new Intent(this, HomeActivity.class)));
		
		
		tabhost.addTab(tabhost
				.newTabSpec("post_intent")
				.setIndicator(
						getResources().getString(R.string.main_qtc),
						getResources().getDrawable(R.drawable.logo_none))
				.setContent(new Intent(this, PostActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("package_intent")
				.setIndicator(
						getResources().getString(R.string.main_qtc),
						getResources().getDrawable(R.drawable.logo_none))
				.setContent(new Intent(this, PackageActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("mine_intent")
				.setIndicator(
						getResources().getString(R.string.main_mine),
						getResources().getDrawable(R.drawable.logo_none))
				.setContent(new Intent(this, MineActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("service_intent")
				.setIndicator(
						getResources().getString(R.string.main_set),
						getResources().getDrawable(R.drawable.logo_none))
				.setContent(new Intent(this, ShopAroundActivity.class)));
		
		
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_home:
			MobclickAgent.onEvent(context, "Maint_PV");
			tabhost.setCurrentTabByTag("home_intent");
			break;
		case R.id.rb_package:
			MobclickAgent.onEvent(context, "hui_PV");
			tabhost.setCurrentTabByTag("package_intent");
			break;
		case R.id.rb_service:
			MobclickAgent.onEvent(context, "ShopAround_PV");
			tabhost.setCurrentTabByTag("service_intent");
			break;
		case R.id.rb_post:
			MobclickAgent.onEvent(context, "Ask_PV");
			tabhost.setCurrentTabByTag("post_intent");
			break;
		case R.id.rb_mine:
			MobclickAgent.onEvent(context, "Mine_PV");
			tabhost.setCurrentTabByTag("mine_intent");
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A press more than 2000 ms after the last recorded one shows the toast and records
			// its time; a press inside that window exits. Example: a press at t=50000 records
			// 50000, a press at 51500 gives 1500 and exits, while one at 52500 gives 2500 and only
			// shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtils.showToast(this, "再按一次，退出程序");
				mExitTime = System.currentTimeMillis();

			} else {
				stopAndFinish();
			}
			// Returning true consumes the back key on both paths, so the default back handling,
			// which would finish the activity, never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Finishes this activity and then kills the app's own process, ending everything running in
	 * that process, not just this screen.
	 */
	private void stopAndFinish() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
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
