/*
 * Checks the home screen Menu against real server data: the strip of recent contacts, which user
 * is shown, the search box, and the call, message and profile buttons. The static helpers post
 * straight to the server to make users, messages and calls with set times, and other test classes
 * share them. open() builds Menu, idles, and clears the intents start-up produced, so each test
 * sees only what its own clicks start. The shown user is read from the tipmeIDTextView text.
 */
package com.ixvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.control.UserSearchAutoCompleteAdapter;
import com.ixvero.test.AppTest;

import global.IxveRo.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Home (Menu), and the search key and call number rules it rests on. */
public class MenuTest extends AppTest {

	/** A server time (GMT-7) the given number of minutes ago. */
	static String minutesAgo(int minutes) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT-7"));
		// The offset is taken in long arithmetic (60000L); for example minutesAgo(60) formats the
		// moment 3,600,000 ms ago as GMT-7 wall time.
		return f.format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	static long messageAt(long from, String password, long to, String text, String time, boolean read) throws Exception {
		// Posted with message_id 0; the reply's new_message_id is what the method returns.
		return new JSONObject(post("api/syncmessage.php", "user_id", "" + from, "password", password, "message_id", "0",
				"from_user_id", "" + from, "to_user_id", "" + to, "message", text, "is_msg", "true",
				"been_read", "" + read, "last_update", time)).getLong("new_message_id");
	}

	static void callAt(long from, String password, long to, String time) throws Exception {
		post("service2/synccallto_v2.php", "user_id", "" + from, "password", password, "call_id", "0",
				"from_user_id", "" + from, "to_user_id", "" + to, "last_update", time);
	}

	/** A user of New York (country prefix "us", phone code 1). */
	static long registerInUs(String name, String phone) throws Exception {
		// Registers with city 10 and then logs in, since only the login reply carries the new
		// user's id.
		post("service2/register_user_v2.php", "email_address", name + "@test.example", "password", "pw1234",
				"user_name", name, "phone_number", phone, "city_id", "10", "gender", "1", "profile_access", "Public");
		return new JSONObject(post("service2/login.php", "email_address", name + "@test.example", "password", "pw1234"))
				.getLong("user_id");
	}

