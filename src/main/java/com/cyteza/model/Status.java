package com.cyteza.model;

/**
 * A mileage row of a car (car_mile): items holds the comma-joined item ids due at mile.
 */
public class Status {

	private String carId;
	private Integer mile;
	private String items;

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public Integer getMile() {
		return mile;
	}

	public void setMile(Integer mile) {
		this.mile = mile;
	}

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}
}
