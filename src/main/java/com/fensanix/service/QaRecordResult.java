/*
 * Reads the common Result fields plus the "Record" object, with Record left null when absent.
 */
package com.fensanix.service;

import com.fensanix.entity.QaRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record (RetrieveRecord).
 */
public class QaRecordResult extends Result {

	public QaRecord Record;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		try {
			if (jObject.has("Record")) {
				// Assigned before getJSONObject runs, so a "Record" value that is not an object
				// leaves an empty QaRecord, not null.
				Record = new QaRecord();
				Record.Init(jObject.getJSONObject("Record"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
