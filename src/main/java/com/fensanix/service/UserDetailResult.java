/*
 * Reads the common Result fields plus the "User" object, with User left null when absent.
 */
package com.fensanix.service;

import com.fensanix.entity.QaUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile (RetrieveUserDetail).
 */
public class UserDetailResult extends Result {

	public QaUser User;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		try {
			if (jObject.has("User")) {
				// Assigned before getJSONObject runs, so a "User" value that is not an object
				// leaves an empty QaUser, not null.
				User = new QaUser();
				User.Init(jObject.getJSONObject("User"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
