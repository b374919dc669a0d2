/*
 * One past exam result, read eagerly from its JSON object into fields that have no setters. Every
 * key is required, so a missing one makes the constructor throw.
 */
package com.garlatec.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultItem {
	private long id;
	private String date;
	private String course;
	private String subject;
	private String chapter;
	private String type;
	private String mockPaper;
	private String test;
	private int level;
	private String total;
	private String totalScore;
	private String correct;
	private String inCorrect;
	private String status;

	public ExamResultItem(JSONObject object) throws JSONException {
		id = object.getLong("id");
		date = object.getString("date");
		course = object.getString("course");
		subject = object.getString("subject");
		chapter = object.getString("chapter");
		// The key "examtype" fills type. org.json's getString also turns a numeric value into its
		// text, so these string fields accept numbers.
		type = object.getString("examtype");
		mockPaper = object.getString("paper");
		test = object.getString("test");
		// Apart from id, level is the only numeric field. getInt also accepts a numeric string
		// such as "2".
		level = object.getInt("level");
		total = object.getString("total");
		totalScore = object.getString("totalscore");
		// The keys "true" and "false" fill correct and inCorrect, and both stay as text exactly as
		// sent.
		correct = object.getString("true");
		inCorrect = object.getString("false");
		status = object.getString("status");
	}

	public long getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getCourse() {
		return course;
	}

	public String getSubject() {
		return subject;
	}

	public String getChapter() {
		return chapter;
	}

	public String getType() {
		return type;
	}

	public String getMockPaper() {
		return mockPaper;
	}

	public String getTest() {
		return test;
	}

	public int getLevel() {
		return level;
	}

	public String getTotal() {
		return total;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public String getCorrect() {
		return correct;
	}

	public String getInCorrect() {
		return inCorrect;
	}

	public String getStatus() {
		return status;
	}
}
