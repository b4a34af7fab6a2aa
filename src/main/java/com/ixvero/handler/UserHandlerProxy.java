/*
 * Routes every UserHandler call to one of two handlers built over the same DAOs: a
 * UserServiceHandler while ExitApplication reports online, otherwise a UserDatabaseHandler.
 * Register alone always goes to the network handler. The choice is made on each call, so a change
 * in connectivity takes effect on the next call. Every method except Login and Register catches
 * any exception, prints it, asks NetworkWatcher to recheck the network if still online, and
 * returns a default value instead of throwing. getMessageFrom also cuts the message list down to
 * the newest message per conversation partner, sorted newest first.
 */
package com.ixvero.handler;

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
import com.ixvero.entity.UserPhoneNumber;
import com.ixvero.entity.UserPhoneNumberDao;
import com.ixvero.service.NetworkWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserHandlerProxy implements UserHandler {
	
	/**
	 * Server-backed handler, used while online and always for Register.
	 */
	private UserHandler networkHandler;
	/**
	 * Local-storage handler, used whenever ExitApplication reports offline.
	 */
	private UserHandler localDatabaseHandler;
	
	/**
	 * Both handlers are given the same DAO references.
	 */
	public UserHandlerProxy(UserDao userDao, 
			UserContactDao userContactDao, StoredFlickDao flickDao, 
			StoredCallDao callDao,UserLinkDao userlinkDao,
			UserPhoneNumberDao userPhoneNumberDao, PostHubDao postHubDao){
		networkHandler = new UserServiceHandler( userDao,  
				userContactDao,  flickDao, 
				 callDao, userlinkDao, userPhoneNumberDao, postHubDao);
		
		localDatabaseHandler = new UserDatabaseHandler(userDao,  
				userContactDao,  flickDao, 
				 callDao,userlinkDao, userPhoneNumberDao, postHubDao);
	}
	
	/**
	 * Picks the handler afresh on every call; no record of which one is active is kept here.
	 */
	private UserHandler getHandler(){
		return ExitApplication.isOnline() ? networkHandler : localDatabaseHandler;
	}
	
	/**
	 * The network recheck runs only when the app still reports online, so a failure seen while
	 * online can prompt a new look at connectivity before later calls to getHandler.
	 */
	private void HandleException(Exception ex){
		ex.printStackTrace();
		if(ExitApplication.isOnline()){
			NetworkWatcher.checkNetworkAvailability();
		}	
	}
	
	@Override
	public User Login(String email, String password) {
		return getHandler().Login(email, password);
	}

	@Override
	public Map<String, String> Register(String email, String password,
			String username, String mobileNumber, String location,
			String birthYear, String birthMonth, String genderID, String profileAccess) {
		// Uses the network handler whatever the online state, and is not wrapped, so exceptions
		// reach the caller.
		return networkHandler.Register(email, password, username, mobileNumber, location, birthYear, birthMonth, genderID, profileAccess);
	}

	@Override
	public void updateBlurb(String blurb){
		try{getHandler().updateBlurb(blurb);
		}catch(Exception ex){HandleException(ex);}		
	}
	
	@Override
	public void deleteContact(long userId, long contactId,
			String password) {
		try{getHandler().deleteContact(userId, contactId,
				password);
		}catch(Exception ex){HandleException(ex);}	
	}


	@Override
	public void postHub(long userId, String message) {
		try{getHandler().postHub(userId,message);}		
		catch(Exception ex){HandleException(ex);}
	}
	
	@Override
	public List<User> GetRecentContact(String userId) {
		// Starts as null, so a failure returns null rather than an empty list; GetUserLinks
		// behaves the same way.
		List<User> results = null;
		try{results = getHandler().GetRecentContact(userId);}
		catch(Exception ex){HandleException(ex);}
		return results;
	}
	
	@Override
	public List<UserLink> GetUserLinks(String userId) {
		List<UserLink> results = null;
		try{results = getHandler().GetUserLinks(userId);}
		catch(Exception ex){HandleException(ex);}
		return results;
	}
	
	@Override
	public List<User> GetContacts(String userId) {
		// Starts as an empty list so a failure returns an empty list; a null returned by the
		// delegate is passed through unchanged.
		List<User> results = new ArrayList<User>(0);
		try{results = getHandler().GetContacts(userId);
		}catch(Exception ex){HandleException(ex);}
		return results;
	}

	@Override
	public List<User> searchUser(String userName, String countryPrefix) {
		List<User> results = new ArrayList<User>(0);
		try{results = getHandler().searchUser(userName, countryPrefix);}
		catch(Exception ex){HandleException(ex);}
		return results;
	}

	@Override
	public User getUser(long userId) {
		User user = null;
		// An id of 0 returns null without calling either handler.
		if(userId ==0){return user;}
			try{user = getHandler().getUser(userId);
			}catch(Exception ex){HandleException(ex);}
			
		return user;
	}
	
	@Override
	public void updateUserContact(UserContact contact) {
		try{getHandler().updateUserContact(contact);
		}catch(Exception ex){HandleException(ex);}	
	}

	@Override
	public UserContact getContact(long userId, long contactId) {
		UserContact contact = null;
		try{contact = getHandler().getContact(userId, contactId);
		}catch(Exception ex){HandleException(ex);}
		return contact;
	}

	@Override
	public void uploadProfilePic(File image) {
		try{getHandler().uploadProfilePic(image);
		}catch(Exception ex){HandleException(ex);}		
	}

	@Override
	public void uploadChatImage(File image, String FromAndTo) {
		try{getHandler().uploadChatImage(image, FromAndTo);}
		catch(Exception ex){HandleException(ex);}
	}

	@Override
	public void uploadPlayBack(File audio) {
		try{getHandler().uploadPlayBack(audio);
		}catch(Exception ex){HandleException(ex);}		
	}

	/**
	 * A later last_update sorts earlier. A null last_update throws, which getMessageFrom turns
	 * into an empty list.
	 */
	private Comparator<StoredFlick> orderFlicksNewestFirst = new Comparator<StoredFlick>() {
		  // Example: lhs at 10:00 and rhs at 11:00 gives 1, so rhs is placed before lhs.
		  public int compare(StoredFlick lhs, StoredFlick rhs) {
		    return
		        lhs.getLast_update().compareTo(rhs.getLast_update()) < 0
		        ? 1 
		        : lhs.getLast_update().compareTo(rhs.getLast_update()) > 0 
		        ? -1 : 0;
		  }};
	@Override
	public List<StoredFlick> getMessageFrom(String userId) {
		List<StoredFlick> reslutList = null;
		List<StoredFlick> allMessage = null;
		try{
			allMessage = getHandler().getMessageFrom(userId);
			if (allMessage != null){
				// A non-numeric id throws NumberFormatException; the catch leaves the result null,
				// which becomes an empty list below.
				long userid = Long.parseLong(userId);
				 Map<Long, StoredFlick> userLatestFlick = new HashMap<Long, StoredFlick>();
				 for (StoredFlick message : allMessage){
					 long conversationUserId;
					 // The partner is the sender when this user received the message, otherwise
					 // the recipient. Example: for user 7, a message from 3 to 7 gives partner 3,
					 // and one from 7 to 5 gives partner 5.
					 if (message.getTo_id() == userid )
						 conversationUserId = message.getFrom_id();
					 else
						 conversationUserId = message.getTo_id();
					 if (!userLatestFlick.containsKey(conversationUserId)){
						 userLatestFlick.put(conversationUserId, message);
						}else {
					        StoredFlick latestMessage = userLatestFlick.get(conversationUserId);
					        // The stored message is replaced only if strictly older, so on equal
					        // timestamps the first one seen is kept.
					        if (latestMessage.getLast_update().before(message.getLast_update())){
					            userLatestFlick.remove(conversationUserId);
					            userLatestFlick.put(conversationUserId, message);
					    	}
					}
				 }
				 // HashMap order is arbitrary, so the sort below is what gives the final order.
				 reslutList = new ArrayList<StoredFlick>(userLatestFlick.values());
				 Collections.sort(reslutList, orderFlicksNewestFirst);
			}
		}catch(Exception ex){HandleException(ex);}
		// A failure, or a null list from the handler, yields an empty list rather than null.
		if (reslutList ==null) reslutList = new ArrayList<StoredFlick>(0);
		return reslutList;
	}

	@Override
	public long syncMessageTo(StoredFlick flick) {
		// 0 is returned on failure; SyncService treats only a positive result as a successful
		// send.
		long result = 0L;
		try{ result =  getHandler().syncMessageTo( flick);}
		catch(Exception ex){HandleException(ex);}
		return result;
	}

	@Override
	public List<StoredFlick> getMessageFromUser(String userId,
			String conversationUserId) {
		List<StoredFlick> results = new ArrayList<StoredFlick>(0);
		try{results = getHandler().getMessageFromUser( userId, conversationUserId);}
		catch(Exception ex){HandleException(ex);}
		return results;
	}
	
	@Override
	public List<StoredFlick> getMessageFromUser_lastRow(String userId,
			String conversationUserId) {
		List<StoredFlick> results = new ArrayList<StoredFlick>(0);
		try{results = getHandler().getMessageFromUser_lastRow( userId, conversationUserId);}
		catch(Exception ex){HandleException(ex);}
		return results;
	}

	@Override
	public List<StoredFlick> getNewMessageFromUser(String userId,
			String conversationUserId, Date lastUpdate) {
		List<StoredFlick> results = new ArrayList<StoredFlick>(0);
		try{results =  getHandler().getNewMessageFromUser(userId, conversationUserId, lastUpdate );
		}catch(Exception ex){HandleException(ex);}
		return results;
	}

	@Override
	public List<StoredCall> getCalls(String userId) {
		List<StoredCall> results = new ArrayList<StoredCall>(0);
		try{results = getHandler().getCalls(userId);}
		catch(Exception ex){HandleException(ex);}
		return results;
	}
	
	@Override
	public long syncCallTo(StoredCall call) {
		long result = 0L;
		try{result = getHandler().syncCallTo(call);}
		catch(Exception ex){HandleException(ex);}
		return result;
	}

	@Override
	public boolean checkEmailAddress(String email) {
		// false on failure, so a failed check cannot be told apart from a negative answer;
		// checkUserName works the same way.
		boolean result = false;
		try{result = getHandler().checkEmailAddress(email);}
		catch(Exception ex){HandleException(ex);}
		return result;
	}

	@Override
	public boolean checkUserName(String username, long countryId) {
		boolean result = false;
		try{result = getHandler().checkUserName(username, countryId);}
		catch(Exception ex){HandleException(ex);}
		return result;
	}

	@Override
	public List<PostHub> getPostHub(String userId) {
		List<PostHub> results = new ArrayList<PostHub>(0);
		try{results = getHandler().getPostHub(userId);}
		catch(Exception ex){HandleException(ex);}
		return results;
	}

	@Override
	public void updateUserPhoneNumber(UserPhoneNumber userPhoneNumber,  boolean isCurrent) {
		try{getHandler().updateUserPhoneNumber( userPhoneNumber,  isCurrent);}
		catch(Exception ex){HandleException(ex);}	
	}

	@Override
	public List<UserPhoneNumber> getUserPhoneNumbers(String userId) {
		List<UserPhoneNumber> results = new ArrayList<UserPhoneNumber>(0);
		try{
			results =  getHandler().getUserPhoneNumbers(userId);
		} catch(Exception ex){HandleException(ex);}
		return results;
	}

	@Override
	public void deleteUserPhoneNumber(UserPhoneNumber userPhoneNumber) {
		try{getHandler().deleteUserPhoneNumber( userPhoneNumber);}
		catch(Exception ex){HandleException(ex);}
	}

	@Override
	public int[] getUnread(long userId) {
		// On failure this returns a two-element array of zeros.
		int[] results = new int[2];
		try{results = getHandler().getUnread(userId);}
		catch(Exception ex){HandleException(ex);}
		return results;
	}

	@Override
	public String getUserRecentNumber(long userId) {
		// On failure this returns an empty string.
		String results = "";
		try{results = getHandler().getUserRecentNumber(userId);}
		catch(Exception ex){HandleException(ex);}
		return results;
	}
}
