/*
 * Parses a WeChat answer after Result.Init has read its own keys. Each WeChat key that is present
 * is copied into its field, and an absent key leaves its field as it was.
 */
package com.fensanix.entity;

import com.fensanix.service.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of WeChat's access_token and userinfo calls, under WeChat's own key names; errcode is 0
 * when WeChat reports no error.
 */
public class weixinLoginUserInfo extends Result {

	/**
	 * errcode stays 0 when the key is absent, the same value as an answer with no error.
	 */
	public long errcode;
	public String access_token;
	public String openid;
	public String unionid;
	public String nickname;
	public String headimgurl;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		try {
			if (jObject.has("errcode")) {
				errcode = jObject.getLong("errcode");
			}
			if (jObject.has("access_token")) {
				access_token = jObject.getString("access_token");
			}
			if (jObject.has("openid")) {
				openid = jObject.getString("openid");
			}
			if (jObject.has("unionid")) {
				unionid = jObject.getString("unionid");
			}
			if (jObject.has("nickname")) {
				nickname = jObject.getString("nickname");
			}
			if (jObject.has("headimgurl")) {
				headimgurl = jObject.getString("headimgurl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
