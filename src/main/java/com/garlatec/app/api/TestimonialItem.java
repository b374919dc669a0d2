/*
 * A testimonial read from the keys id, name and content, all required. TestimonialAdapter shows
 * the name as the group row and the content as its child.
 */
package com.garlatec.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public class TestimonialItem {
	private long id;
	private String name;
	private String content;

	public TestimonialItem(JSONObject object) throws JSONException {
		id = object.getLong("id");
		name = object.getString("name");
		content = object.getString("content");
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
