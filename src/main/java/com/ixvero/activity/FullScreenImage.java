/*
 * Shows one image full screen from the "image_url" extra and offers a menu-key dialog to save it
 * to the gallery. onCreate starts DownloadFileFromURL: it shows the waiting indicator, hands the
 * URL through its background step unchanged, then gives it to the SmartImageView and hides the
 * indicator. Saving reads the view's drawing cache, so it stores what is currently drawn and does
 * not download the image again.
 */
package com.ixvero.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;

import global.IxveRo.R;

import java.net.URL;

public class FullScreenImage extends BaseActivity implements View.OnTouchListener {
	SmartImageView imageView;

	Bitmap bmp = null;
	URL url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image);

		imageView = (SmartImageView) findViewById(R.id.full_image_view);
		
		Intent i           = getIntent();
		// getExtras returns null for an intent with no extras, so this screen must be started with
		// an "image_url" extra or it fails here.
		String image_url     = i.getExtras().getString("image_url");
		Log.v("image_url", image_url);
		new DownloadFileFromURL().execute(image_url);
  		 
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		// Only the menu key is handled; every other key falls through to the default handling.
		switch(keycode) {
		    case KeyEvent.KEYCODE_MENU:
		    	//Save image functionality
			     AlertDialog.Builder builder = new AlertDialog.Builder(this);
			     builder.setTitle("Save Image").setCancelable(
			       true)
			       .setPositiveButton("Save",
			         new DialogInterface.OnClickListener() {
			          public void onClick(
			            DialogInterface dialog,
			            int id) {
			           
			        	  //image save
			        	    imageView.setDrawingCacheEnabled(true);
			        		Bitmap bitmap = imageView.getDrawingCache();

			        			// insertImage(..) of MediaStore saves
			        			// the image in the gallery
			        		try {
			        			// insertImage answers null when the image could not be stored.
			        			String saved = MediaStore.Images.Media
			        										.insertImage(
			        												FullScreenImage.this
			        														.getContentResolver(),
			        												bitmap, null,
			        												null);
			        			Toast toast = Toast.makeText(FullScreenImage.this.getApplicationContext(), saved != null ? "Image saved!" : "Image could not be saved", Toast.LENGTH_LONG);
			        			toast.show();
			        				
			        		}
			        		catch (Exception e) {
			        			// Any exception from insertImage is logged and reported with the
			        			// same failure toast used for a null result.
			        			Log.w("FullScreenImage", e
		        											.toString());
			        			Toast.makeText(FullScreenImage.this.getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
		        									}

			           // The dialog is closed whether the save worked or not.
			           dialog.cancel();
			          }
			         })
			       .setNegativeButton("Cancel",
			         new DialogInterface.OnClickListener() {
			          public void onClick(
			            DialogInterface dialog,
			            int id) {


			           dialog.cancel();
			          }
			         });
			     builder.show();
			     return true;
		    default:
		        return super.onKeyDown(keycode, e);
		}
	}

	/**
	 * Async Task that hands the image URL to the image view
	 * */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread show the waiting indicator
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground runs; it is hidden in onPostExecute.
			showWaiting();
		}

		/**
		 * Passes the URL through to onPostExecute
		 * */
		 protected String doInBackground(String... f_url) {

		 	Log.v("f_url", f_url[0]);
		 	// Nothing is downloaded here; the first URL goes straight to onPostExecute, and
		 	// fetching is left to setImageUrl.
		 	return f_url[0];
		 }

		protected void onProgressUpdate(String... progress) {
			
			
		}

		/**
		 * After completing background task load the image and hide the waiting indicator
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			

				
			Log.v("file_url", file_url);
				imageView.setImageUrl(file_url);
		 	// Hidden as soon as the URL is handed over, not when the image has finished loading.
		 	hideWaiting();
		 	

		}

	}

}
