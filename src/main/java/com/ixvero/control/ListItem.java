/*
 * Holds a single public caption string.
 */
package com.ixvero.control;

public class ListItem {
	public String caption;
}
