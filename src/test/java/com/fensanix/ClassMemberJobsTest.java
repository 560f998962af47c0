package com.fensanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fensanix.entity.QaClass;
import com.fensanix.service.ClassListResult;
import com.fensanix.service.LoginResult;
import com.fensanix.service.MessageListResult;
import com.fensanix.service.ServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A class's members (MemberListActivity): admin rights, removal, a member's profile, invitations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassMemberJobsTest {

	/** A new class of the teacher with these students (their join requests accepted); its id. */
	static long classWith(LoginResult teacher, LoginResult... students) {
		String name = "班" + System.nanoTime() % 100000;
		ServiceApi api = new ServiceApi();
		Users.call(l -> api.AddClass(teacher.token, name, "", 0, "第一中学", l));
		long id = 0;
		for (QaClass c : ((ClassListResult) Users.call(l -> api.RetrieveClassList(teacher.token, l))).ClassList)
			if (c.className.equals(name)) id = c.AutoId;
		for (LoginResult s : students) {
			long classId = id;
			Users.call(l -> api.RequestToClass(s.token, classId, l));
			long msg = ((MessageListResult) Users.call(l -> api.RetrieveMessages(teacher.token, l))).MessageList[0].AutoId;
			Users.call(l -> api.HandleJoinClassMessage(teacher.token, msg, 1, l));
		}
		return id;
	}

	/** What a class's record screen starts with this menu item. */
	static Intent fromClassRecords(long classId, int menuItem) {
		Intent open = new Intent().putExtra("COM.QASSIT.CLASS", classId).putExtra("COM.QASSIT.CLASSNAME", "班级");
		ClassRecordListActivity records = Robolectric.buildActivity(ClassRecordListActivity.class, open).setup().get();
		shadowOf(records).clickMenuItem(menuItem);
		return shadowOf(records).getNextStartedActivity();
	}

	@Test
	public void grantRevokeRemoveViewAndInviteMembers() throws Exception {
		LoginResult student = Users.register(0, "张同学"), byPhone = Users.register(0, "刘同学"),
				byNumber = Users.register(0, "陈同学"), teacher = Users.register(1, "赵老师");
		long classId = classWith(teacher, student);
		MemberListActivity screen = Robolectric.buildActivity(MemberListActivity.class,
				fromClassRecords(classId, R.id.checkMember)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.members_list);
		StubServer.waitFor(() -> list.getCount() == 2);

		Ui.longPress(list, Ui.indexOf(list, "张同学"));
		Ui.click("设置为管理员");
		Ui.toast("设置成功");
		StubServer.waitFor(() -> Screens.text(screen).contains("张同学\n学生  编号 " + student.User.PersonNo + "\n管理员"));
		Screens.png(screen, "members");
		Ui.longPress(list, Ui.indexOf(list, "张同学"));
		Ui.click("取消管理员");
		Ui.toast("设置成功");
		StubServer.waitFor(() -> Ui.indexOf(list, "管理员") < 0);

		Ui.clickRow(list, Ui.indexOf(list, "张同学"));
		MemberDetailActivity profile = Robolectric.buildActivity(MemberDetailActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertTrue(Screens.text(profile).contains(student.User.PersonNo + "\n身份\n学生\n手机号\n" + student.User.TelePhoneNum));
		Screens.png(profile, "member-detail");

		shadowOf(screen).clickMenuItem(R.id.addMember);
		Ui.click("通过邮箱/手机号邀请");
		Ui.positive();
		Ui.toast("不能为空");
		shadowOf(screen).clickMenuItem(R.id.addMember);
		Ui.click("通过邮箱/手机号邀请");
		Ui.type(byPhone.User.TelePhoneNum);
		Ui.positive();
		Ui.toast("邀请成功，等待对方处理");
		shadowOf(screen).clickMenuItem(R.id.addMember);
		Ui.click("通过个人编号邀请");
		Ui.type("" + byNumber.User.PersonNo);
		Ui.positive();
		Ui.toast("邀请成功，等待对方处理");

		Ui.longPress(list, Ui.indexOf(list, "张同学"));
		Ui.click("删除该成员");
		Ui.toast("已删除该成员");
		StubServer.waitFor(() -> list.getCount() == 1);

		Users.use(byNumber); // accepts the invitation in 消息通知
		MainContentActivity main = ClassJobsTest.main("消息通知");
		StubServer.waitFor(() -> Screens.text(main).contains("邀请您加入 第一中学"));
		Ui.click(main, "同意");
		Ui.toast("已同意");
		Users.use(teacher);
		MemberListActivity again = Robolectric.buildActivity(MemberListActivity.class, screen.getIntent()).setup().get();
		StubServer.waitFor(() -> Screens.text(again).contains("陈同学"));
	}
}
