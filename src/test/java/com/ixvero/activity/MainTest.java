package com.ixvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.ixvero.ExitApplication;
import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.service.NetworkState;
import com.ixvero.test.AppTest;

import global.IxveRo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start, sign in, the signed-in start, forgot password and register. */
public class MainTest extends AppTest {

	@Test
	public void startWorksOutTheNetworkStartsCrashReportingAndShowsSignIn() {
		assertEquals(NetworkState.CONNECTED, ExitApplication.getInstance().getNetworkState());
		// Crash reporting counts as started when its class is the thread's default uncaught
		// exception handler, and this holds before any activity is built.
		assertEquals("com.crashlytics.android.F", Thread.getDefaultUncaughtExceptionHandler().getClass().getName());

		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertNotNull(main.findViewById(R.id.txtSignInId));
		assertNotNull(main.findViewById(R.id.txtSignInPassword));
		assertNotNull(main.findViewById(R.id.imgSignIn));
		// After setup the shared base URL points at the same server the helpers post to.
		assertEquals(SERVER, com.ixvero.util.HttpUtility.BaseURL);
	}

	@Test
	public void signInStoresTheUserRemembersItAndOpensTheTabBar() throws Exception {
		String name = unique("sign");
		long id = register(name, "secret1", "0400111222");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		((EditText) main.findViewById(R.id.txtSignInId)).setText(name + "@test.example");
		((EditText) main.findViewById(R.id.txtSignInPassword)).setText("secret1");
		((CheckBox) main.findViewById(R.id.saveLoginCheckBox)).setChecked(true);

		main.findViewById(R.id.imgSignIn).performClick();
		idle();

		// A successful sign-in stores the user in the local DAO and the in-memory UserManager, and
		// with the box ticked in loginPrefs as well; Main then finishes.
		assertEquals(TabBarActivity.class.getName(), started(main).getComponent().getClassName());
		User stored = BaseActivity.userDao.load(id);
		assertEquals(name, stored.getUser_name());
		assertEquals(id, UserManager.getInstance().getUser().getId().longValue());
		assertNotNull(UserManager.getInstance().getContacts());
		SharedPreferences prefs = main.getSharedPreferences("loginPrefs", 0);
		assertEquals(name + "@test.example", prefs.getString("username", null));
		assertTrue(prefs.getBoolean("saveLogin", false));
		assertTrue(GCMRegistrar.getRegistrationId(main).length() > 0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheReminder() throws Exception {
		String name = unique("wrong");
		register(name, "secret1", "");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		((EditText) main.findViewById(R.id.txtSignInId)).setText(name + "@test.example");
		((EditText) main.findViewById(R.id.txtSignInPassword)).setText("nope");

		main.findViewById(R.id.imgSignIn).performClick();
		idle();

		assertEquals("Please check your login details and internet connection and try again",
				ShadowToast.getTextOfLatestToast());
		// A refused sign-in leaves no current user behind.
		assertEquals(null, UserManager.getInstance().getUser());
	}

	@Test
	public void emptyFieldsTryTheDefaultCredentials() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		main.findViewById(R.id.imgSignIn).performClick();
		idle();

		// With both fields empty the click falls back to fixed default credentials, read back from
		// Main's fields.
		assertEquals("guest@demo.example", main.username);
		assertEquals("YOUR_DEFAULT_PASSWORD", main.password);
	}

	@Test
	public void savedCredentialsSignInOfflineAtOnceThenRefreshOnline() throws Exception {
		String name = unique("back");
		register(name, "secret1", "");
		signIn(name, "secret1");
		UserManager.getInstance().setUser(null);
		// Built without create, this Main only supplies a context for the preferences; commit
		// writes them before the next Main reads them.
		Main first = Robolectric.buildActivity(Main.class).get();
		first.getSharedPreferences("loginPrefs", 0).edit().putString("username", name + "@test.example")
				.putString("password", "secret1").commit();

		// Only create runs, yet the TabBar intent and the user exist before any idle, so saved
		// credentials sign in from local data without waiting on the server.
		Main main = Robolectric.buildActivity(Main.class).create().get();

		assertEquals(TabBarActivity.class.getName(), started(main).getComponent().getClassName());
		assertEquals(name, UserManager.getInstance().getUser().getUser_name());
		// Idling lets the online refresh run; the finishing state and the password are checked
		// only after it.
		idle();
		assertTrue(main.isFinishing());
		assertEquals("secret1", UserManager.getInstance().getUser().getPassword());
	}

	@Test
	public void forgotPasswordOpensThePageAndRegisterOpensCreateAccount() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		main.findViewById(R.id.imgForgotPassword).performClick();
		Intent browser = started(main);
		main.findViewById(R.id.imgRegister).performClick();
		Intent register = started(main);

		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(main.getString(R.string.forgot_url), browser.getDataString());
		assertEquals("com.ixvero.activity.CreateAccount", register.getAction());
		// Resolving proves that some activity is declared for the CreateAccount action the
		// register link uses.
		assertNotNull(main.getPackageManager().resolveActivity(register, 0));
	}
}
