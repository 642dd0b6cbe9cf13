/*
 * One class serves both levels of a two-level list: a year group uses title and lines, a car model
 * uses title with the car fields. Nothing in the object records which role it plays, and unset
 * fields read null.
 */
package com.cyteza.model;

import java.util.ArrayList;

/**
 * A year group (title the year, lines its cars) or a car model in it (title the car name; trim
 * its type, pic its picture).
 */
public class Order {

	private String title;
	private String carId;
	private String displacement;
	private String year;
	/**
	 * The model's type, as the note above says, kept as text.
	 */
	private String trim;
	private String brandId;
	private String brandUrl;
	private String brandName;
	private String seriesId;
	private String seriesName;
	private String pic;
	/**
	 * A raw ArrayList, so its elements are untyped; for a year group it holds the car entries, and
	 * it stays null until setLines is called.
	 */
	private ArrayList lines;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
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

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandUrl() {
		return brandUrl;
	}

	public void setBrandUrl(String brandUrl) {
		this.brandUrl = brandUrl;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getSeriesId() {
		return seriesId;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show in this object.
	 */
	public ArrayList getLines() {
		return lines;
	}

	public void setLines(ArrayList lines) {
		this.lines = lines;
	}
}
