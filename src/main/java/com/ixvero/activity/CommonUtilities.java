package com.ixvero.activity;

import android.content.Context;
import android.content.Intent;

import com.ixvero.util.HttpUtility;

/**
 * Helper class used to communicate data between activities.
 */
public final class CommonUtilities {

	/**app register unique id*/
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Null until setloginUserId is called.
	 */
	public static String LOGIN_USER_ID = null;
	
	public static String getRegistrationURL(){
		// No separator is added, so BaseURL must end with a slash.
		return HttpUtility.BaseURL + "push/register.php";
	}
	
	
	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.globiz.pushnotifications.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Receivers register for DISPLAY_MESSAGE_ACTION and read the text from EXTRA_MESSAGE.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**log tag*/
	static final String TAG = "Pushdemo GCM";
	
    public static void setloginUserId(String loginUserId){
    	LOGIN_USER_ID = loginUserId;
    }
    
}
