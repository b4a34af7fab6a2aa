/*
 * Edits the signed-in user's first name, last name and profile access. onCreate fills the fields
 * and spinner from the login user. myClickHandler posts all three with the user's id and password
 * in a background task. When the answer contains "ok", it copies the values onto the login user,
 * stores that user in UserManager and opens MyProfile; any other answer leaves the screen open.
 * Back opens the profile without saving.
 */
package com.ixvero.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.util.HttpUtility;

import global.IxveRo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditName extends BaseActivity {

	EditText firstname;
	EditText lastname;
	Spinner profileAccess;

	Button done;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_name);
		
		firstname = (EditText) findViewById(R.id.firstNamee);
		firstname.setText(getLoginUser().getFirst_name());
		
		lastname = (EditText) findViewById(R.id.lastNamee);
		lastname.setText(getLoginUser().getLast_name());
		
		profileAccess = (Spinner) findViewById(R.id.spinnerProfileAccess);
        ArrayAdapter<CharSequence> profileAccessAdapter = ArrayAdapter.createFromResource(this, R.array.profile_access_array, android.R.layout.simple_spinner_item);
        profileAccess.setAdapter(profileAccessAdapter);
        // Any casing of "private" selects index 1 and every other value selects 0, so
        // profile_access_array must list its private entry second and its other entry first.
        profileAccess.setSelection((getLoginUser().getProfile_access().toLowerCase().equals("private") ? 1 : 0));

		done = (Button) findViewById(R.id.done);
	}

	@Override
	public void onBackPressed() {
		Intent profileScreen = new Intent("com.ixvero.activity.MyProfile");
		profileScreen.putExtra("userid",
				Long.parseLong(getLoginUser().getId().toString()));
		profileScreen.putExtra("flag", 1);

		startActivity(profileScreen);
		EditName.this.finish();
		return;
	}

	public void myClickHandler(View target) {
		final String first_name = firstname.getText().toString();
		final String last_name = lastname.getText().toString();
		// The spinner's display text is what is posted and later stored on the user, so the array
		// strings double as the values the server receives.
		final String profile_access  = profileAccess.getSelectedItem().toString();
		
		final String post_url = HttpUtility.BaseURL + "api/updateprofile.php";

		if (!first_name.equals("")) {
			
		}

		// Both names are required; if either is empty a reminder is shown and nothing is sent,
		// even when only the access setting changed.
		if (!first_name.equals("") && !last_name.equals("")) {
			// Declared final so the anonymous task below can capture it, along with the three
			// strings.
			final List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

			valuePairs.add(new BasicNameValuePair("user_id", getLoginUser()
					.getId().toString()));
			valuePairs.add(new BasicNameValuePair("password", getLoginUser()
					.getPassword().toString()));
			valuePairs.add(new BasicNameValuePair("firstname", first_name));
			valuePairs.add(new BasicNameValuePair("lastname", last_name));
			valuePairs.add(new BasicNameValuePair("profile_access", profile_access));
			// The post runs off the UI thread; its answer is handled on it.
			new AsyncTask<Void, Void, String>() {
				protected String doInBackground(Void... params) {
					return HttpUtility.Post_url(post_url, valuePairs);
				}

				protected void onPostExecute(String output) {
					// A null answer counts as failure; any answer that contains "ok" anywhere
					// counts as success.
					if (output != null && output.contains("ok")) {
						//first get user and make changes
						User user = getLoginUser();
						user.setFirst_name(first_name);
						user.setLast_name(last_name);
						user.setProfile_access(profile_access);
						//then set this user to login user of user manager
						UserManager.getInstance().setUser(user);
					} else {
						// Not saved: the screen stays, with what the user typed.
						showReminder("Your name could not be saved, please try again");
						return;
					}

					// Reached only on success, because the failure branch returns first.
					Intent profileScreen = new Intent("com.ixvero.activity.MyProfile");
					profileScreen.putExtra("userid",
							Long.parseLong(getLoginUser().getId().toString()));
					profileScreen.putExtra("flag", 1);

					startActivity(profileScreen);
					EditName.this.finish();
				}
			}.execute();
		} else {
			showReminder("Please fill the fields");
		}
	}
}
