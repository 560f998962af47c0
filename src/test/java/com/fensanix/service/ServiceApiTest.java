/*
 * Drives ServiceApi over HTTP against the stub server, which setUp points the app at before each
 * test. Every request reports to one shared listener that fills a one-slot reply array, and await
 * runs the main looper until that slot is set. The test chains a demo sign-up, an SMS code read
 * back from the stub's log, an account submission carrying the demo token, a login and a login
 * with a wrong password.
 */
package com.fensanix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fensanix.StubServer;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.StringEncrypt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The service layer over HTTP against the stub server: demo user, phone registration, login. */
@RunWith(RobolectricTestRunner.class)
public class ServiceApiTest {
	final Result[] reply = new Result[1];
	final IServiceCompletedListener listener = new IServiceCompletedListener() {
		public void OnServiceSuccessCompleted(Result result) {
			reply[0] = result;
		}

		public void OnServiceFailed(int statusCode) {
			reply[0] = new Result();
			// Transport failures become negative codes offset by 1000, so a 404 reads as -1404 and
			// even status 0 gives -1000, never a success.
			reply[0].ResultCode = -statusCode - 1000;
		}
	};

	@Before
	public void setUp() {
		StubServer.use();
	}

	Result await() {
		StubServer.waitFor(() -> reply[0] != null);
		Result r = reply[0];
		// Emptying the slot makes the next await wait for the next reply instead of returning this
		// one again.
		reply[0] = null;
		return r;
	}

	@Test
	public void registersDemoUserThenAccountAndLogsIn() throws Exception {
		ServiceApi api = new ServiceApi();
		String demoToken = "androiddemo_" + CommonUtil.GetUUIDString();
		api.RegisterDemoUser(demoToken, listener);
		LoginResult demo = (LoginResult) await();
		assertEquals(0, demo.ResultCode);
		assertTrue(demo.User.AutoId > 0);
		assertTrue(demo.PrehandleServiceUrls[0].endsWith("/"));

		String tel = "139" + (10000000 + (System.nanoTime() % 89999999));
		api.SendTelValidCode(tel, 1, listener);
		assertEquals(0, await().ResultCode);
		// The stub logs each SMS code instead of sending it.
		Matcher m = Pattern.compile("SMS to " + tel + " .*code (\\d+)").matcher(StubServer.log());
		assertTrue(m.find());
		String password = StringEncrypt.Encrypt("secret1" + "tijingling", null);
		api.Submit("", tel, password, "tester", 0, 0, m.group(1), demoToken, listener);
		assertEquals(0, await().ResultCode);

		api.Login(tel, password, listener);
		LoginResult login = (LoginResult) await();
		assertEquals(0, login.ResultCode);
		assertNotNull(login.token);
		// Submitting with the demo token turns that demo user into the account, so the ids match.
		assertEquals(demo.User.AutoId, login.User.AutoId);
		assertTrue(login.PrehandleServiceUrls[0].startsWith(StubServer.url()));

		api.Login(tel, StringEncrypt.Encrypt("wrong" + "tijingling", null), listener);
		assertNotEquals(0, await().ResultCode);
	}
}
