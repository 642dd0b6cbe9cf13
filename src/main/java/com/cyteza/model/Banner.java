package com.cyteza.model;

/**
 * A recommendation on the home page: position holds its id, image the title, link the image url,
 * title the content text, description the page url.
 */
public class Banner {

	private Integer position;
	private String image;
	private String link;
	private String title;
	private String description;

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
