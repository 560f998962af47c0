/*
 * Copies the ContactInfo, Message and TimeStr strings from JSON after the base Init, changing each
 * only when its key exists; a JSONException stops reading and prints the trace.
 */
package com.fensanix.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class QaFeedBack extends QaEntityBase {
	
	public String ContactInfo;
	public String Message;
	public String TimeStr;
	
	public void Init(JSONObject jObject){
		super.Init(jObject);
		try{
			if (jObject.has("ContactInfo"))
				ContactInfo = jObject.getString("ContactInfo");
			if (jObject.has("Message"))
				this.Message = jObject.getString("Message");
			if (jObject.has("TimeStr"))
				this.TimeStr = jObject.getString("TimeStr");
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

}
