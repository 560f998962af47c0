/*
 * Drives the main screen's 班级 and 消息通知 pages against the stub server through the Ui helpers. In
 * the first test a teacher creates two classes, edits one, opens it and leaves it. In the second a
 * teacher's class is made through ServiceApi, a student finds it by searching for its school and
 * asks to join, the teacher accepts from messages, and the student then sees the class and the
 * answer. Users.register and Users.use decide whose session the next screens run under, so their
 * order decides who acts.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.fensanix.service.LoginResult;
import com.fensanix.service.ServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** My classes (班级): create, modify, open, leave; asking to join a class and the answer in 消息通知. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassJobsTest {

	/** The main screen on one of its pages. */
	static MainContentActivity main(String page) {
		// Each call builds a new main screen and switches it to the named tab. Earlier screens are
		// left as they are, so a test can hold several at once.
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		Ui.click(main, page);
		return main;
	}

	static ListView list(MainContentActivity main, int id) {
		return (ListView) main.findViewById(id);
	}

	/**
	 * Writes into a view of the dialog that Ui.dialog() returns, so it only works while the add or
	 * modify dialog is open.
	 */
	static void field(int id, String text) {
		((EditText) Ui.dialog().findViewById(id)).setText(text);
	}

	@Test
	public void createModifyOpenAndLeaveMyClass() throws Exception {
		Users.register(1, "李老师");
		MainContentActivity main = main("班级");
		// The empty-class view must show before the first add, so the list is known to start empty
		// and the count of 2 below is exact.
		StubServer.waitFor(() -> main.findViewById(R.id.noClassView).getVisibility() == View.VISIBLE);
		shadowOf(main).clickMenuItem(R.id.addClass);
		// Pressing OK with both school and class name empty is refused with a toast and adds
		// nothing.
		Ui.positive();
		Ui.toast("学校名称和班级名称不能为空");

		// The time suffix keeps the name new on each run, because the server refuses a second
		// class of the same name in one school.
		String name = "二班" + System.nanoTime() % 10000;
		shadowOf(main).clickMenuItem(R.id.addClass);
		AutoCompleteTextView school = (AutoCompleteTextView) Ui.dialog().findViewById(R.id.SchoolNameView);
		school.setText("实验中学");
		// Calls the suggestion listener directly with position 1, as if the user had tapped a
		// suggested school.
		school.getOnItemClickListener().onItemClick(null, null, 1, 0); // picked from the suggestions
		field(R.id.ClassNameView, name);
		field(R.id.ClassIntroduceView, "物理兴趣班");
		Ui.png("class-add");
		Ui.positive();
		Ui.toast("添加成功");
		shadowOf(main).clickMenuItem(R.id.addClass); // in a school not listed yet
		field(R.id.SchoolNameView, "新建的测试学校");
		field(R.id.ClassNameView, "一班");
		Ui.positive();
		Ui.toast("添加成功");
		ListView classes = list(main, R.id.class_list);
		StubServer.waitFor(() -> classes.getCount() == 2);
		assertTrue(Screens.text(main).contains("新建的测试学校"));

		Ui.longPress(classes, 0);
		Ui.click("修改班级信息");
		field(R.id.ClassNameView, name + "改");
		Ui.positive();
		Ui.toast("修改成功");
		// Each class row shows the class name, school and introduction on separate lines; the
		// introduction set at creation survives the rename.
		StubServer.waitFor(() -> Screens.text(main).contains(name + "改\n实验中学\n物理兴趣班"));
		Screens.png(main, "class-list");

		Ui.clickRow(classes, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassRecordListActivity.class.getName(), open.getComponent().getClassName());
		// The extra is the school name and class name joined with no separator.
		assertEquals("实验中学" + name + "改", open.getStringExtra("COM.QASSIT.CLASSNAME"));

		Ui.longPress(classes, 0);
		Ui.click("退出班级");
		Ui.toast("已退出班级");
		// Only the edited class is left, so the count drops from 2 to 1.
		StubServer.waitFor(() -> classes.getCount() == 1);
	}

	@Test
	public void studentAsksToJoinTeacherAcceptsInMessages() throws Exception {
		LoginResult teacher = Users.register(1, "王老师");
		String name = "三班" + System.nanoTime() % 10000;
		Users.call(l -> new ServiceApi().AddClass(teacher.token, name, "", 0, "育才小学", l));
		LoginResult student = Users.register(0, "小明");

		SearchSchoolClassActivity search = Robolectric.buildActivity(SearchSchoolClassActivity.class).setup().get();
		ListView found = (ListView) search.findViewById(R.id.resultList);
		// Waits for the unfiltered result list to load first, so the filtered count below is not
		// mistaken for a list that is still empty.
		StubServer.waitFor(() -> found.getCount() > 2);
		((EditText) search.findViewById(R.id.SchoolNameView)).setText("育才");
		StubServer.waitFor(() -> found.getCount() == 2); // the school and the footer
		Ui.clickRow(found, 0);
		// Clicking the school row lists its classes; the test waits until the new class name
		// appears among them.
		StubServer.waitFor(() -> Ui.indexOf(found, name) >= 0);
		Screens.png(search, "class-search");
		// Presses the 申请加入 button inside the row that holds the class name.
		Ui.click(Ui.row(found, Ui.indexOf(found, name)), "申请加入");
		Ui.toast("申请已发送，等待班级管理员处理");

		Users.use(teacher);
		MainContentActivity main = main("消息通知");
		StubServer.waitFor(() -> Screens.text(main).contains("小明\n申请加入 育才小学" + name));
		Screens.png(main, "messages-request");
		Ui.click(main, "同意");
		Ui.toast("已同意");

		Users.use(student);
		MainContentActivity mine = main("班级");
		// The student's class list shows the class only after the teacher has accepted.
		StubServer.waitFor(() -> Screens.text(mine).contains(name));
		Ui.click(mine, "消息通知");
		StubServer.waitFor(() -> Screens.text(mine).contains("关于加入 育才小学" + name));
		assertTrue(Screens.text(mine).contains("已同意"));
		Ui.clickRow(list(mine, R.id.message_list), 0); // who answered
		MemberDetailActivity who = Robolectric.buildActivity(MemberDetailActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		assertTrue(Screens.text(who).contains("王老师"));
	}
}
