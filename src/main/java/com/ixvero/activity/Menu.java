/*
 * Shows one selected user's profile card above a strip of up to 30 recent contacts and a user
 * search box, and launches profile, message and call actions for the selected user. onCreate sends
 * callers with no login user to the Main screen; otherwise initialize wires the views, and each
 * onResume loads recent contacts in the background. That load feeds renderRecentContact, which
 * picks a first user and rebuilds the strip. setCurrentUser fetches one user off the UI thread,
 * fills the card and highlights the matching strip image through markUserImageView. The
 * currentUser and recentContacts fields are shared by these steps and by the click handlers.
 */
package com.ixvero.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvero.control.ListViewAdapter;
import com.ixvero.control.RightDrawableOnTouchListener;
import com.ixvero.control.UserSearchAutoCompleteAdapter;
import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.handler.ProfileImageManager;
import com.ixvero.util.InternalActivityAdapter;

import global.IxveRo.R;

import java.util.ArrayList;
import java.util.List;

public class Menu extends BaseActivity implements View.OnClickListener, TextWatcher {

	/** User's id (IxveRo id) */
	public static String user_id;

	/** Layout Inflater. */
	private LayoutInflater inflater;

	/** Scroll View. */
	private LinearLayout scrollView;

	/** List of Users. */
	private List<User> recentContacts;

	/** Selected image view */
	private ImageView selectedImageView;

	/** Profile picture image view */
	private ImageView currentUserProfileImageView;

	/** IxveRo id text view */
	private TextView ixveroIdText;

	/** Full Name text view */
	private TextView fullNameText;

	/** Location text view */
	private TextView locationText;

	/** Network text view */
	private TextView networkText;

	/** Blurb text view */
	private TextView blurbText;

	private AutoCompleteTextView userSearchAutoCompleteTextView;

	/**
	 * Holds the suggestion list that dropdown item positions index into; built once in initialize
	 * on top of getUserHandler.
	 */
	private UserSearchAutoCompleteAdapter userSearchAdapter;

	/**
	 * User shown on the profile card; null until the first setCurrentUser task completes, and
	 * renderRecentContact relies on that null to choose an initial user.
	 */
	private User currentUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabActivity = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		this.setContentView(R.layout.menu);

