/*
 * Base activity for the app's screens. The first instance to run onCreate opens the "ixvero"
 * database, builds the DAOs and a UserHandlerProxy over them, and keeps all of them in static
 * fields that later instances share. Each instance also records the screen size, replaces the
 * shared MediaPlayer, and registers a receiver for "PUSH_MESSAGE" broadcasts, which onDestroy
 * unregisters. listenPlayBack cancels any earlier download, shows the waiting dialog and starts an
 * AudioDownloader; it returns the user's cached audio bytes or fetches them from the server and
 * stores them through userDao, then passes them to playAudio on the UI thread. The class also
 * provides a progress dialog with optional auto-hide, press-image swapping, key handling and
 * navigation helpers.
 */
package com.ixvero.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvero.entity.DaoMaster;
import com.ixvero.entity.DaoSession;
import com.ixvero.entity.PostHubDao;
import com.ixvero.entity.StoredCallDao;
import com.ixvero.entity.StoredFlickDao;
import com.ixvero.entity.User;
import com.ixvero.entity.UserContactDao;
import com.ixvero.entity.UserDao;
import com.ixvero.entity.UserLinkDao;
import com.ixvero.entity.UserManager;
import com.ixvero.entity.UserPhoneNumberDao;
import com.ixvero.handler.UserHandler;
import com.ixvero.handler.UserHandlerProxy;

