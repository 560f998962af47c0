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
}
