/*
 * Part of the QaService stand-in (see QaServer): schools, classes, members and their privileges, and
 * the class messages (join requests, invitations and the answers to them). Schools are seeded from
 * schools.txt on the class path; classes and members are kept in Db.classes / Db.members.
 * Message types: MsgType 1 request to join (to the class's admins), 2 invitation (to DesUser),
 * 3 answer to a request or invitation (to its sender); ResType 0 not handled, 1 accepted, 2 refused.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Classes {
	/** school id -> {AutoId, Name, SchoolName} */
	static final Map<Long, JSONObject> schools = new LinkedHashMap<>();
	/** messages in the order sent: {AutoId, CreateTimeString, MsgType, IsHandled, ResType, _src, _des, _class} */
	static final List<JSONObject> messages = new ArrayList<>();

	/** A handler given the caller's user (the token is checked first). */
	interface UserHandler {
		Object handle(QaServer.Req r, JSONObject me, long uid) throws Exception;
	}

	static void reg(String name, UserHandler h) {
		QaServer.register(name, Db.locked(r -> {
			JSONObject me = Db.caller(r);
			return me == null ? Db.noToken() : h.handle(r, me, me.getLong("AutoId"));
		}));
	}

	public static void register() throws Exception {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Classes.class.getResourceAsStream("/schools.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; )
				if (!line.isBlank() && !line.startsWith("#")) addSchool(line.trim());
		}
		reg("CandidateSchoolList", (r, me, uid) -> QaServer.ok().put("SchoolList", new JSONArray(schools.values())));
		reg("CandidateClassList", (r, me, uid) -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : Db.classes.values())
				if (c.getJSONObject("RelatedSchool").getLong("AutoId") == Db.num(r.arg(1))) list.put(c);
			return QaServer.ok().put("ClassList", list);
		});
		reg("RetrieveUserClass", (r, me, uid) -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<Long, Map<Long, Integer>> e : Db.members.entrySet())
				if (e.getValue().containsKey(uid)) list.put(Db.classes.get(e.getKey()));
			return QaServer.ok().put("ClassList", list);
		});
		reg("AddClass", Classes::addClass);
		reg("ModifyClass", (r, me, uid) -> {
			JSONObject c = Db.classes.get(r.body.optLong("classId"));
			String name = Db.str(r.body, "newClassName");
			if (c == null) return QaServer.fail(1, "班级不存在");
			if (Db.privilege(c.getLong("AutoId"), uid) < 1) return QaServer.fail(1, "只有班级管理员可以修改班级信息");
			if (name.trim().isEmpty()) return QaServer.fail(1, "班级名称不能为空");
			c.put("Name", name).put("Brief", Db.str(r.body, "newBrief"));
			return QaServer.ok();
		});
		reg("ExistClass", Classes::exitClass);
		reg("RetrieveClassDetail", (r, me, uid) -> {
			long cid = Db.num(r.arg(1));
			if (!Db.classes.containsKey(cid)) return QaServer.fail(1, "班级不存在");
			if (Db.privilege(cid, uid) < 0) return QaServer.fail(1, "您不是该班级成员");
			JSONArray list = new JSONArray();
			for (Map.Entry<Long, Integer> m : Db.members.get(cid).entrySet())
				list.put(new JSONObject().put("AutoId", m.getKey()).put("classPrivilege", m.getValue())
						.put("user", Db.publicUser(Db.users.get(m.getKey()))));
			return QaServer.ok().put("CurrentClassDetail", list);
		});
		reg("RequestToClass", Classes::requestToClass);
		reg("InviteUserToClass", Classes::inviteUserToClass);
		reg("HandleJoinClassMessage", Classes::handleJoinClassMessage);
		reg("SetUserPrivilegeFromClass", (r, me, uid) -> manageMember(r, uid, 1));
		reg("CancelUserPrivilegeFromClass", (r, me, uid) -> manageMember(r, uid, 0));
		reg("RemoveUserFromClass", (r, me, uid) -> manageMember(r, uid, -1));
		reg("RetrieveMessages", (r, me, uid) -> {
			JSONArray list = new JSONArray();
			for (int i = messages.size() - 1; i >= 0; i--) {
				JSONObject m = messages.get(i);
				if (m.getLong("_des") == uid || m.getInt("MsgType") == 1 && Db.privilege(m.getLong("_class"), uid) >= 1)
					list.put(messageJson(m));
			}
			return QaServer.ok().put("MessageList", list);
		});
	}

	static JSONObject addSchool(String name) {
		long id = Db.newId();
		JSONObject s = new JSONObject().put("AutoId", id).put("Name", name).put("SchoolName", name);
		schools.put(id, s);
		return s;
	}

	/** AddClass: in the school of the id given, else the school named (created if new); the caller becomes its creator. */
	static Object addClass(QaServer.Req r, JSONObject me, long uid) {
		String name = Db.str(r.body, "className").trim(), schoolName = Db.str(r.body, "schoolName").trim();
		if (name.isEmpty()) return QaServer.fail(1, "班级名称不能为空");
		JSONObject school = schools.get(r.body.optLong("schoolId"));
		for (JSONObject s : schools.values())
			if (school == null && s.getString("Name").equals(schoolName)) school = s;
		if (school == null && schoolName.isEmpty()) return QaServer.fail(1, "学校名称不能为空");
		if (school == null) school = addSchool(schoolName);
		long sid = school.getLong("AutoId");
		for (JSONObject c : Db.classes.values())
			if (c.getJSONObject("RelatedSchool").getLong("AutoId") == sid && c.getString("Name").equals(name))
				return QaServer.fail(1, "该学校已有同名班级，请申请加入");
		long id = Db.newId();
		Db.classes.put(id, new JSONObject().put("AutoId", id).put("Name", name).put("Brief", Db.str(r.body, "brief"))
				.put("RelatedSchool", new JSONObject().put("AutoId", sid).put("Name", school.getString("Name"))));
		Map<Long, Integer> m = new LinkedHashMap<>();
		m.put(uid, 2);
		Db.members.put(id, m);
		return QaServer.ok();
	}

	/** ExistClass/{token}/{classId}: the caller leaves the class; a leaving creator hands over to the first admin, else the first member. */
	static Object exitClass(QaServer.Req r, JSONObject me, long uid) {
		long cid = Db.num(r.arg(1));
		int p = Db.privilege(cid, uid);
		if (p < 0) return QaServer.fail(1, "您不是该班级成员");
		Map<Long, Integer> m = Db.members.get(cid);
		m.remove(uid);
		if (p == 2 && !m.isEmpty()) {
			long next = m.keySet().iterator().next();
			for (Map.Entry<Long, Integer> e : m.entrySet())
				if (e.getValue() == 1) {
					next = e.getKey();
					break;
				}
			m.put(next, 2);
		}
		return QaServer.ok();
	}

	/** Set (1), cancel (0) an admin's privilege or remove the member (-1); only admins may, and the creator is left as is. */
	static Object manageMember(QaServer.Req r, long uid, int privilege) {
		long cid = Db.num(r.arg(1)), target = Db.num(r.arg(2));
		if (Db.privilege(cid, uid) < 1) return QaServer.fail(1, "只有班级管理员可以管理成员");
		int p = Db.privilege(cid, target);
		if (p < 0) return QaServer.fail(1, "该用户不是班级成员");
		if (p == 2) return QaServer.fail(1, "不能更改班级创建者");
		if (privilege < 0) Db.members.get(cid).remove(target);
		else Db.members.get(cid).put(target, privilege);
		return QaServer.ok();
	}

	static JSONObject addMessage(int type, long src, long des, long cid) {
		JSONObject m = new JSONObject().put("AutoId", Db.newId()).put("CreateTimeString", Db.now()).put("MsgType", type)
				.put("IsHandled", 0).put("ResType", 0).put("_src", src).put("_des", des).put("_class", cid);
		messages.add(m);
		return m;
	}

	/** Whether an unhandled message of that type, sender (or addressee) and class is waiting. */
	static boolean pending(int type, String userKey, long user, long cid) {
		for (JSONObject m : messages)
			if (m.getInt("MsgType") == type && m.getLong(userKey) == user && m.getLong("_class") == cid && m.getInt("IsHandled") == 0)
				return true;
		return false;
	}

	static JSONObject messageJson(JSONObject m) {
		JSONObject o = Db.publicUser(m).put("SrcUser", Db.publicUser(Db.users.get(m.getLong("_src"))))
				.put("RelatedClass", Db.classes.get(m.getLong("_class")));
		JSONObject des = Db.users.get(m.getLong("_des"));
		if (des != null) o.put("DesUser", Db.publicUser(des));
		return o;
	}

	static Object requestToClass(QaServer.Req r, JSONObject me, long uid) {
		long cid = r.body.optLong("classId");
		if (!Db.classes.containsKey(cid)) return QaServer.fail(1, "班级不存在");
		if (Db.privilege(cid, uid) >= 0) return QaServer.fail(1, "您已是该班级成员");
		if (Db.members.get(cid).isEmpty()) return QaServer.fail(1, "该班级暂无管理员");
		if (pending(1, "_src", uid, cid)) return QaServer.fail(1, "已申请加入该班级，请等待处理");
		addMessage(1, uid, 0, cid);
		return QaServer.ok();
	}

	/** By e-mail or phone (desUserEmailOrTel) or by person number (personNoStr); only admins invite. */
	static Object inviteUserToClass(QaServer.Req r, JSONObject me, long uid) {
		long cid = r.body.optLong("classId");
		if (!Db.classes.containsKey(cid)) return QaServer.fail(1, "班级不存在");
		if (Db.privilege(cid, uid) < 1) return QaServer.fail(1, "只有班级管理员可以邀请成员");
		String account = Db.str(r.body, "desUserEmailOrTel").trim();
		JSONObject u = !account.isEmpty() ? Accounts.byAccount(account)
				: Accounts.byKey("PersonNo", String.valueOf(Db.num(Db.str(r.body, "personNoStr"))));
		if (u == null) return QaServer.fail(1, "该用户不存在");
		long des = u.getLong("AutoId");
		if (Db.privilege(cid, des) >= 0) return QaServer.fail(1, "该用户已是班级成员");
		if (pending(2, "_des", des, cid)) return QaServer.fail(1, "已邀请该用户，请等待对方处理");
		addMessage(2, uid, des, cid);
		return QaServer.ok();
	}

	/** resType 1 accepts (the requester or invitee joins as a member), 2 refuses; either way the sender gets an answer. */
	static Object handleJoinClassMessage(QaServer.Req r, JSONObject me, long uid) {
		JSONObject m = null;
		for (JSONObject x : messages)
			if (x.getLong("AutoId") == r.body.optLong("msgId")) m = x;
		if (m == null) return QaServer.fail(1, "消息不存在");
		int type = m.getInt("MsgType"), res = r.body.optInt("resType");
		long cid = m.getLong("_class");
		if (!(type == 1 && Db.privilege(cid, uid) >= 1 || type == 2 && m.getLong("_des") == uid))
			return QaServer.fail(1, "无权处理该消息");
		if (m.getInt("IsHandled") != 0) return QaServer.fail(1, "该消息已处理");
		if (res != 1 && res != 2) return QaServer.fail(1, "处理结果无效");
		m.put("IsHandled", 1).put("ResType", res);
		long joiner = type == 1 ? m.getLong("_src") : uid;
		if (res == 1 && Db.privilege(cid, joiner) < 0) Db.members.get(cid).put(joiner, 0);
		addMessage(3, uid, m.getLong("_src"), cid).put("IsHandled", 1).put("ResType", res);
		return QaServer.ok();
	}
}
