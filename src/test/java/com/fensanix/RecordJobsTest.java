package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensanix.entity.QaRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The personal record jobs (个人记录) on MainContentActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordJobsTest {

	static ListView list(MainContentActivity a) {
		return (ListView) a.findViewById(R.id.record_list);
	}

	static QaRecord item(MainContentActivity a, int i) {
		return (QaRecord) list(a).getAdapter().getItem(i);
	}

	/** Drags a finger over a view from y0 to y1 and lets go. */
	static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** Pulls a swipe layout down until it refreshes. */
	static void pull(SwipeRefreshLayout swipe) throws Exception {
		drag(swipe, 20, 400);
		assertTrue(swipe.isRefreshing());
		// the spinner's view animation, which hands the pull on to the listener when it ends,
		// does not run here
		Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
		l.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) l.get(swipe)).onRefresh();
	}

	/** Scrolls with the finger until the last row shows. */
	static void scrollToEnd(ListView l) {
		for (int i = 0; i < 10 && l.getLastVisiblePosition() < l.getCount() - 1; i++)
			drag(l, l.getHeight() - 20, 20);
	}

	@Test
	public void myRecordsLoadThroughSavedConditionRefreshAndPage() throws Exception {
		String token = Jobs.newUser();
		long book = Jobs.book(token, 100101).AutoId;
		for (int i = 1; i <= 11; i++)
			Jobs.record(token, book, i, 1, 1, 1, 8);
		MainContentActivity a = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		StubServer.waitFor(() -> list(a).getAdapter() != null && list(a).getCount() == 10);
		// newest first (the saved condition sorts by time, descending)
		assertEquals(11, item(a, 0).RelatedQuestionPageNum);
		System.out.println(Screens.text(a));
		Screens.png(a, "records-list");

		Jobs.record(token, book, 12, 1, 1, 1, 8);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.refreshable_view);
		pull(swipe);
		StubServer.waitFor(() -> item(a, 0).RelatedQuestionPageNum == 12);

		scrollToEnd(list(a));
		StubServer.waitFor(() -> list(a).getCount() == 12);
		assertEquals(1, item(a, 11).RelatedQuestionPageNum);
		scrollToEnd(list(a));
		StubServer.waitFor(() -> "没有更多的内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list(a).getCount());
	}

	@Test
	public void addRecordByHandWithTwoPictures() throws Exception {
		String token = Jobs.newUser();
		ActivityController<MainContentActivity> main = Robolectric.buildActivity(MainContentActivity.class).setup();
		MainContentActivity m = main.get();
		StubServer.waitFor(() -> m.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		shadowOf(m).clickMenuItem(R.id.addRecord);
		AddRecordActivity a = Robolectric.buildActivity(AddRecordActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		Spinner books = (Spinner) a.findViewById(R.id.books_spinner);
		StubServer.waitFor(() -> books.getAdapter() != null);
		int at = 0;
		while (!books.getAdapter().getItem(at).equals("九年级英语期末模拟试卷")) at++;
		books.setSelection(at);
		ShadowLooper.idleMainLooper();
		assertEquals("部分号", ((TextView) a.findViewById(R.id.qNoName1)).getText());

		((EditText) a.findViewById(R.id.inputPractiseNoView)).setText("二");
		Jobs.tap(a, "添加");
		assertEquals("编号应为数字", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.inputPractiseNoView)).setText("2");
		((EditText) a.findViewById(R.id.BigQuestionNoView)).setText("3");
		((EditText) a.findViewById(R.id.SmallQuestionNoView)).setText("1");
		a.findViewById(R.id.difficultBox).performClick();
		a.findViewById(R.id.keyBox).performClick();
		View slider = a.findViewById(R.id.slider);
		float r = slider.getHeight() / 4f, x = r + (slider.getWidth() - 2 * r) * 3 / 9; // 1..10: the fourth mark
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, r * 2, 0));
		((EditText) a.findViewById(R.id.recordReasonView)).setText("符号看错");
		GridView pics = (GridView) a.findViewById(R.id.qPicView).findViewById(R.id.picsGridView);
		for (int i = 0; i < 2; i++) {
			pics.performItemClick(null, pics.getAdapter().getCount() - 1, 0);
			Jobs.takePhoto(a);
			Thread.sleep(5); // the camera file is named by the millisecond
		}
		assertEquals(3, pics.getAdapter().getCount());
		Jobs.settle();
		Screens.png(a, "add-record");
		Jobs.tap(a, "添加");
		StubServer.waitFor(a::isFinishing);
		assertEquals("记录添加成功", ShadowToast.getTextOfLatestToast());

		main.pause().resume();
		StubServer.waitFor(() -> list(m).getAdapter() != null && list(m).getCount() == 1);
		QaRecord rec = item(m, 0);
		assertEquals(4, rec.Importance);
		assertEquals(4 | 2, rec.ReasonType);
		assertEquals("符号看错", rec.Remark);
		assertEquals(2, rec.PicIdList.length);
		assertEquals(3, rec.RelatedQNums[1]);
		Screens.png(m, "add-record-listed");
	}

	@Test
	public void recordDetailEditAndDelete() throws Exception {
		String token = Jobs.newUser();
		long book = Jobs.book(token, 100101).AutoId;
		for (int i = 1; i <= 2; i++)
			Jobs.record(token, book, i, 2, 1, 1, 8);
		Jobs.record(token, book, 5, 3, 2, 2, 8 | 1, Jobs.jpeg("p1"), Jobs.jpeg("p2"));
		ActivityController<MainContentActivity> main = Robolectric.buildActivity(MainContentActivity.class).setup();
		MainContentActivity m = main.get();
		StubServer.waitFor(() -> list(m).getAdapter() != null && list(m).getCount() == 3);

		list(m).performItemClick(Jobs.row(list(m), 0), 0, 0);
		RecordDetailActivity d = Robolectric.buildActivity(RecordDetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		assertEquals("习题记录 习题预览 来源图片", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
		String shown = Screens.text(d);
		assertTrue(shown, shown.contains("页号5 大题号3 小题号2") && shown.contains("记录次数: 2") && shown.contains("错题 其他"));
		LinearLayout pics = (LinearLayout) d.findViewById(R.id.recordPicsView);
		assertEquals(2, pics.getChildCount());
		Jobs.settle();
		Screens.png(d, "record-detail");
		pager.setCurrentItem(1, false);
		Jobs.settle();
		assertTrue(Screens.text(d).contains("第5页 新课预习 第3大题 第2小题"));
		Screens.png(d, "record-detail-question");
		pager.setCurrentItem(2, false);
		Jobs.settle();
		assertTrue(Screens.text(d).contains("该记录为手动添加，没有来源图片"));
		pager.setCurrentItem(0, false);

		shadowOf(d).clickMenuItem(R.id.editItem);
		Screens.png(d, "record-edit-mode");
		d.findViewById(R.id.easyErrorBox).performClick(); // off
		d.findViewById(R.id.keyBox).performClick(); // on
		View slider = d.findViewById(R.id.importanceSlider);
		float r = slider.getHeight() / 4f;
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r + (slider.getWidth() - 2 * r) * 5 / 29, r * 2, 0));
		((EditText) d.findViewById(R.id.remarkView)).setText("再练一遍");
		pics.getChildAt(0).performClick();
		Jobs.click(Jobs.dialog(), DialogInterface.BUTTON_POSITIVE);
		GridView add = (GridView) d.findViewById(R.id.addPicView).findViewById(R.id.picsGridView);
		add.performItemClick(null, 0, 0);
		Jobs.takePhoto(d);
		Jobs.settle();
		Screens.png(d, "record-edit");
		Jobs.tap(d, "保存修改");
		StubServer.waitFor(d::isFinishing);
		assertEquals("记录修改成功", ShadowToast.getTextOfLatestToast());
		main.pause().resume();
		StubServer.waitFor(() -> item(m, 0).Importance == 6);
		QaRecord rec = item(m, 0);
		assertEquals(2 | 1, rec.ReasonType);
		assertEquals("再练一遍", rec.Remark);
		assertEquals(2, rec.PicIdList.length);

		Jobs.row(list(m), 1).findViewById(R.id.deleteRecordBtn).performClick();
		Jobs.click(Jobs.dialog(), DialogInterface.BUTTON_POSITIVE);
		StubServer.waitFor(() -> list(m).getCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		Jobs.row(list(m), 0).findViewById(R.id.checkBox).performClick();
		Jobs.row(list(m), 1).findViewById(R.id.checkBox).performClick();
		shadowOf(m).clickMenuItem(R.id.batchDeleteRecord);
		StubServer.waitFor(() -> m.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void questionPreviewFullScreen() throws Exception {
		String token = Jobs.newUser();
		Jobs.record(token, Jobs.book(token, 100102).AutoId, 3, 2, 1, 1, 4);
		MainContentActivity m = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		StubServer.waitFor(() -> list(m).getAdapter() != null && list(m).getCount() == 1);
		Jobs.row(list(m), 0).findViewById(R.id.quesImg).performClick();
		Intent full = shadowOf(m).getNextStartedActivity();
		ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, full).setup().get();
		ImageView image = (ImageView) p.findViewById(R.id.image);
		StubServer.waitFor(() -> image.getDrawable() != null);
		assertTrue(full.getStringArrayExtra(ImagePagerActivity.IMAGES)[0].contains("" + item(m, 0).OfficialQuestionId));
		Screens.png(p, "question-preview");
	}

	static String rows(MainContentActivity a) {
		String s = "";
		for (int i = 0; i < list(a).getCount(); i++)
			s += item(a, i).RelatedQNums[0] + "-" + item(a, i).RelatedQNums[1] + " ";
		return s.trim();
	}

	@Test
	public void filterAndSortAreSavedAndAppliedNextTime() throws Exception {
		String token = Jobs.newUser();
		long math = Jobs.book(token, 100101).AutoId, english = Jobs.book(token, 200101).AutoId;
		Jobs.record(token, math, 1, 1, 1, 1, 4);
		Jobs.record(token, english, 1, 1, 1, 3, 4);
		Jobs.record(token, english, 1, 2, 1, 1, 8);
		Jobs.record(token, english, 1, 3, 1, 1, 4 | 1);
		MainContentActivity m = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		// the condition of the first book recorded
		StubServer.waitFor(() -> list(m).getAdapter() != null && list(m).getCount() == 1);

		m.findViewById(R.id.filter_btn).performClick();
		AlertDialog f = Jobs.dialog();
		Jobs.layout(f);
		Spinner bookSpinner = (Spinner) f.findViewById(R.id.bookName_spinner);
		int at = 0;
		while (!bookSpinner.getAdapter().getItem(at).equals("九年级英语期末模拟试卷")) at++;
		bookSpinner.setSelection(at);
		((Spinner) f.findViewById(R.id.time_spinner)).setSelection(1); // 最近一周
		f.findViewById(R.id.select_diff).performClick(); // 难点
		Jobs.layout(f);
		Jobs.click(f, DialogInterface.BUTTON_POSITIVE);
		StubServer.waitFor(() -> "1-3 1-1".equals(rows(m)));
		assertEquals("九年级英语期末模拟试卷", ((Button) m.findViewById(R.id.filter_btn)).getText().toString().trim());

		m.findViewById(R.id.sort_btn).performClick();
		Jobs.withText(Jobs.dialog().getWindow().getDecorView(), "记录次数").performClick(); // ascending
		StubServer.waitFor(() -> "1-3 1-1".equals(rows(m)) && "记录次数".contentEquals(((Button) m.findViewById(R.id.sort_btn)).getText()));
		m.findViewById(R.id.sort_btn).performClick();
		Jobs.withText(Jobs.dialog().getWindow().getDecorView(), "记录次数").performClick(); // descending
		StubServer.waitFor(() -> "1-1 1-3".equals(rows(m)));

		m.findViewById(R.id.filter_btn).performClick();
		f = Jobs.dialog();
		Jobs.layout(f);
		((Spinner) f.findViewById(R.id.minImp)).setSelection(2);
		Jobs.layout(f);
		Screens.png(m, "records-filter");
		Jobs.click(f, DialogInterface.BUTTON_POSITIVE);
		StubServer.waitFor(() -> "1-1".equals(rows(m)));
		Thread.sleep(300); // the condition is saved after the list arrives
		StubServer.waitFor(() -> true);

		MainContentActivity again = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		StubServer.waitFor(() -> list(again).getAdapter() != null && "1-1".equals(rows(again)));
		assertEquals("记录次数", ((Button) again.findViewById(R.id.sort_btn)).getText().toString());
		assertEquals("九年级英语期末模拟试卷", ((Button) again.findViewById(R.id.filter_btn)).getText().toString().trim());
		Screens.png(again, "records-filtered-next-time");
	}

	@Test
	public void recordScreensRefuseWhatTheyCannotDo() throws Exception {
		String token = Jobs.newUser();
		MainContentActivity m = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		StubServer.waitFor(() -> m.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		m.findViewById(R.id.filter_btn).performClick();
		assertEquals("请先收藏书册！", ShadowToast.getTextOfLatestToast());
		shadowOf(m).clickMenuItem(R.id.batchDeleteRecord);
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());

		shadowOf(m).clickMenuItem(R.id.addRecord);
		AddRecordActivity a = Robolectric.buildActivity(AddRecordActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		Spinner books = (Spinner) a.findViewById(R.id.books_spinner);
		StubServer.waitFor(() -> books.getAdapter() != null);
		assertEquals("七年级数学同步训练（上册）", books.getSelectedItem());
		assertEquals("页    号", ((TextView) a.findViewById(R.id.qNoName1)).getText());
		Jobs.tap(a, "添加");
		assertEquals("请输入页    号", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.inputPractiseNoView)).setText("13"); // the book has 12 pages
		((EditText) a.findViewById(R.id.BigQuestionNoView)).setText("1");
		((EditText) a.findViewById(R.id.SmallQuestionNoView)).setText("1");
		Jobs.tap(a, "添加");
		StubServer.waitFor(() -> "该书册中没有这道题，请检查题号".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		Jobs.record(token, Jobs.book(token, 100101).AutoId, 1, 1, 1, 1, 8);
		pull((SwipeRefreshLayout) m.findViewById(R.id.noReocrdView));
		StubServer.waitFor(() -> list(m).getAdapter() != null && list(m).getCount() == 1);
		shadowOf(m).clickMenuItem(R.id.batchDeleteRecord);
		assertEquals("请先选择要删除的记录", ShadowToast.getTextOfLatestToast());
		shadowOf(m).clickMenuItem(R.id.exportRecords);
		Jobs.tap(Jobs.dialog(), "导出已选");
		assertEquals("请先选择若干试题记录", ShadowToast.getTextOfLatestToast());
		shadowOf(m).clickMenuItem(R.id.addToQuestionPaper);
		Jobs.tap(Jobs.dialog(), "添加已选");
		assertEquals("请先选择要加入组卷夹的记录", ShadowToast.getTextOfLatestToast());
	}
}
