/*
 * Reads the common Result fields and the QaFeedBack array under "FbList", null if absent.
 */
package com.fensanix.service;

import com.fensanix.entity.QaFeedBack;

import org.json.JSONObject;

public class FeedBackResult extends Result {

	public QaFeedBack[] FbList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		FbList = InitArray(jObject, "FbList", QaFeedBack.class);
	}
}
