/*
 * Holds one favourite shop behind accessors; type, commentNum and certified are ints, so they read
 * 0 until set, while the string fields read null.
 */
package com.cyteza.model;

/**
 * A favourite shop; certified is is_certified.
 */
public class Shop {

	private String id;
	private String name;
	private String pic;
	private String address;
	private String star;
	/**
	 * Kept as text, so ordering by distance needs parsing by the caller.
	 */
	private String distance;
	private int type;
	private int commentNum;
	/**
	 * An int here but a string in Goods, so converting between the two shop models needs parsing.
	 */
	private int certified;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getCertified() {
		return certified;
	}

	public void setCertified(int certified) {
		this.certified = certified;
	}
}
