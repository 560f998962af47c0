package com.fensanix.service;

import com.fensanix.entity.QaEntityBase;

import java.io.Serializable;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every service call answers: ResultCode 0 means success, otherwise Message says why. Random
 * carries back the request id of AnalyzeRowState.
 */
public class Result implements Serializable {

	public int ResultCode;
	public String Message;
	public String Random;

	public Result() {
	}

	public void Init(JSONObject jObject) {
		try {
			if (jObject.has("ResultCode")) {
				ResultCode = jObject.getInt("ResultCode");
			}
			if (jObject.has("Message")) {
				Message = jObject.getString("Message");
			}
			if (jObject.has("Random")) {
				Random = jObject.getString("Random");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the array under key into new entities of the given class. Without the key the result is
	 * null; if an element fails to parse, the slots from it on stay null.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends QaEntityBase> T[] InitArray(JSONObject jObject, String key, Class<T> cls) {
		if (!jObject.has(key))
			return null;
		T[] list = null;
		try {
			JSONArray temp = jObject.getJSONArray(key);
			list = (T[]) Array.newInstance(cls, temp.length());
			for (int i = 0; i < temp.length(); i++) {
				list[i] = cls.newInstance();
				list[i].Init(temp.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
