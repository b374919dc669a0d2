/*
 * One subscription record read from JSON, with every key required. The subject ids arrive as one
 * comma-separated string.
 */
package com.garlatec.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeItem {
	private long recordId;
	private int courseId;
	private String[] subjectIds;
	private String amount;
	private String registerDate;
	private String expireDate;

	public SubscribeItem(JSONObject object) throws JSONException {
		recordId = object.getLong("id");
		courseId = object.getInt("course");
		// String.split drops trailing empty parts, so "3,5," gives ["3", "5"], while an empty
		// string gives one element "".
		subjectIds = object.getString("subject").split(",");
		amount = object.getString("amount");
		registerDate = object.getString("regdate");
		expireDate = object.getString("expdate");
	}

	public long getRecordId() {
		return recordId;
	}

	public int getCourseId() {
		return courseId;
	}

	public String[] getSubjectIds() {
		return subjectIds;
	}

	public String getAmount() {
		return amount;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public String getExpireDate() {
		return expireDate;
	}
}
