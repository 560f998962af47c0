/*
 * Reads the common Result fields and the QaClass array under "ClassList", null if absent.
 */
package com.fensanix.service;

import com.fensanix.entity.QaClass;

import org.json.JSONObject;

public class ClassListResult extends Result {

	public QaClass[] ClassList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		ClassList = InitArray(jObject, "ClassList", QaClass.class);
	}
}
