/*
 * Drives the Convention screen against the server and the local StoredFlick store. Each test
 * registers a fresh user and peer, signs in as the user and opens a conversation with the peer by
 * its user id. Messages are written through the server helpers or the local DAO, and the tests
 * wait for the screen's polling to show them in the convention_messages list. pair reads the
 * server's messages for a user and peer, so sends and deletes can be checked on each side, and the
 * kept controller lets @After pause the activity so its polling stops before the next test.
 */
package com.ixvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.ExitApplication;
import com.ixvero.entity.StoredFlick;
import com.ixvero.test.AppTest;

import global.IxveRo.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A conversation (Convention). */
public class ConventionTest extends AppTest {

	private ActivityController<Convention> controller;
	private long meId, otherId;

	@After
	public void stopPolling() {
		// JUnit makes a new instance for each test, so this is null unless the test opened a
		// conversation.
		if (controller != null)
			controller.pause();
	}

	/** Signs in a new user, with a new peer, and returns the peer's name. */
	private String twoUsers() throws Exception {
		String me = unique("conv"), other = unique("peer");
		meId = register(me, "pw1234", "");
		otherId = register(other, "pw1234", "");
		signIn(me, "pw1234");
		return other;
	}

	private Convention open() {
		// The peer's id goes in the userid extra; the started-activity queue is cleared so
		// started() returns only what clicks launch.
		controller = Robolectric.buildActivity(Convention.class, new Intent().putExtra("userid", otherId)).setup();
		shadowOf(controller.get().getApplication()).clearNextStartedActivities();
		return controller.get();
	}

	private static LinearLayout messages(Convention convention) {
		return convention.findViewById(R.id.convention_messages);
	}

	private static String pair(long userId, long peerId) throws Exception {
		// Returns the raw response text; callers only search it for substrings, such as a message
		// text or each message_id.
		return post("service2/user_message_v2.php", "user_id", "" + userId, "peer_user_id", "" + peerId,
				"last_update_time", "");
	}

	@Test
	public void loadsAndPollsTheMessagesAndAPictureOpensThatProfile() throws Exception {
		twoUsers();
		sendMessage(otherId, "pw1234", meId, "first");
		sendMessage(meId, "pw1234", otherId, "second");
		Convention convention = open();

		// Polling runs in the background, so the test waits for the rows instead of asserting at
		// once.
		waitUntil(() -> messages(convention).getChildCount() == 2);
		// The same text as the last message is still a new message.
		sendMessage(otherId, "pw1234", meId, "second");
		waitUntil(() -> messages(convention).getChildCount() == 3);

		TextView third = messages(convention).getChildAt(2).findViewById(R.id.conventionMessage);
		assertEquals("second", third.getText().toString());
		// The peer's picture opens the peer's profile, and the user's own picture on a sent
		// message opens the user's profile.
		messages(convention).getChildAt(0).findViewById(R.id.conventionFromUserPic).performClick();
		assertEquals(otherId, started(convention).getLongExtra("userid", 0));
		messages(convention).getChildAt(1).findViewById(R.id.loginUserPic).performClick();
		Intent mine = started(convention);
		assertEquals("com.ixvero.activity.Profile", mine.getAction());
		assertEquals(meId, mine.getLongExtra("userid", 0));
	}

	@Test
	public void sendsTextOnlineAndRefusesAnEmptyMessage() throws Exception {
		twoUsers();
		Convention convention = open();
		EditText input = convention.findViewById(R.id.convention_message_input);

		convention.findViewById(R.id.convention_send).performClick();
		// An empty input is refused with a toast before anything is sent.
		assertEquals("You cannot send an empty message!", ShadowToast.getTextOfLatestToast());
		input.setText("hello there");
		convention.findViewById(R.id.convention_send).performClick();

		// Checked from the peer's side, where exactly one message_id must appear, so the click
		// sent the message once.
		String sent = pair(otherId, meId);
		assertTrue(sent.contains("\"message\":\"hello there\""));
		assertEquals(1, sent.split("message_id").length - 1);
		// The input is cleared after a successful send.
		assertEquals("", input.getText().toString());
	}

	@Test
	public void aSendShowsTheContactsNewMessagesAndTheSentOneOnce() throws Exception {
		twoUsers();
		sendMessage(otherId, "pw1234", meId, "first");
		Convention convention = open();
		waitUntil(() -> messages(convention).getChildCount() == 1);
		// With polling paused, the second message can only reach the screen through the send
		// below.
		controller.pause();
		Thread.sleep(1000);
		sendMessage(otherId, "pw1234", meId, "second");

		((EditText) convention.findViewById(R.id.convention_message_input)).setText("hello");
		convention.findViewById(R.id.convention_send).performClick();
		controller.resume();
		// previousLastMessageKey is expected to start with the text of the newest shown message,
		// so once it starts with hello the list is up to date.
		waitUntil(() -> convention.previousLastMessageKey != null && convention.previousLastMessageKey.startsWith("hello"));
		idle();

		// first, second and hello, each once: the send added the peer's new message and did not
		// show hello twice.
		assertEquals(3, messages(convention).getChildCount());
		assertEquals("second", ((TextView) messages(convention).getChildAt(1).findViewById(R.id.conventionMessage)).getText().toString());
		assertEquals("hello", ((TextView) messages(convention).getChildAt(2).findViewById(R.id.conventionMessage)).getText().toString());
	}

