/*
 * Tests the phone-number dialog opened from Settings against a live server. openNumbers registers
 * a user with one number and adds a second on the server, not marked current. It then signs in,
 * opens the dialog and returns it. The tests edit the three input rows and check boxes, then
 * dismiss to trigger the save. They compare the server's list from serverNumbers, the user's main
 * number on the server and in userDao, and the local userPhoneNumberDao rows. One test expects the
 * edits to be saved; the other switches to a stale password first and expects nothing to change.
 */
package com.ixvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.entity.UserPhoneNumber;
import com.ixvero.test.AppTest;

import global.IxveRo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The linked phone numbers, edited in UserPhoneNumberDialog and saved when it closes. */
public class SettingsTest extends AppTest {

	/**
	 * Input views of dialog rows 1 to 3, in row order.
	 */
	private static final int[] INPUTS = { R.id.phone_number_input_1, R.id.phone_number_input_2,
			R.id.phone_number_input_3 };

	/** The user with a second number added from another device, signed in, the dialog open. */
	private static Dialog openNumbers(String name) throws Exception {
		long id = register(name, "pw1234", "0400100001");
		// phone_number_id 0 with is_current false adds a second number without making it the main
		// one.
		post("service2/updateuserphonenumber_v2.php", "user_id", "" + id, "password", "pw1234", "phone_number_id",
				"0", "carrier_id", "1", "network_id", "1", "phone_number", "0400100002", "is_current", "false",
				"last_update", "");
		signIn(name, "pw1234");
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.findViewById(R.id.settingsPhoneNumbers).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static EditText input(Dialog dialog, int row) {
		// Rows are 1-based, so row 3 reads INPUTS[2]; row 0 or 4 throws
		// ArrayIndexOutOfBoundsException.
		return dialog.findViewById(INPUTS[row - 1]);
	}

	private static List<String> serverNumbers(long id) throws Exception {
		// Collects the server's numbers in answer order, so callers compare ordered lists.
		JSONArray numbers = new JSONArray(post("service2/syncuserphonenumberfrom_v2.php", "user_id", "" + id,
				"last_update_time", ""));
		List<String> result = new ArrayList<>();
		for (int i = 0; i < numbers.length(); i++)
			result.add(numbers.getJSONObject(i).getString("phone_number"));
		return result;
	}

	@Test
	public void numbersAreAddedChangedDeletedAndTheCheckedOneBecomesMain() throws Exception {
		Dialog dialog = openNumbers(unique("phones"));
		long me = UserManager.getInstance().getUser().getId();
		CheckedTextView first = dialog.findViewById(R.id.phone_number_check_1);
		CheckedTextView third = dialog.findViewById(R.id.phone_number_check_3);
		assertEquals("0400100001", input(dialog, 1).getText().toString());
		assertEquals("0400100002", input(dialog, 2).getText().toString());
		// The registered number is the current one, so row 1 starts checked.
		assertTrue(first.isChecked());

		// Clearing row 1 deletes the main number, row 2 changes the second and row 3 adds a new
		// one.
		input(dialog, 1).setText("");
		input(dialog, 2).setText("0400100022");
		input(dialog, 3).setText("0400100003");
		third.performClick();
		// A second tap on the same check box keeps it checked, so row 3 is main and row 1 is not.
		third.performClick();
		assertFalse(first.isChecked());
		assertTrue(third.isChecked());
		dialog.dismiss();
		idle();

		// 0400100001 was cleared, so the server keeps only the changed and the added number.
		assertEquals(List.of("0400100022", "0400100003"), serverNumbers(me));
		JSONObject user = new JSONObject(post("service2/getuser_v2.php", "user_id", "" + me));
		assertEquals("0400100003", user.getString("phone_number"));
		// The new main number must also reach the local userDao row.
		assertEquals("0400100003", BaseActivity.userDao.load(me).getPhone_number());
		List<String> local = new ArrayList<>();
		for (UserPhoneNumber number : BaseActivity.userPhoneNumberDao.loadAll())
			if (number.getUser_id() == me)
				local.add(number.getPhone_number());
		assertEquals(List.of("0400100022", "0400100003"), local);
	}

	/** The server refuses a stale password: no number is stored, deleted or made main here either. */
	@Test
	public void refusedSavesChangeNothingLocally() throws Exception {
		Dialog dialog = openNumbers(unique("refused"));
		User me = UserManager.getInstance().getUser();
		// Counted before the edits, so any local insert or delete would change it.
		long stored = BaseActivity.userPhoneNumberDao.count();
		// The dialog is already open. Only the saves triggered by the dismiss use the wrong
		// password.
		me.setPassword("stale");

		input(dialog, 1).setText("");
		input(dialog, 3).setText("0400100003");
		dialog.<CheckedTextView>findViewById(R.id.phone_number_check_3).performClick();
		dialog.dismiss();
		idle();

		assertEquals(List.of("0400100001", "0400100002"), serverNumbers(me.getId()));
		assertEquals(stored, BaseActivity.userPhoneNumberDao.count());
		// The main number stays the registered one locally, even though row 3 was checked.
		assertEquals("0400100001", BaseActivity.userDao.load(me.getId()).getPhone_number());
	}
}
