/*
 * Sends incoming GCM broadcasts to the service named by the returned string, which must match that
 * service's full class name.
 */
package com.ixvero.activity;

import android.content.Context;

/**
 * GCM broadcast receiver that routes messages to GCMIntentService
 */
public class GCMBroadcastReceiver extends
		com.google.android.gcm.GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.ixvero.activity.GCMIntentService";
	}
}
