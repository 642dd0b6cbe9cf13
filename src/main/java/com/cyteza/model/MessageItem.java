/*
 * Holds one message's fields; time is kept raw, and MessageAdapter splits it at the first space
 * into day and time.
 */
package com.cyteza.model;

/**
 * A message in the message list; time is its start_at.
 */
public class MessageItem {

	private String title;
	private String message;
	private String imageUrl;
	/**
	 * Must be set before the adapter shows the row, since it calls indexOf on this value.
	 */
	private String time;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
