/*
 * One city for the id/name spinners, read from the keys cityid and cityname, both required.
 * toString returns the name so that generic list widgets show it.
 */
package com.garlatec.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public class CityItem implements SimpleItem {
	private int id;
	private String name;

	public CityItem(JSONObject object) throws JSONException {
		id = object.getInt("cityid");
		name = object.getString("cityname");
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
