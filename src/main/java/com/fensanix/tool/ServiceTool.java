package com.fensanix.tool;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTool {

	/** One JSON object of the map; a null value leaves its key out. */
	public static JSONObject ConvertToJSONObject(HashMap<String, Object> map) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				json.put(e.getKey(), e.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The body of an upload: the 4-byte big-endian length N of the UTF-8 JSON, the N bytes of JSON,
	 * then the bytes (none if null).
	 */
	public static byte[] CombineJsonAndImageByte(String json, byte[] imageBytes) {
		byte[] jsonBytes = json.getBytes(Charset.forName("UTF-8"));
		ByteBuffer buffer = ByteBuffer.allocate(4 + jsonBytes.length + (imageBytes == null ? 0 : imageBytes.length));
		buffer.putInt(jsonBytes.length).put(jsonBytes);
		if (imageBytes != null)
			buffer.put(imageBytes);
		return buffer.array();
	}
}
