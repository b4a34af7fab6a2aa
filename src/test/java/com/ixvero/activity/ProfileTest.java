/*
 * Drives the Profile screen under Robolectric against a live server. Each test first seeds data
 * over HTTP: names, a picture, a blurb, hub posts, links, audio or a contact. It then signs in as
 * a different user, opens the profile and checks the views, the intents that clicks start, the
 * dialogs, and the server and local state afterwards. The static send helpers post raw bodies,
 * optionally with the session cookie that session obtains by logging in. upload wraps one file in
 * a multipart body. open starts the screen and clears intents started while loading, so started
 * later returns only intents caused by the tested clicks.
 */
package com.ixvero.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvero.entity.UserManager;
import com.ixvero.test.AppTest;

import global.IxveRo.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A user's profile, its actions and the contact settings dialog. */
public class ProfileTest extends AppTest {

	/**
	 * Content type for url-encoded bodies given to send, so callers must encode values themselves,
	 * as the blurb and hub messages do with URLEncoder.
	 */
	private static final String FORM = "application/x-www-form-urlencoded";

	/** A request to the server with the session cookie of the user's own device (null: none). */
	static HttpURLConnection send(String cookie, String path, String type, String body) throws Exception {
		// Sends the text as UTF-8 bytes, so non-ASCII characters reach the server as multi-byte
		// UTF-8.
		return send(cookie, path, type, body.getBytes("UTF-8"));
	}

	static HttpURLConnection send(String cookie, String path, String type, byte[] body) throws Exception {
		// The path is appended to SERVER as given, so callers pass paths relative to it, such as
		// service2/login.php.
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		// With output enabled, HttpURLConnection sends the body as a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		c.getOutputStream().write(body);
		// Reading the whole response completes the request before the caller continues, so headers
		// such as Set-Cookie are available. getInputStream throws on an HTTP error status, which
		// makes the test fail.
		c.getInputStream().readAllBytes();
		return c;
	}

	static String session(String name) throws Exception {
		return send(null, "service2/login.php", FORM, "email_address=" + name + "%40test.example&password=pw1234")
				.getHeaderField("Set-Cookie").split(";")[0];
	}