		// With no logged-in user the Main activity is started and this one finished, so initialize
		// is skipped.
		if (this.getLoginUser() == null) {
			Intent loginIntent = new Intent("com.ixvero.activity.Main");
			this.startActivity(loginIntent);
			this.finish();
		}
		else {
			this.showWaiting();
			this.initialize();
		}
	}

	protected void initialize() {
		currentUserProfileImageView = (ImageView) this.findViewById(R.id.imgProfile);
		ixveroIdText = (TextView) this.findViewById(R.id.tipmeIDTextView);
		fullNameText = (TextView) this.findViewById(R.id.fullNameTextView);
		locationText = (TextView) this.findViewById(R.id.locationTextView);
		networkText = (TextView) this.findViewById(R.id.networkTextView);
		blurbText = (TextView) this.findViewById(R.id.blurbTextView);
		// The blurb gets 12/128 of the screen height, e.g. 75 px on an 800 px tall screen.
		blurbText.getLayoutParams().height = (int) (12 / 128.0 * screenHeight);

		ImageView viewHubButton = (ImageView) this.findViewById(R.id.viewHubButton);
		ListView phoneNumberListView = (ListView) this.findViewById(R.id.phonenumberlist);
		userSearchAutoCompleteTextView = (AutoCompleteTextView) this.findViewById(R.id.userSearchAutoCompleteTextView);

		// Slide button
		viewHubButton.setOnClickListener(this);
		// The pressed and released drawables are kept as view tags keyed by resource ids, next to
		// the touch listener registered on the same button.
		viewHubButton.setTag(R.id.tag_press_down_img, R.drawable.slide_button_pressed);
		viewHubButton.setTag(R.id.tag_press_up_img, R.drawable.slide_button);
		viewHubButton.setOnTouchListener(this);

		// Search button
		ImageView searchButton = (ImageView) this.findViewById(R.id.searchButton);
		searchButton.setTag(R.id.tag_press_down_img, R.drawable.search_button_pressed);
		searchButton.setTag(R.id.tag_press_up_img, R.drawable.search_button);
		searchButton.setOnClickListener(this);

		// Call button
		ImageView callButton = (ImageView) this.findViewById(R.id.menuCallImageView);
		callButton.setTag(R.id.tag_press_down_img, R.drawable.call_button_pressed);
		callButton.setTag(R.id.tag_press_up_img, R.drawable.call_button);
		callButton.setOnTouchListener(this);
		callButton.setOnClickListener(this);

		// Message button
		ImageView messageButton = (ImageView) this.findViewById(R.id.menuMessageImageView);
		messageButton.setTag(R.id.tag_press_down_img, R.drawable.message_main_pressed);
		messageButton.setTag(R.id.tag_press_up_img, R.drawable.message_main);
		messageButton.setOnTouchListener(this);
		messageButton.setOnClickListener(this);

		// Current user's profile image view
		currentUserProfileImageView.setOnClickListener(this);

		phoneNumberListView.setItemsCanFocus(true);
		ListViewAdapter phoneNumberListViewAdapter = new ListViewAdapter(inflater);
		phoneNumberListView.setAdapter(phoneNumberListViewAdapter);

		// Suggestions are looked up through the same user handler the rest of the activity uses.
		userSearchAdapter = new UserSearchAutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, this.getUserHandler());
		userSearchAutoCompleteTextView.setAdapter(userSearchAdapter);

		userSearchAutoCompleteTextView
				.setOnTouchListener(new RightDrawableOnTouchListener(userSearchAutoCompleteTextView) {
					@Override
					public boolean onDrawableTouch(final MotionEvent event) {
						// Dropping the threshold to 1 re-enables suggestions after setCurrentUser
						// raised it to 1000.
						userSearchAutoCompleteTextView.setThreshold(1);
						return onClickSearch(userSearchAutoCompleteTextView, event);
					}
				});

		userSearchAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's filtered list, so it must be the same list the
				// dropdown is showing.
				setCurrentUser(userSearchAdapter.GetFilteredUsers().get(position).getId());
			}
		});

		/*
		 * Consume the enter key so the autocomplete view is not cleared
		 * on enter.
		 */
		userSearchAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});

		userSearchAutoCompleteTextView.addTextChangedListener(this);

		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// intrinsic size first; without this the clear icon would have empty bounds.
		Drawable clearIcon = getResources().getDrawable(R.drawable.x);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		userSearchAutoCompleteTextView.setCompoundDrawables(null, null, clearIcon, null);

		// A view keeps one touch listener, so this one takes over from the listener set above. A
		// release within 50 px of the right edge, where the clear icon sits, empties the field.
		// Returning false lets the view still handle the touch as usual.
		userSearchAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (motionEvent.getX() > view.getWidth() - 50) {
						((AutoCompleteTextView) view).setText("");
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the recent contacts strip is reloaded whenever the screen comes
		// back.
		initProfileImages();
	}

	/**
	 * Clears the search text and rewrites the event's action to cancel before returning false, so
	 * the touch on the drawable does not go on as an ordinary press.
	 */
	private boolean onClickSearch(View sender, MotionEvent event) {
		userSearchAutoCompleteTextView.setText("");
		event.setAction(MotionEvent.ACTION_CANCEL);
		return false;
	}

	/**
	 * Creates and inserts imageviews into the scroll view for every profile
	 * picture.
	 */
	private void initProfileImages() {

		// Sizes scale from a 400x800 reference screen where images are 120x240; a 720x1280 screen
		// gives 216x384.
		double imgWidth = ((double) screenWidth / 400.0) * 120.0;
		double imgHeight = ((double) screenHeight / 800.0) * 240.0;

		currentUserProfileImageView.getLayoutParams().width = (int) imgWidth;
		currentUserProfileImageView.getLayoutParams().height = (int) imgHeight;
		currentUserProfileImageView.setTag(("pixel").hashCode(), 5);

		this.scrollView = (LinearLayout) this.findViewById(R.id.profileImagesLinearLayout);

		// Refresh the login user's country prefix, then load the recent
		// contacts.
		AsyncTask<Long, Void, List<User>> task = new AsyncTask<Long, Void, List<User>>() {

			@Override
			protected List<User> doInBackground(Long... arg0) {

				List<User> recentContacts = null;

				try {
					// The login user is fetched again only to copy its country prefix; a null
					// result leaves the prefix as it was.
					User user = getUserHandler().getUser(getLoginUser().getId());
					if (user != null) {
						getLoginUser().setCountry_prefix(user.getCountry_prefix());
					}
					// Contacts are requested for the id held by UserManager. Any exception is
					// logged and the task returns null, which renderRecentContact treats as a
					// failed load.
					recentContacts = getUserHandler().GetRecentContact(UserManager.getInstance().getUser().getId()
							.toString());
				}
				catch (Exception e) {
					Log.w("Menu", e.toString());
				}
				return recentContacts;
			}

			@Override
			protected void onPostExecute(List<User> users) {
				// This assigns the activity field; the local of the same name in doInBackground
				// shadows it only there. onPostExecute runs on the UI thread, so the strip can be
				// rebuilt here.
				recentContacts = users;
				renderRecentContact();
				hideWaiting();
			}
		};

		task.execute(0L);
	}

	private void renderRecentContact() {

		// Uses the same reference-screen scaling as initProfileImages so strip images match the
		// card image.
		double imgWidth = ((double) screenWidth / 400.0) * 120.0;
		double imgHeight = ((double) screenHeight / 800.0) * 240.0;

		// First call only: with no contacts the login user is selected and the strip is left
		// untouched; otherwise the first contact is selected. setCurrentUser completes
		// asynchronously, so currentUser is still null at the end of this call and its own task
		// applies the highlight.
		if (currentUser == null) {
			if (recentContacts == null || recentContacts.size() == 0) {
				// currentUser also works as a flag to indicate
				// that the current user was already set from the
				// first call.
				setCurrentUser(this.getLoginUser().getId());
				return;
			}
			else {
				setCurrentUser(recentContacts.get(0).getId());
			}
		}
		// A failed load on a later resume keeps the strip as it was.
		if (recentContacts == null)
			return;

		// The strip is rebuilt from scratch each time, so earlier rows and their listeners are
		// dropped.
		scrollView.removeAllViews();

		Log.d("recentContacts", "recent_view_item");
		// Create image views and add them to the scroll view.

		int rContactSize;
		// Caps the strip at 30 entries; a list of 45 shows only the first 30.
		if (recentContacts.size() < 30) {
			rContactSize = recentContacts.size();
		}
		else {
			rContactSize = 30;
		}
		Log.d("rContactSize", "" + rContactSize);

		for (int i = 0; i < rContactSize; i++) {
			final User user = recentContacts.get(i);
			Log.d("recentContacts2", "recent_view_item");
			View view = inflater.inflate(R.layout.recent_view_item, null);
			Log.d("recentContacts3", "recent_view_item");
			final ImageView imageView = (ImageView) view.findViewById(R.id.profilepicture);
			Log.d("recentContacts4", "recent_view_item");
			TextView textView = (TextView) view.findViewById(R.id.tipemeid);
			Log.d("recentContacts5", "recent_view_item");

			String userName = user.getUser_name();
			// Names of 8 or more characters are cut to 7 plus an ellipsis, e.g. abcdefghij becomes
			// abcdefg...; a 7-character name is kept whole.
			if (userName.length() >= 8) {
				userName = userName.substring(0, 7) + "...";
			}
			textView.setText(userName);

			TextView first_nameTextView = (TextView) view.findViewById(R.id.firstName);
			first_nameTextView.setText(user.getFirst_name());

			TextView last_nameTextView = (TextView) view.findViewById(R.id.lastName);
			last_nameTextView.setText(user.getLast_name());

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			lp.setMargins(5, 5, 5, 5);
			imageView.setLayoutParams(lp);
			imageView.setTag(("pixel").hashCode(), 5);

			imageView.getLayoutParams().width = (int) imgWidth;
			imageView.getLayoutParams().height = (int) imgHeight;
			ProfileImageManager.loadUserProfileImage(imageView, user, userDao);

			// The id is captured for the click listener and also stored as the row's tag, which
			// markUserImageView matches against.
			final long userId = user.getId();

			// Add the corresponding listener to set the current user
			// when one of the profile images is tapped.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the user already on the card does nothing, so no fetch is started.
					if (currentUser == null || currentUser.getId().longValue() != userId) {
						setCurrentUser(userId);
					}
				}
			});

			// Bind the current user
			view.setTag(userId);

			imageView.setPadding(5, 1, 5, 1);
			scrollView.addView(view);
		}
		// Re-marks the selection after the rebuild, because removeAllViews dropped the previously
		// highlighted view.
		if (currentUser != null) {
			markUserImageView(currentUser.getId());
		}
	}

	/**
	 * Highlights at most one strip image: the previous selection is cleared first, then the first
	 * row whose tag matches the id gets a blue background. A user not in the strip, such as one
	 * picked from search, leaves nothing highlighted.
	 */
	private void markUserImageView(long user_id) {
		// Unmark the last selected image view if it exists
		if (selectedImageView != null) {
			selectedImageView.setBackgroundColor(Color.TRANSPARENT);
			selectedImageView = null;
		}

		// Find a View with the same tag that the user_id param and mark that
		// particular user as selected
		int count = scrollView.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = scrollView.getChildAt(i);
			// Row tags hold Long values, so both sides are compared as decimal strings.
			if (v != null && v.getTag().toString().equals(Long.toString(user_id))) {
				ImageView imageView = (ImageView) v.findViewById(R.id.profilepicture);
				if (imageView != null) {
					imageView.setBackgroundColor(Color.argb(255, 41, 171, 226));
					selectedImageView = imageView;
					break;
				}
			}
		}
	}

	private void setCurrentUser(long userId) {

		// The user is fetched off the UI thread; a null result leaves currentUser and the card
		// unchanged, but hideWaiting runs either way.
		this.showWaiting();

		// Obtain the user information and load the profile picture for
		// this user.
		AsyncTask<Long, Void, User> task = new AsyncTask<Long, Void, User>() {
			@Override
			protected User doInBackground(Long... params) {
				return getUserHandler().getUser(params[0]);
			}

			@Override
			protected void onPostExecute(User newUser) {
				// Once the user loads, the card is filled, then the search text is cleared before
				// the threshold goes to 1000. That order matters because clearing fires
				// onTextChanged, which resets the threshold to 1.
				if (newUser != null) {
					currentUser = newUser;
					ixveroIdText.setText(currentUser.getUser_name());
					fullNameText.setText(currentUser.getFirst_name() + " " + currentUser.getLast_name());
					locationText.setText(currentUser.getCity_name() + ", " + currentUser.getCountry_prefix());
					networkText.setText(currentUser.getCarrier_name());
					// A null blurb becomes an empty string before it is parsed as HTML.
					String blurb = (currentUser.getBlurb() == null) ? "" : currentUser.getBlurb();
					blurbText.setText(Html.fromHtml(blurb));

					// Reset the autocomplete search view
					userSearchAutoCompleteTextView.setText("");
					// Set the search threshold really high while
					// browsing a particular user.
					userSearchAutoCompleteTextView.setThreshold(1000);

					ProfileImageManager
							.loadUserProfileImage(currentUserProfileImageView, currentUser, userDao);
					// Highlights the new user in the strip if a row for it exists.
					markUserImageView(newUser.getId());

				}

				hideWaiting();
			}
		};
		task.execute(userId);

	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Any edit, by typing or by setText, brings the threshold back to 1 so suggestions show
		// from the first character.
		userSearchAutoCompleteTextView.setThreshold(1);
	}

	@Override
	public void onClick(View view) {
		Intent profileScreen;
		switch (view.getId()) {

		// The hub button and the card image both open the Profile screen for the user on the card.
		case R.id.viewHubButton:
		case R.id.imgProfile:
			if (currentUser != null) {
				profileScreen = new Intent("com.ixvero.activity.Profile");
				profileScreen.putExtra("userid", currentUser.getId());
				this.startActivity(profileScreen);
			}
			break;

		case R.id.menuMessageImageView:
			if (currentUser != null) {
				// Removes the first recent entry with the selected user's id; the strip is not
				// re-rendered here.
				for (int i = 0; recentContacts != null && i < recentContacts.size(); i++) {
					User user = recentContacts.get(i);
					if (user.getId().equals(currentUser.getId())) {
						recentContacts.remove(i);
						break;
					}
				}
				// Messages open only for a user other than the login user.
				if (!currentUser.getId().equals(this.getLoginUser().getId())) {
					profileScreen = new Intent("com.ixvero.activity.Convention");
					profileScreen.putExtra("userid", currentUser.getId());
					this.startActivity(profileScreen);
				}
			}
			break;
		case R.id.menuCallImageView:
			if (currentUser != null) {
				for (int i = 0; recentContacts != null && i < recentContacts.size(); i++) {
					User user = recentContacts.get(i);
					if (user.getId().equals(currentUser.getId())) {
						recentContacts.remove(i);
						break;
					}
				}

				InternalActivityAdapter.call(currentUser, this.getLoginUser(), this.getUserHandler(), this);
				// The called user is moved to the front: removed above, reinserted at index 0 and
				// the strip rebuilt, so it appears once, first.
				if (recentContacts == null)
					recentContacts = new ArrayList<User>();
				recentContacts.add(0, currentUser);
				renderRecentContact();
			}
			break;

		case R.id.searchButton:

			// Under four characters a reminder is shown, but the dropdown is still requested.
			if (userSearchAutoCompleteTextView.getText().length() < 4) {
				showReminder("Write at least four characters for suggestions.");
			}

			userSearchAutoCompleteTextView.showDropDown();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean flag;
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			// Back starts the default home activity as a new task instead of finishing this
			// activity. A failed launch is ignored, and the key is consumed either way.
			PackageManager packageManager = getPackageManager();
			Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			ResolveInfo resolveInfo = packageManager.resolveActivity(home, 0);
			ActivityInfo selectedHome = resolveInfo.activityInfo;
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setComponent(new ComponentName(selectedHome.packageName, selectedHome.name));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(i);
			}
			catch (Exception ex) {
			}
			flag = true;
			break;

		default:
			flag = super.onKeyDown(keycode, e);
			break;
		}
		return flag;
	}
}
