/*
 * Hosts three shop lists as pages of a ViewPager, each one an embedded activity started through a
 * LocalActivityManager whose decor view becomes the page. The radio group, the TabHost and the
 * pager are kept in step. Checking a radio button moves the pager and the tab. A page change
 * selects the matching tab, slides a cursor image under the buttons and checks the matching
 * button. Lifecycle events are forwarded to the manager so the embedded activities are resumed,
 * paused, stopped and destroyed along with this one.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.cyteza.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup rg_tab;
	private RadioButton rb_4s;
	private RadioButton rb_brand;
	private RadioButton rb_visit;
	private RelativeLayout rl_back;

	private Context context;
	ViewPager vp_content;
	private ImageView iv_cursor;
	/**
	 * Left margin that centers the cursor image within one third of the screen width.
	 */
	private int offset;
	private int cursorWidth;
	/**
	 * Last selected page index, used as the start point of the next cursor slide.
	 */
	private int originalIndex = 0;
	private Animation animation = null;

	/**
	 * Runs in single-activity mode; dispatchCreate must come before initView, which starts the
	 * embedded activities.
	 */
	LocalActivityManager manager = null;
	TabHost tabHost = null;
	/**
	 * Decor views in page order, 0 for the 4S list, 1 for brands and 2 for home visits, the same
	 * order the radio buttons and tab tags use.
	 */
	List listViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		initView();
		initCursor();

	}

	public void initView() {
		context = this;
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		// A TabHost whose tabs take their content from Intents needs the LocalActivityManager
		// passed to setup.
		tabHost.setup(manager);
		listViews = new ArrayList();
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		rb_4s = (RadioButton) findViewById(R.id.rb_4s);
		rb_brand = (RadioButton) findViewById(R.id.rb_brand);
		rb_visit = (RadioButton) findViewById(R.id.rb_visit);
		iv_cursor = (ImageView) findViewById(R.id.iv_cursor);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		// 初始化各页面
		listViews.add(getView("intent_4s", new Intent(context,
				Shop4SActivity.class)));
		listViews.add(getView("intent_brand", new Intent(context,
				ShopBrandActivity.class)));
		listViews.add(getView("intent_visit", new Intent(context,
				ShopVisitActivity.class)));
		vp_content.setAdapter(new MyPagerAdapter(listViews));
		vp_content.setOnPageChangeListener(new MyOnPageChangeListener());
		rg_tab.setOnCheckedChangeListener(this);
	}

	private void initTabs() {
		// 第一个tab, 通过Intent跳转
		MobclickAgent.onEvent(context, "4S_PV");
		Intent first = new Intent(context, Shop4SActivity.class);
		dispatchIntent(first);
		// Tab tags registered here are the strings that onCheckedChanged passes to
		// setCurrentTabByTag.
		tabHost.addTab(tabHost
				.newTabSpec("intent_4s")
				.setIndicator(getResources().getString(R.string.main_home),
						getResources().getDrawable(R.drawable.logo_none))
				// 设置显示的view
				.setContent(new Intent(context, Shop4SActivity.class)));
		// 第二个tab, 通过new TabHost.TabSpec生成的tab对象再去setContent()
		tabHost.addTab(tabHost
				.newTabSpec("intent_brand")
				.setIndicator(getResources().getString(R.string.main_set),
						getResources().getDrawable(R.drawable.logo_none))
				.setContent(new Intent(context, ShopBrandActivity.class)));
		
		// 第三个tab, 通过new TabHost.TabSpec生成的tab对象再去setContent()
		tabHost.addTab(tabHost
				.newTabSpec("intent_visit")
				.setIndicator(getResources().getString(R.string.main_set),
						getResources().getDrawable(R.drawable.logo_none))
				.setContent(new Intent(context, ShopVisitActivity.class)));
		
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {
						if ("intent_4s".equals(tabId)) {
							vp_content.setCurrentItem(0);
						} else if ("intent_brand".equals(tabId)) {
							vp_content.setCurrentItem(1);
						} else if ("intent_visit".equals(tabId)) {
							vp_content.setCurrentItem(2);
						}
					}
				});
			}
		});

	}

	private void dispatchIntent(Intent intent) {
		if (intent != null) {
			String action = new Intent(context, Shop4SActivity.class)
					.getStringExtra("source");
			if (action != null
					&& action.equalsIgnoreCase("grid_activity")) {
				new Intent(context, Shop4SActivity.class).putExtra("source",
						new Intent(context, Shop4SActivity.class)
								.getStringExtra("source"));
			}
		}
	}

	/**
	 * 初始化光标
	 */
	public void initCursor() {
		// With integer division, a 1080-pixel screen and a 120-pixel cursor give (360 - 120) / 2 =
		// 120 as the offset.
		cursorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.cursor).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		offset = (dm.widthPixels / 3 - cursorWidth) / 2;
		iv_cursor = (ImageView) findViewById(R.id.iv_cursor);
		Matrix matrix = new Matrix();
		matrix.setTranslate(offset, 0);// 设置偏移量
		iv_cursor.setImageMatrix(matrix);// 设置光标初始位置
		tabHost.setCurrentTab(1);
	}

	private View getView(String id, Intent intent) {
		Log.d("EyeAndroid", "getView() called! id = " + id);
		// The embedded activity's window decor view is returned for use as a ViewPager page.
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Pages are views built in advance; instantiateItem adds the stored view and returns it as its
	 * own key, so isViewFromObject compares identity, and destroyItem only detaches the view,
	 * which stays in the list for reuse.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private List views;

		public MyPagerAdapter(List views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(((View) views.get(position)));
			return views.get(position);
		}

		public View getItemAtPosition(int position) {
			return (View) views.get(position);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each button logs its analytics event, then moves the pager and the tab to the same
		// index.
		switch (checkedId) {
		case R.id.rb_4s:
			MobclickAgent.onEvent(context, "4S_PV");
			vp_content.setCurrentItem(0);
			tabHost.setCurrentTabByTag("intent_4s");
			break;
		case R.id.rb_brand:
			MobclickAgent.onEvent(context, "Brand_PV");
			vp_content.setCurrentItem(1);
			tabHost.setCurrentTabByTag("intent_brand");
			break;

		case R.id.rb_visit:
			MobclickAgent.onEvent(context, "Shangmen_click");
			vp_content.setCurrentItem(2);
			tabHost.setCurrentTabByTag("intent_visit");
			break;
		default:
			break;
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int i) {
			tabHost.setCurrentTab(i);
			// Distance between neighbouring cursor slots, about one third of the screen: with
			// offset 120 and cursor 120, one is 360 and two is 720, and slides run between 0, one
			// and two.
			int one = offset * 2 + cursorWidth;
			int two = one * 2;
			switch (originalIndex) {
			case 0:
				if (i == 1) {
					animation = new TranslateAnimation(0, one, 0, 0);
				}
				if (i == 2) {
					animation = new TranslateAnimation(0, two, 0, 0);
				}
				break;
			case 1:
				if (i == 0) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				if (i == 2) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			case 2:
				if (i == 1) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				if (i == 0) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			}
			// A TranslateAnimation does not move the view itself, so fillAfter keeps the cursor
			// drawn at the end position.
			animation.setFillAfter(true);
			animation.setDuration(300);
			iv_cursor.startAnimation(animation);
			originalIndex = i;
			vp_content.setCurrentItem(originalIndex);
			// Re-checks the matching button so a swipe also updates the radio group.
			if (i == 0) {
				rb_4s.setChecked(true);
				rb_brand.setChecked(false);
				rb_visit.setChecked(false);

			} else if (i == 1) {
				rb_4s.setChecked(false);
				rb_brand.setChecked(true);
				rb_visit.setChecked(false);

			} else if (i == 2) {
				rb_4s.setChecked(false);
				rb_brand.setChecked(false);
				rb_visit.setChecked(true);

			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// Forwarding resume to the manager resumes the embedded shop activities as well.
		manager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
		// isFinishing tells the embedded activities whether this pause precedes their teardown.
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		manager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}
}
