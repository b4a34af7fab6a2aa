/*
 * Plain data holder for a user's profile: names and login fields, contact and location data, a few
 * numeric ids, profile settings, a last-update time, and the downloaded picture and audio bytes.
 * Every field is nullable; the 25-argument constructor fills them all at once in the order UserDao
 * reads columns, while the setters change one field at a time. The class runs no checks, so any
 * string or id value is kept exactly as given.
 */
package com.ixvero.entity;

import java.util.Date;

/**
 * A user of the service, mapped by UserDao. The id is the server's user id.
 */
public class User {

	/**
	 * Boxed Long so a user can be built before an id is known; a null id leaves the database key
	 * to SQLite.
	 */
	private Long id;
	private String user_name;
	private String first_name;
	private String last_name;
	/**
	 * Held as given; UserDao writes it to the PASSWORD column unchanged.
	 */
	private String password;
	private String email_address;
	private String profile_picture;
	/**
	 * playback_audio is text while profile_playback holds bytes; nothing here keeps the two in
	 * step.
	 */
	private String playback_audio;
	private String user_name_prefix;
	private String blurb;
	private String phone_number;
	/**
	 * Integer rather than int so a missing city, country, gender or region id stays null instead
	 * of becoming 0.
	 */
	private Integer city_id;
	private Integer country_id;
	private Integer gender_id;
	private Integer region_id;
	private String country_prefix;
	private String phone_code;
	private String carrier_name;
	private String city_name;
	private String country_name;
	/**
	 * A plain string column of USER, with no link in this code to the PostHub entity or its table.
	 */
	private String postHub;
	private String profile_access;
	/**
	 * UserDao stores this as milliseconds since the epoch.
	 */
	private Date last_update;
	/**
	 * Cached bytes of the profile picture and playback audio; null until downloaded.
	 */
	private byte[] profile_image;
	private byte[] profile_playback;

	public User() {
	}

	/**
	 * Key-only instance; every other field stays null.
	 */
	public User(Long id) {
		this.id = id;
	}

	/**
	 * Argument order matches the column offsets used in UserDao.readEntity.
	 */
	public User(Long id, String user_name, String first_name, String last_name, String password, String email_address, String profile_picture, String playback_audio, String user_name_prefix, String blurb, String phone_number, Integer city_id, Integer country_id, Integer gender_id, Integer region_id, String country_prefix, String phone_code, String carrier_name, String city_name, String country_name, String postHub, String profile_access, Date last_update, byte[] profile_image, byte[] profile_playback) {
		// Fourteen of the arguments are String, so swapping two of them, say city_name and
		// country_name, still compiles; match the parameter order exactly.
		this.id = id;
		this.user_name = user_name;
		this.first_name = first_name;
		this.last_name = last_name;
		this.password = password;
		this.email_address = email_address;
		this.profile_picture = profile_picture;
		this.playback_audio = playback_audio;
		this.user_name_prefix = user_name_prefix;
		this.blurb = blurb;
		this.phone_number = phone_number;
		this.city_id = city_id;
		this.country_id = country_id;
		this.gender_id = gender_id;
		this.region_id = region_id;
		this.country_prefix = country_prefix;
		this.phone_code = phone_code;
		this.carrier_name = carrier_name;
		this.city_name = city_name;
		this.country_name = country_name;
		this.postHub = postHub;
		this.profile_access = profile_access;
		this.last_update = last_update;
		this.profile_image = profile_image;
		this.profile_playback = profile_playback;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUser_name() {
		return this.user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getFirst_name() {
		return this.first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return this.last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail_address() {
		return this.email_address;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public String getProfile_picture() {
		return this.profile_picture;
	}

	public void setProfile_picture(String profile_picture) {
		this.profile_picture = profile_picture;
	}

	public String getPlayback_audio() {
		return this.playback_audio;
	}

	public void setPlayback_audio(String playback_audio) {
		this.playback_audio = playback_audio;
	}

	public String getUser_name_prefix() {
		return this.user_name_prefix;
	}

	public void setUser_name_prefix(String user_name_prefix) {
		this.user_name_prefix = user_name_prefix;
	}

	public String getBlurb() {
		return this.blurb;
	}

	public void setBlurb(String blurb) {
		this.blurb = blurb;
	}

	public String getPhone_number() {
		return this.phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public Integer getCity_id() {
		return this.city_id;
	}

	public void setCity_id(Integer city_id) {
		this.city_id = city_id;
	}

	public Integer getCountry_id() {
		return this.country_id;
	}

	public void setCountry_id(Integer country_id) {
		this.country_id = country_id;
	}

	public Integer getGender_id() {
		return this.gender_id;
	}

	public void setGender_id(Integer gender_id) {
		this.gender_id = gender_id;
	}

	public Integer getRegion_id() {
		return this.region_id;
	}

	public void setRegion_id(Integer region_id) {
		this.region_id = region_id;
	}

	public String getCountry_prefix() {
		return this.country_prefix;
	}

	public void setCountry_prefix(String country_prefix) {
		this.country_prefix = country_prefix;
	}

	public String getPhone_code() {
		return this.phone_code;
	}

	public void setPhone_code(String phone_code) {
		this.phone_code = phone_code;
	}

	public String getCarrier_name() {
		return this.carrier_name;
	}

	public void setCarrier_name(String carrier_name) {
		this.carrier_name = carrier_name;
	}

	public String getCity_name() {
		return this.city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCountry_name() {
		return this.country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public String getPostHub() {
		return this.postHub;
	}

	public void setPostHub(String postHub) {
		this.postHub = postHub;
	}

	public String getProfile_access() {
		return this.profile_access;
	}

	public void setProfile_access(String profile_access) {
		this.profile_access = profile_access;
	}

	/**
	 * Returns the stored Date itself, so changes to it alter this user.
	 */
	public Date getLast_update() {
		return this.last_update;
	}

	public void setLast_update(Date last_update) {
		this.last_update = last_update;
	}

	/**
	 * Returns the cached array itself, not a copy, so writing into it changes the bytes this user
	 * holds and later saves.
	 */
	public byte[] getProfile_image() {
		return this.profile_image;
	}

	/**
	 * Keeps a reference to the caller's array; passing null returns it to the not-downloaded
	 * state.
	 */
	public void setProfile_image(byte[] profile_image) {
		this.profile_image = profile_image;
	}

	public byte[] getProfile_playback() {
		return this.profile_playback;
	}

	/**
	 * Like setProfile_image, the array is kept by reference.
	 */
	public void setProfile_playback(byte[] profile_playback) {
		this.profile_playback = profile_playback;
	}
}
