/*
 * Holds one phone number of a user as plain fields, filled either through the full constructor or
 * field by field through the setters. The owner id is a primitive, while the carrier and network
 * ids are boxed, so only those two, the strings and the date can be absent.
 */
package com.ixvero.entity;

import java.util.Date;

/**
 * One phone number of a user, mapped by UserPhoneNumberDao.
 */
public class UserPhoneNumber {

	/**
	 * Null until a key is assigned; the one-argument constructor makes an entity that carries only
	 * this key.
	 */
	private Long id;
	/**
	 * Defaults to 0 when never set, as a primitive cannot be null.
	 */
	private long user_id;
	/**
	 * Boxed, so null, meaning no carrier is known, can be told apart from a carrier id of 0.
	 */
	private Integer carrier_id;
	private String carrier_name;
	/**
	 * Boxed for the same reason as carrier_id: null is distinct from a network id of 0.
	 */
	private Integer network_id;
	private String network_name;
	private String phone_number;
	private Date last_update;

	public UserPhoneNumber() {
	}

	public UserPhoneNumber(Long id) {
		this.id = id;
	}

	/**
	 * Argument order matches the column offsets used in UserPhoneNumberDao.readEntity.
	 */
	public UserPhoneNumber(Long id, long user_id, Integer carrier_id, String carrier_name, Integer network_id, String network_name, String phone_number, Date last_update) {
		this.id = id;
		this.user_id = user_id;
		this.carrier_id = carrier_id;
		this.carrier_name = carrier_name;
		this.network_id = network_id;
		this.network_name = network_name;
		this.phone_number = phone_number;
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

	public Integer getCarrier_id() {
		return this.carrier_id;
	}

	public void setCarrier_id(Integer carrier_id) {
		this.carrier_id = carrier_id;
	}

	public String getCarrier_name() {
		return this.carrier_name;
	}

	public void setCarrier_name(String carrier_name) {
		this.carrier_name = carrier_name;
	}

	public Integer getNetwork_id() {
		return this.network_id;
	}

	public void setNetwork_id(Integer network_id) {
		this.network_id = network_id;
	}

	public String getNetwork_name() {
		return this.network_name;
	}

	public void setNetwork_name(String network_name) {
		this.network_name = network_name;
	}

	public String getPhone_number() {
		return this.phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public Date getLast_update() {
		return this.last_update;
	}

	public void setLast_update(Date last_update) {
		this.last_update = last_update;
	}
}
