/*
 * Reads the common Result fields, then the ClassDetail array under "CurrentClassDetail", null when
 * that key is missing.
 */
package com.fensanix.service;

import com.fensanix.entity.ClassDetail;

import org.json.JSONObject;

public class ClassDetailResult extends Result {

	public ClassDetail[] CurrentClassDetail;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		CurrentClassDetail = InitArray(jObject, "CurrentClassDetail", ClassDetail.class);
	}
}
