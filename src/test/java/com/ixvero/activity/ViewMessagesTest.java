/*
 * Checks the conversations list built by ViewMessages from messages seeded on the server with set
 * ages and read flags. Each partner gets one row, ordered by that partner's newest message,
 * showing the partner's name with the city and that newest text. The text is bold only when it
 * came from the partner unread. A tap opens Convention for that partner.
 */
package com.ixvero.activity;

import static com.ixvero.activity.MenuTest.messageAt;
import static com.ixvero.activity.MenuTest.minutesAgo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.test.AppTest;

import global.IxveRo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The conversations list (ViewMessages). */
public class ViewMessagesTest extends AppTest {

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}

	/**
	 * Counts every StyleSpan in the message text, of any style.
	 */
	private static int boldSpans(View row) {
		Spanned content = (Spanned) text(row, R.id.messageContent);
		return content.getSpans(0, content.length(), StyleSpan.class).length;
	}

	@Test
	public void oneRowPerPartnerNewestFirstUnreadInBoldAndATapOpensIt() throws Exception {
		String me = unique("inbox"), nameA = unique("ma"), nameB = unique("mb");
		long meId = register(me, "pw1234", ""), a = register(nameA, "pw1234", ""), b = register(nameB, "pw1234", "");
		// b's messages: one sent by this user 40 minutes ago, then a read reply 20 minutes ago.
		// a's: a read one 30 minutes ago and an unread one 5 minutes ago. So a comes first and
		// only a's row is bold.
		messageAt(meId, "pw1234", b, "to b", minutesAgo(40), false);
		messageAt(a, "pw1234", meId, "old from a", minutesAgo(30), true);
		messageAt(b, "pw1234", meId, "from b", minutesAgo(20), true);
		messageAt(a, "pw1234", meId, "new from a", minutesAgo(5), false);
		signIn(me, "pw1234");
		// Home, the tab bar's first tab, keeps the recent contacts locally.
		Robolectric.buildActivity(Menu.class).setup();
		idle();

		ViewMessages messages = Robolectric.buildActivity(ViewMessages.class).setup().get();
		idle();

		LinearLayout list = messages.findViewById(R.id.messagesList);
		assertEquals(2, list.getChildCount());
		View rowA = list.getChildAt(0), rowB = list.getChildAt(1);
		assertEquals(nameA + ", Sydney", text(rowA, R.id.contactUser).toString());
		assertEquals("new from a", text(rowA, R.id.messageContent).toString());
		assertEquals(1, boldSpans(rowA));
		assertEquals(nameB + ", Sydney", text(rowB, R.id.contactUser).toString());
		assertEquals("from b", text(rowB, R.id.messageContent).toString());
		assertEquals(0, boldSpans(rowB));
		// Clears intents started while the screens loaded, so started returns the one from the
		// tap.
		shadowOf(messages.getApplication()).clearNextStartedActivities();
		rowB.performClick();
		Intent conversation = started(messages);
		assertEquals("com.ixvero.activity.Convention", conversation.getAction());
		assertEquals(b, conversation.getLongExtra("userid", 0));
	}
}
