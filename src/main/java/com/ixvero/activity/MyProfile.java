/*
 * Extends the profile screen with editing for the login user. The edit controls are wired and the
 * editable section shown before Profile starts loading, and Profile's action bar is hidden once it
 * has been set up. Each edit runs its server call in an AsyncTask between showWaiting and
 * hideWaiting, then updates the shown and cached user. Name and link edits leave this screen; the
 * blurb, hub post, picture and playback are handled here.
 */
package com.ixvero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import com.ixvero.entity.PostHub;
import com.ixvero.entity.User;

import global.IxveRo.R;

import java.io.File;
import java.util.List;

/**
 * The login user's own profile ("userid", "flag"): the profile screen with name, links, blurb,
 * hub post, picture and playback editing. Calls, messages and contact settings are hidden.
 */
public class MyProfile extends Profile {
	/**
	 * Request code for the audio picker, checked in onActivityResult; any other result goes on to
	 * the superclass.
	 */
	private static final int REQUEST_AUDIO = 2;

	private EditText blurbInput;
	private EditText hubInput;

	private View.OnClickListener editClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.myProfileEditName:
				// EditName and EditLinks open a new MyProfile when they are done.
				startActivity(new Intent(MyProfile.this, EditName.class));
				finish();
				break;
			case R.id.myProfileEditLinks:
				startActivity(new Intent(MyProfile.this, EditLinks.class));
				finish();
				break;
			case R.id.myProfileNewPicture:
				touploadprofile();
				break;
			case R.id.myProfileUploadPlayback:
				Intent selectAudio = new Intent();
				selectAudio.setType("audio/*");
				selectAudio.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(selectAudio, REQUEST_AUDIO);
				break;
			case R.id.myProfileBlurbSave:
				saveBlurb(blurbInput.getText().toString());
				break;
			case R.id.myProfileHubPost:
				postHub(hubInput.getText().toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initialize() {
		// Found before super.initialize starts the load, which ends in renderUser.
		blurbInput = (EditText) findViewById(R.id.myProfileBlurbInput);
		hubInput = (EditText) findViewById(R.id.myProfileHubInput);
		findViewById(R.id.myProfileEditName).setOnClickListener(editClickHandler);
		findViewById(R.id.myProfileEditLinks).setOnClickListener(editClickHandler);
		findViewById(R.id.myProfileNewPicture).setOnClickListener(editClickHandler);
		findViewById(R.id.myProfileUploadPlayback).setOnClickListener(editClickHandler);
		findViewById(R.id.myProfileBlurbSave).setOnClickListener(editClickHandler);
		findViewById(R.id.myProfileHubPost).setOnClickListener(editClickHandler);

		// Every caller passes flag 1, the editable form.
		if (getIntent().getIntExtra("flag", 1) == 1) {
			findViewById(R.id.myProfileSection).setVisibility(View.VISIBLE);
		}

		super.initialize();
		// This must come after super.initialize, because that is where actions is looked up;
		// before it the field is still null.
		actions.setVisibility(View.GONE);
	}

	@Override
	protected void renderUser() {
		super.renderUser();
		// The box gets the raw stored text, while blurbText shows the same text parsed as HTML; a
		// null blurb gives an empty box.
		blurbInput.setText(user.getBlurb() == null ? "" : user.getBlurb());
	}

	/**
	 * The server keeps the blurb by the session; the login user and its row get it here.
	 */
	private void saveBlurb(final String blurb) {
		showWaiting();
		// The blurb travels both as the task argument and as the captured final, so doInBackground
		// and onPostExecute use the same string.
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... texts) {
				getUserHandler().updateBlurb(texts[0]);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				User loginUser = getLoginUser();
				loginUser.setBlurb(blurb);
				// Persisting the login user keeps the new blurb in the local table, which
				// Profile.loadUser checks first.
				userDao.update(loginUser);
				if (user != null) {
					user.setBlurb(blurb);
				}
				blurbText.setText(Html.fromHtml(blurb));
				hideWaiting();
			}
		}.execute(blurb);
	}

	/**
	 * Posts, then shows the hub posts again.
	 */
	private void postHub(final String message) {
		showWaiting();
		new AsyncTask<Long, Void, List<PostHub>>() {
			@Override
			protected List<PostHub> doInBackground(Long... ids) {
				// ids[0] is the login user's id, so the post goes to the user's own hub and the
				// list fetched right after it includes the new post; renderPosts copes with a null
				// list.
				getUserHandler().postHub(ids[0], message);
				return getUserHandler().getPostHub(String.valueOf(ids[0]));
			}

			@Override
			protected void onPostExecute(List<PostHub> hubs) {
				hubInput.setText("");
				renderPosts(hubs);
				hideWaiting();
			}
		}.execute(getLoginUser().getId());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three checks are needed: a cancelled pick does not return OK, and the request code
		// keeps the audio result apart from the other results this screen may receive.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_AUDIO && data != null) {
			String path = UploadProfileImg_p.getPath(this, data.getData());
			if (path != null) {
				uploadPlayBack(new File(path));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads, then reloads the user for the new playback path. The reloaded user carries no
	 * cached audio, so the next listen fetches the new one.
	 */
	private void uploadPlayBack(final File audio) {
		showWaiting();
		new AsyncTask<Long, Void, User>() {
			@Override
			protected User doInBackground(Long... ids) {
				getUserHandler().uploadPlayBack(audio);
				return getUserHandler().getUser(ids[0]);
			}

			@Override
			protected void onPostExecute(User refreshed) {
				if (refreshed != null) {
					// Replacing user points later Listen clicks at the reloaded record; if the
					// reload returns null, the old user stays.
					user = refreshed;
					getLoginUser().setPlayback_audio(refreshed.getPlayback_audio());
				}
				hideWaiting();
			}
		}.execute(getLoginUser().getId());
	}
}
