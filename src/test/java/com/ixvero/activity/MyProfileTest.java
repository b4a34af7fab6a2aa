/*
 * Walks through the user's own MyProfile screen and the editors it opens, checking both the
 * server's copy of the user and what the screens then show. open() builds MyProfile, idles and
 * clears earlier intents; mine() gives the extras for one's own profile; serverUser() reads the
 * stored user back from the server. The name and links tests follow MyProfile into EditName or
 * EditLinks and back through backToMyProfile, which reopens MyProfile from the intent the editor
 * started. The last test covers the inline blurb and hub post, the new-picture link, and a
 * playback upload delivered as a picker result.
 */
package com.ixvero.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvero.entity.UserManager;
import com.ixvero.test.AppTest;

import global.IxveRo.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The user's own profile and its editing screens. */
public class MyProfileTest extends AppTest {

	private static MyProfile open(Intent intent) {
		MyProfile profile = Robolectric.buildActivity(MyProfile.class, intent).setup().get();
		idle();
		// Clearing here leaves only the intents started by the test's own clicks for started() to
		// find.
		shadowOf(profile.getApplication()).clearNextStartedActivities();
		return profile;
	}

	private static Intent mine(long id) {
		return new Intent().putExtra("userid", id).putExtra("flag", 1);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static JSONObject serverUser(long id) throws Exception {
		return new JSONObject(post("service2/getuser_v2.php", "user_id", "" + id));
	}

	/** EditName and EditLinks come back to MyProfile by its action, with the user's id. */
	private static MyProfile backToMyProfile(Activity editor, long id) {
		Intent back = started(editor);
		assertEquals("com.ixvero.activity.MyProfile", back.getAction());
		assertEquals(id, back.getLongExtra("userid", 0));
		assertTrue(editor.isFinishing());
		return open(back);
	}

	@Test
	public void editNameSavesItOnTheServerAndReturnsToMyProfile() throws Exception {
		String name = unique("named");
		long id = register(name, "pw1234", "");
		signIn(name, "pw1234");
		MyProfile profile = open(mine(id));

		profile.findViewById(R.id.myProfileEditName).performClick();
		// The editor is built from the intent MyProfile started, so it receives the same extras.
		EditName edit = Robolectric.buildActivity(EditName.class, started(profile)).setup().get();
		type(edit, R.id.firstNamee, "Grace");
		type(edit, R.id.lastNamee, "");
		edit.findViewById(R.id.done).performClick();
		// An empty last name stops the save with a toast and no return to MyProfile.
		assertEquals("Please fill the fields", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(edit).getNextStartedActivity());

		type(edit, R.id.lastNamee, "Hopper");
		((Spinner) edit.findViewById(R.id.spinnerProfileAccess)).setSelection(1);
		edit.findViewById(R.id.done).performClick();
		idle();

		JSONObject saved = serverUser(id);
		assertEquals("Grace Hopper Private", saved.getString("first_name") + " " + saved.getString("last_name") + " "
				+ saved.getString("profile_access"));
		// The edit also updates the in-memory user, not only the server.
		assertEquals("Hopper", UserManager.getInstance().getUser().getLast_name());
		MyProfile back = backToMyProfile(edit, id);
		assertEquals("Grace Hopper", ((TextView) back.findViewById(R.id.profileFullName)).getText().toString());
	}

	@Test
	public void editLinksAddsHttpWhereMissingAndUpdatesAKnownLink() throws Exception {
		String name = unique("linked");
		long id = register(name, "pw1234", "");
		// A facebook link already exists on the server, so EditLinks must load it and update it
		// rather than add a second one.
		post("api/updateuserlink.php", "link_id", "0", "user_id", "" + id, "password", "pw1234", "link_name",
				"facebook", "link_url", "http://fb.example/old", "last_update", "");
		signIn(name, "pw1234");
		MyProfile profile = open(mine(id));

		profile.findViewById(R.id.myProfileEditLinks).performClick();
		EditLinks edit = Robolectric.buildActivity(EditLinks.class, started(profile)).setup().get();
		assertEquals("http://fb.example/old", ((EditText) edit.findViewById(R.id.facebook_link)).getText().toString());
		type(edit, R.id.facebook_link, "fb.example/new");
		type(edit, R.id.twitter_link, "https://tw.example/grace");
		type(edit, R.id.more_title, "blog");
		type(edit, R.id.more_link, "blog.example");
		// The server is read with no idle, so the links must be saved by the time the click
		// returns.
		edit.findViewById(R.id.done).performClick();

		JSONArray links = new JSONArray(post("service2/syncuserlinkfrom_v2.php", "user_id", "" + id));
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < links.length(); i++)
			shown.append(links.getJSONObject(i).getString("link_name")).append('=')
					.append(links.getJSONObject(i).getString("link_url")).append(' ');
		assertEquals("facebook=http://fb.example/new twitter=https://tw.example/grace blog=http://blog.example ",
				shown.toString());
		MyProfile back = backToMyProfile(edit, id);
		assertEquals(View.VISIBLE, back.findViewById(R.id.profileTwitter).getVisibility());
	}

	@Test
	public void blurbHubPostPictureAndPlaybackUpload() throws Exception {
		String name = unique("mine");
		long id = register(name, "pw1234", "");
		signIn(name, "pw1234");
		MyProfile profile = open(mine(id));
		// On the user's own profile the actions block is hidden.
		assertEquals(View.GONE, profile.findViewById(R.id.profileActions).getVisibility());

		type(profile, R.id.myProfileBlurbInput, "Hello there");
		profile.findViewById(R.id.myProfileBlurbSave).performClick();
		idle();
		assertEquals("Hello there", serverUser(id).getString("blurb"));
		assertEquals("Hello there", ((TextView) profile.findViewById(R.id.profileBlurb)).getText().toString());

		type(profile, R.id.myProfileHubInput, "my first hub post");
		profile.findViewById(R.id.myProfileHubPost).performClick();
		idle();
		LinearLayout posts = profile.findViewById(R.id.profileHubPosts);
		assertTrue(((TextView) posts.getChildAt(0)).getText().toString().startsWith("my first hub post"));
		// A successful post empties the input.
		assertEquals("", ((EditText) profile.findViewById(R.id.myProfileHubInput)).getText().toString());

		profile.findViewById(R.id.myProfileNewPicture).performClick();
		assertEquals(UploadProfileImg_p.class.getName(), started(profile).getComponent().getClassName());

		profile.findViewById(R.id.myProfileUploadPlayback).performClick();
		Intent pick = started(profile);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File audio = File.createTempFile("playback", ".mp3");
		Files.write(audio.toPath(), "ID3 my playback".getBytes());
		// The picker's answer reaches MyProfile as that activity result, pointing at a temporary
		// mp3 file.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
		idle();

		String path = serverUser(id).getString("playback_audio");
		assertTrue(path.endsWith(".mp3"));
		// The server stores the file under a path relative to SERVER, and reading it back gives
		// the same bytes.
		assertArrayEquals("ID3 my playback".getBytes(), new URL(SERVER + path).openStream().readAllBytes());
		assertEquals(path, UserManager.getInstance().getUser().getPlayback_audio());
		// Both the shared user and the screen's own copy carry the new path.
		assertNotNull(profile.user.getPlayback_audio());
	}
}
