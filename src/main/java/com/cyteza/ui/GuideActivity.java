/*
 * Shows a swipeable onboarding pager built from four inflated layouts, and only the fourth page's
 * image view reacts to a tap. The tap stores the "guide" flag as "true" and then routes by the
 * stored "uid". An empty uid opens StartLoginActivity and any other value opens MainActivity. The
 * guide then finishes, so Back does not return to it. The pages are inflated once in initView, and
 * the same View objects go to the adapter, which attaches and detaches them as the pager scrolls.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyteza.R;
import com.cyteza.common.SharedPrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：四张图片左右滑动，最后一页点击进入
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private Context context;
	private ViewPager viewPager;
	private ImageView iv4;
	/**
	 * Holds the four page views in order. The adapter receives this same list, so its size sets
	 * the page count.
	 */
	private List views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}

	private void initView() {
		context = this;
		LayoutInflater inflater = getLayoutInflater();
		views = new ArrayList();
		views.add(inflater.inflate(R.layout.item1, null));
		views.add(inflater.inflate(R.layout.item2, null));
		views.add(inflater.inflate(R.layout.item3, null));
		View last = inflater.inflate(R.layout.item4, null);
		views.add(last);
		// 最后一页的按钮
		iv4 = (ImageView) last.findViewById(R.id.iv4);
		// The button is looked up inside the inflated fourth page, because that page is not yet
		// part of the activity's view hierarchy at this point.
		iv4.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new GuidePagerAdapter(views));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv4:
			// 引导页只显示一次
			SharedPrefUtils.put(context, "guide", "true");
			// 未登录进入登录引导，已登录进入主页
			String uid = SharedPrefUtils.get(context, "uid", "").toString();
			Intent intent;
			if (uid.equals("")) {
				intent = new Intent(context, StartLoginActivity.class);
			} else {
				intent = new Intent(context, MainActivity.class);
			}
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	class GuidePagerAdapter extends PagerAdapter {
		private List views;

		public GuidePagerAdapter(List views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is identified by its View itself, because instantiateItem returns the view as
			// its key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view cached at this position, which is the same instance that
			// instantiateItem returned as the object.
			container.removeView((View) views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView((View) views.get(position));
			return views.get(position);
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
