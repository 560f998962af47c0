/*
 * Checks that every activity starts with the intent extras its callers supply and that every
 * layout resource inflates. It registers a demo user through ServiceApi against StubServer and
 * stores the token, service URL and user id in the UserPreference preferences. It then opens the
 * main screen, clicks each page-bar button, inflates every R.layout entry, and builds each
 * remaining activity with its extras. A PNG is saved for every screen.
 */
package com.fensanix;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.entity.QaClassRecord;
import com.fensanix.entity.QaRecord;
import com.fensanix.entity.QaUser;
import com.fensanix.service.LoginResult;
import com.fensanix.service.ServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** Every screen opens with the extras its callers give, and every layout inflates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	/**
	 * Builds the activity through setup, then polls a clock condition for half a second so
	 * background work can run. The PNG must be non-empty, and the assert message names the class
	 * that failed.
	 */
	Activity open(Class<? extends Activity> c, Intent i) throws Exception {
		i.setClass(RuntimeEnvironment.getApplication(), c);
		Activity a = Robolectric.buildActivity(c, i).setup().get();
		long end = System.currentTimeMillis() + 500;
		StubServer.waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(c.getSimpleName(), Screens.png(a, c.getSimpleName()).length() > 0);
		return a;
	}

	/**
	 * Wraps the value in a Bundle so the screen receives the extra as a Serializable object.
	 */
	static Intent with(String key, java.io.Serializable value) {
		Bundle b = new Bundle();
		b.putSerializable(key, value);
		return new Intent().putExtras(b);
	}

	@Test
	public void everyScreenOpens() throws Exception {
		StubServer.use();
		// The one-element array lets the anonymous listener hand its result out to the test.
		LoginResult[] demo = new LoginResult[1];
		new ServiceApi().RegisterDemoUser("androiddemo_screens", new com.fensanix.service.IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(com.fensanix.service.Result r) {
				demo[0] = (LoginResult) r;
			}

			public void OnServiceFailed(int statusCode) {
			}
		});
		StubServer.waitFor(() -> demo[0] != null);
		// commit() writes synchronously, so the activities opened next already find these keys.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserPreference", Context.MODE_PRIVATE).edit()
				.putString("Token", "androiddemo_screens").putString("PrehandleServiceUrls", demo[0].PrehandleServiceUrls[0])
				.putLong("UserId", demo[0].User.AutoId).commit();

		Activity main = open(MainContentActivity.class, new Intent());
		LinearLayout bar = (LinearLayout) main.findViewById(R.id.pageBar);
		for (int p = 0; p < bar.getChildCount(); p++) {
			((Button) bar.getChildAt(p)).performClick();
			Screens.png(main, "MainContentActivity" + p);
		}
		for (Field f : R.layout.class.getFields())
			LayoutInflater.from(main).inflate(f.getInt(null), new LinearLayout(main), false);

		// Every activity in this group gets the same intent, which holds one image URL under
		// ImagePagerActivity.IMAGES.
		for (Class<? extends Activity> c : java.util.Arrays.asList(SplashActivity.class, CardPicSelectedActivity.class,
				LoginActivity.class, ResetPasswordActivity.class, SubmitActivity.class, PaperTemplateListActivity.class,
				SearchSchoolClassActivity.class, ImagePagerActivity.class))
			open(c, new Intent().putExtra(ImagePagerActivity.IMAGES, new String[] {StubServer.url() + "/none.png"}));
		for (Class<? extends Activity> c : java.util.Arrays.asList(ClassRecordListActivity.class,
				ClassBooksManageActivity.class, AddClassBookActivity.class, MemberListActivity.class))
			open(c, new Intent().putExtra("COM.QASSIT.CLASS", 1L).putExtra("COM.QASSIT.CLASSNAME", "一班"));
		open(OfficialPractiseBookDetailActivity.class, new Intent().putExtra("COM.QASSIT.BOOK", 1L).putExtra("COM.QASSIT.BOOKNAME", "书"));
		open(OfficialPractiseBookInfoActivity.class, with("COM.OFFICIAL.BOOK", new OfficialPractiseBook()));
		open(MemberDetailActivity.class, with("COM.QASSIT.MEMBER", new QaUser()));
		open(PaperTemplateActivity.class, new Intent().putExtra("COM.PAPER.TEMPLATE", 1L)
				.putExtra("COM.PAPER.TEMPLATE.NAME", "期中").putExtra("COM.PAPER.TEMPLATE.OPTION", 12));
		// RelatedQNums and PicIdList are set so the detail screen has question numbers and an
		// empty picture list to show.
		QaRecord r = new QaRecord();
		r.RelatedQNums = new int[] {3, 2, 1, 0};
		r.PicIdList = new long[0];
		open(RecordDetailActivity.class, new Intent().putExtra("COM.QASSIT.RECORD", r));
		QaClassRecord cr = new QaClassRecord();
		cr.QNumList = new int[] {1, 2, 3};
		open(RecordAndMarkDetailActivity.class, with("COM.QASSIT.RECORD", cr));
		open(AddRecordActivity.class, new Intent().putExtra("COM.FIRST.BOOKID", 0L));
	}
}
