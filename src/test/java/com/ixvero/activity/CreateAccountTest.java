/*
 * Drives the two sign-up screens through Robolectric and checks three things: their toasts, the
 * intent that carries step one's fields into step two, and what a finished sign-up leaves behind.
 * stepOne and stepTwo each build a fresh activity, fill its fields, click submit, idle, and return
 * the latest toast. Each also leaves the built activity in screen, so a test can then look for a
 * started activity. Accounts that must already exist come from the inherited register helper, and
 * unique names keep runs apart on the shared server. The last test calls the UserHandler checks
 * that both screens rest on directly.
 */
package com.ixvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.ixvero.ExitApplication;
import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.handler.UserHandler;
import com.ixvero.test.AppTest;

import global.IxveRo.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The two sign-up steps, and the server checks they rest on. */
public class CreateAccountTest extends AppTest {

	/**
	 * Set by each step helper to the activity it built, so the assertions after a call inspect
	 * that screen's started intents.
	 */
	private BaseActivity screen;

	/** Step 1 filled in; with pick >= 0 that row of the location dropdown is tapped. Answers the toast. */
	private String stepOne(String email, String password, String location, int pick) {
		screen = Robolectric.buildActivity(CreateAccount.class).setup().get();
		((EditText) screen.findViewById(R.id.txtEmail)).setText(email);
		((EditText) screen.findViewById(R.id.txtPassword)).setText(password);
		AutoCompleteTextView place = screen.findViewById(R.id.location);
		place.setText(location);
		if (pick >= 0) {
			place.showDropDown(); // Robolectric's window never gets the focus that opens it by itself
			idle();
			// The dropdown's list sits in the private mPopup field and only has rows once the
			// dropdown is shown and filtered, which is why showDropDown and idle come first.
			ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(place, "mPopup")).getListView();
			// pick serves as both position and id; for example pick 2 after typing "New" taps the
			// third suggestion.
			rows.performItemClick(rows.getChildAt(pick), pick, pick);
		}
		screen.findViewById(R.id.bCreateAccount).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Step 2 in Sydney (country 1) with the given ID; answers the toast. */
	private String stepTwo(String email, String id) {
		Intent extras = new Intent().putExtra("email", email).putExtra("password", "secret1")
				.putExtra("location", "Sydney,NSW,Australia").putExtra("cityId", SYDNEY).putExtra("countryId", 1);
		screen = Robolectric.buildActivity(CreateAccountTwo.class, extras).setup().get();
		((EditText) screen.findViewById(R.id.txtUserName)).setText(id);
		((EditText) screen.findViewById(R.id.txtMobileNumber)).setText("0400999888");
		screen.findViewById(R.id.bCreateAccount2).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void stepOneRemindsOfEachMissingOrBadField() {
		assertEquals("Please enter email address", stepOne("", "secret1", "Sydney", -1));
		assertEquals("Your password must be at least 5 characters long!", stepOne("a@b.example", "abcd", "Sydney", -1));
		assertEquals("Not using a valid email", stepOne("not-an-email", "secret1", "Sydney", -1));
		assertEquals("Please enter and select your location", stepOne("a@b.example", "secret1", "", -1));
		// The address is fresh and the text is only typed, not picked, so the one fault left is
		// that no suggestion was chosen.
		assertEquals("Please enter a valid location", stepOne(unique("t") + "@new.example", "secret1", "Sydney", -1));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void stepOnePicksASuggestedLocationAndOpensStepTwo() {
		String email = unique("new") + "@new.example";
		stepOne(email, "secret1", "New", 2);

		Intent two = started(screen);
		assertEquals(CreateAccountTwo.class.getName(), two.getComponent().getClassName());
		assertEquals(email, two.getStringExtra("email"));
		assertEquals("secret1", two.getStringExtra("password"));
		assertEquals("Newcastle upon Tyne,ENG,United Kingdom", two.getStringExtra("location"));
		assertEquals(22, two.getIntExtra("cityId", 0));
		assertEquals(3, two.getIntExtra("countryId", 0));
	}

	@Test
	public void stepOneRefusesAnEmailAlreadyUsed() throws Exception {
		String name = unique("used");
		register(name, "secret1", "");

		assertEquals("Email address has already been used.", stepOne(name + "@test.example", "secret1", "Syd", 0));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void stepTwoRefusesAShortIdOfflineAnIdTakenInTheCountryAndAUsedEmail() throws Exception {
		String taken = unique("taken");
		register(taken, "secret1", "");
		String email = unique("two") + "@new.example";

		assertEquals("ID should be greater than 4 characters", stepTwo(email, "abc"));
		// Offline is switched back off straight after, or every later step would stop at the same
		// toast.
		ExitApplication.setForceOffline(true);
		assertEquals("Please connect to the internet", stepTwo(email, unique("off")));
		ExitApplication.setForceOffline(false);
		// register puts users in country 1, the country stepTwo sends, so this ID clashes there.
		assertEquals("Sorry, that ID has been taken", stepTwo(email, taken));
		assertNull(shadowOf(screen).getNextStartedActivity());
		// A fresh ID passes step two's own checks, but the address belongs to the taken account,
		// so the server's Register call refuses it and only the generic failure shows.
		assertEquals("Registration failed, please try again.", stepTwo(taken + "@test.example", unique("late")));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void stepTwoRegistersSignsInStoresAndOpensThePictureUpload() {
		String id = unique("fresh");
		String email = id + "@new.example";
		stepTwo(email, id);

		assertEquals(UploadProfileImg_p.class.getName(), started(screen).getComponent().getClassName());
		User user = UserManager.getInstance().getUser();
		assertEquals(id, user.getUser_name());
		assertEquals("0400999888", user.getPhone_number());
		// The local DAO row keeps the city passed in the step-one extras.
		assertEquals("Sydney", BaseActivity.userDao.load(user.getId()).getCity_name());
		assertEquals(user.getId().toString(), CommonUtilities.LOGIN_USER_ID);
		assertEquals(email, screen.getSharedPreferences("loginPrefs", 0).getString("username", null));
		assertTrue(GCMRegistrar.getRegistrationId(screen).length() > 0);
	}

	@Test
	public void serverChecksTellTakenFromFree() throws Exception {
		String name = unique("chk");
		register(name, "secret1", "");
		UserHandler handler = Robolectric.buildActivity(CreateAccount.class).setup().get().getUserHandler();

		assertTrue(handler.checkEmailAddress(name + "@test.example"));
		assertFalse(handler.checkEmailAddress(unique("free") + "@test.example"));
		// An ID is taken only within a country: the same name is free in country 2.
		assertTrue(handler.checkUserName(name, 1));
		assertFalse(handler.checkUserName(name, 2));
		Map<String, String> again = handler.Register(name + "@test.example", "secret1", unique("other"), "",
				"1", "", "", "1", "Public");
		// Register reports failure as the string "false" under result, with the server's reason
		// under message.
		assertEquals("false", again.get("result"));
		assertEquals("This email address is already registered", again.get("message"));
	}
}
