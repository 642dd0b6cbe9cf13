package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for a ShareSDK platform (not available here; there are no Weibo/WeChat clients).
 * A share is kept in {@link #shared} and reported complete to the listener at once.
 */
public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	/** Every share made through any platform, in order. */
	public static final List shared = new ArrayList();

	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		params.platform = name;
		shared.add(params);
		if (listener != null) {
			listener.onComplete(this, 9, new HashMap());
		}
	}

	public static class ShareParams {
		public String platform;
		public String title;
		public String text;
		public String url;
		public Bitmap imageData;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setShareType(int shareType) {
		}
	}
}
