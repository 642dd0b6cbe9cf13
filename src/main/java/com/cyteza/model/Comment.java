package com.cyteza.model;

/**
 * A package of a shop: rating holds its type, name its name, content the shop id, date the shop
 * type, time the price, avatar the original price, tag the package id, nickname the picture url,
 * address the discount text, reply the offer ids.
 */
public class Comment {

	private int rating;
	private String name;
	private String content;
	private String date;
	private String time;
	private String avatar;
	private String tag;
	private String nickname;
	private String address;
	private String reply;

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}
}
