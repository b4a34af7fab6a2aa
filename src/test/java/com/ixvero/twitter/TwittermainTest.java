/*
 * Drives Twittermain's connect and update flow against the local server's Twitter API. The first
 * test does the browser's part of OAuth by hand. It reads the URL the dialog's WebView loaded and
 * fetches it without following redirects. It then hands the redirect's Location to Twitterapp's
 * WebViewClient, posts a status and reads the timeline. The other tests check that a refused
 * stored token is removed from the "twitter" preferences, and that an exception with no message
 * still gives the failure toast.
 */
package com.ixvero.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.ixvero.test.AppTest;

import global.IxveRo.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Post to Twitter. */
public class TwittermainTest extends AppTest {

	@Test
	public void connectThenUpdatePostsTheStatusAndEmptyTextPostsNothing() throws Exception {
		String status = unique("status ");
		Intent intent = new Intent().putExtra("status", status);
		Twittermain activity = Robolectric.buildActivity(Twittermain.class, intent).setup().get();
		Button button = activity.findViewById(R.id.button1);
		assertEquals("Connect to Twitter", button.getText().toString());

		button.performClick();
		Twitterapp twitter = twitterapp(activity);
		// The dialog appears only after the request token comes back, which may happen on another
		// thread, so the test polls.
		waitUntil(() -> twitter.dialog != null);
		// The dialog's content view holds the WebView as its first child.
		WebView webView = (WebView) ((ViewGroup) twitter.dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The browser's part: open the authorization page, which sends it on to the callback.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302's Location (the callback URL) can be handed to
		// the client.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// true means the client handled the callback itself. The exchange that follows turns the
		// button into Update.
		assertTrue(twitter.webViewClient.shouldOverrideUrlLoading(webView, page.getHeaderField("Location")));
		waitUntil(() -> "Update".equals(button.getText().toString()));

		button.performClick();
		waitUntil(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(timeline().contains(status));

		((EditText) activity.findViewById(R.id.editText1)).setText("");
		int toasts = ShadowToast.shownToastCount();
		String before = timeline();
		button.performClick();
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(before, timeline());
	}

	@Test
	public void aRefusedTokenIsDroppedSoTheUserCanConnectAgain() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("twitter",
				Context.MODE_PRIVATE);
		// An access token the server does not know makes the status update fail.
		prefs.edit().putString("access_token", unique("unknown")).putString("access_token_secret", "secret").commit();
		Intent intent = new Intent().putExtra("status", unique("status "));
		Button button = Robolectric.buildActivity(Twittermain.class, intent).setup().get().findViewById(R.id.button1);
		// The stored tokens alone make the screen open in the Update state.
		assertEquals("Update", button.getText().toString());

		button.performClick();
		waitUntil(() -> "Post to Twitter failed".equals(ShadowToast.getTextOfLatestToast()));
		// The failure removed the token, so a new Twittermain asks to connect again.
		assertFalse(prefs.contains("access_token"));
		Twittermain again = Robolectric.buildActivity(Twittermain.class, intent).setup().get();
		assertEquals("Connect to Twitter", ((Button) again.findViewById(R.id.button1)).getText().toString());
	}

	@Test
	public void aFailureWithNoMessageIsReportedAsFailed() throws Exception {
		Intent intent = new Intent().putExtra("status", unique("status "));
		Twittermain activity = Robolectric.buildActivity(Twittermain.class, intent).setup().get();
		java.lang.reflect.Field field = Twittermain.class.getDeclaredField("mTwitter");
		field.setAccessible(true);
		// This Twitterapp claims to have a token and throws IllegalStateException with a null
		// message.
		field.set(activity, new Twitterapp(activity, "key", "secret") {
			@Override
			public boolean hasAccessToken() {
				return true;
			}

			@Override
			public void updateStatus(String status) {
				throw new IllegalStateException();
			}
		});

		activity.findViewById(R.id.button1).performClick();
		waitUntil(() -> "Post to Twitter failed".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Twitterapp twitterapp(Twittermain activity) throws Exception {
		java.lang.reflect.Field field = Twittermain.class.getDeclaredField("mTwitter");
		field.setAccessible(true);
		return (Twitterapp) field.get(activity);
	}

	private static String timeline() throws Exception {
		try (InputStream in = new URL(SERVER + "twitter/1.1/statuses/user_timeline.json").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
