/*
 * Holds one contact's name, mobile number, first and last name, mobile network, favourite website
 * and last-update text, with a plain getter and setter pair for each field. Both filled
 * constructors take the same values in the same order; the longer one also sets the id.
 */
package com.ixvero.entity;

/**
 * Contact record. The fields are package-private, so classes in com.ixvero.entity can read and
 * write them without the accessors.
 */
public class Contact {
    int _id;
    /**
     * _updated_at is kept as free text, not as a Date, so no format is checked here.
     */
    String _name, _mobile_number, _first_name, _last_name, _mobile_network, _favourite_website, _updated_at;

    /**
     * Leaves every String null and _id at 0 until the setters fill them.
     */
    public Contact() {
    }

    /**
     * Leaves _id at 0. phone_number is stored as _mobile_number, fav_website as _favourite_website
     * and last_update as _updated_at.
     */
    public Contact(String name, String phone_number, String first_name, String last_name, String mobile_network, String fav_website, String last_update) {
        this._name = name;
        this._mobile_number = phone_number;
        this._first_name = first_name;
        this._last_name = last_name;
        this._mobile_network = mobile_network;
        this._favourite_website = fav_website;
        this._updated_at = last_update;
    }

    /**
     * Same parameter-to-field mapping as the constructor above, plus the id.
     */
    public Contact(int id, String name, String phone_number, String first_name, String last_name, String mobile_network, String fav_website, String last_update){
        this._id = id;
        this._name = name;
        this._mobile_number = phone_number;
        this._first_name = first_name;
        this._last_name = last_name;
        this._mobile_network = mobile_network;
        this._favourite_website = fav_website;
        this._updated_at = last_update;
    }


    public int getId(){

        return this._id;
    }

    public String getExternalId(){        return null;       }

    public void setId(int id){

        this._id = id;
    }

    public void setExternalId(String id){ }

    public String getName(){

        return this._name;
    }

    public void setName(String name){

        this._name = name;
    }

    public String getMobileNumber(){

        return this._mobile_number;
    }

    public void setMobileNumber(String phone_number){

        this._mobile_number = phone_number;
    }

    public String getFirstName(){

        return this._first_name;
    }

    public void setFirstName(String first_name){

        this._first_name = first_name;
    }

    public String getLastName(){

        return this._last_name;
    }

    public void setLastName(String last_name){

        this._last_name = last_name;
    }

    public String getMobileNetwork(){

        return this._mobile_network;
    }

    public void setMobileNetwork(String mobile_network){

        this._mobile_network = mobile_network;
    }

    public String getFavouriteWebsite(){

        return this._favourite_website;
    }

    public void setFavouriteWebsite(String fav_website){

        this._favourite_website = fav_website;
    }

    public String getUpdatedAt(){

        return this._updated_at;
    }

    public void setUpdatedAt(String last_update){

        this._updated_at = last_update;
    }
}
