/*
 * Fills a message entry from JSON after the base Init: a time string, three integer codes, source
 * and destination users built as QaUser objects, and the names of a related class and its school
 * taken from nested objects. Only keys that are present change fields, and a JSONException stops
 * reading at that key.
 */
package com.fensanix.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QaMessage extends QaEntityBase implements Serializable {
	
	public String CreateTime;
	
	public int MsgType;
	public int IsHandled;
	public int ResType;
	public QaUser DesUser;
	public QaUser SrcUser;
	public String RelatedClass_Name;
	public String RelatedSchool_Name;
	
	public void Init(JSONObject jObject){
		super.Init(jObject);
		try{
			// The field is filled from the key CreateTimeString, not CreateTime.
			if (jObject.has("CreateTimeString"))
				this.CreateTime = jObject.getString("CreateTimeString");
			if (jObject.has("MsgType"))
				this.MsgType = jObject.getInt("MsgType");
			if (jObject.has("IsHandled"))
				this.IsHandled = jObject.getInt("IsHandled");
			if (jObject.has("ResType"))
				this.ResType = jObject.getInt("ResType");
			// A key whose value is JSON null is skipped as well, so DesUser stays null instead of
			// getJSONObject throwing.
			if (jObject.has("DesUser") && !jObject.isNull("DesUser")){
				JSONObject temp = jObject.getJSONObject("DesUser");
				this.DesUser = new QaUser();
				DesUser.Init(temp);
			}
			if (jObject.has("SrcUser")){
				JSONObject temp = jObject.getJSONObject("SrcUser");
				this.SrcUser = new QaUser();
				SrcUser.Init(temp);
			}
			if (jObject.has("RelatedClass")){
				JSONObject RelatedClass = jObject.getJSONObject("RelatedClass");
				if (RelatedClass.has("Name"))
					RelatedClass_Name = RelatedClass.getString("Name");
				if (RelatedClass.has("RelatedSchool")){
					JSONObject RelatedSchool = RelatedClass.getJSONObject("RelatedSchool");
					if (RelatedSchool.has("Name"))
						RelatedSchool_Name = RelatedSchool.getString("Name");
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

}
