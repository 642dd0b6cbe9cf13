package com.cyteza.model;

/**
 * An ad or cover picture: image its image url, url the page it opens.
 */
public class Option {

	private Integer id;
	private String name;
	private String image;
	private String url;

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
