/*
 * Checks the calls list against the server: three users are registered, two calls are logged
 * between them, and the signed-in user's CallHistory must show both, newest first, with working
 * call, message and profile actions and a long-press delete. The helpers callAt, calls and
 * minutesAgo come from MenuTest; calls returns a user's call log as text that the assertions
 * search.
 */
package com.ixvero.activity;

import static com.ixvero.activity.MenuTest.callAt;
import static com.ixvero.activity.MenuTest.calls;
import static com.ixvero.activity.MenuTest.minutesAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.test.AppTest;

import global.IxveRo.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The calls list (CallHistory). */
public class CallHistoryTest extends AppTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int count(String text, String part) {
		// split with limit -1 keeps trailing empty pieces, so a match at the very end is counted:
		// "a,b," split on "," gives three pieces, so two matches. part is a regular expression.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void listsTheCallsEachWithCallMessageProfileAndDelete() throws Exception {
		String me = unique("dial"), nameA = unique("ca"), nameB = unique("cb");
		// Only a gets a phone number, which the call button later dials.
		long meId = register(me, "pw1234", ""), a = register(nameA, "pw1234", "0400222333"),
				b = register(nameB, "pw1234", "");
		callAt(meId, "pw1234", a, minutesAgo(10));
		callAt(b, "pw1234", meId, minutesAgo(5));
		signIn(me, "pw1234");
		// Home, the tab bar's first tab, keeps the recent contacts locally.
		Robolectric.buildActivity(Menu.class).setup();
		idle();

		CallHistory history = Robolectric.buildActivity(CallHistory.class).setup().get();
		idle();
		// Drops the activities started during setup, so started() sees only those the clicks
		// launch.
		shadowOf(history.getApplication()).clearNextStartedActivities();

		LinearLayout list = history.findViewById(R.id.callHistoryList);
		// b's incoming call from five minutes ago lists above the outgoing call to a from ten
		// minutes ago.
		assertEquals(2, list.getChildCount());
		View in = list.getChildAt(0), out = list.getChildAt(1);
		assertEquals(" In ", text(in, R.id.callOperationType));
		assertEquals(nameB + ", Sydney", text(in, R.id.contactUser));
		assertEquals("Out", text(out, R.id.callOperationType));
		assertEquals(nameA + ", Sydney", text(out, R.id.contactUser));

		out.findViewById(R.id.callHistory_call).performClick();
		Intent call = started(history);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0400222333", call.getDataString());
		// Pressing call is expected to log another call to a on the server, making two; the wait
		// covers the request finishing in the background.
		waitUntil(() -> count(calls(meId), "\"to_user_id\":" + a + ",") == 2);
		in.findViewById(R.id.callHistory_message).performClick();
		assertEquals(b, started(history).getLongExtra("userid", 0));
		out.performClick();
		assertEquals(a, started(history).getLongExtra("userid", 0));
		in.performClick();
		Intent profile = started(history);
		assertEquals("com.ixvero.activity.Profile", profile.getAction());
		assertEquals(b, profile.getLongExtra("userid", 0));

		// A press held past the long-press time, then released: the prompt opens, no profile.
		in.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		// One second is past the long-press timeout, so the release does not count as a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		in.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		// The long press started no activity, so no profile opened.
		assertNull(shadowOf(history).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, list.getChildCount());
		// Deleting removes the call from this user's log only; b's own log still has it.
		assertFalse(calls(meId).contains("\"from_user_id\":" + b + ","));
		assertTrue(calls(b).contains("\"to_user_id\":" + meId + ","));
	}
}
