/*
 * One chapter from the catalogue's CHAPTERS array, read once from its JSON object. Every key is
 * required, and a missing or non-numeric id, subject or total makes the constructor throw.
 */
package com.garlatec.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterItem {
	private long id;
	private String name;
	private int subjectId;
	private int total;

	public ChapterItem(JSONObject object) throws JSONException {
		id = object.getLong("id");
		name = object.getString("name");
		subjectId = object.getInt("subject");
		total = object.getInt("total");
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public int getTotal() {
		return total;
	}
}
