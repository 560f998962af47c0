/*
 * Part of the QaService stand-in (see QaServer): the users' question records (错题记录) and their
 * pictures, the personal record list (filter, sort, pages), the class and book statistics
 * (ClassRecords, OfficialPractiseQuestionList) and the saved screen conditions (filters).
 * A user has one record per question: recording it again counts up Importance (shown as 记录次数)
 * and RecordCountAndRepeatQues, ORs the reasons in and counts each reason (ReasonType_1..32). A
 * user's first record of a book collects the book and gives the user an unnamed screen condition
 * for it, since the personal record list loads only through a saved condition.
 * The last personal query and the last statistics query of each token are kept for the "all"
 * variants of AddToQuestionPaper and of the practise documents (Papers).
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Records {
	static class Rec {
		long id, user, book, question, row, time;
		int reasons, importance, times;
		long[] counts = new long[6]; // times each reason bit 1<<i was recorded
		String remark = "";
		List<Long> pics = new ArrayList<>();
	}

	static final Map<Long, Rec> records = new LinkedHashMap<>();
	/** screen conditions in the ScreenCondition shape plus _class (0 = personal) and _used (higher = used later) */
	static final List<JSONObject> conditions = new ArrayList<>();
	static long used;
	/** token -> {condition, sort} of the last personal record query */
	static final Map<String, JSONObject> lastQuery = new HashMap<>();
	/** token, and token + "/" + kind -> the last statistics query {kind 0 class / 1 book, classId, bookId, condition, sort, marks, students} */
	static final Map<String, JSONObject> lastGroup = new HashMap<>();
	/** the reason bit index of each IdentifyUserList slot: other, error, misprint, good, key, difficult */
	static final int[] IDENTIFY_ORDER = {0, 3, 4, 5, 1, 2};

	public static void register() {
		Classes.reg("AddRecord", (r, me, uid) -> {
			JSONObject b = r.body, book = Books.byId(b.optLong("opBookId"));
			if (book == null) return QaServer.fail(1, "书册不存在");
			List<JSONObject> qs = Books.find(book, b.optInt("FirstQNum"), b.optInt("SecondQNum"), b.optInt("ThirdQNum"), b.optInt("ForthQNum"));
			if (qs.isEmpty()) return QaServer.fail(1, "该书册中没有这道题，请检查题号");
			add(uid, book.getLong("AutoId"), qs.get(0).getLong("AutoId"), b.optInt("reasonType"), b.optInt("importance", 1),
					Db.str(b, "remark"), pictures(r), 0);
			return QaServer.ok();
		});
		Classes.reg("ModifyUserRecord", Records::modify);
		Classes.reg("DeleteQaRecord", (r, me, uid) -> delete(uid, Db.num(r.arg(1))) ? QaServer.ok() : QaServer.fail(1, "记录不存在"));
		Classes.reg("BatchDeleteQaRecord", (r, me, uid) -> {
			List<Long> ids = Papers.ids(r.body, "recordIdList");
			if (ids.isEmpty()) return QaServer.fail(1, "请先选择要删除的记录");
			for (long id : ids) delete(uid, id);
			return QaServer.ok();
		});
		// RecordSrcRow/{token}/{parsedRowId}: the answer-card row (kept by Cards) a record of the caller came from
		Classes.reg("RecordSrcRow", (r, me, uid) -> {
			long row = Db.num(r.arg(1));
			boolean mine = false;
			for (Rec x : records.values()) mine |= x.user == uid && x.row == row && row != 0;
			for (JSONObject t : Cards.tables.values())
				for (Object o : t.getJSONArray("RowDataList"))
					if (mine && ((JSONObject) o).optLong("parsedRowId") == row)
						return QaServer.ok().put("CardPicId", t.optLong("_card")).put("RowDataList", new JSONArray().put(Db.publicUser((JSONObject) o)));
			return QaServer.fail(1, "没有找到来源图片");
		});
		// any stored picture by id (record pictures, card cells, previews); picType is no help
		QaServer.register("RetrieveBinaryPic", Db.locked(r -> Books.picture(Db.num(r.arg(1)))));
		Classes.reg("QueryRecordListForAndroid", (r, me, uid) -> {
			JSONObject c = obj(r.body, "condition"), s = obj(r.body, "sort");
			lastQuery.put(Db.str(r.body, "token"), new JSONObject().put("condition", c).put("sort", s));
			JSONArray a = new JSONArray();
			for (Rec x : page(query(uid, c, s), c)) a.put(json(x));
			return QaServer.ok().put("RecordList", a);
		});
		Classes.reg("ClassRecords", (r, me, uid) -> {
			long cid = r.body.optLong("classId");
			if (Db.privilege(cid, uid) < 0) return QaServer.fail(1, "您不是该班级成员");
			return statistics(r, uid, new JSONObject().put("kind", 0).put("classId", cid));
		});
		Classes.reg("OfficialPractiseQuestionList", (r, me, uid) -> {
			// the book on screen is condition.bookId; 0 (the filter's 全部) means the book the screen opened, the top-level bookId
			long book = obj(r.body, "condition").optLong("bookId");
			if (book == 0) book = r.body.optLong("bookId");
			if (Books.byId(book) == null) return QaServer.fail(1, "书册不存在");
			return statistics(r, uid, new JSONObject().put("kind", 1).put("bookId", book));
		});
		Classes.reg("AddScreenConditions", (r, me, uid) -> {
			long cid = r.body.optLong("classId");
			if (cid != 0 && Db.privilege(cid, uid) < 0) return QaServer.fail(1, "您不是该班级成员");
			saveCondition(uid, cid, Db.str(r.body, "name").trim(), obj(r.body, "condition"), obj(r.body, "sort"), true);
			return QaServer.ok();
		});
		Classes.reg("RetrievePersonScreenConditionsList", (r, me, uid) -> conditionList(0, uid));
		Classes.reg("RetrieveScreenConditionsList", (r, me, uid) -> {
			long cid = Db.num(r.arg(1));
			return Db.privilege(cid, uid) < 0 ? QaServer.fail(1, "您不是该班级成员") : conditionList(cid, uid);
		});
	}

	/**
	 * Records a question for a user (AddRecord; card rows through BatchAddRecord, with the card row's
	 * parsedRowId, else 0): a question the user has recorded before counts up that record. The
	 * pictures are stored and listed on the record. Returns the record's id.
	 */
	public static long add(long uid, long bookId, long questionId, int reasons, int importance, String remark,
			List<byte[]> pictures, long parsedRowId) {
		Rec x = recordOf(uid, questionId);
		if (x == null) {
			x = new Rec();
			x.id = Db.newId();
			x.user = uid;
			x.book = bookId;
			x.question = questionId;
			records.put(x.id, x);
			Books.collect(uid, bookId);
			boolean saved = false;
			for (JSONObject sc : conditions)
				saved |= sc.getLong("_class") == 0 && sc.getLong("RelatedUserId") == uid && sc.getLong("OwnerId") == bookId;
			if (!saved)
				saveCondition(uid, 0, "", new JSONObject().put("bookId", bookId).put("countPerPage", 10),
						new JSONObject().put("descended", 1), false);
		}
		x.time = System.currentTimeMillis();
		x.times++;
		x.importance += Math.max(1, importance);
		x.reasons |= reasons;
		for (int i = 0; i < 6; i++)
			if ((reasons >> i & 1) != 0) x.counts[i]++;
		if (parsedRowId != 0) x.row = parsedRowId;
		if (remark != null && !remark.isBlank()) x.remark = x.remark.isEmpty() ? remark : x.remark + "\n" + remark;
		if (pictures != null)
			for (byte[] p : pictures) x.pics.add(Db.putPic(p));
		return x.id;
	}

	/** Whether a user has a record of a question (card row state 1). */
	public static boolean has(long uid, long questionId) {
		return recordOf(uid, questionId) != null;
	}

	static Rec recordOf(long uid, long questionId) {
		for (Rec x : records.values())
			if (x.user == uid && x.question == questionId) return x;
		return null;
	}

	/** The user's own record with this id, or null. */
	static Rec own(long uid, long id) {
		Rec x = records.get(id);
		return x != null && x.user == uid ? x : null;
	}

	/** When a user last recorded a question (0: never). */
	static long recordTime(long uid, long questionId) {
		Rec x = recordOf(uid, questionId);
		return x == null ? 0 : x.time;
	}

	/** The remark of a user's record of a question, or "". */
	static String remark(long uid, long questionId) {
		Rec x = recordOf(uid, questionId);
		return x == null ? "" : x.remark;
	}

	/**
	 * ModifyUserRecord {token, recordId, opBookId, FirstQNum..ForthQNum, importance, reasonType, remark,
	 * deletedPicIdList, addPicCount, picByteLenString} + added pictures. RecordDetailActivity sends the
	 * record's own numbers (RelatedOfficialQuestionQNumList[0..3]); other numbers name a question anew.
	 */
	static Object modify(QaServer.Req r, JSONObject me, long uid) {
		JSONObject b = r.body;
		Rec x = own(uid, b.optLong("recordId"));
		if (x == null) return QaServer.fail(1, "记录不存在");
		JSONObject book = Books.byId(b.optLong("opBookId", x.book));
		if (book == null) return QaServer.fail(1, "书册不存在");
		int[] nums = {b.optInt("FirstQNum"), b.optInt("SecondQNum"), b.optInt("ThirdQNum"), b.optInt("ForthQNum")};
		JSONArray own = Books.question(x.question).getJSONArray("QNumList");
		if (book.getLong("AutoId") != x.book || nums[0] != own.getInt(0) || nums[1] != own.getInt(1) || nums[2] != own.getInt(2)
				|| nums[3] != own.getInt(3)) {
			List<JSONObject> qs = Books.find(book, nums[0], nums[1], nums[2], nums[3]);
			if (qs.isEmpty()) return QaServer.fail(1, "该书册中没有这道题，请检查题号");
			long q = qs.get(0).getLong("AutoId");
			if (q != x.question && recordOf(uid, q) != null) return QaServer.fail(1, "已有这道题的记录");
			x.book = book.getLong("AutoId");
			x.question = q;
		}
		x.reasons = b.optInt("reasonType", x.reasons);
		for (int i = 0; i < 6; i++)
			x.counts[i] = (x.reasons >> i & 1) == 0 ? 0 : Math.max(1, x.counts[i]);
		if (b.optInt("importance") > 0) x.importance = b.optInt("importance");
		x.remark = Db.str(b, "remark");
		for (long p : Papers.ids(b, "deletedPicIdList"))
			if (x.pics.remove(p)) Db.pics.remove(p);
		for (byte[] p : pictures(r)) x.pics.add(Db.putPic(p));
		return QaServer.ok();
	}

	static boolean delete(long uid, long id) {
		Rec x = own(uid, id);
		if (x == null) return false;
		records.remove(id);
		for (long p : x.pics) Db.pics.remove(p);
		return true;
	}

	/** The pictures after the JSON of a framed body, cut by picByteLenString ("len1_len2_..."); without it the payload is one picture. */
	static List<byte[]> pictures(QaServer.Req r) {
		List<byte[]> out = new ArrayList<>();
		String lens = Db.str(r.body, "picByteLenString");
		int at = 0;
		for (String len : lens.split("_")) {
			int n = (int) Db.num(len);
			if (n > 0 && at + n <= r.payload.length) out.add(Arrays.copyOfRange(r.payload, at, at += n));
		}
		if (lens.isEmpty() && r.payload.length > 0) out.add(r.payload);
		return out;
	}

	static JSONObject obj(JSONObject o, String key) {
		JSONObject v = o.optJSONObject(key);
		return v != null ? v : new JSONObject();
	}

	static <T> List<T> page(List<T> all, JSONObject c) {
		int per = c.optInt("countPerPage"), from = (Math.max(1, c.optInt("pageNo", 1)) - 1) * per;
		return per <= 0 ? all : all.subList(Math.min(from, all.size()), Math.min(from + per, all.size()));
	}

	/** A condition date (yyyy-M-d, which also reads yyyy-MM-dd) in ms plus days, or dflt when unset. */
	static long day(JSONObject c, String key, int plusDays, long dflt) {
		try {
			return new SimpleDateFormat("yyyy-M-d").parse(Db.str(c, key)).getTime() + plusDays * 86400000L;
		} catch (ParseException e) {
			return dflt;
		}
	}

	/** Reason (any bit of the mask; 0 = all), minImp <= Importance <= maxImp (0 = no upper bound), beginTime <= time < endTime + 1 day. */
	static boolean matches(Rec x, JSONObject c) {
		int reason = c.optInt("reason"), max = c.optInt("maxImp");
		return (reason == 0 || (x.reasons & reason) != 0) && x.importance >= c.optInt("minImp") && (max == 0 || x.importance <= max)
				&& x.time >= day(c, "beginTime", 0, Long.MIN_VALUE) && x.time < day(c, "endTime", 1, Long.MAX_VALUE);
	}

	/** The user's records that pass a personal condition (bookId 0 = all books), sorted: sortEle 0 time, 1 Importance, 4 question number. */
	static List<Rec> query(long uid, JSONObject c, JSONObject s) {
		long book = c.optLong("bookId");
		List<Rec> out = new ArrayList<>();
		for (Rec x : records.values())
			if (x.user == uid && (book == 0 || x.book == book) && matches(x, c)) out.add(x);
		Comparator<Rec> cmp = switch (s.optInt("sortEle")) {
			case 1 -> Comparator.comparingInt(x -> x.importance);
			case 4 -> Comparator.comparingLong(x -> Books.question(x.question).getLong("_seq"));
			default -> Comparator.comparingLong(x -> x.time);
		};
		cmp = cmp.thenComparingLong(x -> x.id);
		out.sort(s.optInt("descended") == 1 ? cmp.reversed() : cmp);
		return out;
	}

	/** The question ids of the token's last personal query (all pages), else of all the user's records. */
	static List<Long> personalQuestions(String token, long uid) {
		JSONObject q = lastQuery.getOrDefault(token, new JSONObject().put("condition", new JSONObject())
				.put("sort", new JSONObject().put("descended", 1)));
		Set<Long> out = new LinkedHashSet<>();
		for (Rec x : query(uid, q.getJSONObject("condition"), q.getJSONObject("sort"))) out.add(x.question);
		return new ArrayList<>(out);
	}

	static JSONObject json(Rec x) {
		JSONObject q = Books.question(x.question);
		JSONObject o = new JSONObject().put("AutoId", x.id).put("ParsedRowId", x.row).put("RelatedUserId", x.user)
				.put("RelatedOfficialPractiseBookId", x.book).put("OfficialQuestionId", x.question)
				.put("RecordReasonType", x.reasons).put("Importance", x.importance).put("RecordCountAndRepeatQues", x.times)
				.put("RecordTimeString", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(x.time)))
				.put("RelatedOfficialPractiseBookName", Books.byId(x.book).getString("BookName")).put("Remark", x.remark)
				.put("RelatedOfficialQuestionPreviewText", q.getString("PreviewText"))
				.put("InQPaper", Papers.inPaper(x.user, x.question) ? 1 : 0)
				.put("RelatedBookRowVer", q.getInt("BookRowVer")).put("RelatedQuestionPageNum", q.getInt("PageNum"))
				.put("RelatedOfficialQuestionQNumList", q.getJSONArray("QNumList"))
				.put("RelatedQNumNameList", q.getJSONArray("RelatedQNumNameList")).put("PicIdList", new JSONArray(x.pics));
		for (int i = 0; i < 6; i++) o.put("ReasonType_" + (1 << i), x.counts[i]);
		return o;
	}

	/** A group of records in the statistics: a question (level 0), a training number (1) or a book (2). */
	static class Stat {
		final long key;
		final JSONObject q; // the question of the group's first record
		final Set<Long> users = new LinkedHashSet<>(), qids = new LinkedHashSet<>();
		int count, recs;
		final long[] marks = new long[6];
		final List<Map<Long, Long>> who = new ArrayList<>(); // per reason bit: user id -> marks

		Stat(long key, JSONObject q) {
			this.key = key;
			this.q = q;
			for (int i = 0; i < 6; i++) who.add(new LinkedHashMap<>());
		}

		void add(Rec x) {
			users.add(x.user);
			qids.add(x.question);
			count += x.importance;
			recs++;
			for (int i = 0; i < 6; i++)
				if (x.counts[i] > 0) {
					marks[i] += x.counts[i];
					who.get(i).merge(x.user, x.counts[i], Long::sum);
				}
		}

		/** Marks with a reason of the mask (0: any reason). */
		long marks(int reason) {
			long n = 0;
			for (int i = 0; i < 6; i++)
				if (reason == 0 || (reason >> i & 1) != 0) n += marks[i];
			return n;
		}

		JSONObject json(int level, long uid) {
			JSONObject book = Books.byId(q.getLong("_book"));
			JSONArray ids = new JSONArray();
			for (int i : IDENTIFY_ORDER) {
				JSONArray a = new JSONArray();
				for (Map.Entry<Long, Long> e : who.get(i).entrySet())
					if (Db.users.containsKey(e.getKey())) a.put(Db.publicUser(Db.users.get(e.getKey())).put("Count", e.getValue()));
				ids.put(a);
			}
			JSONObject o = new JSONObject().put("AutoId", key).put("CollectionValue", key)
					.put("CollectionName", level == 2 ? book.getString("BookName") : level == 1
							? "第" + key + book.getJSONArray("QNumNameList").getString(0) : q.getString("PreviewText"))
					.put("CollectionCount", level == 0 ? count : qids.size())
					.put("InQPaper", level == 0 && Papers.inPaper(uid, key) ? 1 : 0).put("StudentCount", users.size())
					.put("QuesCount", count).put("RepeatQuesCount", count - recs).put("StatisticCount", new JSONArray(marks))
					.put("IdentifyUserList", ids);
			return level == 0 ? o.put("Question", Books.questionJson(q)) : o;
		}
	}

	static long key(Rec x, int level) {
		return level == 0 ? x.question : level == 1 ? Books.firstNum(Books.question(x.question)) : x.book;
	}

	/**
	 * The records a statistics query covers - of the class's members on the class's books, or of
	 * everybody on the book - filtered by the condition (bookId, trainNo, reason, times, Importance),
	 * of the questions with at least `marks` marks and `students` students, grouped at a level and
	 * ordered by book, training number or question; values: the group keys wanted (null: all).
	 */
	static List<Stat> groups(JSONObject q, int level, Set<Long> values) {
		JSONObject c = q.getJSONObject("condition");
		long book = c.optLong("bookId"), train = c.optLong("trainNo");
		boolean cls = q.getInt("kind") == 0;
		Collection<Long> users = cls ? Db.members.getOrDefault(q.getLong("classId"), Map.of()).keySet() : null;
		Set<Long> books = cls ? Books.classBooks(q.getLong("classId")) : Set.of(q.getLong("bookId"));
		List<Rec> scope = new ArrayList<>();
		for (Rec x : records.values())
			if ((users == null || users.contains(x.user)) && books.contains(x.book) && (book == 0 || x.book == book)
					&& (train == 0 || Books.firstNum(Books.question(x.question)) == train) && matches(x, c))
				scope.add(x);
		Map<Long, Stat> perQuestion = group(scope, 0);
		scope.removeIf(x -> {
			Stat st = perQuestion.get(x.question);
			return st.marks(c.optInt("reason")) < q.optLong("marks") || st.users.size() < q.optLong("students");
		});
		List<Stat> out = new ArrayList<>(group(scope, level).values());
		if (values != null) out.removeIf(st -> !values.contains(st.key));
		out.sort(Comparator.comparingLong(st -> level == 0 ? st.q.getLong("_seq") : st.key));
		return out;
	}

	static Map<Long, Stat> group(List<Rec> recs, int level) {
		Map<Long, Stat> out = new LinkedHashMap<>();
		for (Rec x : recs) out.computeIfAbsent(key(x, level), k -> new Stat(k, Books.question(x.question))).add(x);
		return out;
	}

	/** ClassRecords / OfficialPractiseQuestionList: the rows at the level orgType, sorted (sortEle 2: marks of reasonValue, else number), paged at question level. */
	static Object statistics(QaServer.Req r, long uid, JSONObject q) {
		JSONObject c = obj(r.body, "condition"), s = obj(r.body, "sort");
		q.put("condition", c).put("sort", s).put("marks", c.optLong("recordCount"))
				.put("students", Math.max(c.optLong("StudentCount"), c.optLong("studentCount")));
		String token = Db.str(r.body, "token");
		lastGroup.put(token, q);
		lastGroup.put(token + "/" + q.getInt("kind"), q);
		int level = c.optInt("orgType");
		List<Stat> rows = groups(q, level, null);
		if (s.optInt("sortEle") == 2) rows.sort(Comparator.comparingLong(st -> st.marks(s.optInt("reasonValue"))));
		if (s.optInt("descended") == 1) Collections.reverse(rows);
		JSONArray a = new JSONArray();
		for (Stat st : level == 0 ? page(rows, c) : rows) a.put(st.json(level, uid));
		return QaServer.ok().put("ClassRecordList", a);
	}

	/** The question ids under the token's last statistics query (kind 0 class, 1 book, -1 whichever was last) in the groups of a level with these keys (null: all). */
	static List<Long> groupQuestions(String token, int kind, int level, Set<Long> values) {
		JSONObject q = lastGroup.get(kind < 0 ? token : token + "/" + kind);
		List<Long> out = new ArrayList<>();
		if (q != null)
			for (Stat st : groups(q, level, values)) out.addAll(st.qids);
		out.sort(Comparator.comparingLong(id -> Books.question(id).getLong("_seq")));
		return out;
	}

	static JSONObject conditionList(long cid, long uid) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject sc : conditions)
			if (sc.getLong("_class") == cid && (cid != 0 || sc.getLong("RelatedUserId") == uid)) l.add(sc);
		l.sort(Comparator.comparingLong(sc -> -sc.getLong("_used")));
		JSONArray a = new JSONArray();
		for (JSONObject sc : l) a.put(Db.publicUser(sc));
		return QaServer.ok().put("ScreenConditionList", a);
	}

	/**
	 * Saves a screen condition: an unnamed one replaces the unnamed one of the same owner (the user's,
	 * or for a class the class's, for the same book). Used ones come first in their list, others last.
	 */
	static void saveCondition(long uid, long cid, String name, JSONObject c, JSONObject s, boolean first) {
		long book = c.optLong("bookId");
		JSONObject sc = null;
		if (name.isEmpty())
			for (JSONObject x : conditions)
				if (x.getString("name").isEmpty() && x.getLong("_class") == cid && (cid != 0 || x.getLong("RelatedUserId") == uid)
						&& x.getLong("OwnerId") == book) sc = x;
		if (sc == null) {
			sc = new JSONObject().put("AutoId", Db.newId()).put("RelatedUserId", uid).put("name", name).put("_class", cid);
			conditions.add(sc);
		}
		JSONObject b = Books.byId(book);
		JSONArray marks = new JSONArray(), m = c.optJSONArray("markNumber");
		for (int i = 0; i < 6; i++) marks.put(m == null ? 0 : m.optLong(i));
		sc.put("OwnerType", 1).put("OwnerId", book).put("RelatedBookName", b == null ? "全部" : b.getString("BookName"))
				.put("RelatedPublisherName", b == null ? "" : b.getString("PublisherName"))
				.put("RelatedAuthorName", b == null ? "" : b.getString("AuthorName"))
				.put("condition", new JSONObject().put("anew", 1).put("pageNo", 1).put("countPerPage", c.optInt("countPerPage", 10))
						.put("beginTime", Db.str(c, "beginTime")).put("endTime", Db.str(c, "endTime"))
						.put("reason", c.optInt("reason")).put("minImp", c.optInt("minImp")).put("maxImp", c.optInt("maxImp"))
						.put("trainNo", c.optInt("trainNo")).put("bookId", book).put("orgType", c.optInt("orgType"))
						.put("markNumber", marks))
				.put("sort", new JSONObject().put("descended", s.optInt("descended")).put("sortEle", s.optInt("sortEle"))
						.put("reasonValue", s.optInt("reasonValue")))
				.put("_used", first ? ++used : -++used);
	}

	/** The class's screen condition for a book just attached (class 0: a personal one): book level, sorted by training number. */
	static void classCondition(long cid, long uid, long bookId) {
		saveCondition(uid, cid, "", new JSONObject().put("bookId", bookId).put("orgType", 2).put("countPerPage", 10)
				.put("minImp", 1).put("maxImp", 10), new JSONObject().put("sortEle", 3), true);
	}

	/** Drops the class's unnamed screen condition of a book taken off the class. */
	static void dropClassConditions(long cid, long bookId) {
		conditions.removeIf(x -> x.getLong("_class") == cid && x.getLong("OwnerId") == bookId && x.getString("name").isEmpty());
	}
}
