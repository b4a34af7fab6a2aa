/*
 * Exercises the push flow under Robolectric. Registering through GCMRegistrar makes the app start
 * GCMIntentService, which the test runs by hand, because services are not run on their own here.
 * The registration id must then be stored and reported to the server, which is polled through
 * isRegisteredOnServer. A simulated RECEIVE broadcast carrying a message and a userid is also run
 * through the service. The test checks that it is rebroadcast as PUSH_MESSAGE with the same userid
 * and shown as exactly one notification with the message text.
 */
package com.ixvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gcm.GCMRegistrar;
import com.ixvero.test.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push registration and incoming pushes. */
public class PushTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationReachesTheServerAndAPushNotifiesAndBroadcasts() throws Exception {
		// The login user id is set, as a string, before registering, so the service runs for a
		// known account.
		CommonUtilities.setloginUserId(String.valueOf(register(unique("push"), "secret1", "")));

		GCMRegistrar.register(app, CommonUtilities.SENDER_ID);
		runServiceForNextIntent();
		assertTrue(GCMRegistrar.getRegistrationId(app).length() > 0);
		waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app));

		List<Intent> pushes = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pushes.add(intent);
			}
		}, new IntentFilter("PUSH_MESSAGE"));
		// Package and category are the app's own, so only this app's receiver matches the
		// broadcast.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("message", "New message").putExtra("userid", "42");
		app.sendBroadcast(push);
		runServiceForNextIntent();
		// The rebroadcast may arrive later, so this waits until the receiver has recorded one.
		waitUntil(() -> !pushes.isEmpty());

		assertEquals("42", pushes.get(0).getStringExtra("userid"));
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("New message", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	/** The GCM receiver's service intent, run as the system would run the service. */
	private void runServiceForNextIntent() {
		idle();
		// Takes the service intent the receiver started and checks that it targets
		// GCMIntentService before running it.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// Runs the service as the system would: create, then startCommand with flags 0 and start
		// id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}
}
