/*
 * Holds one shop-and-package row from the lists as seventeen private string fields with accessors;
 * every value, even numbers such as price, star, distance and commentNum, is text, so sorting or
 * arithmetic on them needs parsing by the caller.
 */
package com.cyteza.model;

/**
 * A shop in the shop lists, with its package (discountInfo, originPrice, price, packageType,
 * offerIds); certified is is_certified, description the text shown for a visiting (type 3) shop.
 */
public class Goods {

	private String id;
	private String name;
	private String pic;
	private String tel;
	/**
	 * A string, unlike Shop's int type, so the two models compare shop types differently.
	 */
	private String type;
	private String address;
	private String star;
	private String distance;
	/**
	 * canOrder and certified are flags kept as strings, not booleans; Shop keeps certified as an
	 * int.
	 */
	private String canOrder;
	private String certified;
	private String commentNum;
	private String discountInfo;
	private String originPrice;
	/**
	 * price and originPrice are separate strings; nothing here checks that one is below the other.
	 */
	private String price;
	private String packageType;
	private String offerIds;
	/**
	 * Set like any other field; nothing here ties it to type.
	 */
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCanOrder() {
		return canOrder;
	}

	public void setCanOrder(String canOrder) {
		this.canOrder = canOrder;
	}

	public String getCertified() {
		return certified;
	}

	public void setCertified(String certified) {
		this.certified = certified;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getDiscountInfo() {
		return discountInfo;
	}

	public void setDiscountInfo(String discountInfo) {
		this.discountInfo = discountInfo;
	}

	public String getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public void setOfferIds(String offerIds) {
		this.offerIds = offerIds;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
