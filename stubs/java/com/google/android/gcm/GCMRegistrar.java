// Stand-in for Google's GCM client library, which no registry serves. There is no push service
// here, so register() plays its part: it makes the registration id and delivers it to the app
// the way the service does, as a REGISTRATION broadcast to the app's package.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException when the device cannot take push messages. GCM needs
	 * Android 2.2 (API 8); the service itself is this stand-in, so nothing else is needed.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the permission
	 * <package>.permission.C2D_MESSAGE and a receiver for both GCM intents of the package.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		// Only asks that some receiver of the package resolves each intent, while the library also
		// demands that the receiver is guarded by the com.google.android.c2dm.permission.SEND
		// permission.
		checkReceiver(context, INTENT_REGISTRATION);
		checkReceiver(context, INTENT_RECEIVE);
	}

	private static void checkReceiver(Context context, String action) {
		String packageName = context.getPackageName();
		Intent intent = new Intent(action);
		intent.setPackage(packageName);
		intent.addCategory(packageName);
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		if (receivers == null || receivers.isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive " + action);
		}
	}

	/**
	 * Registers the app with the given senders: a new registration id is kept and broadcast to the
	 * app's GCM receiver in a REGISTRATION intent, as the push service would answer.
	 */
	public static void register(Context context, String... senderIds) {
		// The senders are ignored and the id is stored before the broadcast, whereas the library
		// passes the senders on to the service and stores an id only when the reply arrives.
		String regId = UUID.randomUUID().toString();
		setRegistrationId(context, regId);
		String packageName = context.getPackageName();
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(packageName);
		intent.addCategory(packageName);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	/** The registration id kept for this app, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** Forgets the registration id; returns the one that was kept. */
	static String clearRegistrationId(Context context) {
		String old = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).putBoolean(PROPERTY_ON_SERVER, false).commit();
		return old;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
