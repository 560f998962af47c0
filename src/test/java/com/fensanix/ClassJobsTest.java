package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** My classes (班级): list, create, modify, open, leave; searching a school and joining a class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassJobsTest {

	static MainContentActivity main(String page) {
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		Ui.click(main, page);
		return main;
	}

	static ListView classList(MainContentActivity main) {
		return (ListView) main.findViewById(R.id.class_list);
	}

	@Test
	public void createModifyOpenAndLeaveMyClass() throws Exception {
		Users.register(1, "李老师");
		MainContentActivity main = main("班级");
		StubServer.waitFor(() -> main.findViewById(R.id.noClassView).getVisibility() == View.VISIBLE);

		shadowOf(main).clickMenuItem(R.id.addClass);
		Ui.positive();
		Ui.toast("学校名称和班级名称不能为空");

		String name = "二班" + System.nanoTime() % 10000;
		shadowOf(main).clickMenuItem(R.id.addClass);
		AutoCompleteTextView school = (AutoCompleteTextView) Ui.dialog().findViewById(R.id.SchoolNameView);
		school.setText("实验中学");
		school.getOnItemClickListener().onItemClick(null, null, 1, 0); // picked from the suggestions
		((EditText) Ui.dialog().findViewById(R.id.ClassNameView)).setText(name);
		((EditText) Ui.dialog().findViewById(R.id.ClassIntroduceView)).setText("物理兴趣班");
		System.out.println(Ui.png("class-add").getAbsolutePath());
		Ui.positive();
		Ui.toast("添加成功");
		StubServer.waitFor(() -> classList(main).getCount() == 1);

		// a class in a school not yet listed
		shadowOf(main).clickMenuItem(R.id.addClass);
		((EditText) Ui.dialog().findViewById(R.id.SchoolNameView)).setText("新建的测试学校");
		((EditText) Ui.dialog().findViewById(R.id.ClassNameView)).setText("一班");
		Ui.positive();
		Ui.toast("添加成功");
		StubServer.waitFor(() -> classList(main).getCount() == 2);
		String shown = Screens.text(main);
		assertTrue(shown, shown.contains(name) && shown.contains("实验中学") && shown.contains("新建的测试学校"));

		// modify through the long-press menu
		ListView list = classList(main);
		Ui.longPress(list, 0);
		Ui.click(Ui.dialog().getWindow().getDecorView(), "修改班级信息");
		((EditText) Ui.dialog().findViewById(R.id.ClassNameView)).setText(name + "改");
		Ui.positive();
		Ui.toast("修改成功");
		StubServer.waitFor(() -> Screens.text(main).contains(name + "改"));
		System.out.println(Screens.text(main) + Screens.png(main, "class-list").getAbsolutePath());

		Ui.clickRow(classList(main), 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassRecordListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("实验中学" + name + "改", open.getStringExtra("COM.QASSIT.CLASSNAME"));
		assertTrue(open.getLongExtra("COM.QASSIT.CLASS", 0) > 0);

		list = classList(main);
		Ui.longPress(list, 0);
		Ui.click(Ui.dialog().getWindow().getDecorView(), "退出班级");
		Ui.toast("已退出班级");
		StubServer.waitFor(() -> classList(main).getCount() == 1);
	}

	@Test
	public void studentAsksToJoinTeacherAcceptsInMessages() throws Exception {
		LoginResult teacher = Users.register(1, "王老师");
		String name = "三班" + System.nanoTime() % 10000;
		Users.call(l -> new ServiceApi().AddClass(teacher.token, name, "", 0, "育才小学", l));
		LoginResult student = Users.register(0, "小明");

		SearchSchoolClassActivity search = Robolectric.buildActivity(SearchSchoolClassActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.resultList);
		StubServer.waitFor(() -> list.getCount() > 2);
		((EditText) search.findViewById(R.id.SchoolNameView)).setText("育才");
		StubServer.waitFor(() -> list.getCount() == 2); // the school and the footer
		Ui.clickRow(list, 0);
		StubServer.waitFor(() -> Ui.byText(search.getWindow().getDecorView(), name) != null);
		System.out.println(Screens.text(search) + Screens.png(search, "class-search").getAbsolutePath());
		for (int i = 0; i < list.getCount() - 1; i++)
			if (Ui.byText(Ui.row(list, i), name) != null) Ui.click(Ui.row(list, i), "申请加入");
		Ui.toast("申请已发送，等待班级管理员处理");

		Users.use(teacher);
		MainContentActivity main = main("消息通知");
		StubServer.waitFor(() -> Ui.byText(main.getWindow().getDecorView(), "申请加入 育才小学" + name) != null);
		System.out.println(Screens.text(main) + Screens.png(main, "messages-request").getAbsolutePath());
		Ui.click(main, "同意");
		Ui.toast("已同意");

		Users.use(student);
		MainContentActivity mine = main("班级");
		StubServer.waitFor(() -> classList(mine).getCount() == 1);
		assertTrue(Screens.text(mine).contains(name));
		Ui.click(mine, "消息通知");
		StubServer.waitFor(() -> Screens.text(mine).contains("关于加入 育才小学" + name));
		assertTrue(Screens.text(mine).contains("已同意"));
		Ui.clickRow((ListView) mine.findViewById(R.id.message_list), 0); // read who answered
		MemberDetailActivity who = Robolectric.buildActivity(MemberDetailActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		assertTrue(Screens.text(who).contains("王老师"));
	}
}
