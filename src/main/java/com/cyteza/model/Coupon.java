/*
 * Keeps one order's fields behind accessors with no conversion; orderTime stays a string of
 * seconds, so callers parse it before building a date.
 */
package com.cyteza.model;

/**
 * An order in the order list: orderTime in unix seconds, packageName and pic its package's.
 */
public class Coupon {

	private String oid;
	private String orderTime;
	private String packageName;
	private String pic;
	/**
	 * An int, so it reads 0 until set.
	 */
	private int status;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
