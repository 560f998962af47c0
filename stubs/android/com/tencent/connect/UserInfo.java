// Stand-in for the QQ Open SDK's UserInfo (com.tencent.connect.UserInfo). getUserInfo answers at once
// with the test user's profile: {"ret":0, "msg":"", "nickname":"QQ测试用户", "gender":"男",
// "figureurl", "figureurl_1", "figureurl_2", "figureurl_qq_1", "figureurl_qq_2"} plus "openid" of the
// session (the app reads the openid from the same object it fills from this answer).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private static final String FIGURE = "http://qzapp.qlogo.example/qzapp/test/";
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		JSONObject profile = new JSONObject();
		try {
			profile.put("ret", 0).put("msg", "").put("openid", token.getOpenId())
					.put("nickname", "QQ测试用户").put("gender", "男")
					.put("figureurl", FIGURE + "30").put("figureurl_1", FIGURE + "50")
					.put("figureurl_2", FIGURE + "100").put("figureurl_qq_1", FIGURE + "qq40")
					.put("figureurl_qq_2", FIGURE + "qq100");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(profile);
	}
}
