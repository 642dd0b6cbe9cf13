package com.cyteza.model;

/**
 * An ad or cover picture: code holds its id, label the name, description the image url, icon the
 * page url.
 */
public class Option {

	private Integer code;
	private String label;
	private String description;
	private String icon;

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
