/*
 * Holds one mock test parsed from JSON: the paper it belongs to, its name, a total count and the
 * course id. TestSpinnerAdapter filters on courseId and paperName and shows name together with
 * total.
 */
package com.garlatec.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public class TestItem {
	private String paperName;
	private String name;
	private int total;
	private int courseId;
	
	public int getTotal() {
		return total;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	public TestItem(JSONObject object) throws JSONException{
		// Each of the four keys must be present, and total and qacourse must be integers, or the
		// constructor throws JSONException.
		paperName = object.getString("qamockpaper");
		name = object.getString("qamocktest");
		total = object.getInt("total");
		courseId = object.getInt("qacourse");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getPaperName() {
		return paperName;
	}
	
	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}
	
	public int getCourseId() {
		return courseId;
	}
	
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
}
