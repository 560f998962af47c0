/*
 * Candidate school: the base reads AutoId, then SchoolName comes from the "Name" key when present.
 */
package com.fensanix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 候选学校
 */
public class CandidateSchool extends QaEntityBase {

	//学校名称
	public String SchoolName;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		try {
			if (jObject.has("Name")) {
				SchoolName = jObject.getString("Name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
