/*
 * Drives the main screen and the start screen, with a user stored through SplashActivity before
 * each test. One test taps each of the seven page-bar entries. For each it checks the fragment,
 * the title and the visible menu items against parallel tables, then chooses every part-specific
 * action. The other test checks where the start screen's avatar leads with and without a stored
 * token. It also checks the rule that Back only leaves when pressed twice within two seconds.
 */
package com.fensanix;

import static com.fensanix.AccountJobsTest.open;
import static com.fensanix.AccountJobsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.fensanix.fragment.FeedbackFragment;
import com.fensanix.fragment.HistoricCardPicsPragment;
import com.fensanix.fragment.OfficialPractiseBookListFragment;
import com.fensanix.fragment.PersonalCollectionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** The main screen's seven parts and their menu actions; the start screen's avatar and Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenJobsTest {

	@Before
	public void demoUser() {
		StubServer.use();
		open(SplashActivity.class);
		// A nonzero UserId in the preferences shows that SplashActivity has stored a user, which
		// the screens opened later rely on.
		StubServer.waitFor(() -> prefs().getLong("UserId", 0) != 0);
	}

	/** Waits for the page's first replies, then the ids of the menu items shown. */
	static List<String> shownItems(Activity a) throws Exception {
		// The fixed sleep gives background replies time to arrive. Idling the main looper then
		// runs what they posted, so the menu is read after them.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		List<String> ids = new ArrayList<>();
		Menu menu = menu(a);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible()) ids.add(a.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
		return ids;
	}

	/** The options menu as the activity fills it. */
	static Menu menu(Activity a) {
		// A PopupMenu supplies a Menu without an action bar. Create and then prepare are called in
		// the framework's order, so items hidden while preparing read as invisible.
		Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Chooses the menu item; it must show a dialog or a message, or open a screen. */
	static void choose(Activity a, String id) throws Exception {
		MenuItem item = menu(a).findItem(a.getResources().getIdentifier(id, "id", a.getPackageName()));
		// Taking the latest dialog and the toast count beforehand means the check sees only what
		// this choice caused: a new dialog, one more toast, or a started screen.
		Dialog before = ShadowDialog.getLatestDialog();
		int toasts = ShadowToast.shownToastCount();
		a.onOptionsItemSelected(item);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertTrue(id, ShadowDialog.getLatestDialog() != before || ShadowToast.shownToastCount() > toasts
				|| shadowOf(a).getNextStartedActivity() != null);
	}

	@Test
	public void mainScreenSwitchesPartsAndMenuReachesTheirActions() throws Exception {
		MainContentActivity m = open(MainContentActivity.class);
		LinearLayout bar = m.findViewById(R.id.pageBar);
		// The three tables run in parallel by position in pageBar, so entry i gives the title,
		// fragment class and extra menu ids for child i.
		String[] titles = { "个人记录", "班级", "消息通知", "组卷夹", "意见反馈", "历史记录卡", "书册列表" };
		Class<?>[] parts = { RecordListFragment.class, ClassFragment.class, MessageFragment.class,
				PersonalCollectionFragment.class, FeedbackFragment.class, HistoricCardPicsPragment.class,
				OfficialPractiseBookListFragment.class };
		String[][] actions = {
				{ "addRecord", "uploadCard", "parseCardPic", "exportRecords", "addToQuestionPaper", "batchDeleteRecord" },
				{ "searchClass", "addClass" }, {},
				{ "exportCollection", "exportAllToDocx", "removeQuestions", "clearCollection" },
				{ "submitFeedback" }, {}, {} };
		assertEquals(7, bar.getChildCount());
		// Child 0 is visited last, after the other six, so switching back to it is covered too.
		for (int i : new int[] { 1, 2, 3, 4, 5, 6, 0 }) {
			bar.getChildAt(i).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(parts[i], m.getSupportFragmentManager().findFragmentById(R.id.mainContent).getClass());
			assertEquals(titles[i], m.getTitle().toString());
			List<String> expected = new ArrayList<>(Arrays.asList(actions[i]));
			// Every part also shows paperTemplates and login, and comparing TreeSets ignores menu
			// order.
			expected.addAll(Arrays.asList("paperTemplates", "login"));
			assertEquals(titles[i], new TreeSet<>(expected), new TreeSet<>(shownItems(m)));
			Screens.png(m, "main-" + i);
			for (String id : actions[i]) choose(m, id);
		}
		choose(m, "paperTemplates");
		// Login is not sent through choose, because it is held to more: LoginActivity must start
		// and the main screen must finish.
		m.onOptionsItemSelected(menu(m).findItem(R.id.login));
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	static void back(Activity a) {
		// A down and then an up event are sent, the pair a real Back press delivers, so the test
		// works whichever one the activity handles.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startScreenAvatarOpensMainOrLoginAndSecondBackLeaves() throws Exception {
		String token = prefs().getString("Token", null);
		// Without a stored token the avatar must lead to login; once the saved token is put back,
		// it must lead to the main screen.
		prefs().edit().remove("Token").commit();
		CardPicSelectedActivity c = open(CardPicSelectedActivity.class);
		c.findViewById(R.id.userIconView).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		prefs().edit().putString("Token", token).commit();
		c.findViewById(R.id.userIconView).performClick();
		assertEquals(MainContentActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		Screens.png(c, "start-avatar");

		back(c);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		Thread.sleep(2100); // the app measures the 2 s on the wall clock
		// More than 2 s after the first press, this press counts as a new first one: the screen
		// stays and starts nothing.
		back(c);
		assertFalse(c.isFinishing());
		assertNull(shadowOf(c).getNextStartedActivity());
		// This press comes within 2 s of the last, so the screen finishes and sends the home
		// intent.
		back(c);
		assertTrue(c.isFinishing());
		Intent home = shadowOf(c).getNextStartedActivity();
		assertNotNull(home);
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
