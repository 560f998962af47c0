/*
 * Part of the QaService stand-in (see QaServer): the official practise books (官方题集) and their
 * questions, seeded from books.json on the class path with the editor (Role 2) who publishes them
 * (login editor@example.com, password editor123; _password is the app's digest of it; a personal
 * screen condition per book);
 * the books users have collected and the books attached to classes; the book lists, the cover and
 * back pictures and the question previews (plain placeholders).
 * A book is kept in the OfficialPractiseBook shape (InCollection is added per caller) plus _publisher
 * (user id). A question is kept in the QaQuestion shape plus AllPreviewText, BeginLineNumInDoc,
 * EndLineNumInDoc and the server's own _book, _seq (order over all books), _answer, _analysis.
 * QNumList by CardRowVersion: 1001 [page, big question, small question, column, 0]; 1002 [page,
 * lesson, 题号, column, 变式号]; other books [part, big question, small question, 0]. PageNum is
 * always the first number, which is also the training number (trainNo) of the statistics.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Books {
	/** book id -> book, in seeding order */
	public static final Map<Long, JSONObject> books = new LinkedHashMap<>();
	/** question id -> question, in book order */
	public static final Map<Long, JSONObject> questions = new LinkedHashMap<>();
	/** user id -> collected book ids, in collecting order */
	static final Map<Long, Set<Long>> collections = new HashMap<>();
	/** class id -> attached book ids */
	static final Map<Long, Set<Long>> classBooks = new HashMap<>();

	public static void register() throws Exception {
		JSONObject data;
		try (InputStream in = Books.class.getResourceAsStream("/books.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		long publisher = Db.newId();
		Db.users.put(publisher, data.getJSONObject("publisher").put("AutoId", publisher));
		byte[] cover = Db.placeholderPng(300, 420, new Color(70, 110, 160)), back = Db.placeholderPng(300, 420, new Color(200, 200, 190));
		int seq = 0;
		Map<Integer, byte[]> previews = new HashMap<>();
		for (Object o : data.getJSONArray("books")) {
			JSONObject b = (JSONObject) o;
			long id = Db.newId();
			int ver = b.getInt("CardRowVersion"), pages = (Integer) b.remove("pages"), big = (Integer) b.remove("big"),
					small = (Integer) b.remove("small");
			JSONArray columns = (JSONArray) b.remove("columns"), types = (JSONArray) b.remove("types");
			String text = (String) b.remove("text");
			b.put("AutoId", id).put("_publisher", publisher)
					.put("CoverPicId", Db.putPic(cover)).put("BackPicId", Db.putPic(back));
			books.put(id, b);
			Records.classCondition(0, publisher, id); // the editor's own (class 0) filter of the book, which the book screen's filter needs
			int i = 0;
			for (int p = 1; p <= pages; p++)
				for (Object c : columns)
					for (int q = 1; q <= big; q++)
						for (int s = 1; s <= small; s++, i++) {
							int col = ((JSONArray) c).getInt(0), type = types.getInt((q - 1) % types.length());
							int[] nums = ver == 1001 ? new int[]{p, q, s, col, 0} : ver == 1002 ? new int[]{p, (p + 1) / 2, q, col, s}
									: new int[]{p, q, s, 0};
							String preview = String.format(text, p, ((JSONArray) c).getString(1), q, s);
							long qid = Db.newId();
							questions.put(qid, new JSONObject().put("AutoId", qid).put("_book", id).put("_seq", seq++)
									.put("PreviewPicId", Db.putPic(previews.computeIfAbsent(type,
											t -> Db.placeholderPng(480, 160, new Color(235, 240 - 30 * t, 225)))))
									.put("PreviewText", preview).put("AllPreviewText", preview).put("QNumList", new JSONArray(nums))
									.put("RelatedQNumNameList", b.getJSONArray("QNumNameList")).put("QuestionType", type)
									.put("RelatedOPDocName", b.getString("BookName")).put("RelatedOPBookName", b.getString("BookName"))
									.put("PageNum", p).put("BookRowVer", ver).put("BeginLineNumInDoc", 3 * i + 1)
									.put("EndLineNumInDoc", 3 * i + 3).put("_answer", "Answer of " + p + "-" + q + "-" + s)
									.put("_analysis", "Analysis of " + p + "-" + q + "-" + s));
						}
		}
		Classes.reg("OfficialPractiseBookList", (r, me, uid) -> {
			Set<Long> ids = new LinkedHashSet<>(collected(uid));
			for (Map.Entry<Long, Map<Long, Integer>> e : Db.members.entrySet())
				if (e.getValue().containsKey(uid)) ids.addAll(classBooks(e.getKey()));
			for (JSONObject b : books.values())
				if (b.getLong("_publisher") == uid) ids.add(b.getLong("AutoId"));
			return list(ids, uid);
		});
		// every published book may be recorded from; the collected ones come first
		Classes.reg("RetrieveOPBookOfPersonList", (r, me, uid) -> {
			Set<Long> ids = new LinkedHashSet<>(collected(uid));
			ids.addAll(books.keySet());
			return list(ids, uid);
		});
		Classes.reg("RetrieveOPBookOfPublisherList", (r, me, uid) -> {
			List<Long> ids = new ArrayList<>();
			for (JSONObject b : books.values())
				if (b.getLong("_publisher") == uid) ids.add(b.getLong("AutoId"));
			return list(ids, uid);
		});
		Classes.reg("OfficialPractiseBookInCollectionList", (r, me, uid) -> {
			Set<Long> ids = new LinkedHashSet<>(collected(uid));
			ids.removeAll(classBooks(Db.num(r.arg(1))));
			return list(ids, uid);
		});
		Classes.reg("RetrieveCurrentClassOfficialPractiseBooks", (r, me, uid) -> {
			long cid = Db.num(r.arg(1));
			return Db.privilege(cid, uid) < 0 ? QaServer.fail(1, "您不是该班级成员") : list(classBooks(cid), uid);
		});
		Classes.reg("AddToClassOfficialPractiseBook", (r, me, uid) -> classBook(r, uid, true));
		Classes.reg("DeleteClassOfficialPractiseBook", (r, me, uid) -> classBook(r, uid, false));
		QaServer.register("RetrievePublisherCoverOrBackPic", Db.locked(r -> picture(Db.num(r.arg(0)))));
		QaServer.register("RetrieveQuestionPreviewPic", Db.locked(r -> {
			JSONObject q = question(Db.num(r.arg(1)));
			return picture(q == null ? 0 : q.getLong("PreviewPicId"));
		}));
	}

	/** A stored picture by id, or a grey placeholder. */
	static QaServer.FileReply picture(long picId) {
		byte[] data = Db.pics.get(picId);
		return Db.image(data != null ? data : Db.placeholderPng(120, 120, Color.LIGHT_GRAY));
	}

	static JSONObject list(Collection<Long> ids, long uid) {
		JSONArray a = new JSONArray();
		for (long id : ids)
			if (books.containsKey(id)) a.put(json(books.get(id), uid));
		return QaServer.ok().put("OfficialPractiseBookList", a);
	}

	/** AddTo/DeleteClassOfficialPractiseBook {token, classId, OPBookId:[ids]}: class admins attach or detach books; each attached book gets the class's screen condition. */
	static Object classBook(QaServer.Req r, long uid, boolean add) {
		long cid = r.body.optLong("classId");
		if (!Db.classes.containsKey(cid)) return QaServer.fail(1, "班级不存在");
		if (Db.privilege(cid, uid) < 1) return QaServer.fail(1, "只有班级管理员可以管理班级书册");
		JSONArray ids = r.body.optJSONArray("OPBookId");
		if (ids == null || ids.isEmpty()) return QaServer.fail(1, "请选择书册");
		Set<Long> set = classBooks.computeIfAbsent(cid, k -> new LinkedHashSet<>());
		for (int i = 0; i < ids.length(); i++) {
			long b = ids.optLong(i);
			if (!books.containsKey(b)) continue;
			if (add && set.add(b)) Records.classCondition(cid, uid, b);
			if (!add && set.remove(b)) Records.dropClassConditions(cid, b);
		}
		return QaServer.ok();
	}

	/** The book with this AutoId, or null. */
	public static JSONObject byId(long bookId) {
		return books.get(bookId);
	}

	/** The book with this 6-digit book number (BookNo), or null. */
	public static JSONObject byNo(long bookNo) {
		for (JSONObject b : books.values())
			if (b.getLong("BookNo") == bookNo) return b;
		return null;
	}

	/** The book as the app reads it (OfficialPractiseBook, e.g. for OPBookInfo), InCollection for user uid; CardRowVersion, QNumNameList, QNumMaxList are its keys. */
	public static JSONObject json(JSONObject book, long uid) {
		return Db.publicUser(book).put("InCollection", collected(uid).contains(book.getLong("AutoId")) ? 1 : 0);
	}

	/** The question with this AutoId, or null. */
	public static JSONObject question(long questionId) {
		return questions.get(questionId);
	}

	/** The question as the app reads it (QaQuestion; QaClassRecord.Question). */
	public static JSONObject questionJson(JSONObject q) {
		return Db.publicUser(q);
	}

	/** All questions of a book, in order. */
	public static List<JSONObject> questionsOf(long bookId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject q : questions.values())
			if (q.getLong("_book") == bookId) out.add(q);
		return out;
	}

	/** The page numbers of a book (its first numbers), ascending. */
	public static List<Integer> pages(long bookId) {
		Set<Integer> out = new LinkedHashSet<>();
		for (JSONObject q : questionsOf(bookId)) out.add(q.getInt("PageNum"));
		return new ArrayList<>(out);
	}

	/** A question's first number: page (1001/1002) or part, the training number of the statistics. */
	public static int firstNum(JSONObject q) {
		return q.getInt("PageNum");
	}

	/** A question's four numbers in the order AddRecord and a card row give them: 1001 page, big, small, column; 1002 page, 题号, 变式号, column; others QNumList[0..3]. */
	public static int[] formNums(JSONObject q) {
		JSONArray n = q.getJSONArray("QNumList");
		return q.getInt("BookRowVer") == 1002 ? new int[]{n.getInt(0), n.getInt(2), n.getInt(4), n.getInt(3)}
				: new int[]{n.getInt(0), n.getInt(1), n.getInt(2), n.getInt(3)};
	}

	/**
	 * The questions of a book with these numbers in formNums order (for a card row: trainNo,
	 * bQuestionNo, sQuestionNo, pQuestionNo); a fourth number (column) of 0 matches any. None
	 * found: invalid; more than one: ambiguous.
	 */
	public static List<JSONObject> find(JSONObject book, int first, int second, int third, int fourth) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject q : questionsOf(book.getLong("AutoId"))) {
			int[] n = formNums(q);
			if (n[0] == first && n[1] == second && n[2] == third && (fourth == 0 || n[3] == fourth)) out.add(q);
		}
		return out;
	}

	/** The books a user has collected, in collecting order. */
	public static Set<Long> collected(long uid) {
		return collections.getOrDefault(uid, Set.of());
	}

	/** Adds a book to a user's collection (done by a user's first record of the book). */
	public static void collect(long uid, long bookId) {
		collections.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(bookId);
	}

	/** The books attached to a class. */
	public static Set<Long> classBooks(long classId) {
		return classBooks.getOrDefault(classId, Set.of());
	}
}
