/*
 * Sends a ShareContent to one named platform as a ShareSDK webpage share. setContent has to have
 * stored a non-null content before share is called, because share reads it with no null check;
 * setListener is optional and is attached to the platform on each call. share builds fresh
 * ShareParams every time, adjusts the title and text per platform, attaches images, then hands the
 * params to the platform.
 */
package com.cyteza.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyteza.R;

/**
 * 通过ShareSDK把网页内容分享到指定平台
 */
public class ShareHelper {

	private Context context = null;
	private PlatformActionListener listener = null;
	private ShareParams shareParams = null;
	private ShareContent content = null;

	public ShareHelper(Context context) {
		this.context = context;
	}

	public void setListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(String platformName) {
		shareParams = new ShareParams();
		Platform p = ShareSDK.getPlatform(context, platformName);
		if (listener != null) {
			p.setPlatformActionListener(listener);
		}

		// Only WeChat Moments gets the content title; every other platform gets the fixed caption
		// instead.
		if (p.getName().equals(WechatMoments.NAME)) {
			shareParams.setTitle(content.getTitle());// 微信朋友圈使用内容标题
		} else {
			shareParams.setTitle("优途分享");
		}
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		shareParams.setUrl("  " + content.getUrl());
		// Any non-null image value attaches the logo decoded from app resources; it can be
		// combined with an image url below.
		if (content.getImage() != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_baoyang_logo);
			shareParams.setImageData(bitmap);
		}
		if (content.getImageUrl() != null) {
			shareParams.setImageUrl(content.getImageUrl());
		}
		if (p.getName().equals(SinaWeibo.NAME)) {
			// 新浪微博：标题和链接一起写进正文
			shareParams.setText(null);
			shareParams.setText(content.getTitle() + "  " + content.getUrl() + " ");
		} else {
			// Platforms other than Sina Weibo get the title alone as text.
			shareParams.setText(content.getTitle());
		}
		// This replaces the url set earlier, so the final url is the content url with every space
		// removed, e.g. "a b" becomes "ab".
		shareParams.setUrl(content.getUrl().replace(" ", ""));// 去掉空格后重新设置url
		p.share(shareParams);
	}

	public void setContent(ShareContent content) {
		// 只在第一次设置时生效
		if (this.content == null) {
			this.content = content;
		}
	}

	public void release() {

	}

}
