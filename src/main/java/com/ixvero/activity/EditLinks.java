/*
 * Lets the signed-in user edit their profile links. onCreate reads the user's stored links once
 * into userLinks and fills the five fixed fields by matching link names. myClickHandler reads
 * every field, adds a scheme where one is missing, and posts one request per non-empty field to
 * the same endpoint. It reuses userLinks to send either the stored link's id or "0". Both the
 * click handler and back navigation then open the MyProfile screen for the same user and finish
 * this activity.
 */
package com.ixvero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvero.entity.UserLink;
import com.ixvero.util.HttpUtility;

import global.IxveRo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditLinks extends BaseActivity {

	/**
	 * Each of the five fixed fields pairs with one literal link name ("facebook", "twitter",
	 * "youtube", "linkedin", "mysite"), used both when filling the field and when posting it.
	 */
	EditText facebook;
	EditText twitter;
	EditText youtube;
	EditText linkedin;
	EditText mysite;
	/**
	 * more_title and more_link describe one extra link with a free name; onCreate never fills them
	 * from stored links, so they start empty each time.
	 */
	EditText more_title;
	EditText more_link;
	
	Button done;
	/**
	 * Snapshot of the user's links taken in onCreate; myClickHandler reads it to find existing
	 * link ids, so it is not refreshed after posting.
	 */
	private List<UserLink> userLinks;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_links);
		
		facebook = (EditText) findViewById(R.id.facebook_link);
		twitter = (EditText) findViewById(R.id.twitter_link);
		youtube = (EditText) findViewById(R.id.youtube_link);
		linkedin = (EditText) findViewById(R.id.linkedin_link);
		mysite = (EditText) findViewById(R.id.mysite_link);
		
		more_title = (EditText) findViewById(R.id.more_title);
		more_link = (EditText) findViewById(R.id.more_link);
		
		done = (Button) findViewById(R.id.done);
		
		// The result is iterated directly in the loop below and again in myClickHandler, so this
		// call must not return null.
		userLinks = getUserHandler().GetUserLinks(getLoginUser().getId().toString());
		
		// The whole list is scanned with no break, so if two stored links share a name, the later
		// one's URL is the one left in the field.
		for(int i = 0 ; i < userLinks.size() ; i ++){
			if("facebook".equals(userLinks.get(i).getLinkname())){
				facebook.setText(userLinks.get(i).getLink_url());
			}
			if("twitter".equals(userLinks.get(i).getLinkname())){
				twitter.setText(userLinks.get(i).getLink_url());
			}
			if("youtube".equals(userLinks.get(i).getLinkname())){
				youtube.setText(userLinks.get(i).getLink_url());
			}
			if("linkedin".equals(userLinks.get(i).getLinkname())){
				linkedin.setText(userLinks.get(i).getLink_url());
			}
			if("mysite".equals(userLinks.get(i).getLinkname())){
				mysite.setText(userLinks.get(i).getLink_url());
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		// Implicit intent by action string; userid is the login id parsed to a long, which throws
		// NumberFormatException if the id's string form is not numeric.
		Intent profileScreen = new Intent("com.ixvero.activity.MyProfile");
    	profileScreen.putExtra("userid",Long.parseLong(getLoginUser().getId().toString()));
    	profileScreen.putExtra("flag", 1);

		startActivity(profileScreen);
		// Finishing removes this screen from the back stack, so backing out of the profile does
		// not return here.
		EditLinks.this.finish();
		return;
	}
	
	/**
	 * Each non-empty link becomes its own POST, in the order facebook, twitter, youtube, linkedin,
	 * mysite, then the extra link. The value returned by Post_url is never read, so the profile
	 * screen opens whether or not the posts succeeded.
	 */
	public void myClickHandler(View target) {
		final String url_header = "http://";
		final String url_header_s = "https://";
		
		String facebook_link = facebook.getText().toString();
		if(!facebook_link.equals("") && !facebook_link.startsWith(url_header) && !facebook_link.startsWith(url_header_s)){
			facebook_link = url_header + facebook_link;
		}
		
		String twitter_link = twitter.getText().toString();
		if(!twitter_link.equals("") && !twitter_link.startsWith(url_header) && !twitter_link.startsWith(url_header_s)){
			twitter_link = url_header + twitter_link;
		}
		
		String youtube_link = youtube.getText().toString();
		if(!youtube_link.equals("") && !youtube_link.startsWith(url_header) && !youtube_link.startsWith(url_header_s)){
			youtube_link = url_header + youtube_link;
		}
		
		String linkedin_link = linkedin.getText().toString();
		if(!linkedin_link.equals("") && !linkedin_link.startsWith(url_header) && !linkedin_link.startsWith(url_header_s)){
			linkedin_link = url_header + linkedin_link;
		}
		
		String mysite_link = mysite.getText().toString();
		if(!mysite_link.equals("") && !mysite_link.startsWith(url_header) && !mysite_link.startsWith(url_header_s)){
			mysite_link = url_header + mysite_link;
		}
		
		// Only the extra link's URL is given a scheme; its title is sent exactly as typed.
		String more_title_l = more_title.getText().toString();
		String more_link_l = more_link.getText().toString();
		if(!more_link_l.equals("") && !more_link_l.startsWith(url_header) && !more_link_l.startsWith(url_header_s)){
			more_link_l = url_header + more_link_l;
		}
		
		// Every request goes to this one endpoint; link_id tells it which stored link, if any, the
		// post refers to.
		String post_url = HttpUtility.BaseURL + "api/updateuserlink.php";
		// Local time formatted with a 24-hour clock; Locale.US keeps the digits ASCII whatever the
		// device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		
		// A field left empty sends nothing, so clearing a field does not remove the stored link.
		if(!facebook_link.equals("")){
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			int flag_link_id = 0;
			// Adds one link_id pair for every stored link named "facebook", so the flag only
			// records that at least one matched.
			for(int i = 0 ; i < userLinks.size() ; i ++){
				if("facebook".equals(userLinks.get(i).getLinkname())){
					flag_link_id = 1;
					//user already has this link add it first
					valuePairs.add(new BasicNameValuePair("link_id", userLinks.get(i).getId().toString()));
				}
			}
			if(flag_link_id == 0){//user does not have this link => insert it
				valuePairs.add(new BasicNameValuePair("link_id", "0"));
			}
			// Every request carries the login user's id and password next to the link data.
			valuePairs.add(new BasicNameValuePair("user_id", getLoginUser().getId().toString()));
			valuePairs.add(new BasicNameValuePair("password", getLoginUser().getPassword().toString()));
			valuePairs.add(new BasicNameValuePair("link_name", "facebook"));
			valuePairs.add(new BasicNameValuePair("link_url", facebook_link));

			// A new Date is taken for each request, so posts from one click can carry different
			// timestamps.
			valuePairs.add(new BasicNameValuePair("last_update", ""
					+ sdf.format(new Date())));
			
			HttpUtility.Post_url(post_url, valuePairs);
		}
		
		// Same upsert as the facebook block, with link_name "twitter".
		if(!twitter_link.equals("")){
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			int flag_link_id = 0;
			for(int i = 0 ; i < userLinks.size() ; i ++){
				if("twitter".equals(userLinks.get(i).getLinkname())){
					flag_link_id = 1;
					//user already has this link add it first
					valuePairs.add(new BasicNameValuePair("link_id", userLinks.get(i).getId().toString()));
				}
			}
			if(flag_link_id == 0){//user does not have this link => insert it
				valuePairs.add(new BasicNameValuePair("link_id", "0"));
			}
			valuePairs.add(new BasicNameValuePair("user_id", getLoginUser().getId().toString()));
			valuePairs.add(new BasicNameValuePair("password", getLoginUser().getPassword().toString()));
			valuePairs.add(new BasicNameValuePair("link_name", "twitter"));
			valuePairs.add(new BasicNameValuePair("link_url", twitter_link));

			valuePairs.add(new BasicNameValuePair("last_update", ""
					+ sdf.format(new Date())));
			
			HttpUtility.Post_url(post_url, valuePairs);
		}
		
		// Same upsert as the facebook block, with link_name "youtube".
		if(!youtube_link.equals("")){
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			int flag_link_id = 0;
			for(int i = 0 ; i < userLinks.size() ; i ++){
				if("youtube".equals(userLinks.get(i).getLinkname())){
					flag_link_id = 1;
					//user already has this link add it first
					valuePairs.add(new BasicNameValuePair("link_id", userLinks.get(i).getId().toString()));
				}
			}
			if(flag_link_id == 0){//user does not have this link => insert it
				valuePairs.add(new BasicNameValuePair("link_id", "0"));
			}
			valuePairs.add(new BasicNameValuePair("user_id", getLoginUser().getId().toString()));
			valuePairs.add(new BasicNameValuePair("password", getLoginUser().getPassword().toString()));
			valuePairs.add(new BasicNameValuePair("link_name", "youtube"));
			valuePairs.add(new BasicNameValuePair("link_url", youtube_link));

			valuePairs.add(new BasicNameValuePair("last_update", ""
					+ sdf.format(new Date())));
			
			HttpUtility.Post_url(post_url, valuePairs);
		}
		
		// Same upsert as the facebook block, with link_name "linkedin".
		if(!linkedin_link.equals("")){
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			int flag_link_id = 0;
			for(int i = 0 ; i < userLinks.size() ; i ++){
				if("linkedin".equals(userLinks.get(i).getLinkname())){
					flag_link_id = 1;
					//user already has this link add it first
					valuePairs.add(new BasicNameValuePair("link_id", userLinks.get(i).getId().toString()));
				}
			}
			if(flag_link_id == 0){//user does not have this link => insert it
				valuePairs.add(new BasicNameValuePair("link_id", "0"));
			}
			valuePairs.add(new BasicNameValuePair("user_id", getLoginUser().getId().toString()));
			valuePairs.add(new BasicNameValuePair("password", getLoginUser().getPassword().toString()));
			valuePairs.add(new BasicNameValuePair("link_name", "linkedin"));
			valuePairs.add(new BasicNameValuePair("link_url", linkedin_link));

			valuePairs.add(new BasicNameValuePair("last_update", ""
					+ sdf.format(new Date())));
			
			HttpUtility.Post_url(post_url, valuePairs);
		}
		
		// Same upsert as the facebook block, with link_name "mysite".
		if(!mysite_link.equals("")){
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			int flag_link_id = 0;
			for(int i = 0 ; i < userLinks.size() ; i ++){
				if("mysite".equals(userLinks.get(i).getLinkname())){
					flag_link_id = 1;
					//user already has this link add it first
					valuePairs.add(new BasicNameValuePair("link_id", userLinks.get(i).getId().toString()));
				}
			}
			if(flag_link_id == 0){//user does not have this link => insert it
				valuePairs.add(new BasicNameValuePair("link_id", "0"));
			}
			valuePairs.add(new BasicNameValuePair("user_id", getLoginUser().getId().toString()));
			valuePairs.add(new BasicNameValuePair("password", getLoginUser().getPassword().toString()));
			valuePairs.add(new BasicNameValuePair("link_name", "mysite"));
			valuePairs.add(new BasicNameValuePair("link_url", mysite_link));

			valuePairs.add(new BasicNameValuePair("last_update", ""
					+ sdf.format(new Date())));
			
			HttpUtility.Post_url(post_url, valuePairs);
		}
		
		// Sent only when both title and URL are non-empty. The title becomes link_name, and unlike
		// the fixed links no link_id pair is added, so userLinks is not consulted.
		if(!more_title_l.equals("") && !more_link_l.equals("")){
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("user_id", getLoginUser().getId().toString()));
			valuePairs.add(new BasicNameValuePair("password", getLoginUser().getPassword().toString()));
			valuePairs.add(new BasicNameValuePair("link_name", more_title_l));
			valuePairs.add(new BasicNameValuePair("link_url", more_link_l));

			valuePairs.add(new BasicNameValuePair("last_update", ""
					+ sdf.format(new Date())));
			
			HttpUtility.Post_url(post_url, valuePairs);
		}
		
		// Reached only after every Post_url call above has returned; the extras match
		// onBackPressed.
		Intent profileScreen = new Intent("com.ixvero.activity.MyProfile");
    	profileScreen.putExtra("userid",Long.parseLong(getLoginUser().getId().toString()));
    	profileScreen.putExtra("flag", 1);

		startActivity(profileScreen);
		EditLinks.this.finish();
		
	}
}
