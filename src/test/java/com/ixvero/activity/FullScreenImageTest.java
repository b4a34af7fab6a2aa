/*
 * Uploads a chat picture to the server, opens the full-screen viewer on its URL, waits for the
 * picture to load, and then saves it through the menu dialog into the gallery. Robolectric's
 * content resolver shadow catches the saved bytes, so the gallery write can be checked without a
 * device.
 */
package com.ixvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.ixvero.test.AppTest;

import global.IxveRo.R;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** A chat image shown full screen and saved to the gallery. */
public class FullScreenImageTest extends AppTest {

	@Test
	public void showsTheImageAndMenuSavesItToTheGallery() throws Exception {
		// A random name keeps this upload from meeting a picture left by an earlier run.
		String name = UUID.randomUUID().toString();
		ProfileTest.upload(null, "service2/upload_chatImage.php?img_name=" + name, "profilepicture", "chat.png",
				ProfileTest.png());
		Intent intent = new Intent().putExtra("image_url", SERVER + "picture_messaging/chat_images/" + name + ".png");
		FullScreenImage screen = Robolectric.buildActivity(FullScreenImage.class, intent).setup().get();

		// The picture loads in the background, so the test polls until the view holds a bitmap
		// instead of reading it at once.
		waitUntil(() -> screen.imageView.getDrawable() instanceof BitmapDrawable);
		// The width must match the picture that was uploaded, showing the bitmap came from the
		// server.
		assertEquals(40, ((BitmapDrawable) screen.imageView.getDrawable()).getBitmap().getWidth());

		ShadowContentResolver gallery = shadowOf(screen.getContentResolver());
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The shadow resolver answers the first insert with id 1, so this stream receives whatever
		// the save writes.
		gallery.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save Image", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("Image saved!", ShadowToast.getTextOfLatestToast());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(0).getUri());
		assertTrue(saved.size() > 0);
	}
}
