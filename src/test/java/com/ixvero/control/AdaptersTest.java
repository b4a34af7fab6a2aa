/*
 * Builds the list adapters directly from hand-made users, calls and messages and asserts the text
 * and bold styling of each row. No server is involved except for HttpUtility.Postwithjson, which
 * looks up registered phone numbers and returns the matching user names. The shared fields give
 * each test an activity host, a parent for getView and three users. bob's literal "null" strings
 * and empty last name test how missing values are shown.
 */
package com.ixvero.control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.entity.StoredCall;
import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.test.AppTest;
import com.ixvero.util.DateConverter;
import com.ixvero.util.HttpUtility;

import global.IxveRo.R;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The public calls with no screen of their own. */
public class AdaptersTest extends AppTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final LinearLayout parent = new LinearLayout(activity);
	private final User me = user(1, "me", "Mia", "Moe", null);
	private final User ann = user(2, "annid", "Ann", "Lee", "Telstra");
	/**
	 * First name and carrier are the text "null" and the last name is empty, which the contacts
	 * rows below show as "Unkown name" and as no carrier.
	 */
	private final User bob = user(3, "bob", "null", "", "null");

	@Test
	public void callHistoryRowsShowDirectionAndTheOtherParty() {
		// Direction comes from the current user: me calling ann is Out, bob calling me is In.
		UserManager.getInstance().setUser(me);
		Date when = new Date(1600000000000L);
		List<StoredCall> calls = List.of(call(me, ann, when), call(bob, me, when));
		// The map from user id to User supplies the other party's name for each row.
		CallHisoryAdapter adapter = new CallHisoryAdapter(activity, R.layout.call_history_item, calls,
				Map.of(2L, ann, 3L, bob), null, 480, 800, null);

		View out = adapter.getView(0, null, parent);
		View in = adapter.getView(1, null, parent);

		assertEquals("Out", text(out, R.id.callOperationType));
		assertEquals("annid,Sydney", text(out, R.id.contactUser));
		assertEquals(DateConverter.formatToLocal(when), text(out, R.id.contactTime));
		// The In label is padded with spaces, so the exact string is asserted.
		assertEquals(" In ", text(in, R.id.callOperationType));
		assertEquals("bob,Sydney", text(in, R.id.contactUser));
	}

	@Test
	public void messageRowsAreBoldOnlyWhenUnreadFromTheContactAndShowTextAsTyped() {
		// Arguments are userId, fromUserId, read and text. Row 0 is unread from ann, so bold. Row
		// 1 is read. Row 2 was sent by me (from id 1), so it is not bold although unread.
		List<ViewMessageAdapter.Message> messages = List.of(message(2, 2, false, "1 < 2 & <i>x</i>"),
				message(2, 2, true, "read"), message(3, 1, false, "mine"));
		ViewMessageAdapter adapter = new ViewMessageAdapter(activity, R.layout.view_messages_item, messages,
				Map.of(2L, ann, 3L, bob), 480, 800, null);

		View unread = adapter.getView(0, null, parent);

		// Angle brackets and the ampersand stay as typed; the text is not parsed as HTML.
		assertEquals("1 < 2 & <i>x</i>", text(unread, R.id.messageContent));
		assertEquals("annid,Sydney", text(unread, R.id.contactUser));
		assertEquals(1, boldSpans(unread));
		assertEquals(0, boldSpans(adapter.getView(1, null, parent)));
		assertEquals(0, boldSpans(adapter.getView(2, null, parent)));
	}

	@Test
	public void aMessageWithNoTextShowsAnEmptyRow() {
		// Both read and unread messages with null content must render an empty string.
		ViewMessageAdapter adapter = new ViewMessageAdapter(activity, R.layout.view_messages_item,
				List.of(message(2, 2, true, null), message(2, 2, false, null)), Map.of(2L, ann), 480, 800, null);

		assertEquals("", text(adapter.getView(0, null, parent), R.id.messageContent));
		assertEquals("", text(adapter.getView(1, null, parent), R.id.messageContent));
	}

	@Test
	public void findContactsSendsNonLatinNumbersIntact() throws Exception {
		// A unique number made of non-Latin digits must reach the server unchanged to match the
		// registered one.
		String name = unique("fc"), phone = unique("\u0660\u0664");
		register(name, "secret1", phone);

		assertEquals(List.of(name), HttpUtility.Postwithjson(new JSONArray(List.of(phone))));
	}

	@Test
	public void findContactsSplitsTheAnswerAtCommas() throws Exception {
		String first = unique("fc"), second = unique("fc");
		String firstPhone = unique("04"), secondPhone = unique("04");
		register(first, "secret1", firstPhone);
		register(second, "secret1", secondPhone);

		// Only the two registered numbers match, and 000 adds nothing. The answer is split at
		// commas into names in input order.
		List<String> found = HttpUtility.Postwithjson(new JSONArray(List.of(firstPhone, secondPhone, "000")));

		assertEquals(List.of(first, second), found);
	}

	@Test
	public void contactRowsFollowTheRenderType() {
		ContactsAdapter adapter = new ContactsAdapter(activity, R.layout.contacts_item, List.of(ann, bob), null,
				480, 800, null);

		// The default render type puts the user name first, with the full name and "city,country"
		// on the second line.
		assertRow(adapter, 0, "annid", "Ann Lee\nSydney,Australia");
		adapter.setRenderType(ContactsAdapter.RenderType.Name);
		assertRow(adapter, 0, "Ann Lee", "annid\nSydney,Australia");
		adapter.setRenderType(ContactsAdapter.RenderType.Location);
		assertRow(adapter, 0, "Sydney,Australia", "annid\nAnn Lee");
		adapter.setRenderType(ContactsAdapter.RenderType.NetWork);
		// NetWork prefixes the carrier; bob's "null" carrier is dropped, leaving just "bob".
		assertRow(adapter, 0, "Telstra,annid", "Ann Lee\nSydney,Australia");
		assertRow(adapter, 1, "bob", "Unkown name\nSydney,Australia");
	}

	private void assertRow(ContactsAdapter adapter, int position, String first, String second) {
		View row = adapter.getView(position, null, parent);
		assertEquals(first, text(row, R.id.userBasicFirstRow));
		assertEquals(second, text(row, R.id.userBasicSecRow));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Counts only bold StyleSpans, so other styles in the text do not count.
	 */
	private static int boldSpans(View row) {
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.messageContent)).getText();
		int bold = 0;
		for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
			bold += span.getStyle() == Typeface.BOLD ? 1 : 0;
		}
		return bold;
	}

	private static User user(long id, String name, String first, String last, String carrier) {
		User user = new User();
		user.setId(id);
		user.setUser_name(name);
		user.setFirst_name(first);
		user.setLast_name(last);
		user.setCarrier_name(carrier);
		user.setCity_name("Sydney");
		user.setCountry_name("Australia");
		// An empty picture path, so rows are built without loading any image.
		user.setProfile_picture("");
		return user;
	}

	private static StoredCall call(User from, User to, Date when) {
		StoredCall call = new StoredCall();
		call.setFrom_id(from.getId());
		call.setFrom_username(from.getUser_name());
		call.setTo_id(to.getId());
		call.setTo_username(to.getUser_name());
		call.setLast_update(when);
		return call;
	}

	private static ViewMessageAdapter.Message message(long userId, long fromUserId, boolean read, String text) {
		ViewMessageAdapter.Message message = new ViewMessageAdapter.Message();
		message.setUserId(userId);
		message.setFromUserId(fromUserId);
		message.setReaded(read);
		message.setContent(text);
		return message;
	}
}
