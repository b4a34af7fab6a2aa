/*
 * IntentService that sends locally stored messages, calls and hub posts with negative ids to the
 * server through a UserServiceHandler, deleting each local row once it has been sent. The database
 * and DAOs are opened on the first intent and reused until onDestroy closes the database. Each
 * sync step runs only if the app still reports online when that step begins. Errors on single rows
 * are swallowed, so one bad row does not stop the rest.
 */
package com.ixvero.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixvero.ExitApplication;
import com.ixvero.entity.DaoMaster;
import com.ixvero.entity.DaoSession;
import com.ixvero.entity.PostHub;
import com.ixvero.entity.PostHubDao;
import com.ixvero.entity.StoredCall;
import com.ixvero.entity.StoredCallDao;
import com.ixvero.entity.StoredFlick;
import com.ixvero.entity.StoredFlickDao;
import com.ixvero.entity.UserContactDao;
import com.ixvero.entity.UserDao;
import com.ixvero.entity.UserLinkDao;
import com.ixvero.entity.UserPhoneNumberDao;
import com.ixvero.handler.UserServiceHandler;
import com.ixvero.util.DateConverter;

import java.math.BigDecimal;
import java.util.List;

public class SyncService extends IntentService{

	private String log_tag = "SYNC_SERVICE";
	
	UserDao userDao; 
	UserContactDao userContactDao; 
	StoredFlickDao flickDao; 
	StoredCallDao callDao; 
	UserLinkDao userlinkDao;
	UserPhoneNumberDao userPhoneNumberDao;
	PostHubDao postHubDao;
	
	/**
	 * Used directly rather than through the proxy, so the proxy's offline fallback is never taken
	 * here.
	 */
	UserServiceHandler handler;
	
	SQLiteDatabase db;
	
	public SyncService() {
		  super("SyncService");
	}
	
	/**
	 * Opens the "ixvero" database for writing; on SQLiteException it logs a warning and returns
	 * false, leaving db null so the next intent tries again.
	 */
	private Boolean buildHandler(){
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ExitApplication.getAppContext(), "ixvero", null);
		try{db = helper.getWritableDatabase();}
		catch(SQLiteException ex){Log.w(log_tag, ex.getMessage());
			return false;
		}
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession  daoSession = daoMaster.newSession();
		
		userDao = daoSession.getUserDao();
		userContactDao = daoSession.getUserContactDao();
		flickDao = daoSession.getStoredFlickDao();
		callDao = daoSession.getStoredCallDao();
		userlinkDao = daoSession.getUserLinkDao();
		userPhoneNumberDao = daoSession.getUserPhoneNumberDao();
		postHubDao = daoSession.getPostHubDao();
		handler = new UserServiceHandler(userDao,  
				userContactDao,  flickDao, 
				 callDao, userlinkDao, userPhoneNumberDao, postHubDao);
		return true;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Push records stored while offline to the server
		if ((db == null )){if (!buildHandler()) return;}
		// Online is rechecked before each step, so a connection lost mid-sync skips the remaining
		// steps.
		if (ExitApplication.isOnline()){
			syncOfflineMessages();
		}
		if (ExitApplication.isOnline()){
			syncOfflineCalls();
		}
		if (ExitApplication.isOnline()){
			syncOfflineHub();
		}
	}
	
	@Override
	public void onDestroy(){
		if ((db != null) && db.isOpen()){
			try{db.close();
			}catch(Exception e){}
		}
		super.onDestroy();
	}
		
	private void syncOfflineCalls(){
		// Offline-created rows carry negative ids
		String whereClause = "WHERE _id < 0 ORDER BY LAST_UPDATE ASC";
		List <StoredCall> result = callDao.queryRaw(whereClause);
		for(StoredCall call:result){
			try{long oldId = call.getId();
				// The old negative key is kept before the id is cleared, so the local row can
				// still be deleted after the send.
				call.setId(null);
				// Only a positive result counts as sent; otherwise, or on an exception, the row
				// stays for a later run.
				if(handler.syncCallTo(call) > 0)callDao.deleteByKey(oldId);
			}catch(Exception e){}
		}
	}
	
	private void syncOfflineMessages(){
		String whereClause = "WHERE _id < 0 ORDER BY LAST_UPDATE ASC";
		List <StoredFlick> result = flickDao.queryRaw(whereClause);
		for(StoredFlick flick:result){
			try{long oldId = flick.getId();
				flick.setId(null);
				Long age = DateConverter.calculateTimeDifference(flick.getLast_update());
				// intValueExact throws ArithmeticException if the age exceeds the int range; the
				// catch then skips this message and keeps its row.
				flick.setAge(new BigDecimal(age).intValueExact());
				if(handler.syncMessageTo(flick) > 0)flickDao.deleteByKey(oldId);
			}catch(Exception e){}
		}
	}
	
	private void syncOfflineHub(){
		// With negative ids, DESC sends the id nearest zero first; for example, ids -1, -2 and -3
		// are sent in that order.
		String whereClause = "WHERE _id < 0 ORDER BY _id DESC";
		List <PostHub> result = postHubDao.queryRaw(whereClause);
		for(PostHub hub:result){
			try{long oldId = hub.getId();
				hub.setId(null);
				// postHub returns nothing, so the row is deleted whenever this call does not
				// throw.
				handler.postHub(hub.getUser_id(), hub.getMessage());
				postHubDao.deleteByKey(oldId);
			}catch(Exception e){}
		}
	}
}
