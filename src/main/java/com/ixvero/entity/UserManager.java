/*
 * Keeps one shared store for the whole process, holding a current User, two User lists and a map
 * of UserContact records keyed by contact id. getInstance creates the single instance on its first
 * call, holding lock so that two threads cannot both create one.
 */
package com.ixvero.entity;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManager {

    private static UserManager instance;
    private static final Object lock = new Object();

    private User user;
    private List<User> recentContacts;
    private List<User> contacts;
    /**
     * Keyed by each UserContact's contact_id, so the map holds at most one record per contact.
     */
    private Map<Long, UserContact> userContactsMap = new HashMap<Long, UserContact>();

    public List<User> getRecentContacts() {
        return recentContacts;
    }

    public void setRecentContacts(List<User> recentContacts) {
        this.recentContacts = recentContacts;
    }

    private UserManager() {

    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static UserManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                Log.i(UserManager.class.getSimpleName(), "create instance of UserManager");
                instance = new UserManager();

            }
        }
        return instance;
    }

    public List<User> getContacts() {
        return contacts;
    }

    public void setContacts(List<User> contacts) {
        this.contacts = contacts;
    }

    public Map<Long, UserContact> getUserContacts() {
        return userContactsMap;
    }

    /**
     * Adds to the existing map without clearing it: a later record with the same contact_id
     * replaces an earlier one, and a null list changes nothing.
     */
    public void setUserContacts(List<UserContact> userContacts) {
        if (userContacts != null) {
            for (UserContact userContact : userContacts) {
                userContactsMap.put(userContact.getContact_id(), userContact);
            }
        }
    }

    public UserContact getUserContact(long contact_id) {
        return userContactsMap.get(contact_id);
    }

    public void addUserContact(UserContact userContact) {
        // The net effect is that any record with the same contact_id is replaced by this one.
        if (userContactsMap.containsKey(userContact.getContact_id())) {
            userContactsMap.remove(userContact.getContact_id());
        }
        userContactsMap.put(userContact.getContact_id(), userContact);
    }

    public void removeUserContact(long contact_id) {
        // Also removes the matching User from contacts; the loop breaks right after remove, so
        // only the first match is removed and iteration does not continue over the list it just
        // changed.
        userContactsMap.remove(contact_id);
        for (User u : contacts) {
            if (u.getId() == contact_id) {
                contacts.remove(u);
                break;
            }
        }
    }
}
