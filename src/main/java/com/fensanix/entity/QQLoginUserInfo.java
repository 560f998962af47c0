package com.fensanix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filled from the QQ login answer (openid) and the QQ user info answer (nickname, head picture); a
 * key absent from one answer keeps the value from the other.
 */
public class QQLoginUserInfo {

	public String openid;
	public String nickname;
	public String figureurl_qq_2;

	public void Init(JSONObject jObject) {
		try {
			if (jObject.has("openid")) {
				openid = jObject.getString("openid");
			}
			if (jObject.has("nickname")) {
				nickname = jObject.getString("nickname");
			}
			if (jObject.has("figureurl_qq_2")) {
				figureurl_qq_2 = jObject.getString("figureurl_qq_2");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
