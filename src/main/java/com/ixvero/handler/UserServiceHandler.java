/*
 * Connects the app to a remote HTTP API for accounts, contacts, messages (flicks), calls, hub
 * posts, links and phone numbers, and copies each server reply into local DAO tables. Each public
 * method builds a list of form name/value pairs and sends it through the inherited post or upload
 * helpers to one of the relative endpoint names held in the static fields. It turns the JSON or
 * text reply into entity objects with the private convert methods, then writes them through
 * insert-or-update helpers that look up the existing row first. Exceptions are caught and logged,
 * so callers get null, an empty or partial list, -1 or a default value instead. The timeDiff field
 * is shared by all message reads. Many write calls take the signed-in user and password from the
 * UserManager singleton, so that must be filled before they run.
 */
package com.ixvero.handler;

import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import com.ixvero.ExitApplication;
import com.ixvero.entity.PostHub;
import com.ixvero.entity.PostHubDao;
import com.ixvero.entity.StoredCall;
import com.ixvero.entity.StoredCallDao;
import com.ixvero.entity.StoredFlick;
import com.ixvero.entity.StoredFlickDao;
import com.ixvero.entity.User;
import com.ixvero.entity.UserContact;
import com.ixvero.entity.UserContactDao;
import com.ixvero.entity.UserDao;
import com.ixvero.entity.UserLink;
import com.ixvero.entity.UserLinkDao;
import com.ixvero.entity.UserManager;
import com.ixvero.entity.UserPhoneNumber;
import com.ixvero.entity.UserPhoneNumberDao;
import com.ixvero.util.DateConverter;
import com.ixvero.util.HttpUtility;

import global.IxveRo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method catches its own exceptions, so a failed request never reaches the caller as
 * an exception; callers must check for null, -1, empty lists or unchanged defaults.
 */
public class UserServiceHandler extends BaseHandler implements UserHandler {
	/**
	 * Endpoint names are relative and most go straight to the inherited post helpers. searchUser
	 * adds a query string and uses HttpUtility.Get. syncMessageTo instead prefixes its endpoint
	 * with the server_address string resource plus "api/".
	 */
	private static String userLoginURL = "login.php";
	private static String userRegisterURL = "register_user_v2.php";
	private static String emailCheckURL = "check_email.php";
	private static String userNameCheckURL = "check_username.php";
	private static String recentContactURL = "syncrecentcontact_v2.php";
	private static String userLinkURL = "syncuserlinkfrom_v2.php";
	private static String userContactURL = "synccontactfrom_v2.php";
	private static String updateBlurbURL = "updateblurb.php";
	private static String postHubURL = "posthub.php";
	private static String updateContactURL = "updatecontact_v2.php";
	private static String deleteContactURL = "deletecontact.php";
	private static String uploadProfiePicURL = "upload_profilepic.php";
	private static String uploadChatImgURL = "upload_chatImage.php";
	private static String uploadPlayBackURL = "upload_profileaudio.php";
	private static String sychAllMessageURL = "syncmessagefrom_v2.php";
	private static String sychMessageWithUserURL = "user_message_v2.php";
	private static String sychMessageWithUserURL_lastrow = "user_message_last_row.php";
	private static String sychMessageTo = "syncmessage.php";
	private static String sychAllCallURL = "synccallfrom_v2.php";
	private static String sychCallToURL = "synccallto_v2.php";
	private static String sychPostHubURL = "synchubfrom.php";
	private static String searchUserURL = "usersearch_v2.php";
	private static String sychUserPhoneNumberURL = "syncuserphonenumberfrom_v2.php";
	private static String updateUserPhoneNumberURL = "updateuserphonenumber_v2.php";
	private static String deleteUserPhoneNumberURL = "deleteuserphonenumber.php";
	private static String getUserURL = "getuser_v2.php";
	private static String getContactURL = "getcontact_v2.php";
	private static String getUnReadURL = "getunread_v2.php";
	private static String getUserRecentPhoneNumberURL = "getrecentuserphonenumber_v2.php";
	private UserDao userDAO;
	private UserContactDao userContactDao;
	private StoredFlickDao flickDao;
	private StoredCallDao callDao;
	private UserLinkDao userlinkDao;
	private UserPhoneNumberDao userPhoneNumberDao;
	private PostHubDao postHubDao;
	/**
	 * Clock offset taken from the server_time field of the first message row that has one. Each
	 * message fetch resets it to null, so one offset is computed per batch and reused for every
	 * later row in that batch.
	 */
	private Long timeDiff = null;

	public UserServiceHandler(UserDao userDAO, UserContactDao userContactDao,
			StoredFlickDao flickDao, StoredCallDao callDao,
			UserLinkDao userlinkDao, UserPhoneNumberDao userPhoneNumberDao,
			PostHubDao postHubDao) {
		this.userDAO = userDAO;
		this.userContactDao = userContactDao;
		this.flickDao = flickDao;
		this.callDao = callDao;
		this.userlinkDao = userlinkDao;
		this.userPhoneNumberDao = userPhoneNumberDao;
		this.postHubDao = postHubDao;

		// Installs a StrictMode policy that permits everything, on the thread that runs this
		// constructor. The blocking network and database calls made by this class are then not
		// flagged on that thread; other threads keep their own policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	/**
	 * Returns null when the reply is null or any required user field is missing. The account is
	 * not written to the local database here, unlike getUser.
	 */
	@Override
	public User Login(String email, String password) {
		User user = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email_address", email));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			JSONObject jsonData = PostAndGetJSONObject(userLoginURL,
					nameValuePairs);
			if (jsonData != null) {
				user = Convert(jsonData);
				user.setLast_update(new Date());
				// Convert filled the password from the reply's password field. It is replaced with
				// the password the caller typed, and later authenticated calls send that value
				// from UserManager.
				user.setPassword(password);
			}

		} catch (Exception e) {
			Log.e("log_tag", "Error get data " + e.toString());
		}

