/*
 * Persists the logged-in user in a private SharedPreferences file, keeping the user object and the
 * subscriptions array as two JSON strings that getUser joins back into one UserItem.
 */
package com.garlatec.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlatec.app.api.UserItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPreference {
	private static final String PREFERENCE_NAME = "garlatec";
	private static final String USER = "USER";
	private static final String SUBSCRIBE = "SUBSCRIBE";

	private SharedPreferences preferences;

	public MyPreference(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public void setUser(UserItem user) {
		preferences.edit()
				.putString(USER, user.toJSONObject().toString())
				.putString(SUBSCRIBE, user.getSubscribes().toString())
				.commit();
	}

	/**
	 * Returns null when no user was saved; a missing subscriptions string reads as an empty array.
	 */
	public UserItem getUser() throws JSONException {
		String user = preferences.getString(USER, null);
		if (user == null) {
			return null;
		}
		UserItem item = new UserItem(new JSONObject(user));
		item.setSubscribes(new JSONArray(preferences.getString(SUBSCRIBE, "[]")));
		return item;
	}

	/**
	 * Removes both keys, after which getUser returns null.
	 */
	public void clear() {
		preferences.edit().clear().commit();
	}
}
