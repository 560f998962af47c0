// Stand-in for the QQ Open SDK's QQToken (com.tencent.connect.auth.QQToken): the QQ session of one
// app id, shared by every QQAuth and Tencent made for that id. Signing in gives it the test
// identity below, as QQ would after the user agreed.
package com.tencent.connect.auth;

import java.util.HashMap;
import java.util.Map;

public class QQToken {

	public static final String TEST_OPENID = "0123456789ABCDEF0123456789ABCDEF";
	public static final String TEST_ACCESS_TOKEN = "TESTQQACCESSTOKEN0000000000000001";
	public static final String TEST_EXPIRES_IN = "7776000";
	private static final Map<String, QQToken> SESSIONS = new HashMap<String, QQToken>();

	private String openId;

	static synchronized QQToken of(String appId) {
		QQToken token = SESSIONS.get(appId);
		if (token == null) {
			token = new QQToken();
			SESSIONS.put(appId, token);
		}
		return token;
	}

	public String getOpenId() {
		return openId;
	}

	boolean isSessionValid() {
		return openId != null;
	}

	void setOpenId(String openId) {
		this.openId = openId;
	}
}
