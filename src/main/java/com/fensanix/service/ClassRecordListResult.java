/*
 * Reads the common Result fields and the QaClassRecord array under "ClassRecordList", which is
 * null if absent.
 */
package com.fensanix.service;

import com.fensanix.entity.QaClassRecord;

import org.json.JSONObject;

public class ClassRecordListResult extends Result {

	public QaClassRecord[] ClassRecordList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		ClassRecordList = InitArray(jObject, "ClassRecordList", QaClassRecord.class);
	}
}
