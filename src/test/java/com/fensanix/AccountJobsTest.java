/*
 * Walks the account screens with Robolectric against a stub server that each test selects before
 * it runs. Helpers type into and click views, then follow the intent an activity started to build
 * the next screen, as a user would move through them. Any step that needs a server reply waits on
 * a condition through StubServer.waitFor rather than assuming timing. Outcomes are read from
 * toasts, dialogs, the loading text and the "UserPreference" shared preferences.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.fensanix.service.ServiceApi;
import com.fensanix.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs as a user runs them: log in, demo user, QQ/WeChat, register, reset a password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	@Before
	public void server() {
		StubServer.use();
	}

	static SharedPreferences prefs() {
		// These are the preferences the app's screens save to; the tests read Token, UserId, Role
		// and DemoToken here.
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
	}

	static <T extends Activity> T open(Class<T> c) {
		// setup() drives the activity through create, start and resume, so its views exist and are
		// shown before the test touches them.
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Opens the screen the activity started last, which must be of the class given. */
	static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		// The started intent is reused, so its extras reach the new activity.
		return Robolectric.buildActivity(c, next).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks the shown view whose text is the given one (buttons the layout gives no id). */
	static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches case-insensitive substrings, so the loop keeps only a shown
		// view whose text is exactly the one given. Hidden views, such as the other step of a
		// two-step form, are skipped.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		throw new AssertionError("no " + text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String newPhone() {
		// Yields an 11-digit number that starts "13" and changes per call. nanoTime modulo 10^9
		// plus 10^9 is ten digits with a leading 1, which is dropped. A nanoTime ending 123456789
		// gives 13123456789.
		return "13" + String.valueOf(System.nanoTime() % 1000000000L + 1000000000L).substring(1);
	}

	/** The last line of the stub server's log matching the pattern, group 1; waits until there is one. */
	static String logged(String regex) {
		Pattern p = Pattern.compile(regex);
		// A one-element array lets the lambda return its match. Each pass rescans the whole log
		// and keeps the last match.
		String[] found = new String[1];
		StubServer.waitFor(() -> {
			try {
				for (Matcher m = p.matcher(StubServer.log()); m.find(); ) found[0] = m.group(1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Asks for an SMS code on the open screen and types the one the stub logged. */
	static void smsCode(Activity a, String tel, int type) {
		type(a, R.id.telNum, tel);
		click(a, R.id.identityCodeBtn);
		// The code is read from the log only once the button shows its countdown text, which means
		// the request was accepted.
		StubServer.waitFor(() -> ((TextView) a.findViewById(R.id.identityCodeBtn)).getText().toString().endsWith("秒"));
		// Callers pass the SMS type the screen asks for: 1 from registration, 2 from reset.
		type(a, R.id.identityCodeTxt, logged("SMS to " + tel + " \\(type " + type + "\\): code (\\d{6})"));
	}

	static void passwords(Activity a, String pass, String confirm) {
		type(a, R.id.password, pass);
		type(a, R.id.confirmPassword, confirm);
	}

	/** Registers a phone account through the register screen, as a student. */
	static void registerPhone(String tel, String pass) {
		LoginActivity l = open(LoginActivity.class);
		clickText(l, "注册");
		SubmitActivity s = follow(l, SubmitActivity.class);
		smsCode(s, tel, 1);
		passwords(s, pass, pass);
		click(s, R.id.submitBtn);
		// The register screen finishing marks success; only then is its toast checked.
		StubServer.waitFor(s::isFinishing);
		assertEquals("注册成功", toast());
	}

	/** Logs in on the login screen; returns it after the reply was shown or it opened the main screen. */
	static LoginActivity login(String account, String pass) {
		LoginActivity l = open(LoginActivity.class);
		type(l, R.id.account, account);
		type(l, R.id.password, pass);
		click(l, R.id.loginBtn);
		// The wait ends when a reply is shown and the button is enabled again, or when the screen
		// finishes because it opened the main screen.
		StubServer.waitFor(() -> l.findViewById(R.id.loginBtn).isEnabled() || l.isFinishing());
		return l;
	}

	static void assertOpensMain(Activity a) {
		// Success means the login screen finished, started the main screen and saved a Token.
		StubServer.waitFor(a::isFinishing);
		assertEquals(MainContentActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(prefs().getString("Token", null));
	}

	static String message(Activity l) {
		TextView v = l.findViewById(R.id.loading);
		// Gives "" when the loading view is hidden, so a cleared message compares equal to the
		// empty string.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	@Test
	public void registerByPhoneThenLogIn() throws Exception {
		String tel = newPhone();
		registerPhone(tel, "secret1");
		LoginActivity l = login(tel, "secret1");
		assertOpensMain(l);
		// the user who logged in, not the demo user, is the one role checks and card uploads use
		assertNotEquals(0, prefs().getLong("UserId", 0));
		// Registering as a student stores Role 0; the teacher and editor paths below store 1 and
		// 2.
		assertEquals(0, prefs().getInt("Role", -1));
		assertTrue(prefs().getLong("PersonNo", 0) >= 10000000);
		assertNotNull(prefs().getString("PrehandleServiceUrls", null));
	}

	@Test
	public void registerEditorByEmailActivateThenLogIn() throws Exception {
		String email = "ed" + System.nanoTime() + "@example.com";
		SubmitActivity s = open(SubmitActivity.class);
		View publisher = s.findViewById(R.id.PublisherSelectedView);
		// The publisher choice stays hidden until the editor role is picked.
		assertEquals(View.GONE, publisher.getVisibility());
		click(s, R.id.roleEditor);
		assertEquals(View.VISIBLE, publisher.getVisibility());
		click(s, R.id.publisherFree);
		type(s, R.id.account, email);
		passwords(s, "pw2", "pw2");
		Screens.png(s, "register");
		click(s, R.id.submitBtn);
		StubServer.waitFor(s::isFinishing);

		LoginActivity l = login(email, "pw2");
		assertEquals("该邮箱尚未激活", message(l));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("该邮箱尚未激活，请先进行激活验证！", shadowOf(d).getMessage().toString());
		// The dialog's positive button asks for the activation mail. The test then waits for the
		// sent-mail toast and takes the link from the stub's log.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> "已发送到您的邮箱，请注意查收！".equals(toast()));
		String link = logged("activation mail to " + email + ": (\\S+)");
		// Opens the link directly, as a mail client would, so the account is activated before the
		// next login.
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		assertEquals(200, c.getResponseCode());

		assertOpensMain(login(email, "pw2"));
		assertEquals(2, prefs().getInt("Role", -1));
	}

	@Test
	public void resetPasswordThenLogIn() throws Exception {
		String tel = newPhone();
		registerPhone(tel, "old");
		LoginActivity l = open(LoginActivity.class);
		click(l, R.id.resetPassword);
		ResetPasswordActivity r = follow(l, ResetPasswordActivity.class);
		smsCode(r, tel, 2);
		Screens.png(r, "reset-step1");
		clickText(r, "下一步");
		StubServer.waitFor(() -> r.findViewById(R.id.step_two).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, r.findViewById(R.id.step_one).getVisibility());
		assertEquals(tel, ((TextView) r.findViewById(R.id.telNumShow)).getText().toString());
		passwords(r, "new", "new");
		Screens.png(r, "reset-step2");
		clickText(r, "提交");
		StubServer.waitFor(r::isFinishing);
		assertEquals("重置密码成功", toast());

		// After the reset, the old password is refused and the new one logs in.
		assertEquals("用户名或密码错误", message(login(tel, "old")));
		assertOpensMain(login(tel, "new"));
	}

	@Test
	public void loginRegisterAndResetRejectBadInput() throws Exception {
		String tel = newPhone();
		registerPhone(tel, "right");
		// log in: empty fields are not sent; a wrong password or an unknown account is refused
		LoginActivity l = login("", "x");
		assertEquals("用户名和密码不能为空", message(l));
		assertTrue(l.findViewById(R.id.loginBtn).isEnabled());
		// Focusing the password field clears the message, so message() returns "".
		l.findViewById(R.id.password).requestFocus();
		assertEquals("", message(l));
		assertEquals("用户名和密码不能为空", message(login(tel, "")));
		assertEquals("用户名或密码错误", message(login(tel, "wrong")));
		l = login("nobody" + tel, "right");
		assertEquals("用户名或密码错误", message(l));
		Screens.png(l, "login-error");
		assertFalse(l.isFinishing());
		// An address with no server here gives the network error. commit writes at once, so the
		// next login reads the new URL.
		prefs().edit().putString("ServerUrl", "http://127.0.0.1:1").commit();
		assertEquals("请检查网络是否连接", message(login(tel, "right")));
		StubServer.use();

		// register: account, password and their match are checked here; the SMS code by the server
		SubmitActivity s = open(SubmitActivity.class);
		click(s, R.id.identityCodeBtn);
		assertEquals("注册账号不能为空", toast());
		type(s, R.id.telNum, "1380013");
		click(s, R.id.identityCodeBtn);
		assertEquals("请正确输入手机号", toast());
		click(s, R.id.submitBtn);
		assertEquals("密码不能为空", toast());
		passwords(s, "a", "b");
		assertEquals(View.VISIBLE, s.findViewById(R.id.invalidPassView).getVisibility());
		click(s, R.id.submitBtn);
		assertEquals("密码不一致", toast());
		type(s, R.id.telNum, tel);
		click(s, R.id.identityCodeBtn);
		StubServer.waitFor(() -> "该手机号已注册".equals(toast()));
		String other = newPhone();
		smsCode(s, other, 1);
		// Advances the main looper a minute so the countdown ends and the button offers a new
		// request.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("重新获取", ((TextView) s.findViewById(R.id.identityCodeBtn)).getText().toString());
		TextView code = s.findViewById(R.id.identityCodeTxt);
		// Adds one to the real code modulo a million and pads it to six digits, so 999999 becomes
		// 000000 and the code sent is always wrong.
		code.setText(String.format("%06d", (Integer.parseInt(code.getText().toString()) + 1) % 1000000));
		passwords(s, "a", "a");
		click(s, R.id.submitBtn);
		StubServer.waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(s.isFinishing());

		// reset: a short number is not sent; a wrong code keeps step one
		ResetPasswordActivity r = open(ResetPasswordActivity.class);
		type(r, R.id.telNum, "139");
		click(r, R.id.identityCodeBtn);
		assertEquals("请正确输入手机号", toast());
		type(r, R.id.telNum, other);
		click(r, R.id.identityCodeBtn);
		StubServer.waitFor(() -> "该手机号尚未注册".equals(toast()));
		type(r, R.id.telNum, tel);
		type(r, R.id.identityCodeTxt, "12345");
		clickText(r, "下一步");
		StubServer.waitFor(() -> "验证码错误".equals(toast()));
		assertEquals(View.VISIBLE, r.findViewById(R.id.step_one).getVisibility());
		// Called directly because that button is hidden during step one; the password checks run
		// in the app without a server reply.
		r.submitBtnClick(null); // step two's button, reached only after a right code
		assertEquals("密码不能为空", toast());
		passwords(r, "x", "y");
		r.submitBtnClick(null);
		assertEquals("密码不一致", toast());
	}

	@Test
	public void demoUserTriesTheApp() {
		open(SplashActivity.class);
		// UserId becoming nonzero marks that the splash screen has finished setting up the demo
		// user.
		StubServer.waitFor(() -> prefs().getLong("UserId", 0) != 0);
		String demo = prefs().getString("DemoToken", null);
		LoginActivity l = open(LoginActivity.class);
		// With Token removed, only the demo button can put DemoToken back into Token.
		prefs().edit().remove("Token").commit();
		click(l, R.id.userExper);
		assertEquals(demo, prefs().getString("Token", null));
		MainContentActivity m = follow(l, MainContentActivity.class);
		assertEquals("个人记录", m.getTitle());
	}

	/** The role dialog of a first third-party sign-in. */
	static Dialog roleDialog() {
		// The role dialog is recognised by holding studentbtn, since another dialog may be the
		// latest one.
		StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.studentbtn) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void qqSignInChoosesRoleOnFirstUse() throws Exception {
		LoginActivity l = open(LoginActivity.class);
		Screens.png(l, "login");
		click(l, R.id.qq_login);
		Dialog d = roleDialog();
		d.findViewById(R.id.teacherBtn).performClick();
		assertOpensMain(l);
		assertEquals(1, prefs().getInt("Role", -1));
		long user = prefs().getLong("UserId", 0);

		// the next time: the first tap signs out of the QQ session still open, the second signs in
		prefs().edit().clear().commit();
		LoginActivity again = open(LoginActivity.class);
		click(again, R.id.qq_login);
		click(again, R.id.qq_login);
		assertOpensMain(again);
		// The same dialog is still the latest one, so the second sign-in asked for no role and
		// returned the same user.
		assertSame(d, ShadowDialog.getLatestDialog());
		assertEquals(user, prefs().getLong("UserId", 0));
	}

	/** Taps WeChat on a login screen and follows WeChat's answer back to a new login screen. */
	static LoginActivity weChat() {
		LoginActivity l = open(LoginActivity.class);
		click(l, R.id.weixin_login);
		assertTrue(l.isFinishing());
		// The login screen's next start must be WXEntryActivity, and that activity's next start
		// must be LoginActivity.
		return follow(follow(l, WXEntryActivity.class), LoginActivity.class);
	}

	@Test
	public void weChatSignInChoosesRoleOnFirstUse() throws Exception {
		// Points the WeChat base URL at the stub so the code exchange is answered there.
		ServiceApi.SetWeiXinBaseUrl(StubServer.url());
		LoginActivity l = weChat();
		roleDialog().findViewById(R.id.providerBtn).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		p.findViewById(R.id.assistbtn).performClick();
		assertOpensMain(l);
		assertEquals(2, prefs().getInt("Role", -1));
		long user = prefs().getLong("UserId", 0);

		// WeChat's code is used once: a later login screen does not sign in with it again
		prefs().edit().remove("Token").commit();
		l = open(LoginActivity.class);
		// The sleep and looper drain give any sign-in attempt time to run. No started activity and
		// no Token then show that the stored code was not used again.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(l).getNextStartedActivity());
		assertNull(prefs().getString("Token", null));
		l = weChat();
		assertOpensMain(l);
		// A returning user is not shown the role dialog: the latest dialog lacks studentbtn and
		// the user id is unchanged.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.studentbtn));
		assertEquals(user, prefs().getLong("UserId", 0));
	}
}
