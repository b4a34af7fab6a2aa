// Stand-in for Google's GCM client library, which no registry serves: the base of the app's GCM
// intent service, which turns each GCM intent into one of the callbacks below.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// Unlike the GCM library, a deleted-messages notice goes to onMessage, not
		// onDeletedMessages, and a SERVICE_NOT_AVAILABLE error goes to onError with no retry or
		// backoff.
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
				onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
			} else if (error != null) {
				onError(context, error);
			}
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	/** The device got the registration id regId. */
	protected abstract void onRegistered(Context context, String regId);

	/** The device was unregistered; regId is the id it had. */
	protected abstract void onUnregistered(Context context, String regId);

	/** A push message arrived; its data are the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	/** Registration failed with errorId. */
	protected abstract void onError(Context context, String errorId);
}
