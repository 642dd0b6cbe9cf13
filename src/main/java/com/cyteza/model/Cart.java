package com.cyteza.model;

import java.util.List;

/**
 * The items due at one mileage: count is the mileage, items its Products, total their price sum.
 */
public class Cart {

	private int count;
	private List items;
	private double total;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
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
