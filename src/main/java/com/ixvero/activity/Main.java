/*
 * Runs the sign-in screen. On creation it first tries a silent login with credentials kept in the
 * "loginPrefs" shared preferences. If that works it opens the tab bar, checks the login again in
 * the background and finishes, skipping the form. Otherwise it builds the form: the sign-in image,
 * or Enter/Done in the password box, copies the fields into the shared username and password
 * fields and calls signIn. signIn logs in off the UI thread, then saves or clears the remembered
 * credentials. After a manual login, push registers the device for messaging and reports it to the
 * server.
 */
package com.ixvero.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.ixvero.ExitApplication;
import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.util.HttpUtility;

import global.IxveRo.R;

import java.util.List;

public class Main extends BaseActivity implements View.OnClickListener {
	ImageView signIn,register,imgForgotPassword;
	EditText inputUsername, inputPassword;
	TextView loginStatus;
	private CheckBox saveLoginCheckBox;
	String username, password;
	/**
	 * Opened in onCreate before any listener is attached; signIn's onPostExecute writes the
	 * remembered credentials through it.
	 */
	private SharedPreferences.Editor loginPrefsEditor;
	
	private void createButtons(){
		signIn = (ImageView) findViewById(R.id.imgSignIn);
		register = (ImageView) findViewById(R.id.imgRegister);
		loginStatus = (TextView) findViewById(R.id.tvLoginStatus);
		imgForgotPassword = (ImageView) findViewById(R.id.imgForgotPassword);
	}

