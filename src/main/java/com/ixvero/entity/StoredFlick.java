/*
 * Holds one stored message between two users. It keeps the sender and recipient ids and names, the
 * text, and flags for read, replied, draft, message kind and deletion by either side. It also
 * keeps an optional conversation id, an image name and a last-update date. It is Serializable, so
 * a whole instance can be written out and read back. It can be built empty, with only an id, or
 * with every field except age.
 */
package com.ixvero.entity;

import java.io.Serializable;
import java.util.Date;

public class StoredFlick implements Serializable {

	/**
	 * Boxed so it can be null when no id has been set.
	 */
	private Long id;
	/**
	 * Primitive, so the ids default to 0 rather than null.
	 */
	private long from_id;
	private long to_id;
	private String from_username;
	private String to_username;
	private String message;
	/**
	 * Boxed Booleans, so each flag has three states: true, false, or null when unset.
	 */
	private Boolean been_read;
	private Boolean replied;
	private Boolean draft;
	private Boolean is_sms;
	private Boolean is_msg;
	private Boolean is_img;
	private Boolean been_deleted_by_from;
	private Boolean been_deleted_by_to;
	/**
	 * An Integer, so it may be null when the message belongs to no conversation id.
	 */
	private Integer conversation_id;
	private String img_name;
	/**
	 * The setter stores the reference it is given and the getter returns that same object, so
	 * changing the Date afterwards changes this object's value too.
	 */
	private Date last_update;
	/**
	 * Not a constructor argument, so it stays 0 until setAge is called.
	 */
	private int age;

	/**
	 * Leaves every reference null and the long and int fields at 0.
	 */
	public StoredFlick() {
	}

	public StoredFlick(Long id) {
		this.id = id;
	}

	/**
	 * Sets every field except age, in declaration order.
	 */
	public StoredFlick(Long id, long from_id, long to_id, String from_username, String to_username, String message, Boolean been_read, Boolean replied, Boolean draft, Boolean is_sms, Boolean is_msg, Boolean is_img, Boolean been_deleted_by_from, Boolean been_deleted_by_to, Integer conversation_id, String img_name,
							 Date last_update) {
		this.id = id;
		this.from_id = from_id;
		this.to_id = to_id;
		this.from_username = from_username;
		this.to_username = to_username;
		this.message = message;
		this.been_read = been_read;
		this.replied = replied;
		this.draft = draft;
		this.is_sms = is_sms;
		this.is_msg = is_msg;
		this.is_img = is_img;
		this.been_deleted_by_from = been_deleted_by_from;
		this.been_deleted_by_to = been_deleted_by_to;
		this.conversation_id = conversation_id;
		this.img_name = img_name;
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

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Boolean getBeen_read() {
		return this.been_read;
	}

	public void setBeen_read(Boolean been_read) {
		this.been_read = been_read;
	}

	public Boolean getReplied() {
		return this.replied;
	}

	public void setReplied(Boolean replied) {
		this.replied = replied;
	}

	public Boolean getDraft() {
		return this.draft;
	}

	public void setDraft(Boolean draft) {
		this.draft = draft;
	}

	public Boolean getIs_sms() {
		return this.is_sms;
	}

	public void setIs_sms(Boolean is_sms) {
		this.is_sms = is_sms;
	}

	public Boolean getIs_msg() {
		return this.is_msg;
	}

	public void setIs_msg(Boolean is_msg) {
		this.is_msg = is_msg;
	}

	public Boolean getIs_img() {
		return this.is_img;
	}

	public void setIs_img(Boolean is_img) {
		this.is_img = is_img;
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

	public Integer getConversation_id() {
		return this.conversation_id;
	}

	public void setConversation_id(Integer conversation_id) {
		this.conversation_id = conversation_id;
	}

	public String getImg_name() {
		return this.img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public Date getLast_update() {
		return this.last_update;
	}

	public void setLast_update(Date last_update) {
		this.last_update = last_update;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
