/*
 * Holds one review's fields as plain strings set and read through accessors; no parsing happens
 * here, so createdAt stays text and score is not checked against any range.
 */
package com.cyteza.model;

/**
 * A shop review: createdAt as yyyyMMddHHmm, name and avatar the reviewer's.
 */
public class Contact {

	private String content;
	/**
	 * Twelve characters in that pattern, minutes last.
	 */
	private String createdAt;
	private String score;
	private String name;
	private String avatar;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
