/*
 * Starts phone calls and text messages for a contact from an activity. call dials the number
 * UserHandler last recorded for the user, adding the international prefix when the two users'
 * country prefixes differ. It also logs the call through UserHandler on a separate thread. message
 * opens the SMS app, and sendMessage sends the text directly.
 */
package com.ixvero.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.ixvero.entity.StoredCall;
import com.ixvero.entity.User;
import com.ixvero.handler.UserHandler;

import java.util.Date;

public abstract class InternalActivityAdapter {
	public static void call(final User user, final User loginUser, final UserHandler userHandler, final Activity activity)
	{
		String mPhoneNumber = userHandler.getUserRecentNumber(user.getId());
		// With no recorded number nothing happens: no call is logged and no dialer starts.
		if (mPhoneNumber != null) {
			if (!loginUser.getCountry_prefix().equals(user.getCountry_prefix())) {
				
				// One leading zero is replaced by the callee's phone code, so "0123" with code 44
				// becomes "+44123". The length check keeps substring from failing on an empty
				// number.
				if (mPhoneNumber.length() != 0 && "0".equals(mPhoneNumber.substring(0,1)))
				{
					mPhoneNumber = mPhoneNumber.replaceFirst("0","");
				}
				mPhoneNumber = "+" + user.getPhone_code() + mPhoneNumber;

			}
			// The call record is sent in the background without waiting, so the call starts even
			// if syncing is slow or fails.
			new Thread(new Runnable() {
				@Override
				public void run() {
					StoredCall call = new StoredCall();
					call.setId(0L);
					call.setFrom_id(loginUser.getId());
					call.setFrom_username(loginUser.getUser_name());
					call.setTo_id(user.getId());
					call.setTo_username(user.getUser_name());
					call.setBeen_deleted_by_from(false);
					call.setBeen_deleted_by_to(false);
					call.setBeen_read(false);
					call.setLast_update(new Date());

					userHandler.syncCallTo(call);
				}
			}).start();

			String uri = "tel:" + mPhoneNumber;
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse(uri));
			activity.startActivity(callIntent);
		}
	}
	public static void message(String mPhoneNumber, Activity pContext)
	{
		
		// The literal text "null" is rejected along with null and empty, so a number stored as
		// that string shows the toast instead.
		if (mPhoneNumber != null && !"".equals(mPhoneNumber) && !"null".equals(mPhoneNumber)) {
		
			Intent mIntent;
			{
				mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"
					+ mPhoneNumber));
				pContext.startActivity(mIntent);
			}
		}
		else
		{
			Toast.makeText(pContext, "phone number has not set", Toast.LENGTH_SHORT).show();
		}
	}
	public static void sendMessage(String phone, String message, Activity pContext)
	{
		if (phone != null && !"".equals(phone) && !"null".equals(phone)) {
		SmsManager sms = SmsManager.getDefault();
		// No sent or delivery intents are passed, so the caller gets no report of whether the text
		// went out.
		sms.sendTextMessage(phone, null, message, null, null);
		}
		else
		{
			Toast.makeText(pContext, "phone number has not set", Toast.LENGTH_SHORT).show();
		}
	}
}
