/*
 * Shows the logged-in user's message list: a background task fetches the stored messages, then on
 * the UI thread each one is turned into a Message row model tied to the other party. The contacts
 * are cached in contactUser, keyed by id. renderMessages then inflates one clickable row per model
 * into messageContainer. A row's tag holds its Message, which the click listener reads to open the
 * conversation with that contact. initialize must run first, since it fills messages and
 * contactUser before rendering reads them.
 */
package com.ixvero.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.entity.StoredFlick;
import com.ixvero.entity.User;
import com.ixvero.handler.ProfileImageManager;
import com.ixvero.util.DateConverter;

import global.IxveRo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewMessages extends BaseActivity {

	private LinearLayout messageContainer;
	private List<Message> messages = null;
	private Map<Long, User> contactUser = null;
	/**
	 * Static, so it is shared by every instance; initialize sets it before starting the task that
	 * compares recipients against it.
	 */
	static String currentUsername;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		tabActivity = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_messages);
		showWaiting();
		initialize();

	}

	protected void initialize() {

		currentUsername = getCurrentUsername();

		new AsyncTask<Void, Void, List<StoredFlick>>() {

			@Override
			protected List<StoredFlick> doInBackground(Void... p) {
				return getMessages();
			}

			@Override
			protected void onPostExecute(List<StoredFlick> result) {
				// On a null or empty result the previous rows and maps stay as they were, but the
				// waiting indicator is still hidden.
				if (result != null && result.size() != 0) {
					messages = new ArrayList<Message>();
					contactUser = new HashMap<Long, User>();
					for (StoredFlick item : result) {
						User user;
						// The contact is whichever side is not the current user: the sender for
						// messages addressed to them, otherwise the recipient.
						if (item.getTo_username().contentEquals(
								currentUsername)) {
							// Each contact is loaded from userDao once and then reused from the
							// map; an item whose contact cannot be loaded is skipped.
							if (!contactUser.containsKey(item.getFrom_id())) {
								user = userDao.load(item.getFrom_id());
								if (user == null) continue;
								contactUser.put(user.getId(), user);
							} else {
								user = contactUser.get(item.getFrom_id());
							}
						} else {
							if (!contactUser.containsKey(item.getTo_id())) {
								user = userDao.load(item.getTo_id());
								if (user == null) continue;
								contactUser.put(user.getId(), user);
							} else {
								user = contactUser.get(item.getTo_id());
							}
						}
						if(user != null){
							Message msg = new Message();
							msg.setContent(item.getMessage());
							msg.setReaded(item.getBeen_read());
							msg.setSentDate(DateConverter.formatToLocal(item
									.getLast_update()));
							// userId always holds the contact, so comparing it with fromUserId
							// later tells received messages from sent ones.
							msg.setUserId(user.getId());
							msg.setFromUserId(item.getFrom_id());
							messages.add(msg);
						}
						
					}
					messageContainer = (LinearLayout) findViewById(R.id.messagesList);
					messageContainer
							.getLayoutParams().height = (int)(0.83125*screenHeight);
					if (messageContainer != null) {
						// Clearing is needed because initialize runs again on every resume;
						// without it rows would pile up.
						messageContainer.removeAllViews();
					}

					renderMessages();
				}
				hideWaiting();
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because onResume follows onCreate, the list is also fetched again whenever the activity
		// returns to the foreground.
		initialize();
	}

	private List<StoredFlick> getMessages() {
		return getUserHandler().getMessageFrom(getLoginUser().getId().toString());
	}

	private String getCurrentUsername() {		
		return getLoginUser().getUser_name();
	}

	private View.OnClickListener messageItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent cv = new Intent("com.ixvero.activity.Convention");
			Message message = (Message) v.getTag();
			// Resolves the contact through the cache, and its id becomes the "userid" extra for
			// the conversation screen.
			Long userId = contactUser.get(message.getUserId())
					.getId();
			cv.putExtra("userid", userId);
			startActivity(cv);
		}
	};

	private void renderMessages() {
		Message message;
		View messageRow;
		User user;

		for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext();) {
			message = iterator.next();
			// Every Message was built only after its contact was put into contactUser, so this
			// lookup finds an entry.
			user = contactUser.get(message.getUserId());
			messageRow = getContentView(R.layout.view_messages_item);
			TextView usernameUI = (TextView) messageRow
					.findViewById(R.id.contactUser);
			usernameUI.setText(user.getUser_name()+", "+user.getCity_name());
			TextView contactTimeUI = (TextView) messageRow
					.findViewById(R.id.contactTime);
			contactTimeUI.setText(message.getSentDate());
			TextView contentUI = (TextView) messageRow
					.findViewById(R.id.messageContent);		
			Spanned sp_message;
			// unread messages received from the contact are shown in bold
			if(!message.isReaded() && message.getUserId()==message.getFromUserId()){
				if(message.getContent() != null && !message.getContent().equals("")){						
					sp_message = Html.fromHtml("<b>"+message.getContent()+"</b>");
					Log.v("content_1_bold", sp_message+"");
				}else{
					sp_message = Html.fromHtml("[**Image**]");
					Log.v("content_2_bold", sp_message+"");
				}				
			}else{
				if(message.getContent() != null && !message.getContent().equals("")){						
					sp_message = Html.fromHtml(message.getContent());
					Log.v("content_1", sp_message+"");
				}else{
					sp_message = Html.fromHtml("[**Image**]");
					Log.v("content_2", sp_message+"");	
				}
			}
			
			// Text longer than 125 characters is cut to its first 126 and followed by " .....",
			// losing any bold span, e.g. a 200-character message shows 126 characters.
			if(sp_message.toString().length() > 125) contentUI.setText(sp_message.toString().substring(0, 126)+" .....");
			else contentUI.setText(sp_message);
			
			ImageView profile_picture = (ImageView) messageRow.findViewById(R.id.profilepicture);	
			ProfileImageManager.loadUserProfileImage(profile_picture, user, userDao);
			profile_picture.getLayoutParams().width = (int)(0.15*screenWidth);
			profile_picture.getLayoutParams().height = (int)(0.125*screenHeight);
			// The tag carries the row's Message to the shared click listener.
			messageRow.setTag(message);
			messageContainer.addView(messageRow);
			messageRow.setOnClickListener(messageItemClickListener);
		}
	}

	/**
	 * Per-row view model; userId is the contact and fromUserId the sender.
	 */
	class Message {
		private long userId;
		private String content;
		private String sentDate;
		private boolean isReaded;
		private long fromUserId;

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getSentDate() {
			return sentDate;
		}

		public void setSentDate(String sentDate) {
			this.sentDate = sentDate;
		}

		public boolean isReaded() {
			return isReaded;
		}

		public void setReaded(boolean isReaded) {
			this.isReaded = isReaded;
		}

		public long getFromUserId() {
			return fromUserId;
		}

		public void setFromUserId(long fromUserId) {
			this.fromUserId = fromUserId;
		}
	}
}
