/*
 * Holds one row of the table that UserContactDao maps: the owner and contact ids, seven category
 * flags and the last-update time, with plain getters and setters. The flag getters turn a null
 * field into false, so they never return null even when the stored column is NULL.
 */
package com.ixvero.entity;

public class UserContact {

    /**
     * The no-argument constructor leaves this null; UserContactDao binds a null id as NULL, so
     * SQLite assigns one on insert.
     */
    private Long id;
    private long user_id;
    private long contact_id;
    private Boolean star;
    private Boolean watch;
    private Boolean study;
    private Boolean family;
    private Boolean friends;
    private Boolean work;
    private Boolean places;
    private java.util.Date last_update;

    public UserContact() {
    }

    public UserContact(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order that UserContactDao.readEntity passes, with id first
     * and last_update last.
     */
    public UserContact(Long id, long user_id, long contact_id, Boolean star, Boolean watch, Boolean study, Boolean family, Boolean friends, Boolean work, Boolean places, java.util.Date last_update) {
        this.id = id;
        this.user_id = user_id;
        this.contact_id = contact_id;
        this.star = star;
        this.watch = watch;
        this.study = study;
        this.family = family;
        this.friends = friends;
        this.work = work;
        this.places = places;
        this.last_update = last_update;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getContact_id() {
        return contact_id;
    }

    public void setContact_id(long contact_id) {
        this.contact_id = contact_id;
    }

    public Boolean getStar() {
        // Returns true only when star is non-null and true; null and false both give false, so a
        // row read with STAR NULL reports false here.
        return star != null && star ? true : false;
    }

    public void setStar(Boolean star) {
        this.star = star;
    }

    public Boolean getWatch() {
        // Turns null into false in the same way as getStar.
        return watch != null && watch ? true : false;
    }

    public void setWatch(Boolean watch) {
        this.watch = watch;
    }

    public Boolean getStudy() {
        return study != null && study ? true : false;
    }

    public void setStudy(Boolean study) {
        this.study = study;
    }

    public Boolean getFamily() {
        return family != null && family ? true : false;
    }

    public void setFamily(Boolean family) {
        this.family = family;
    }

    public Boolean getFriends() {
        return friends != null && friends ? true : false;
    }

    public void setFriends(Boolean friends) {
        this.friends = friends;
    }

    public Boolean getWork() {
        return work != null && work ? true : false;
    }

    public void setWork(Boolean work) {
        this.work = work;
    }

    public Boolean getPlaces() {
        return places != null && places ? true : false;
    }

    public void setPlaces(Boolean places) {
        this.places = places;
    }

    /**
     * Unlike the flag getters, this returns null as it is; UserContactDao needs it non-null when
     * binding values.
     */
    public java.util.Date getLast_update() {
        return last_update;
    }

    public void setLast_update(java.util.Date last_update) {
        this.last_update = last_update;
    }

}
