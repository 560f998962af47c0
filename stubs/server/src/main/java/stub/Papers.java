/*
 * Part of the QaService stand-in (see QaServer): the question paper (组卷夹, each user's basket of
 * official questions), the paper templates saved from it, and the PDF documents - question paper,
 * paper template and practise documents - written with Apache PDFBox.
 * A document lists each question asked for with its book number, its numbers and its id, then the
 * parts ExportOption asks for: preview picture 0x08, answer 0x04, analysis 0x02, the user's remark
 * 0x01; 0x10 groups the questions by type and 0x20 numbers them. The standard PDF font has no
 * Chinese, so texts are printed in ASCII (other characters as '?').
 */
package stub;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Papers {
	/** user id -> question id -> time it was put into the basket, in that order */
	static final Map<Long, Map<Long, Long>> baskets = new HashMap<>();
	/** paper templates in the PaperTemplate shape plus _questions (question ids in order) */
	static final Map<Long, JSONObject> templates = new LinkedHashMap<>();
	/** user id -> the export options last used (default: preview and numbers) */
	static final Map<Long, Integer> options = new HashMap<>();
	static final String[] TYPES = {"Other", "Choice", "Fill-in", "Solution"};

	public static void register() {
		Classes.reg("QuestionPaper", (r, me, uid) -> paper(0, options.getOrDefault(uid, 0x28), basket(uid), uid, r.body));
		Classes.reg("AddToQuestionPaper", (r, me, uid) -> {
			String token = Db.str(r.body, "token");
			List<Long> qids = new ArrayList<>();
			int all = r.body.optInt("currentAll");
			if (all == 1) qids = Records.personalQuestions(token, uid);
			if (all == 2) qids = Records.groupQuestions(token, -1, 0, null);
			for (long id : ids(r.body, "recordIdList")) {
				Records.Rec x = Records.own(uid, id);
				if (x != null) qids.add(x.question);
			}
			for (long id : ids(r.body, "collectionValueList"))
				if (Books.question(id) != null) qids.add(id);
			if (qids.isEmpty()) return QaServer.fail(1, "没有可加入组卷夹的试题");
			long now = System.currentTimeMillis();
			for (long q : qids) basket(uid).putIfAbsent(q, now);
			return QaServer.ok();
		});
		Classes.reg("DeletePaperQues", (r, me, uid) -> {
			if (r.body.optInt("empty") == 1) basket(uid).clear();
			else basket(uid).keySet().removeAll(ids(r.body, "deletedQuesIds"));
			return QaServer.ok();
		});
		// exports the paper and saves what it exported as a paper template of that name
		Classes.reg("GenerateQPaperDoc", (r, me, uid) -> {
			List<Long> qids = r.body.has("selectedQIds") ? ids(r.body, "selectedQIds") : new ArrayList<>(basket(uid).keySet());
			if (qids.isEmpty()) return QaServer.fail(1, "组卷夹中没有试题");
			int option = option(r.body);
			options.put(uid, option);
			String name = Db.str(r.body, "PaperTemplateName").trim();
			long id = Db.newId();
			templates.put(id, new JSONObject().put("AutoId", id).put("RelatedUserId", uid)
					.put("PaperTemplateName", name.isEmpty() ? "试卷 " + Db.now() : name).put("CreateTimeString", Db.now())
					.put("ExportOption", option).put("_questions", new JSONArray(qids)));
			return pdf("Question paper (paper template " + id + ")", qids, option, uid, "paper.pdf");
		});
		Classes.reg("RetrievePersonalPaperTemplateList", (r, me, uid) -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject t : templates.values())
				if (t.getLong("RelatedUserId") == uid) mine.add(0, Db.publicUser(t));
			return QaServer.ok().put("PaperTemplateList", new JSONArray(mine));
		});
		Classes.reg("QueryCurrentPaperTemplateQuestion", (r, me, uid) -> {
			JSONObject t = template(uid, r.body.optLong("PaperTemplateId"));
			if (t == null) return QaServer.fail(1, "试卷模板不存在");
			Map<Long, Long> order = new LinkedHashMap<>();
			for (long q : ids(t, "_questions")) order.put(q, (long) order.size());
			return paper(t.getLong("AutoId"), t.getInt("ExportOption"), order, uid, r.body);
		});
		Classes.reg("GeneratePaperTemplateDoc", (r, me, uid) -> {
			JSONObject t = template(uid, r.body.optLong("PaperTemplateId"));
			if (t == null) return QaServer.fail(1, "试卷模板不存在");
			List<Long> qids = r.body.has("selectedQIds") ? ids(r.body, "selectedQIds") : ids(t, "_questions");
			if (qids.isEmpty()) return QaServer.fail(1, "该试卷模板中没有试题");
			t.put("ExportOption", option(r.body));
			return pdf("Paper template " + t.getLong("AutoId"), qids, t.getInt("ExportOption"), uid, "template.pdf");
		});
		// ModifyPaperTemplateName/{token}/{id}/{newName}: the name is sent unencoded and may hold '/'
		Classes.reg("ModifyPaperTemplateName", (r, me, uid) -> {
			JSONObject t = template(uid, Db.num(r.arg(1)));
			String name = r.args.size() < 3 ? "" : String.join("/", r.args.subList(2, r.args.size())).trim();
			if (t == null) return QaServer.fail(1, "试卷模板不存在");
			if (name.isEmpty()) return QaServer.fail(1, "名称不能为空");
			t.put("PaperTemplateName", name);
			return QaServer.ok();
		});
		Classes.reg("DeletePaperTemplate", (r, me, uid) -> {
			JSONObject t = template(uid, Db.num(r.arg(1)));
			if (t == null) return QaServer.fail(1, "试卷模板不存在");
			templates.remove(t.getLong("AutoId"));
			return QaServer.ok();
		});
		Classes.reg("DeletePaperTemplateQuestion", (r, me, uid) -> {
			JSONObject t = template(uid, Db.num(r.arg(1)));
			if (t == null) return QaServer.fail(1, "试卷模板不存在");
			List<Long> qids = ids(t, "_questions");
			qids.remove(Long.valueOf(Db.num(r.arg(2))));
			t.put("_questions", new JSONArray(qids));
			return QaServer.ok();
		});
		// {token, officialQuestionIdList} or {token, allUserOrallClass}: 1 the last personal query, 2 the last class or book statistics query
		Classes.reg("GeneratePersonalPractiseDoc", (r, me, uid) -> {
			String token = Db.str(r.body, "token");
			int all = r.body.optInt("allUserOrallClass");
			List<Long> qids = all == 1 ? Records.personalQuestions(token, uid)
					: all == 2 ? Records.groupQuestions(token, -1, 0, null) : ids(r.body, "officialQuestionIdList");
			return qids.isEmpty() ? QaServer.fail(1, "没有可生成练习册的试题") : pdf("Practice document", qids, 0x29, uid, "practise.pdf");
		});
		// {token, orgType, classOrPractiseBook (0 class, 1 book), selectedValues}: the questions of the ticked books (orgType 2) or training numbers (1)
		Classes.reg("GenerateStatisticQuestionPractiseDoc", (r, me, uid) -> {
			List<Long> qids = Records.groupQuestions(Db.str(r.body, "token"), r.body.optInt("classOrPractiseBook") == 1 ? 1 : 0,
					r.body.optInt("orgType"), new HashSet<>(ids(r.body, "selectedValues")));
			return qids.isEmpty() ? QaServer.fail(1, "没有可生成练习册的试题") : pdf("Practice document", qids, 0x28, uid, "practise.pdf");
		});
	}

	/** Whether a question is in a user's question paper (InQPaper). */
	public static boolean inPaper(long uid, long questionId) {
		return basket(uid).containsKey(questionId);
	}

	static Map<Long, Long> basket(long uid) {
		return baskets.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	/** The numbers of a JSON array (missing: none). */
	static List<Long> ids(JSONObject o, String key) {
		List<Long> out = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) out.add(a.optLong(i));
		return out;
	}

	static JSONObject template(long uid, long id) {
		JSONObject t = templates.get(id);
		return t != null && t.getLong("RelatedUserId") == uid ? t : null;
	}

	static int option(JSONObject b) {
		return b.optInt("genContent") & 0x0F | (b.optInt("distinguishQuestionType") != 0 ? 0x10 : 0)
				| (b.optInt("questionWithNo") != 0 ? 0x20 : 0);
	}

	/** QuestionPaperResult of these questions; sortElement 0 question number, 1 record time, 2 collection order (order's values); descend 1. */
	static JSONObject paper(long templateId, int option, Map<Long, Long> order, long uid, JSONObject b) {
		List<Long> qids = new ArrayList<>(order.keySet());
		qids.removeIf(q -> Books.question(q) == null);
		Comparator<Long> cmp = switch (b.optInt("sortElement")) {
			case 1 -> Comparator.comparingLong(q -> Records.recordTime(uid, q));
			case 2 -> Comparator.comparingLong(order::get);
			default -> Comparator.comparingLong(q -> Books.question(q).getLong("_seq"));
		};
		qids.sort(b.optInt("descend") == 1 ? cmp.reversed() : cmp);
		JSONArray a = new JSONArray();
		for (long q : qids) a.put(Books.questionJson(Books.question(q)));
		return QaServer.ok().put("PaperTemplateId", templateId).put("ExportOption", option).put("QuestionList", a);
	}

	static QaServer.FileReply pdf(String title, List<Long> qids, int option, long uid, String fileName) throws IOException {
		List<JSONObject> qs = new ArrayList<>();
		for (long id : qids)
			if (Books.question(id) != null) qs.add(Books.question(id));
		if ((option & 0x10) != 0) qs.sort(Comparator.comparingInt(q -> q.getInt("QuestionType")));
		try (PDDocument doc = new PDDocument()) {
			Pdf w = new Pdf(doc);
			w.text(title, 16);
			int n = 0, type = -1;
			for (JSONObject q : qs) {
				if ((option & 0x10) != 0 && q.getInt("QuestionType") != type)
					w.text(TYPES[type = q.getInt("QuestionType")] + " questions", 13);
				int[] f = Books.formNums(q);
				int ver = q.getInt("BookRowVer");
				w.text(((option & 0x20) != 0 ? ++n + ". " : "") + "Book " + Books.byId(q.getLong("_book")).getLong("BookNo")
						+ (ver == 1001 || ver == 1002 ? ", page " : ", part ") + f[0] + ", question " + f[1]
						+ (ver == 1002 ? ", variant " : ".") + f[2] + (f[3] != 0 ? ", column " + f[3] : "")
						+ " (question " + q.getLong("AutoId") + ")", 11);
				if ((option & 0x08) != 0) w.image(Db.pics.get(q.getLong("PreviewPicId")));
				if ((option & 0x04) != 0) w.text(q.getString("_answer"), 10);
				if ((option & 0x02) != 0) w.text(q.getString("_analysis"), 10);
				String remark = Records.remark(uid, q.getLong("AutoId"));
				if ((option & 0x01) != 0 && !remark.isEmpty()) w.text("Remark: " + remark, 10);
			}
			w.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return new QaServer.FileReply(out.toByteArray(), "application/pdf", fileName);
		}
	}

	/** Writes lines and pictures down A4 pages. */
	static class Pdf {
		final PDDocument doc;
		PDPageContentStream cs;
		float y;

		Pdf(PDDocument doc) {
			this.doc = doc;
		}

		void room(float h) throws IOException {
			if (cs != null && y - h >= 40) return;
			close();
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			cs = new PDPageContentStream(doc, page);
			y = PDRectangle.A4.getHeight() - 40;
		}

		void text(String s, float size) throws IOException {
			room(size + 6);
			y -= size + 6;
			s = s.replaceAll("[^\\x20-\\x7e]", "?");
			cs.beginText();
			cs.setFont(PDType1Font.HELVETICA, size);
			cs.newLineAtOffset(50, y);
			cs.showText(s.length() > 90 ? s.substring(0, 90) : s);
			cs.endText();
		}

		void image(byte[] data) throws IOException {
			BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
			if (img == null) return;
			float w = Math.min(400, img.getWidth()), h = img.getHeight() * w / img.getWidth();
			room(h + 6);
			y -= h + 6;
			cs.drawImage(LosslessFactory.createFromImage(doc, img), 50, y, w, h);
		}

		void close() throws IOException {
			if (cs != null) cs.close();
			cs = null;
		}
	}
}
