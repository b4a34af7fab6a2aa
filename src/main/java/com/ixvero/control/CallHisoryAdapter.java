/*
 * Adapts a list of stored calls into list rows, each showing call direction, the contact's name
 * and city, local time, profile picture, and call and message buttons. Contacts come from the
 * callUser map keyed by user id, and the login user is captured once in the constructor. Both
 * buttons carry the contact as their tag and share one listener, which tells them apart by view
 * id.
 */
package com.ixvero.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.entity.StoredCall;
import com.ixvero.entity.User;
import com.ixvero.entity.UserDao;
import com.ixvero.entity.UserManager;
import com.ixvero.handler.ProfileImageManager;
import com.ixvero.handler.UserHandler;
import com.ixvero.util.DateConverter;
import com.ixvero.util.InternalActivityAdapter;

import global.IxveRo.R;

import java.util.List;
import java.util.Map;

public class CallHisoryAdapter extends ArrayAdapter<StoredCall> {

	private User loginUser;
	private Map<Long, User> callUser;
	private Context context;
	private UserHandler userHandler;
	private int layoutResourceId;
	private double screenWidth;
	private double screenHeight;
	private UserDao userDao;
	

	public CallHisoryAdapter(Context context, int layoutResourceId,
			List<StoredCall> data, Map<Long, User> callUser,
			UserHandler userHandler, double screenWidth, double screenHeight, UserDao userDao) {
		super(context, layoutResourceId, data);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.callUser = callUser;
		this.layoutResourceId = layoutResourceId;
		loginUser = UserManager.getInstance().getUser();
		this.context = context;
		this.userHandler = userHandler;
		this.userDao = userDao;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		String operationDateStr;
		StoredCall item = getItem(position);
		String[] info;
		User contact;
		// The direction depends on whether the login user sent the call; for outgoing calls the
		// contact is the recipient, otherwise the sender.
		if (item.getFrom_username().contentEquals(loginUser.getUser_name())) {
			contact = callUser.get(item.getTo_id());
			// Direction and time are packed into one string and split on the comma below, e.g.
			// "Out,<time>" gives "Out" and the time; " In " keeps its spaces.
			operationDateStr = "Out," + DateConverter.formatToLocal(item.getLast_update());			
		} else {
			contact = callUser.get(item.getFrom_id());
			operationDateStr = " In ," + DateConverter.formatToLocal(item.getLast_update());			
		}
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		// A fresh row is inflated for every position and convertView is not reused.
		row = inflater.inflate(layoutResourceId, parent, false);

		ImageView callButton = (ImageView) row
				.findViewById(R.id.callHistory_call);
		callButton.setTag(contact);
		callButton.setOnClickListener(messageAndCallHandler);
		ImageView messageButton = (ImageView) row
				.findViewById(R.id.callHistory_message);
		messageButton.setOnClickListener(messageAndCallHandler);
		messageButton.setTag(contact);
		
		info = operationDateStr.split(",");
		String operationType = info[0];
		String operationDate = info[1];
		
		TextView callOperationTypeUI = (TextView) row
				.findViewById(R.id.callOperationType);
		callOperationTypeUI.setText(operationType);
		LinearLayout callDetailUI = (LinearLayout) row
				.findViewById(R.id.callDetail);
		// Widths and heights scale with the screen, e.g. a 480-wide screen gives a 264-pixel
		// detail area and a 72-pixel picture.
		callDetailUI.getLayoutParams().width = (int)(0.55*screenWidth);
		TextView contactUserUI = (TextView) row
				.findViewById(R.id.contactUser);
		contactUserUI.setText(contact.getUser_name()+","+contact.getCity_name());
		TextView contactTimeUI = (TextView) row
				.findViewById(R.id.contactTime);
		contactTimeUI.setText(operationDate);
		
		row.setTag(item);
		ImageView picture = (ImageView) row
				.findViewById(R.id.profilepicture);
		ProfileImageManager.loadUserProfileImage(picture, contact, userDao);
		picture.getLayoutParams().width = (int)(0.15*screenWidth);
		picture.getLayoutParams().height = (int)(0.125*screenHeight);
		
		return row;
	}

	private View.OnClickListener messageAndCallHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			User user = (User) v.getTag();
			// The call button delegates to InternalActivityAdapter with the hosting Activity; any
			// other tagged view opens a conversation.
			if (v.getId() == R.id.callHistory_call) {
				InternalActivityAdapter.call(user, loginUser, userHandler, (Activity) context);
			} else {
				// no conversation with oneself
				if (user.getId() == null ? loginUser.getId() != null : !user.getId().equals(loginUser.getId())) {
					Intent cv = new Intent("com.ixvero.activity.Convention");
					cv.putExtra("userid", user.getId());
					context.startActivity(cv);
				}
			}
		}

	};

}