	/**
	 * Empty fields get fixed default values before signIn, so signIn's non-empty check always
	 * passes from this path.
	 */
	public void onClick(View v) {
		// Perform action on click
		switch (v.getId()) {
		case R.id.imgForgotPassword:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.forgot_url)));
			startActivity(browserIntent);
			break;
		case (R.id.imgSignIn):
			username = inputUsername.getText().toString();
			if (username == null || username.length() == 0)
				username = "guest@demo.example";
			password = inputPassword.getText().toString();
			if (password == null || password.length() == 0)
				password = "YOUR_DEFAULT_PASSWORD";
			loginStatus.setText("");			
			signIn();
			break;
		case (R.id.imgRegister):
			Intent createAccountScreen = new Intent("com.ixvero.activity.CreateAccount");
			startActivity(createAccountScreen);
			break;
		}
	}

	/**
	 * The background step logs in, then updates the user in userDao when a record with that id
	 * already loads, or inserts it otherwise. It then makes it the current user and fetches its
	 * contacts. A null login skips all of that and returns null to onPostExecute.
	 */
	public void signIn() {
		if (username.length() > 0 && password.length() > 0) {
			showWaiting();
			AsyncTask<Void, Void, User> task = new AsyncTask<Void, Void, User>() {
				protected User doInBackground(Void... params) {
					final User user = getUserHandler().Login(username, password);
					if (user != null) { 
						if (userDao.load(user.getId())!=null)
							userDao.update(user);
						else
							userDao.insert(user);
						UserManager.getInstance().setUser(user);
						// Contacts are requested only after the user has been set in UserManager.
						List<User> contacts = getUserHandler().GetContacts(getLoginUser().getId().toString());
						UserManager.getInstance().setContacts(contacts);
					} 
					return user;
				}

				// On success, remembered credentials are saved when the box is ticked, or the
				// whole preference file is wiped otherwise; commit writes them at once.
				// Registration, navigation and finish follow.
				protected void onPostExecute(User result) {
					if (result!=null) {
						if (saveLoginCheckBox.isChecked()) {
							loginPrefsEditor.putBoolean("saveLogin", true);
							loginPrefsEditor.putString("username", username);
							loginPrefsEditor.putString("password", password);
						}
						else
						{
							// clear drops every key, saveLogin included, so the next onCreate
							// neither logs in silently nor prefills the form.
							loginPrefsEditor.clear();
						}
						loginPrefsEditor.commit();
						push(result);
						
						toTabBarActivity();
						hideWaiting();
						finish();
					} else {
						// login failed here
						hideWaiting();
						showReminder("Please check your login details and internet connection and try again");
					}
				}
			};
			task.execute();
		}
	}
	
	/**
	 * Static so push's background task can pass them to ServerUtilities.register. onCreate sets
	 * the last three; push sets user_id.
	 */
	public static String user_id;
	public static String appversion;
	public static String devicemodel;
	public static String osversion;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HttpUtility.setServerAddress(getText(R.string.server_address).toString());
		SharedPreferences loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		loginPrefsEditor = loginPreferences.edit();
		//Check whether user's credentials are saved and login user if credentials available
		
		if ((loginPreferences.getString("username", "").length() > 0)&&(loginPreferences.getString("password", "").length() > 0)) {
			username = loginPreferences.getString("username", "");
			password = loginPreferences.getString("password", "");
			// Forced offline only around this first Login and contact fetch; it is reset to false
			// on both the success and failure paths.
			ExitApplication.setForceOffline(true);
			final User user = getUserHandler().Login(username, password);
			if (user != null) { 
				user.setPassword(password);
				UserManager.getInstance().setUser(user);
				List<User> contacts = getUserHandler().GetContacts(getLoginUser()	.getId().toString());
				UserManager.getInstance().setContacts(contacts);
				ExitApplication.setForceOffline(false);
				toTabBarActivity();
				// While offline the cached user is kept; otherwise a fresh Login result replaces
				// it. A null result starts the activity for the "com.ixvero.activity.Main" action.
				// Either way this instance finishes.
				AsyncTask<Long, Void, User> task = new AsyncTask<Long, Void, User>() {
					protected User doInBackground(Long... postIds) {
						if (!ExitApplication.isOnline())
							return user;
						else
							return getUserHandler().Login(username, password);
					}

					protected void onPostExecute(User result) {
						if(result==null){
							Intent loginIntent = new Intent("com.ixvero.activity.Main");
							startActivity(loginIntent);
						}else{
							UserManager.getInstance().setUser(result);
							ExitApplication.getInstance().startOfflineSync();
						}
						finish();
					}
				};
				task.execute(0L);
				// Returning here skips setContentView, so no form views exist in this instance.
				return;
			} else {
				ExitApplication.setForceOffline(false);
			}
		}
		
        setContentView(R.layout.main);
		createButtons();
		signIn.setOnClickListener(this);
		register.setOnClickListener(this);
		imgForgotPassword.setOnClickListener(this);
		saveLoginCheckBox = (CheckBox) findViewById(R.id.saveLoginCheckBox);
		inputUsername = (EditText) findViewById(R.id.txtSignInId);
		inputPassword = (EditText) findViewById(R.id.txtSignInPassword);
		inputPassword.setOnEditorActionListener(new EditText.OnEditorActionListener() {	
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A key event carrying Enter, or the Done action, follows the same path as the
				// sign-in image. Returning false leaves the default editor handling in place.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					username = inputUsername.getText().toString();
					if (username == null || username.length() == 0)
						username = "guest@demo.example";
					password = inputPassword.getText().toString();
					if (password == null || password.length() == 0)
						password = "YOUR_DEFAULT_PASSWORD";
					loginStatus.setText("");
					signIn();
				}
				return false;
			}
		});
		
		// Prefill happens only when saveLogin was stored true; missing strings default to empty.
		Boolean saveLogin = loginPreferences.getBoolean("saveLogin", false);
		if (saveLogin) {
			inputUsername.setText(loginPreferences.getString("username", ""));
			inputPassword.setText(loginPreferences.getString("password", ""));
			saveLoginCheckBox.setChecked(true);
		}


		// If the package lookup fails, appversion keeps its previous static value, which starts as
		// null.
		if (this.getPackageManager() != null) {
			try {
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

				appversion = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		devicemodel = android.os.Build.MODEL;
		osversion = android.os.Build.VERSION.RELEASE;
		// These checks run each time the form is built, before any call to push.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
    }
	/**
	 * An empty registration id starts registration with SENDER_ID and sends nothing to the server
	 * here. Otherwise it shows a toast if the device is already registered on the server, and
	 * always sends the id with the device details from a background task.
	 */
	public void push(User user){
		CommonUtilities.setloginUserId(user.getId().toString());
		user_id = user.getId().toString();
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		} else {
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				if (getApplicationContext()!=null)
					Toast.makeText(getApplicationContext(),  "You are registered on the IxveRo Network", Toast.LENGTH_LONG).show();
			}
			// Register on the server, but not in the UI thread.
			mRegisterTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// Register on our server
					ServerUtilities.register(Main.this, user_id, appversion, devicemodel, osversion, regId);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// The reference is cleared once the report finishes, so it is non-null only
					// while one is running.
					mRegisterTask = null;
				}

			};
			mRegisterTask.execute(null, null, null);
		}
	}
	AsyncTask<Void, Void, Void> mRegisterTask;

	
};
