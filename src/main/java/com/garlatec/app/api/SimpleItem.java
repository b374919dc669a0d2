/*
 * Contract for items that expose an integer id and a display name.
 */
package com.garlatec.app.api;

public interface SimpleItem {
	public int getId();
	public String getName();
}
