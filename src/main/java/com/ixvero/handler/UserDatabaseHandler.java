/*
 * Implements UserHandler against local greenDAO tables, with each method reading or writing
 * through one of the seven DAOs passed to the constructor. User ids arrive as numeric text and are
 * placed into the WHERE clauses given to queryRaw; Login and searchUser pass their values as bound
 * ? parameters. Flicks, calls and hub posts created locally get negative ids from the current
 * time, keeping them apart from positive ids.
 */
package com.ixvero.handler;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDatabaseHandler implements UserHandler{
	
	private UserDao userDAO;
	private UserContactDao userContactDao;
	private StoredFlickDao flickDao;
	private StoredCallDao callDao;
	private UserLinkDao userlinkDao;
	private UserPhoneNumberDao userPhoneNumberDao;
	private PostHubDao postHubDao;
	
	public UserDatabaseHandler(UserDao userDao, UserContactDao userContactDao, StoredFlickDao flickDao, StoredCallDao callDao, UserLinkDao userlinkDao, UserPhoneNumberDao userPhoneNumberDao, PostHubDao postHubDao){
		this.userDAO = userDao;
		this.userContactDao = userContactDao;
		this.flickDao = flickDao;
		this.callDao = callDao;
		this.userlinkDao = userlinkDao;
		this.userPhoneNumberDao = userPhoneNumberDao;
		this.postHubDao = postHubDao;
	}

	/**
	 * Returns the first user with this email and password, or null when none match.
	 */
	public User Login(String email, String password){
		// String.valueOf turns a null argument into the text "null"; when several rows match, the
		// first one returned wins.
		List<User> users = userDAO.queryRaw("where email_address=? and password=?", String.valueOf(email), String.valueOf(password));
		if(users == null || users.size() == 0){
			return null;
		}
		return users.get(0);
	}
	
	public Map<String, String> Register(String email, String password,
			String username, String mobileNumber, String location,
			String birthYear, String birthMonth, String genderID,
			String profileAccess){
		return null;
	}
	
	public List<User> GetRecentContact(String userID){
		// Keyed by user id so a person met in several flicks and calls appears once; the result
		// order follows the HashMap, not time.
		Map<Long, User> userMap = new HashMap<Long, User>();
		
		// userID must be numeric text: it is inserted into the query and later parsed with
		// Long.parseLong, which throws NumberFormatException otherwise.
		List<StoredFlick> flicks = flickDao.queryRaw("where from_id="+userID+" or to_id="+userID);
		if(flicks != null && flicks.size() != 0){
			for(StoredFlick flick : flicks){
				User user = null;
				// Picks the other party: for userID "5", a flick from 5 to 9 loads user 9, and a
				// flick from 9 to 5 also loads 9, which the map then keeps once.
				if(Long.parseLong(userID) == flick.getFrom_id()) user = userDAO.load(flick.getTo_id());
				else user = userDAO.load(flick.getFrom_id());
				
				if(user != null){
					if(!userMap.containsKey(user.getId())){
						userMap.put(user.getId(), user);
					}
				}
			}
		}
		
		// Calls are merged into the same map after flicks, so a user already found through a flick
		// is not added again.
		List<StoredCall> calls = callDao.queryRaw("where from_id="+userID+" or to_id="+userID);
		if(calls != null && calls.size() != 0){
			for(StoredCall call : calls){
				User user = null;
				if(Long.parseLong(userID) == call.getFrom_id()) user = userDAO.load(call.getTo_id());
				else user = userDAO.load(call.getFrom_id());
				
				if(user != null){
					if(!userMap.containsKey(user.getId())){
						userMap.put(user.getId(), user);
					}
				}
			}
		}
		
		return new ArrayList<User>(userMap.values());
	}
	
	public List<UserLink> GetUserLinks(String userID){
		List<UserLink> userLinks = userlinkDao.queryRaw("where user_id=" + userID);
		return userLinks;
	}
	
	public List<User> GetContacts(String userID){
		// Returns null only if the DAO does; contacts whose user row cannot be loaded are skipped
		// rather than returned as null.
		List<UserContact> contactList = userContactDao.queryRaw("where user_id="+userID);
		if(contactList == null){
			return null;
		}
		
		List<User> users = new ArrayList<User>();
		for(UserContact contact : contactList){
			User user = userDAO.load(contact.getContact_id());
			if(user != null){
				users.add(user);
			}
		}
		return users;
	}
	
	public void updateBlurb(String blurb){
		// Needs UserManager to hold a current user; the new blurb is written to that user's local
		// row.
		User user = UserManager.getInstance().getUser();
		user.setBlurb(blurb);
		userDAO.update(user);
	}
	
	public void updateUserContact(UserContact userContact){
		// Upsert by id: update when a row with this id exists, otherwise insert.
		if(userContactDao.load(userContact.getId()) != null){
			userContactDao.update(userContact);
		}
		else{
			userContactDao.insert(userContact);
		}
	}
	
	public void deleteContact(long userId, long contactId, String contactNumber){
		List<UserContact> contacts = userContactDao.queryRaw("where user_id="+userId + " and contact_id="+contactId);
		// Only the first matching row is deleted; contactNumber is not used.
		if(contacts == null || contacts.size() == 0)return;
		
		userContactDao.deleteByKey(contacts.get(0).getId());
	}
	
	public void uploadProfilePic(File profilePic){
		
	}
	
	public void uploadChatImage(File chatImage, String filename){
		
	}
	
	public void uploadPlayBack(File chatImage){
		
	}

	public List<StoredFlick> getMessageFrom(String user_id){
		List<StoredFlick> result= flickDao.queryRaw("where from_id="+user_id+" or to_id="+user_id);
		return result;
	}
	
	public long syncMessageTo(StoredFlick flick){
		// An id of 0 is replaced by the negated current time in milliseconds, e.g. 123456 ms gives
		// -123456; the returned value is the id actually stored.
		if(flick.getId() == 0) flick.setId(0-System.currentTimeMillis());
		flickDao.insert(flick);
		return flick.getId();
	}
	
	public List<StoredFlick> getMessageFromUser(String user_id,String user_id2){
		// Messages in either direction between the two users, oldest first.
		List<StoredFlick> somelist = flickDao.queryRaw("where (from_id="+user_id2+" and to_id="+user_id+") or (to_id="+user_id2+" and from_id="+user_id+") ORDER BY LAST_UPDATE ASC");
		return somelist;
	}
	
	public List<StoredCall> getCalls(String user_id){
		return callDao.queryRaw("where from_id="+user_id+" or to_id="+user_id);
	}
	
	public long syncCallTo(StoredCall call){
		if(call.getId() == 0) call.setId(0-System.currentTimeMillis());
		callDao.insert(call);
		return call.getId();
	}
	
	public boolean checkEmailAddress(String emailAddress){
		return false;
	}
	
	public boolean checkUserName(String userName,long countryId){
		return false;
	}

	public List<PostHub> getPostHub(String user_id){
		return postHubDao.queryRaw("where user_id="+user_id);
	}
	
	
	public List<User> searchUser(String searchString,String searchType){
		// Substring match on user_name via LIKE with % on both sides; searchType is not used.
		return userDAO.queryRaw("where user_name like ?", "%"+searchString+"%");
	}
	
	public List<UserPhoneNumber> getUserPhoneNumbers(String user_id){
		return userPhoneNumberDao.queryRaw("where user_id="+user_id);
	}
	
	public void updateUserPhoneNumber(UserPhoneNumber phoneNumber, boolean updateCarrierAndNetwork){
		
	}
	
	public void deleteUserPhoneNumber(UserPhoneNumber phoneNumber){
		
	}

	

	public List<StoredFlick> getNewMessageFromUser(String user_id,String user_id2,Date before){
		List<StoredFlick> flicks = new ArrayList<StoredFlick>(0);
		return flicks;
	}

	public User getUser(long user_id){
		return userDAO.load(user_id);
	}

	public UserContact getContact(long user_id, long contact_id){
		// First contact row linking the two users, or null when there is none.
		List<UserContact> uc = userContactDao.queryRaw("where user_id="+user_id+" And contact_id="+contact_id);
		if(uc!=null && uc.size()!=0){
			return uc.get(0);
		}else{
			return null;
		}
	}

	public void postHub(long user_id,String message){
		PostHub ph= new PostHub();
		// Same negative time-based id as syncMessageTo; post date and type are stored as empty
		// strings.
		ph.setId(0-System.currentTimeMillis());
		ph.setMessage(message);
		ph.setUser_id(user_id);
		ph.setPost_date("");
		ph.setPost_type("");
		postHubDao.insert(ph);
	};

	public int[] getUnread(long user_id){
		int[] unread = new int[2];
		return unread;
	};

	public String getUserRecentNumber(long user_id) {
		// Phone number from the user's own row, or null when no such user exists.
		User u = userDAO.load(user_id);
		if(u != null) {
			return u.getPhone_number();
		} else {
			return null;
		}
	}

	public List<StoredFlick> getMessageFromUser_lastRow(String user_id,String user_id2){
		// Same filter as getMessageFromUser but newest first with LIMIT 1, so the list holds at
		// most one message.
		List<StoredFlick> somelist = flickDao.queryRaw("where (from_id="+user_id2+" and to_id="+user_id+") or (to_id="+user_id2+" and from_id="+user_id+") ORDER BY LAST_UPDATE DESC LIMIT 1");
		return somelist;
	}
}
