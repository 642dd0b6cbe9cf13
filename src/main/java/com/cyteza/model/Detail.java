/*
 * Carries one saved car between the database code and the screens; most fields are public, so
 * callers can read or write them directly as well as through the accessors, and nothing keeps the
 * two routes in step or validates either.
 */
package com.cyteza.model;

/**
 * A saved car (my_car row), as written by MillageActivity and CarDaoImpl: brandUrl is the brand
 * logo, trim the model's type (column type), picUrl the car picture (column url), time when it
 * was saved, nextMile the next service mileage.
 */
public class Detail {

	/**
	 * Public like the fields below, so direct writes bypass the setters, which only assign anyway.
	 */
	public String id;
	public String brandId;
	public String brandName;
	public String brandUrl;
	public String seriesId;
	public String seriesName;
	public String carId;
	public String carName;
	/**
	 * Displacement, year and mileage are kept as text, so no number parsing or range check happens
	 * here.
	 */
	public String displacement;
	public String year;
	public String trim;
	public String mileage;
	public String picUrl;
	/**
	 * Stored as given; its format is whatever the saving code wrote.
	 */
	public String time;
	/**
	 * The only private field, so outside code can change it only through setNextMile.
	 */
	private String nextMile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandUrl() {
		return brandUrl;
	}

	public void setBrandUrl(String brandUrl) {
		this.brandUrl = brandUrl;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getTrim() {
		return trim;
	}

	public void setTrim(String trim) {
		this.trim = trim;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setNextMile(String nextMile) {
		this.nextMile = nextMile;
	}
}
