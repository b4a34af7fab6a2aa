/*
 * Supplies autocomplete suggestions for a user search. FetchResults turns the typed key into a
 * name and a country prefix, asks the user handler for matches, and returns one "name,country"
 * string per user. It keeps the matching User objects so GetFilteredUsers can map a chosen
 * suggestion back to its user.
 */
package com.ixvero.control;

import android.content.Context;
import android.util.Log;

import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.handler.UserHandler;

import java.util.ArrayList;
import java.util.List;

public class UserSearchAutoCompleteAdapter extends
		AutoCompleteAdapter<String> {
	private static String LogTag = UserSearchAutoCompleteAdapter.class
			.getSimpleName();

	private UserHandler userHandler;

	private List<User> filteredUsers = new ArrayList<User>();

	public UserSearchAutoCompleteAdapter(Context context,
			int textViewResourceId, UserHandler userHandler) {
		super(context, textViewResourceId);
		this.userHandler = userHandler;
	}

	@Override
	public List<String> FetchResults(String key) {
		List<String> results = null;

		// The cached list is reset on every call, so short keys and failures leave
		// GetFilteredUsers empty rather than stale.
		filteredUsers = new ArrayList<User>();
		// Keys of three characters or fewer return null without searching.
		if (key.length() > 3) {
			try {
				String[] params = key.split("\\.");
				String countryPrefix = UserManager.getInstance().getUser()
						.getCountry_prefix();
				String userName = "";
				// A key with exactly one dot, like "pp.name", searches "name" under prefix "pp".
				// Any other key is used whole as the name, with the current user's prefix.
				if (params.length == 2) {
					countryPrefix = params[0];
					userName = params[1];
				} else {
					userName = key;
				}
				filteredUsers = userHandler.searchUser(userName, countryPrefix);
				if (filteredUsers != null) {
					results = new ArrayList<String>();
					for (User user : filteredUsers) {
						results.add(user.getUser_name() + ","
								+ user.getCountry_name());
					}
				}

			} catch (Exception ex) {
				Log.e(LogTag, ex.toString());
			}
		}
		return results;
	}

	public List<User> GetFilteredUsers() {
		return this.filteredUsers;
	}
}
