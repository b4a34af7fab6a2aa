// Stand-in for the loopj smart-image-view library, which no registry serves: an ImageView that
// shows the picture at a web address, loaded off the UI thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the picture at url: at once when it is in memory, else once a background thread
	 * has fetched it. Nothing changes when it cannot be loaded.
	 */
	public void setImageUrl(String url) {
		final WebImage image = new WebImage(url);
		Bitmap cached = image.getCachedBitmap();
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		// Each call starts its own thread and an earlier call for this view is not cancelled,
		// unlike the library, which cancels the view's previous task.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = image.getBitmap();
				if (bitmap != null) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				}
			}
		}, "SmartImageView").start();
	}
}
