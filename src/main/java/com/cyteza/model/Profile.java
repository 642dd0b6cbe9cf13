package com.cyteza.model;

import java.util.ArrayList;

/**
 * A brand group (brandId, logo, name) or a series in it (brandId, name, id, items its year groups
 * as Orders).
 */
public class Profile {

	private String brandId;
	private String logo;
	private String name;
	private String id;
	private ArrayList items;

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}
}
