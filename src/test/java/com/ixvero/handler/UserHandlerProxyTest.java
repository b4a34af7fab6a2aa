/*
 * Tests UserHandlerProxy in forced offline mode against a fresh local database. The helpers write
 * flicks, calls and users straight through the session's DAOs. The tests then check the proxy's
 * queries: the latest message per partner, recent contacts, offline login, and a call to a user
 * who has no number. offline() runs before each test, so every test gets a new session and a new
 * proxy.
 */
package com.ixvero.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixvero.ExitApplication;
import com.ixvero.entity.DaoMaster;
import com.ixvero.entity.DaoSession;
import com.ixvero.entity.StoredCall;
import com.ixvero.entity.StoredFlick;
import com.ixvero.entity.User;
import com.ixvero.test.AppTest;
import com.ixvero.util.InternalActivityAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules Home, Messages and Calls rest on, through the offline (local database) handler. */
public class UserHandlerProxyTest extends AppTest {

	private DaoSession store;
	private UserHandlerProxy proxy;

	@Before
	public void offline() {
		// DevOpenHelper creates the tables in a database named "rules". The proxy gets every DAO
		// of this same session, so rows that the helpers insert are the rows the proxy reads.
		store = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "rules", null)
				.getWritableDatabase()).newSession();
		proxy = new UserHandlerProxy(store.getUserDao(), store.getUserContactDao(), store.getStoredFlickDao(),
				store.getStoredCallDao(), store.getUserLinkDao(), store.getUserPhoneNumberDao(), store.getPostHubDao());
		ExitApplication.setForceOffline(true);
	}

	private void flick(long id, long from, long to, int minute) {
		StoredFlick flick = new StoredFlick(id);
		flick.setFrom_id(from);
		flick.setTo_id(to);
		flick.setMessage("m" + id);
		// minute sets last_update, which orders the results; for example, minute 1 is 60000 ms
		// after the epoch.
		flick.setLast_update(new Date(minute * 60000L));
		store.getStoredFlickDao().insert(flick);
	}

	private void call(long id, long from, long to) {
		store.getStoredCallDao().insert(new StoredCall(id, from, to, "", "", false, false, false, new Date()));
	}

	private User user(long id, String countryPrefix) {
		User user = new User(id);
		user.setUser_name("u" + id);
		user.setCountry_prefix(countryPrefix);
		store.getUserDao().insert(user);
		return user;
	}

	@Test
	public void messagesReduceToTheLatestPerPartnerNewestFirst() {
		// For user 5, partner 7 has flick 1 (minute 1) and flick 2 (minute 2). Partner 9 has flick
		// 3 (minute 3) and flick 4 (minute 0). Flick 5 does not involve user 5. The latest per
		// partner is therefore 3 and then 2, newest first.
		flick(1, 5, 7, 1);
		flick(2, 7, 5, 2);
		flick(3, 5, 9, 3);
		flick(4, 9, 5, 0);
		flick(5, 7, 8, 9);

		List<StoredFlick> latest = proxy.getMessageFrom("5");

		assertEquals(2, latest.size());
		assertEquals(3L, latest.get(0).getId().longValue());
		assertEquals(2L, latest.get(1).getId().longValue());
	}

	@Test
	public void recentContactsHoldEachStoredPartnerOnceFromMessagesAndCalls() {
		// Users 7, 9, 10 and 11 are stored, but 8 is not, so call 4 to user 8 must yield no
		// contact. Partner 7 appears in flicks in both directions and in a call, yet it must come
		// back once.
		for (long id : new long[] { 7, 9, 10, 11 })
			user(id, "au");
		flick(1, 5, 7, 1);
		flick(2, 11, 5, 2);
		flick(3, 7, 5, 3);
		call(1, 5, 9);
		call(2, 10, 5);
		call(3, 7, 5);
		call(4, 5, 8);

		Set<Long> partners = new HashSet<>();
		for (User user : proxy.GetRecentContact("5"))
			assertTrue(partners.add(user.getId()));

		assertEquals(new HashSet<>(Arrays.asList(7L, 9L, 10L, 11L)), partners);
	}

	@Test
	public void offlineLoginNeedsTheStoredPassword() {
		User me = user(5, "au");
		me.setEmail_address("me@test.example");
		me.setPassword("secret1");
		store.getUserDao().update(me);

		// A wrong password gives null, not an exception.
		assertNull(proxy.Login("me@test.example", "wrong"));
		assertEquals(5L, proxy.Login("me@test.example", "secret1").getId().longValue());
	}

	@Test
	public void callingAUserWithNoNumberDoesNothing() throws Exception {
		User me = user(5, "au");
		// This user is neither stored nor given a phone number, so the call must start no activity
		// and store no call row.
		User stranger = new User(42L);
		stranger.setCountry_prefix("us");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		InternalActivityAdapter.call(stranger, me, proxy, activity);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, store.getStoredCallDao().count());
	}
}
