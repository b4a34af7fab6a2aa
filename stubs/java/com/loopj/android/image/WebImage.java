// Stand-in for the loopj smart-image-view library, which no registry serves: a picture at a web
// address, fetched once and then kept in memory for every view that shows it.
package com.loopj.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps pictures only in memory and by strong reference, while the library also caches them on
 * disk, holds them by soft reference and takes a Context in getBitmap for that disk cache.
 */
public class WebImage {
	private static final String TAG = "WebImage";

	// url -> decoded picture, shared by all views
	private static final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<String, Bitmap>();

	private final String url;

	public WebImage(String url) {
		this.url = url;
	}

	/**
	 * The cached picture, else fetches and decodes it (blocking: call off the UI thread).
	 * Null when it cannot be fetched or decoded.
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap = getCachedBitmap();
		if (bitmap == null) {
			bitmap = download();
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	Bitmap getCachedBitmap() {
		return url == null ? null : memoryCache.get(url);
	}

	private Bitmap download() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			Log.w(TAG, "Could not load " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static void clearMemoryCache() {
		memoryCache.clear();
	}
}
