/*
 * A mock paper name tied to a course, read from the catalogue's PAPERS array under the keys
 * qamockpaper and qacourse; both are required.
 */
package com.garlatec.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperItem {
	private String name;
	private int courseId;

	public PaperItem(JSONObject object) throws JSONException {
		name = object.getString("qamockpaper");
		courseId = object.getInt("qacourse");
	}

	public String getName() {
		return name;
	}

	public int getCourseId() {
		return courseId;
	}
}
