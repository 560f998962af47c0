/*
 * Reads a class member entry: the base fields, then "classPrivilege" as a long, then the nested
 * "user" object into a new QaUser. Missing keys leave fields unchanged, so member stays null
 * without "user". A JSONException prints its trace and ends parsing at that point.
 */
package com.fensanix.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级内的人员
 */
public class ClassDetail extends QaEntityBase implements Serializable{
	
	public ClassDetail() {
		super();
	}
	
	//权限
	public long classPrivilege;

	//成员
	public QaUser member;
	

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);

		try {
			
			if (jObject.has("classPrivilege")) {
				classPrivilege = jObject.getLong("classPrivilege");
			}
			
			if (jObject.has("user")) {
				JSONObject user = jObject.getJSONObject("user");
				member = new QaUser();
				member.Init(user);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
	}

}
