package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.entity.QaClassRecord;
import com.fensanix.service.LoginResult;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.ServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;

/** A class's records (ClassRecordListActivity) and a class record's detail (RecordAndMarkDetailActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassRecordJobsTest {

	/** The seeded book with this BookNo. */
	static long book(String token, long bookNo) {
		for (OfficialPractiseBook b : ((OfficialPractiseBookListResult) Users.call(l -> new ServiceApi()
				.RetrieveOPBookOfPersonList(token, l))).OfficialPractiseBookList)
			if (b.BookNo == bookNo) return b.AutoId;
		throw new AssertionError(bookNo);
	}

	/** A record of a question (page, big, small, column) of a book, with reasons (bits: 8 错题, 4 难点, 2 重点). */
	static void record(LoginResult u, long book, int page, int big, int small, int column, int reasons) {
		assertEquals(0, Users.call(l -> new ServiceApi().AddRecord(u.token, book, page, big, small, column, 0, 1, reasons, "",
				new ArrayList<>(), l)).ResultCode);
	}

	/**
	 * A class of a teacher (logged in) with two students who recorded book 100101: 张 all 12
	 * questions of page 1 (错题) and one of page 2, 李 two of page 1 (难点, one also 错题); its
	 * record screen, whose requests wait in requests (null: sent at once).
	 */
	static ClassRecordListActivity classRecords(Executor requests) throws Exception {
		LoginResult zhang = Users.register(0, "张同学"), li = Users.register(0, "李同学"), teacher = Users.register(1, "周老师");
		long classId = ClassMemberJobsTest.classWith(teacher, zhang, li), book = book(teacher.token, 100101);
		for (int column : new int[]{4, 8})
			for (int big = 1; big <= 3; big++)
				for (int small = 1; small <= 2; small++)
					record(zhang, book, 1, big, small, column, 8);
		record(zhang, book, 2, 1, 1, 4, 8);
		record(li, book, 1, 2, 1, 4, 4);
		record(li, book, 1, 3, 2, 8, 4 + 8);
		Users.call(l -> new ServiceApi().AddToClassOfficialPractiseBook(teacher.token, classId, Arrays.asList(book), l));
		Intent open = new Intent().putExtra("COM.QASSIT.CLASS", classId).putExtra("COM.QASSIT.CLASSNAME", "第一中学一班");
		ShadowPausedAsyncTask.overrideExecutor(requests);
		return Robolectric.buildActivity(ClassRecordListActivity.class, open).setup().get();
	}

	static ListView list(ClassRecordListActivity a) {
		return (ListView) a.findViewById(R.id.record_list);
	}

	static QaClassRecord item(ClassRecordListActivity a, int i) {
		return (QaClassRecord) list(a).getAdapter().getItem(i);
	}

	/** From the book row down to the first ten questions of page 1. */
	static void toQuestions(ClassRecordListActivity screen) {
		StubServer.waitFor(() -> list(screen).getCount() == 1);
		Ui.clickRow(list(screen), 0);
		StubServer.waitFor(() -> list(screen).getCount() == 2 && item(screen, 0).CollectionValue == 1);
		Ui.clickRow(list(screen), 0);
		StubServer.waitFor(() -> list(screen).getCount() == 10 && item(screen, 0).questionId != 0);
	}

	static void checkRow(ListView list, int i) {
		Ui.row(list, i).findViewById(R.id.checkBox).performClick();
	}

	@Test
	public void drillDownPageFilterSortConditionsAndQuestionPaper() throws Exception {
		ClassRecordListActivity screen = classRecords(null);
		ListView list = list(screen);
		StubServer.waitFor(() -> list.getCount() == 1); // the class's book and its marks per reason
		assertTrue(Screens.text(screen).contains("七年级数学同步训练（上册）\n记录 15  学生 2\n题目 13  重复 0\n难点 2  错题 14"));
		Screens.png(screen, "class-records-books");
		shadowOf(screen).clickMenuItem(R.id.exportPractiseDoc); // the statistic practice document
		Ui.toast("请先选择若干试题记录");
		checkRow(list, 0);
		shadowOf(screen).clickMenuItem(R.id.exportPractiseDoc);
		StubServer.waitFor(() -> Ui.byText(Ui.dialog().getWindow().getDecorView(), "个人练习册生成完毕，是否打开？") != null);
		Ui.positive();
		assertEquals("application/pdf", shadowOf(screen).getNextStartedActivity().getType());
		toQuestions(screen);
		Ui.clickRow(list, 0); // a question's detail; the list stays as it is
		Ui.scrollToEnd(list);
		StubServer.waitFor(() -> list.getCount() == 12);
		Screens.png(screen, "class-records-questions");

		shadowOf(screen).clickMenuItem(R.id.screenConditions); // the class's saved condition: its book
		Spinner saved = (Spinner) Ui.dialog().findViewById(R.id.screen_Condition_spinner);
		StubServer.waitFor(() -> saved.getCount() == 1);
		saved.setSelection(0, true);
		Ui.positive();
		StubServer.waitFor(() -> list.getCount() == 1 && item(screen, 0).QuesCount == 15);

		// filter: questions with 难点, most 错题 marks first
		screen.findViewById(R.id.filter_btn).performClick();
		ShadowLooper.idleMainLooper(); // the dialog lays out and shows the saved condition first
		Ui.click("习题");
		((Spinner) Ui.dialog().findViewById(R.id.sortBasis_spinner)).setSelection(0, true);
		((Spinner) Ui.dialog().findViewById(R.id.order_spinner)).setSelection(1, true);
		((CheckBox) Ui.dialog().findViewById(R.id.select_diff)).setChecked(true);
		Ui.png("class-records-filter");
		Ui.positive();
		StubServer.waitFor(() -> list.getCount() == 2);
		assertEquals(1, item(screen, 0).StatisticCount[3]);
		assertEquals(0, item(screen, 1).StatisticCount[3]);

		checkRow(list, 0); // to the question paper
		shadowOf(screen).clickMenuItem(R.id.addToPersonalCollection);
		Ui.click("添加已选");
		Ui.toast("添加成功 ");
		StubServer.waitFor(() -> list.getCount() == 2 && item(screen, 0).InQPaper == 1);
	}

	/** Sends the requests waiting and runs their replies, till none is left. */
	static void answer(PausedExecutorService requests) {
		while (requests.runAll() > 0) ShadowLooper.idleMainLooper();
	}

	@Test
	public void filterBeforeTheRepliesCountsTooLargeAndOnePageAtATime() throws Exception {
		PausedExecutorService requests = new PausedExecutorService();
		ClassRecordListActivity screen = classRecords(requests);
		View filter = screen.findViewById(R.id.filter_btn);
		filter.performClick(); // before the saved conditions arrive: nothing
		requests.runNext(); // the saved conditions, not yet the books
		ShadowLooper.idleMainLooper();
		filter.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((Spinner) Ui.dialog().findViewById(R.id.bookName_spinner)).getCount()); // 全部
		((EditText) Ui.dialog().findViewById(R.id.studentCount)).setText("99999999999");
		Ui.positive();
		Ui.toast("人数应为整数");

		ShadowPausedAsyncTask.overrideExecutor(null);
		answer(requests);
		toQuestions(screen);
		ShadowPausedAsyncTask.overrideExecutor(requests);
		Ui.scrollToEnd(list(screen));
		Ui.scrollToEnd(list(screen)); // again before page 2 arrives
		answer(requests);
		assertEquals(12, list(screen).getCount());
	}

	@Test
	public void classRecordDetailShowsMarksAndQuestion() throws Exception {
		ClassRecordListActivity screen = classRecords(null);
		toQuestions(screen);
		Ui.clickRow(list(screen), Ui.indexOf(list(screen), "难点 1  错题 1"));
		RecordAndMarkDetailActivity detail = Robolectric.buildActivity(RecordAndMarkDetailActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		StubServer.waitFor(() -> Screens.text(detail).contains("页号1 大题号2 小题号1\n标记详情\n习题详情\n记录人数: 2"));
		assertTrue(Screens.text(detail).contains("错题 (1人): 张同学\n难点 (1人): 李同学"));
		Screens.png(detail, "class-record-marks");
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1, false); // swiped to 习题详情
		ShadowLooper.idleMainLooper();
		assertTrue(Screens.text(detail).contains("第1页 新课预习 第2大题 第1小题"));
		Screens.png(detail, "class-record-question");
	}

	@Test
	public void classBooksListAddAndRemove() throws Exception {
		LoginResult teacher = Users.register(1, "吴老师");
		record(teacher, book(teacher.token, 100101), 1, 1, 1, 0, 2); // a first record of a book collects it
		record(teacher, book(teacher.token, 100102), 1, 1, 1, 0, 2);
		Intent manage = ClassMemberJobsTest.fromClassRecords(ClassMemberJobsTest.classWith(teacher), R.id.manageClassBooks);
		ClassBooksManageActivity screen = Robolectric.buildActivity(ClassBooksManageActivity.class, manage).setup().get();
		View none = screen.findViewById(R.id.noMessageView);
		StubServer.waitFor(() -> none.getVisibility() == View.VISIBLE);

		shadowOf(screen).clickMenuItem(R.id.addClassBook);
		ListView offered = (ListView) Ui.dialog().findViewById(R.id.message_list);
		StubServer.waitFor(() -> offered.getCount() == 2);
		checkRow(offered, Ui.indexOf(offered, "七年级数学同步训练（上册）"));
		Ui.png("class-books-add");
		Ui.positive();
		Ui.toast("添加成功");
		ListView list = (ListView) screen.findViewById(R.id.message_list);
		StubServer.waitFor(() -> list.getCount() == 1);
		Screens.png(screen, "class-books");
		shadowOf(screen).clickMenuItem(R.id.deleteClassBook);
		Ui.toast("请先选择要移除的书册！");
		checkRow(list, 0);
		Ui.longPress(list, 0);
		Ui.click("删除书册");
		Ui.toast("移除成功");
		StubServer.waitFor(() -> none.getVisibility() == View.VISIBLE);

		// the add screen: the collected books not in the class
		AddClassBookActivity add = Robolectric.buildActivity(AddClassBookActivity.class, manage).setup().get();
		ListView books = (ListView) add.findViewById(R.id.message_list);
		StubServer.waitFor(() -> books.getCount() == 2);
		checkRow(books, Ui.indexOf(books, "八年级物理课时练（下册）"));
		shadowOf(add).clickMenuItem(R.id.addClassBook);
		Ui.toast("添加成功");
		ClassBooksManageActivity again = Robolectric.buildActivity(ClassBooksManageActivity.class, manage).setup().get();
		StubServer.waitFor(() -> Screens.text(again).contains("八年级物理课时练（下册）"));
	}
}
