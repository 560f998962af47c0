package com.fensanix.service;

import com.fensanix.entity.RowData;

import org.json.JSONObject;

/**
 * The recognised card rows a record was taken from (RecordSrcRow).
 */
public class RecordSourseResult extends Result {

	public RowData[] RowDataList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		RowDataList = InitArray(jObject, "RowDataList", RowData.class);
	}
}
