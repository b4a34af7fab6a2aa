/*
 * Shows a top-aligned, transparent, title-less dialog for editing one contact: a single choice
 * among Friends, Family, Work, Places or None, toggle icons for star, study and watch, and a
 * remove icon. onCreate inflates the layout and sizes the views against a 480-pixel-wide
 * reference. render copies a UserContact's flags into the views, and the two click listeners write
 * each change straight back into that same userContact. The remove icon only forwards to the
 * listener given through setRemoveListener, which onCreate reads, so it has to be set before the
 * dialog is first shown. render must run after onCreate because it reads the views, and it
 * installs the dismiss listener that saves userContact through userHandler.
 */
package com.ixvero.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvero.activity.BaseActivity;
import com.ixvero.entity.UserContact;
import com.ixvero.handler.UserHandler;

import global.IxveRo.R;

public class ContactSettingDialog extends Dialog {
	private CheckedTextView friendsGroup;
	private CheckedTextView familyGroup;
	private CheckedTextView workGroup;
	private CheckedTextView placesGroup;
	private CheckedTextView noneGroup;
	private ImageView starImageView;
	private ImageView studyImageView;
	private ImageView watchImageView;
	private ImageView removeContactImageView;
	private BaseActivity parent;
	/**
	 * Screen size in pixels supplied by the caller; widths scale by screenWidth/480 and row
	 * heights by a fraction of screenHeight.
	 */
	private double screenWidth;
	private double screenHeight;
	/**
	 * The contact being edited; each render call replaces it, the click listeners change it, and
	 * it is saved on dismiss.
	 */
	private UserContact userContact;
	private UserHandler userHandler;
	/**
	 * onCreate copies this onto the remove icon, so a later call to setRemoveListener does not
	 * reach a view that already exists.
	 */
	private View.OnClickListener removeListener;
	
	public ContactSettingDialog(Context context,double screenWidth,double screenHeight,UserContact userContact,UserHandler userHandler) {
		super(context);
		// The context must be a BaseActivity or this cast throws ClassCastException; the dismiss
		// listener uses it to show and hide the waiting indicator.
		parent = (BaseActivity)context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.userContact = userContact;
		this.userHandler = userHandler;
	}
	
	@Override
	  protected void onCreate(Bundle savedInstanceState)
	   {     
	        super.onCreate(savedInstanceState);    
	        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	        Window window = getWindow();
	        window.setAttributes(lp);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);      
	        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        // Tapping outside cancels the dialog, which also dismisses it and so triggers the save
	        // installed by render.
	        this.setCanceledOnTouchOutside(true);
	        this.getWindow().setGravity(Gravity.TOP);
	        setCanceledOnTouchOutside(true); 
	       
	        View view = this.getLayoutInflater().inflate(R.layout.profile_settings, null);
	        
	        // Horizontal padding scales from 10 pixels on a 480-pixel-wide screen, e.g. 15 pixels
	        // at 720 wide; vertical padding stays at 5 pixels.
	        view.setPadding((int) ((screenWidth/480)*10), 5, (int) ((screenWidth/480)*10), 5);
	        
	        LinearLayout profileSettingContainer = (LinearLayout)view.findViewById(R.id.profileSettingContainer);
	        
	        // The container is 400/480 of the screen width, e.g. 600 pixels at 720 wide.
	        profileSettingContainer.getLayoutParams().width = (int)((screenWidth/480)*400);
	        
	        profileSettingContainer.setPadding((int) ((screenWidth/480)*10), 5, 0, 5);
	        
	        noneGroup = (CheckedTextView) view.findViewById(R.id.profileSettingGroupNone);
	        // Each group row is 380/480 of the screen width and 4.375% of the screen height, e.g.
	        // 570 by 35 pixels on a 720 by 800 screen.
	        noneGroup.getLayoutParams().width = (int)((screenWidth/480)*380);
	        noneGroup.getLayoutParams().height = (int)(0.04375*screenHeight);
	        // onGroupClick matches this tag to decide which group becomes the only checked row.
	        noneGroup.setTag("None");
	        noneGroup.setOnClickListener(onGroupClick);
	        
	        friendsGroup = (CheckedTextView) view.findViewById(R.id.profileSettingGroupFriends);
	        friendsGroup.getLayoutParams().width = (int)((screenWidth/480)*380);
	        friendsGroup.getLayoutParams().height = (int)(0.04375*screenHeight);
	        friendsGroup.setTag("Friends");
	        friendsGroup.setOnClickListener(onGroupClick);
	      
	        
	        familyGroup = (CheckedTextView) view.findViewById(R.id.profileSettingGroupFamily);
	        familyGroup.getLayoutParams().width = (int)((screenWidth/480)*380);
	        familyGroup.getLayoutParams().height =  (int)(0.04375*screenHeight);
	        familyGroup.setTag("Family");
	        familyGroup.setOnClickListener(onGroupClick);
	        

