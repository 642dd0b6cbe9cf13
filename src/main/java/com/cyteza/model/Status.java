package com.cyteza.model;

/**
 * A mileage row of a car: name holds the car id, code the mileage, message the comma-joined
 * item ids due at it.
 */
public class Status {

	private String name;
	private Integer code;
	private String message;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