	private static Menu open() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		idle();
		shadowOf(menu.getApplication()).clearNextStartedActivities();
		return menu;
	}

	private static String shown(Menu menu) {
		return ((TextView) menu.findViewById(R.id.tipmeIDTextView)).getText().toString();
	}

	@Test
	public void showsTheNewestRecentContactAndAStripOfUpTo30() throws Exception {
		String me = unique("home");
		long meId = register(me, "pw1234", "");
		// 29 older contacts (600 to 628 minutes ago) plus a and b make 31, one more than the strip
		// holds.
		for (int i = 0; i < 29; i++)
			messageAt(register(unique("fill"), "pw1234", ""), "pw1234", meId, "old", minutesAgo(600 + i), false);
		String nameA = unique("ha"), nameB = unique("hb");
		long a = register(nameA, "pw1234", "");
		long b = register(nameB, "pw1234", "");
		messageAt(a, "pw1234", meId, "hi", minutesAgo(60), false);
		// b's call, 1 minute ago, is newer than a's message, 60 minutes ago, so b comes first and
		// is shown; calls count as contacts just as messages do.
		callAt(meId, "pw1234", b, minutesAgo(1));
		signIn(me, "pw1234");

		Menu menu = open();

		LinearLayout strip = menu.findViewById(R.id.profileImagesLinearLayout);
		// 31 contacts but 30 children: the strip stops at 30, newest first, each child tagged with
		// its user id.
		assertEquals(30, strip.getChildCount());
		assertEquals(Long.valueOf(b), strip.getChildAt(0).getTag());
		assertEquals(Long.valueOf(a), strip.getChildAt(1).getTag());
		assertEquals(nameB, shown(menu));
		// Tapping a strip picture makes that contact the shown user.
		strip.getChildAt(1).findViewById(R.id.profilepicture).performClick();
		idle();
		assertEquals(nameA, shown(menu));
	}

	@Test
	public void withNoRecentContactsShowsTheUserAndACountrySearchPickShowsThatUser() throws Exception {
		String me = unique("lone"), part = unique("srch");
		register(me, "pw1234", "");
		registerInUs(part + "u", "");
		signIn(me, "pw1234");

		Menu menu = open();
		assertEquals(me, shown(menu));
		// While the shown user is the signed-in user, the message button starts nothing.
		menu.findViewById(R.id.menuMessageImageView).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());

		AutoCompleteTextView search = menu.findViewById(R.id.userSearchAutoCompleteTextView);
		search.setText("abc");
		menu.findViewById(R.id.searchButton).performClick();
		// Three characters are too few, and the button answers with a toast.
		assertEquals("Write at least four characters for suggestions.", ShadowToast.getTextOfLatestToast());

		search.setText("us." + part);
		// Suggestions arrive in the background; the "us." prefix limits them to that country,
		// where only part+"u" matches.
		waitUntil(() -> search.getAdapter().getCount() == 1);
		menu.findViewById(R.id.searchButton).performClick();
		search.setListSelection(0);
		search.performCompletion();
		idle();
		assertEquals(part + "u", shown(menu));
	}

	@Test
	public void callMessageAndPictureActOnTheShownUser() throws Exception {
		String me = unique("act"), other = unique("usr");
		long meId = register(me, "pw1234", "0400111222");
		long otherId = registerInUs(other, "0212555");
		messageAt(otherId, "pw1234", meId, "hello", minutesAgo(1), false);
		signIn(me, "pw1234");
		Menu menu = open();
		assertEquals(other, shown(menu));

		menu.findViewById(R.id.menuCallImageView).performClick();
		Intent call = started(menu);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The US number 0212555 loses its leading 0 and gains +1, giving tel:+1212555.
		assertEquals("tel:+1212555", call.getDataString());
		// The call is logged on the server in the background, so the test polls the caller's call
		// list for the other user's id.
		waitUntil(() -> calls(meId).contains("\"to_user_id\":" + otherId + ","));

		menu.findViewById(R.id.menuMessageImageView).performClick();
		Intent message = started(menu);
		assertEquals("com.ixvero.activity.Convention", message.getAction());
		assertEquals(otherId, message.getLongExtra("userid", 0));
		for (int button : new int[] { R.id.imgProfile, R.id.viewHubButton }) {
			menu.findViewById(button).performClick();
			Intent profile = started(menu);
			assertEquals("com.ixvero.activity.Profile", profile.getAction());
			assertEquals(otherId, profile.getLongExtra("userid", 0));
		}
	}

	@Test
	public void beforeTheShownUserLoadsThePictureButtonsDoNothing() throws Exception {
		String me = unique("slow");
		register(me, "pw1234", "");
		signIn(me, "pw1234");
		// The server has not answered yet: the loading tasks are still waiting.
		ShadowPausedAsyncTask.overrideExecutor(loading -> { });
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		shadowOf(menu.getApplication()).clearNextStartedActivities();

		menu.findViewById(R.id.imgProfile).performClick();
		menu.findViewById(R.id.viewHubButton).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	static String calls(long userId) {
		try {
			return post("service2/synccallfrom_v2.php", "user_id", "" + userId, "last_update_time", "");
		} catch (Exception ex) {
			// Wrapped as unchecked so calls can run inside the waitUntil lambda without declaring
			// a checked exception.
			throw new IllegalStateException(ex);
		}
	}

	@Test
	public void searchKeyWithAPrefixSearchesThatCountryElseTheUsersOwn() throws Exception {
		String me = unique("key"), part = unique("twin");
		register(me, "pw1234", "");
		register(part + "a", "pw1234", "");
		registerInUs(part + "u", "");
		signIn(me, "pw1234");
		Menu menu = open();
		UserSearchAutoCompleteAdapter adapter = new UserSearchAutoCompleteAdapter(menu,
				android.R.layout.simple_list_item_1, menu.getUserHandler());

		// Results read "name,country"; the prefix confines the search to that country, so part+"a"
		// is left out.
		assertEquals(Arrays.asList(part + "u,United States"), adapter.FetchResults("us." + part));
		// Without a prefix the user's own country is searched, so only the Australian twin comes
		// back.
		assertEquals(Arrays.asList(part + "a,Australia"), adapter.FetchResults(part));
		// Under four characters FetchResults gives null, not an empty list.
		assertNull(adapter.FetchResults("abc"));
	}
}
