/*
 * One exam question parsed from JSON, together with the user's answer and review status. These
 * start as "" and NOT_ANSWERED and are changed only through their setters.
 */
package com.garlatec.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionItem {
	public enum Status {
		NOT_ANSWERED, ANSWERED, ATTEMPT_WITH_REVIEW, NOT_ATTEMPT_WITH_REVIEW
	}

	private long id;
	private String question;
	/**
	 * Always four slots. optString fills a missing optionN with "", so a question with two options
	 * has "" in slots 2 and 3.
	 */
	private String[] options = new String[4];
	private String answer;
	private String image;
	private boolean isMcq;
	private String userAnswer = "";
	private Status status = Status.NOT_ANSWERED;

	public QuestionItem(JSONObject object) throws JSONException {
		id = object.getLong("id");
		question = object.getString("question");
		for (int i = 0; i < options.length; i++) {
			options[i] = object.optString("option" + (i + 1));
		}
		answer = object.getString("answer");
		image = object.optString("image");
		// True only when mcq is exactly 1; 0 or any other number gives false.
		isMcq = object.getInt("mcq") == 1;
	}

	public long getId() {
		return id;
	}

	public String getQuestion() {
		return question;
	}

	/**
	 * Returns the internal array, so writing to it changes this question.
	 */
	public String[] getOptions() {
		return options;
	}

	public String getAnswer() {
		return answer;
	}

	public String getImage() {
		return image;
	}

	public boolean isMcq() {
		return isMcq;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
