/*
 * Builds the registration form from the user id, app version, device model, OS release and push
 * id, and posts it to the registration URL. Success is recorded with GCMRegistrar, and either
 * outcome is reported through CommonUtilities.displayMessage.
 */
package com.ixvero.activity;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.ixvero.util.HttpUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Talks to the app server about push registrations.
 */
public final class ServerUtilities {

	/**
	 * Registers the device's push id for the user on the server. Blocks, so call it off the UI
	 * thread.
	 */
	public static void register(Context context, String user_id, String appversion, String devicemodel,
			String osversion, String regId) {
		Log.i(CommonUtilities.TAG, "registering device (regId = " + regId + ")");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("appversion", appversion));
		params.add(new BasicNameValuePair("devicemodel", devicemodel));
		params.add(new BasicNameValuePair("osversion", osversion));
		params.add(new BasicNameValuePair("regId", regId));

		// Post_url answers null on any failure or a non-200 status.
		String response = HttpUtility.Post_url(CommonUtilities.getRegistrationURL(), params);
		// GCMRegistrar's registered-on-server flag is set only when an answer comes back, so after
		// a failure it keeps whatever value it held before.
		if (response != null) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context, "Your device is registered on the server.");
		}
		else {
			CommonUtilities.displayMessage(context, "Could not register the device on the server.");
		}
	}
}
