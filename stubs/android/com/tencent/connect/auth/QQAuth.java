// Stand-in for the QQ Open SDK's QQAuth (com.tencent.connect.auth.QQAuth). login answers at once, as
// QQ would after the user agreed: the listener's onComplete gets the sign-in answer with the test
// identity of QQToken ({"ret":0, "msg":"", "openid", "access_token", "expires_in"}). While the app
// id's session is valid, login asks nothing and answers nothing.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {

	private final QQToken token;

	private QQAuth(QQToken token) {
		this.token = token;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(QQToken.of(appId));
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (token.isSessionValid())
			return 0;
		JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0).put("msg", "").put("openid", QQToken.TEST_OPENID)
					.put("access_token", QQToken.TEST_ACCESS_TOKEN)
					.put("expires_in", QQToken.TEST_EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		token.setOpenId(QQToken.TEST_OPENID);
		listener.onComplete(answer);
		return 0;
	}

	public void logout(Context context) {
		token.setOpenId(null);
	}

	public QQToken getQQToken() {
		return token;
	}
}
