/*
 * Collects an email, a password and a location picked from an autocomplete list, and validates
 * them in a fixed order when the button is tapped, before any network work. Picking a suggestion
 * stores its city and country ids in fields that the later background check reads, so a typed
 * location that was never chosen from the list leaves them at zero. The email check runs in the
 * background behind a progress dialog. When it succeeds, every value is handed to the second
 * account screen as intent extras.
 */
package com.ixvero.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.ixvero.control.LocationAutoCompleteAdapter;
import com.ixvero.entity.Location;

import global.IxveRo.R;

public class CreateAccount extends BaseActivity { 

	private EditText emailEditText;
	private EditText passwordEditText;
	private Button createAccount;
	private ProgressDialog progressDialog;
	private String email;
	private String password;
	private String location;
	private AutoCompleteTextView locationAutoCompleteTextView;
	private LocationAutoCompleteAdapter adapter;
	/**
	 * Both ids stay zero until a dropdown suggestion with a non-null Location is picked, and a
	 * zero in either one blocks moving on.
	 */
	private int cityId;
	private int countryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);
		
		createButtons();
		
		// Checks stop at the first failure, and each shows one reminder: empty email, then a
		// password under 5 characters ("abcd" fails, "abcde" passes), then email format, then
		// empty location text.
		createAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				email = emailEditText.getText().toString();
				password = passwordEditText.getText().toString();
				location = locationAutoCompleteTextView.getText().toString();
				if (email == null || email.length() == 0) {
					showReminder("Please enter email address");
					return;
				}
				if (password.length() < 5) {
					showReminder("Your password must be at least 5 characters long!");
					return;
				}
				if (!isValidEmail(emailEditText.getText())) {
					showReminder("Not using a valid email");
					return;
				}
				if (location == null || location.length() == 0) {
					showReminder("Please enter and select your location");
					return;
				}
				// The dialog is shown before the task starts, so processThread's callbacks always
				// have one to dismiss.
				progressDialog = ProgressDialog.show(CreateAccount.this, "", "Please Wait");
				processThread();
			}
		});
	}

	/**
	 * The email is checked off the UI thread and the result handled on it. Every branch dismisses
	 * the dialog before showing a reminder or moving on.
	 */
	protected void processThread() {
		new AsyncTask<Void, Void, Boolean>() {

			protected Boolean doInBackground(Void... params) {
				return getUserHandler().checkEmailAddress(email);
			}

			protected void onPostExecute(Boolean isUsed) {
				// Only an unused email with both ids nonzero leads to the next screen.
				if (isUsed) {
					progressDialog.dismiss();
					showReminder("Email address has already been used.");
				} else {
					if (cityId != 0 && countryId != 0) {
						progressDialog.dismiss();
						Intent newCreationScreen = new Intent(
								"com.ixvero.activity.CreateAccountTwo");
						// setClass makes the intent explicit, so CreateAccountTwo is the activity
						// started regardless of the action string.
						newCreationScreen.setClass(CreateAccount.this, CreateAccountTwo.class);
						newCreationScreen.putExtra("email", email);
						newCreationScreen.putExtra("password", password);
						newCreationScreen.putExtra("location", location);
						newCreationScreen.putExtra("cityId", cityId);
						newCreationScreen.putExtra("countryId", countryId);
						startActivity(newCreationScreen);
					} else {
						progressDialog.dismiss();
						showReminder("Please enter a valid location");
					}
				}
			}
		}.execute();
	}
	
	public void createButtons() {
		
		locationAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.location);
		
		// The adapter supplies the suggestions, and the click listener below asks it for the
		// Location at the tapped position.
		adapter = new LocationAutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);
		
		locationAutoCompleteTextView.setAdapter(adapter);
		
		locationAutoCompleteTextView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Location location = adapter.getLocation(position);
				if (location != null) {
					cityId = location.getCityId();
					countryId = location.getCountryId();
				}
			}
		});
		// Returning true for Enter consumes both its key-down and key-up events, so Enter never
		// reaches the view's own handling. Other keys pass through.
		locationAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_ENTER);
			}
		});
		

		passwordEditText = (EditText) findViewById(R.id.txtPassword);

		emailEditText = (EditText) findViewById(R.id.txtEmail);
		
		createAccount = (Button) findViewById(R.id.bCreateAccount);

	}

	/**
	 * Returns true only when the whole text matches Android's email pattern. A
	 * NullPointerException while matching yields false instead of escaping the click handler.
	 */
	private final static boolean isValidEmail(CharSequence target) {
		boolean format;
		try {
			format = Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		} catch (NullPointerException exception) {
			format = false;
		}
		return format;

	}
}
