/*
 * Drives the practice workbook export, the 组卷夹 question paper and the paper template screens
 * through Robolectric, and checks each UI step against what the service API reports. Small helpers
 * read the official question ids a list shows, count the server's question paper, open the
 * exported PDF and read question ids back out of its text, drag rows by their handle, and work the
 * sort and context-menu dialogs. Export assertions compare the id order on screen with the id
 * order in the PDF, so they rely on questions() reading the adapter in row order and on openPdf()
 * collecting ids in text order. Each test starts with Jobs.user and waits for the row count it
 * expects.
 */
package com.fensanix;

import static com.fensanix.Jobs.list;
import static com.fensanix.Jobs.rows;
import static com.fensanix.Jobs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fensanix.entity.PaperTemplate;
import com.fensanix.entity.QaQuestion;
import com.fensanix.entity.QaRecord;
import com.fensanix.service.PersonalPractiseListResult;
import com.fensanix.service.QuestionPaperResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Practice workbook, question paper (组卷夹) and paper template jobs against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaperJobsTest {

	/** The question ids the list shows, in order. */
	static List<Long> questions(Activity a) {
		// Paper and template lists hold QaQuestion items and the record list holds QaRecord items.
		// A record maps to its OfficialQuestionId, so ids from both kinds of list can be compared
		// directly. Any other item type throws ClassCastException.
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < list(a).getCount(); i++) {
			Object o = list(a).getAdapter().getItem(i);
			ids.add(o instanceof QaQuestion ? ((QaQuestion) o).AutoId : ((QaRecord) o).OfficialQuestionId);
		}
		return ids;
	}

	/**
	 * Asks the server directly, not the screen, for the question paper and counts its questions;
	 * tests poll this to learn when an add or a clear has reached the server.
	 */
	static int paperSize(String token) {
		return ((QuestionPaperResult) Jobs.call(x -> Jobs.api.QuestionPaper(token, 0, 0, x))).QuestionList.length;
	}

	/** Answers "…是否打开？" with 确定; the PDF viewer started gets a PDF listing these question ids. */
	static List<Long> openPdf(Activity a) throws Exception {
		// The "" + prefix turns a null message into "null", so contains() cannot throw while the
		// dialog is still being built.
		StubServer.waitFor(() -> Jobs.dialog().isShowing() && ("" + shadowOf(Jobs.dialog()).getMessage()).contains("是否打开"));
		Jobs.ok(Jobs.dialog());
		// The viewer intent is the next activity the shadow recorded as started after 确定 was
		// pressed.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		List<Long> ids = new ArrayList<>();
		// The intent's data is a local file path. Every "(question N)" match in the stripped text
		// is collected in text order, so the result also checks the order in which the PDF lists
		// the questions.
		try (PDDocument d = PDDocument.load(new File(view.getData().getPath()))) {
			Matcher m = Pattern.compile("\\(question (\\d+)\\)").matcher(new PDFTextStripper().getText(d));
			while (m.find()) ids.add(Long.parseLong(m.group(1)));
		}
		return ids;
	}

	/** Drags row `from` of a drag-sort list by its handle onto row `to`. */
	static void dragRow(ListView l, int from, int to) {
		// The drag starts at the handle's horizontal centre and the row's vertical centre. It ends
		// at the target row's top plus half the dragged row's height, so rows of equal height land
		// on the target's centre.
		View row = Jobs.row(l, from), handle = row.findViewById(R.id.dragHandle);
		Jobs.drag(l, row.getLeft() + handle.getLeft() + handle.getWidth() / 2f, row.getTop() + row.getHeight() / 2f,
				Jobs.row(l, to).getTop() + row.getHeight() / 2f);
	}

	/** Taps 题号 in the sort dialog (each tap flips the direction) and confirms. */
	static void sortByQuestionNumber(Activity a) {
		// On these screens filter_btn opens the sort dialog that holds questionIdBtn.
		a.findViewById(R.id.filter_btn).performClick();
		AlertDialog d = Jobs.dialog();
		d.findViewById(R.id.questionIdBtn).performClick();
		Jobs.ok(d);
	}

	/** Long-presses the first template and picks a context menu entry (0 rename, 1 delete). */
	static void templateMenu(Activity a, int entry) {
		// The context menu appears as a dialog whose list holds the entries; performItemClick with
		// a null view selects by position alone.
		list(a).showContextMenuForChild(Jobs.row(list(a), 0));
		Jobs.dialog().getListView().performItemClick(null, entry, 0);
	}

	/**
	 * The name field is the first child of the dialog's custom view. The title check makes a wrong
	 * dialog fail here rather than take the typed text.
	 */
	static void rename(String name) {
		AlertDialog d = Jobs.dialog();
		assertEquals("修改试卷名称", shadowOf(d).getTitle().toString());
		((EditText) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
		Jobs.ok(d);
	}

	/**
	 * Exporting with 导出已选 after ticking one row gives a PDF of just that question, and 导出全部 gives
	 * every listed question in list order.
	 */
	@Test
	public void practiceWorkbookFromSelectedOrAllRecords() throws Exception {
		Jobs.user(3);
		MainContentActivity m = Jobs.main().get();
		rows(m, 3);
		// Only row 1 is ticked, so the selected export must contain exactly questions(m).get(1).
		Jobs.tapRow(m, 1, R.id.checkBox);
		shadowOf(m).clickMenuItem(R.id.exportRecords);
		Jobs.tap(Jobs.dialog(), "导出已选");
		assertEquals(Arrays.asList(questions(m).get(1)), openPdf(m));
		// The tick from the first export is still set, yet 导出全部 must export all rows regardless.
		shadowOf(m).clickMenuItem(R.id.exportRecords);
		Jobs.tap(Jobs.dialog(), "导出全部");
		assertEquals(questions(m), openPdf(m));
	}

	/**
	 * Takes the 组卷夹 folder from empty through adding one record, then selected records, then all
	 * records; then sorting, dragging, exporting under a new template name, removing one question
	 * and clearing; and finally removing rows the server had already refilled.
	 */
	@Test
	public void questionPaperFillSortDragExportAndRemove() throws Exception {
		String token = Jobs.user(5);
		MainContentActivity m = Jobs.main().get();
		rows(m, 5);
		Jobs.tap(m, "组卷夹");
		// The folder starts empty, so exporting it only toasts 暂无记录.
		StubServer.waitFor(() -> m.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		shadowOf(m).clickMenuItem(R.id.exportCollection);
		assertEquals("暂无记录", toast());
		Jobs.tap(m, "个人记录");
		rows(m, 5);
		List<Long> byNumber = questions(m);
		Collections.reverse(byNumber); // the list shows the newest (highest page) first
		for (int in : new int[]{1, 0, 1}) { // in, out, in again
			// Each tap on row 0's button flips its InQPaper flag. The wait reads the reloaded
			// adapter item before the button's selected state is checked, so the row must be
			// rebound from the new data.
			Jobs.tapRow(m, 0, R.id.addCollectBtn);
			StubServer.waitFor(() -> ((QaRecord) list(m).getAdapter().getItem(0)).InQPaper == in);
			assertEquals(in == 1, Jobs.row(list(m), 0).findViewById(R.id.addCollectBtn).isSelected());
		}
		// With nothing ticked, 添加已选 is refused with a toast.
		shadowOf(m).clickMenuItem(R.id.addToQuestionPaper);
		Jobs.tap(Jobs.dialog(), "添加已选");
		assertEquals("请先选择要加入组卷夹的记录", toast());
		// Rows 2 and 3, plus row 0 that the loop left in the paper, make the 3 questions asserted
		// below.
		Jobs.tapRow(m, 2, R.id.checkBox);
		Jobs.tapRow(m, 3, R.id.checkBox);
		shadowOf(m).clickMenuItem(R.id.addToQuestionPaper);
		Jobs.tap(Jobs.dialog(), "添加已选");
		// The expected text ends with a space and equals() needs an exact match.
		StubServer.waitFor(() -> "添加成功 ".equals(toast()));
		assertEquals(3, paperSize(token));
		shadowOf(m).clickMenuItem(R.id.addToQuestionPaper);
		// 添加全部 adds the remaining two records, 3 + 2 = 5; the count is polled because the add
		// completes asynchronously.
		Jobs.tap(Jobs.dialog(), "添加全部");
		StubServer.waitFor(() -> paperSize(token) == 5);

		Jobs.tap(m, "组卷夹");
		// Both lists can hold 5 rows, so waiting for a QaQuestion item shows that the adapter has
		// switched from records to the paper.
		StubServer.waitFor(() -> list(m).getCount() == 5 && list(m).getAdapter().getItem(0) instanceof QaQuestion);
		assertEquals(byNumber, questions(m));
		sortByQuestionNumber(m); // descending
		// One tap on 题号 sorts descending, mirrored here by reversing the expected list.
		Collections.reverse(byNumber);
		StubServer.waitFor(() -> questions(m).equals(byNumber));
		// Row 0 dropped onto row 2 moves the first question to third place and shifts the next two
		// up: [q0, q1, q2, q3, q4] becomes [q1, q2, q0, q3, q4].
		dragRow(list(m), 0, 2);
		List<Long> dragged = questions(m);
		assertEquals(Arrays.asList(byNumber.get(1), byNumber.get(2), byNumber.get(0), byNumber.get(3), byNumber.get(4)), dragged);
		Screens.png(m, "question-paper");

		// Export first asks for rules. The name typed into PaperTemplateName is stored as a
		// template, which the server's template list confirms afterward.
		shadowOf(m).clickMenuItem(R.id.exportCollection);
		AlertDialog rules = Jobs.dialog();
		((EditText) rules.findViewById(R.id.PaperTemplateName)).setText("期中复习卷");
		Jobs.ok(rules);
		// The PDF must follow the dragged order rather than the sorted order.
		assertEquals(dragged, openPdf(m));
		PersonalPractiseListResult templates = Jobs.call(x -> Jobs.api.RetrievePersonalPaperTemplateList(token, x));
		assertEquals("期中复习卷", templates.PaperTemplateList[0].PaperTemplateName);

		shadowOf(m).clickMenuItem(R.id.removeQuestions);
		Jobs.tap(Jobs.dialog(), "移除已选");
		assertEquals("请先选择若干试题记录", toast());
		// Row 4 of the dragged order holds byNumber.get(4), the question the wait below expects to
		// disappear.
		Jobs.tapRow(m, 4, R.id.checkBox);
		shadowOf(m).clickMenuItem(R.id.removeQuestions);
		Jobs.tap(Jobs.dialog(), "移除已选");
		StubServer.waitFor(() -> list(m).getCount() == 4 && !questions(m).contains(byNumber.get(4)));
		shadowOf(m).clickMenuItem(R.id.clearCollection);
		Jobs.ok(Jobs.dialog());
		StubServer.waitFor(() -> m.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		assertEquals(0, paperSize(token));

		// Called with 1 and nulls, AddToQuestionPaper refills the paper on the server without the
		// screen knowing; ResultCode 0 means it was accepted, and the reload then shows all 5
		// records.
		assertEquals(0, Jobs.call(x -> Jobs.api.AddToQuestionPaper(token, 1, null, null, 0, x)).ResultCode);
		sortByQuestionNumber(m); // reloads
		rows(m, 5);
		for (int i = 0; i < 5; i++)
			Jobs.tapRow(m, i, R.id.checkBox);
		shadowOf(m).clickMenuItem(R.id.removeQuestions);
		Jobs.tap(Jobs.dialog(), "移除已选"); // every one: the reload is empty
		// With all five removed the folder is empty again, so exporting only toasts 暂无记录.
		StubServer.waitFor(() -> m.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		shadowOf(m).clickMenuItem(R.id.exportCollection);
		assertEquals("暂无记录", toast());
	}

	/**
	 * Creates one template on the server from the user's 3 paper questions. The test then opens it
	 * from the template list, sorts and drags it, exports it with and without a PDF viewer, and
	 * renames and deletes it through the list's context menu.
	 */
	@Test
	public void paperTemplatesListOpenSortReorderExportRenameDelete() throws Exception {
		String token = Jobs.user(3);
		// Fills the question paper with all 3 records so their ids can be read back in server
		// order.
		assertEquals(0, Jobs.call(x -> Jobs.api.AddToQuestionPaper(token, 1, null, null, 0, x)).ResultCode);
		List<Long> qids = new ArrayList<>();
		for (QaQuestion q : ((QuestionPaperResult) Jobs.call(x -> Jobs.api.QuestionPaper(token, 0, 0, x))).QuestionList)
			qids.add(q.AutoId);
		// Saves those ids as template "单元测验"; the template screen later shows this name as its
		// title.
		Jobs.call(x -> Jobs.api.GenerateQPaperDoc(token, 0, qids, 8, 1, "单元测验", x));

		MainContentActivity m = Jobs.main().get();
		shadowOf(m).clickMenuItem(R.id.paperTemplates);
		PaperTemplateListActivity l = Jobs.next(m, PaperTemplateListActivity.class);
		rows(l, 1);
		Screens.png(l, "paper-templates");

		// Tapping the row opens PaperTemplateActivity, which first lists the questions in the
		// order they were saved, equal to qids.
		list(l).performItemClick(Jobs.row(list(l), 0), 0, 0);
		PaperTemplateActivity t = Jobs.next(l, PaperTemplateActivity.class);
		rows(t, 3);
		assertEquals("单元测验", t.getTitle().toString());
		assertEquals(qids, questions(t));
		sortByQuestionNumber(t); // descending
		Collections.reverse(qids);
		StubServer.waitFor(() -> questions(t).equals(qids));
		// With qids descending as [a, b, c], dropping row 2 onto row 0 gives [c, a, b], that is
		// get(2), get(0), get(1).
		dragRow(list(t), 2, 0);
		List<Long> order = questions(t);
		assertEquals(Arrays.asList(qids.get(2), qids.get(0), qids.get(1)), order);
		Screens.png(t, "paper-template");
		shadowOf(t).clickMenuItem(R.id.exportCollectionToDoc);
		// When exporting from an existing template, the rules dialog keeps its template-name view
		// hidden.
		assertFalse(Jobs.dialog().findViewById(R.id.PaperTemplateView).isShown());
		Jobs.ok(Jobs.dialog());
		assertEquals(order, openPdf(t));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no PDF viewer on the device
		shadowOf(t).clickMenuItem(R.id.exportCollectionToDoc);
		Jobs.ok(Jobs.dialog());
		// The PDF is still generated and offered; only the open step fails, and it reports that in
		// a toast.
		StubServer.waitFor(() -> Jobs.dialog().isShowing() && ("" + shadowOf(Jobs.dialog()).getMessage()).contains("是否打开"));
		Jobs.ok(Jobs.dialog());
		assertEquals("没有可以打开PDF文件的应用", toast());
		// checkActivities stays set on the application until it is switched back.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// l is still alive behind t. Its current adapter instance is kept so that the reload after
		// a rename can be detected.
		Object before = list(l).getAdapter();
		templateMenu(l, 0);
		rename(" "); // refused by the server: the list reloads unchanged
		// A new adapter instance marks the reload. Comparing instances rather than contents lets a
		// reload that changes nothing be seen.
		StubServer.waitFor(() -> list(l).getAdapter() != before);
		assertEquals("单元测验", ((PaperTemplate) list(l).getAdapter().getItem(0)).PaperTemplateName);
		templateMenu(l, 0);
		rename("第一单元测验");
		StubServer.waitFor(() -> Screens.text(l).contains("第一单元测验"));
		// Entry 1 deletes with no confirm dialog; the empty view appears once the list reloads.
		templateMenu(l, 1);
		StubServer.waitFor(() -> l.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		assertEquals(0, ((PersonalPractiseListResult) Jobs.call(x -> Jobs.api.RetrievePersonalPaperTemplateList(token, x))).PaperTemplateList.length);
	}
}
