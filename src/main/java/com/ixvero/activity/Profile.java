/*
 * Shows one user's profile, chosen by the "userid" extra, or 0 when that is absent. onCreate shows
 * the waiting dialog and calls initialize, which finds the views, wires the buttons and starts
 * loadUser. That background load fills user, posts and links, and its completion renders them and
 * hides the dialog. Subclasses override initialize and renderUser and use the protected views, so
 * these hooks run in that order. Every action goes through onClick, which ignores clicks until
 * user is set; contact settings are fetched on demand and edited in a dialog.
 */
package com.ixvero.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.control.ContactSettingDialog;
import com.ixvero.control.UserLinkDialog;
import com.ixvero.entity.PostHub;
import com.ixvero.entity.User;
import com.ixvero.entity.UserContact;
import com.ixvero.entity.UserLink;
import com.ixvero.handler.ProfileImageManager;
import com.ixvero.util.InternalActivityAdapter;

import global.IxveRo.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user's profile ("userid"): details, picture, links, hub posts, and the playback, call,
 * message, SMS and contact setting actions.
 */
public class Profile extends BaseActivity implements View.OnClickListener {

	protected long userId;
	/** Null until loaded; the actions do nothing before. */
	protected User user;
	private List<PostHub> posts;
	/**
	 * Starts empty so that renderLinks and the More links dialog always have a list, even when the
	 * load finds no links.
	 */
	private List<UserLink> links = new ArrayList<UserLink>();

	protected ImageView profilePicture;
	private TextView userNameText;
	private TextView fullNameText;
	private TextView locationText;
	private TextView carrierText;
	protected TextView blurbText;
	protected LinearLayout actions;
	private LinearLayout hubPosts;
	private TextView facebookLink;
	private TextView twitterLink;
	private TextView youtubeLink;
	private TextView linkedinLink;
	private TextView mysiteLink;

	/**
	 * Replaced each time the settings open, and read by removeContactHandler, which can only fire
	 * from that dialog.
	 */
	private ContactSettingDialog contactSettingDialog;

