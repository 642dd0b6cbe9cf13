/*
 * Plain holder for one package row: private fields filled through setters, with no logic, so
 * values stay exactly as set and unset ones read null, or 0 for type.
 */
package com.cyteza.model;

/**
 * A package of a shop; shopType is the shop type the list was opened with.
 */
public class Comment {

	/**
	 * An int, so it reads 0 until set, unlike the string fields, which read null.
	 */
	private int type;
	private String name;
	private String shopId;
	private String shopType;
	/**
	 * Prices are strings, so any parsing, comparison or formatting is left to the caller.
	 */
	private String price;
	private String originPrice;
	private String packageId;
	private String pic;
	private String discountInfo;
	/**
	 * Held as one string; nothing here splits it into separate ids.
	 */
	private String offerIds;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDiscountInfo() {
		return discountInfo;
	}

	public void setDiscountInfo(String discountInfo) {
		this.discountInfo = discountInfo;
	}

	public String getOfferIds() {
		return offerIds;
	}

	public void setOfferIds(String offerIds) {
		this.offerIds = offerIds;
	}
}
