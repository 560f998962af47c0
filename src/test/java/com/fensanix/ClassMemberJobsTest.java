/*
 * Tests class membership in two ways: on MemberListActivity and by calling ServiceApi directly.
 * classWith builds the class and its accepted members through the API. fromClassRecords takes the
 * intent that ClassRecordListActivity starts for a menu item, so the member screen opens with the
 * extras the app itself passes. The first test works the UI: granting and revoking admin, a
 * profile, invitations by phone and by person number, removal, and an invitee accepting. The
 * second checks the server's refusal messages through refused, then has the creator leave.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fensanix.entity.QaClass;
import com.fensanix.service.ClassDetailResult;
import com.fensanix.service.ClassListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.LoginResult;
import com.fensanix.service.MessageListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.Consumer;

/** A class's members (MemberListActivity): admin rights, removal, profile, invitations; the class rules and refusals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassMemberJobsTest {
	/**
	 * One shared instance is enough because every call takes a token explicitly and so does not
	 * depend on the current session.
	 */
	static final ServiceApi API = new ServiceApi();

	/** A new class of the teacher with these students (their join requests accepted); its id. */
	static long classWith(LoginResult teacher, LoginResult... students) {
		// The time suffix keeps the name new, since a duplicate name in the same school is
		// refused.
		String name = "班" + System.nanoTime() % 100000;
		Users.call(l -> API.AddClass(teacher.token, name, "", 0, "第一中学", l));
		long id = 0;
		// Finds the new class's id by matching its name in the teacher's class list. The id stays
		// 0 if no class matches.
		for (QaClass c : ((ClassListResult) Users.call(l -> API.RetrieveClassList(teacher.token, l))).ClassList)
			if (c.className.equals(name)) id = c.AutoId;
		for (LoginResult s : students) {
			// Copied into a local that does not change, so the lambda can capture it.
			long classId = id;
			Users.call(l -> API.RequestToClass(s.token, classId, l));
			// Each request is accepted before the next one is sent. The test treats the teacher's
			// first message as the request just made. Decision 1 accepts; classRulesAndRefusals
			// shows 0 refused as invalid.
			long msg = ((MessageListResult) Users.call(l -> API.RetrieveMessages(teacher.token, l))).MessageList[0].AutoId;
			Users.call(l -> API.HandleJoinClassMessage(teacher.token, msg, 1, l));
		}
		return id;
	}

	/** What a class's record screen starts with this menu item. */
	static Intent fromClassRecords(long classId, int menuItem) {
		// The class record screen needs the class id and a display name; the name is not checked
		// here.
		Intent open = new Intent().putExtra("COM.QASSIT.CLASS", classId).putExtra("COM.QASSIT.CLASSNAME", "班级");
		ClassRecordListActivity records = Robolectric.buildActivity(ClassRecordListActivity.class, open).setup().get();
		shadowOf(records).clickMenuItem(menuItem);
		// Returns whatever the menu item started, or null if it started nothing.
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
		// Two rows: the teacher and the one accepted student.
		StubServer.waitFor(() -> list.getCount() == 2);

		Ui.longPress(list, Ui.indexOf(list, "张同学"));
		Ui.click("设置为管理员");
		Ui.toast("设置成功");
		// The row shows name, role with person number, and a 管理员 line once the member is an admin.
		StubServer.waitFor(() -> Screens.text(screen).contains("张同学\n学生  编号 " + student.User.PersonNo + "\n管理员"));
		Screens.png(screen, "members");
		Ui.longPress(list, Ui.indexOf(list, "张同学"));
		Ui.click("取消管理员");
		Ui.toast("设置成功");
		// No row containing 管理员 means the admin line is gone.
		StubServer.waitFor(() -> Ui.indexOf(list, "管理员") < 0);

		Ui.clickRow(list, Ui.indexOf(list, "张同学"));
		MemberDetailActivity profile = Robolectric.buildActivity(MemberDetailActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertTrue(Screens.text(profile).contains(student.User.PersonNo + "\n身份\n学生\n手机号\n" + student.User.TelePhoneNum));
		Screens.png(profile, "member-detail");

		shadowOf(screen).clickMenuItem(R.id.addMember);
		Ui.click("通过邮箱/手机号邀请");
		Ui.positive();
		// Confirming the invite dialog with no input is refused with this toast.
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
		// After the removal only the teacher is left, so the count drops from 2 to 1.
		StubServer.waitFor(() -> list.getCount() == 1);

		Users.use(byNumber); // accepts the invitation in 消息通知
		MainContentActivity main = ClassJobsTest.main("消息通知");
		StubServer.waitFor(() -> Screens.text(main).contains("邀请您加入 第一中学"));
		Ui.click(main, "同意");
		Ui.toast("已同意");
		Users.use(teacher);
		// Rebuilt from the same intent under the teacher's session, so the list loads again and
		// now includes the accepted invitee.
		MemberListActivity again = Robolectric.buildActivity(MemberListActivity.class, screen.getIntent()).setup().get();
		StubServer.waitFor(() -> Screens.text(again).contains("陈同学"));
	}

	/**
	 * Compares only the returned Message, not ResultCode, so an exact message text is the whole
	 * check.
	 */
	static void refused(String message, Consumer<IServiceCompletedListener> call) {
		Result r = Users.call(call);
		assertEquals(message, r.Message);
	}

	@Test
	public void classRulesAndRefusals() throws Exception {
		// All three start as new demo users. Their roles come only from what follows: the third
		// creates the class, the first joins it, the second never does.
		LoginResult student = Users.demo(), outsider = Users.demo(), teacher = Users.demo();
		long classId = ClassMemberJobsTest.classWith(teacher);
		// The teacher is a new user, so the class classWith just made is the only entry in the
		// list.
		String name = ((ClassListResult) Users.call(l -> API.RetrieveClassList(teacher.token, l))).ClassList[0].className;
		refused("该学校已有同名班级，请申请加入", l -> API.AddClass(teacher.token, name, "", 0, "第一中学", l));
		refused("班级名称不能为空", l -> API.AddClass(teacher.token, " ", "", 0, "第一中学", l));

		Users.call(l -> API.RequestToClass(student.token, classId, l));
		refused("已申请加入该班级，请等待处理", l -> API.RequestToClass(student.token, classId, l));
		long msg = ((MessageListResult) Users.call(l -> API.RetrieveMessages(teacher.token, l))).MessageList[0].AutoId;
		refused("无权处理该消息", l -> API.HandleJoinClassMessage(student.token, msg, 1, l));
		// Decision 0 is refused as invalid; decision 1 then succeeds, and any later answer to the
		// same message is refused as already handled.
		refused("处理结果无效", l -> API.HandleJoinClassMessage(teacher.token, msg, 0, l));
		assertEquals(0, Users.call(l -> API.HandleJoinClassMessage(teacher.token, msg, 1, l)).ResultCode);
		refused("该消息已处理", l -> API.HandleJoinClassMessage(teacher.token, msg, 2, l));
		refused("您已是该班级成员", l -> API.RequestToClass(student.token, classId, l));

		// a member (not an admin) manages nothing; an outsider sees nothing
		refused("只有班级管理员可以修改班级信息", l -> API.ModifyClass(student.token, classId, "x", "", l));
		refused("只有班级管理员可以邀请成员", l -> API.InviteUserToClass(student.token, "", "" + outsider.User.PersonNo, classId, l));
		refused("只有班级管理员可以管理成员", l -> API.RemoveUserFromClass(student.token, classId, teacher.User.AutoId, l));
		refused("您不是该班级成员", l -> API.RetrieveClassDetail(outsider.token, classId, l));
		refused("该用户不存在", l -> API.InviteUserToClass(teacher.token, "13000000000", "", classId, l));
		refused("该用户已是班级成员", l -> API.InviteUserToClass(teacher.token, "", "" + student.User.PersonNo, classId, l));
		refused("不能更改班级创建者", l -> API.setPrivilegeFromClass(teacher.token, classId, teacher.User.AutoId, l));

		// the creator leaves: the member left becomes the creator
		assertEquals(0, Users.call(l -> API.ExistClass(teacher.token, classId, l)).ResultCode);
		// Once the creator has left, the student's view of the class lists one member, whose
		// classPrivilege is 2.
		ClassDetailResult members = (ClassDetailResult) Users.call(l -> API.RetrieveClassDetail(student.token, classId, l));
		assertEquals(1, members.CurrentClassDetail.length);
		assertEquals(2, members.CurrentClassDetail[0].classPrivilege);
	}
}
