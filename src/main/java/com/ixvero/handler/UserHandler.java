/*
 * Contract for user operations: login and registration, contacts, messages (flicks) and calls
 * between two users, hub posts, phone numbers and file uploads. UserDatabaseHandler implements it
 * over local tables, so callers can work against this interface. User ids appear both as numeric
 * strings and as long values depending on the method.
 */
package com.ixvero.handler;

import com.ixvero.entity.PostHub;
import com.ixvero.entity.StoredCall;
import com.ixvero.entity.StoredFlick;
import com.ixvero.entity.User;
import com.ixvero.entity.UserContact;
import com.ixvero.entity.UserLink;
import com.ixvero.entity.UserPhoneNumber;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface UserHandler {

	public User Login(String email, String password);

	public Map<String, String> Register(String email, String password,
			String username, String mobileNumber, String location,
			String birthYear, String birthMonth, String genderID,
			String profileAccess);

	public List<User> GetRecentContact(String userID);

	public List<UserLink> GetUserLinks(String userID);

	public List<User> GetContacts(String userID);

	public void updateBlurb(String blurb);

	public void updateUserContact(UserContact userContack);

	public void uploadProfilePic(File profilePic);
	
	/**
	 * UserDatabaseHandler calls the third parameter contactNumber and ignores it, matching only on
	 * the two ids.
	 */
	public void deleteContact(long user_id, long contact_id, String email_address);

	public void uploadChatImage(File chatImage, String filename);

	public void uploadPlayBack(File chatImage);

	public User getUser(long user_id);
	
	public List<StoredFlick> getMessageFrom(String user_id);
	
	/**
	 * The Date bounds which messages count as new; the implementation shown returns an empty list.
	 */
	public List<StoredFlick> getNewMessageFromUser(String user_id,String user_id2,Date before);
	
	public List<StoredFlick> getMessageFromUser(String user_id,String user_id2);
	
	/**
	 * Returns a list holding at most the newest message between the two users.
	 */
	public List<StoredFlick> getMessageFromUser_lastRow(String user_id,String user_id2);
	
	public List<StoredCall> getCalls(String user_id);
	
	/**
	 * Returns the id under which the flick was stored, which can differ from the one it arrived
	 * with.
	 */
	public long syncMessageTo(StoredFlick flick);
	
	/**
	 * Returns the id under which the call was stored, as for syncMessageTo.
	 */
	public long syncCallTo(StoredCall call);
	
	public boolean checkEmailAddress(String emailAddress);
	
	public boolean checkUserName(String userName,long countryId);

	public List<PostHub> getPostHub(String user_id);
	
	public List<User> searchUser(String searchString,String searchType);
	
	public List<UserPhoneNumber> getUserPhoneNumbers(String user_id);
	
	public void updateUserPhoneNumber(UserPhoneNumber phoneNumber, boolean updateCarrierAndNetwork);
	
	public void deleteUserPhoneNumber(UserPhoneNumber phoneNumber);

	public UserContact getContact(long user_id, long contact_id);

	public void postHub(long user_id,String message);

	/**
	 * Returns an array of two counts for the user.
	 */
	public int[] getUnread(long user_id);

	public String getUserRecentNumber(long user_id);
}
