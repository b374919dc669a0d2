/*
 * Holds one about-page entry parsed from JSON (keys id and content), and getContent renders the
 * stored HTML as styled text.
 */
package com.garlatec.app.api;

import android.text.Html;
import android.text.Spanned;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutItem {
	private long id = 0;
	private String content;
	
	public AboutItem(JSONObject object) throws JSONException{
		id = object.getInt("id");
		content = object.getString("content");
	}
	
	public long getId() {
		return id;
	}
	
	public Spanned getContent() {
			return Html.fromHtml(content);
	}
}