		return user;
	}

	/**
	 * Fetches one user by id and overwrites the local row with the full server copy through
	 * InsertOrUpdateUser, which keeps no locally stored fields. Returns null on a null reply or
	 * any failure, and the local row is then left unchanged.
	 */
	@Override
	public User getUser(long userId) {
		User user = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(userId)));
			JSONObject jsonData = PostAndGetJSONObject(getUserURL,
					nameValuePairs);
			if (jsonData != null) {
				user = Convert(jsonData);
				user.setLast_update(new Date());
				InsertOrUpdateUser(user);
			}

		} catch (Exception e) {
			Log.e("log_tag", "Error get User " + e.toString());
		}

		return user;
	}

	/**
	 * Defaults to true. The reply's "result" string goes through Boolean.parseBoolean, so only
	 * "true" in any letter case gives true and any other text gives false. If the reply is null or
	 * lacks the key, the exception is logged and true is returned.
	 */
	@Override
	public boolean checkEmailAddress(String email) {
		boolean result = true;
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email_address", email));
			JSONObject json_data = PostAndGetJSONObject(emailCheckURL,
					nameValuePairs);
			result = Boolean.parseBoolean(json_data.getString("result"));
		} catch (Exception e) {
			Log.e("log_tag", "Error checkEmailAddress:" + e.toString());
		}

		return result;
	}

	/**
	 * Defaults to true. getBoolean accepts a JSON boolean or the strings "true"/"false"; any other
	 * value throws, and the method then returns true.
	 */
	@Override
	public boolean checkUserName(String userName, long countryId) {
		boolean result = true;
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_name", userName));
			nameValuePairs.add(new BasicNameValuePair("country_id", String
					.valueOf(countryId)));
			JSONObject json_data = PostAndGetJSONObject(userNameCheckURL,
					nameValuePairs);
			result = json_data.getBoolean("result");
		} catch (Exception e) {
			Log.e("log_tag", "Error checkEmailAddress:" + e.toString());
		}

		return result;
	}

	/**
	 * Sends all registration fields as strings exactly as given, with no checks on the client
	 * side. Returns a map with the keys "result" and "message", or null if the reply is null or
	 * lacks either key.
	 */
	@Override
	public Map<String, String> Register(String email, String password,
			String username, String mobileNumber, String cityId,
			String birthYear, String birthMonth, String genderID,
			String profileAccess) {
		Map<String, String> result = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email_address", email));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("user_name", username));
			nameValuePairs.add(new BasicNameValuePair("phone_number",
					mobileNumber));
			nameValuePairs.add(new BasicNameValuePair("city_id", cityId));
			nameValuePairs.add(new BasicNameValuePair("birth_month",
					birthMonth));
			nameValuePairs.add(new BasicNameValuePair("birth_year", birthYear));
			nameValuePairs.add(new BasicNameValuePair("gender", genderID));
			nameValuePairs.add(new BasicNameValuePair("profile_access",
					profileAccess));
			// Stored cookies are cleared before the registration request is sent.
			HttpUtility.clearCookies();
			JSONObject jsonData = PostAndGetJSONObject(userRegisterURL,
					nameValuePairs);

			if (jsonData != null) {
				result = new HashMap<String, String>();
				result.put("result", jsonData.getString("result"));
				result.put("message", jsonData.getString("error_message"));
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		}

		return result;
	}

	/**
	 * Resolves each recent-contact id to a User, first from the local table and otherwise from the
	 * server. An id that cannot be resolved is left out of the result. If the reply array is null
	 * or a row is malformed, the exception ends the loop and the users collected so far are
	 * returned.
	 */
	@Override
	public List<User> GetRecentContact(String userId) {
		List<User> result = new ArrayList<User>();
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			JSONArray jsonArr = PostAndGetJSONArray(recentContactURL,
					nameValuePairs);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonData = jsonArr.getJSONObject(i);
				if (jsonData != null) {
					long contactUserId = jsonData.getLong("user_id");
					User user = userDAO.load(contactUserId);
					if (user == null) {
						// getUser already writes the full row; insertOrUpdateUserDetail then
						// writes it again and keeps any locally stored image and playback from
						// that row.
						user = getUser(contactUserId);
						if (user != null) {
							insertOrUpdateUserDetail(user);
						}
					}
					if (user != null) {
						result.add(user);
					}
				}
			}

		} catch (Exception e) {
			Log.e("log_tag", "Error get recent contact " + e.toString());
		}
		return result;
	}

	/**
	 * Maps a server user object to a User. user_id, user_name, profile_picture, playback_audio,
	 * user_name_prefix, password, blurb, phone_number, country_id and email_address are required,
	 * and a missing one throws JSONException. Nullable text fields become "". The nullable ints
	 * city_id, gender_id and region_id are left at User's default when null. profile_image and
	 * profile_playback are never set here.
	 */
	private User Convert(JSONObject jsonData) throws JSONException {
		User user = new User();
		user.setId(jsonData.getLong("user_id"));
		user.setUser_name(jsonData.getString("user_name"));
		if (!jsonData.isNull("first_name")) {
			user.setFirst_name(jsonData.getString("first_name"));
		} else {
			user.setFirst_name("");
		}
		if (!jsonData.isNull("last_name")) {
			user.setLast_name(jsonData.getString("last_name"));
		} else {
			user.setLast_name("");
		}
		user.setProfile_picture(jsonData.getString("profile_picture"));
		user.setPlayback_audio(jsonData.getString("playback_audio"));
		user.setUser_name_prefix(jsonData.getString("user_name_prefix"));
		user.setPassword(jsonData.getString("password"));
		user.setBlurb(jsonData.getString("blurb"));
		user.setPhone_number(jsonData.getString("phone_number"));
		if (!jsonData.isNull("city_id")) {
			user.setCity_id(jsonData.getInt("city_id"));
		}
		user.setCountry_id(jsonData.getInt("country_id"));
		if (!jsonData.isNull("gender_id")) {
			user.setGender_id(jsonData.getInt("gender_id"));
		}
		if (!jsonData.isNull("region_id")) {
			user.setRegion_id(jsonData.getInt("region_id"));
		}
		if (!jsonData.isNull("country_prefix")) {
			user.setCountry_prefix(jsonData.getString("country_prefix"));
		} else {
			user.setCountry_prefix("");
		}
		if (!jsonData.isNull("phone_code")) {
			user.setPhone_code(jsonData.getString("phone_code"));
		} else {
			user.setPhone_code("");
		}
		user.setEmail_address(jsonData.getString("email_address"));
		user.setLast_update(new Date());
		if (!jsonData.isNull("carrier_name")) {
			user.setCarrier_name(jsonData.getString("carrier_name"));
		} else {
			user.setCarrier_name("");
		}

		if (!jsonData.isNull("city_name")) {
			user.setCity_name(jsonData.getString("city_name"));
		} else {
			user.setCity_name("");
		}

		if (!jsonData.isNull("country_name")) {
			user.setCountry_name(jsonData.getString("country_name"));
		} else {
			user.setCountry_name("");
		}

		if (!jsonData.isNull("post_hub")) {
			user.setPostHub(jsonData.getString("post_hub"));
		} else {
			user.setPostHub("");
		}
		
		if (!jsonData.isNull("profile_access")) {
			user.setProfile_access(jsonData.getString("profile_access"));
		} else {
			user.setProfile_access("");
		}
		
		return user;
	}

	/**
	 * Maps a contact row. Each category flag is true only when the field is exactly the string
	 * "1", so "true" or 1.0 gives false. last_update is passed through
	 * DateConverter.convert2LocalTime. Any missing flag or id throws JSONException.
	 */
	private UserContact convert2Contact(JSONObject jsonData)
			throws JSONException {
		UserContact contact = new UserContact();
		contact.setUser_id(jsonData.getLong("user_id"));
		contact.setContact_id(jsonData.getLong("contact_id"));
		contact.setFamily("1".equals(jsonData.getString("family")));
		contact.setFriends("1".equals(jsonData.getString("friends")));
		contact.setWork("1".equals(jsonData.getString("work")));
		contact.setPlaces("1".equals(jsonData.getString("places")));
		contact.setStar("1".equals(jsonData.getString("star")));
		contact.setStudy("1".equals(jsonData.getString("study")));
		contact.setWatch("1".equals(jsonData.getString("watch")));
		Date lastupdate;
		if (jsonData.getString("last_update") != null) {
			lastupdate = DateConverter.convert2LocalTime(jsonData
					.getString("last_update"));
		} else {
			lastupdate = new Date();
		}
		contact.setLast_update(lastupdate);
		return contact;
	}

	/**
	 * Upserts every link the server returns, keyed by link_id, and returns them in reply order.
	 * Links stored locally but absent from the reply are not removed here.
	 */
	@Override
	public List<UserLink> GetUserLinks(String userId) {
		ArrayList<UserLink> result = new ArrayList<UserLink>();
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			JSONArray jsonArr = PostAndGetJSONArray(userLinkURL, nameValuePairs);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonData = jsonArr.getJSONObject(i);
				if (jsonData != null) {
					UserLink userLink = new UserLink();
					userLink.setId(jsonData.getLong("link_id"));
					userLink.setUser_id(jsonData.getLong("user_id"));
					userLink.setLinkname(jsonData.getString("link_name"));
					userLink.setLink_url(jsonData.getString("link_url"));
					userLink.setLast_update(DateConverter
							.convert2LocalTime(jsonData
									.getString("last_update")));
					insertOrUpdateUserLink(userLink);
					result.add(userLink);
				}
			}

		} catch (Exception e) {
			Log.e("log_tag", "Error get user links " + e.toString());
		}
		return result;
	}

	/**
	 * Brings the local contact table in line with the server list for userId. Stored contacts are
	 * read before the request so they can be compared afterwards. For example, with stored
	 * contacts 5 and 7 and a reply holding 5 and 9, contact 9 is inserted, 5 is updated and 7 is
	 * deleted. A contact whose user cannot be loaded or fetched is not returned, not stored, and
	 * is treated as absent, so its stored row is deleted too.
	 */
	@Override
	public List<User> GetContacts(String userId) {

		List<User> userList = new ArrayList<User>();
		try {
			List<UserContact> storedContact = userContactDao
					.queryRaw("where user_id=?", userId);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			JSONArray jsonArr = PostAndGetJSONArray(userContactURL,
					nameValuePairs);
			Map<Long, UserContact> contactMap = new HashMap<>();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonData = jsonArr.getJSONObject(i);
				if (jsonData != null) {
					UserContact contact = convert2Contact(jsonData);
					User user = userDAO.load(contact.getContact_id());
					if (user == null) {
						user = getUser(contact.getContact_id());
						if (user != null) {
							insertOrUpdateUserDetail(user);
						}
					}

					if (user != null) {
						// Keying by contact_id means a contact that appears twice in the reply
						// counts once in the map and in the deletion check. userList still gets
						// the user twice, though.
						contactMap.put(contact.getContact_id(), contact);
						userList.add(user);
						insertOrUpdateContact(contact);
					}

				}
			}
			// Replaces the in-memory contact list with the map values, in HashMap order. This runs
			// only if the whole reply was processed without an exception.
			UserManager.getInstance().setUserContacts(
					new ArrayList<UserContact>(contactMap.values()));

			// Stale-row deletion runs only after a complete reply. If the request or parsing
			// fails, the catch skips it and no local contacts are removed.
			for (UserContact contact : storedContact) {
				if (!contactMap.containsKey(contact.getContact_id())) {
					userContactDao.deleteByKey(contact.getId());
				}
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error get contacts " + e.toString());
		}

		return userList;
	}

	/**
	 * Both query values are URL-encoded with Uri.encode before being appended. Returns null if the
	 * GET or the array parse fails, because the list is only created afterwards; a failure inside
	 * the loop returns the users added so far.
	 */
	@Override
	public List<User> searchUser(String userName, String countryPrefix) {
		String locationServiceUrl = searchUserURL + "?q=" + Uri.encode(userName)
				+ "&prefix=" + Uri.encode(countryPrefix);

		List<User> userList = null;
		try {
			JSONArray jsonArray = new JSONArray(
					HttpUtility.Get(locationServiceUrl));

			userList = new ArrayList<User>();
			for (int i = 0; i < jsonArray.length(); i++) {
				User user = new User();
				JSONObject jsonData = jsonArray.getJSONObject(i);
				user.setId(jsonData.getLong("user_id"));
				user.setUser_name(jsonData.getString("user_name"));
				user.setPassword("12345");
				user.setFirst_name(jsonData.getString("first_name"));
				user.setLast_name(jsonData.getString("last_name"));
				user.setProfile_picture(jsonData
						.getString("profile_picture"));
				user.setPlayback_audio(jsonData
						.getString("playback_audio"));
				user.setUser_name_prefix(jsonData
						.getString("user_name_prefix"));
				user.setPhone_number(jsonData.getString("phone_number"));
				user.setBlurb(jsonData.getString("blurb"));
				user.setEmail_address(jsonData.getString("email_address"));
				user.setCarrier_name(jsonData.getString("carrier_name"));
				user.setCity_name(jsonData.getString("city"));
				user.setCountry_name(jsonData.getString("country"));
				user.setLast_update(new Date());
				userList.add(user);

				// Search results are inserted only when no local row exists, so an existing row is
				// never overwritten with this partial data.
				if (userDAO.load(user.getId()) == null) {
					Log.d("Main", "insert user");
					userDAO.insert(user);
				}
			}
		} catch (JSONException e) {
			Log.e("log_tag", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userList;
	}

	/**
	 * Sends only the blurb text and relies on the stored-cookie session to identify the user. The
	 * local User row is not changed. A null reply throws and is logged.
	 */
	@Override
	public void updateBlurb(String blurb) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("blurb", blurb));
			JSONObject jsonData = PostAndGetJSONObjectWithStoredCookie(
					updateBlurbURL, nameValuePairs);
			if (!"ok".equals(jsonData.getString("result"))) {
				Log.e("log_tag",
						"update blurb error : " + jsonData.getString("error"));
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error update blurb " + e.toString());
		}
	}

	/**
	 * Needs a signed-in user in UserManager, whose password goes with the request. The Boolean
	 * flags are sent as "true"/"false" through toString, although the read side parses "1". A null
	 * flag throws NullPointerException and nothing is sent.
	 */
	@Override
	public void updateUserContact(UserContact contact) {
		try {
			User user = UserManager.getInstance().getUser();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(contact.getUser_id())));
			nameValuePairs.add(new BasicNameValuePair("password", user
					.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("contact_id", String
					.valueOf(contact.getContact_id())));
			nameValuePairs.add(new BasicNameValuePair("star", contact.getStar()
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("study", contact
					.getStudy().toString()));
			nameValuePairs.add(new BasicNameValuePair("watch", contact
					.getWatch().toString()));
			nameValuePairs.add(new BasicNameValuePair("friends", contact
					.getFriends().toString()));
			nameValuePairs.add(new BasicNameValuePair("family", contact
					.getFamily().toString()));
			nameValuePairs.add(new BasicNameValuePair("work", contact.getWork()
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("places", contact
					.getPlaces().toString()));
			nameValuePairs.add(new BasicNameValuePair("last_update",
					DateConverter.covert2ServerTime(new Date())));
			String response = PostAndGetString(updateContactURL, nameValuePairs);

			// Success means the body is exactly "response=ok". Only then is the local timestamp
			// set to now, the row upserted and UserManager updated; any other body is only logged.
			if ("response=ok".equals(response)) {
				contact.setLast_update(new Date());
				insertOrUpdateContact(contact);
				UserManager.getInstance().addUserContact(contact);
			} else {
				Log.e("log_tag", "Error update contact " + response);
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error update contact " + e.toString());
		}
	}

	/**
	 * The local contact is removed only when the server answers exactly "response=ok"; otherwise
	 * nothing local changes.
	 */
	@Override
	public void deleteContact(long userId, long contactId, String password) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(userId)));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("contact_id", String
					.valueOf(contactId)));

			String response = PostAndGetString(deleteContactURL, nameValuePairs);

			if ("response=ok".equals(response)) {
				UserManager.getInstance().removeUserContact(contactId);
				// deleteUserContact also deletes the contact's User row and calls
				// removeUserContact again.
				deleteUserContact(userId, contactId);
			} else {
				Log.e("log_tag", "Error delete contact " + response);
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error delete contact " + e.toString());
		}
	}

	/**
	 * Uploads the file as the multipart field "profilepicture". The result is compared with get
	 * rather than getString, so only the string "ok" counts as success. A null reply throws and is
	 * logged.
	 */
	@Override
	public void uploadProfilePic(File file) {

		try {
			JSONObject jsonData = UploadFile(uploadProfiePicURL,
					"profilepicture", file);
			if (!"ok".equals(jsonData.get("result"))) {
				Log.e("log_tag",
						"Error upload profile pic 1 "
								+ jsonData.getString("error"));
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error upload profile pic 2 " + e.toString());
		}
	}

	/**
	 * img_name is appended to the query string as given, so the caller must pass a URL-safe name.
	 * The file goes under the same "profilepicture" field as the profile upload.
	 */
	@Override
	public void uploadChatImage(File file, String img_name) {
		try {
			JSONObject jsonData = UploadFile(uploadChatImgURL
					+ "?img_name=" + img_name, "profilepicture",
					file);
			if (!"ok".equals(jsonData.get("result"))) {
				Log.e("log_tag",
						"Error upload profile pic "
								+ jsonData.getString("error"));
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error upload profile pic " + e.toString());
		}
	}

	@Override
	public void uploadPlayBack(File file) {
		try {
			JSONObject jsonData = UploadFile(uploadPlayBackURL,
					"profileplayback", file);
			if (!"ok".equals(jsonData.get("result"))) {
				Log.e("log_tag",
						"Error upload playback " + jsonData.getString("error"));
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error upload playback " + e.toString());
		}
	}

	/**
	 * Fetches one contact and upserts it by its (user_id, contact_id) pair. Returns null on a null
	 * reply or any failure.
	 */
	@Override
	public UserContact getContact(long userId, long contactId) {
		UserContact contact = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(userId)));

			nameValuePairs.add(new BasicNameValuePair("contact_id", String
					.valueOf(contactId)));

			JSONObject jsonData = PostAndGetJSONObject(getContactURL,
					nameValuePairs);
			if (jsonData != null) {
				contact = convert2Contact(jsonData);
				insertOrUpdateContact(contact);
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error get contact " + e.toString());
		}
		return contact;
	}

	/**
	 * Sorts newest first by swapping the sign of the date comparison. For example, Mar 1 against
	 * Mar 2 gives 1, so the Mar 2 flick sorts before Mar 1. A null last_update throws
	 * NullPointerException.
	 */
	private Comparator<StoredFlick> orderFlicksNewestFirst = new Comparator<StoredFlick>() {
		@Override
		public int compare(StoredFlick lhs, StoredFlick rhs) {
			return lhs.getLast_update().compareTo(rhs.getLast_update()) < 0 ? 1
					: (lhs.getLast_update().compareTo(rhs.getLast_update()) > 0 ? -1
							: 0);
		}
	};

	/**
	 * Ascending by last_update, so a conversation reads from oldest to newest.
	 */
	private Comparator<StoredFlick> orderFlicksOldestFirst = new Comparator<StoredFlick>() {
		@Override
		public int compare(StoredFlick lhs, StoredFlick rhs) {
			return lhs.getLast_update().compareTo(rhs.getLast_update());
		}
	};

	/**
	 * The first row in a batch with server_time fixes timeDiff, and it is not recomputed for later
	 * rows while non-null. Rows read before any server_time appears use the converter overload
	 * without an offset.
	 */
	private StoredFlick convert2Flick(JSONObject jsonData) throws JSONException {
		if (timeDiff == null && jsonData.has("server_time"))
			timeDiff = DateConverter.calculateTimeDifference(jsonData
					.getString("server_time"));

		StoredFlick flick = new StoredFlick();

		// message_id, user ids and conversation_id are read with getInt. Flags are true only when
		// the field is exactly "1".
		flick.setId((long) jsonData.getInt("message_id"));

		flick.setFrom_id(jsonData.getInt("from_user_id"));
		flick.setTo_id(jsonData.getInt("to_user_id"));
		flick.setFrom_username(jsonData.getString("from_user_name"));
		flick.setTo_username(jsonData.getString("to_user_name"));
		flick.setMessage(jsonData.getString("message"));
		flick.setBeen_read("1".equals(jsonData.getString("been_read")));
		flick.setReplied("1".equals(jsonData.getString("replied")));
		flick.setDraft("1".equals(jsonData.getString("draft")));
		flick.setIs_sms("1".equals(jsonData.getString("is_sms")));
		flick.setIs_msg("1".equals(jsonData.getString("is_msg")));
		flick.setIs_img("1".equals(jsonData.getString("is_img")));
		flick.setBeen_deleted_by_from("1".equals(jsonData
				.getString("been_deleted_by_from")));
		flick.setBeen_deleted_by_to("1".equals(jsonData
				.getString("been_deleted_by_to")));
		flick.setConversation_id(jsonData.getInt("conversation_id"));
		flick.setImg_name(jsonData.getString("image_name"));

		Date lastupdate;
		if (jsonData.getString("last_update") != null) {
			// timeDiff is narrowed with intValue and passed to convert2LocalTime along with the
			// server time text.
			if (timeDiff != null)
				lastupdate = DateConverter.convert2LocalTime(jsonData
						.getString("last_update"), timeDiff.intValue());
			else
				lastupdate = DateConverter.convert2LocalTime(jsonData
						.getString("last_update"));
		} else {
			lastupdate = new Date();
		}
		flick.setLast_update(lastupdate);
		return flick;
	}

	/**
	 * Clearing timeDiff makes this batch derive its own offset. Rows are keyed by message id, so a
	 * repeated id keeps the last row seen. Each flick is upserted as it is parsed. On a failure,
	 * the rows gathered so far are still sorted newest first and returned.
	 */
	@Override
	public List<StoredFlick> getMessageFrom(String userId) {
		timeDiff = null;
		Map<Long, StoredFlick> flickMap = new HashMap<>();

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			JSONArray jsonArr = PostAndGetJSONArray(sychAllMessageURL,
					nameValuePairs);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonData = jsonArr.getJSONObject(i);

				if (jsonData != null) {
					StoredFlick flick = convert2Flick(jsonData);
					flickMap.put(flick.getId(), flick);
					insertOrUpdateFlick(flick);
				}
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error get messages " + e.toString());
		}
		List<StoredFlick> reslut = new ArrayList<>(flickMap.values());
		Collections.sort(reslut, orderFlicksNewestFirst);
		return reslut;
	}

	/**
	 * Pushes the full state of one flick using the signed-in user's id and password from
	 * UserManager. Returns the server's new_message_id narrowed to int, or -1 when the request,
	 * the reply or any field access fails.
	 */
	@Override
	public long syncMessageTo(StoredFlick flick) {
		try {
			User user = UserManager.getInstance().getUser();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(user.getId())));
			nameValuePairs.add(new BasicNameValuePair("password", user
					.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("message_id", String
					.valueOf(flick.getId())));

			nameValuePairs.add(new BasicNameValuePair("from_user_id", String
					.valueOf(flick.getFrom_id())));
			nameValuePairs.add(new BasicNameValuePair("to_user_id", String
					.valueOf(flick.getTo_id())));
			nameValuePairs.add(new BasicNameValuePair("message", flick
					.getMessage()));
			nameValuePairs.add(new BasicNameValuePair("been_read", flick
					.getBeen_read().toString()));
			nameValuePairs.add(new BasicNameValuePair("replied", String
					.valueOf(flick.getReplied())));
			nameValuePairs.add(new BasicNameValuePair("is_sms", String
					.valueOf(flick.getIs_sms())));
			nameValuePairs.add(new BasicNameValuePair("is_msg", String
					.valueOf(flick.getIs_msg())));
			nameValuePairs.add(new BasicNameValuePair("is_img", String
					.valueOf(flick.getIs_img())));
			nameValuePairs.add(new BasicNameValuePair(
					"been_deleted_by_from", String.valueOf(flick
							.getBeen_deleted_by_from())));
			nameValuePairs.add(new BasicNameValuePair("been_deleted_by_to",
					String.valueOf(flick.getBeen_deleted_by_to())));
			nameValuePairs.add(new BasicNameValuePair("image_name", String
					.valueOf(flick.getImg_name())));
			nameValuePairs.add(new BasicNameValuePair("conversation_id",
					String.valueOf(flick.getConversation_id())));
			nameValuePairs.add(new BasicNameValuePair("last_update",
					DateConverter.covert2ServerTime(flick.getLast_update())));
			// image_name and img_name both carry the same getImg_name value; String.valueOf turns
			// a null name into the text "null".
			nameValuePairs.add(new BasicNameValuePair("img_name", String
					.valueOf(flick.getImg_name())));
			nameValuePairs.add(new BasicNameValuePair("message_age", String
					.valueOf(flick.getAge())));

			// Unlike the other calls, this one builds an absolute URL from the server_address
			// string resource, so that resource must end in a path separator before "api/".
			String apiUrl = ExitApplication.getAppContext()
					.getText(R.string.server_address).toString();
			JSONObject jsonData = PostAndGetJSONObject(apiUrl + "api/"
					+ sychMessageTo, nameValuePairs);

			// getString throws when new_message_id is missing. That failure goes to the catch and
			// returns -1 without touching the local table.
			if (jsonData.getString("new_message_id") != null) {
				// If the current user has deleted the flick from their side, the local row with
				// the flick's current id is removed. Otherwise the flick takes the server-assigned
				// id and is upserted under it. The flick object passed in is changed in place, so
				// callers see the new id.
				if ((flick.getTo_id() == user.getId().longValue() && flick
						.getBeen_deleted_by_to())
						|| (flick.getFrom_id() == user.getId().longValue() && flick
								.getBeen_deleted_by_from())) {
					flickDao.deleteByKey(flick.getId());
				} else {
					flick.setId(jsonData.getLong("new_message_id"));
					insertOrUpdateFlick(flick);
				}
				return jsonData.getInt("new_message_id");
			}
			Log.e("log_tag", "Error sync flick ");
		} catch (Exception e) {
			Log.e("log_tag", "Error sync flick " + e.toString());
		}
		return -1;
	}

	/**
	 * Fetches the last-row view of a conversation with an empty last_update_time. Each unread
	 * incoming flick is marked read and pushed back to the server, one extra request per flick.
	 * That push can give the flick a new id before it is added and upserted here. The result is
	 * sorted oldest first.
	 */
	@Override
	public List<StoredFlick> getMessageFromUser_lastRow(String userId,
			String peerUserId) {
		timeDiff = null;
		List<StoredFlick> reslut = new ArrayList<>();
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("peer_user_id",
					peerUserId));
			nameValuePairs.add(new BasicNameValuePair("last_update_time", ""));
			JSONArray jsonArr = PostAndGetJSONArray(
					sychMessageWithUserURL_lastrow, nameValuePairs);

			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonData = jsonArr.getJSONObject(i);
				if (jsonData != null) {
					StoredFlick flick = convert2Flick(jsonData);
					// userId must be a numeric string; a non-numeric value throws
					// NumberFormatException, which ends the loop.
					if (Long.parseLong(userId) == flick.getTo_id()
							&& !flick.getBeen_read()) {
						flick.setBeen_read(true);
						syncMessageTo(flick);
					}
					reslut.add(flick);
					insertOrUpdateFlick(flick);

				}
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error get message from " + e.toString());
		}
		Collections.sort(reslut, orderFlicksOldestFirst);

		return reslut;
	}

	/**
	 * Reloads a whole conversation: the locally stored flicks between the two users are deleted
	 * first, then refetched and upserted. If the request fails after the delete, the conversation
	 * stays empty locally until a later fetch succeeds.
	 */
	@Override
	public List<StoredFlick> getMessageFromUser(String userId,
			String peerUserId) {
		timeDiff = null;
		List<StoredFlick> result = new ArrayList<>();
		try {
			List<StoredFlick> storedFlicks = flickDao
					.queryRaw("where (from_id=? and to_id=?)"
							+ " or (to_id=? and from_id=?) and _id > 0",
							peerUserId, userId, peerUserId, userId);
			flickDao.deleteInTx(storedFlicks);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("peer_user_id",
					peerUserId));
			nameValuePairs.add(new BasicNameValuePair("last_update_time", ""));
			JSONArray jsonArr = PostAndGetJSONArray(sychMessageWithUserURL,
					nameValuePairs);

			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonData = jsonArr.getJSONObject(i);
				if (jsonData != null) {
					StoredFlick flick = convert2Flick(jsonData);
					// Incoming unread flicks are flagged read locally and pushed with
					// syncMessageTo before being stored, so the stored row and the server agree on
					// the read state.
					if (Long.parseLong(userId) == flick.getTo_id()
							&& !flick.getBeen_read()) {
						flick.setBeen_read(true);
						syncMessageTo(flick);
					}
					result.add(flick);
					insertOrUpdateFlick(flick);

				}
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error get message from " + e.toString());
		}
		Collections.sort(result, orderFlicksOldestFirst);

		return result;
	}

	/**
	 * Incremental fetch. A null lastUpdate sends an empty last_update_time, which is the same
	 * request getMessageFromUser makes. Otherwise the date is converted to server time first.
	 * Unlike the full reload, no local rows are deleted, and new rows are upserted by id.
	 */
	@Override
	public List<StoredFlick> getNewMessageFromUser(String userId,
			String peerUserId, Date lastUpdate) {
		timeDiff = null;
		List<StoredFlick> flickList = new ArrayList<>();

		try {
			String last_Update = "";
			if (lastUpdate != null)
				last_Update = DateConverter.covert2ServerTime(lastUpdate);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("peer_user_id",
					peerUserId));

			nameValuePairs.add(new BasicNameValuePair("last_update_time",
					last_Update));
			JSONArray jsonArr = PostAndGetJSONArray(sychMessageWithUserURL,
					nameValuePairs);

			for (int i = 0; i < jsonArr.length(); i++) {

				JSONObject jsonData = jsonArr.getJSONObject(i);
				if (jsonData != null) {
					StoredFlick flick = convert2Flick(jsonData);
					if (Long.parseLong(userId) == flick.getTo_id()
							&& !flick.getBeen_read()) {
						flick.setBeen_read(true);
						syncMessageTo(flick);
					}

					flickList.add(flick);
					insertOrUpdateFlick(flick);

				}

			}
		} catch (Exception e) {
			Log.e("log_tag", "Error get message from " + e.toString());
		}
		Collections.sort(flickList, orderFlicksOldestFirst);

		return flickList;
	}

	/**
	 * Newest-first ordering for calls, built the same way as orderFlicksNewestFirst; a null
	 * last_update throws.
	 */
	private Comparator<StoredCall> orderCall = new Comparator<StoredCall>() {
		@Override
		public int compare(StoredCall lhs, StoredCall rhs) {
			return lhs.getLast_update().compareTo(rhs.getLast_update()) < 0 ? 1
					: (lhs.getLast_update().compareTo(rhs.getLast_update()) > 0 ? -1
							: 0);
		}
	};

	/**
	 * Maps a call row. Read, deleted-by-from and deleted-by-to flags are true only for the exact
	 * string "1". Unlike flicks, no server time offset is applied.
	 */
	private StoredCall convert2Call(JSONObject jsonData) throws JSONException {
		StoredCall call = new StoredCall();
		call.setId(jsonData.getLong("call_id"));
		call.setFrom_id(jsonData.getLong("from_user_id"));
		call.setTo_id(jsonData.getLong("to_user_id"));
		call.setFrom_username(jsonData.getString("from_user_name"));
		call.setTo_username(jsonData.getString("to_user_name"));
		call.setBeen_read("1".equals(jsonData.getString("been_read")));
		call.setBeen_deleted_by_from("1".equals(jsonData
				.getString("been_deleted_by_from")));
		call.setBeen_deleted_by_to("1".equals(jsonData
				.getString("been_deleted_by_to")));

		Date lastupdate;
		if (jsonData.getString("last_update") != null) {
			lastupdate = DateConverter.convert2LocalTime(jsonData
					.getString("last_update"));
		} else {
			lastupdate = new Date();
		}

		call.setLast_update(lastupdate);
		return call;

	}

	/**
	 * Only the first 100 rows of the reply are handled, in reply order, before sorting. For
	 * example, a reply of 150 calls stores and returns 100. Unread incoming calls are marked read
	 * and pushed back with syncCallTo.
	 */
	@Override
	public List<StoredCall> getCalls(String userId) {
		List<StoredCall> storedCall = new ArrayList<>();

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("last_update_time", ""));

			JSONArray jsonArr = PostAndGetJSONArray(sychAllCallURL,
					nameValuePairs);
			for (int i = 0; i < jsonArr.length() && i < 100; i++) {
				JSONObject jsonData = jsonArr.getJSONObject(i);

				if (jsonData != null) {

					StoredCall call = convert2Call(jsonData);

					if (Long.parseLong(userId) == call.getTo_id()
							&& !call.getBeen_read()) {
						call.setBeen_read(true);
						syncCallTo(call);
					}

					storedCall.add(call);
					insertOrUpdateCall(call);
				}
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error get call " + e.toString());
		}
		Collections.sort(storedCall, orderCall);

		return storedCall;
	}

	/**
	 * Same push-and-rekey protocol as syncMessageTo, but it always sends the current time as
	 * last_update instead of the call's own date. It also posts to the plain relative endpoint.
	 * Returns new_call_id as int, or -1 on any failure.
	 */
	@Override
	public long syncCallTo(StoredCall call) {
		try {
			User user = UserManager.getInstance().getUser();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(user.getId())));
			nameValuePairs.add(new BasicNameValuePair("password", user
					.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("call_id", String
					.valueOf(call.getId())));

			nameValuePairs.add(new BasicNameValuePair("from_user_id", String
					.valueOf(call.getFrom_id())));
			nameValuePairs.add(new BasicNameValuePair("to_user_id", String
					.valueOf(call.getTo_id())));
			nameValuePairs.add(new BasicNameValuePair(
					"been_deleted_by_from", String.valueOf(call
							.getBeen_deleted_by_from())));
			nameValuePairs.add(new BasicNameValuePair("been_deleted_by_to",
					String.valueOf(call.getBeen_deleted_by_to())));
			nameValuePairs.add(new BasicNameValuePair("been_read", String
					.valueOf(call.getBeen_read())));
			nameValuePairs.add(new BasicNameValuePair("last_update",
					DateConverter.covert2ServerTime(new Date())));
			JSONObject jsonData = PostAndGetJSONObject(sychCallToURL,
					nameValuePairs);

			if (jsonData.getString("new_call_id") != null) {
				// A call the current user has deleted is removed locally by its old id. Otherwise
				// it is re-keyed to the server id and upserted, and the passed object changes in
				// place.
				if ((call.getTo_id() == user.getId().longValue() && call
						.getBeen_deleted_by_to())
						|| (call.getFrom_id() == user.getId().longValue() && call
								.getBeen_deleted_by_from())) {
					callDao.deleteByKey(call.getId());
				} else {
					call.setId(jsonData.getLong("new_call_id"));
					insertOrUpdateCall(call);
				}

				return jsonData.getInt("new_call_id");
			}
			Log.e("log_tag", "Error sync call ");
		} catch (Exception e) {
			Log.e("log_tag", "Error update call " + e.toString());
		}
		return -1;
	}

	/**
	 * Uses message, or title when message is null, as the text; post_date is set only when date is
	 * present. A JSONException is printed and the hub is still returned, possibly with only its
	 * type set.
	 */
	private PostHub convert2Hub(String type, JSONObject jsonData) {
		PostHub hub = new PostHub();
		try {
			if (!jsonData.isNull("message")) {
				hub.setMessage(jsonData.getString("message"));
			} else if (!jsonData.isNull("title")) {
				hub.setMessage(jsonData.getString("title"));
			}

			if (!jsonData.isNull("date")) {
				hub.setPost_date(jsonData.getString("date"));
			} 

			hub.setPost_type(type);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return hub;
	}

	/**
	 * The reply is plain text split on '&' into segments prefixed hubData=, fbData=, youtubeData=
	 * or twitterData=, each holding a JSON array. Segments are tagged hub, facebook, youtube or
	 * twitter. Stored hubs for the user are deleted only once a non-null reply arrives, and are
	 * then replaced entirely by what parses.
	 */
	@Override
	public List<PostHub> getPostHub(String userId) {
		List<PostHub> result = new ArrayList<>();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("peer_user_id", userId));
		String response = PostAndGetStringWithStoredCookie(
				sychPostHubURL, nameValuePairs);

		if (response != null) {

			String[] hubStrings = response.split("&");

			List<PostHub> oldHubs = postHubDao.queryRaw("where user_id=?",
					userId);
			if (oldHubs != null)
				postHubDao.deleteInTx(oldHubs);

			// Each segment has its own try, so one malformed array is logged and the remaining
			// segments are still stored. For example, "hubData=[{...}]&fbData=\"\"" stores the hub
			// entries and skips the quoted-empty fbData.
			for (String hubString : hubStrings) {
				JSONArray jsonArray = null;
				try {
					String type = "";
					if (hubString.startsWith("hubData=")) {
						String data = hubString.replace("hubData=", "");
						if (data.isEmpty() || data.equals("\"\""))
							continue;
						jsonArray = new JSONArray(data);
						type = "hub";
					} else if (hubString.startsWith("fbData=")) {
						String data = hubString.replace("fbData=", "");
						if (data.isEmpty() || data.equals("\"\""))
							continue;
						jsonArray = new JSONArray(data);
						type = "facebook";
					} else if (hubString.startsWith("youtubeData=")) {
						String data = hubString.replace("youtubeData=", "");
						if (data.isEmpty() || data.equals("\"\""))
							continue;
						jsonArray = new JSONArray(data);
						type = "youtube";
					} else if (hubString.startsWith("twitterData=")) {
						String data = hubString.replace("twitterData=", "");
						if (data.isEmpty() || data.equals("\"\""))
							continue;
						jsonArray = new JSONArray(data);
						type = "twitter";
					}

					// A segment with an unknown prefix leaves jsonArray null and is skipped, as is
					// an empty array.
					if (jsonArray == null || jsonArray.length() == 0)
						continue;

					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject jsonData = jsonArray.getJSONObject(i);
						PostHub hub = convert2Hub(type, jsonData);
						// userId must parse as a long; if it doesn't, this segment fails before
						// any insert and the catch logs it.
						hub.setUser_id(Long.parseLong(userId));
						postHubDao.insert(hub);
						result.add(hub);

					}
				} catch (Exception e) {
					Log.e("log_tag", "Error get hub " + e.toString());
				}
			}

		}

		return result;
	}

	/**
	 * Only the message text is posted; the stored-cookie session identifies the author.
	 */
	@Override
	public void postHub(long userId, String hub) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("message", hub));
			JSONObject jsonData = PostAndGetJSONObjectWithStoredCookie(
					postHubURL, nameValuePairs);
			if (!"ok".equals(jsonData.getString("result"))) {
				Log.e("log_tag",
						"post hub error : " + jsonData.getString("error"));
			}
		} catch (Exception e) {
			Log.e("log_tag", "post hub error " + e.toString());
		}
	}

	/**
	 * Always sends an empty last_update_time, so the whole list is requested each time. Each
	 * number is upserted by phone_number_id. Numbers stored locally but not in the reply are left
	 * in place.
	 */
	@Override
	public List<UserPhoneNumber> getUserPhoneNumbers(String userId) {
		List<UserPhoneNumber> result = new ArrayList<>();
		try {
			String lastUpdate = "";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("last_update_time",
					lastUpdate));
			JSONArray jsonArr = PostAndGetJSONArray(sychUserPhoneNumberURL,
					nameValuePairs);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonData = jsonArr.getJSONObject(i);

				if (jsonData != null) {
					UserPhoneNumber phoneNumber = new UserPhoneNumber();
					phoneNumber.setId(jsonData.getLong("phone_number_id"));
					phoneNumber.setUser_id(jsonData.getLong("user_id"));
					phoneNumber.setCarrier_id(jsonData.getInt("carrier_id"));
					phoneNumber.setCarrier_name(jsonData
							.getString("carrier_name"));
					phoneNumber.setNetwork_id(jsonData.getInt("network_id"));
					phoneNumber.setNetwork_name(jsonData
							.getString("network_name"));
					phoneNumber
							.setPhone_number(jsonData.getString("phone_number"));
					Date lastupdate;
					// last_update is optional here and falls back to the current time when null.
					if (!jsonData.isNull("last_update")) {
						lastupdate = DateConverter.convert2LocalTime(jsonData
								.getString("last_update"));
					} else {
						lastupdate = new Date();
					}
					phoneNumber.setLast_update(lastupdate);

					result.add(phoneNumber);
					insertOrUpdatePhoneNumber(phoneNumber);

				}
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error get phone number " + e.toString());
		}

		return result;
	}

	/**
	 * Uses the signed-in user's credentials from UserManager. isCurrent is sent as "true"/"false".
	 */
	@Override
	public void updateUserPhoneNumber(UserPhoneNumber phoneNumber,
			boolean isCurrent) {

		try {
			User user = UserManager.getInstance().getUser();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(user.getId())));
			nameValuePairs.add(new BasicNameValuePair("password", user
					.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("phone_number_id", String
					.valueOf(phoneNumber.getId())));

			nameValuePairs.add(new BasicNameValuePair("carrier_id", String
					.valueOf(phoneNumber.getCarrier_id())));

			nameValuePairs.add(new BasicNameValuePair("network_id", String
					.valueOf(phoneNumber.getNetwork_id())));

			nameValuePairs.add(new BasicNameValuePair("phone_number",
					phoneNumber.getPhone_number()));

			nameValuePairs.add(new BasicNameValuePair("is_current", String
					.valueOf(isCurrent)));
			nameValuePairs.add(new BasicNameValuePair("last_update",
					DateConverter.covert2ServerTime(phoneNumber
							.getLast_update())));
			String response = PostAndGetString(updateUserPhoneNumberURL,
					nameValuePairs);

			// The reply is plain text and the id is everything after its first '='. For example,
			// "phone_number_id=42" sets the id to 42 before the local upsert. Any other reply
			// changes nothing locally.
			if (response.contains("phone_number_id")) {
				String phoneId = response.substring(response.indexOf("=") + 1);
				phoneNumber.setId(Long.parseLong(phoneId));
				insertOrUpdatePhoneNumber(phoneNumber);
				// When the number is marked current, the user's phone_number is updated and the
				// full user row is saved.
				if (isCurrent) {
					user.setPhone_number(phoneNumber.getPhone_number());
					this.InsertOrUpdateUser(user);

				}
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error update phone number " + e.toString());
		}
	}

	/**
	 * Needs the signed-in user from UserManager. A null phone_number on the argument throws at the
	 * equals check after the server has already deleted the number.
	 */
	@Override
	public void deleteUserPhoneNumber(UserPhoneNumber phoneNumber) {
		try {
			User user = UserManager.getInstance().getUser();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(user.getId())));
			nameValuePairs.add(new BasicNameValuePair("password", user
					.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("phone_number_id", String
					.valueOf(phoneNumber.getId())));

			String response = PostAndGetString(deleteUserPhoneNumberURL,
					nameValuePairs);

			// Only an exact "response=ok" removes the local row. If the deleted number was the
			// user's current one, the user's phone_number is cleared to "" and saved first.
			if ("response=ok".equals(response)) {
				if (phoneNumber.getPhone_number().equals(
						user.getPhone_number())) {
					user.setPhone_number("");
					this.InsertOrUpdateUser(user);
				}
				userPhoneNumberDao.deleteByKey(phoneNumber.getId());
			} else {
				Log.e("log_tag", response);
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error delete phone number " + e.toString());
		}
	}

	/**
	 * Returns {unread messages, unread calls}. Both stay 0 on failure. If only unread_message is
	 * present, index 0 is filled before the missing unread_call throws.
	 */
	@Override
	public int[] getUnread(long userId) {
		int[] reslut = new int[2];
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(userId)));

			JSONObject jsonData = PostAndGetJSONObjectWithStoredCookie(
					getUnReadURL, nameValuePairs);
			reslut[0] = jsonData.getInt("unread_message");
			reslut[1] = jsonData.getInt("unread_call");
		} catch (Exception e) {
			Log.e("log_tag", "post hub error " + e.toString());
		}

		return reslut;

	}

	/**
	 * Returns the server's phone_number text, or null on a null reply or failure. The number is
	 * written to the local user only when that user already has a row, and locally stored images
	 * are kept.
	 */
	@Override
	public String getUserRecentNumber(long userId) {
		String reslut = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(userId)));

			JSONObject jsonData = PostAndGetJSONObjectWithStoredCookie(
					getUserRecentPhoneNumberURL, nameValuePairs);

			if (jsonData != null) {
				reslut = jsonData.getString("phone_number");
				User user = userDAO.load(userId);
				if (user != null) {
					user.setPhone_number(reslut);
					insertOrUpdateUserDetail(user);
				}
			}
		} catch (Exception e) {
			Log.e("log_tag", "post hub error " + e.toString());
		}

		return reslut;

	}

	/**
	 * Writes every field of the given user, including null or default ones. Locally stored
	 * profile_image and profile_playback are therefore lost on update.
	 */
	private void InsertOrUpdateUser(User user) {

		User storedUser = userDAO.load(user.getId());
		if (storedUser != null) {
			Log.d("Main", "update user");
			userDAO.update(user);
		} else {
			Log.d("Main", "insert user");
			userDAO.insert(user);
		}
	}
	
	/**
	 * Copies profile_image and profile_playback from the stored row before updating, because the
	 * server conversions never set them. Those local fields survive a refresh.
	 */
	private void insertOrUpdateUserDetail(User user) {

		User storedUser = userDAO.load(user.getId());
		if (storedUser != null) {
			Log.d("Main", "update user");
			user.setProfile_image(storedUser.getProfile_image());
			user.setProfile_playback(storedUser.getProfile_playback());
			userDAO.update(user);
		} else {
			Log.d("Main", "insert user");
			userDAO.insert(user);
		}
	}

	/**
	 * Contacts are matched by the (user_id, contact_id) pair rather than by primary key. The
	 * existing local id is copied into the incoming object so update targets that row. If several
	 * rows match, only the first is updated.
	 */
	private void insertOrUpdateContact(UserContact contact) {
		List<UserContact> existContact = userContactDao
				.queryRaw("where user_id='" + contact.getUser_id()
						+ "' and contact_id='" + contact.getContact_id() + "'");
		if (existContact == null || existContact.size() == 0) {
			userContactDao.insert(contact);
		} else {
			contact.setId(existContact.get(0).getId());
			userContactDao.update(contact);
		}
	}

	/**
	 * Flicks are matched by their id, so a flick whose id changed after a sync is treated as a new
	 * row.
	 */
	private void insertOrUpdateFlick(StoredFlick flick) {
		StoredFlick dbFlick = flickDao.load(flick.getId());
		if (dbFlick != null) {
			Log.d("Main", "update flick");
			flickDao.update(flick);
		} else {
			Log.d("Main", "insert flick");
			flickDao.insert(flick);
		}
	}

	/**
	 * Calls are matched by id in the same way as flicks.
	 */
	private void insertOrUpdateCall(StoredCall call) {
		StoredCall dbcall = callDao.load(call.getId());
		if (dbcall != null) {
			Log.d("Main", "update call");
			callDao.update(call);
		} else {
			Log.d("Main", "insert call");
			callDao.insert(call);
		}
	}

	/**
	 * Besides the contact row, this deletes the contact's cached User by id, so a later lookup has
	 * to fetch it from the server again.
	 */
	private void deleteUserContact(long userId, long contactId) {
		// delete user
		userDAO.deleteByKey(contactId);

		// delete local contact
		UserManager.getInstance().removeUserContact(contactId);

		// delete contact
		List<UserContact> existContact = userContactDao
				.queryRaw("where user_id='" + userId + "' and contact_id='"
						+ contactId + "'");
		// Only the first matching contact row is deleted.
		if (existContact != null && existContact.size() != 0) {
			userContactDao.delete(existContact.get(0));
		}
	}

	/**
	 * Phone numbers are matched by phone_number_id.
	 */
	private void insertOrUpdatePhoneNumber(UserPhoneNumber phoneNumber) {
		if (userPhoneNumberDao.load(phoneNumber.getId()) != null) {
			Log.d("Main", "update phone number");
			userPhoneNumberDao.update(phoneNumber);
		} else {
			Log.d("Main", "insert phone number");
			userPhoneNumberDao.insert(phoneNumber);
		}
	}

	/**
	 * Links are matched by link_id.
	 */
	private void insertOrUpdateUserLink(UserLink userLink) {
		if (userlinkDao.load(userLink.getId()) != null) {
			Log.d("Main", "update user link");
			userlinkDao.update(userLink);
		} else {
			Log.d("Main", "insert user link");
			userlinkDao.insert(userLink);
		}
	}
}
