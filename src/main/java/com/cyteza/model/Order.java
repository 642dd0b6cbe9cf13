package com.cyteza.model;

import java.util.ArrayList;

/**
 * A year group (title the year, lines its cars) or a car model in it: orderNo car id, title car
 * name, price displacement, quantity year, total trim, createTime brand id, status brand logo,
 * payTime brand name, address series id, remark series name, payType car picture.
 */
public class Order {

	private String title;
	private String orderNo;
	private String price;
	private String quantity;
	private String total;
	private String createTime;
	private String status;
	private String payTime;
	private String address;
	private String remark;
	private String payType;
	private ArrayList lines;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public ArrayList getLines() {
		return lines;
	}

	public void setLines(ArrayList lines) {
		this.lines = lines;
	}
}
