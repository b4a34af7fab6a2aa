/*
 * Treats a finger release within the right compound drawable's horizontal strip, inside the right
 * padding, as a tap on it and passes it to onDrawableTouch; other touches stay unconsumed.
 */
package com.ixvero.control;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Hands a touch released on the view's right compound drawable to onDrawableTouch.
 */
public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {

	private TextView view;

	public RightDrawableOnTouchListener(TextView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Read at touch time: the drawable may be set after this listener.
			Drawable drawable = view.getCompoundDrawables()[2];
			if (drawable != null) {
				int x = (int) event.getX();
				int right = view.getWidth() - view.getPaddingRight();
				// E.g. width 300, right padding 10 and a 24-pixel drawable give right 290, so x
				// from 266 to 290 matches; y is not tested.
				if (x >= right - drawable.getBounds().width() && x <= right) {
					return onDrawableTouch(event);
				}
			}
		}
		return false;
	}

	/**
	 * Its return value becomes onTouch's result, so returning true consumes the release.
	 */
	public abstract boolean onDrawableTouch(final MotionEvent event);
}
