/*
 * Runs the app under Robolectric once and prints what its first screen holds: the network state
 * ExitApplication holds after start-up, then each view of the launcher activity's content tree,
 * depth first.
 */
package com.ixvero;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvero.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (the README's start command, not part of the test run): Robolectric
 * creates ExitApplication and the launcher activity Main against the app server stand-in already
 * running on this machine, and this prints what the sign-in screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("Network: " + ExitApplication.getInstance().getNetworkState());
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		System.out.println("Sign-in screen:");
		print((ViewGroup) main.findViewById(android.R.id.content));
	}

	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			// Views without an id print an empty name, since looking up NO_ID as a resource would
			// throw.
			String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			// EditText and CheckBox extend TextView, so they are tested first; moving the TextView
			// branch up would print them as plain text.
			if (view instanceof EditText) {
				System.out.println("  field    " + name + ": \"" + ((EditText) view).getText() + "\" (" + ((EditText) view).getHint() + ")");
			} else if (view instanceof CheckBox) {
				System.out.println("  checkbox " + name + ": " + ((CheckBox) view).getText() + (((CheckBox) view).isChecked() ? " [x]" : " [ ]"));
			} else if (view instanceof TextView) {
				System.out.println("  text     " + name + ": \"" + ((TextView) view).getText() + "\"");
			} else if (view instanceof ImageView) {
				System.out.println("  button   " + name + ": " + view.getContentDescription());
			} else if (view instanceof ViewGroup) {
				// Only groups that matched no branch above are walked into.
				print((ViewGroup) view);
			}
		}
	}
}
