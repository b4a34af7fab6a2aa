/*
 * Settings screen whose phone-number row builds a UserPhoneNumberDialog from the screen size and
 * the shared handler, then fills it with the login user.
 */
package com.ixvero.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixvero.control.UserPhoneNumberDialog;

import global.IxveRo.R;

/**
 * Settings screen; its row opens the login user's linked phone numbers, saved when the dialog
 * closes.
 */
public class Settings extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);

		findViewById(R.id.settingsPhoneNumbers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new dialog is built on every click, so the numbers are loaded fresh each time
				// it opens.
				UserPhoneNumberDialog dialog = new UserPhoneNumberDialog(Settings.this, screenWidth,
						screenHeight, getUserHandler());
				// The dialog builds its rows when shown, so the numbers are filled in after.
				dialog.show();
				dialog.initializePhone(getLoginUser());
			}
		});
	}
}
