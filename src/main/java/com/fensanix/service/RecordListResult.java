/*
 * Reads the common Result fields and the QaRecord array under "RecordList", null when absent.
 */
package com.fensanix.service;

import com.fensanix.entity.QaRecord;

import org.json.JSONObject;

public class RecordListResult extends Result {

	public QaRecord[] RecordList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		RecordList = InitArray(jObject, "RecordList", QaRecord.class);
	}
}
