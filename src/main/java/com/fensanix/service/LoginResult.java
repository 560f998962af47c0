package com.fensanix.service;

import com.fensanix.entity.QaUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the calls that sign a user in: the session token, the user and the base URLs of the
 * parse services (each ending in "/").
 */
public class LoginResult extends Result {

	public String token;
	public QaUser User;
	public String[] PrehandleServiceUrls;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		try {
			if (jObject.has("token")) {
				token = jObject.getString("token");
			}
			if (jObject.has("User")) {
				User = new QaUser();
				User.Init(jObject.getJSONObject("User"));
			}
			if (jObject.has("PrehandleServiceUrls")) {
				JSONArray temp = jObject.getJSONArray("PrehandleServiceUrls");
				PrehandleServiceUrls = new String[temp.length()];
				for (int i = 0; i < temp.length(); i++) {
					PrehandleServiceUrls[i] = temp.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
