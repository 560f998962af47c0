package com.fensanix;

import static org.junit.Assert.assertEquals;

import com.fensanix.service.ClassDetailResult;
import com.fensanix.service.LoginResult;
import com.fensanix.service.MessageListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/** The class rules the jobs rest on: who may manage a class and its messages, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class ClassRulesTest {
	final ServiceApi api = new ServiceApi();

	static void refused(String message, Consumer<com.fensanix.service.IServiceCompletedListener> call) {
		Result r = Users.call(call);
		assertEquals(message, r.Message);
	}

	@Test
	public void classRulesAndRefusals() throws Exception {
		LoginResult student = Users.demo(), outsider = Users.demo(), teacher = Users.demo();
		long classId = ClassMemberJobsTest.classWith(teacher);
		String name = ((com.fensanix.service.ClassListResult) Users.call(l -> api.RetrieveClassList(teacher.token, l))).ClassList[0].className;
		refused("该学校已有同名班级，请申请加入", l -> api.AddClass(teacher.token, name, "", 0, "第一中学", l));
		refused("班级名称不能为空", l -> api.AddClass(teacher.token, " ", "", 0, "第一中学", l));

		Users.call(l -> api.RequestToClass(student.token, classId, l));
		refused("已申请加入该班级，请等待处理", l -> api.RequestToClass(student.token, classId, l));
		long msg = ((MessageListResult) Users.call(l -> api.RetrieveMessages(teacher.token, l))).MessageList[0].AutoId;
		refused("无权处理该消息", l -> api.HandleJoinClassMessage(student.token, msg, 1, l));
		refused("处理结果无效", l -> api.HandleJoinClassMessage(teacher.token, msg, 0, l));
		assertEquals(0, Users.call(l -> api.HandleJoinClassMessage(teacher.token, msg, 1, l)).ResultCode);
		refused("该消息已处理", l -> api.HandleJoinClassMessage(teacher.token, msg, 2, l));
		refused("您已是该班级成员", l -> api.RequestToClass(student.token, classId, l));

		// a member (not an admin) manages nothing; an outsider sees nothing
		refused("只有班级管理员可以修改班级信息", l -> api.ModifyClass(student.token, classId, "x", "", l));
		refused("只有班级管理员可以邀请成员", l -> api.InviteUserToClass(student.token, "", "" + outsider.User.PersonNo, classId, l));
		refused("只有班级管理员可以管理成员", l -> api.RemoveUserFromClass(student.token, classId, teacher.User.AutoId, l));
		refused("您不是该班级成员", l -> api.RetrieveClassDetail(outsider.token, classId, l));
		refused("该用户不存在", l -> api.InviteUserToClass(teacher.token, "13000000000", "", classId, l));
		refused("该用户已是班级成员", l -> api.InviteUserToClass(teacher.token, "", "" + student.User.PersonNo, classId, l));
		refused("不能更改班级创建者", l -> api.setPrivilegeFromClass(teacher.token, classId, teacher.User.AutoId, l));

		// the creator leaves: the member left becomes the creator
		assertEquals(0, Users.call(l -> api.ExistClass(teacher.token, classId, l)).ResultCode);
		ClassDetailResult members = (ClassDetailResult) Users.call(l -> api.RetrieveClassDetail(student.token, classId, l));
		assertEquals(1, members.CurrentClassDetail.length);
		assertEquals(2, members.CurrentClassDetail[0].classPrivilege);
	}
}