	static void upload(String cookie, String path, String field, String fileName, byte[] data) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body is built by hand with the fixed boundary XyZ, which must match the boundary in
		// the Content-Type on the send call below, and data must not contain --XyZ.
		body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
		body.write(data);
		// The trailing -- after the boundary closes the multipart body.
		body.write("\r\n--XyZ--\r\n".getBytes());
		send(cookie, path, "multipart/form-data; boundary=XyZ", body.toByteArray());
	}

	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40x30 RGB image encoded as PNG gives picture uploads a real image payload.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static Profile open(long userId) {
		// setup() runs the activity through create, start and resume. The user id is passed as a
		// long extra.
		Profile profile = Robolectric.buildActivity(Profile.class, new Intent().putExtra("userid", userId)).setup().get();
		idle();
		// Clearing after idle() means intents started while the profile loads are discarded too,
		// not returned by a later started call.
		shadowOf(profile.getApplication()).clearNextStartedActivities();
		return profile;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void showsTheDetailsPictureHubPostsAndLinks() throws Exception {
		String viewer = unique("viewer");
		// The viewer has no phone number. Only the profiled account below gets one, which the call
		// and SMS intents use.
		register(viewer, "pw1234", "");
		String name = unique("shown");
		long id = register(name, "pw1234", "0411222333");
		// Names and public access go through the api endpoint, authenticated by user id and
		// password rather than the cookie.
		post("api/updateprofile.php", "user_id", "" + id, "password", "pw1234", "firstname", "Ada", "lastname", "Byron",
				"profile_access", "Public");
		String cookie = session(name);
		upload(cookie, "service2/upload_profilepic.php", "profilepicture", "me.png", png());
		// The blurb carries markup. The assertion below expects "Hi all", so the profile shows it
		// as plain text.
		send(cookie, "service2/updateblurb.php", FORM, "blurb=" + URLEncoder.encode("<b>Hi</b> all", "UTF-8"));
		// Posted oldest first. The assertion below expects "second post" as the first child, so
		// newest is shown first.
		for (String message : new String[] { "first post", "second post" })
			send(cookie, "service2/posthub.php", FORM, "message=" + URLEncoder.encode(message, "UTF-8"));
		// There is no linkedin entry, so its button is expected GONE. blog has no button of its
		// own, so it is the single entry in the more-links dialog.
		String[][] links = { { "facebook", "http://fb.example/ada" }, { "twitter", "http://tw.example/ada" },
				{ "blog", "http://blog.example/ada" } };
		for (String[] link : links)
			post("api/updateuserlink.php", "link_id", "0", "user_id", "" + id, "password", "pw1234", "link_name",
					link[0], "link_url", link[1], "last_update", "");
		// Sign in as the viewer only after seeding, so the profile is seen by someone other than
		// its owner.
		signIn(viewer, "pw1234");

		Profile profile = open(id);

		assertEquals(name, text(profile.findViewById(R.id.profileUserName)));
		assertEquals("Ada Byron", text(profile.findViewById(R.id.profileFullName)));
		// The location is not set in this test; it comes from the account as registered.
		assertEquals("Sydney, Australia", text(profile.findViewById(R.id.profileLocation)));
		assertEquals("Hi all", text(profile.findViewById(R.id.profileBlurb)));
		// A BitmapDrawable shows that the uploaded PNG was fetched and decoded into the view.
		assertTrue(((android.widget.ImageView) profile.findViewById(R.id.profilePicture)).getDrawable() instanceof BitmapDrawable);
		LinearLayout posts = profile.findViewById(R.id.profileHubPosts);
		assertEquals(2, posts.getChildCount());
		assertTrue(((TextView) posts.getChildAt(0)).getText().toString().startsWith("second post"));
		assertEquals(View.GONE, profile.findViewById(R.id.profileLinkedin).getVisibility());
		profile.findViewById(R.id.profileTwitter).performClick();
		Intent twitter = started(profile);
		assertEquals("http://tw.example/ada", twitter.getStringExtra("url"));
		// Building WebViewActivity from the very intent the click started checks that its url
		// extra is what the WebView loads.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, twitter).setup().get();
		assertEquals("http://tw.example/ada", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		profile.findViewById(R.id.profileMoreLinks).performClick();
		// The click opens a dialog; its list holds only links without a dedicated button.
		ListView more = ShadowDialog.getLatestDialog().findViewById(R.id.profileMoreLinkList);
		assertEquals(1, more.getAdapter().getCount());
		View row = more.getAdapter().getView(0, null, more);
		assertEquals("blog", text(row.findViewById(R.id.profileLinkLabel)));
		// A tap on the row starts WebViewActivity by action string rather than by component, as
		// the assertion below checks.
		more.performItemClick(row, 0, 0);
		Intent blog = started(profile);
		assertEquals("com.ixvero.activity.WebViewActivity", blog.getAction());
		assertEquals("http://blog.example/ada", blog.getStringExtra("url"));
	}

	@Test
	public void listensToThePlaybackAndCallsMessagesAndTexts() throws Exception {
		String viewer = unique("caller");
		long me = register(viewer, "pw1234", "0400000001");
		String name = unique("callee");
		long id = register(name, "pw1234", "0411222333");
		// Bytes that start with an ID3 tag header. The media player is shadowed, so they never
		// need to decode.
		byte[] audio = "ID3 a short playback".getBytes();
		upload(session(name), "service2/upload_profileaudio.php", "profileplayback", "hello.mp3", audio);
		signIn(viewer, "pw1234");
		AtomicInteger played = new AtomicInteger();
		// The provider is consulted when the shadowed player receives a data source, so the
		// counter proves exactly one source was set. MediaInfo(1000, 0) means a 1000 ms duration
		// with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		Profile profile = open(id);

		profile.findViewById(R.id.profileListen).performClick();
		idle();
		// player is a static field on BaseActivity, shared across screens.
		assertTrue(BaseActivity.player.isPlaying());
		assertEquals(1, played.get());
		// The downloaded playback is also stored byte for byte in the local userDao row of the
		// profiled user.
		assertArrayEquals(audio, BaseActivity.userDao.load(id).getProfile_playback());

		profile.findViewById(R.id.profileCall).performClick();
		Intent call = started(profile);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0411222333", call.getDataString());
		// The call record reaches the server asynchronously, so this polls the caller's call list
		// until it contains "to_user_id":<id>. Any request failure counts as not yet.
		waitUntil(() -> {
			try {
				return post("service2/synccallfrom_v2.php", "user_id", "" + me, "last_update_time", "").contains("\"to_user_id\":" + id);
			} catch (Exception e) {
				return false;
			}
		});
		profile.findViewById(R.id.profileMessage).performClick();
		Intent message = started(profile);
		assertEquals("com.ixvero.activity.Convention", message.getAction());
		assertEquals(id, message.getLongExtra("userid", 0));
		profile.findViewById(R.id.profileSms).performClick();
		Intent sms = started(profile);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:0411222333", sms.getDataString());
	}

	@Test
	public void smsToAUserWithoutANumberShowsTheReminder() throws Exception {
		String viewer = unique("texter");
		register(viewer, "pw1234", "");
		// The profiled account is registered with an empty phone number, which is the case under
		// test.
		long id = register(unique("nonumber"), "pw1234", "");
		signIn(viewer, "pw1234");
		Profile profile = open(id);

		profile.findViewById(R.id.profileSms).performClick();

		assertEquals("phone number has not set", ShadowToast.getTextOfLatestToast());
		// No activity may start; the toast is the only result.
		assertEquals(null, shadowOf(profile).getNextStartedActivity());
	}

	/** One group at a time (a second tap keeps it), flags toggle, saved on dismiss; remove deletes. */
	@Test
	public void contactSettingsAreSavedOnDismissAndRemoveDeletesTheContact() throws Exception {
		String viewer = unique("owner");
		long me = register(viewer, "pw1234", "");
		long id = register(unique("contact"), "pw1234", "");
		signIn(viewer, "pw1234");
		Profile profile = open(id);

		// Each open of the dialog is followed by idle() before reading ShadowDialog, so the dialog
		// exists first.
		profile.findViewById(R.id.profileContactSettings).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckedTextView friends = dialog.findViewById(R.id.profileSettingGroupFriends);
		CheckedTextView family = dialog.findViewById(R.id.profileSettingGroupFamily);
		// A contact that is not stored yet starts in the None group.
		assertTrue(((CheckedTextView) dialog.findViewById(R.id.profileSettingGroupNone)).isChecked());
		// Friends, then family twice: groups are exclusive and a second tap keeps the group, so
		// family ends checked and friends unchecked.
		friends.performClick();
		family.performClick();
		family.performClick();
		// Two taps on star leave it off, and one on study turns it on. That gives the expected
		// order family friends work star study watch as 1 0 0 0 1 0.
		for (int star = 0; star < 2; star++)
			dialog.findViewById(R.id.profileSettingStar).performClick();
		dialog.findViewById(R.id.profileSettingStudy).performClick();
		assertFalse(friends.isChecked());
		assertTrue(family.isChecked());
		// Dismissing is what saves. idle() lets the save finish before the server is queried.
		dialog.dismiss();
		idle();

		JSONObject saved = new JSONArray(post("service2/synccontactfrom_v2.php", "user_id", "" + me)).getJSONObject(0);
		assertEquals(id, saved.getLong("contact_id"));
		assertEquals("1 0 0 0 1 0", saved.get("family") + " " + saved.get("friends") + " " + saved.get("work") + " "
				+ saved.get("star") + " " + saved.get("study") + " " + saved.get("watch"));
		// The saved contact must also be cached in UserManager, not only on the server.
		assertNotNull(UserManager.getInstance().getUserContact(id));

		profile.findViewById(R.id.profileContactSettings).performClick();
		idle();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(((CheckedTextView) dialog.findViewById(R.id.profileSettingGroupFamily)).isChecked());
		// The study checkbox keeps its state as a Boolean tag under tag_custom_checkbox_value, not
		// as a checked flag.
		assertEquals(true, dialog.findViewById(R.id.profileSettingStudy).getTag(R.id.tag_custom_checkbox_value));
		// Remove closes the dialog, empties the server's contact list and drops the UserManager
		// entry, as the three assertions below check.
		dialog.findViewById(R.id.profileSettingRemove).performClick();
		idle();

		assertFalse(dialog.isShowing());
		assertEquals("[]", post("service2/synccontactfrom_v2.php", "user_id", "" + me));
		assertEquals(null, UserManager.getInstance().getUserContact(id));
	}

	/** The server refuses a stale password: the contact stays as it was, here and there. */
	@Test
	public void refusedContactSaveAndRemoveChangeNothing() throws Exception {
		String viewer = unique("stale");
		long me = register(viewer, "pw1234", "");
		long id = register(unique("kept"), "pw1234", "");
		// Seeds the contact in the family group directly on the server with the correct password,
		// before the app signs in.
		post("service2/updatecontact_v2.php", "user_id", "" + me, "password", "pw1234", "contact_id", "" + id,
				"family", "true", "last_update", "");
		// signIn returns the signed-in User. Changing its password afterwards makes the app's own
		// save and remove requests use a wrong password.
		signIn(viewer, "pw1234").setPassword("stale");
		Profile profile = open(id);

		profile.findViewById(R.id.profileContactSettings).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Friends would replace family if the save were accepted. The dismiss then attempts that
		// save, and the second dialog attempts a removal.
		dialog.findViewById(R.id.profileSettingGroupFriends).performClick();
		dialog.dismiss();
		profile.findViewById(R.id.profileContactSettings).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.profileSettingRemove).performClick();
		idle();

		JSONObject kept = new JSONArray(post("service2/synccontactfrom_v2.php", "user_id", "" + me)).getJSONObject(0);
		// Still family 1 and friends 0, so neither request changed the server.
		assertEquals("1 0", kept.get("family") + " " + kept.get("friends"));
		assertTrue(UserManager.getInstance().getUserContact(id).getFamily());
		// The local userContactDao row must keep family as well as the UserManager cache.
		assertTrue(BaseActivity.userContactDao.queryRaw("where contact_id=?", "" + id).get(0).getFamily());
	}
}
