/*
 * Covers UploadProfileImg_p after sign-up. A tap on upload starts an ACTION_GET_CONTENT pick for
 * images. The returned file is shown and uploaded, so the server then serves the very same bytes
 * at the signed-in user's profile_picture path. After that TabBarActivity starts and this screen
 * finishes. Skip goes straight to the tab bar.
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
import android.widget.ImageView;

import com.ixvero.entity.User;
import com.ixvero.test.AppTest;

import global.IxveRo.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The profile picture after sign-up. */
public class UploadProfileImgTest extends AppTest {

	@Test
	public void aPickedPictureIsUploadedShownAndThenTheTabBarOpens() throws Exception {
		String name = unique("pic");
		register(name, "secret1", "");
		User user = signIn(name, "secret1");
		UploadProfileImg_p upload = Robolectric.buildActivity(UploadProfileImg_p.class).setup().get();
		// The PNG lives in the app's cache directory, so the file Uri handed back can be opened by
		// the activity.
		File png = new File(upload.getCacheDir(), "face.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] bytes = Files.readAllBytes(png.toPath());

		upload.findViewById(R.id.uploadProfileButton).performClick();
		Intent pick = started(upload);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Delivers the pick result as the picker would, with the file Uri as data.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		idle();

		assertNotNull(((ImageView) upload.findViewById(R.id.uploadProfileImage)).getDrawable());
		// The upload updates profile_picture on the signed-in User object; it is read as a path
		// relative to SERVER.
		try (InputStream served = new URL(SERVER + user.getProfile_picture()).openStream()) {
			assertArrayEquals(bytes, served.readAllBytes());
		}
		assertEquals(TabBarActivity.class.getName(), started(upload).getComponent().getClassName());
		assertTrue(upload.isFinishing());
	}

	@Test
	public void skipOpensTheTabBar() {
		// No sign-in here: skipping needs no account.
		UploadProfileImg_p upload = Robolectric.buildActivity(UploadProfileImg_p.class).setup().get();

		upload.findViewById(R.id.uploadProfileSkip).performClick();

		assertEquals(TabBarActivity.class.getName(), started(upload).getComponent().getClassName());
		assertTrue(upload.isFinishing());
	}
}
