package com.cyteza.model;

import java.util.List;

/**
 * The items due at one mileage: items its Products, total their price sum.
 */
public class Cart {

	private int mile;
	private List items;
	private double total;

	public int getMile() {
		return mile;
	}

	public void setMile(int mile) {
		this.mile = mile;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
