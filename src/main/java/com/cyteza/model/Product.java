/*
 * Holds one maintenance item with boxed numeric fields, so id, required and price can be null when
 * unset, and unboxing them into int or double would then throw.
 */
package com.cyteza.model;

/**
 * A maintenance item of a car: required is is_require (1 = required), image its icon, price its
 * market price.
 */
public class Product {

	private String carId;
	private String name;
	private String image;
	private Integer id;
	/**
	 * Compare with 1 via equals or after a null check; 1 marks a required item.
	 */
	private Integer required;
	private Double price;

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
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

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getRequired() {
		return required;
	}

	public void setRequired(Integer required) {
		this.required = required;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}
}
