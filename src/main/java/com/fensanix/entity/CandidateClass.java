/*
 * Fills a candidate class from JSON after the base fields: "Brief" goes to ClassBrief and "Name"
 * to ClassName, each only when present. A JSONException prints its trace and stops the remaining
 * reads.
 */
package com.fensanix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 候选班级
 */
public class CandidateClass extends QaEntityBase {  
	
	public CandidateClass() {
		super();  
	}
	
	//班级简介
	public String ClassBrief;
	
	//班级名称
	public String ClassName;
	

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);

		try {
			if (jObject.has("Brief")) {
				ClassBrief = jObject.getString("Brief"); 
			}
			if (jObject.has("Name")) {
				ClassName = jObject.getString("Name"); 
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
