/*
 * Fills a class entry from JSON after the base Init: Name and Brief go to className and brief, and
 * schoolName comes from Name inside a nested RelatedSchool object when both keys exist.
 */
package com.fensanix.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class QaClass extends QaEntityBase{
	
	public String brief;
	public String className;
	public String schoolName;
	
	public void Init(JSONObject jObject){
		super.Init(jObject);
		try{
			if (jObject.has("Name"))
				className = jObject.getString("Name");
			if (jObject.has("Brief"))
				brief = jObject.getString("Brief");
			if (jObject.has("RelatedSchool")){
				JSONObject RelatedSchool = jObject.getJSONObject("RelatedSchool");
				if (RelatedSchool.has("Name"))
					schoolName = RelatedSchool.getString("Name");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

}
