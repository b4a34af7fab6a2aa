/*
 * Plain holder for a suggested location: the city, code and country names can only be written
 * here, while cityId and countryId can also be read back, and every field stays null or 0 until
 * set.
 */
package com.ixvero.entity;

/**
 * One location suggestion from the location service. Not stored in the database.
 */
public class Location {

	private int cityId;
	private String city;
	private String code;
	private String country;
	private int countryId;

	public int getCityId() {
		return this.cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getCountryId() {
		return this.countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
}
