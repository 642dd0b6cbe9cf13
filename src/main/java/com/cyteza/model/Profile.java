package com.cyteza.model;

import java.util.ArrayList;

/**
 * A brand group (phone brand id, email logo url, address brand name) or a series in it (phone
 * brand id, address series name, name series id, items its year groups as Orders).
 */
public class Profile {

	private String phone;
	private String email;
	private String address;
	private String name;
	private ArrayList items;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}
}
