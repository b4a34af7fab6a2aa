/*
 * Holds a single EditText caption reference.
 */
package com.ixvero.control;

import android.widget.EditText;

public class ViewHolder {
	public EditText caption;
}
