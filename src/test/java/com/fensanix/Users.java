package com.fensanix;

import android.content.Context;

import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.LoginResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.StringEncrypt;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Users for the job tests, registered through ServiceApi and signed in by storing the login's
 * Token, UserId, Role and PersonNo in the UserPreference settings, as LoginActivity does.
 */
public final class Users {

	/** Runs one ServiceApi call and waits for its reply (a failure: ResultCode -status). */
	public static Result call(Consumer<IServiceCompletedListener> request) {
		Result[] reply = new Result[1];
		request.accept(new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				reply[0] = result;
			}

			public void OnServiceFailed(int statusCode) {
				reply[0] = new Result();
				reply[0].ResultCode = -statusCode;
			}
		});
		StubServer.waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** A new demo user (as the app's start registers one), signed in. */
	public static LoginResult demo() {
		StubServer.use();
		String token = "androiddemo_" + CommonUtil.GetUUIDString();
		return use((LoginResult) call(l -> new ServiceApi().RegisterDemoUser(token, l)));
	}

	/** A demo user made an account by phone, of a role (0 student, 1 teacher), password secret1, signed in. */
	public static LoginResult register(int role, String nick) throws Exception {
		String demo = demo().token, tel = "138" + (10000000 + System.nanoTime() % 89999999);
		call(l -> new ServiceApi().SendTelValidCode(tel, 1, l));
		Matcher m = Pattern.compile("SMS to " + tel + " .*code (\\d+)").matcher(StubServer.log());
		m.find();
		String pw = StringEncrypt.Encrypt("secret1tijingling", null);
		call(l -> new ServiceApi().Submit("", tel, pw, nick, role, 0, m.group(1), demo, l));
		return login(tel, "secret1");
	}

	public static LoginResult login(String account, String password) {
		String pw = StringEncrypt.Encrypt(password + "tijingling", null);
		LoginResult u = (LoginResult) call(l -> new ServiceApi().Login(account, pw, l));
		if (u.ResultCode != 0) throw new AssertionError(u.Message);
		return use(u);
	}

	/** Makes u the user of the screens started from now on. */
	public static LoginResult use(LoginResult u) {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserPreference", Context.MODE_PRIVATE).edit()
				.putString("Token", u.token).putLong("UserId", u.User.AutoId).putInt("Role", u.User.Role)
				.putLong("PersonNo", u.User.PersonNo).commit();
		return u;
	}
}
