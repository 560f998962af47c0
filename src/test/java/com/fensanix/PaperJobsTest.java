package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.entity.PaperTemplate;
import com.fensanix.entity.QaQuestion;
import com.fensanix.service.PersonalPractiseListResult;
import com.fensanix.service.QuestionPaperResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Practice workbook, question paper (组卷夹) and paper template jobs against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaperJobsTest {

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.record_list);
	}

	/** The question ids the list shows, in order. */
	static List<Long> questions(Activity a) {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < list(a).getCount(); i++) {
			Object o = list(a).getAdapter().getItem(i);
			ids.add(o instanceof QaQuestion ? ((QaQuestion) o).AutoId : ((com.fensanix.entity.QaRecord) o).OfficialQuestionId);
		}
		return ids;
	}

	/** Answers "是否打开？" with 确定 and checks the PDF viewer is asked for; returns the document's question ids in order. */
	static List<Long> openPdf(Activity a) throws Exception {
		StubServer.waitFor(() -> Jobs.dialog() != null && Jobs.dialog().isShowing()
				&& ("" + shadowOf(Jobs.dialog()).getMessage()).contains("是否打开"));
		Jobs.click(Jobs.dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File f = new File(view.getData().getPath());
		List<Long> ids = new ArrayList<>();
		try (PDDocument d = PDDocument.load(f)) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\(question (\\d+)\\)").matcher(new PDFTextStripper().getText(d));
			while (m.find()) ids.add(Long.parseLong(m.group(1)));
		}
		Jobs.dialog().dismiss();
		return ids;
	}

	/** Drags row `from` of a drag-sort list by its handle onto row `to`. */
	static void dragRow(ListView l, int from, int to) {
		View row = Jobs.row(l, from), handle = row.findViewById(R.id.dragHandle);
		float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		float y1 = Jobs.row(l, to).getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y + (y1 - y) * i / 5, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y1, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Taps 题号 in the sort dialog (which flips the direction) and confirms. */
	static void sortByQuestionNumber(Activity a) {
		a.findViewById(R.id.filter_btn).performClick();
		AlertDialog d = Jobs.dialog();
		d.findViewById(R.id.questionIdBtn).performClick();
		Jobs.click(d, DialogInterface.BUTTON_POSITIVE);
	}

	static String records(int n) {
		String token = Jobs.newUser();
		long book = Jobs.book(token, 100101).AutoId;
		for (int i = 1; i <= n; i++)
			Jobs.record(token, book, i, 1, 1, 1, 8);
		return token;
	}

	@Test
	public void practiceWorkbookFromSelectedOrAllRecords() throws Exception {
		records(3);
		MainContentActivity m = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		StubServer.waitFor(() -> list(m).getAdapter() != null && list(m).getCount() == 3);
		Jobs.row(list(m), 1).findViewById(R.id.checkBox).performClick();
		shadowOf(m).clickMenuItem(R.id.exportRecords);
		Jobs.dialog().findViewById(R.id.exportSelectedbtn).performClick();
		assertEquals(Arrays.asList(questions(m).get(1)), openPdf(m));

		shadowOf(m).clickMenuItem(R.id.exportRecords);
		Jobs.dialog().findViewById(R.id.exportAllBtn).performClick();
		assertEquals(questions(m), openPdf(m));
	}

	@Test
	public void questionPaperFillSortDragRemoveAndExport() throws Exception {
		String token = records(5);
		MainContentActivity m = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		StubServer.waitFor(() -> list(m).getAdapter() != null && list(m).getCount() == 5);
		List<Long> recorded = questions(m);
		Jobs.row(list(m), 0).findViewById(R.id.addCollectBtn).performClick();
		StubServer.waitFor(() -> ((com.fensanix.entity.QaRecord) list(m).getAdapter().getItem(0)).InQPaper == 1);
		Jobs.row(list(m), 2).findViewById(R.id.checkBox).performClick();
		Jobs.row(list(m), 3).findViewById(R.id.checkBox).performClick();
		shadowOf(m).clickMenuItem(R.id.addToQuestionPaper);
		Jobs.tap(Jobs.dialog(), "添加已选");
		StubServer.waitFor(() -> "添加成功 ".equals(ShadowToast.getTextOfLatestToast()));
		QuestionPaperResult paper = Jobs.call(x -> Jobs.api.QuestionPaper(token, 0, 0, x));
		assertEquals(3, paper.QuestionList.length);
		shadowOf(m).clickMenuItem(R.id.addToQuestionPaper);
		Jobs.tap(Jobs.dialog(), "添加全部");
		StubServer.waitFor(() -> ((QuestionPaperResult) Jobs.call(x -> Jobs.api.QuestionPaper(token, 0, 0, x))).QuestionList.length == 5);

		Jobs.tap(m, "组卷夹");
		StubServer.waitFor(() -> list(m).getAdapter() != null && list(m).getCount() == 5 && list(m).getAdapter().getItem(0) instanceof QaQuestion);
		List<Long> byNumber = new ArrayList<>(recorded);
		java.util.Collections.reverse(byNumber); // recorded newest (highest page) first
		assertEquals(byNumber, questions(m));
		sortByQuestionNumber(m); // descending
		java.util.Collections.reverse(byNumber);
		StubServer.waitFor(() -> questions(m).equals(byNumber));
		assertEquals("题号", ((TextView) m.findViewById(R.id.filter_btn)).getText().toString());

		dragRow(list(m), 0, 2);
		List<Long> dragged = questions(m);
		assertEquals(Arrays.asList(byNumber.get(1), byNumber.get(2), byNumber.get(0), byNumber.get(3), byNumber.get(4)), dragged);
		Screens.png(m, "question-paper");
		shadowOf(m).clickMenuItem(R.id.exportCollection);
		AlertDialog rules = Jobs.dialog();
		((EditText) rules.findViewById(R.id.PaperTemplateName)).setText("期中复习卷");
		Jobs.click(rules, DialogInterface.BUTTON_POSITIVE);
		assertEquals(dragged, openPdf(m));
		PersonalPractiseListResult templates = Jobs.call(x -> Jobs.api.RetrievePersonalPaperTemplateList(token, x));
		assertEquals("期中复习卷", templates.PaperTemplateList[0].PaperTemplateName);

		Jobs.row(list(m), 4).findViewById(R.id.checkBox).performClick();
		shadowOf(m).clickMenuItem(R.id.removeQuestions);
		Jobs.tap(Jobs.dialog(), "移除已选");
		StubServer.waitFor(() -> list(m).getCount() == 4 && !questions(m).contains(byNumber.get(4)));
		shadowOf(m).clickMenuItem(R.id.clearCollection);
		Jobs.click(Jobs.dialog(), DialogInterface.BUTTON_POSITIVE);
		StubServer.waitFor(() -> m.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		paper = Jobs.call(x -> Jobs.api.QuestionPaper(token, 0, 0, x));
		assertEquals(0, paper.QuestionList.length);
	}

	@Test
	public void paperTemplatesListOpenSortReorderExportRenameDelete() throws Exception {
		String token = records(3);
		assertEquals(0, Jobs.call(x -> Jobs.api.AddToQuestionPaper(token, 1, null, null, 0, x)).ResultCode);
		QuestionPaperResult paper = Jobs.call(x -> Jobs.api.QuestionPaper(token, 0, 0, x));
		List<Long> qids = new ArrayList<>();
		for (QaQuestion q : paper.QuestionList) qids.add(q.AutoId);
		Jobs.call(x -> Jobs.api.GenerateQPaperDoc(token, 0, qids, 8, 1, "单元测验", x));

		MainContentActivity m = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		shadowOf(m).clickMenuItem(R.id.paperTemplates);
		PaperTemplateListActivity l = Robolectric.buildActivity(PaperTemplateListActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		StubServer.waitFor(() -> list(l).getAdapter() != null && list(l).getCount() == 1);
		assertTrue(Screens.text(l).contains("单元测验"));
		Screens.png(l, "paper-templates");

		list(l).performItemClick(Jobs.row(list(l), 0), 0, 0);
		PaperTemplateActivity t = Robolectric.buildActivity(PaperTemplateActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		StubServer.waitFor(() -> list(t).getAdapter() != null && list(t).getCount() == 3);
		assertEquals("单元测验", t.getTitle().toString());
		assertEquals(qids, questions(t));
		sortByQuestionNumber(t); // descending
		List<Long> desc = new ArrayList<>(qids);
		java.util.Collections.reverse(desc);
		StubServer.waitFor(() -> questions(t).equals(desc));
		dragRow(list(t), 2, 0);
		List<Long> order = questions(t);
		assertEquals(Arrays.asList(desc.get(2), desc.get(0), desc.get(1)), order);
		Screens.png(t, "paper-template");
		shadowOf(t).clickMenuItem(R.id.exportCollectionToDoc);
		assertFalse(Jobs.dialog().findViewById(R.id.PaperTemplateView).isShown());
		Jobs.click(Jobs.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(order, openPdf(t));

		list(l).showContextMenuForChild(Jobs.row(list(l), 0)); // a long press
		Jobs.dialog().getListView().performItemClick(null, 0, 0); // 修改名称
		AlertDialog rename = Jobs.dialog();
		assertEquals("修改试卷名称", shadowOf(rename).getTitle().toString());
		((EditText) ((android.view.ViewGroup) rename.findViewById(android.R.id.custom)).getChildAt(0)).setText("第一单元测验");
		Jobs.click(rename, DialogInterface.BUTTON_POSITIVE);
		StubServer.waitFor(() -> Screens.text(l).contains("第一单元测验"));
		list(l).showContextMenuForChild(Jobs.row(list(l), 0));
		Jobs.dialog().getListView().performItemClick(null, 1, 0); // 删除试卷模板
		StubServer.waitFor(() -> l.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		assertEquals(0, ((PersonalPractiseListResult) Jobs.call(x -> Jobs.api.RetrievePersonalPaperTemplateList(token, x))).PaperTemplateList.length);
	}

	@Test
	public void questionPaperAndTemplatesRefuseWhatTheyCannotDo() throws Exception {
		String token = records(1);
		ActivityController<MainContentActivity> main = Robolectric.buildActivity(MainContentActivity.class).setup();
		MainContentActivity m = main.get();
		StubServer.waitFor(() -> list(m).getAdapter() != null && list(m).getCount() == 1);
		Jobs.tap(m, "组卷夹");
		StubServer.waitFor(() -> m.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		shadowOf(m).clickMenuItem(R.id.exportCollection);
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
		shadowOf(m).clickMenuItem(R.id.removeQuestions);
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
		assertEquals("没有可加入组卷夹的试题", Jobs.call(x -> Jobs.api.AddToQuestionPaper(token, 0, null, null, 0, x)).Message);

		assertEquals(0, Jobs.call(x -> Jobs.api.AddToQuestionPaper(token, 1, null, null, 0, x)).ResultCode);
		main.pause().resume();
		StubServer.waitFor(() -> list(m).getVisibility() == View.VISIBLE && list(m).getCount() == 1);
		shadowOf(m).clickMenuItem(R.id.removeQuestions);
		Jobs.tap(Jobs.dialog(), "移除已选");
		assertEquals("请先选择若干试题记录", ShadowToast.getTextOfLatestToast());

		Jobs.call(x -> Jobs.api.GenerateQPaperDoc(token, 0, questions(m), 8, 1, "周测", x));
		PaperTemplateListActivity l = Robolectric.buildActivity(PaperTemplateListActivity.class).setup().get();
		StubServer.waitFor(() -> list(l).getAdapter() != null && list(l).getCount() == 1);
		Object before = list(l).getAdapter();
		list(l).showContextMenuForChild(Jobs.row(list(l), 0));
		Jobs.dialog().getListView().performItemClick(null, 0, 0);
		AlertDialog rename = Jobs.dialog();
		((EditText) ((android.view.ViewGroup) rename.findViewById(android.R.id.custom)).getChildAt(0)).setText(" ");
		Jobs.click(rename, DialogInterface.BUTTON_POSITIVE);
		StubServer.waitFor(() -> list(l).getAdapter() != before);
		assertEquals("周测", ((PaperTemplate) list(l).getAdapter().getItem(0)).PaperTemplateName);
	}
}
