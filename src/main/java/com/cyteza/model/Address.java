package com.cyteza.model;

/**
 * A city: district holds its id, city its name, province the pinyin initial, street is_hot,
 * zipCode the index letter.
 */
public class Address {

	private String district;
	private String city;
	private String province;
	private String street;
	private String zipCode;

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
