/*
 * Finishes account creation with a mobile number, gender, profile access and an ID, using the
 * email, password, location and ids passed in by the first screen. A tap on the create button
 * checks the ID length and connectivity. A background task then checks the ID, registers, saves
 * the login preferences, logs in, and caches the user and contacts. Back on the UI thread, a
 * returned user leads to push setup and profile upload; otherwise the saved preference decides
 * between the main screen and a failure toast. Static fields hold the user id and device details
 * that the push registration task reads.
 */
package com.ixvero.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.ixvero.ExitApplication;
import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.util.HttpUtility;

import global.IxveRo.R;

import java.util.List;
import java.util.Map;

public class CreateAccountTwo extends BaseActivity implements View.OnClickListener {
	private EditText number;
	Spinner gender;
	Spinner profileAccess;
	TextView ixveRoId;
	String username;
	Button createAccount;
	String location;
	private String email;
	private String password;
	private String selectedGender;

	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;

	private int cityId;
	private int countryId;

	AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * Static, so these values outlive the activity and are shared by every instance. push sets
	 * user_id, and onCreate fills the other three before any click can reach push.
	 */
	public static String user_id; // id of the logged-in user
	public static String appVersion;
	public static String deviceModel;
	public static String osVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account_2);

		HttpUtility.setServerAddress(getText(R.string.server_address)
				.toString());
		
		createButtons();

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.gender_array,
				android.R.layout.simple_spinner_item);
		gender.setAdapter(adapter);
		
		ArrayAdapter<CharSequence> profileAccessAdapter = ArrayAdapter.createFromResource(
				this, R.array.profile_access_array, android.R.layout.simple_spinner_item);
		profileAccess.setAdapter(profileAccessAdapter);

		// get the user data from the create account screen
		Bundle bundle = getIntent().getExtras();
		// Without extras, email, password and location stay null and both ids stay zero.
		if (bundle != null) {
			email = bundle.getString("email");
			password = bundle.getString("password");
			location = bundle.getString("location");
			cityId = bundle.getInt("cityId");
			countryId = bundle.getInt("countryId");
		}

		// The editor is kept in a field so the background task can write the saved login through
		// it.
		loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		loginPrefsEditor = loginPreferences.edit();

		createAccount.setOnClickListener(this);
		
		// A failed lookup is only printed, and appVersion keeps its previous value, which is null
		// if it was never set.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;
			Log.v("appVersion", appVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}

		deviceModel = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		Log.v("osVersion", osVersion);
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);		
	}

	public void createButtons() {
		number = (EditText) findViewById(R.id.txtMobileNumber);
		gender = (Spinner) findViewById(R.id.spinnerGender);
		profileAccess = (Spinner) findViewById(R.id.spinnerProfileAccess);
		ixveRoId = (TextView) findViewById(R.id.txtUserName);
		createAccount = (Button) findViewById(R.id.bCreateAccount2);		
		
		// Both spinners hide the soft keyboard when touched and return false, so the touch still
		// reaches the spinner and opens its list.
		gender.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideKeyboard(view);
				return false;
			}
		});
		
		profileAccess.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideKeyboard(view);
				return false;
			}
		});
	}
	
	private void hideKeyboard(View view){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bCreateAccount2:
			int userLength = ixveRoId.getText().length();

			// Reads the labels of the selected items. The gender label is replaced by a code just
			// below.
			selectedGender = gender.getAdapter()
					.getItem(gender.getSelectedItemPosition()).toString();

			final String selectedProfileAccess = profileAccess.getAdapter()
					.getItem(profileAccess.getSelectedItemPosition()).toString();
			// "Male" becomes "1", "Female" becomes "2", and any other label becomes "3".
			if ("Male".equals(selectedGender)) {
				selectedGender = "1";
			} else if ("Female".equals(selectedGender)) {
				selectedGender = "2";
			} else {
				selectedGender = "3";
			}

			username = ixveRoId.getText().toString();
			// Four or more characters pass, so "abcd" is accepted and "abc" is rejected.
			if (userLength < 4) {
				showReminder("ID should be greater than 4 characters");
				return;
			}
			if (!ExitApplication.isOnline()) {
				showReminder("Please connect to the internet");
				return;
			}

			// The waiting indicator stays up until onPostExecute hides it on every path.
			showWaiting();
			AsyncTask<Void, Void, User> createAccountTask = new AsyncTask<Void, Void, User>() {
				// Written on the background thread and read in onPostExecute, where AsyncTask
				// makes the value visible.
				boolean isUsed;

				@Override
				protected User doInBackground(Void... params) {
					User user = null;
					// The ID is checked together with countryId from the first screen, off the UI
					// thread like the registration.
					isUsed = getUserHandler().checkUserName(username, countryId);
					if (isUsed) {
						return null;
					}
					// Only a "true" value under the "result" key counts as success. A null map or
					// any other value leaves user null.
					Map<String, String> map = getUserHandler().Register(email,
							password, username, number.getText().toString(),
							String.valueOf(cityId), "", "", selectedGender, selectedProfileAccess);

					if (map != null) {
						String result = map.get("result");
						if ("true".equals(result)) {
							// The login details are saved before the login call, so the later
							// preference check can still tell that registration itself succeeded.
							loginPrefsEditor.putBoolean("saveLogin", true);
							loginPrefsEditor.putString("username", email);
							loginPrefsEditor.putString("password", password);
							loginPrefsEditor.commit();

							user = getUserHandler().Login(email, password);

							// save the user into database
							if (user != null) {
								// The user is stored locally and made current before contacts are
								// fetched for the logged-in user's id.
								userDao.insert(user);
								UserManager.getInstance().setUser(user);
								List<User> contacts = getUserHandler()
										.GetContacts(getLoginUser().getId().toString());
								UserManager.getInstance().setContacts(contacts);
								Log.v("Register", "succefull");
							}
						}
					}
					return user;
				}

				@Override
				protected void onPostExecute(User user) {
					// Checked first because user is also null on this path.
					if (isUsed) {
						hideWaiting();
						showReminder("Sorry, that ID has been taken");
						return;
					}
					if (user != null) {						
						// The id is handed to CommonUtilities here, and push sets it again along
						// with the static user_id.
						String login_user_id = user.getId().toString();
						CommonUtilities.setloginUserId(login_user_id);	
						push(user);
						touploadprofile();

					} else {
						// With this registration's username stored, a null user still goes to the
						// main screen. Otherwise a failure toast is shown.
						if (loginPreferences.getString("username", "")
								.equals(email))
							toMainScreen();
						else {
							Toast.makeText(getBaseContext(),
									"Registration failed, please try again.",
									Toast.LENGTH_LONG).show();
							Log.v("Register", "fail");
						}
					}
					hideWaiting();
				}
			};
			createAccountTask.execute();
			break;
		}
	}
	
	/**
	 * Depends on onCreate having filled appVersion, deviceModel and osVersion. user_id is set here
	 * before the background task reads it.
	 */
	public void push(final User user){
		// receiving push notification
		CommonUtilities.setloginUserId(user.getId().toString());
		CreateAccountTwo.user_id = user.getId().toString();
		Log.v("_user_id_", CreateAccountTwo.user_id);

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(this);

		// Check if regid already presents
		if (regId.equals("")) 
		{
			// Registration is not present, register now with GCM
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		} 
		else 
		{
			// Device is already registered on GCM
			if (GCMRegistrar.isRegisteredOnServer(this)) 
			{
				Toast.makeText(getApplicationContext(),
						"You are registered on the IxveRo Network", Toast.LENGTH_LONG).show();
			} 

			// Register on the server, not in the UI thread.
			// This runs only when a registration id already exists. Server registration then
			// happens on a background thread every time, even when isRegisteredOnServer is true,
			// and the toast only informs. With no id, only GCMRegistrar.register is called here.
			mRegisterTask =  new AsyncTask<Void, Void, Void>() 
			{

				@Override
				protected Void doInBackground(Void... params) 
				{
					// Register on our server
					ServerUtilities.register(CreateAccountTwo.this, CreateAccountTwo.user_id, CreateAccountTwo.appVersion, CreateAccountTwo.deviceModel, CreateAccountTwo.osVersion, regId);	
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) 
				{
					// Clearing the field drops the task reference once server registration has
					// finished.
					mRegisterTask = null;
				}

			};
			// execute AsyncTask
			mRegisterTask.execute(null, null, null);						
		}
	}
}
