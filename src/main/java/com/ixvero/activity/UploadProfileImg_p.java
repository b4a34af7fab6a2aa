/*
 * Lets the user pick an image through ACTION_GET_CONTENT, resolves the result to a file path,
 * uploads it in the background and then moves on to the tab bar; Skip goes straight there. getPath
 * is package-visible and shared with MyProfile for its audio pick. After the upload, the login
 * user's picture path comes from a fresh server copy, while the bitmap that is shown and cached
 * comes from the local file.
 */
package com.ixvero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvero.entity.User;
import com.ixvero.handler.ProfileImageManager;

import global.IxveRo.R;

import java.io.File;

/**
 * Picks a picture, uploads it as the login user's profile picture and shows it, then opens the tab
 * bar. Skip opens the tab bar at once.
 */
public class UploadProfileImg_p extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code checked in onActivityResult; other results fall through to the superclass.
	 */
	private static final int REQUEST_PIC = 1;

	private ImageView profileImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_profile_img);

		profileImage = (ImageView) findViewById(R.id.uploadProfileImage);
		Button uploadButton = (Button) findViewById(R.id.uploadProfileButton);
		uploadButton.setOnClickListener(this);
		Button skipButton = (Button) findViewById(R.id.uploadProfileSkip);
		skipButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.uploadProfileButton:
			Intent selectPic = new Intent();
			selectPic.setType("image/*");
			selectPic.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(selectPic, REQUEST_PIC);
			break;
		case R.id.uploadProfileSkip:
			toTabBarActivity();
			// finish removes this screen, so Back from the tab bar does not return to it.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PIC && data != null) {
			String path = getPath(this, data.getData());
			if (path != null) {
				upload(new File(path));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A content Uri is resolved through its DATA column, as Convention does; a file Uri gives its
	 * path directly. MyProfile picks its audio file the same way.
	 */
	static String getPath(Context context, Uri selectedFile) {
		if (selectedFile == null)
			return null;
		if ("file".equals(selectedFile.getScheme()))
			return selectedFile.getPath();

		String path = null;
		String[] pro = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(selectedFile, pro, null, null, null);
		if (cursor != null) {
			// Throws IllegalArgumentException when the provider has no DATA column; a query with
			// no rows leaves path null, and the caller then uploads nothing.
			int column = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			if (cursor.moveToFirst())
				path = cursor.getString(column);
			// Closed on both outcomes to release the cursor.
			cursor.close();
		}
		return path;
	}

	/**
	 * Uploads the file, then reloads the login user so it carries the new picture path; the
	 * picture itself is shown and kept from the local file, and the old one's bytes are dropped.
	 */
	private void upload(final File picture) {
		showWaiting();
		new AsyncTask<Long, Void, User>() {
			@Override
			protected User doInBackground(Long... ids) {
				getUserHandler().uploadProfilePic(picture);
				return getUserHandler().getUser(ids[0]);
			}

			@Override
			protected void onPostExecute(User refreshed) {
				User loginUser = getLoginUser();
				// If the reload fails, the old path is kept, but the new bitmap is still shown and
				// cached below.
				if (refreshed != null) {
					loginUser.setProfile_picture(refreshed.getProfile_picture());
				}
				loginUser.setProfile_image(null);
				// decodeFile answers null for an unreadable or non-image file, in which case
				// nothing is cached or shown.
				Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
				if (bitmap != null) {
					ProfileImageManager.setUserProfileImage(bitmap, loginUser.getId());
					profileImage.setImageBitmap(bitmap);
				}
				hideWaiting();
				// The screen moves on once the task ends, whether or not the upload and reload
				// worked.
				toTabBarActivity();
				finish();
			}
		}.execute(getLoginUser().getId());
	}
}
