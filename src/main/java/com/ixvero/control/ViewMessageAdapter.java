/*
 * Turns a list of Message records into chat rows. For each position, getView inflates the row
 * layout and looks up the User in the contactUsers map by the message's userId. It then fills in
 * that user's name and city, the send date, the message text and a profile picture. The message
 * text is HTML-escaped before Html.fromHtml, so the only markup it gets is the bold tag this
 * adapter adds. The profile picture is sized from the screen dimensions given at construction.
 */
package com.ixvero.control;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvero.entity.User;
import com.ixvero.entity.UserDao;
import com.ixvero.handler.ProfileImageManager;

import global.IxveRo.R;

import java.util.List;
import java.util.Map;

public class ViewMessageAdapter extends ArrayAdapter<ViewMessageAdapter.Message> {
	
	/**
	 * Used only to size the profile picture in getView: 15% of the width and 12.5% of the height.
	 */
	private double screenWidth, screenHeight;
	/**
	 * Keyed by user id. Every message's userId needs an entry here, because getView reads the
	 * User's name and city from it directly.
	 */
	private Map<Long, User> contactUsers;
	private int layoutResourceId;
	
	private UserDao userDao;
	
	public ViewMessageAdapter(Context context, int layoutResourceId, List<Message> data, Map<Long, User> contactUsers, double screenWidth, double screenHeight, UserDao userDao) {
		super(context, layoutResourceId, data);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.contactUsers = contactUsers;
		this.layoutResourceId = layoutResourceId;
		this.userDao = userDao;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = getItem(position);
		View row;
		TextView contactUser;
		ImageView profileImg;
		User user;
		user = this.contactUsers.get(message.getUserId());
		// getContext() must be an Activity, or this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		row = inflater.inflate(this.layoutResourceId, parent, false);
		contactUser = (TextView) row.findViewById(R.id.contactUser);
		contactUser.setText(user.getUser_name() + "," + user.getCity_name());
		TextView sendDate = (TextView) row.findViewById(R.id.contactTime);
		sendDate.setText(message.getSentDate());
		TextView messageView = (TextView) row.findViewById(R.id.messageContent);
		Spanned content;
		String text = message.getContent();
		// Escaping turns characters such as < and & into entities, so a message like a<b shows as
		// written instead of being parsed as a tag. Null content becomes empty text.
		String encodedText = text == null ? "" : TextUtils.htmlEncode(text);
		// Unread messages received from the contact are shown in bold
		if (!message.isReaded() && message.getUserId() == message.getFromUserId()) {
			content = Html.fromHtml("<b>" + encodedText + "</b>");
		} else {
			content = Html.fromHtml(encodedText);
		}
		messageView.setText(content);
		profileImg = (ImageView) row.findViewById(R.id.profilepicture);
		ProfileImageManager.loadUserProfileImage(profileImg, user, this.userDao);
		// Example: on a 1080 by 1920 screen the picture becomes 162 px wide and 240 px tall; the
		// int cast drops any fraction.
		profileImg.getLayoutParams().width = (int) (0.15 * this.screenWidth);
		profileImg.getLayoutParams().height = (int) (0.125 * this.screenHeight);
		row.setTag(true);
		return row;

	}
	
	/**
	 * Plain data holder. isReaded defaults to false, so a message whose fromUserId equals its
	 * userId renders bold until setReaded(true) is called.
	 */
	public static class Message {
		
		private long fromUserId;
		
		/**
		 * getView uses userId to find the row's User, and treats the message as sent by that user
		 * when fromUserId equals it.
		 */
		private long userId;
		
		private String content;
		
		private String sentDate;
		
		private boolean isReaded;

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
