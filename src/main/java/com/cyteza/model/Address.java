/*
 * Holds one city's fields as strings, each with a getter and setter; nothing is checked or
 * converted, so hot and letter keep whatever text they were set to, and unset fields read null.
 */
package com.cyteza.model;

/**
 * A city: hot is its is_hot, letter the index letter.
 */
public class Address {

	private String id;
	private String name;
	/**
	 * Kept apart from letter; nothing here derives one from the other.
	 */
	private String pinyinInitial;
	private String hot;
	private String letter;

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

	public String getPinyinInitial() {
		return pinyinInitial;
	}

	public void setPinyinInitial(String pinyinInitial) {
		this.pinyinInitial = pinyinInitial;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