	@Test
	public void anUnknownContactStopsTheWaitingOnTheFirstPoll() throws Exception {
		twoUsers();
		// -1 matches no user, yet the first poll must still close the waiting dialog.
		controller = Robolectric.buildActivity(Convention.class, new Intent().putExtra("userid", -1L)).setup();

		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anImageMessageWithNoTextShowsAsAnImage() throws Exception {
		String other = twoUsers();
		Convention convention = open();
		// While offline, the screen is expected to show messages from the local store.
		ExitApplication.setForceOffline(true);
		// Written straight into the local store while offline; the next poll must show it with an
		// image view.
		BaseActivity.flickDao.insert(new StoredFlick(-5L, otherId, meId, other, "me", null, false, false, false, false,
				false, true, false, false, 0, "x.png", new Date()));

		waitUntil(() -> messages(convention).getChildCount() == 1);
		assertNotNull(messages(convention).getChildAt(0).findViewById(R.id.conventionImg));
	}

	@Test
	public void sendsOfflineIntoTheLocalStore() throws Exception {
		twoUsers();
		Convention convention = open();
		ExitApplication.setForceOffline(true);

		((EditText) convention.findViewById(R.id.convention_message_input)).setText("offline note");
		convention.findViewById(R.id.convention_send).performClick();

		List<StoredFlick> stored = BaseActivity.flickDao.queryRaw("where message=?", "offline note");
		assertEquals(1, stored.size());
		// A message kept only in the local store is expected to get a negative id and the peer as
		// recipient.
		assertTrue(stored.get(0).getId() < 0);
		assertEquals(otherId, stored.get(0).getTo_id());
		// The offline send must not reach the server.
		assertFalse(pair(otherId, meId).contains("offline note"));
	}

	@Test
	public void sendsAPickedImageResizedAndTappingItOpensFullScreen() throws Exception {
		twoUsers();
		Convention convention = open();
		convention.findViewById(R.id.imgupload).performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, started(convention).getAction());
		// Random noise barely compresses, so the PNG comes out over 50 KB; the seed 1 makes the
		// picture the same on every run.
		BufferedImage noise = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++)
				noise.setRGB(x, y, random.nextInt());
		File picked = new File(convention.getCacheDir(), "picked.png");
		ImageIO.write(noise, "png", picked);
		assertTrue(picked.length() > 50 * 1024);

		// Called directly with the picked path instead of going through the picker's result; the
		// upload must come out exactly 640 by 480 from this 400 by 300 source.
		convention.createBitmap(picked.getPath(), 640, 480);
		idle();

		// The upload is named after the screen's uuid field plus .jpg and is fetched back from
		// chat_images under SERVER.
		String imageName = convention.uuid + ".jpg";
		BufferedImage uploaded = ImageIO.read(new URL(SERVER + "picture_messaging/chat_images/" + imageName));
		assertEquals(640, uploaded.getWidth());
		assertEquals(480, uploaded.getHeight());
		assertTrue(pair(otherId, meId).contains("\"image_name\":\"" + imageName + "\""));
		waitUntil(() -> messages(convention).getChildCount() == 1);
		// Tapping the image opens FullScreenImage with the same address.
		messages(convention).getChildAt(0).findViewById(R.id.conventionImg).performClick();
		Intent full = started(convention);
		assertEquals(FullScreenImage.class.getName(), full.getComponent().getClassName());
		assertEquals(SERVER + "picture_messaging/chat_images/" + imageName, full.getStringExtra("image_url"));
	}

	@Test
	public void longPressDeletesAMessageOnTheUsersSideOnly() throws Exception {
		twoUsers();
		sendMessage(otherId, "pw1234", meId, "bye");
		Convention convention = open();
		waitUntil(() -> messages(convention).getChildCount() == 1);

		// A long press on the text opens the delete prompt, whose first item deletes.
		messages(convention).getChildAt(0).findViewById(R.id.conventionMessage).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();

		assertEquals(0, messages(convention).getChildCount());
		// The message is gone from the user's side of the pair but kept on the peer's.
		assertFalse(pair(meId, otherId).contains("bye"));
		assertTrue(pair(otherId, meId).contains("bye"));
	}
}
