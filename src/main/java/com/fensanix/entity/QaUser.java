/*
 * Holds a user's profile fields and fills them from a JSONObject after the base class reads its
 * own keys; absent keys leave fields unchanged.
 */
package com.fensanix.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QaUser extends QaEntityBase implements Serializable {

	public String NickName;
	public String FormalName;
	public String Email;
	public String TelePhoneNum;
	public String BirthdayString;
	public int Role;
	public long UserId;
	public long PersonNo;//客运学院编号
	public void Init(JSONObject jObject){
		super.Init(jObject);
		try{
			// The JSON key AutoId fills UserId.
			if (jObject.has("AutoId")){
				this.UserId = jObject.getLong("AutoId");
			}
			if (jObject.has("BirthdayString")){
				this.BirthdayString = jObject.getString("BirthdayString");
			}
			if (jObject.has("Email")){
				this.Email = jObject.getString("Email");
			}
			if (jObject.has("FormalName")){
				this.FormalName = jObject.getString("FormalName");
			}
			if (jObject.has("NickName")){
				this.NickName = jObject.getString("NickName");
			}
			if (jObject.has("TelePhoneNum")){
				this.TelePhoneNum = jObject.getString("TelePhoneNum");
			}
			if (jObject.has("Role")){
				this.Role = jObject.getInt("Role");
			}
			// A JSON null arrives as the text "null" and maps to 0; any other text must parse as a
			// long.
			if (jObject.has("PersonNo")){
			    String str = jObject.getString("PersonNo");
			    if (!str.equals("null"))
			        this.PersonNo = Long.valueOf(str);			    
			    else
			        this.PersonNo = 0;
			}
		}
		catch(JSONException jex){
			jex.printStackTrace();
		}		
	}
}