import global.IxveRo.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BaseActivity extends Activity implements View.OnTouchListener {

	protected static DaoMaster daoMaster;
	/**
	 * Marks screens that are tab roots; for these, onKeyDown sends the task to the background on
	 * Back. onCreate resets it to false, so a subclass must set it after calling super.onCreate.
	 */
	protected boolean tabActivity;
	/**
	 * Display size in pixels, read on every onCreate; subclasses size their views as fractions of
	 * these values.
	 */
	protected int screenWidth, screenHeight;
	/**
	 * Set only by the first onCreate that finds it null. The DAO fields, userHandler and
	 * SERVERADDRESS are filled in the same block, so they are non-null whenever db is.
	 */
	protected static SQLiteDatabase db;
	protected static DaoSession daoSession;
	protected static UserContactDao userContactDao;
	protected static UserDao userDao;
	protected static StoredCallDao callDao;
	protected static StoredFlickDao flickDao;
	protected static UserLinkDao userlinkDao;
	protected static UserPhoneNumberDao userPhoneNumberDao;
	protected static PostHubDao postHubDao;
	protected static MediaPlayer player;
	protected static String SERVERADDRESS;

	private static UserHandlerProxy userHandler;

	private BroadcastReceiver pushReceiver;
	/**
	 * Static, so a playback request from any screen can cancel a download started by another
	 * screen.
	 */
	private static AudioDownloader previousDownloader;
	/**
	 * Created on the first showWaiting and reused by later calls.
	 */
	private ProgressDialog progressDialog;

	private Handler autoHideHandler = new Handler();
	/**
	 * Posted on autoHideHandler when showWaiting is given a positive timeout, and removed by the
	 * next showWaiting or hideWaiting.
	 */
	private Runnable autoHide = new Runnable() {
		@Override
		public void run() {
			hideWaiting();
		}
	};

	/**
	 * The dialog has no auto-hide and stays up until hideWaiting is called.
	 */
	public void showWaiting() {
		showWaiting(0);
	}

	/**
	 * timeout is in seconds; for example, 5 posts autoHide after 5000 ms. A pending auto-hide from
	 * an earlier call is removed first, so only the latest timeout applies. A value of 0 or less
	 * leaves the dialog up.
	 */
	public void showWaiting(final long timeout) {
		final Activity activity = this;
		// Work in the UI main thread
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (progressDialog == null)
						progressDialog = ProgressDialog.show(activity, "", "Please Wait");
					else
						progressDialog.show();
					autoHideHandler.removeCallbacks(autoHide);
				} catch (Exception e) {
					Log.v("THREAD_WARRING", e.getMessage());
				}
				if (timeout > 0)
					autoHideHandler.postDelayed(autoHide, timeout * 1000);
			}
		});

	}

	/**
	 * Leaves the dialog alone if none was created or it is already hidden, and also removes any
	 * pending auto-hide so it cannot fire later.
	 */
	public void hideWaiting() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					autoHideHandler.removeCallbacks(autoHide);
				} catch (Exception e) {
					Log.v("THREAD_WARRING", e.getMessage());
				}
			}
		});

	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		tabActivity = false;

		if (db == null) {
			// The session and every DAO below come from this one writable connection.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "ixvero", null);
			db = helper.getWritableDatabase();
			daoMaster = new DaoMaster(db);

			daoSession = daoMaster.newSession();
			userDao = daoSession.getUserDao();
			userContactDao = daoSession.getUserContactDao();
			callDao = daoSession.getStoredCallDao();
			flickDao = daoSession.getStoredFlickDao();
			userlinkDao = daoSession.getUserLinkDao();
			userPhoneNumberDao = daoSession.getUserPhoneNumberDao();
			postHubDao = daoSession.getPostHubDao();
			// Subclasses reach this proxy through getUserHandler.
			userHandler = new UserHandlerProxy(userDao, userContactDao, flickDao, callDao, userlinkDao, userPhoneNumberDao, postHubDao);
			SERVERADDRESS = getText(R.string.server_address).toString();
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Each created activity replaces the shared player, so stop and playback calls act on the
		// player of the most recently created activity. The replaced one is released.
		if (player != null)
			player.release();
		player = new MediaPlayer();

		// register receiver
		IntentFilter filter = new IntentFilter();
		// Each instance registers its own receiver object, so onDestroy unregisters exactly the
		// one this instance created.
		filter.addAction("PUSH_MESSAGE");

		pushReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent != null) {
					Bundle extras = intent.getExtras();

					final String userid = extras.getString("userid");

				}

			}
		};

		registerReceiver(pushReceiver, filter);
	}

	/**
	 * Returns whatever the UserManager singleton holds at the time of the call; this class keeps
	 * no copy.
	 */
	protected User getLoginUser() {

		return UserManager.getInstance().getUser();
	}

	protected UserHandler getUserHandler() {
		return userHandler;
	}

	protected void showReminder(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();

	}

	/**
	 * On press, sets the ImageView's image to the resource id stored under tag_press_down_img; on
	 * release, to the one under tag_press_up_img. Both tags are read through toString and parsed
	 * as integers, so every view given this listener needs both tags. Returning false leaves the
	 * event unconsumed, so the view's click listener still runs.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			int img = Integer.parseInt((view.getTag(R.id.tag_press_down_img).toString()));
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(img);
			}
		} else if (MotionEvent.ACTION_UP == event.getAction()) {
			int img = Integer.parseInt((view.getTag(R.id.tag_press_up_img).toString()));
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(img);
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * This helper and the two after it start their screen with FLAG_ACTIVITY_NEW_TASK.
	 */
	protected void toMainScreen() {
		Intent startIntent = new Intent(this, Main.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startIntent);
	}

	protected void toTabBarActivity() {
		Intent startIntent = new Intent(this, TabBarActivity.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startIntent);
	}

	protected void touploadprofile() {

		Intent startIntent = new Intent(this, UploadProfileImg_p.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startIntent);
	}

	/**
	 * Home resolves the current home activity and starts it as a launcher intent in a new task.
	 * Back on a tab screen moves the task to the back, or starts the home screen if that fails.
	 * Back on other screens, and every other key, end in the default case, so result is then
	 * whatever Activity.onKeyDown returns.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent e) {

		boolean result = true;
		switch (keyCode) {
		// when home key is pressed
		case KeyEvent.KEYCODE_HOME: {

			// retrieve home info
			PackageManager pm = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo homeInfo = pm.resolveActivity(intent, 0);

			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(startIntent);
			} catch (Exception e2) {
			}

			break;
		}

		// This case has no break outside the if, so when tabActivity is false control falls
		// through into default.
		case KeyEvent.KEYCODE_BACK: {

			if (tabActivity) {

				// send the whole task to the background
				boolean sentAppToBackground = moveTaskToBack(true);

				if (!sentAppToBackground) {
					// go to the home screen

					Intent i = new Intent();
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);

				}

				break;
			}

			// not a tab activity: default handling
		}

		default:
			result = super.onKeyDown(keyCode, e);
		}

		return result;

	}

	/**
	 * Inflates with a null parent, so the root's layout parameters take effect only once the
	 * caller adds the view to a container.
	 */
	protected View getContentView(int contentId) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(contentId, null);
		return view;

	}

	/**
	 * Stops the shared player but does not release it; the release happens only when a later
	 * onCreate replaces it.
	 */
	protected void onDestroy() {
		if (player != null) {
			if (player.isPlaying())
				player.stop();

		}
		unregisterReceiver(pushReceiver);
		super.onDestroy();

	}

	/**
	 * Stops current playback and marks the pending download as cancelled, so its result is not
	 * played when it arrives.
	 */
	protected void stopListen() {

		if (player.isPlaying())
			player.stop();
		if (previousDownloader != null)
			previousDownloader.cancel();
	}

	/**
	 * Does nothing when the user has no playback_audio path. Otherwise it stops current playback
	 * and cancels the previous download before starting a new one, so only the latest request
	 * plays. The downloader's onPostExecute hides the waiting dialog.
	 */
	protected void listenPlayBack(User user) {
		if (user.getPlayback_audio() == null || "".equals(user.getPlayback_audio()))
			return;

		if (player.isPlaying())
			player.stop();

		if (previousDownloader != null)
			previousDownloader.cancel();

		showWaiting();

		previousDownloader = new AudioDownloader(this);

		previousDownloader.execute(user);
	}

	/**
	 * The bytes are written to a temp file in the cache dir, deleted once opened, and played from
	 * its descriptor. The stream is closed on completion or error. Any exception is logged and
	 * dropped.
	 */
	private void playAudio(byte[] audioBytes) {

		try {

			if (player != null) {
				File myTempMp3 = File.createTempFile("kurchina", "dat", getCacheDir());

				myTempMp3.deleteOnExit();

				FileOutputStream fos = new FileOutputStream(myTempMp3);

				fos.write(audioBytes);
				fos.close();

				final FileInputStream fis = new FileInputStream(myTempMp3);
				// The open stream keeps the data readable; the file itself is not needed again.
				myTempMp3.delete();

				// reset returns the player to the idle state, so setDataSource is allowed even
				// after an earlier prepare or stop.
				player.reset();
				player.setDataSource(fis.getFD());
				player.prepare();
				player.start();

				Log.i("play audio", "start display playback");

				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						if (fis != null) {
							try {
								fis.close();
							} catch (IOException ioE) {
								Log.e("play audio", ioE.getMessage());
							}
						}

					}
				});

				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {

						if (fis != null) {
							try {
								fis.close();
							} catch (IOException ioE) {
								Log.e("play audio", ioE.getMessage());
							}
						}
						// Returning false makes MediaPlayer also call the completion listener,
						// which closes the stream a second time; closing an already closed stream
						// has no effect.
						return false;
					}
				});
			}

		} catch (Exception e) {
			Log.e("play audio", "listen playback error");
			// ignore any exception here
		}
	}

	/**
	 * Gets the user's playback audio on the AsyncTask background thread. Non-empty cached bytes on
	 * the User are returned directly; otherwise the file at serverAddress plus the playback_audio
	 * path is read fully into memory and saved back to the user. onPostExecute runs on the UI
	 * thread.
	 */
	class AudioDownloader extends AsyncTask<User, Void, byte[]> {
		private String serverAddress;
		/**
		 * 1 MiB, used both as the buffer size of each buffered stream and as the size of copy's
		 * chunk array.
		 */
		private static final int IO_BUFFER_SIZE = 1024 * 1024;
		private static final String TAG = "DownloadAudio";
		private User user;
		/**
		 * Set by cancel and read only in onPostExecute; doInBackground never checks it, so a
		 * cancelled download still completes and still updates the stored user.
		 */
		private boolean isCanceled = false;

		AudioDownloader(Context context) {
			serverAddress = context.getString(R.string.server_address);

			Log.i(TAG, serverAddress);
		}

		public void cancel() {
			isCanceled = true;
		}

		@Override
		protected byte[] doInBackground(User... users) {

			InputStream in = null;
			BufferedOutputStream out = null;
			ByteArrayOutputStream dataStream = null;
			byte[] audioBytes = null;
			user = users[0];
			String audioUrl = serverAddress + user.getPlayback_audio();
			// A null or empty cached array counts as missing and leads to a network fetch.
			if (user.getProfile_playback() != null && user.getProfile_playback().length != 0) {
				audioBytes = user.getProfile_playback();
			} else {
				try {
					in = new BufferedInputStream(new URL(audioUrl).openStream(), IO_BUFFER_SIZE);

					dataStream = new ByteArrayOutputStream();
					out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
					copy(in, out);
					out.flush();

					audioBytes = dataStream.toByteArray();

				} catch (IOException e) {
					Log.e(TAG, "Could not load audio from: " + audioUrl);
				} finally {
					// closeStream skips nulls and logs close errors, so all three closes are
					// attempted even when the URL failed to open.
					closeStream(dataStream);
					closeStream(in);
					closeStream(out);
				}
				// Only a non-empty download is written back, so after an IOException (audioBytes
				// null) or an empty response the stored user is unchanged and the next request
				// fetches again.
				if (audioBytes != null && audioBytes.length != 0) {
					user.setProfile_playback(audioBytes);

					userDao.update(user);
				}
			}

			return audioBytes;

		}

		protected void onPostExecute(byte[] audioList) {

			try {
				BaseActivity.this.hideWaiting();

				// The dialog is hidden whether or not anything is played; null, empty or cancelled
				// results are not played.
				if (isCanceled == false && audioList != null && audioList.length != 0) {

					playAudio(audioList);
				}

			} catch (Exception ex) {
				Log.e(TAG, "Download audio error" + ex.getMessage());

			}

		}

		/**
		 * copy the content of the input stream into the output stream, using a
		 * temporary byte array buffer whose size is defined by
		 * {@link #IO_BUFFER_SIZE}.
		 * 
		 * @param in
		 *            The input stream to copy from.
		 * @param out
		 *            the output stream to copy to.
		 * 
		 * @throws IOException
		 *             If any error occurs during the copy.
		 */
		private void copy(InputStream in, OutputStream out) throws IOException {
			// Reads until -1, and each write uses only the count that read returned, because a
			// read may fill only part of the buffer.
			byte[] b = new byte[IO_BUFFER_SIZE];
			int read;
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}
		}

		// IO close function that never throws exceptions
		private void closeStream(Closeable stream) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.e(TAG, "Could not close stream", e);
				}
			}
		}

	}

}
