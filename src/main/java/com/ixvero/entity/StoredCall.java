/*
 * Plain data holder for one call between two users: sender and receiver ids and names, a read
 * flag, one deletion flag per side and the last update time. Nothing links the fields, so keeping
 * from_id and from_username in step is left to whoever fills them.
 */
package com.ixvero.entity;

import java.util.Date;

/**
 * Holds one stored call. Offline-made calls carry a negative id until synced.
 */
public class StoredCall {

	/**
	 * Boxed so an object can exist before it has an id.
	 */
	private Long id;
	/**
	 * Primitive, so an unset sender or receiver id reads as 0.
	 */
	private long from_id;
	private long to_id;
	private String from_username;
	private String to_username;
	/**
	 * Boxed Boolean with three states, null, true and false; unboxing a null flag into a boolean
	 * throws NullPointerException.
	 */
	private Boolean been_read;
	private Boolean been_deleted_by_from;
	private Boolean been_deleted_by_to;
	/**
	 * The getter and setter hand over the same Date object, so changing it later also changes this
	 * call's time.
	 */
	private Date last_update;

	public StoredCall() {
	}

	public StoredCall(Long id) {
		this.id = id;
	}

	/**
	 * Argument order matches the column offsets used in StoredCallDao.readEntity.
	 */
	public StoredCall(Long id, long from_id, long to_id, String from_username, String to_username, Boolean been_read, Boolean been_deleted_by_from, Boolean been_deleted_by_to, Date last_update) {
		this.id = id;
		this.from_id = from_id;
		this.to_id = to_id;
		this.from_username = from_username;
		this.to_username = to_username;
		this.been_read = been_read;
		this.been_deleted_by_from = been_deleted_by_from;
		this.been_deleted_by_to = been_deleted_by_to;
		this.last_update = last_update;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getFrom_id() {
		return this.from_id;
	}

	public void setFrom_id(long from_id) {
		this.from_id = from_id;
	}

	public long getTo_id() {
		return this.to_id;
	}

	public void setTo_id(long to_id) {
		this.to_id = to_id;
	}

	public String getFrom_username() {
		return this.from_username;
	}

	public void setFrom_username(String from_username) {
		this.from_username = from_username;
	}

	public String getTo_username() {
		return this.to_username;
	}

	public void setTo_username(String to_username) {
		this.to_username = to_username;
	}

	public Boolean getBeen_read() {
		return this.been_read;
	}

	public void setBeen_read(Boolean been_read) {
		this.been_read = been_read;
	}

	public Boolean getBeen_deleted_by_from() {
		return this.been_deleted_by_from;
	}

	public void setBeen_deleted_by_from(Boolean been_deleted_by_from) {
		this.been_deleted_by_from = been_deleted_by_from;
	}

	public Boolean getBeen_deleted_by_to() {
		return this.been_deleted_by_to;
	}

	public void setBeen_deleted_by_to(Boolean been_deleted_by_to) {
		this.been_deleted_by_to = been_deleted_by_to;
	}

	public Date getLast_update() {
		return this.last_update;
	}

	public void setLast_update(Date last_update) {
		this.last_update = last_update;
	}
}
