/*
 * Lets the user post a status text, passed in the launching intent's "status" extra, to Twitter
 * through Twitterapp. One button does two jobs: when no access token is stored it starts
 * authorization, and otherwise it posts the edited text. The login listener relabels the button
 * once authorization completes. Posting runs on a worker thread, which reports the outcome to
 * mHandler as code 0 or 1 so the toast is shown on the handler's thread.
 */
package com.ixvero.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import global.IxveRo.R;

public class Twittermain extends Activity {
	private Twitterapp mTwitter;
	Button twitterButton;
	private final static String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	private final static String twitter_secret_key = "YOUR_TWITTER_CONSUMER_SECRET";
	 /**
	  * Created with the activity, so it handles messages on that thread; code 0 means the update
	  * succeeded and any other code means it failed.
	  */
	 private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	String result=msg.what==0?"Posted to Twitter":"Post to Twitter failed";
	            Toast.makeText(Twittermain.this, result, Toast.LENGTH_SHORT).show();
	        }
	    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twittermain_view);
		Bundle bundle=getIntent().getExtras();
		// getExtras() must return a bundle here, because an intent without extras makes this line
		// fail.
		String textToPost=bundle.getString("status");
		final EditText statusText=(EditText) findViewById(R.id.editText1);
		statusText.setText(textToPost);
		mTwitter = new Twitterapp(this, twitter_consumer_key,twitter_secret_key);
		mTwitter.setListener(mTwLoginDialogListener);
		twitterButton=(Button) findViewById(R.id.button1);
		// When a token already exists, the button keeps the text from the layout; otherwise it
		// asks the user to connect first.
		if(!mTwitter.hasAccessToken()){
			twitterButton.setText("Connect to Twitter");
		}
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mTwitter.hasAccessToken())
				{
					String review=statusText.getText().toString();
					// Empty text is ignored, so a click with a blank field does nothing.
					if(!review.equals("")){
					postReview(review);
					postToTwitter(review);
					}
				}else
				{
					mTwitter.authorize();
				}
			}
		});
		
	}
	private final Twitterapp.TwDialogListener mTwLoginDialogListener =new Twitterapp.TwDialogListener() {
		        @Override
		        public void onComplete(String value) {
		            String username = mTwitter.getUsername();
		            username=(username.equals("")) ? "No Name" : username;	            
		            Toast.makeText(Twittermain.this, "Connected to Twitter as " + username,Toast.LENGTH_LONG).show();
		            twitterButton.setText("Update");
		        }

		        @Override
		        public void onError(String value) {
		            Toast.makeText(Twittermain.this, "Twitter connection failed", Toast.LENGTH_LONG).show();
		        }
		    };
	private void postReview(String review) {
		Toast.makeText(this, "posting to twitter", Toast.LENGTH_SHORT).show();
		
		
	}

	private void postToTwitter(final String review){
		new Thread(){
			@Override
			public void run() {
				int what=0;
    	        try{
    	        	mTwitter.updateStatus(review);
    	        } catch(Exception ex){
    	        	// String.valueOf turns a null message into the text "null", so the contains
    	        	// check below cannot throw.
    	        	String message = String.valueOf(ex.getMessage());
    	        	Log.v("saf", message);
    	        	if(message.contains("Could not authenticate with OAuth"))
    	        	{
    	        		// Dropping the token makes hasAccessToken() false, so the next button
    	        		// click starts authorization again instead of posting.
    	        		mTwitter.resetAccessToken();
    	        	}
    	        	what=1;
    	        }
    	        // The result code goes through mHandler so the toast is shown on the handler's
    	        // thread rather than on this worker thread.
    	        mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
    }
}
