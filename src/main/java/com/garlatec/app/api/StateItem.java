/*
 * One state for the id/name spinners, read from the keys stateid and statename, both required.
 * toString returns the name so that generic list widgets show it.
 */
package com.garlatec.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public class StateItem implements SimpleItem {
	private int id;
	private String name;

	public StateItem(JSONObject object) throws JSONException {
		id = object.getInt("stateid");
		name = object.getString("statename");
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
