/*
 * Plain data holder for one post: its id, the posting user's id, and message, date and type kept
 * as strings, with no logic linking the fields.
 */
package com.ixvero.entity;

/**
 * One hub post of a user, mapped by PostHubDao. Offline posts carry a negative id until synced.
 */
public class PostHub {

	/**
	 * Boxed so it can be null: PostHubDao then leaves _id unbound, SQLite assigns the row id and
	 * updateKeyAfterInsert writes it back here.
	 */
	private Long id;
	/**
	 * Primitive, so an unset value reads as 0; it maps to the NOT NULL USER_ID column.
	 */
	private long user_id;
	private String message;
	private String post_date;
	private String post_type;

	public PostHub() {
	}

	public PostHub(Long id) {
		this.id = id;
	}

	/**
	 * Argument order matches the column offsets used in PostHubDao.readEntity.
	 */
	public PostHub(Long id, long user_id, String message, String post_date, String post_type) {
		this.id = id;
		this.user_id = user_id;
		this.message = message;
		this.post_date = post_date;
		this.post_type = post_type;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getUser_id() {
		return this.user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPost_date() {
		return this.post_date;
	}

	public void setPost_date(String post_date) {
		this.post_date = post_date;
	}

	public String getPost_type() {
		return this.post_type;
	}

	public void setPost_type(String post_type) {
		this.post_type = post_type;
	}
}
