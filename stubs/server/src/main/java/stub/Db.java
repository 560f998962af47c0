/*
 * Part of the QaService stand-in (see QaServer): the data every module shares, held in memory.
 * Users are kept as JSONObjects in the QaUser shape the app reads (AutoId, NickName, Email,
 * TelePhoneNum, FormalName, BirthdayString, Role, PersonNo); keys starting with '_' are the
 * server's own (e.g. _password, _active) and are left out by Db.publicUser.
 */
package stub;

import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Db {
	public static final Map<Long, JSONObject> users = new LinkedHashMap<>();
	/** token -> user id */
	public static final Map<String, Long> tokens = new ConcurrentHashMap<>();
	/** stored pictures (record pictures, card pictures, head portraits): id -> image bytes */
	public static final Map<Long, byte[]> pics = new ConcurrentHashMap<>();

	private static long nextId = 1000;

	public static synchronized long newId() {
		return ++nextId;
	}

	/** The user a token belongs to, or null. */
	public static synchronized JSONObject userByToken(String token) {
		Long id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	public static JSONObject noToken() {
		return QaServer.fail(1, "登录已过期，请重新登录");
	}

	/** The user as the app reads it, without the server's own keys. */
	public static JSONObject publicUser(JSONObject u) {
		JSONObject o = new JSONObject();
		for (String k : u.keySet())
			if (!k.startsWith("_")) o.put(k, u.get(k));
		return o;
	}

	public static long putPic(byte[] data) {
		long id = newId();
		pics.put(id, data);
		return id;
	}

	/** A plain one-colour PNG, for pictures nobody has uploaded. */
	public static byte[] placeholderPng(int w, int h, Color color) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	public static QaServer.FileReply image(byte[] data) {
		boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		return new QaServer.FileReply(data, png ? "image/png" : "image/jpeg", null);
	}

	/** classes: id -> {AutoId, Name, Brief, RelatedSchool:{AutoId, Name}}, the QaClass shape (kept by Classes) */
	public static final Map<Long, JSONObject> classes = new LinkedHashMap<>();
	/** class id -> (member's user id -> privilege: 0 member, 1 admin, 2 creator), in joining order */
	public static final Map<Long, Map<Long, Integer>> members = new LinkedHashMap<>();

	/** A user's privilege in a class, or -1 for a non-member. */
	public static synchronized int privilege(long classId, long userId) {
		Map<Long, Integer> m = members.get(classId);
		Integer p = m == null ? null : m.get(userId);
		return p == null ? -1 : p;
	}

	/** The user whose token a request carries (JSON key "token", else the first path argument), or null. */
	public static JSONObject caller(QaServer.Req r) {
		return userByToken(r.body.has("token") ? str(r.body, "token") : r.arg(0));
	}

	/** A string value; missing, JSON null and "null" all count as "". */
	public static String str(JSONObject o, String key) {
		String s = o.optString(key, "");
		return s.equals("null") ? "" : s;
	}

	/** A number from a path argument; 0 when it is none. */
	public static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A handler run under the lock that guards the shared maps (the one userByToken takes). */
	public static QaServer.Handler locked(QaServer.Handler h) {
		return r -> {
			synchronized (Db.class) {
				return h.handle(r);
			}
		};
	}
}
