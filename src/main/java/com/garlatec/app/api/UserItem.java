/*
 * Wraps a user's JSON object without copying its fields. Getters read the object on each call, and
 * setters write into that same object, so toJSONObject returns the edited data. Subscriptions are
 * held separately, both as the raw array and as parsed SubscribeItems, and setSubscribes replaces
 * both together.
 */
package com.garlatec.app.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserItem {
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String EMAIL = "email";
	private static final String PASSWORD = "password";
	private static final String ADDRESS = "address";
	private static final String MOBILE = "mobile";
	private static final String COUNTRY = "country";
	private static final String STATE = "state";
	private static final String STATE_NAME = "statename";
	private static final String CITY = "city";
	private static final String CITY_NAME = "cityname";
	private static final String ZIP = "zip";
	private static final String STUDENT = "student";
	private static final String CA_REGISTRATION_NUMBER = "csrgno";

	private JSONObject object;
	/**
	 * Empty until setSubscribes is called.
	 */
	private JSONArray subscribes = new JSONArray();
	private ArrayList<SubscribeItem> subscribeItems = new ArrayList<SubscribeItem>();

	public UserItem(JSONObject object) throws JSONException {
		this.object = object;
		// Only the id, as an int, and the email are checked here. getInt and getString throw when
		// they are missing, so every UserItem has both, while all other fields are optional.
		object.getInt(ID);
		object.getString(EMAIL);
	}

	public int getId() {
		// The opt readers never throw: a missing key gives 0 or "". For example, a user without a
		// state gets 0 from getState().
		return object.optInt(ID);
	}

	public String getName() {
		return object.optString(NAME);
	}

	public void setName(String name) {
		put(NAME, name);
	}

	public String getEmail() {
		return object.optString(EMAIL);
	}

	public String getPassword() {
		return object.optString(PASSWORD);
	}

	public void setPassword(String password) {
		put(PASSWORD, password);
	}

	public String getAddress() {
		return object.optString(ADDRESS);
	}

	public void setAddress(String address) {
		put(ADDRESS, address);
	}

	public String getMobileNo() {
		return object.optString(MOBILE);
	}

	public void setMobileNo(String mobileNo) {
		put(MOBILE, mobileNo);
	}

	public String getCountry() {
		return object.optString(COUNTRY);
	}

	public int getState() {
		return object.optInt(STATE);
	}

	public String getStateName() {
		return object.optString(STATE_NAME);
	}

	public int getCity() {
		return object.optInt(CITY);
	}

	public String getCityName() {
		return object.optString(CITY_NAME);
	}

	public String getZipCode() {
		return object.optString(ZIP);
	}

	public int getIsStudent() {
		return object.optInt(STUDENT);
	}

	public String getCaRegistrationNumber() {
		return object.optString(CA_REGISTRATION_NUMBER);
	}

	public ArrayList<SubscribeItem> getSubscribeItems() {
		return subscribeItems;
	}

	public void setSubscribes(JSONArray subscribes) throws JSONException {
		// Parses everything into a new list first. If any element throws, the old array and list
		// are both left in place.
		ArrayList<SubscribeItem> items = new ArrayList<SubscribeItem>();
		for (int i = 0; i < subscribes.length(); i++) {
			items.add(new SubscribeItem(subscribes.getJSONObject(i)));
		}
		this.subscribes = subscribes;
		subscribeItems = items;
	}

	public JSONArray getSubscribes() {
		return subscribes;
	}

	public JSONObject toJSONObject() {
		// Returns the live object, not a copy, so changes made through it are seen by the getters.
		return object;
	}

	private void put(String key, String value) {
		// A JSONException here is printed and swallowed, so the setters never throw.
		try {
			object.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
