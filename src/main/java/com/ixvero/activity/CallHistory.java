/*
 * Shows the logged-in user's stored calls as a scrolling list, with one inflated row per call
 * showing the other party's name, city, picture, call direction and time. initialize fetches the
 * calls through the user handler on a background thread. On the UI thread it then loads each
 * call's other party through userDao, drops calls whose party is not stored locally, and rebuilds
 * the list. It runs from onCreate and again from every onResume. Shared listeners read the
 * StoredCall or User stored as the view's tag: the buttons place a call or open a conversation, a
 * row opens the profile, and a long press deletes the call for the logged-in side.
 */
package com.ixvero.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvero.entity.StoredCall;
import com.ixvero.entity.User;
import com.ixvero.handler.ProfileImageManager;
import com.ixvero.util.DateConverter;
import com.ixvero.util.InternalActivityAdapter;

import global.IxveRo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallHistory extends BaseActivity {

	private ScrollView containerView;
	private LinearLayout callContainer;

	/**
	 * Replaced together by each non-empty load: the calls whose party was found, and that party's
	 * id mapped to its User; renderCalls reads both.
	 */
	private List<StoredCall> storedCalls = null;
	private Map<Long, User> contactUsers = null;
	/**
	 * Captured on each initialize; onPostExecute compares from_username against it to find the
	 * other party.
	 */
	String currentUsername;
	/**
	 * Used by both buttons of every row, and each button's plain tag is the row's other party. Any
	 * view other than the call button is treated as the message button, which opens the
	 * conversation screen unless the party is the logged-in user.
	 */
	private View.OnClickListener messageAndCallHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			User user = (User) v.getTag();
			int id = v.getId();
			if (id == R.id.callHistory_call) {
				InternalActivityAdapter.call(user, getLoginUser(), getUserHandler(), CallHistory.this);

			} else {


				if (!user.getId().equals(getLoginUser().getId())) {
					// to message screen.
					Intent conventionScreen = new Intent("com.ixvero.activity.Convention");

					conventionScreen.putExtra("userid", user.getId());

					startActivity(conventionScreen);
				}
			}

		}
	};

	/**
	 * If the logged-in user placed the call, the callee's profile (to_id) opens; otherwise the
	 * caller's (from_id) opens.
	 */
	private View.OnClickListener callItemClickHandler = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			Intent profileScreen = new Intent("com.ixvero.activity.Profile");

			StoredCall call = (StoredCall) view.getTag();
			if(call.getFrom_username().contentEquals(getLoginUser().getUser_name())){
				profileScreen.putExtra("userid", call.getTo_id());
			}
			else{
				profileScreen.putExtra("userid", call.getFrom_id());
			}
			
			
			startActivity(profileScreen);

		}
	};

	/**
	 * Deleting only flags the call as deleted by whichever side the logged-in user is on, judged
	 * by from_username. The call is then synced through the user handler and removed from the list
	 * and from the container. Returning true consumes the long press, so the row's click does not
	 * also fire.
	 */
	private View.OnLongClickListener callItemLongClickHandler = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(final View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext()).setTitle("Option");
			final String[] values = new String[] { "Delete the call" };
			builder.setItems(values, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					StoredCall call = (StoredCall) view.getTag();
				
					if(getLoginUser().getUser_name().equals(call.getFrom_username())){
						call.setBeen_deleted_by_from(true);
					}else{
						call.setBeen_deleted_by_to(true);
					}
					getUserHandler().syncCallTo(call);
					storedCalls.remove(call);
					callContainer.removeView(view);
					

				}
			});
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);

			dialog.show();
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set after super.onCreate, which resets it, so Back sends this task to the background.
		tabActivity = true;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.call_history);
		showWaiting();
		initialize();

	}

	protected void initialize() {
		currentUsername = getLoginUser().getUser_name();

		// Only the fetch runs off the UI thread; the userDao lookups and all view changes happen
		// in onPostExecute.
		new AsyncTask<Void, Void, List<StoredCall>>() {

			@Override
			protected List<StoredCall> doInBackground(Void... params) {

				return getCalls();

			}

			@Override
			protected void onPostExecute(List<StoredCall> entities) {

				// When no calls come back nothing is rebuilt, so rows from an earlier load stay on
				// screen; the dialog is still hidden.
				if (entities != null && entities.size() != 0) {
					storedCalls = new ArrayList<StoredCall>();
					contactUsers = new HashMap<Long, User>();

					for (StoredCall call : entities) {
						User user = null;
						if (call.getFrom_username().contentEquals(currentUsername)) {
							user = userDao.load(call.getTo_id());
						} else {
							user = userDao.load(call.getFrom_id());
						}
						if(user != null){
							// A party is stored once even if several calls involve them.
							if (contactUsers.containsKey(user.getId()) == false) {
								contactUsers.put(user.getId(), user);
							}
							storedCalls.add(call);
						}
						
					}

					containerView = (ScrollView) findViewById(R.id.container);
					callContainer = (LinearLayout) findViewById(R.id.callHistoryList);
					// For example, 0.83125 of an 800 px screen height gives 665 px.
					callContainer.getLayoutParams().height = (int) (0.83125 * screenHeight);

					// Clearing first stops repeated loads, such as onCreate followed by onResume,
					// from adding every row twice.
					if (callContainer != null)
						callContainer.removeAllViews();

					renderCalls();

				}
				hideWaiting();
			}

		}.execute();

	}

	@Override
	public void onResume() {
		super.onResume();
		initialize();
	}

	private List<StoredCall> getCalls() {

		return getUserHandler().getCalls(getLoginUser().getId().toString());

	}

	private void renderCalls() {

		for (StoredCall call : storedCalls) {

			User user = null;
			String callDetailStr = "";
			// For outgoing calls the row's party is the callee, otherwise the caller; either one
			// is looked up in contactUsers.
			if (call.getFrom_id() == this.getLoginUser().getId()) {
				user = contactUsers.get(call.getTo_id());

				callDetailStr = "Out," + DateConverter.formatToLocal(call.getLast_update());

			} else {
				user = contactUsers.get(call.getFrom_id());

				callDetailStr = " In ," + DateConverter.formatToLocal(call.getLast_update());
			}

			View callItem = getContentView(R.layout.call_history_item);

			ImageView imageBtn = (ImageView) callItem.findViewById(R.id.callHistory_call);
			imageBtn.setTag(user);
			imageBtn.setOnClickListener(messageAndCallHandler);
			imageBtn.setTag(R.id.tag_press_down_img, R.drawable.profile_call_button_pressed);
			imageBtn.setTag(R.id.tag_press_up_img, R.drawable.profile_call_button);
			imageBtn.setOnTouchListener(this);

			imageBtn = (ImageView) callItem.findViewById(R.id.callHistory_message);
			imageBtn.setOnClickListener(messageAndCallHandler);
			imageBtn.setTag(user);
			imageBtn.setTag(R.id.tag_press_down_img, R.drawable.profile_message_pressed);
			imageBtn.setTag(R.id.tag_press_up_img, R.drawable.profile_message);
			imageBtn.setOnTouchListener(this);

			// The direction label and the date are packed as "Out,<date>" or " In ,<date>", so
			// index 0 is the label and index 1 is the formatted date.
			String[] callDetail = callDetailStr.split(",");
			String operation = callDetail[0];
			String callDate = callDetail[1];
			TextView textv = (TextView) callItem.findViewById(R.id.callOperationType);
			textv.setText(operation);

			LinearLayout layout = (LinearLayout) callItem.findViewById(R.id.callDetail);
			// Widths and heights are fractions of the screen: on a 480x800 screen this column is
			// 264 px wide and the picture is 72 px by 100 px.
			layout.getLayoutParams().width = (int) (0.55 * screenWidth);

			textv = (TextView) callItem.findViewById(R.id.contactUser);
			textv.setText(user.getUser_name() + ", " + user.getCity_name());

			textv = (TextView) callItem.findViewById(R.id.contactTime);
			textv.setText(callDate);

			// The click and long-click handlers read the StoredCall from this tag.
			callItem.setTag(call);

			ImageView profileImg = (ImageView) callItem.findViewById(R.id.profilepicture);

			ProfileImageManager.loadUserProfileImage(profileImg, user, userDao);

			profileImg.getLayoutParams().width = (int) (0.15 * screenWidth);
			profileImg.getLayoutParams().height = (int) (0.125 * screenHeight);

			callContainer.addView(callItem);

			callItem.setOnClickListener(callItemClickHandler);
			callItem.setOnLongClickListener(this.callItemLongClickHandler);

		}

		// Posted so the scroll runs after the new rows are laid out, leaving the list scrolled to
		// the bottom.
		containerView.post(new Runnable() {
			@Override
			public void run() {
				containerView.fullScroll(View.FOCUS_DOWN);
			}
		});

	}

}