	        workGroup = (CheckedTextView) view.findViewById(R.id.profileSettingGroupWork);
	        workGroup.getLayoutParams().width = (int)((screenWidth/480)*380);
	        workGroup.getLayoutParams().height = (int)(0.04375*screenHeight);
	        workGroup.setTag("Work");
	        workGroup.setOnClickListener(onGroupClick);

	        
	        placesGroup = (CheckedTextView) view.findViewById(R.id.profileSettingGroupPlaces);
	        placesGroup.getLayoutParams().width = (int)((screenWidth/480)*380);
	        placesGroup.getLayoutParams().height = (int)(0.04375*screenHeight);
	        placesGroup.setTag("Places");
	        placesGroup.setOnClickListener(onGroupClick);

	        
	        starImageView = (ImageView) view.findViewById(R.id.profileSettingStar);
	        // Each toggle icon stores three keyed tags: its active drawable id, its inactive
	        // drawable id and its current Boolean state. This lets onStartClick flip any of the
	        // icons without knowing which one it is.
	        starImageView.setTag(R.id.tag_selected_img, new Integer(R.drawable.profile_edit_star_active));
	        starImageView.setTag(R.id.tag_unselected_img, new Integer(R.drawable.profile_edit_star));
	        starImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(false));
	        // Star, study and watch share one listener, which tells them apart by view id.
	        starImageView.setOnClickListener(onStartClick);

	        
	        studyImageView = (ImageView) view.findViewById(R.id.profileSettingStudy);
	        studyImageView.setTag(R.id.tag_selected_img, new Integer(R.drawable.profile_edit_study_active));
	        studyImageView.setTag(R.id.tag_unselected_img, new Integer(R.drawable.profile_edit_study));
	        studyImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(false));
	        studyImageView.setOnClickListener(onStartClick);

	        
	        watchImageView = (ImageView) view.findViewById(R.id.profileSettingWatch);
	        watchImageView.setTag(R.id.tag_selected_img, new Integer(R.drawable.profile_edit_watch_active));
	        watchImageView.setTag(R.id.tag_unselected_img, new Integer(R.drawable.profile_edit_watch));
	        watchImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(false));
	        watchImageView.setOnClickListener(onStartClick);
	        
	        removeContactImageView = (ImageView) view.findViewById(R.id.profileSettingRemove);
	        removeContactImageView.setTag(R.id.tag_selected_img, new Integer(R.drawable.profile_edit_delete_active));
	        removeContactImageView.setTag(R.id.tag_unselected_img, new Integer(R.drawable.profile_edit_delete));
	        removeContactImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(false));
	        // Takes whatever removeListener holds at this moment; if setRemoveListener has not run
	        // yet, this is null and the icon gets no click handler.
	        removeContactImageView.setOnClickListener(this.removeListener);

	        this.setContentView(view);
	    
	     
	   }
	
	/**
	 * Loads a contact into the views. Each toggle icon gets its drawable and state tag from the
	 * matching flag, the remove icon is reset to inactive, and the group rows are checked from the
	 * four group flags.
	 */
	public void render(UserContact userContact)
	{
		this.userContact = userContact;
		int activeImgResId;
		int unActiveImgResId;
		if(userContact.getStar())
		{
			activeImgResId =  (Integer) starImageView.getTag(R.id.tag_selected_img);
			 starImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(true));
			 starImageView.setImageResource(activeImgResId);
		}
		else
		{
			unActiveImgResId =  (Integer) starImageView.getTag(R.id.tag_unselected_img);
			 starImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(false));
			 starImageView.setImageResource(unActiveImgResId);
		        
		}
		
		if(userContact.getStudy())
		{
			activeImgResId =  (Integer) studyImageView.getTag(R.id.tag_selected_img);
			studyImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(true));
			studyImageView.setImageResource(activeImgResId);
		}
		else
		{
			unActiveImgResId =  (Integer) studyImageView.getTag(R.id.tag_unselected_img);
			studyImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(false));
			studyImageView.setImageResource(unActiveImgResId);
		}
		if(userContact.getWatch())
		{
			activeImgResId =  (Integer) watchImageView.getTag(R.id.tag_selected_img);
			watchImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(true));
			watchImageView.setImageResource(activeImgResId);
		}
		else
		{
			unActiveImgResId =  (Integer) watchImageView.getTag(R.id.tag_unselected_img);
			 watchImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(false));
			 watchImageView.setImageResource(unActiveImgResId);
		}
		removeContactImageView.setTag(R.id.tag_custom_checkbox_value, new Boolean(false));
		removeContactImageView.setImageResource(R.drawable.profile_edit_delete);
		friendsGroup.setChecked(userContact.getFriends());
		familyGroup.setChecked(userContact.getFamily());
		workGroup.setChecked(userContact.getWork());
		placesGroup.setChecked(userContact.getPlaces());
		// None is checked only when all four group flags are false; if more than one flag is true,
		// several rows show checked until the user picks one.
		noneGroup.setChecked((!userContact.getFriends() && !userContact.getFamily() && !userContact.getWork() && !userContact.getPlaces()));
		
		// Each render replaces the dismiss listener. On dismiss, the current userContact,
		// including edits made through the listeners, is sent to updateUserContact between
		// showWaiting and hideWaiting.
		setOnDismissListener(new OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface arg0) {
	        	parent.showWaiting();
	        	Log.v("ContactSettingDialog.this.userContact",String.valueOf(ContactSettingDialog.this.userContact)+"");
	        	userHandler.updateUserContact(ContactSettingDialog.this.userContact);
	        	parent.hideWaiting();
	        }
	    });
	}
	
	public void setRemoveListener(View.OnClickListener listenerClick)
	{
		this.removeListener = listenerClick;
	}
	/**
	 * Makes the tapped group the single checked row and mirrors that choice into userContact's
	 * four flags; choosing None clears all four. Tapping a row that is already checked does
	 * nothing, so a row can only be cleared by choosing another one.
	 */
	private View.OnClickListener onGroupClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {			
			CheckedTextView checkedTextView = (CheckedTextView)view;
			if(!checkedTextView.isChecked())
			{
				String tag = view.getTag().toString();				
				if("Friends".equals(tag))
				{
					 friendsGroup.setChecked(true);
					 familyGroup.setChecked(false);
					 workGroup.setChecked(false);
					 placesGroup.setChecked(false);
					 noneGroup.setChecked(false);
					 userContact.setFriends(true);
					 userContact.setFamily(false);
					 userContact.setWork(false);
					 userContact.setPlaces(false);
				}
				else if("Work".equals(tag))
				{
					 friendsGroup.setChecked(false);
					 familyGroup.setChecked(false);
					 workGroup.setChecked(true);
					 placesGroup.setChecked(false);
					 noneGroup.setChecked(false);
					 userContact.setFriends(false);
					 userContact.setFamily(false);
					 userContact.setWork(true);
					 userContact.setPlaces(false);
				}
				else if("Family".equals(tag))
				{
					 friendsGroup.setChecked(false);
					 familyGroup.setChecked(true);
					 workGroup.setChecked(false);
					 placesGroup.setChecked(false);
					 noneGroup.setChecked(false);
					 userContact.setFriends(false);
					 userContact.setFamily(true);
					 userContact.setWork(false);
					 userContact.setPlaces(false);
				}
				else if("Places".equals(tag))
				{
					 friendsGroup.setChecked(false);
					 familyGroup.setChecked(false);
					 workGroup.setChecked(false);
					 placesGroup.setChecked(true);
					 noneGroup.setChecked(false);
					 userContact.setFriends(false);
					 userContact.setFamily(false);
					 userContact.setWork(false);
					 userContact.setPlaces(true);
				}
				else if("None".equals(tag))
				{
					 friendsGroup.setChecked(false);
					 familyGroup.setChecked(false);
					 workGroup.setChecked(false);
					 placesGroup.setChecked(false);
					 noneGroup.setChecked(true);
					 userContact.setFriends(false);
					 userContact.setFamily(false);
					 userContact.setWork(false);
					 userContact.setPlaces(false);
				}
			}
		}
	};
	
	/**
	 * Flips a toggle icon using its tags. selected is the state before the tap, so the icon swaps
	 * to the other drawable and the tag takes the opposite value.
	 */
	private View.OnClickListener onStartClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			boolean selected = (Boolean) view.getTag(R.id.tag_custom_checkbox_value);
			int imgResId;
			if(selected)
			{
				imgResId =  (Integer) view.getTag(R.id.tag_unselected_img);
				view.setTag(R.id.tag_custom_checkbox_value, new Boolean(false));
				((ImageView) view).setImageResource(imgResId);

			}
			else
			{
				imgResId =  (Integer) view.getTag(R.id.tag_selected_img);
				view.setTag(R.id.tag_custom_checkbox_value, new Boolean(true));
				((ImageView) view).setImageResource(imgResId);
			}
			// The contact flag is set to !selected, which is the new state; e.g. a star that was
			// off turns on and setStar(true) is called. Views whose id is not listed here only
			// change their icon.
			switch(view.getId())
			{
				case R.id.profileSettingStar:
					userContact.setStar(!selected);
					break;
				case R.id.profileSettingStudy:
					userContact.setStudy(!selected);
					break;
				case R.id.profileSettingWatch:
					userContact.setWatch(!selected);
					break;
			}
		}
	 };
}
