/*
 * Holds one team member parsed from JSON keys tid, tname, timg and tdetails. Both constructors
 * read the same four keys and throw JSONException if any is missing.
 */
package com.garlatec.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamItem {
	private long id;
	private String name;
	private String image;
	private String details;
	
	private int imageRes = 0;
	
	public TeamItem(JSONObject object) throws JSONException{
		// getLong lets ids beyond the int range fit in the long field.
		id = object.getLong("tid");
		name = object.getString("tname");
		image = object.getString("timg");
		details = object.getString("tdetails");
	}
	
	public TeamItem(JSONObject object, int imgRes) throws JSONException{
		id = object.getLong("tid");
		name = object.getString("tname");
		image = object.getString("timg");
		details = object.getString("tdetails");
	}
	
	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getImage() {
		return image;
	}
	
	public String getDetails() {
		return details;
	}
}
