/*
 * Holds one profile link as plain fields that UserLinkDao binds to and reads from the USER_LINK
 * table, one column per field. The DAO fills it either through the five-argument constructor or
 * field by field through the setters, so a new field has to be added to both paths.
 */
package com.ixvero.entity;

import java.util.Date;

/**
 * One link (name and address) on a user's profile, mapped by UserLinkDao.
 */
public class UserLink {

	/**
	 * Null until the row is inserted; UserLinkDao then sets it from the SQLite rowid.
	 */
	private Long id;
	/**
	 * A primitive, so an unset owner is 0 rather than null, and it is always written to the NOT
	 * NULL USER_ID column.
	 */
	private long user_id;
	private String linkname;
	private String link_url;
	private Date last_update;

	public UserLink() {
	}

	public UserLink(Long id) {
		this.id = id;
	}

	/**
	 * Argument order matches the column offsets used in UserLinkDao.readEntity.
	 */
	public UserLink(Long id, long user_id, String linkname, String link_url, Date last_update) {
		this.id = id;
		this.user_id = user_id;
		this.linkname = linkname;
		this.link_url = link_url;
		this.last_update = last_update;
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

	public String getLinkname() {
		return this.linkname;
	}

	public void setLinkname(String linkname) {
		this.linkname = linkname;
	}

	public String getLink_url() {
		return this.link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public Date getLast_update() {
		return this.last_update;
	}

	public void setLast_update(Date last_update) {
		this.last_update = last_update;
	}
}
