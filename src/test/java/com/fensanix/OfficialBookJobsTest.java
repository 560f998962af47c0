/*
 * Records questions of the physics book as a student, then views that book as the publisher's
 * editor. It checks the book's information screen and drills down the statistics screen from book
 * to pages to questions. It exports a page's practice document and pages through the questions ten
 * at a time. Finally it filters for 难点 across all pages. The statistics screen's first requests
 * are held back so that the filter button can be pressed before any reply.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.fensanix.entity.QaClassRecord;
import com.fensanix.service.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

/** The publisher's books (书册列表): a book's information, its question statistics and their practice document. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficialBookJobsTest {

	static QaClassRecord item(ListView list, int i) {
		return (QaClassRecord) list.getAdapter().getItem(i);
	}

	@Test
	public void publisherBookInfoStatisticsFilterAndPracticeDocument() throws Exception {
		// a student records twelve questions of page 1 of the physics book (错题), one of page 2 (难点)
		LoginResult student = Users.register(0, "孙同学");
		long physics = ClassRecordJobsTest.book(student.token, 100102);
		// Column 2 takes numbers 1 to 4 and column 8 takes 1 and 2, each with two variants. That
		// gives 4×2 + 2×2 = 12 questions on page 1, all with reason 8.
		for (int column : new int[]{2, 8})
			for (int no = 1; no <= (column == 2 ? 4 : 2); no++)
				for (int variant = 1; variant <= 2; variant++)
					ClassRecordJobsTest.record(student, physics, 1, no, variant, column, 8);
		ClassRecordJobsTest.record(student, physics, 2, 1, 1, 2, 4);

		// The lists are read as another account, so the student's records are seen only through
		// the book's statistics.
		Users.login("editor@example.com", "editor123");
		MainContentActivity main = ClassJobsTest.main("书册列表");
		ListView books = ClassJobsTest.list(main, R.id.message_list);
		StubServer.waitFor(() -> books.getCount() == 3);
		Screens.png(main, "publisher-books");
		int row = Ui.indexOf(books, "八年级物理课时练（下册）");
		// Tapping the cover opens the book's information. Tapping the row itself, further down,
		// opens its statistics.
		Ui.row(books, row).findViewById(R.id.CoverPicView).performClick();
		OfficialPractiseBookInfoActivity info = Robolectric.buildActivity(OfficialPractiseBookInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(Screens.text(info).contains("100102\n作者\n赵青\n学科\n物理\n出版社\n新知教育出版社\n出版时间\n2015-01-15"));
		Screens.png(info, "book-info");

		Ui.row(books, row).performClick();
		// The paused executor holds the screen's requests so the filter tap comes before any
		// reply. The default executor is restored before the held requests are answered, so later
		// requests are sent at once.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		OfficialPractiseBookDetailActivity screen = Robolectric.buildActivity(OfficialPractiseBookDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.filter_btn).performClick(); // before the templates arrive: nothing
		ShadowPausedAsyncTask.overrideExecutor(null);
		ClassRecordJobsTest.answer(requests);
		ListView list = (ListView) screen.findViewById(R.id.record_list);
		// At the top level the only row is the book, and its CollectionValue is the book's AutoId.
		StubServer.waitFor(() -> list.getCount() == 1 && item(list, 0).CollectionValue == physics);
		Ui.clickRow(list, 0); // → pages
		// The rows are now pages, and the first row's CollectionValue is page 1. Pages 1 and 2
		// both have records, so there are at least two rows.
		StubServer.waitFor(() -> list.getCount() >= 2 && item(list, 0).CollectionValue == 1);
		Screens.png(screen, "book-trainings");

		ClassRecordJobsTest.checkRow(list, 0); // the statistic practice document of page 1
		shadowOf(screen).clickMenuItem(R.id.exportPractiseDoc);
		StubServer.waitFor(() -> Ui.byText(Ui.dialog().getWindow().getDecorView(), "个人练习册生成完毕，是否打开？") != null);
		Ui.positive();
		Intent pdf = shadowOf(screen).getNextStartedActivity();
		assertEquals("application/pdf", pdf.getType());
		// Decoding as ISO-8859-1 maps each byte to one char, so the start of the file can be
		// compared with the PDF header.
		assertTrue(new String(Files.readAllBytes(new File(pdf.getData().getPath()).toPath()), "ISO-8859-1").startsWith("%PDF"));

		Ui.clickRow(list, 0); // → the questions of page 1, ten a page
		StubServer.waitFor(() -> list.getCount() == 10 && item(list, 0).questionId != 0);
		Ui.clickRow(list, 0); // changes nothing at question level
		Ui.scrollToEnd(list);
		StubServer.waitFor(() -> list.getCount() > 10); // (other tests may record on the book too)
		assertNotEquals(item(list, 0).questionId, item(list, 10).questionId); // page 2, not page 1 again

		// filter: the book's questions with 难点 (of all pages)
		screen.findViewById(R.id.filter_btn).performClick();
		ShadowLooper.idleMainLooper();
		Ui.click("习题");
		((CheckBox) Ui.dialog().findViewById(R.id.select_diff)).setChecked(true);
		Spinner book = (Spinner) Ui.dialog().findViewById(R.id.bookName_spinner);
		for (int i = 0; i < book.getCount(); i++)
			if (book.getItemAtPosition(i).equals("八年级物理课时练（下册）")) book.setSelection(i, true);
		Ui.png("book-filter");
		Ui.positive();
		// Page 2's only record is the 难点 one, so its row shows that the filter covers every page,
		// not only the one last opened.
		StubServer.waitFor(() -> Screens.text(screen).contains("页号2 题号1 变式号1"));
		assertEquals("八年级物理课时练（下册）", screen.getTitle().toString());
		Screens.png(screen, "book-filtered");
	}
}
