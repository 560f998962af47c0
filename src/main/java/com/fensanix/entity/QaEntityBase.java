package com.fensanix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the entities the server sends: each carries its id in "AutoId". Not Serializable itself:
 * QaRecord is Parcelable, and the subclasses that travel as Serializable say so.
 */
public class QaEntityBase {

	public long AutoId;

	public QaEntityBase() {
	}

	public void Init(JSONObject jObject) {
		try {
			if (jObject.has("AutoId")) {
				AutoId = jObject.getLong("AutoId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
