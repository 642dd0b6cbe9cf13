package com.cyteza.model;

/**
 * A shop review: name holds its content, email the time (yyyyMMddHHmm), phone the score, company
 * the reviewer's name, position the reviewer's avatar url.
 */
public class Contact {

	private String name;
	private String email;
	private String phone;
	private String company;
	private String position;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