	/**
	 * A named link's view holds its address as tag.
	 */
	private View.OnClickListener linkClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent("com.ixvero.activity.WebViewActivity");
			// renderLinks stored the address as this view's tag.
			intent.putExtra("url", (String) view.getTag());
			startActivity(intent);
		}
	};

	/**
	 * The dialog saves its contact when dismissed, so that listener is dropped before dismissing;
	 * otherwise the removed contact would be stored again right after the delete.
	 */
	private View.OnClickListener removeContactHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			contactSettingDialog.setOnDismissListener(null);
			contactSettingDialog.dismiss();
			// The id and password are read on the UI thread before the task starts; the contact to
			// delete is named by the profile's userId.
			final long loginId = getLoginUser().getId();
			final String password = getLoginUser().getPassword();
			showWaiting();
			new AsyncTask<Long, Void, Void>() {
				@Override
				protected Void doInBackground(Long... ids) {
					getUserHandler().deleteContact(loginId, ids[0], password);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					hideWaiting();
				}
			}.execute(userId);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView adds any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile);
		showWaiting();
		initialize();
	}

	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		// Reset first, so a missing bundle leaves 0 rather than an earlier value.
		userId = 0;
		if (bundle != null) {
			userId = bundle.getLong("userid");
		}

		profilePicture = (ImageView) findViewById(R.id.profilePicture);
		userNameText = (TextView) findViewById(R.id.profileUserName);
		fullNameText = (TextView) findViewById(R.id.profileFullName);
		locationText = (TextView) findViewById(R.id.profileLocation);
		carrierText = (TextView) findViewById(R.id.profileCarrier);
		blurbText = (TextView) findViewById(R.id.profileBlurb);
		actions = (LinearLayout) findViewById(R.id.profileActions);
		hubPosts = (LinearLayout) findViewById(R.id.profileHubPosts);

		findViewById(R.id.profileListen).setOnClickListener(this);

		ImageView callButton = (ImageView) findViewById(R.id.profileCall);
		// These tags hand the pressed and released images to the touch listener;
		// setOnTouchListener(this) relies on the OnTouchListener this class inherits.
		callButton.setTag(R.id.tag_press_down_img, R.drawable.profile_call_button_pressed);
		callButton.setTag(R.id.tag_press_up_img, R.drawable.profile_call_button);
		callButton.setOnTouchListener(this);
		callButton.setOnClickListener(this);

		ImageView messageButton = (ImageView) findViewById(R.id.profileMessage);
		messageButton.setTag(R.id.tag_press_down_img, R.drawable.profile_message_pressed);
		messageButton.setTag(R.id.tag_press_up_img, R.drawable.profile_message);
		messageButton.setOnTouchListener(this);
		messageButton.setOnClickListener(this);

		findViewById(R.id.profileSms).setOnClickListener(this);
		findViewById(R.id.profileContactSettings).setOnClickListener(this);
		findViewById(R.id.profileMoreLinks).setOnClickListener(this);

		facebookLink = (TextView) findViewById(R.id.profileFacebook);
		twitterLink = (TextView) findViewById(R.id.profileTwitter);
		youtubeLink = (TextView) findViewById(R.id.profileYoutube);
		linkedinLink = (TextView) findViewById(R.id.profileLinkedin);
		mysiteLink = (TextView) findViewById(R.id.profileMysite);
		facebookLink.setOnClickListener(linkClickHandler);
		twitterLink.setOnClickListener(linkClickHandler);
		youtubeLink.setOnClickListener(linkClickHandler);
		linkedinLink.setOnClickListener(linkClickHandler);
		mysiteLink.setOnClickListener(linkClickHandler);

		loadUser();
	}

	/**
	 * The local row is used when there is one, else the handler's; posts and links are loaded with
	 * it. The waiting dialog shown in onCreate is hidden here.
	 */
	private void loadUser() {
		new AsyncTask<Long, Void, User>() {
			@Override
			protected User doInBackground(Long... ids) {
				// A stored row is used without asking the handler; the handler is called only when
				// no row exists.
				User loaded = userDao.load(ids[0]);
				if (loaded == null) {
					loaded = getUserHandler().getUser(ids[0]);
				}
				if (loaded != null) {
					// posts and links are written here on the worker thread and read in
					// onPostExecute, which AsyncTask runs after doInBackground has completed.
					posts = getUserHandler().getPostHub(String.valueOf(ids[0]));
					List<UserLink> userLinks = getUserHandler().GetUserLinks(String.valueOf(ids[0]));
					// A null answer keeps the previous list, which is empty at first.
					if (userLinks != null) {
						links = userLinks;
					}
				}
				return loaded;
			}

			@Override
			protected void onPostExecute(User loaded) {
				// When neither source has the user, nothing is rendered and user stays null, so
				// every action stays inert.
				if (loaded != null) {
					user = loaded;
					renderUser();
					renderPosts(posts);
					renderLinks();
				}
				hideWaiting();
			}
		}.execute(userId);
	}

	protected void renderUser() {
		userNameText.setText(user.getUser_name());
		// textOf turns missing parts into empty text. For example, first name "Ann" with no last
		// name shows "Ann ", and a missing city with country "Peru" shows ", Peru".
		fullNameText.setText(textOf(user.getFirst_name()) + " " + textOf(user.getLast_name()));
		locationText.setText(textOf(user.getCity_name()) + ", " + textOf(user.getCountry_name()));
		carrierText.setText(textOf(user.getCarrier_name()));
		// The blurb is stored as HTML markup and shown parsed.
		blurbText.setText(Html.fromHtml(textOf(user.getBlurb())));
		ProfileImageManager.loadUserProfileImage(profilePicture, user, userDao);
	}

	/**
	 * One text row per post: the message, with its date beneath when it has one.
	 */
	protected void renderPosts(List<PostHub> hubs) {
		// Cleared first so that a re-render, such as after MyProfile posts, replaces the rows
		// instead of adding to them; a null list leaves the area empty.
		hubPosts.removeAllViews();
		if (hubs == null)
			return;
		for (PostHub hub : hubs) {
			TextView postView = new TextView(this);
			String text = textOf(hub.getMessage());
			// The date line is added only for a non-empty date; a post with message "Hi" and no
			// date shows just "Hi".
			if (!"".equals(textOf(hub.getPost_date()))) {
				text += "\n" + hub.getPost_date();
			}
			postView.setText(text);
			postView.setPadding(0, 4, 0, 4);
			hubPosts.addView(postView);
		}
	}

	/**
	 * Shows the named links the user has; the others stay for the "More links" dialog.
	 */
	private void renderLinks() {
		for (UserLink link : links) {
			TextView linkView = null;
			// Names must match exactly; a link with any other name gets no view here and is seen
			// only in the More links dialog.
			if ("facebook".equals(link.getLinkname())) {
				linkView = facebookLink;
			} else if ("twitter".equals(link.getLinkname())) {
				linkView = twitterLink;
			} else if ("youtube".equals(link.getLinkname())) {
				linkView = youtubeLink;
			} else if ("linkedin".equals(link.getLinkname())) {
				linkView = linkedinLink;
			} else if ("mysite".equals(link.getLinkname())) {
				linkView = mysiteLink;
			}
			// A named link with no address leaves its view as it was; if two links share a name,
			// the later address ends up as the tag.
			if (linkView != null && link.getLink_url() != null && !"".equals(link.getLink_url())) {
				linkView.setTag(link.getLink_url());
				linkView.setVisibility(View.VISIBLE);
			}
		}
	}

	private static String textOf(String text) {
		return text == null ? "" : text;
	}

	@Override
	public void onClick(View view) {
		if (user == null)
			return;
		switch (view.getId()) {
		case R.id.profileListen:
			listenPlayBack(user);
			break;
		case R.id.profileCall:
			InternalActivityAdapter.call(user, getLoginUser(), getUserHandler(), this);
			break;
		case R.id.profileMessage:
			// No conversation with oneself.
			if (!user.getId().equals(getLoginUser().getId())) {
				Intent conventionScreen = new Intent("com.ixvero.activity.Convention");
				conventionScreen.putExtra("userid", user.getId());
				startActivity(conventionScreen);
			}
			break;
		case R.id.profileSms:
			InternalActivityAdapter.message(getUserHandler().getUserRecentNumber(userId), this);
			break;
		case R.id.profileContactSettings:
			openContactSettings();
			break;
		case R.id.profileMoreLinks:
			// render empties the constructor's list, so it gets a list of its own.
			UserLinkDialog linkDialog = new UserLinkDialog(this, screenWidth, screenHeight,
					new ArrayList<UserLink>());
			linkDialog.render(links);
			linkDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Without a stored contact a new one (no group, no flags) is edited; the dialog saves it when
	 * dismissed. render needs the views built by show.
	 */
	private void openContactSettings() {
		showWaiting();
		new AsyncTask<Long, Void, UserContact>() {
			@Override
			protected UserContact doInBackground(Long... ids) {
				// ids[0] is the login user and ids[1] the viewed user, matching the execute
				// arguments.
				return getUserHandler().getContact(ids[0], ids[1]);
			}

			@Override
			protected void onPostExecute(UserContact contact) {
				hideWaiting();
				if (contact == null) {
					contact = new UserContact(null, getLoginUser().getId(), userId, false, false,
							false, false, false, false, false, new Date());
				}
				contactSettingDialog = new ContactSettingDialog(Profile.this, screenWidth,
						screenHeight, contact, getUserHandler());
				// Wired before show, so removal works as soon as the user can press it.
				contactSettingDialog.setRemoveListener(removeContactHandler);
				contactSettingDialog.show();
				contactSettingDialog.render(contact);
			}
		}.execute(getLoginUser().getId(), userId);
	}
}
