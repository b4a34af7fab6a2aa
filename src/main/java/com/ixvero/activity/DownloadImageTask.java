/*
 * Loads a user's profile picture bytes off the UI thread and applies them on it. The background
 * step reuses bytes the user already holds, or downloads them from the server address joined with
 * the user's picture path. The UI step stores the bytes on the user, then either refreshes a list
 * adapter or scales the image into one ImageView and caches it, rounding the corners if a radius
 * is set. Finally it updates the user through the DAO. Each execution handles one user, passed as
 * the first execute argument.
 */
package com.ixvero.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvero.entity.User;
import com.ixvero.entity.UserDao;
import com.ixvero.handler.ProfileImageManager;

import global.IxveRo.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<User, Void, byte[]> {
	final private static String TAG = "DownloadImagesTask";
	private final static String LogTag = "DownloadImageTask";
	private final static int IO_BUFFER_SIZE = 4 * 1024;
	/**
	 * Set in doInBackground and read in onPostExecute, so one instance serves one execution.
	 */
	private User user = null;
	private ImageView imageView = null;
	private String serverAddress;
	private BaseAdapter adapter;
	private UserDao userDao;

	/**
	 * Used for list rows, where the adapter is refreshed once the bytes are stored on the user.
	 */
	public DownloadImageTask(BaseAdapter adapter, UserDao userDAO, String serverAddress) {
	    this.adapter = adapter;			
	    this.userDao = userDAO;
	    this.serverAddress = serverAddress;
	}
	
	/**
	 * Used for a single view, reading the server address from the view's context resources.
	 */
	public DownloadImageTask(ImageView imageView, UserDao userDAO) {
	    this.imageView = imageView;			
	    this.serverAddress = imageView.getContext().getText(R.string.server_address).toString();
	    this.userDao = userDAO;
	}

	@Override
	protected byte[] doInBackground(User... users) {
        byte[] b = null;
        user = users[0];
               
        // Bytes already held take priority. An empty picture path gives null, so onPostExecute
        // does nothing.
        if (user.getProfile_image() != null && user.getProfile_image().length != 0) {               
        	b = user.getProfile_image();
        }               
        else if (user.getProfile_picture().length() > 0) {
        	b = download_Image(serverAddress + user.getProfile_picture());
        }        	
      
		return b;
	}

	@Override
	protected void onPostExecute(byte[] arg) {
		// Any exception after this point is logged, and userDao.update is then skipped.
		if (arg != null)  {
			try {
				user.setProfile_image(arg);

				if (adapter != null) {				
					adapter.notifyDataSetChanged();
				}
				
				if (imageView != null) {	
					Bitmap bmp = BitmapFactory.decodeByteArray(user.getProfile_image(), 0, user.getProfile_image().length);
					// optional corner radius stored in the view's tag
					Object pixelObj = imageView.getTag("pixel".hashCode()) ;
					int pixel = 0;
					if (pixelObj != null) {
						try {
							pixel = Integer.parseInt(pixelObj.toString());
						} catch (Exception ex) {
							
						}						
					}

					Bitmap profileImg;
	            	if (pixel != 0) {
	            		// The bitmap is scaled with filtering to the view's layout width and
	            		// height before rounding.
	            		profileImg = ProfileImageManager.getRoundedCornerBitmap( Bitmap.createScaledBitmap(bmp, imageView.getLayoutParams().width, imageView.getLayoutParams().height, true), pixel	);
	            	}
	            	else {
	            		profileImg = Bitmap.createScaledBitmap(bmp, imageView.getLayoutParams().width, 
	    					imageView.getLayoutParams().height, true);	            		
	            	}
		            imageView.setImageBitmap(profileImg);
		            ProfileImageManager.setUserProfileImage(profileImg, user.getId());	
		            // Scaling to the same size hands back bmp itself, which the view now shows.
		            if (profileImg != bmp)
		            	bmp.recycle();  
				}		
				userDao.update(user);		
			}
			catch (Exception ex) {
				Log.e(LogTag , "Download image error: " + ex.getMessage());
			}		
		}						
	}
	
    private byte[] download_Image(String url) 
    {     
         InputStream in = null;
         BufferedOutputStream out = null; 
         ByteArrayOutputStream dataStream = null;
         byte[] buffer = null;

         // Any IOException leaves buffer null, so the caller sees the same result as having no
         // picture.
         try {
                Log.i(TAG, url);
                in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

                
          		dataStream = new ByteArrayOutputStream();
          		out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);                      		
          		copy(in, out);
          		// Flushing pushes the bytes still held in out's buffer into dataStream; without
          		// it, toByteArray could miss the final partial buffer.
          		out.flush();    
          		buffer = dataStream.toByteArray();
         } catch (IOException e) {
                Log.e(TAG, "Could not load Bitmap from: " + url);
         } finally {
         	closeStream(dataStream);
            closeStream(in);
            closeStream(out);
         }
         return buffer;
    }
    private void closeStream(Closeable stream) {
       if (stream != null) {
              try {
                     stream.close();
              } catch (IOException e) {
                     android.util.Log.e(TAG, "Could not close stream", e);
              }
       }
    }

    /**
     * Reads up to 4096 bytes per pass and writes only the count read, until end of stream returns
     * -1.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
       byte[] b = new byte[IO_BUFFER_SIZE];
       int read;
       while ((read = in.read(b)) != -1) {
              out.write(b, 0, read);
       }
    }
}
