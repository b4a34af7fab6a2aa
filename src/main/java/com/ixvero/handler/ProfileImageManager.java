/*
 * Caches one decoded profile bitmap per user id in a static map shared by every caller, and fills
 * image views from that map, starting DownloadImageTask when the entry is missing or already
 * recycled. setUserProfileImage is how a bitmap enters the map; a later call for the same id
 * replaces the earlier bitmap. getRoundedCornerBitmap is separate image work and does not touch
 * the map.
 */
package com.ixvero.handler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.ixvero.activity.DownloadImageTask;
import com.ixvero.entity.User;
import com.ixvero.entity.UserDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one profile bitmap per user id and shows it in image views.
 */
public class ProfileImageManager {

	/**
	 * Lives as long as the class is loaded; entries are only added or replaced here, keyed by user
	 * id.
	 */
	private static final Map<Long, Bitmap> profileImages = new HashMap<Long, Bitmap>();

	/**
	 * Shows the kept bitmap, else loads the picture through DownloadImageTask.
	 */
	public static void loadUserProfileImage(ImageView imageView, User user, UserDao userDao) {
		Bitmap bitmap = profileImages.get(user.getId());
		// DownloadImageTask recycles its decoded bitmap, which can be the kept one when no
		// scaling was needed.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
		}
		else {
			new DownloadImageTask(imageView, userDao).execute(user);
		}
	}

	public static void setUserProfileImage(Bitmap bitmap, Long userId) {
		profileImages.put(userId, bitmap);
	}

	/**
	 * Returns a copy of bitmap with its corners rounded by pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// ARGB_8888 gives the output an alpha channel, so the cut-off corners can end up
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// Only this shape's alpha matters for the next step, as the source pixels replace its
		// colour; with pixels 10 on a 100 by 100 bitmap each corner becomes a quarter circle of
		// radius 10 px.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// Keep the source pixels only where the rounded rectangle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
