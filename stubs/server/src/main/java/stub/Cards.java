/*
 * Part of the QaService stand-in (see QaServer): the answer cards (题卡) and the parse ("prehandle")
 * service. Recognising handwritten digits is out of reach here, so the recogniser is a plain
 * stand-in: the card picture is kept as it came (the binarised pixels of UploadPix as a PNG), the
 * page is cut into a fixed grid of cells (header: 6 book-number and 8 person-number digits; 25 rows
 * of 8 cells), every cell is stored as a picture for RetrieveBinaryPic, and every handwritten value
 * comes back unrecognised (-1, confidence 0) for the user to fill in. Without a book number UploadPix
 * answers 7 (book number uncertain) with the header cells only; with one, 25 rows in the book's row
 * version. Row states and records come from the books and records of Books and Records.
 * A card is kept as {AutoId, Ver, RowVer, _user, _time, _page and _thumb (picture ids), _tables};
 * a table in the ParseResultTable shape (rows as RowData) plus _card.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cards {
	/** card picture id -> card, in upload order */
	static final Map<Long, JSONObject> cards = new LinkedHashMap<>();
	/** TableParsedId -> table */
	static final Map<Long, JSONObject> tables = new HashMap<>();
	/** the cells of a row, left to right (each has a "...PicId") */
	static final String[] CELLS = {"rowNo", "trainNo", "bQuestionNo", "sQuestionNo", "pQuestionNo", "importanceDegree", "reason", "remark"};
	/** the row keys a ModifyCells entry "row_column_value" names by column 1..4 */
	static final String[] EDITED = {"rowNo", "trainNo", "bQuestionNo", "sQuestionNo"};

	public static void register() {
		// UploadPix/Android (prehandle) {uploadUserId, width, height, depth, version, bookNo} + one byte per pixel; no token
		QaServer.register("UploadPix", Db.locked(r -> {
			JSONObject b = r.body, me = Db.users.get(b.optLong("uploadUserId"));
			BufferedImage page = pixels(r.payload, b.optInt("width"), b.optInt("height"));
			if (page == null) return QaServer.fail(1, "题卡图片数据不完整");
			JSONObject card = newCard(me == null ? 0 : me.getLong("AutoId"), page, png(page), b.optInt("version", -1));
			return parse(card, page, b.optLong("bookNo", -1), true, me);
		}));
		// UploadAndParseCardPic/Android {token, picCount, picByteLenString} + JPEG photo(s); the first is the card
		Classes.reg("UploadAndParseCardPic", (r, me, uid) -> {
			String lens = Db.str(r.body, "picByteLenString");
			byte[] jpeg = Arrays.copyOf(r.payload, lens.isEmpty() ? r.payload.length
					: Math.min(r.payload.length, Integer.parseInt(lens.split("_")[0])));
			BufferedImage photo = jpeg.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(jpeg));
			if (photo == null) return QaServer.fail(1, "没有收到题卡图片");
			BufferedImage page = gray(photo, photo.getWidth(), photo.getHeight());
			return parse(newCard(uid, page, jpeg, -1), page, -1, false, me);
		});
		Classes.reg("ParseCardPic", (r, me, uid) -> {
			JSONObject card = own(Db.num(r.arg(1)), uid);
			return card == null ? QaServer.fail(1, "题卡不存在") : reparse(card, me);
		});
		// ContinueParsePic/Android (prehandle) {token, cardPicId, tableList}: parse again with the user's corrections
		Classes.reg("ContinueParsePic", (r, me, uid) -> {
			JSONObject card = own(r.body.optLong("cardPicId"), uid);
			if (card == null) return QaServer.fail(1, "题卡不存在");
			JSONArray list = r.body.optJSONArray("tableList");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject stored = tables.get(list.getJSONObject(i).optLong("TableParsedId"));
				if (stored != null && stored.getLong("_card") == card.getLong("AutoId")) keep(stored, list.getJSONObject(i));
			}
			return bookOf(tables.get(card.getJSONArray("_tables").getLong(0))) == null ? result(card, 7, me) : reparse(card, me);
		});
		Classes.reg("AnalyzeRowState", (r, me, uid) -> {
			JSONObject res = QaServer.ok();
			String random = r.body.has("Random") ? Db.str(r.body, "Random") : Db.str(r.body, "random");
			if (!random.isEmpty()) res.put("Random", random);
			JSONArray list = r.body.optJSONArray("tableList"), out = new JSONArray();
			for (int i = 0; list != null && i < list.length(); i++) out.put(analyse(list.getJSONObject(i), me));
			return res.put("TableList", out);
		});
		// RetrieveCandidateQuestionList/Android {token, bookNo (6 digits), rowData}: the questions the row may mean
		Classes.reg("RetrieveCandidateQuestionList", (r, me, uid) -> {
			JSONObject book = Books.byNo(r.body.optLong("bookNo")), row = r.body.optJSONObject("rowData");
			if (book == null) return QaServer.fail(1, "该书册编号不存在");
			if (row == null) row = new JSONObject();
			List<JSONObject> qs = Books.find(book, row.optInt("trainNo"), row.optInt("bQuestionNo"), row.optInt("sQuestionNo"), 0);
			if (qs.isEmpty())
				for (JSONObject q : Books.questionsOf(book.getLong("AutoId")))
					if (Books.firstNum(q) == row.optInt("trainNo")) qs.add(q);
			JSONArray a = new JSONArray();
			for (JSONObject q : qs) a.put(Books.questionJson(q));
			return QaServer.ok().put("PaperTemplateId", 0).put("ExportOption", 0).put("QuestionList", a);
		});
		// BatchAddRecord {token, cardPicId?, tableList}: a page's checked rows, a page of five, or all tables
		Classes.reg("BatchAddRecord", (r, me, uid) -> {
			JSONArray list = r.body.optJSONArray("tableList");
			JSONObject card = cards.get(r.body.optLong("cardPicId"));
			int added = 0;
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject t = list.getJSONObject(i), stored = tables.get(t.optLong("TableParsedId"));
				if (stored != null) {
					keep(stored, t);
					card = cards.get(stored.getLong("_card"));
				}
				JSONObject book = bookOf(t);
				JSONArray rows = t.optJSONArray("RowDataList");
				long owner = owner(t, me);
				for (int j = 0; book != null && rows != null && j < rows.length(); j++) {
					JSONObject row = rows.getJSONObject(j);
					List<JSONObject> qs = Books.find(book, row.optInt("trainNo"), row.optInt("bQuestionNo"),
							row.optInt("sQuestionNo"), Math.max(0, row.optInt("pQuestionNo")));
					if (state(book, row, owner) > 1) continue;
					int reasons = row.optInt("importanceDegree") > 0 ? row.optInt("importanceDegree") : Math.max(1, row.optInt("reason"));
					Records.add(owner, book.getLong("AutoId"), qs.get(0).getLong("AutoId"), reasons & 63, 1, "", null,
							row.optLong("parsedRowId"));
					added++;
				}
			}
			if (card != null && !Db.users.containsKey(card.optLong("_user"))) card.put("_user", uid);
			return added == 0 ? QaServer.fail(1, "请检查提交的试题是否存在") : QaServer.ok();
		});
		Classes.reg("HistoricCardPics", (r, me, uid) -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject c : cards.values())
				if (c.getLong("_user") == uid && hasRows(c))
					mine.add(0, new JSONObject().put("AutoId", c.getLong("AutoId")).put("UploadTimeString", c.getString("_time"))
							.put("ThumbnailPicId", c.getLong("_thumb")));
			return QaServer.ok().put("PicList", new JSONArray(mine));
		});
		Classes.reg("HistoricSubmitedParseResult", (r, me, uid) -> {
			JSONObject card = own(Db.num(r.arg(1)), uid);
			return card == null ? QaServer.fail(1, "题卡不存在") : result(card, 0, me);
		});
	}

	static JSONObject newCard(long uid, BufferedImage page, byte[] asItCame, int ver) throws IOException {
		long id = Db.newId();
		int w = page.getWidth(), h = page.getHeight(), tw = Math.min(160, w);
		JSONObject card = new JSONObject().put("AutoId", id).put("Ver", ver > 0 ? ver : 1).put("_user", uid).put("_time", Db.now())
				.put("_page", Db.putPic(asItCame)).put("_thumb", Db.putPic(png(gray(page, tw, Math.max(1, h * tw / w)))));
		cards.put(id, card);
		return card;
	}

	/**
	 * The stand-in recogniser: one table with the header cells and, unless the book number is asked
	 * for (askBook and no bookNo: code 7), 25 rows with every handwritten value unrecognised.
	 */
	static JSONObject parse(JSONObject card, BufferedImage page, long bookNo, boolean askBook, JSONObject me) throws IOException {
		JSONObject book = bookNo < 0 ? null : Books.byNo(bookNo);
		JSONArray no = new JSONArray(), noConfs = new JSONArray(), noPics = new JSONArray(),
				pn = new JSONArray(), pnConfs = new JSONArray(), pnPics = new JSONArray(), rows = new JSONArray();
		for (int i = 0; i < 6; i++) {
			no.put(bookNo < 0 ? -1 : (int) (bookNo / (long) Math.pow(10, 5 - i) % 10));
			noConfs.put(bookNo < 0 ? 0 : 100);
			noPics.put(crop(page, 0.05 + 0.05 * i, 0.02, 0.10 + 0.05 * i, 0.12));
		}
		for (int i = 0; i < 8; i++) {
			pn.put(-1);
			pnConfs.put(0);
			pnPics.put(crop(page, 0.50 + 0.055 * i, 0.02, 0.555 + 0.055 * i, 0.12));
		}
		boolean ask = askBook && bookNo < 0;
		for (int i = 0; !ask && i < 25; i++) {
			long id = Db.newId();
			double y = 0.15 + 0.0336 * i;
			JSONObject row = new JSONObject().put("AutoId", id).put("parsedRowId", id).put("rowState", 3)
					.put("rowNo", i + 1).put("rowNoConf", 100);
			for (int c = 0; c < CELLS.length; c++) {
				row.put(CELLS[c] + "PicId", crop(page, 0.02 + 0.12 * c, y, 0.14 + 0.12 * c, y + 0.0336));
				if (c > 0 && c < 7) row.put(CELLS[c], c < 4 ? -1 : 0).put(CELLS[c] + "Conf", 0);
			}
			rows.put(row);
		}
		long tid = Db.newId();
		JSONObject t = new JSONObject().put("AutoId", tid).put("TableParsedId", tid).put("TLX", 0).put("TLY", 0)
				.put("BRX", page.getWidth()).put("BRY", page.getHeight()).put("BookNo", no).put("BookNoConfs", noConfs)
				.put("BookNoPicIds", noPics).put("PersonNo", pn).put("PersonNoConfs", pnConfs).put("PersonNoPicIds", pnPics)
				.put("RowDataList", rows).put("ModifyCells", new JSONArray()).put("_card", card.getLong("AutoId"));
		for (Object old : card.optJSONArray("_tables") == null ? new JSONArray() : card.getJSONArray("_tables"))
			tables.remove(((Number) old).longValue());
		tables.put(tid, t);
		card.put("_tables", new JSONArray().put(tid)).put("RowVer", book != null && book.optInt("CardRowVersion") == 1002 ? 1002 : 1001);
		return result(card, ask ? 7 : 0, me);
	}

	/** A stored card parsed anew if it has no rows yet (with the book number now in its table), else as it stands. */
	static JSONObject reparse(JSONObject card, JSONObject me) throws IOException {
		if (hasRows(card)) return result(card, 0, me);
		JSONObject book = bookOf(tables.get(card.getJSONArray("_tables").getLong(0)));
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Db.pics.get(card.getLong("_page"))));
		return parse(card, gray(photo, photo.getWidth(), photo.getHeight()), book == null ? -1 : book.getLong("BookNo"), false, me);
	}

	/** The CardPicParseResult of a card, with the current row states. */
	static JSONObject result(JSONObject card, int code, JSONObject me) {
		JSONArray list = new JSONArray();
		for (Object id : card.getJSONArray("_tables"))
			list.put(Db.publicUser(analyse(tables.get(((Number) id).longValue()), me)));
		return (code == 0 ? QaServer.ok() : QaServer.fail(code, "书册编号识别准确率低，请确认书册编号"))
				.put("CardPicId", card.getLong("AutoId")).put("RowVer", card.getInt("RowVer")).put("Ver", card.getInt("Ver"))
				.put("TableList", list);
	}

	/** Sets a table's book (OPBookId, OPBookInfo) from its six book-number digits and every row's state. */
	static JSONObject analyse(JSONObject t, JSONObject me) {
		JSONObject book = bookOf(t);
		long owner = owner(t, me);
		t.put("OPBookId", book == null ? 0 : book.getLong("AutoId"));
		if (book != null) t.put("OPBookInfo", Books.json(book, me == null ? 0 : me.getLong("AutoId")));
		else t.remove("OPBookInfo");
		JSONArray rows = t.optJSONArray("RowDataList");
		for (int i = 0; rows != null && i < rows.length(); i++)
			rows.getJSONObject(i).put("rowState", state(book, rows.getJSONObject(i), owner));
		return t;
	}

	/** 3 empty, 2 invalid (no book, no such question), 4 ambiguous, 1 already recorded by the owner, 0 valid and new. */
	static int state(JSONObject book, JSONObject row, long owner) {
		int t = row.optInt("trainNo"), b = row.optInt("bQuestionNo"), s = row.optInt("sQuestionNo");
		if (t <= 0 && b <= 0 && s <= 0) return 3;
		if (book == null) return 2;
		List<JSONObject> qs = Books.find(book, t, b, s, Math.max(0, row.optInt("pQuestionNo")));
		return qs.isEmpty() ? 2 : qs.size() > 1 ? 4 : Records.has(owner, qs.get(0).getLong("AutoId")) ? 1 : 0;
	}

	/** The book named by a table's six book-number digits (an unread digit counts as 0), or null. */
	static JSONObject bookOf(JSONObject t) {
		JSONArray d = t == null ? null : t.optJSONArray("BookNo");
		if (d == null || d.isEmpty()) return null;
		long n = 0;
		for (int i = 0; i < d.length(); i++) n = n * 10 + Math.max(0, d.optInt(i));
		return Books.byNo(n);
	}

	/** Whose records a table's rows are: the user with the card's eight person-number digits, else the caller. */
	static long owner(JSONObject t, JSONObject me) {
		JSONArray d = t.optJSONArray("PersonNo");
		long n = 0;
		for (int i = 0; d != null && d.length() == 8 && i < 8 && n >= 0; i++) n = d.optInt(i, -1) < 0 ? -1 : n * 10 + d.optInt(i);
		if (d != null && d.length() == 8 && n > 0)
			for (JSONObject u : Db.users.values())
				if (u.optLong("PersonNo") == n) return u.getLong("AutoId");
		return me == null ? 0 : me.getLong("AutoId");
	}

	/** Stores a table's corrections as the app sends them: ModifyCells, the header digits, the rows' values. */
	static void keep(JSONObject stored, JSONObject t) {
		JSONArray cells = t.optJSONArray("ModifyCells"), rows = stored.getJSONArray("RowDataList"), sent = t.optJSONArray("RowDataList");
		for (int i = 0; cells != null && i < cells.length(); i++) {
			String[] p = cells.optString(i).split("_");
			if (p.length != 3) continue;
			int row = (int) Db.num(p[0]), col = (int) Db.num(p[1]), v = (int) Db.num(p[2]);
			if (row == 0 && col >= 1 && col <= 6) stored.getJSONArray("BookNo").put(col - 1, v);
			else if (row == 0 && col >= 9 && col <= 16) stored.getJSONArray("PersonNo").put(col - 9, v);
			else if (row >= 1 && row <= rows.length() && col >= 1 && col <= 4) rows.getJSONObject(row - 1).put(EDITED[col - 1], v);
		}
		if (cells != null) stored.put("ModifyCells", cells);
		for (String k : new String[]{"BookNo", "PersonNo"})
			if (t.optJSONArray(k) != null && t.getJSONArray(k).length() == stored.getJSONArray(k).length()) stored.put(k, t.getJSONArray(k));
		for (int i = 0; sent != null && i < sent.length(); i++)
			for (int j = 0; j < rows.length(); j++)
				if (rows.getJSONObject(j).getLong("parsedRowId") == sent.getJSONObject(i).optLong("parsedRowId"))
					for (String k : new String[]{"rowNo", "trainNo", "bQuestionNo", "sQuestionNo", "pQuestionNo", "importanceDegree", "reason"})
						if (sent.getJSONObject(i).has(k)) rows.getJSONObject(j).put(k, sent.getJSONObject(i).optInt(k));
	}

	/** The caller's card (a card whose uploader is unknown becomes the caller's), or null. */
	static JSONObject own(long id, long uid) {
		JSONObject card = cards.get(id);
		if (card != null && !Db.users.containsKey(card.getLong("_user"))) card.put("_user", uid);
		return card != null && card.getLong("_user") == uid ? card : null;
	}

	static boolean hasRows(JSONObject card) {
		for (Object id : card.getJSONArray("_tables"))
			if (!tables.get(((Number) id).longValue()).getJSONArray("RowDataList").isEmpty()) return true;
		return false;
	}

	/** The page of UploadPix: one byte per pixel, 1 black / 0 white (a grey level if any byte is above 1). */
	static BufferedImage pixels(byte[] p, int w, int h) {
		if (w <= 0 || h <= 0 || p.length < (long) w * h) return null;
		boolean bits = true;
		for (byte b : p) bits &= (b & 0xff) <= 1;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		byte[] g = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < g.length; i++) g[i] = bits ? (byte) (p[i] == 1 ? 0 : 255) : p[i];
		return img;
	}

	/** A picture as grey levels, scaled to w x h. */
	static BufferedImage gray(BufferedImage src, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return img;
	}

	/** Stores the part of the page between the given fractions of its width and height; returns its picture id. */
	static long crop(BufferedImage page, double x0, double y0, double x1, double y1) throws IOException {
		int w = page.getWidth(), h = page.getHeight();
		int x = Math.min((int) (x0 * w), w - 1), y = Math.min((int) (y0 * h), h - 1);
		return Db.putPic(png(page.getSubimage(x, y, Math.max(1, Math.min((int) (x1 * w), w) - x),
				Math.max(1, Math.min((int) (y1 * h), h) - y))));
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
