/*
 * Fills the shared Result fields, then turns an optional "ClassList" JSON array into
 * CandidateClass objects.
 */
package com.fensanix.service;

import com.fensanix.entity.CandidateClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CandidateClassListResult extends Result{

	public CandidateClass[] CandidateClassList;

	@Override
	public void Init(JSONObject jObject) {
		
		super.Init(jObject);
		try {
			if (jObject.has("ClassList")) {
				JSONArray temp = jObject.getJSONArray("ClassList");
				// If the key is absent the array stays null. If an element fails to parse, the
				// array keeps its full length and the slots from that element on stay null.
				CandidateClassList = new CandidateClass[temp.length()];
				for (int i = 0; i < temp.length(); i++) {
					JSONObject t = temp.getJSONObject(i);
					CandidateClassList[i] = new CandidateClass();
					CandidateClassList[i].Init(t);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
}
