/*
 * Reads the common Result fields and the HistoricCardPics array under "PicList", null when absent.
 */
package com.fensanix.service;

import com.fensanix.entity.HistoricCardPics;

import org.json.JSONObject;

public class HistoricCardPicsResult extends Result {

	public HistoricCardPics[] PicList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		PicList = InitArray(jObject, "PicList", HistoricCardPics.class);
	}
}
