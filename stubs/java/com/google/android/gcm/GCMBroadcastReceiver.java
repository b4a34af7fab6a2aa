// Stand-in for Google's GCM client library, which no registry serves: the receiver that hands
// each GCM intent (registration answer or message) to the app's GCM intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Same action, categories and extras, addressed to the service class.
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		// The service is started with no wake lock, unlike the GCM library's receiver.
		context.startService(service);
	}

	/** The service that handles the intents: "<package>.GCMIntentService" unless overridden. */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
