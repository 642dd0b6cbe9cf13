/*
 * Holds what one share sends: a page title, a page url, a text, an image url and an image marker,
 * each null until set; ShareHelper reads title, url, image and imageUrl from it when it builds
 * ShareSDK parameters.
 */
package com.cyteza.share;

public class ShareContent {

	private String title = null;
	private String url = null;
	private String text = null;
	private String imageUrl = null;
	/**
	 * ShareHelper only checks this against null to decide whether to attach the bundled logo; the
	 * string itself is never read there.
	 */
	private String image = null;
	
	/**
	 * 设置分享文本
	 */
	public void setText(String text){
		this.text = text; 
	}
	
	/**
	 * 分享的标题(网页)
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 分享的标题(网页)
	 */
	
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 分享网页的url
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 分享网页的url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 分享图片的url
	 * @return
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * 分享图片的url
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 不为null时分享内置的logo图片
	 * @return
	 */
	public String getImage() {
		return image;
	}

	/**
	 * 不为null时分享内置的logo图片
	 */
	public void setImage(String image) {
		this.image = image;
	}
}
