/*
 * Exercises the personal record list on the main screen through Robolectric. It covers loading,
 * pull-to-refresh, paging to the end, the full-screen preview, the filter and sort dialogs and how
 * they carry over to a new activity, starting while requests fail, editing and deleting from the
 * detail screen, and adding records by hand. Records are created with Jobs helpers before the
 * screen opens. Checks read the list adapter's QaRecord items or call the service API directly,
 * usually inside StubServer.waitFor because loads finish asynchronously. The helpers read adapter
 * items, format each row's first two related question numbers, read a button's label, and drive
 * pull and scroll gestures.
 */
package com.fensanix;

import static com.fensanix.Jobs.list;
import static com.fensanix.Jobs.rows;
import static com.fensanix.Jobs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensanix.entity.QaRecord;
import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.RecordListResult;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.SortManner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

/** The personal record jobs (个人记录) on MainContentActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordJobsTest {

	/**
	 * The cast is unchecked, so this only works on lists of QaRecord.
	 */
	static QaRecord item(MainContentActivity a, int i) {
		return (QaRecord) list(a).getAdapter().getItem(i);
	}

	/** The rows' first and second numbers, e.g. "1-3 1-1". */
	static String numbers(MainContentActivity a) {
		// Joins RelatedQNums[0] and [1] of each row with a dash and separates rows by spaces. An
		// empty list gives "" after trim, and a row with fewer than two numbers throws.
		String s = "";
		for (int i = 0; i < list(a).getCount(); i++)
			s += " " + item(a, i).RelatedQNums[0] + "-" + item(a, i).RelatedQNums[1];
		return s.trim();
	}

	static String label(MainContentActivity a, int id) {
		// The sort and filter buttons show the current choice as their text, and this reads it.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/** Pulls a swipe layout down until it refreshes. */
	static void pull(SwipeRefreshLayout swipe) throws Exception {
		// A drag from y 20 to y 400 across the middle of the layout passes its trigger distance,
		// which the isRefreshing check confirms.
		Jobs.drag(swipe, swipe.getWidth() / 2f, 20, 400);
		assertTrue(swipe.isRefreshing());
		// the spinner's view animation, which hands the pull on when it ends, does not run here
		Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
		l.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) l.get(swipe)).onRefresh();
	}

	/** Scrolls with the finger until the last row shows. */
	static void scrollToEnd(ListView l) {
		// Each drag moves the finger from near the bottom to near the top. The loop stops after 10
		// drags, so a list that never reaches its end cannot loop forever and the caller's checks
		// fail instead.
		for (int i = 0; i < 10 && l.getLastVisiblePosition() < l.getCount() - 1; i++)
			Jobs.drag(l, l.getWidth() / 2f, l.getHeight() - 20, 20);
	}

	/**
	 * Eleven records load newest first. A record added later appears after a pull, scrolling loads
	 * the rest, one more scroll reports no more content, and the first row's picture opens the
	 * full-screen preview.
	 */
	@Test
	public void myRecordsLoadRefreshPageAndPreviewFullScreen() throws Exception {
		String token = Jobs.user(11);
		MainContentActivity a = Jobs.main().get();
		// Only 10 of the 11 records arrive at first, so a page holds 10 rows here.
		rows(a, 10);
		assertEquals(11, item(a, 0).RelatedQuestionPageNum); // the saved condition: newest first
		Screens.png(a, "records-list");

		// Adds a record on page 12 without the screen knowing; only the pull makes it appear.
		Jobs.record(token, Jobs.book(token, 100101), 12, 1, 1, 1, 8);
		pull((SwipeRefreshLayout) a.findViewById(R.id.refreshable_view));
		StubServer.waitFor(() -> item(a, 0).RelatedQuestionPageNum == 12);
		scrollToEnd(list(a));
		// After the pull the first page shows pages 12 down to 3, and scrolling loads the 2 left,
		// giving 12 rows with page 1 last.
		rows(a, 12);
		assertEquals(1, item(a, 11).RelatedQuestionPageNum);
		// A further scroll at the end asks for a page the server does not have, so only the toast
		// appears and the count stays at 12.
		scrollToEnd(list(a));
		StubServer.waitFor(() -> "没有更多的内容".equals(toast()));
		assertEquals(12, list(a).getCount());

		Jobs.tapRow(a, 0, R.id.quesImg); // the question preview, full screen
		ImagePagerActivity p = Jobs.next(a, ImagePagerActivity.class);
		// The preview URL ends with the row's official question id, which ties the image to the
		// tapped row.
		assertTrue(p.getIntent().getStringArrayExtra(ImagePagerActivity.IMAGES)[0].endsWith("/" + item(a, 0).OfficialQuestionId));
		// The image loads asynchronously; waiting for a drawable makes sure the PNG shows it.
		StubServer.waitFor(() -> ((ImageView) p.findViewById(R.id.image)).getDrawable() != null);
		Screens.png(p, "question-preview");
	}

	/**
	 * Applies a filter by book, time and 难点 and a sort by 记录次数. A new MainContentActivity must
	 * then show the same rows and labels, which proves the condition was saved.
	 */
	@Test
	public void filterAndSortAreSavedAndAppliedNextTime() throws Exception {
		String token = Jobs.newUser();
		long math = Jobs.book(token, 100101), english = Jobs.book(token, 200101);
		Jobs.record(token, math, 1, 1, 1, 1, 4);
		Jobs.record(token, english, 1, 1, 1, 3, 4);
		Jobs.record(token, english, 1, 2, 1, 1, 8);
		Jobs.record(token, english, 1, 3, 1, 1, 4 | 1);
		MainContentActivity m = Jobs.main().get();
		rows(m, 1); // the condition of the first book recorded

		m.findViewById(R.id.filter_btn).performClick();
		AlertDialog f = Jobs.dialog();
		Jobs.layout(f);
		// Choosing the English book, the last week and 难点 keeps two of the three English records:
		// the ones created with 4 and 4 | 1. The one created with 8 drops out.
		Jobs.select((Spinner) f.findViewById(R.id.bookName_spinner), "九年级英语期末模拟试卷");
		Jobs.select((Spinner) f.findViewById(R.id.time_spinner), "最近一周");
		f.findViewById(R.id.select_diff).performClick(); // 难点
		Jobs.layout(f);
		Jobs.ok(f);
		StubServer.waitFor(() -> "1-3 1-1".equals(numbers(m)));

		m.findViewById(R.id.sort_btn).performClick();
		Jobs.tap(Jobs.dialog(), "记录次数"); // ascending
		// Ascending by count leaves 1-3 first, the same order as before, so the wait also needs
		// the label to change.
		StubServer.waitFor(() -> "1-3 1-1".equals(numbers(m)) && "记录次数".equals(label(m, R.id.sort_btn)));
		m.findViewById(R.id.sort_btn).performClick();
		Jobs.tap(Jobs.dialog(), "记录次数"); // descending
		// Descending puts 1-1 first, so the record shown as 1-1 has the higher count.
		StubServer.waitFor(() -> "1-1 1-3".equals(numbers(m)));

		m.findViewById(R.id.filter_btn).performClick();
		f = Jobs.dialog();
		Jobs.layout(f);
		// A minimum importance of 2 removes 1-3 and leaves only 1-1.
		Jobs.select((Spinner) f.findViewById(R.id.minImp), "2");
		Jobs.layout(f);
		Jobs.ok(f);
		StubServer.waitFor(() -> "1-1".equals(numbers(m)));
		Jobs.settle(); // the condition is saved after the list arrives

		MainContentActivity again = Jobs.main().get();
		// The adapter check makes sure a list has arrived before an empty string could be taken
		// for the result.
		StubServer.waitFor(() -> list(again).getAdapter() != null && "1-1".equals(numbers(again)));
		assertEquals("记录次数", label(again, R.id.sort_btn));
		assertEquals("九年级英语期末模拟试卷", label(again, R.id.filter_btn));
		Screens.png(again, "records-filtered-next-time");
	}

	/**
	 * Starts with every request failing, then restores the server. A pull must load the record,
	 * and the filter dialog must still open with 全部 as the book although the book list was never
	 * fetched.
	 */
	@Test
	public void filterAfterStartingWithoutTheServer() throws Exception {
		Jobs.user(1);
		ServiceApi.SetServerBaseUrl(StubServer.url() + "/offline"); // every request fails
		MainContentActivity m = Jobs.main().get();
		// The failed first load reports its HTTP status, 404, in a toast.
		StubServer.waitFor(() -> "服务异常404".equals(toast()));
		StubServer.use();
		pull((SwipeRefreshLayout) m.findViewById(R.id.refreshable_view)); // the book list is not asked again
		rows(m, 1);
		m.findViewById(R.id.filter_btn).performClick();
		AlertDialog f = Jobs.dialog();
		Jobs.layout(f);
		// With no books fetched, the spinner holds 全部, and confirming still loads the one record.
		assertEquals("全部", ((Spinner) f.findViewById(R.id.bookName_spinner)).getSelectedItem());
		Jobs.ok(f);
		rows(m, 1);
	}

	/**
	 * Opens a record that has pictures and checks each page of its pager. After a recreate it
	 * edits flags, importance, remark and pictures, then deletes one record on its own and the
	 * rest as a batch.
	 */
	@Test
	public void recordDetailEditAndDelete() throws Exception {
		String token = Jobs.newUser();
		long book = Jobs.book(token, 100101);
		Jobs.record(token, book, 1, 2, 1, 1, 8);
		Jobs.record(token, book, 2, 2, 1, 1, 8);
		File pic = Jobs.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), 0xFF5A8CC8);
		File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.jpg"); // a camera that saved nothing
		empty.createNewFile();
		// The record gets pic twice plus the empty file, yet the detail shows 2 pictures, so the
		// empty file does not count.
		Jobs.record(token, book, 5, 3, 2, 2, 8 | 1, pic, pic, empty);
		ActivityController<MainContentActivity> main = Jobs.main();
		MainContentActivity m = main.get();
		rows(m, 3);

		list(m).performItemClick(Jobs.row(list(m), 0), 0, 0);
		// The detail activity is built from the intent the row click started, so its lifecycle can
		// be driven through detail.
		ActivityController<RecordDetailActivity> detail = Robolectric.buildActivity(RecordDetailActivity.class, shadowOf(m).getNextStartedActivity()).setup();
		RecordDetailActivity d = detail.get();
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		String shown = Screens.text(d);
		// The message argument prints the whole screen text when any expected part is missing.
		assertTrue(shown, shown.contains("页号5 大题号3 小题号2") && shown.contains("记录次数: 2") && shown.contains("错题 其他"));
		LinearLayout pics = (LinearLayout) d.findViewById(R.id.recordPicsView);
		assertEquals(2, pics.getChildCount());
		Jobs.settle();
		Screens.png(d, "record-detail");
		pager.setCurrentItem(1, false);
		Jobs.settle();
		assertTrue(Screens.text(d).contains("第5页 新课预习 第3大题 第2小题"));
		pager.setCurrentItem(2, false);
		Jobs.settle();
		assertTrue(Screens.text(d).contains("该记录为手动添加，没有来源图片"));
		pager.setCurrentItem(0, false);

		d = detail.recreate().get(); // the device turned: the pages come back without getItem
		// recreate gives a new activity with new views, so pics must be looked up again.
		pics = (LinearLayout) d.findViewById(R.id.recordPicsView);
		shadowOf(d).clickMenuItem(R.id.editItem);
		Screens.png(d, "record-edit-mode"); // lays the edit widgets out too
		d.findViewById(R.id.easyErrorBox).performClick(); // off
		d.findViewById(R.id.keyBox).performClick(); // on
		Jobs.slide(d.findViewById(R.id.importanceSlider), 5 / 29f); // 1..30: 6
		Jobs.type(d, R.id.remarkView, "再练一遍");
		// Confirming the dialog for the first picture removes it and one photo is added, so the
		// count stays at 2.
		pics.getChildAt(0).performClick();
		Jobs.ok(Jobs.dialog());
		Jobs.takePhoto(d, R.id.addPicView);
		Jobs.settle();
		Screens.png(d, "record-edit");
		Jobs.tap(d, "保存修改");
		// Saving finishes the activity. The list shows the change only after pausing and resuming
		// main, which reloads it.
		StubServer.waitFor(d::isFinishing);
		assertEquals("记录修改成功", toast());
		main.pause().resume();
		StubServer.waitFor(() -> item(m, 0).Importance == 6);
		// The record started as 8 | 1; switching easyErrorBox off and keyBox on yields 2 | 1.
		assertEquals(2 | 1, item(m, 0).ReasonType);
		assertEquals("再练一遍", item(m, 0).Remark);
		assertEquals(2, item(m, 0).PicIdList.length);

		// A confirmed single delete of row 1 leaves 2 rows.
		Jobs.tapRow(m, 1, R.id.deleteRecordBtn);
		Jobs.ok(Jobs.dialog());
		rows(m, 2);
		assertEquals("删除成功", toast());
		shadowOf(m).clickMenuItem(R.id.batchDeleteRecord);
		assertEquals("请先选择要删除的记录", toast());
		Jobs.tapRow(m, 0, R.id.checkBox);
		Jobs.tapRow(m, 1, R.id.checkBox);
		// With both rows ticked, the batch delete runs without a confirm dialog and the empty view
		// appears.
		shadowOf(m).clickMenuItem(R.id.batchDeleteRecord);
		StubServer.waitFor(() -> m.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		assertEquals("删除成功", toast());
	}

	/** The add-record screen from the menu, with a book chosen. */
	static AddRecordActivity addRecord(MainContentActivity m, String book) throws Exception {
		// Waits for the books spinner to get its adapter before selecting the book by its title.
		shadowOf(m).clickMenuItem(R.id.addRecord);
		AddRecordActivity a = Jobs.next(m, AddRecordActivity.class);
		Spinner books = (Spinner) a.findViewById(R.id.books_spinner);
		StubServer.waitFor(() -> books.getAdapter() != null);
		Jobs.select(books, book);
		Jobs.settle();
		return a;
	}

	/**
	 * A new user with no records adds one by hand, passing through each validation error, then
	 * adds a second in another book. The test checks the stored fields through the list and
	 * through QueryRecordList.
	 */
	@Test
	public void addRecordByHandWithTwoPictures() throws Exception {
		String token = Jobs.newUser();
		ActivityController<MainContentActivity> main = Jobs.main();
		MainContentActivity m = main.get();
		StubServer.waitFor(() -> m.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		m.findViewById(R.id.filter_btn).performClick();
		assertEquals("请先收藏书册！", toast()); // no saved condition yet
		AddRecordActivity a = addRecord(m, "九年级英语期末模拟试卷");
		// Validation runs in order: an empty part number, a non-numeric one, then a question the
		// book lacks. Only the last is reported asynchronously, which is why it needs the wait.
		Jobs.tap(a, "添加");
		assertEquals("请输入部分号", toast());
		Jobs.type(a, R.id.inputPractiseNoView, "二");
		Jobs.tap(a, "添加");
		assertEquals("编号应为数字", toast());
		Jobs.type(a, R.id.inputPractiseNoView, "2");
		Jobs.type(a, R.id.BigQuestionNoView, "6"); // the parts have 5 questions
		Jobs.type(a, R.id.SmallQuestionNoView, "1");
		Jobs.tap(a, "添加");
		StubServer.waitFor(() -> "该书册中没有这道题，请检查题号".equals(toast()));

		Jobs.type(a, R.id.BigQuestionNoView, "3");
		a.findViewById(R.id.difficultBox).performClick();
		a.findViewById(R.id.keyBox).performClick();
		Jobs.slide(a.findViewById(R.id.slider), 3 / 9f); // 1..10: 4
		Jobs.type(a, R.id.recordReasonView, "符号看错");
		Jobs.takePhoto(a, R.id.qPicView);
		// Two photos give the PicIdList length of 2 asserted below.
		Jobs.takePhoto(a, R.id.qPicView);
		Jobs.settle();
		Screens.png(a, "add-record");
		Jobs.tap(a, "添加");
		StubServer.waitFor(a::isFinishing);
		assertEquals("记录添加成功", toast());

		main.pause().resume();
		rows(m, 1);
		QaRecord rec = item(m, 0);
		assertEquals(4, rec.Importance);
		// Ticking difficultBox and keyBox gives 4 | 2.
		assertEquals(4 | 2, rec.ReasonType);
		assertEquals("符号看错", rec.Remark);
		assertEquals(2, rec.PicIdList.length);
		// RelatedQNums[1] holds the big question number that was typed, 3.
		assertEquals(3, rec.RelatedQNums[1]);

		// a 1002 book: page 3, 题 4, 变式 2 of the column 解题指导 (8), ticked in the picker
		AddRecordActivity b = addRecord(m, "八年级物理课时练（下册）");
		Jobs.type(b, R.id.inputPractiseNoView, "3");
		Jobs.type(b, R.id.BigQuestionNoView, "4");
		Jobs.type(b, R.id.SmallQuestionNoView, "2");
		b.findViewById(R.id.TrainAfterClass).performClick();
		Jobs.tap(b, "添加");
		StubServer.waitFor(b::isFinishing);
		// The query is filtered to the physics book, so RecordList[0] is the record just added,
		// and RelatedQNums[3] holds its ticked column.
		QueryRecordCondition physics = new QueryRecordCondition();
		physics.bookId = Jobs.book(token, 100102);
		RecordListResult r = Jobs.call(x -> Jobs.api.QueryRecordList(token, physics, new SortManner(), x));
		assertEquals(8, r.RecordList[0].RelatedQNums[3]);
		QueryRecordCondition upTo3 = new QueryRecordCondition();
		upTo3.maxImp = 3; // leaves out the record of importance 4
		// The query has no book filter, so both records are searched, and only one is returned.
		RecordListResult low = Jobs.call(x -> Jobs.api.QueryRecordList(token, upTo3, new SortManner(), x));
		assertEquals(1, low.RecordList.length);
	}
}
