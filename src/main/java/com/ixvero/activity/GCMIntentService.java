/*
 * Receives the push-service callbacks and turns them into app actions. A new registration id is
 * sent to the app server together with the app version, device model and OS release. Each incoming
 * message is shown as a status-bar notification and also rebroadcast to open screens as
 * PUSH_MESSAGE, carrying the sender's "userid". GCMBaseIntentService calls these methods on its
 * own worker thread, so the blocking server call in onRegistered stays off the UI thread.
 * Unregistration and errors are only logged and reported through CommonUtilities.displayMessage.
 */
package com.ixvero.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import global.IxveRo.R;

/**
 * Handles the push registration and incoming push messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Every push notification uses this one channel id; creating a channel whose id already exists
	 * leaves it unchanged, so generateNotification can create it again on each message.
	 */
	private static final String CHANNEL_ID = "push_messages";

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 * Registers the new id on the server for the signed-in user.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(CommonUtilities.TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, "Your device is registered with GCM");

		// Stays empty when the package lookup fails, so the registration still goes ahead with an
		// empty version.
		String appVersion = "";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ServerUtilities.register(context, CommonUtilities.LOGIN_USER_ID, appVersion, Build.MODEL,
				Build.VERSION.RELEASE, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(CommonUtilities.TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, "Your device is unregistered from GCM");
	}

	/**
	 * Shows the message as a notification and tells the open screens through PUSH_MESSAGE.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		Log.i(CommonUtilities.TAG, "Received message: " + message);
		CommonUtilities.displayMessage(context, message);
		generateNotification(context, message);

		// This is an implicit broadcast matched by action name; an open screen with a receiver for
		// PUSH_MESSAGE gets the sender's userid, which is null when the push carried none.
		Intent pushIntent = new Intent("PUSH_MESSAGE");
		pushIntent.putExtra("userid", intent.getStringExtra("userid"));
		context.sendBroadcast(pushIntent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i(CommonUtilities.TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, "Received error: " + errorId);
	}

	/**
	 * Issues a notification that opens Main.
	 */
	private static void generateNotification(Context context, String message) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, Main.class);
		// With CLEAR_TOP and SINGLE_TOP, a Main that is already running is brought to the front
		// and handed this intent, instead of a second copy being started.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		// Notification channels exist only from API level O; older releases build the notification
		// without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(message)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// Id 0 is used for every message, so a new push replaces the previous notification rather
		// than adding another.
		notificationManager.notify(0, builder.build());
	}
}
