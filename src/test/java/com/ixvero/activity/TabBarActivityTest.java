/*
 * Seeds a user with two starred friend contacts through the server, each sending the user one
 * message, plus one call from a third account. It then signs in and builds TabBarActivity. The
 * Messages and Calls tab labels must show the unread counts 2 and 1. Tabs 0, 1, 2 and 4 must each
 * host the expected activity, and the contacts tab must list both contacts by user name in the
 * order they were added.
 */
package com.ixvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvero.entity.User;
import com.ixvero.test.AppTest;

import global.IxveRo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tab bar after sign-in. */
public class TabBarActivityTest extends AppTest {

	@Test
	public void tabsOpenTheirScreensContactsAreListedAndLabelsCountUnread() throws Exception {
		String name = unique("tabs");
		long me = register(name, "secret1", "");
		String[] contacts = { unique("pal"), unique("pal") };
		for (String contact : contacts) {
			long id = register(contact, "secret2", "");
			// Every group and flag is sent explicitly: star and friends on, the rest off.
			post("service2/updatecontact_v2.php", "user_id", String.valueOf(me), "password", "secret1",
					"contact_id", String.valueOf(id), "star", "true", "study", "false", "watch", "false",
					"friends", "true", "family", "false", "work", "false", "places", "false", "last_update", "");
			// One message from each contact, which yields the "Messages (2)" label.
			sendMessage(id, "secret2", me, "hi from " + contact);
		}
		long caller = register(unique("call"), "secret3", "");
		// A single call posted by the caller to this user, which yields "Calls (1)".
		post("service2/synccallto_v2.php", "user_id", String.valueOf(caller), "password", "secret3", "call_id", "0",
				"from_user_id", String.valueOf(caller), "to_user_id", String.valueOf(me), "been_read", "false",
				"been_deleted_by_from", "false", "been_deleted_by_to", "false", "last_update", "");
		signIn(name, "secret1");

		TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().get();
		idle();

		TabHost host = tabs.getTabHost();
		assertEquals("Messages (2)", label(host, 1));
		assertEquals("Calls (1)", label(host, 2));
		// Index 3 has no class to compare; that tab is checked below through its tag and its list.
		Class<?>[] screens = { Menu.class, ViewMessages.class, CallHistory.class, null, MoreActivity.class };
		for (int i = 0; i < screens.length; i++) {
			host.setCurrentTab(i);
			idle();
			if (screens[i] != null) {
				assertEquals(screens[i], tabs.getLocalActivityManager().getCurrentActivity().getClass());
			}
		}
		host.setCurrentTabByTag("contacts");
		ListView list = tabs.findViewById(R.id.contactsList);
		assertTrue(list.isShown());
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// Adapter items are User objects in the order the contacts were created.
			assertEquals(contacts[i], ((User) list.getAdapter().getItem(i)).getUser_name());
			TextView first = list.getAdapter().getView(i, null, list).findViewById(R.id.userBasicFirstRow);
			assertEquals(contacts[i], first.getText().toString());
		}
	}

	private static String label(TabHost host, int index) {
		// Reads the standard title view inside the tab's indicator.
		return ((TextView) host.getTabWidget().getChildTabViewAt(index).findViewById(android.R.id.title))
				.getText().toString();
	}
}
