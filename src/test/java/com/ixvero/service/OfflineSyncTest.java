/*
 * Runs the app's offline path end to end against the local server. While forced offline, a message
 * sent from Convention, a call and a hub post are stored locally under negative ids. A later
 * SyncService run pushes them to the server and deletes the local rows, but only when the server
 * accepts the signed-in user's password. Other tests check two things. NetworkWatcher turns a lost
 * network into the offline state with a toast, and starts SyncService when the network returns.
 * Destroying the service ends its worker thread.
 */
package com.ixvero.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.ixvero.ExitApplication;
import com.ixvero.activity.BaseActivity;
import com.ixvero.activity.Convention;
import com.ixvero.entity.PostHub;
import com.ixvero.entity.PostHubDao;
import com.ixvero.entity.StoredCall;
import com.ixvero.entity.StoredCallDao;
import com.ixvero.entity.StoredFlick;
import com.ixvero.entity.StoredFlickDao;
import com.ixvero.entity.User;
import com.ixvero.handler.UserHandler;
import com.ixvero.test.AppTest;
import com.ixvero.util.InternalActivityAdapter;

import global.IxveRo.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** Offline use, then the sync once back online. */
public class OfflineSyncTest extends AppTest {

	@Test
	public void offlineMessageCallAndHubPostAreStoredLocallyThenSynced() throws Exception {
		// The peer has a phone number so that the call can dial it; my own account has none.
		String peerName = unique("offpeer");
		long peerId = register(peerName, "secret1", "0400333444");
		String name = unique("offme");
		long myId = register(name, "secret1", "");
		User me = signIn(name, "secret1");
		// BaseActivity's static handler and DAOs are read by reflection after signIn.
		UserHandler proxy = (UserHandler) base("userHandler");
		StoredFlickDao flickDao = (StoredFlickDao) base("flickDao");
		StoredCallDao callDao = (StoredCallDao) base("callDao");
		PostHubDao hubDao = (PostHubDao) base("postHubDao");
		User peer = proxy.getUser(peerId);
		String text = unique("offline text ");
		String hub = unique("offline hub ");

		ExitApplication.setForceOffline(true);
		Convention convention = Robolectric.buildActivity(Convention.class, new Intent().putExtra("userid", peerId))
				.create().get();
		((EditText) convention.findViewById(R.id.convention_message_input)).setText(text);
		convention.findViewById(R.id.convention_send).performClick();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InternalActivityAdapter.call(peer, me, proxy, activity);
		proxy.postHub(myId, hub);
		// The test polls rather than asserting at once, because the call row may be written by
		// work on another thread.
		waitUntil(() -> !proxy.getCalls(String.valueOf(myId)).isEmpty());

		// Rows made offline carry negative ids, so _id < 0 picks out the local message.
		List<StoredFlick> messages = flickDao.queryRaw("where _id < 0 and message = ?", text);
		long messageId = messages.get(0).getId();
		assertEquals("tel:0400333444", shadowOf(activity).getNextStartedActivity().getDataString());
		List<StoredCall> calls = proxy.getCalls(String.valueOf(myId));
		long callId = calls.get(0).getId();
		assertTrue(callId < 0);
		assertEquals(peerId, calls.get(0).getTo_id());
		List<PostHub> hubs = proxy.getPostHub(String.valueOf(myId));
		long hubId = hubs.get(0).getId();
		assertTrue(hubId < 0);
		assertEquals(hub, hubs.get(0).getMessage());
		// The server does not have the hub post yet, which shows it stayed local.
		assertFalse(post("service2/synchubfrom.php", "peer_user_id", String.valueOf(myId)).contains(hub));

		ExitApplication.setForceOffline(false);
		me.setPassword("wrong"); // the server refuses them: the rows stay for the next run
		// With the wrong password the sync fails, and both rows keep their negative ids.
		sync();
		assertEquals(1, flickDao.queryRaw("where _id=" + messageId).size());
		assertEquals(1, callDao.queryRaw("where _id=" + callId).size());
		me.setPassword("secret1");
		sync();

		// The app's DAOs cache rows by id: ask the database.
		assertTrue(flickDao.queryRaw("where _id=" + messageId).isEmpty());
		assertTrue(callDao.queryRaw("where _id=" + callId).isEmpty());
		assertTrue(hubDao.queryRaw("where _id=" + hubId).isEmpty());
		// Each item must now be on the server. The message is in the pair's conversation, the call
		// shows as coming from myId in the peer's call list, and the hub post is under my id.
		assertTrue(post("service2/user_message_v2.php", "user_id", String.valueOf(myId), "peer_user_id",
				String.valueOf(peerId), "last_update_time", "").contains(text));
		assertTrue(post("service2/synccallfrom_v2.php", "user_id", String.valueOf(peerId), "last_update_time", "")
				.contains("\"from_user_id\":" + myId));
		assertTrue(post("service2/synchubfrom.php", "peer_user_id", String.valueOf(myId)).contains(hub));
	}

	@Test
	public void noNetworkIsOfflineAndItsReturnStartsTheSync() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);
		// With no active NetworkInfo the watcher sees no connectivity.
		network.setActiveNetworkInfo(null);

		NetworkWatcher.checkNetworkAvailability();

		assertEquals(NetworkState.DISCONNECTED, ExitApplication.getInstance().getNetworkState());
		assertFalse(ExitApplication.isOnline());
		assertEquals("No internet detected - IxveRo will still run but with limited functions",
				ShadowToast.getTextOfLatestToast());
		// Going offline must not start the sync service.
		assertNull(shadowOf(app).getNextStartedService());

		network.setActiveNetworkInfo(connected);
		// Restoring the saved NetworkInfo brings the app back online, and that change is what
		// starts SyncService.
		NetworkWatcher.checkNetworkAvailability();

		assertTrue(ExitApplication.isOnline());
		assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aDestroyedSyncServiceEndsItsWorkerThread() throws Exception {
		ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
		// mServiceLooper is IntentService's private looper; its thread is the worker that runs the
		// queued intents.
		Field field = IntentService.class.getDeclaredField("mServiceLooper");
		field.setAccessible(true);
		Thread worker = ((Looper) field.get(service.get())).getThread();

		service.destroy();
		// join waits at most 5 s, so a thread that never quits fails the assert instead of hanging
		// the test.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	/** One run of the sync service, as a startService of it runs it. */
	private static void sync() {
		// The service is created but not started, and onHandleIntent is called directly on the
		// test thread, so the sync has finished when the call returns.
		ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
		service.get().onHandleIntent(new Intent());
		service.destroy();
	}

	private static Object base(String name) throws Exception {
		// getDeclaredField finds only fields declared on BaseActivity itself; get(null) works
		// because they are static.
		Field field = BaseActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
