/*
 * Lets the user share a title and link, passed as intent extras, to Sina Weibo or one of three
 * WeChat targets. initData packs the extras into a ShareContent and gives it to a ShareHelper,
 * with this activity as the PlatformActionListener. Each row click passes the matching ShareSDK
 * platform name to shareHelper.share. The three listener callbacks switch to the UI thread before
 * showing a toast. Only a completed share closes the screen; an error or a cancel leaves it open
 * for another try.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyteza.R;
import com.cyteza.share.ShareContent;
import com.cyteza.share.ShareHelper;
import com.cyteza.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 分享：extra "content"（标题）、"url"、"imageType"（"1" 时带上内置logo）
 */
public class ShareActivity extends Activity implements View.OnClickListener,
		PlatformActionListener {

	/**
	 * Set in initView and used by every toast and by the ShareHelper, so initView has to run
	 * before initData.
	 */
	private Context context;
	private RelativeLayout rl_sina, rl_weixinhaoyou, rl_weixinpengyouquan,
			rl_weixinshoucang;
	private ShareHelper shareHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initView();
		initData();
	}

	private void initView() {
		context = this;
		rl_sina = (RelativeLayout) findViewById(R.id.rl_sina);
		rl_weixinhaoyou = (RelativeLayout) findViewById(R.id.rl_weixinhaoyou);
		rl_weixinpengyouquan = (RelativeLayout) findViewById(R.id.rl_weixinpengyouquan);
		rl_weixinshoucang = (RelativeLayout) findViewById(R.id.rl_weixinshoucang);
		rl_sina.setOnClickListener(this);
		rl_weixinhaoyou.setOnClickListener(this);
		rl_weixinpengyouquan.setOnClickListener(this);
		rl_weixinshoucang.setOnClickListener(this);
	}

	private void initData() {
		ShareContent content = new ShareContent();
		content.setTitle(getIntent().getStringExtra("content"));
		content.setUrl(getIntent().getStringExtra("url"));
		// The literal is compared first, so a missing extra (null) skips the image instead of
		// throwing. The image is set only when the value is exactly "1".
		if ("1".equals(getIntent().getStringExtra("imageType"))) {
			content.setImage("1");
		}
		shareHelper = new ShareHelper(context);
		// The listener is set before the content, and both are set before any click can call
		// share.
		shareHelper.setListener(this);
		shareHelper.setContent(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_sina: // 新浪微博
			shareHelper.share(SinaWeibo.NAME);
			break;
		case R.id.rl_weixinhaoyou: // 微信好友
			shareHelper.share(Wechat.NAME);
			break;
		case R.id.rl_weixinpengyouquan: // 微信朋友圈
			shareHelper.share(WechatMoments.NAME);
			break;
		case R.id.rl_weixinshoucang: // 微信收藏
			shareHelper.share(WechatFavorite.NAME);
			break;
		default:
			break;
		}
	}

	// 分享回调可能不在主线程
	@Override
	public void onComplete(Platform platform, int action, HashMap result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(context, "分享成功");
				// Only a successful share finishes the activity.
				finish();
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(context, "分享失败");
			}
		});
	}

	@Override
	public void onCancel(Platform platform, int action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(context, "取消分享");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shareHelper is created in onCreate, so it is set for any activity that finished
		// onCreate.
		shareHelper.release();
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
