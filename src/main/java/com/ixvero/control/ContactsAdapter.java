/*
 * Builds list rows for User contacts, each with a scaled profile picture, two lines of text, and
 * call and message icons. getView inflates a fresh row on every call and sizes it from the screen
 * dimensions. It then binds the contact to the icons through their tags, fills the text through
 * renderUserBasic and hands the picture to ProfileImageManager. The RenderType set by
 * setRenderType decides which field leads the first line; the default is IxveroId.
 */
package com.ixvero.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.entity.User;
import com.ixvero.entity.UserDao;
import com.ixvero.entity.UserManager;
import com.ixvero.handler.ProfileImageManager;
import com.ixvero.handler.UserHandler;
import com.ixvero.util.InternalActivityAdapter;

import global.IxveRo.R;

import java.util.List;

public class ContactsAdapter extends ArrayAdapter<User> {
	private  int layoutResourceId;
	private Context context;	
	private double screenWidth;	
	private double screenHeight;
	public enum RenderType{
		IxveroId, Name,Location,NetWork
	};
	private UserHandler userHandler;
	private UserDao userDao;
	/**
	 * renderUserBasic reads this for each row; rows already built keep their text until the list
	 * redraws.
	 */
	private RenderType renderType = RenderType.IxveroId;
	
	public ContactsAdapter(Context context, int layoutResourceId,List<User> objects,UserHandler userHandler
			,double screenWidth, double screenHeight,UserDao userDao) {
		super(context, layoutResourceId, objects);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.userHandler = userHandler;
		this.userDao = userDao;
	}

	public void setRenderType(RenderType renderType) {
		this.renderType = renderType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User contact = getItem(position);	
		// The context must be an Activity, since it is cast here for its inflater and again in the
		// call listener.
		LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);
        
        ImageView profilePic = (ImageView)row.findViewById(R.id.profilepicture);
        // The picture is 15% of the screen width and 12.5% of its height; the text block below
        // takes 55% of the width.
        profilePic.getLayoutParams().width =  (int)(0.15*screenWidth); 
        profilePic.getLayoutParams().height =  (int)(0.125*screenHeight);
        LinearLayout userBasic = (LinearLayout)row.findViewById(R.id.userBasicLayout);
        ImageView call = (ImageView)row.findViewById(R.id.contacts_call);
        // The contact is stored in the tag so the listener reads this row's own user at click
        // time.
        call.setTag(contact);
        call.setOnClickListener(
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						User callTo = (User)view.getTag();
						InternalActivityAdapter.call(callTo,UserManager.getInstance().getUser(),userHandler,(Activity) context);
					}
				}
        		);
        userBasic.getLayoutParams().width =  (int)(0.55*screenWidth);
        ImageView message = (ImageView)row.findViewById(R.id.contacts_message);
        message.setTag(contact);
        message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				User messageTo = (User)view.getTag();
				// Messaging the current user is skipped. For any other user, an implicit intent
				// with the Convention action is started, carrying the user's id as the userid
				// extra.
				if(messageTo.getId() !=  UserManager.getInstance().getUser().getId() )
				{
					Intent conventionScreen = new Intent("com.ixvero.activity.Convention");
					conventionScreen.putExtra("userid", messageTo.getId());
					context.startActivity(conventionScreen);
				}
			}
		});        
        renderUserBasic(contact,row);
        ProfileImageManager.loadUserProfileImage(profilePic, contact, this.userDao);
       
        
        return row;
	}
	
	/**
	 * Writes both text lines as HTML, so the bold first line and the line break in the second line
	 * render.
	 */
	private void renderUserBasic(User contact,View row)
	{
		TextView frirstRow = (TextView)row.findViewById(R.id.userBasicFirstRow);
		
		TextView secondRow = (TextView)row.findViewById(R.id.userBasicSecRow);
				
		String frirstRowText = "";
		String secondRowText = "";
		String name="";
		
		// First and last name are each skipped when null, empty or the literal text null. E.g.
		// first name Ana with last name null gives Ana, and a last name alone gives that name with
		// a leading space.
		if(contact.getFirst_name() != null && !"".equals(contact.getFirst_name()) && !"null".equals(contact.getFirst_name()) )
		{
			name = contact.getFirst_name();
		}
		if(contact.getLast_name() != null && !"".equals(contact.getLast_name())  && !"null".equals(contact.getLast_name()))
		{
			name += " " + contact.getLast_name();
		}
		// When neither name part is usable, the fixed fallback text is shown instead.
		if("".equals(name))
		{
			name = "Unkown name";
		}
		
		
		if(renderType == RenderType.IxveroId)
		{
			frirstRowText =  "<b>" + contact.getUser_name() + "</b>" ;
			secondRowText = name + "<br/>" +  
				contact.getCity_name() + "," + contact.getCountry_name() ;
			
		}
		else if(renderType == RenderType.Name)
		{
			frirstRowText =  "<b>" + name + "</b>" ;
			secondRowText =  contact.getUser_name()  + "<br/>" + 
				contact.getCity_name() + "," + contact.getCountry_name() ;
		}
		else if(renderType == RenderType.Location)
		{
			frirstRowText =  "<b>" + contact.getCity_name() + "," + contact.getCountry_name()+ "</b>" ;
			secondRowText =  contact.getUser_name()  + "<br/>" + 
				name;
		}
		else if(renderType == RenderType.NetWork)
		{
			String network ="";
			// Network mode puts the carrier and a comma before the user name only when the carrier
			// passes the same null, empty and null-text check.
			if(contact.getCarrier_name() != null && !"".equals(contact.getCarrier_name()) && 
					!"null".equals(contact.getCarrier_name()))
			{
				network = contact.getCarrier_name() + "," ;
			}
			frirstRowText =  "<b>" + network + contact.getUser_name() + "</b>" ;
			secondRowText =  name  + "<br/>" + 
				contact.getCity_name() + "," + contact.getCountry_name() ;
		}
		
		frirstRow.setText(Html.fromHtml(frirstRowText));    
		secondRow.setText(Html.fromHtml(secondRowText));
	}
}
