/*
 * Builds a settings menu of three table rows, each wired to its own click handler. Settings opens
 * the Settings screen, edit profile opens MyProfile for the login user, and share sends an
 * invitation text through the system share chooser.
 */
package com.ixvero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TableRow;

import com.ixvero.util.HttpUtility;

import global.IxveRo.R;

public class MoreActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabActivity = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_view);
		
		// Settings row clicked
        TableRow settingsRow = (TableRow) findViewById(R.id.settingsRow);
        settingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoreActivity.this, Settings.class);
    		    MoreActivity.this.startActivity(intent);
            }
        });
        
        TableRow editProfileRow = (TableRow) findViewById(R.id.editProfileRow);
        editProfileRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent intent = new Intent(MoreActivity.this, MyProfile.class);
        		// The id goes in as a primitive long extra, along with flag 1, under the same
        		// userid key other screens use.
        		intent.putExtra("userid", Long.parseLong(MoreActivity.this.getLoginUser().getId()
						.toString()));
        		intent.putExtra("flag", 1);
        		MoreActivity.this.startActivity(intent);
            }
        });
        
        TableRow shareRow = (TableRow) findViewById(R.id.shareRow);
        shareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	String text;

                // For user name ana and id 42 the message names ana and ends with
                // HttpUtility.BaseURL followed by index.php?r=42.
                text = "Hey! My new ph number is "
						+ MoreActivity.this.getLoginUser().getUser_name()
								.toString()
						+ " on IxveRo. Get the free app or join here to find me "
						+ HttpUtility.BaseURL + "index.php?r="
						+ MoreActivity.this.getLoginUser().getId().toString();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				// createChooser asks the user to pick a sending app each time rather than reusing
				// a default.
				MoreActivity.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
	}
}
