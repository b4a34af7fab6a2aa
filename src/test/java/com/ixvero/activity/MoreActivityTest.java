/*
 * Opens the More tab for a signed-in user, clicks its settings, edit-profile and share rows in
 * turn, and collects each started intent. The checks cover the target classes and the own-profile
 * extras. They also cover a share chooser whose plain-text message names the user and ends with a
 * link built from the user's id.
 */
package com.ixvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixvero.entity.User;
import com.ixvero.test.AppTest;

import global.IxveRo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The More tab's rows. */
public class MoreActivityTest extends AppTest {

	@Test
	public void rowsOpenSettingsAndMyProfileAndShareTheUser() throws Exception {
		String name = unique("more");
		register(name, "pw1234", "");
		User me = signIn(name, "pw1234");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();

		more.findViewById(R.id.settingsRow).performClick();
		Intent settings = started(more);
		more.findViewById(R.id.editProfileRow).performClick();
		Intent profile = started(more);
		more.findViewById(R.id.shareRow).performClick();
		Intent chooser = started(more);

		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
		assertEquals(MyProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.getId().longValue(), profile.getLongExtra("userid", 0));
		// flag 1 is the same extra MyProfileTest passes when opening the user's own profile.
		assertEquals(1, profile.getIntExtra("flag", 0));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text doubles as the assertion message, so a failure prints it.
		assertTrue(text, text.contains(name) && text.endsWith(SERVER + "index.php?r=" + me.getId()));
	}
}
