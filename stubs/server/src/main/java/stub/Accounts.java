/*
 * Part of the QaService stand-in (see QaServer): accounts and sessions - demo users, registration by
 * e-mail or phone, log-in, password reset, QQ/WeChat sign-in, head portraits and feedback. The SMS and
 * mail gateways are out of reach: each SMS code and activation link is written to the log instead, and
 * opening the link (GET /ActivateEmail/{key}) activates the account. Also a stand-in for WeChat's
 * sign-in HTTP API (/sns/oauth2/access_token, /sns/userinfo), in which every code stands for one test user.
 * Server-only user keys: _password (opaque, as the app's StringEncrypt sends it), _active (false for an
 * e-mail account not yet activated), _demo, _qq, _wechat, _headUrl, _headPicId, _publisherType.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Accounts {
	/** "phone/smsType" -> the code last sent */
	static final Map<String, String> smsCodes = new HashMap<>();
	/** phones whose password-reset code was checked */
	static final Set<String> resetAllowed = new HashSet<>();
	/** activation key -> user id */
	static final Map<String, Long> activations = new HashMap<>();
	/** WeChat stand-in: access token -> openid */
	static final Map<String, String> wxTokens = new HashMap<>();
	static final List<JSONObject> feedback = new ArrayList<>();
	static final Random random = new Random();
	static byte[] noHead;

	public static void register() {
		QaServer.register("RegisterDemoUser", Db.locked(Accounts::registerDemoUser));
		QaServer.register("Login", Db.locked(Accounts::login));
		QaServer.register("VerificationToken", Db.locked(r -> {
			JSONObject u = Db.userByToken(r.arg(0));
			return u == null ? Db.noToken() : loginResult(u, r.arg(0));
		}));
		QaServer.register("RetrieveUserDetail", Db.locked(r -> {
			JSONObject u = Db.userByToken(r.arg(0));
			return u == null ? Db.noToken()
					: QaServer.ok().put("User", Db.publicUser(u)).put("UserDetail", Db.publicUser(u));
		}));
		QaServer.register("SendTelValidCode", Db.locked(Accounts::sendTelValidCode));
		QaServer.register("RegisterUser", Db.locked(Accounts::registerUser));
		QaServer.register("SendValidEmailActive", Db.locked(Accounts::sendValidEmailActive));
		QaServer.registerPrefix("/ActivateEmail/", Db.locked(Accounts::activate));
		QaServer.register("ResetPasswordAuthorize", Db.locked(Accounts::resetPasswordAuthorize));
		QaServer.register("ResetPassword", Db.locked(Accounts::resetPassword));
		QaServer.register("ThirdPartLogin", Db.locked(Accounts::thirdPartLogin));
		QaServer.register("ThirdPartRegister", Db.locked(Accounts::thirdPartRegister));
		QaServer.register("RetrieveUserHeadPortrait", Db.locked(r -> {
			JSONObject u = Db.users.get(Db.num(r.arg(1)));
			byte[] pic = u == null ? null : Db.pics.get(u.optLong("_headPicId"));
			return Db.image(pic != null ? pic : noHead());
		}));
		QaServer.register("SubmitFeedBack", Db.locked(Accounts::submitFeedBack));
		QaServer.register("FeedbackList", Db.locked(Accounts::feedbackList));
		QaServer.registerPrefix("/sns/", Db.locked(Accounts::weChat));
	}

	static JSONObject loginResult(JSONObject u, String token) {
		return QaServer.ok().put("token", token).put("Token", token).put("User", Db.publicUser(u))
				.put("PrehandleServiceUrls", new JSONArray().put(QaServer.baseUrl + QaServer.PREHANDLE));
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static JSONObject session(JSONObject u) {
		String t = newToken();
		Db.tokens.put(t, u.getLong("AutoId"));
		return loginResult(u, t);
	}

	static JSONObject newUser(int role, String nickName) {
		long personNo;
		do {
			personNo = 10000000 + random.nextInt(90000000);
		} while (byKey("PersonNo", String.valueOf(personNo)) != null);
		long id = Db.newId();
		JSONObject u = new JSONObject().put("AutoId", id).put("NickName", nickName).put("FormalName", "")
				.put("Email", "").put("TelePhoneNum", "").put("BirthdayString", "").put("Role", role)
				.put("PersonNo", personNo).put("_active", true);
		Db.users.put(id, u);
		return u;
	}

	/** The user whose key holds the value (compared as text, ignoring case), or null; "" finds none. */
	static JSONObject byKey(String key, String value) {
		if (value.isEmpty()) return null;
		for (JSONObject u : Db.users.values())
			if (value.equalsIgnoreCase(u.optString(key))) return u;
		return null;
	}

	/** The user an account name (e-mail or phone) belongs to, or null. */
	static JSONObject byAccount(String account) {
		JSONObject u = byKey("Email", account);
		return u != null ? u : byKey("TelePhoneNum", account);
	}

	static Object registerDemoUser(QaServer.Req r) {
		String token = r.arg(0);
		if (token.isEmpty()) return QaServer.fail(1, "无效的token");
		JSONObject u = Db.userByToken(token);
		if (u == null) {
			u = newUser(0, "体验用户").put("_demo", true);
			Db.tokens.put(token, u.getLong("AutoId"));
		}
		return loginResult(u, token);
	}

	/** Login/Android, a POST of {account, password, deviceType}. */
	static Object login(QaServer.Req r) {
		JSONObject u = byAccount(Db.str(r.body, "account"));
		String pw = Db.str(r.body, "password");
		if (u == null || !pw.equals(u.optString("_password", null))) return QaServer.fail(1, "用户名或密码错误");
		if (!u.optBoolean("_active")) return QaServer.fail(2, "该邮箱尚未激活");
		return session(u);
	}

	/** SendTelValidCode/{phone}/{smsType}: 1 registration, 2 password reset. */
	static Object sendTelValidCode(QaServer.Req r) {
		String tel = r.arg(0);
		long type = Db.num(r.arg(1));
		if (!tel.matches("\\d{11}")) return QaServer.fail(1, "请正确输入手机号");
		boolean known = byKey("TelePhoneNum", tel) != null;
		if (type == 1 && known) return QaServer.fail(1, "该手机号已注册");
		if (type == 2 && !known) return QaServer.fail(1, "该手机号尚未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(tel + "/" + type, code);
		QaServer.log("SMS to " + tel + " (type " + type + "): code " + code);
		return QaServer.ok();
	}

	/** Whether the code is the one last sent to the phone for that purpose; a right code is used up. */
	static boolean takeCode(String tel, int type, String code) {
		return !code.isEmpty() && smsCodes.remove(tel + "/" + type, code);
	}

	static void sendActivation(JSONObject u) {
		String key = newToken();
		activations.put(key, u.getLong("AutoId"));
		QaServer.log("activation mail to " + u.getString("Email") + ": " + QaServer.baseUrl + "/ActivateEmail/" + key);
	}

	static Object registerUser(QaServer.Req r) {
		JSONObject b = r.body;
		String email = Db.str(b, "email"), tel = Db.str(b, "telephone"), pw = Db.str(b, "password");
		if (email.isEmpty() && tel.isEmpty()) return QaServer.fail(1, "注册账号不能为空");
		if (pw.isEmpty()) return QaServer.fail(1, "密码不能为空");
		if (!email.isEmpty() && !email.matches("[^@\\s/]+@[^@\\s/]+\\.[^@\\s/]+")) return QaServer.fail(1, "邮箱格式不正确");
		if (byAccount(email) != null) return QaServer.fail(1, "该邮箱已注册");
		if (!tel.isEmpty()) {
			if (byAccount(tel) != null) return QaServer.fail(1, "该手机号已注册");
			if (!takeCode(tel, 1, Db.str(b, "validCode"))) return QaServer.fail(1, "验证码错误");
		}
		// the demo user of this device becomes the new account, keeping its data and its token
		JSONObject demo = Db.userByToken(Db.str(b, "demoToken"));
		JSONObject u = demo != null && demo.optBoolean("_demo") ? demo : newUser(0, "");
		String nick = Db.str(b, "nickName");
		u.remove("_demo");
		u.put("Email", email).put("TelePhoneNum", tel).put("_password", pw).put("Role", b.optInt("role"))
				.put("_publisherType", b.optInt("PublisherType", 1))
				.put("NickName", !nick.isEmpty() ? nick : tel.isEmpty() ? email : tel).put("_active", !tel.isEmpty());
		if (tel.isEmpty()) sendActivation(u);
		return QaServer.ok();
	}

	static Object sendValidEmailActive(QaServer.Req r) {
		JSONObject u = byAccount(r.arg(0));
		if (u == null) return QaServer.fail(1, "该邮箱尚未注册");
		if (u.optBoolean("_active")) return QaServer.fail(1, "该账号已激活，请直接登录");
		sendActivation(u);
		return QaServer.ok();
	}

	/** GET /ActivateEmail/{key}, the link of the activation mail. */
	static Object activate(QaServer.Req r) {
		Long id = activations.remove(r.arg(0));
		JSONObject u = id == null ? null : Db.users.get(id);
		if (u == null) return "<html><body>激活链接无效或已使用</body></html>";
		u.put("_active", true);
		activations.values().removeIf(id::equals);
		return "<html><body>邮箱 " + u.getString("Email") + " 已激活，请返回应用登录</body></html>";
	}

	static Object resetPasswordAuthorize(QaServer.Req r) {
		String tel = r.arg(0);
		if (byKey("TelePhoneNum", tel) == null) return QaServer.fail(1, "该手机号尚未注册");
		if (!takeCode(tel, 2, r.arg(1))) return QaServer.fail(1, "验证码错误");
		resetAllowed.add(tel);
		return QaServer.ok();
	}

	static Object resetPassword(QaServer.Req r) {
		String tel = Db.str(r.body, "telephone"), pw = Db.str(r.body, "password");
		if (pw.isEmpty()) return QaServer.fail(1, "密码不能为空");
		JSONObject u = byKey("TelePhoneNum", tel);
		if (u == null || !resetAllowed.remove(tel)) return QaServer.fail(1, "请先通过手机验证码验证");
		u.put("_password", pw);
		return QaServer.ok();
	}

	/** The user key holding a third-party id: 1 QQ openid, 2 WeChat unionid. */
	static String thirdPartKey(long thirdPart) {
		return thirdPart == 1 ? "_qq" : thirdPart == 2 ? "_wechat" : null;
	}

	/** ThirdPartLogin/{openId}/{thirdPart}/{deviceType}: 0 with a session, 2 for an unknown identity. */
	static Object thirdPartLogin(QaServer.Req r) {
		String key = thirdPartKey(Db.num(r.arg(1))), id = r.arg(0);
		if (key == null || id.isEmpty() || id.equals("null")) return QaServer.fail(1, "登录失败");
		JSONObject u = byKey(key, id);
		return u == null ? QaServer.fail(2, "该账号尚未注册") : session(u);
	}

	static Object thirdPartRegister(QaServer.Req r) {
		JSONObject b = r.body;
		long part = b.optLong("thirdPart");
		String key = thirdPartKey(part), id = Db.str(b, part == 1 ? "QQ" : "WeChart");
		if (key == null || id.isEmpty()) return QaServer.fail(1, "登录失败");
		JSONObject u = byKey(key, id);
		if (u == null)
			u = newUser(b.optInt("role"), Db.str(b, "nickName")).put(key, id).put("_headUrl", Db.str(b, "HeadUrl"))
					.put("_publisherType", b.optInt("PublisherType", 1));
		return session(u);
	}

	static byte[] noHead() {
		if (noHead == null) noHead = Db.placeholderPng(96, 96, Color.LIGHT_GRAY);
		return noHead;
	}

	static Object submitFeedBack(QaServer.Req r) {
		JSONObject u = Db.caller(r);
		if (u == null) return Db.noToken();
		String msg = Db.str(r.body, "message");
		if (msg.trim().isEmpty()) return QaServer.fail(1, "反馈内容不能为空");
		feedback.add(new JSONObject().put("AutoId", Db.newId()).put("ContactInfo", Db.str(r.body, "contactInfo"))
				.put("Message", msg).put("TimeStr", Db.now()).put("_user", u.getLong("AutoId")));
		return QaServer.ok();
	}

	static Object feedbackList(QaServer.Req r) {
		JSONObject u = Db.caller(r);
		if (u == null) return Db.noToken();
		JSONArray list = new JSONArray();
		for (int i = feedback.size() - 1; i >= 0; i--)
			if (feedback.get(i).getLong("_user") == u.getLong("AutoId")) list.put(Db.publicUser(feedback.get(i)));
		return QaServer.ok().put("FbList", list);
	}

	/**
	 * WeChat's sign-in API. access_token: a code (any text) stands for the one WeChat test user, so
	 * every code gives the same openid/unionid; userinfo: the test profile of a token's user.
	 */
	static Object weChat(QaServer.Req r) throws Exception {
		Map<String, String> q = new HashMap<>();
		for (String kv : r.query == null ? new String[0] : r.query.split("&")) {
			String[] p = kv.split("=", 2);
			q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
		String path = String.join("/", r.args);
		if (path.equals("oauth2/access_token")) {
			String code = q.getOrDefault("code", "");
			if (code.isEmpty() || code.equals("null")) return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
			String openid = "openid_wxtest", token = newToken();
			wxTokens.put(token, openid);
			return new JSONObject().put("access_token", token).put("expires_in", 7200).put("refresh_token", newToken())
					.put("openid", openid).put("scope", "snsapi_userinfo");
		}
		if (path.equals("userinfo")) {
			String openid = wxTokens.get(q.getOrDefault("access_token", ""));
			if (openid == null || !openid.equals(q.get("openid"))) return new JSONObject().put("errcode", 40003).put("errmsg", "invalid openid");
			String name = openid.substring("openid_".length());
			return new JSONObject().put("openid", openid).put("nickname", "微信用户" + name).put("sex", 1)
					.put("province", "").put("city", "").put("country", "CN")
					.put("headimgurl", QaServer.baseUrl + "/sns/headimg/" + openid).put("privilege", new JSONArray())
					.put("unionid", "union_" + name);
		}
		if (path.startsWith("headimg/")) return Db.image(noHead());
		return new JSONObject().put("errcode", 40066).put("errmsg", "invalid url");
	}
}
