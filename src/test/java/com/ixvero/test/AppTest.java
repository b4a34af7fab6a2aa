/*
 * Base class of every app test. Before each test it resets the statics that would otherwise carry
 * state between tests, points HttpUtility at the local server and makes AsyncTask run inline. The
 * helpers drive the server directly over HTTP (post, register, sendMessage), sign in through the
 * Main screen, and idle or poll the main looper.
 */
package com.ixvero.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixvero.ExitApplication;
import com.ixvero.activity.BaseActivity;
import com.ixvero.activity.CommonUtilities;
import com.ixvero.activity.Main;
import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.util.HttpUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: each test is a fresh start of the app (its process-wide statics reset)
 * against the app server stand-in; AsyncTask work runs as soon as it is started, and what it posts
 * back runs when the main looper is idled.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	/**
	 * The port must match AppServer.DEFAULT_PORT, which AppTestRunner starts the server on.
	 */
	protected static final String SERVER = "http://localhost:18585/";
	/** Sydney, Australia (prefix "au"), in the stand-in's data of cities. */
	protected static final int SYDNEY = 1;

	@Before
	public void freshProcess() throws Exception {
		// Runnable::run makes AsyncTask's background work run on the calling thread as soon as
		// execute is called.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clearing db and the UserManager instance ensures nothing built in an earlier test is
		// reused.
		setStatic(BaseActivity.class, "db", null);
		setStatic(UserManager.class, "instance", null);
		// Without this reset, a test that forced offline mode would leave every later test
		// offline.
		ExitApplication.setForceOffline(false);
		HttpUtility.setServerAddress(SERVER);
		HttpUtility.clearCookies();
		CommonUtilities.setloginUserId(null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (work on other threads included). */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds with a 50 ms sleep each bound the wait to about 10 s, plus the time spent
		// idling.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The sleep gives threads other than the test thread time to make progress.
			Thread.sleep(50);
		}
		fail("condition not met in 10 s");
	}

	/** A name no earlier test used on this server run. */
	protected static String unique(String prefix) {
		// nanoTime modulo 36^6 keeps the suffix to at most six base-36 digits.
		return prefix + Long.toString(System.nanoTime() % 2176782336L, 36);
	}

	/** A request straight to the server stand-in, as another device or user would make it. */
	protected static String post(String path, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments alternate key and value, and only values are URL-encoded. For example, ("a",
		// "x y", "b", "1") gives a=x+y&b=1. An odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws an IOException for a status of 400 or above, so a 404 or 500 from
		// the server fails the calling test.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	/** Registers a user on the server stand-in and returns its id. */
	protected static long register(String userName, String password, String phoneNumber) throws Exception {
		String email = userName + "@test.example";
		// The registration answer is ignored and the id comes from logging in. A failed
		// registration therefore shows up as a login answer without user_id, and getLong then
		// throws a JSONException.
		post("service2/register_user_v2.php", "email_address", email, "password", password,
				"user_name", userName, "phone_number", phoneNumber, "city_id", String.valueOf(SYDNEY),
				"birth_month", "", "birth_year", "", "gender", "1", "profile_access", "Public");
		return new JSONObject(post("service2/login.php", "email_address", email, "password", password))
				.getLong("user_id");
	}

	/** A message from one user to another, sent as the sender's app sends it. */
	protected static long sendMessage(long from, String password, long to, String text) throws Exception {
		// message_id 0 sends the text as a new message with the sender's password; the result is
		// the server's new_message_id.
		return new JSONObject(post("api/syncmessage.php", "user_id", String.valueOf(from), "password", password,
				"message_id", "0", "from_user_id", String.valueOf(from), "to_user_id", String.valueOf(to),
				"message", text, "been_read", "false", "replied", "false", "is_sms", "false", "is_msg", "true",
				"is_img", "false", "been_deleted_by_from", "false", "been_deleted_by_to", "false",
				"image_name", "null", "conversation_id", "0", "last_update", "", "img_name", "null",
				"message_age", "0")).getLong("new_message_id");
	}

	/** Signs in through the sign-in screen, as a user does, and returns the signed-in user. */
	protected static User signIn(String userName, String password) {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		((android.widget.EditText) main.findViewById(global.IxveRo.R.id.txtSignInId)).setText(userName + "@test.example");
		((android.widget.EditText) main.findViewById(global.IxveRo.R.id.txtSignInPassword)).setText(password);
		// The sign-in's AsyncTask work runs inline here (see freshProcess). idle then delivers
		// what it posts back on the main looper before UserManager is read.
		main.findViewById(global.IxveRo.R.id.imgSignIn).performClick();
		idle();
		User user = UserManager.getInstance().getUser();
		assertEquals(userName, user.getUser_name());
		return user;
	}

	/** The activity the given one started last (its intent), or fails. */
	protected static Intent started(Activity activity) {
		// getNextStartedActivity consumes the intent, so a second call sees the next one, or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			fail("no activity started");
		}
		return intent;
	}
}
